/*
 * Manual XML-RPC clients for the riskengine.perform method on port 9875, each sending XML strings
 * and showing the replies. main sends one inline message and prints the answer. mainDaFile sends
 * the whole content of one file to localhost and saves the answer to risposta.xml. mainold sends
 * each line of xmlrepository.txt in turn, writes the answers to xmlOutrepository.txt and prints
 * each call's time.
 */
package eltavan.riskEngine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.xmlrpc.XmlRpcClient;
import org.apache.xmlrpc.XmlRpcException;

import eltavan.utility.RiskEngineUtil;

public class MainTest {

	private static String xmlrepository = "xmlrepository.txt";
	private static String xmlOutRepository = "xmlOutrepository.txt";
	/**
	 * Logs under the MainStressTest category and shares its log4j configuration file.
	 */
	private static Logger logger = Logger.getLogger(MainStressTest.class);
	private static final String PATHFILE_TRACE_INI = "ini/StressClientLog.ini";

	public static void main(String[] args) {
		// Sends one fixed request and prints the reply; the port is fixed, the host is -Dhost if given.
		String xmlInput = "<messaggio><testata><cliente>OPTIMAV3</cliente><versione>3.1</versione><tipoRic>14</tipoRic><info1></info1><info2></info2><info3></info3><info4></info4></testata><richiesta14><ptf><saldo><codice>NULL</codice><valore>87755403.85185441</valore><tipoCop><tipo>2</tipo></tipoCop></saldo></ptf><attivaMVarc>false</attivaMVarc><hp>1</hp><alfa>99</alfa></richiesta14></messaggio>";
		String host = System.getProperty("host", "10.103.0.50");
		int port = 9875;

		try {
			XmlRpcClient client = new XmlRpcClient(host, port);
			
			Vector param = new Vector();
			param.add(xmlInput);
			String xmlOutput = (String) client.execute("riskengine.perform", param);
			
			System.out.println(xmlOutput);

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (XmlRpcException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	public static void mainDaFile(String[] args) throws Exception {
		
		// Exactly one argument, the request file, is required; otherwise a message is printed and
		// nothing is sent.
		if (args.length!=1) {
			System.out.println("manca input");
			return;
		}
		String nomefile=args[0];
		// A path rejected by RiskEngineUtil.isValidPath ends the method with FileNotFoundException
		// before any request is sent.
		nomefile = RiskEngineUtil.isValidPath(nomefile) ? nomefile : null;
		if (nomefile == null) throw new FileNotFoundException(args[0]);
		File file = new File(nomefile);
		FileInputStream fis = new FileInputStream(file);
		// The buffer is as long as the file in bytes, and the bytes are decoded as UTF-8 below.
		byte data[] = new byte[(int) file.length()];
		fis.read(data);
		fis.close();
		
		String xmlInput = new String(data, "UTF-8");
		
		String host = "localhost";
		int port = 9875;

		try {
			XmlRpcClient client = new XmlRpcClient(host, port);
			
			Vector param = new Vector();
			param.add(xmlInput);
			Object ret = client.execute("riskengine.perform", param);
			// A String result is written to risposta.xml in UTF-8, replacing any earlier file; any
			// other result is cast to XmlRpcException and its stack trace printed.
			if (ret instanceof String) {
			
				String xmlOutput = (String) ret;			
				PrintWriter writer = new PrintWriter("risposta.xml", "UTF-8");
				writer.print(xmlOutput);
				writer.close();
			}
			else {
				System.out.println("errore");
				XmlRpcException ee = (XmlRpcException)ret;
				ee.printStackTrace();
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (XmlRpcException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	public static void mainold(String[] args) {
		// Watches the log4j configuration file, so edits to it take effect while the program runs.
		PropertyConfigurator.configureAndWatch(PATHFILE_TRACE_INI);
		
		String host = System.getProperty("host", "192.168.12.144");
		int port = 9875;
		
		logger.info("HOST: " + host);
		logger.info("PORT: " + port);
		
		try {
			String filename = xmlrepository;
			filename = RiskEngineUtil.isValidPath(filename) ? filename : null;		
			if (filename == null) throw new FileNotFoundException(xmlrepository);
			Collection listaxml = creaMatriceXml(new File(filename));
			if(listaxml != null){
				// definisco il client xml-rpc
				XmlRpcClient client = new XmlRpcClient(host, port);
				// The output file is recreated on each run and is closed in the finally block even
				// if a call fails.
				FileOutputStream file = new FileOutputStream(xmlOutRepository);
				try {

					int i = 0;
					for (Iterator iter = listaxml.iterator() ; iter.hasNext() ;) {
						String xml = (String) iter.next();

						Vector param = new Vector();
						param.add(xml);
					
						long start=System.currentTimeMillis();
						// The elapsed time covers only the remote call.
						String risultato = (String) client.execute("riskengine.perform", param);
						long time = System.currentTimeMillis() - start;
					
				         // Each reply is written with the platform default charset and followed by
				         // a newline, in the order the requests were read.
				         file.write(risultato.getBytes());
				         file.write("\n".getBytes());
			         
						System.out.println("Richieste(" + i + ") - "+time);
						i++;
					}
				} finally {
					file.close();
				}
			}
		} catch (IOException e) {
			logger.error(e,e);
		} catch (XmlRpcException e1) {
			e1.printStackTrace();
		} 
	}

	/**
	 * Returns every line of the file in order, blank ones included, as one request each.
	 */
	private static Collection creaMatriceXml(File repository) throws IOException {
		Collection linee = new Vector();
		FileReader fr = new FileReader(repository);
		BufferedReader br = new BufferedReader(fr);
		{
			String line = null;
			while ((line = br.readLine()) != null) linee.add(line);
		}
		br.close();
		fr.close();

		return linee;
	}

}
