package unnamed;

/**
 * Banner row, view type 1, the same value as EpisodesDelegate.
 */
public final class BannerDelegate {

		
    /**
     * The model
     */
    private final ShowDetail model;

    /**
     * The view type associated with this delegate
     */
    public final int viewType=1;


    /**
     * Creates the delegate
     * @param model The video model
     */
    public BannerDelegate(ShowDetail model) {
        this.model = model;
    }

}
