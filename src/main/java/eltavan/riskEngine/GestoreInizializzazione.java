/*
 * Prepares the server at start-up. It first points log4j at ini/RiskEngineLog.ini, then loads the
 * securities file into the GestoreRischio singleton and logs how many codes it holds. A load
 * failure propagates as RiskEngineException.
 */
package eltavan.riskEngine;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

import eltavan.riskEngine.rischio.supplier.GestoreRischio;
import eltavan.utility.RiskEngineException;

/**
 * Configura il log del server e carica i titoli in GestoreRischio.
 */
public class GestoreInizializzazione {

	private static final Logger logger = Logger.getLogger(GestoreInizializzazione.class);

	private static final String PATHFILE_TRACE_INI = "ini/RiskEngineLog.ini";
	private static final String PATHFILE_TITOLI = "ini/titoli.txt";

	public static void init() throws RiskEngineException {
		PropertyConfigurator.configure(PATHFILE_TRACE_INI);
		// The relative path is resolved against the process working directory.
		GestoreRischio.getInstance().caricaTitoli(PATHFILE_TITOLI);
		logger.info("Titoli caricati da " + PATHFILE_TITOLI + ": " + GestoreRischio.getInstance().getTitoliPerCodice().size());
	}
}
