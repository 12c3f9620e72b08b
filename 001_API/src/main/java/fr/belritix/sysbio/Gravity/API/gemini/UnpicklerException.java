package fr.belritix.sysbio.Gravity.API.gemini;

/**
 * Exception that is thrown when the unpickler fails.
 */
public class UnpicklerException extends RuntimeException {
	private static final long serialVersionUID = -34223162447493853L;

	public UnpicklerException(String message) {
		super(message);
	}
	public UnpicklerException(String message, Throwable cause) {
		super(message,cause);
	}

}
