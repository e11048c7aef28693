package eltavan.utility;

/**
 * Eccezione applicativa del risk engine, sollevata tra l'altro da un'inizializzazione fallita.
 */
public class RiskEngineException extends Exception {

	private static final long serialVersionUID = 1L;

	public RiskEngineException(String messaggio, Throwable causa) {
		super(messaggio, causa);
	}
}
