/*
 * Checked exception with a message; Parse raises it for unreadable cashier values.
 */
package gestor.utils;

public class ParseException extends Exception {

	public ParseException(String message) {
		super(message);
	}

}
