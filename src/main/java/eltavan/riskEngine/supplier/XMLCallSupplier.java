/*
 * Turns an XML request string into an XML response string and never throws: any parse, number or
 * range failure comes back as a <messaggio><errore> body. For tipoRic 14 it sums |valore| x
 * volatility over the saldo elements whose codice is in GestoreRischio's current map. It scales
 * that sum by the normal quantile at alfa/100 and by the square root of hp. The request's testata
 * is echoed verbatim before the result.
 */
package eltavan.riskEngine.supplier;

import java.io.StringReader;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.math3.distribution.NormalDistribution;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import eltavan.riskEngine.rischio.Titolo;
import eltavan.riskEngine.rischio.supplier.GestoreRischio;

/**
 * Risponde a una richiesta <messaggio>. Per tipoRic 14 calcola il VaR parametrico del portafoglio:
 * z(alfa/100) x radice(hp) x somma di |valore| x volatilita' sui saldi di codice noto; i saldi di
 * codice sconosciuto restano fuori e sono contati come non coperti.
 */
public class XMLCallSupplier {

	/**
	 * Standard normal distribution, mean 0 and deviation 1, used only for its quantile.
	 */
	private static final NormalDistribution NORMALE = new NormalDistribution();

	public String processRequestCompleta(String richiesta) {
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			// l'errore di parsing arriva nella risposta, non sulla console
			builder.setErrorHandler(new DefaultHandler());
			Document doc = builder.parse(new InputSource(new StringReader(richiesta)));
			Element messaggio = doc.getDocumentElement();
			Element testata = (Element) messaggio.getElementsByTagName("testata").item(0);
			// A missing testata or tipoRic yields null and ends in the unsupported-type error.
			String tipoRic = testata == null ? null : testo(testata, "tipoRic");
			if (!"14".equals(tipoRic))
				return errore("tipoRic non gestito: " + tipoRic);

			// A missing hp or alfa gives null; parseDouble(null) then throws, and the catch-all
			// turns that into an error reply.
			double hp = Double.parseDouble(testo(messaggio, "hp"));
			double alfa = Double.parseDouble(testo(messaggio, "alfa"));
			Map<String, Titolo> titoli = GestoreRischio.getInstance().getTitoliPerCodice();
			double somma = 0;
			int nonCoperti = 0;
			// getElementsByTagName searches all descendants, so saldo elements count wherever they
			// sit, not only under ptf.
			NodeList saldi = messaggio.getElementsByTagName("saldo");
			for (int i = 0; i < saldi.getLength(); i++) {
				Element saldo = (Element) saldi.item(i);
				double valore = Double.parseDouble(testo(saldo, "valore"));
				Titolo titolo = titoli.get(testo(saldo, "codice"));
				if (titolo == null)
					nonCoperti++;
				else
					somma += Math.abs(valore) * titolo.getVolatilita();
			}
			// Example: alfa 99 gives z about 2.3263 and hp 4 gives 2, so balances 1000 and -2000
			// with volatilities a and b yield about 4.6527 x (1000a + 2000b). With no saldi the
			// result is 0.0, and alfa outside 0..100 makes the quantile throw.
			double var = NORMALE.inverseCumulativeProbability(alfa / 100) * Math.sqrt(hp) * somma;

			// la testata torna com'e' arrivata
			String testataRicevuta = richiesta.substring(richiesta.indexOf("<testata"), richiesta.indexOf("</testata>") + "</testata>".length());
			return "<messaggio>" + testataRicevuta + "<risposta14><var>" + var + "</var><nonCoperti>" + nonCoperti
					+ "</nonCoperti></risposta14></messaggio>";
		} catch (Exception e) {
			return errore(e.toString());
		}
	}

	private static String testo(Element padre, String tag) {
		Node nodo = padre.getElementsByTagName(tag).item(0);
		return nodo == null ? null : nodo.getTextContent().trim();
	}

	private static String errore(String descrizione) {
		// & is replaced first so that the & of the &lt; and &gt; added afterwards is not escaped a
		// second time.
		return "<messaggio><errore>" + descrizione.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				+ "</errore></messaggio>";
	}
}
