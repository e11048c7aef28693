package eltavan.utility;

/**
 * Logger che scarta tutto quello che riceve.
 */
public class NullLogger {

	private static final NullLogger instance = new NullLogger();

	public static NullLogger getLogger(String nome) {
		return instance;
	}

	public void error(Object messaggio) {
	}
}
