/*
 * Client thread that sends every XML string of its list cicli times in a row through its own
 * XmlRpcClient, e.g. A, A, B, B for two requests and two cycles. Each call is counted in
 * InfoStress as completed or failed, and the last reply is kept in risultato.
 */
package eltavan.riskEngine;

import java.net.MalformedURLException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.apache.xmlrpc.XmlRpcClient;

public class RiskEngineClient extends Thread {

	private static Logger logger = Logger.getLogger(RiskEngineClient.class);
	private Collection listaxml;
	private String risultato;
	private int cicli = 50;
	private XmlRpcClient client;

	public RiskEngineClient(Collection listaxml, String host, int port, int cicli) {
		
		try {
			this.listaxml = listaxml;
			this.cicli = cicli;
			client = new XmlRpcClient(host, port);
			client.setMaxThreads(1);			
		} catch (MalformedURLException e) {
			logger.error(e,e);
		}
	}

	public void run() { 
		for (Iterator iter = listaxml.iterator() ; iter.hasNext() ; ){
			String xml = (String) iter.next();

			Vector param = new Vector();
			param.add(xml); 

			for (int i=0; i<cicli; i++) {
				// Any exception, including one from a client the constructor could not create, is
				// counted as a failure, so each call is counted.
				try {
					risultato = (String) client.execute("riskengine.perform",param);
					InfoStress.getInstance().addNCompletati();
				} catch (Exception e) {
					logger.error(e, e);
					InfoStress.getInstance().addNFalliti();
				} finally {
					logger.info("THREAD " + this.getName() + " - CICLO " + i);
				}
			}
		
		
		}
	
	}
	
	public String getRisultato() {
		return risultato;
	}


}
