/*
 * Unchecked exception that wraps failures such as property access errors, with an optional message
 * and cause.
 */
package co.uk.calvetec.canyon;

public class CanyonException extends RuntimeException {
	
	private static final long serialVersionUID = -8213756806872063497L;

	/**
	 * Leaves both message and cause null.
	 */
	public CanyonException() {
		
	}
	
	public CanyonException(final String s, final Throwable e) {
		super(s, e);
	}
	
	public CanyonException(final String s) {
		super(s);
	}
	
	public CanyonException(final Throwable e) {
		super(e);
	}

}
