/*
 * Checked exception holding an id and message as ErrorDetails; public constructors build the
 * details and delegate to private ones.
 */
package unnamed;

public final class ServiceException extends Exception {

	/**
	 * Package-private field, readable by same-package code.
	 */
	ErrorDetails details;

	private ServiceException(final ErrorDetails details) {
		this(details, null);
	}

	public ServiceException(final int id, final String message) {
		this(new ErrorDetails(id, message));
	}

	private ServiceException(final ErrorDetails details, final Exception cause) {
		super(details.message, cause);
		this.details = details;
	}

	public ServiceException(final int id, final String message, final Exception cause) {
		this(new ErrorDetails(id, message), cause);
	}

}
