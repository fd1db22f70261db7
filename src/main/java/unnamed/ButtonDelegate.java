package unnamed;

/**
 * Button row, view type 2, the same value as CastDelegate.
 */
public final class ButtonDelegate {

		
    /**
     * The model
     */
    private final ShowDetail model;

    /**
     * The view type associated with this delegate
     */
    public final int viewType=2;


    /**
     * Creates the delegate
     * @param model The video model
     */
    public ButtonDelegate(ShowDetail model) {
        this.model = model;
    }

}
