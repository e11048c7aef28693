/*
 * Runs the command-line clients against a real server started once for the class on port 9875,
 * checking what they log, print or write. Log text is captured with RiskEngineServerTest.registra
 * and console output with stampa. Files the clients write in the working directory are read and
 * then deleted. The tests depend on xmlrepository.txt in the working directory.
 */
package eltavan.riskEngine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.PrintStream;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

import eltavan.riskEngine.rischio.supplier.GestoreRischio;

public class ClientiTest {

	interface Azione {
		void esegui() throws Exception;
	}

	/**
	 * Swaps System.out for a buffer while the action runs. The finally restores it even when the
	 * action throws, in which case the exception propagates and nothing is returned.
	 */
	static String stampa(Azione azione) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			azione.esegui();
		} finally {
			System.setOut(out);
		}
		return buffer.toString();
	}

	/** MainTest usa la porta fissa 9875; -Dhost lo porta su questa macchina. */
	@BeforeClass
	public static void avviaServer() throws Exception {
		// The fixed port replaces the free port avvia would otherwise pick, because the clients
		// are started with -p 9875.
		RiskEngineServerTest.avvia("rpcServerPort=9875");
		System.setProperty("host", "localhost");
	}

	@Test
	public void stressTestCompletaOgniRichiestaDiOgniTurno() throws Exception {
		StringWriter log = RiskEngineServerTest.registra(MainStressTest.class);
		MainStressTest.main(new String[] { "-r", "xmlrepository.txt", "-h", "localhost", "-p", "9875", "-nt", "2", "-s", "1", "-c", "2" });
		// 3 righe: 1 client e poi 2, 2 cicli ciascuno
		assertTrue(log.toString(), log.toString().contains("Completati : 6\nINFO - Numero THREAD Falliti : 0"));
		assertTrue(log.toString(), log.toString().contains("Completati : 12\nINFO - Numero THREAD Falliti : 0"));
	}

	@Test
	public void stressTestSenzaServerOConRepositoryVuoto() throws Exception {
		StringWriter log = RiskEngineServerTest.registra(MainStressTest.class);
		// Nothing listens on a port just found free, so every client thread fails to connect: 0
		// completed and 3 failed.
		String porta = String.valueOf(RiskEngineServerTest.portaLibera());
		MainStressTest.main(new String[] { "-r", "xmlrepository.txt", "-h", "localhost", "-p", porta, "-nt", "1", "-s", "1", "-c", "1" });
		assertTrue(log.toString(), log.toString().contains("Completati : 0\nINFO - Numero THREAD Falliti : 3"));

		File vuoto = File.createTempFile("vuoto", ".txt");
		// An empty repository file produces no requests at all, even though the live server is
		// reachable.
		MainStressTest.main(new String[] { "-r", vuoto.getPath(), "-h", "localhost", "-p", "9875", "-nt", "1", "-s", "1", "-c", "1" });
		vuoto.delete();
		assertTrue(log.toString().contains("Numero TOTALE RICHIESTE : 0"));
	}

	@Test
	public void mainStampaLaRispostaCalcolata() throws Exception {
		String stampato = stampa(() -> MainTest.main(new String[0]));
		assertTrue(stampato, stampato.contains("</testata><risposta14><var>0.0</var><nonCoperti>1</nonCoperti>"));
	}

	@Test
	public void mainDaFileScriveRispostaXml() throws Exception {
		File richiesta = File.createTempFile("richiesta", ".xml");
		// The first repository line becomes the request file, and every code in it must be
		// covered.
		Files.write(richiesta.toPath(), Files.readAllLines(Paths.get("xmlrepository.txt")).get(0).getBytes("UTF-8"));
		MainTest.mainDaFile(new String[] { richiesta.getPath() });
		richiesta.delete();
		// mainDaFile writes its reply to risposta.xml in the working directory, not next to the
		// input file.
		File risposta = new File("risposta.xml");
		String xml = new String(Files.readAllBytes(risposta.toPath()), "UTF-8");
		risposta.delete();
		assertTrue(xml, xml.contains("<nonCoperti>0</nonCoperti>"));

		assertEquals("manca input", stampa(() -> MainTest.mainDaFile(new String[0])).trim());
	}

	@Test
	public void mainoldScriveUnaRispostaPerRiga() throws Exception {
		// mainold writes one reply per repository line to xmlOutrepository.txt.
		MainTest.mainold(new String[0]);
		File out = new File("xmlOutrepository.txt");
		List<String> risposte = Files.readAllLines(out.toPath());
		out.delete();
		assertEquals(3, risposte.size());
		assertTrue(risposte.get(2), risposte.get(2).contains("<nonCoperti>1</nonCoperti>"));
	}

	@Test
	public void xmlDaFileMetteLaRichiestaSuUnaRiga() throws Exception {
		String riga = Files.readAllLines(Paths.get("xmlrepository.txt")).get(1);
		File file = File.createTempFile("richiesta", ".xml");
		// Spreads the one-line request over several lines, with CRLF and a tab before each inner
		// tag, so xmlDaFile must remove those breaks and indents to give back the original line.
		Files.write(file.toPath(), riga.replace("><", ">\r\n\t<").getBytes("UTF-8"));
		assertEquals(riga, MainStressTest.xmlDaFile(file.getPath()));
		file.delete();
	}

	@Test
	public void generaFilePerBatchUsaITitoliCaricatiTranneUnDecimo() throws Exception {
		GeneraFilePerBatch.main(new String[0]);
		Set<String> codici = GestoreRischio.getInstance().getTitoliPerCodice().keySet();
		File file = new File("filePtf");
		int righe = 0, nonCoperti = 0;
		try (BufferedReader br = new BufferedReader(new FileReader(file))) {
			for (String riga; (riga = br.readLine()) != null; righe++)
				if (!codici.contains(riga.split(";")[3]))
					nonCoperti++;
		}
		file.delete();
		// About one line in ten must carry an unknown code, within 0.01, e.g. 10 of 100 lines.
		assertEquals(0.1, (double) nonCoperti / righe, 0.01);
	}

	// senza stream chiuso cmd aspetterebbe per sempre
	@Test(timeout = 10000)
	public void testProcessStampaLElencoDellaCartella() throws Exception {
		// The directory listing printed by TestProcess must include the project's pom.xml.
		assertTrue(stampa(() -> TestProcess.main(new String[0])).contains("pom.xml"));
	}
}
