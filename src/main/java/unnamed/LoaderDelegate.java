package unnamed;

/**
 * Loader row, view type 3, together with its position in the list.
 */
public final class LoaderDelegate {

	/**
	 * The index of this loader in the list
	 */
	public final int index;
	
	/**
	 * The view type associated with this delegate
	 */
	public final int viewType=3;

	
	/**
	 * Creates the delegate
	 * @param index The index associated with this delegate
	 */
	public LoaderDelegate(int index) {
		this.index = index;
	}
}
