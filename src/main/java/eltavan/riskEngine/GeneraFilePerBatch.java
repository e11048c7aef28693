/*
 * Writes a file named filePtf of random test portfolios built from the security codes that
 * GestoreRischio loads after GestoreInizializzazione.init(). Up to numTitoli codes are copied into
 * an array. Then, for each of numPtf portfolios, a size class is drawn, then a holding count
 * within that class, and one semicolon-separated line is written per holding with a code and a
 * value between valoreMin and valoreMax.
 */
package eltavan.riskEngine;

import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.Map;

import eltavan.riskEngine.rischio.Titolo;
import eltavan.riskEngine.rischio.supplier.GestoreRischio;
import eltavan.utility.NullLogger;
import eltavan.utility.RiskEngineException;

/**
 * Genera un file di portafogli casuali composti dai titoli disponibili
 * 
 */
public class GeneraFilePerBatch {

	private static int numTitoli = 7000;

	private static int numPtf = 50000;
	private static double[] minNumTitoliPerPtf = { 1, 6, 16, 21 };
	private static double[] maxNumTitoliPerPtf = { 5, 15, 20, 100 };
	/**
	 * These are cumulative bounds, not separate probabilities: a draw below 0.3 picks class 0,
	 * below 0.8 class 1, below 0.9 class 2, otherwise class 3. The final 1 stops the search
	 * because Math.random() is below 1.
	 */
	private static double[] probTitoliPerPtf = { 0.3, 0.8, 0.9, 1 };
	private static double valoreMin = 500;
	private static double valoreMax = 1500;

	private static double percTitoliNonCoperti = 0.1;

	public static void main(String[] args) {

		FileWriter fw = null;

		try {
			DecimalFormat df = new DecimalFormat("0");

			// inizializzazione
			GestoreInizializzazione.init();

			// recupera i titoli disponibili
			Map<String, Titolo> titoli = GestoreRischio.getInstance()
					.getTitoliPerCodice();
			numTitoli = Math.min(numTitoli, titoli.size());
			String codici[] = new String[numTitoli];
			Iterator<Titolo> iterator = titoli.values().iterator();
			for (int i = 0; i < numTitoli && iterator.hasNext(); i++) {
				Titolo tit = iterator.next();
				codici[i] = tit.getCodice();
			}

			fw = new FileWriter("filePtf");
			for (int j = 0; j < numPtf; j++) {

				// estrai a sorte a quale tipologia di portafogli appartiene
				double randomTipoPtf = Math.random();
				int indexTipoPtf;
				for (indexTipoPtf = 0; probTitoliPerPtf[indexTipoPtf] < randomTipoPtf; indexTipoPtf++)
					;

				double randomNumSaldi = Math.random();
				double max = maxNumTitoliPerPtf[indexTipoPtf];
				double min = minNumTitoliPerPtf[indexTipoPtf];
				double diff = (max - min) * randomNumSaldi;
				// The count is min plus the rounded share of the range, e.g. class 1 with a draw
				// of 0.5 gives round(9 * 0.5) = 5, plus 6 = 11 holdings.
				int numSaldi = (int) Math.round(diff) + (int) min;
				if (numSaldi < 0)
					numSaldi = 0;
				for (int k = 0; k < numSaldi; k++) {
					double randomCodiceSaldo = Math.random();
					double randomSaldo = Math.random();
					double saldo = ((valoreMax - valoreMin) * randomSaldo)
							+ valoreMin;

					// estrai a sorte uno tra tutti titoli
					String codiceSaldo;
					// About one holding in ten gets a made-up code; otherwise the index stays
					// below codici.length because the draw is below 1.
					if (Math.random() > percTitoliNonCoperti)
						codiceSaldo = codici[(int) (codici.length * randomCodiceSaldo)];
					else
						// crea dei codici che non dovrebbero esistere
						codiceSaldo = "ITMIO" + (1000000 + k);

					// The value is formatted with no decimals, e.g. 1234.6 becomes 1235.
					fw.write("00123;CLI" + j + ";agg;" + codiceSaldo + ";;;;"
							+ df.format(saldo) + ";\n");
				}

			}

			fw.close();

		} catch (RiskEngineException e) {
			NullLogger.getLogger("").error(e);
		} catch (IOException e) {
			NullLogger.getLogger("").error(e);
		} finally {
			try {
				if (fw != null)
					fw.close();
			} catch (IOException eChiusura) {
				NullLogger.getLogger("").error(eChiusura);
			}
		}

	}

}
