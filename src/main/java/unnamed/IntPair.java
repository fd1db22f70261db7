/*
 * Read-only view of two int values, first and second.
 */
package unnamed;

public interface IntPair
{
    int getFirst();

    int getSecond();
}
