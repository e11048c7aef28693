package eltavan.riskEngine.rischio;

/**
 * Un titolo: il suo codice e la sua volatilita' giornaliera.
 */
public class Titolo {

	private String codice;
	private double volatilita;

	public Titolo(String codice, double volatilita) {
		this.codice = codice;
		this.volatilita = volatilita;
	}

	public String getCodice() {
		return codice;
	}

	public double getVolatilita() {
		return volatilita;
	}
}
