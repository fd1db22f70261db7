package unnamed;

/**
 * One button of a page: its label and what tapping it does.
 */
public final class ButtonItem {
    public String displayName;
    /**
     * This field is final, so fill in the fields of this object; it cannot be replaced.
     */
    public final ClickAction click = new ClickAction();
}
