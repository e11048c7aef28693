/*
 * Holds the securities as a code-to-Titolo map kept in file order, shared through one static
 * instance. caricaTitoli builds a new map and assigns the volatile field only after the whole file
 * has parsed. Readers such as XMLCallSupplier therefore see either the previous map or the
 * complete new one; on any failure the previous map stays in place.
 */
package eltavan.riskEngine.rischio.supplier;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import eltavan.riskEngine.rischio.Titolo;
import eltavan.utility.RiskEngineException;

/**
 * Tiene i titoli caricati all'inizializzazione, per codice e nell'ordine del file.
 */
public class GestoreRischio {

	private static final GestoreRischio instance = new GestoreRischio();

	private volatile Map<String, Titolo> titoliPerCodice = new LinkedHashMap<String, Titolo>();

	public static GestoreRischio getInstance() {
		return instance;
	}

	public Map<String, Titolo> getTitoliPerCodice() {
		return titoliPerCodice;
	}

	/**
	 * Legge un titolo per riga, "codice;volatilita giornaliera". I titoli gia' caricati restano
	 * finche' tutto il file non e' stato letto.
	 */
	public void caricaTitoli(String nomeFile) throws RiskEngineException {
		Map<String, Titolo> titoli = new LinkedHashMap<String, Titolo>();
		int numRiga = 0;
		try {
			BufferedReader br = new BufferedReader(new FileReader(nomeFile));
			try {
				String riga;
				while ((riga = br.readLine()) != null) {
					numRiga++;
					String[] campi = riga.split(";");
					// split drops trailing empty fields, so a blank line or "IT1;" yields fewer
					// than two fields and is rejected the same way as a bad number.
					if (campi.length != 2)
						throw new NumberFormatException("attesi codice;volatilita");
					// A repeated code overwrites the earlier Titolo but keeps the position of its
					// first appearance in the iteration order.
					titoli.put(campi[0], new Titolo(campi[0], Double.parseDouble(campi[1])));
				}
			} finally {
				br.close();
			}
		} catch (IOException e) {
			throw new RiskEngineException("Impossibile leggere il file dei titoli " + nomeFile, e);
		} catch (NumberFormatException e) {
			// numRiga is 1-based and names the failing line, e.g. "IT1;0.01\nIT2;alta" reports
			// riga 2.
			throw new RiskEngineException("File dei titoli " + nomeFile + ", riga " + numRiga + " non valida: " + e.getMessage(), e);
		}
		titoliPerCodice = titoli;
	}
}
