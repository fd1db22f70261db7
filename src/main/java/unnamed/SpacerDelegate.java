/*
 * Holds only a fixed view type of 4 and no other state.
 */
package unnamed;

public final class SpacerDelegate {

	public final int viewType=4;
	
	public SpacerDelegate(){
		
	}

}
