/*
 * A checked exception that keeps a message together with its underlying cause.
 */
package tormelor.android.omnipdfengine;

public class PdfException extends Exception {
	public PdfException(String message, Throwable cause) {
		super(message, cause);
	}
}
