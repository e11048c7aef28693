/*
 * Exercises the server end to end. avvia starts RiskEngineServer.main from system properties,
 * chiedi sends a riskengine.perform XML-RPC call, and richiesta and saldo build request bodies.
 * registra attaches a StringWriter appender to a class logger so tests can assert on log text.
 * Those appenders are never removed, so log text builds up per class across tests. System
 * properties are JVM-wide, which is why avvia first clears the ones other tests may have set.
 */
package eltavan.riskEngine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.apache.xmlrpc.XmlRpc;
import org.apache.xmlrpc.XmlRpcClient;
import org.junit.Test;
import org.xml.sax.InputSource;

import eltavan.riskEngine.rischio.Titolo;
import eltavan.riskEngine.rischio.supplier.GestoreRischio;
import eltavan.riskEngine.socket.SocketService;
import eltavan.riskEngine.supplier.XMLCallSupplier;
import eltavan.utility.RiskEngineException;

public class RiskEngineServerTest {

	static String saldo(String codice, String valore) {
		return "<saldo><codice>" + codice + "</codice><valore>" + valore + "</valore></saldo>";
	}

	/**
	 * Builds a request with cliente PROVA in the testata, the saldi inside ptf, and hp and alfa
	 * inside richiesta14. Values go in unescaped, so callers can pass non-numeric text to provoke
	 * errors.
	 */
	static String richiesta(String tipoRic, String saldi, String hp, String alfa) {
		return "<messaggio><testata><cliente>PROVA</cliente><tipoRic>" + tipoRic + "</tipoRic></testata><richiesta14><ptf>"
				+ saldi + "</ptf><hp>" + hp + "</hp><alfa>" + alfa + "</alfa></richiesta14></messaggio>";
	}

	/**
	 * Avvia il server come fa RiskEngineServer.main, su una porta libera se "rpcServerPort=..." non
	 * e' tra le proprieta' date.
	 */
	static int avvia(String... proprieta) throws Exception {
		for (String nome : new String[] { "stressTest", "xmlrpcDebug", "startSocketAndXMLRpc", "webServerClassName" })
			System.clearProperty(nome);
		// A new free port is set before the caller's properties are applied, so a given
		// rpcServerPort replaces it.
		System.setProperty("rpcServerPort", String.valueOf(portaLibera()));
		System.setProperty("maxThreads", "10");
		System.setProperty("paranoid", "0");
		for (String p : proprieta)
			System.setProperty(p.substring(0, p.indexOf('=')), p.substring(p.indexOf('=') + 1));
		RiskEngineServer.main(new String[0]);
		// Returns whichever port was finally configured, the free one or the caller's.
		return Integer.parseInt(System.getProperty("rpcServerPort"));
	}

	static int portaLibera() throws Exception {
		// Port 0 asks the operating system for any free port. The socket is closed again so the
		// server can bind that port; it is known to be free only as of this call.
		ServerSocket s = new ServerSocket(0);
		s.close();
		return s.getLocalPort();
	}

	static String chiedi(int porta, String xml) throws Exception {
		Vector<Object> param = new Vector<Object>();
		param.add(xml);
		// Calls riskengine.perform with the request as its single string parameter and casts the
		// reply to String.
		return (String) new XmlRpcClient("localhost", porta).execute("riskengine.perform", param);
	}

	static StringWriter registra(Class<?> classe) {
		StringWriter log = new StringWriter();
		// SimpleLayout writes "LEVEL - message", the shape the log assertions match.
		Logger.getLogger(classe).addAppender(new WriterAppender(new SimpleLayout(), log));
		return log;
	}

	@Test
	public void avviaERispondeConIlVaRDelPortafoglio() throws Exception {
		StringWriter log = registra(RiskEngineServer.class);
		int porta = avvia("xmlrpcDebug=1");
		assertTrue(log.toString().contains("Inizializzazione XMLRPC completata"));
		assertTrue(XmlRpc.debug);
		// XmlRpc.debug is static, so it is switched off again before other tests run.
		XmlRpc.setDebug(false);

		Map<String, Titolo> titoli = GestoreRischio.getInstance().getTitoliPerCodice();
		Iterator<Titolo> it = titoli.values().iterator();
		// The map keeps file order, so these are the first two securities loaded.
		Titolo a = it.next(), b = it.next();
		// ITMIO1000000 is expected to be unknown, giving nonCoperti 1; the -2000 balance enters
		// the sum by its absolute value.
		String risposta = chiedi(porta, richiesta("14", saldo(a.getCodice(), "1000") + saldo(b.getCodice(), "-2000")
				+ saldo("ITMIO1000000", "500"), "4", "99"));

		String inizio = "<messaggio><testata><cliente>PROVA</cliente><tipoRic>14</tipoRic></testata><risposta14><var>";
		String fine = "</var><nonCoperti>1</nonCoperti></risposta14></messaggio>";
		assertTrue(risposta, risposta.startsWith(inizio) && risposta.endsWith(fine));
		double var = Double.parseDouble(risposta.substring(inizio.length(), risposta.length() - fine.length()));
		// z(0,99) x radice(4) x (1000 x vol(a) + 2000 x vol(b))
		assertEquals(2.3263478740408408 * 2 * (1000 * a.getVolatilita() + 2000 * b.getVolatilita()), var, 1e-6);
	}

	@Test
	public void ascoltaAncheSuUnIndirizzoIPv6() throws Exception {
		int porta = portaLibera();
		// Binds the IPv6 loopback ::1 directly; the client URL needs the address inside brackets.
		RiskEngineServer.startServerForHost("::1", porta, 10, 0, null);
		Vector<Object> param = new Vector<Object>();
		// An empty portfolio sums to 0, so var is 0.0 whatever hp and alfa are.
		param.add(richiesta("14", "", "1", "99"));
		assertTrue(((String) new XmlRpcClient("http://[::1]:" + porta + "/").execute("riskengine.perform", param)).contains("<var>0.0</var>"));
	}

	@Test
	public void richiesteErrateHannoUnaRispostaDiErrore() throws Exception {
		// Covers four failure paths: unparseable XML, an unsupported tipoRic, a non-numeric valore
		// and a non-numeric alfa.
		String[] errate = { "<messaggio><hp>1</messaggio>", richiesta("13", "", "1", "99"),
				richiesta("14", saldo("IT0000001001", "mille"), "1", "99"), richiesta("14", "", "1", "alto") };
		for (String xml : errate) {
			String risposta = new XMLCallSupplier().processRequestCompleta(xml);
			// Each reply must itself parse as XML and have errore as the first child of its root.
			assertEquals(risposta, "errore", DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(risposta))).getDocumentElement().getFirstChild().getNodeName());
		}
	}

	@Test
	public void stressTestRiportaLeRichiesteDelServer() throws Exception {
		StringWriter log = registra(StressTestingThread.class);
		// With stressTest=1, the StressTestingThread logger must report this single request once
		// 1.5 s have passed.
		chiedi(avvia("stressTest=1"), richiesta("14", "", "1", "99"));
		Thread.sleep(1500);
		assertTrue(log.toString(), log.toString().contains("Richieste: 1 in "));
	}

	@Test
	public void laFrequenzaDivideIlTempoTrascorsoEsatto() throws Exception {
		StatisticheStressTesting stat = new StatisticheStressTesting();
		for (int i = 0; i < 3; i++) {
			stat.startRichiesta();
			// Three requests of 10 ms each, followed by 1.5 s of idle time.
			stat.endRichiesta(10);
		}
		Thread.sleep(1500);
		String report = stat.checkString();
		// Extracts the number just before "ric/s" and turns a locale decimal comma into a point.
		// The expected rate is 3 / 1.5 = 2 per second, within 0.1, so the elapsed time must
		// include the idle wait and not only request time.
		double ricPerSec = Double.parseDouble(report.replaceAll(".*ms (\\S+)ric/s.*", "$1").replace(',', '.'));
		assertEquals(report, 3 / 1.5, ricPerSec, 0.1);
	}

	@Test
	public void ilSocketRispondeComeXmlRpc() throws Exception {
		int portaSocket = portaLibera();
		// Starts both services, with the socket on a second free port.
		int porta = avvia("startSocketAndXMLRpc=true", "socketServerPort=" + portaSocket);
		String xml = richiesta("14", saldo("IT0000001001", "1000"), "1", "99");
		Socket socket = new Socket("localhost", portaSocket);
		new PrintWriter(socket.getOutputStream(), true).println(xml);
		// The socket's reply line must equal the XML-RPC reply to the same request.
		assertEquals(chiedi(porta, xml), new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine());
		socket.close();

		// una porta occupata e' registrata, non sollevata
		StringWriter log = registra(SocketService.class);
		// The first server still holds portaSocket, so this second bind fails.
		avvia("startSocketAndXMLRpc=true", "socketServerPort=" + portaSocket);
		assertTrue(log.toString().contains("Impossibile aprire il socket"));
	}

	@Test
	public void webServerClassNameConfigurataOQuellaDiDefault() throws Exception {
		StringWriter log = registra(RiskEngineServer.class);
		String xml = richiesta("14", "", "1", "99");
		// A class name that resolves must not produce the invalid-class log.
		assertTrue(chiedi(avvia("webServerClassName=eltavan.riskEngine.RiskEngineServer"), xml).contains("<var>0.0</var>"));
		assertFalse(log.toString().contains("non valida"));
		// An unknown class name still leaves a server that answers, after logging the invalid
		// choice.
		assertTrue(chiedi(avvia("webServerClassName=eltavan.Nessuna"), xml).contains("<var>0.0</var>"));
		assertTrue(log.toString().contains("Classe web server specificata non valida"));
	}

	@Test
	public void fileDeiTitoliMancanteOConUnaRigaErrata() throws Exception {
		File file = File.createTempFile("titoli", ".txt");
		// The second line has a non-numeric volatility.
		Files.write(file.toPath(), "IT1;0.01\nIT2;alta\n".getBytes());
		// First pass: the file exists and fails at riga 2. After the delete, the second pass
		// cannot open the file, and its message names the path but no line.
		for (int i = 0; i < 2; i++) {
			try {
				GestoreRischio.getInstance().caricaTitoli(file.getPath());
				fail();
			} catch (RiskEngineException e) {
				assertTrue(e.getMessage().contains(file.getPath()));
				assertEquals(i == 0, e.getMessage().contains("riga 2"));
			}
			file.delete();
		}
	}
}
