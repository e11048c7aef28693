/*
 * Load test for the XML-RPC server: options set the repository file, host, port, step, number of
 * tests and cycles, then run executes nt rounds. Round i starts i*step RiskEngineClient threads at
 * once, each sending every line of the repository cicli times, and waits on InfoStress until that
 * many outcomes are counted. Counts and timings are logged for each round, and the counters are
 * reset before the next one.
 */
package eltavan.riskEngine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

import eltavan.utility.RiskEngineUtil;

public class MainStressTest implements Runnable {

	private static Logger logger = Logger.getLogger(MainStressTest.class);
	/**
	 * Defaults used when an option is not given; they are kept as strings and parsed in run.
	 */
	private static String nTest = "4";
	private static String cicli = "30";
	private static String step = "5";
	private static String port = "9875";
	private static String host = "";
	private static final String XMLREPOSITORY = "r";
	private static final String HOST = "h";
	private static final String PORT = "p";
	private static final String STEP = "s";
	private static final String NTEST = "nt";
	private static final String CICLI = "c";
	private static final String HELP = "help";

	private static String xmlrepository;
	
	static {
		// The default target is the local host name; if it cannot be resolved the program exits
		// with -1.
		try {
			host = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			logger.error(e);
			System.exit(-1);
		}
		xmlrepository = "xmlrepository.txt";
	}

	public static void main(String[] args) {
		
		MainStressTest mst = new MainStressTest();

		int len = args.length;
		// With no arguments only the banner is printed, and run still follows with the defaults.
		if (len == 0)
			usage();
		String command = null;
		boolean stop = false;
		for (int i = 0; i < len && !stop; i++) {
			// Each option takes its value from the next argument, which is then skipped unless it
			// also starts with '-'. -help only stops parsing, and run still follows. An option with
			// no value after it keeps its default.
			if (args[i].charAt(0) == '-' && i + 1 < len) {
				command = args[i].substring(1);

				if (command.equals(XMLREPOSITORY))
					xmlrepository = args[i + 1];
				else if (command.equals(HOST))
					host = args[i + 1];
				else if (command.equals(PORT))
					port = args[i + 1];
				else if (command.equals(STEP))
					step = args[i + 1];
				else if (command.equals(NTEST))
					nTest = args[i + 1];
				else if (command.equals(CICLI))
					cicli = args[i + 1];
				else if (command.equals(HELP)) {
					stop = true;
				}
			}
		}

		mst.run();
		
	}

	private static void usage() {
		System.out.println("Eltavan Risk Engine XML-RPC Stress Test 1.0");
	}

	/**
	 * calcola il numero di client da creare (dove ogni client esegue un set di n richieste per m cicli) di step in step fino ad nTest.
	 * Ad ogni step lancia i client contemporaneamente.
	 */
	public void run() {
		PropertyConfigurator.configureAndWatch(PATHFILE_TRACE_INI);

		// Any non-numeric option value makes parseInt throw NumberFormatException, which no catch
		// here handles.
		int nt = Integer.parseInt(nTest);
		int c = Integer.parseInt(cicli);
		int s = Integer.parseInt(step);
		int p = Integer.parseInt(port);
		
		logger.info("HOST: " + host);
		logger.info("PORT: " + port);
		logger.info("N TEST: " + nt);
		logger.info("N CICLI: " + c);
		logger.info("STEP: " + s);

		int nc = 0;
		try {
			String filename = xmlrepository;
			filename = RiskEngineUtil.isValidPath(filename) ? filename : null;
			if (filename == null) throw new FileNotFoundException(xmlrepository);
			// Each line of the repository file is one request, so nxml is the line count, blank
			// lines included.
			Collection listaxml = creaMatriceXml(new File(filename));
			if (listaxml != null) {
				int nxml = listaxml.size();
				for (int i=0; i<nt; i++) {
					
					// The client count grows by s each round: with the defaults s=5 and nt=4, the
					// rounds use 5, 10, 15 and 20 clients.
					nc+=s;

					long start = System.currentTimeMillis();
					for (int j=0; j<nc; j++) {
						RiskEngineClient rec = new RiskEngineClient(listaxml, host, p, c);
						rec.start();		
					}
					
					// Each client counts one outcome per call, so the expected total is clients
					// times cycles times requests, e.g. 5 * 30 * 10 = 1500; with an empty file the
					// total is 0 and the wait returns at once.
					this.waitUntilTerminated(nc*c*nxml);
				
					long time = System.currentTimeMillis() - start;
										
					logger.info("TEST " + (i+1) + " di " + nTest + "; STEP = " + step);
					logger.info("Numero CLIENT Concorrenti : " + nc +	 " ognuno esegue " + cicli + " cicli su " + nxml + " richieste.");
					logger.info("Numero TOTALE RICHIESTE : " + nc*c*nxml);
					logger.info("Numero THREAD Completati : " + InfoStress.getInstance().getNCompletati());
					logger.info("Numero THREAD Falliti : " + InfoStress.getInstance().getNFalliti());
					
					logger.info("Totale(ms) : " + time);
					if (InfoStress.getInstance().getNCompletati()>0)
						logger.info("Media per ric (ms) : " + (time/(InfoStress.getInstance().getNCompletati()+InfoStress.getInstance().getNFalliti())));
					if (time>0)
						logger.info("ric per sec : " + ((InfoStress.getInstance().getNCompletati()+InfoStress.getInstance().getNFalliti())/(time/1000.0)));
					
					logger.info("__________________________________");
					
					// azzera i contatori per il test successivo
					InfoStress.cleanUp();		
				}
				
		
			}
		} catch (IOException e) {
			logger.error(e,e);
		} catch (InterruptedException e) {
			logger.error(e,e);
		}
	}
	

	private static Collection creaMatriceXml(File repository)
			throws IOException {
		Collection linee = new Vector();
		FileReader fr = new FileReader(repository);
		BufferedReader br = new BufferedReader(fr);
		{
			String line = null;
			while ((line = br.readLine()) != null)
				linee.add(line);
		}
		br.close();
		fr.close();

		return linee;
	}

	public synchronized void waitUntilTerminated(int tot)
			throws InterruptedException {
		// Blocks on the InfoStress monitor, not on this object's.
		InfoStress.getInstance().waitUntilTerminated(tot);
	}

	private static final String PATHFILE_TRACE_INI = "ini/StressClientLog.ini";


	public static String xmlDaFile(String fileName) throws IOException {
		char b[] = new char[100];
		StringBuffer sb = new StringBuffer();
		// The file is decoded with the platform default charset.
		InputStreamReader file = new InputStreamReader(new FileInputStream(fileName));
		// The file is read as text, 100 characters at a time, keeping only what each read returns.
		int letti;
		while ((letti = file.read(b)) > 0) {
			sb.append(b, 0, letti);
			b = new char[100];
		}
		file.close();

		String retval = sb.toString();
		// Newlines, tabs and carriage returns are removed everywhere, so '<a>' followed by a
		// newline, a tab and '<b/>' becomes '<a><b/>'.
		retval = retval.replaceAll("\n", "");
		retval = retval.replaceAll("\t", "");
		retval = retval.replaceAll("\r", "");
		return retval;
	}


}
