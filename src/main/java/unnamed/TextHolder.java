package unnamed;

// Holder for a single text value
public final class TextHolder {

    /**
     * Plain mutable holder; null until assigned.
     */
    public String value;
}
