/*
 * Plain checked exception, created with or without a detail message.
 */
package unnamed;

public final class StartupException extends Exception {

	public StartupException() {
		super();
	}

	public StartupException(final String detailMessage) {
		super(detailMessage);
	}
}
