/*
 * Thread-safe stress-test counters. startRichiesta and endRichiesta track requests in flight plus
 * finished ones with their summed time, and checkString reports the window since the previous
 * report and starts a new one.
 */
package eltavan.riskEngine;

import java.text.DecimalFormat;

public class StatisticheStressTesting {
	
	private long inizio = System.currentTimeMillis();
	private int inCorso = 0, terminate = 0, tempoRicTerminate = 0;
	
	public StatisticheStressTesting() {
	}

	public synchronized void startRichiesta() {
		inCorso++;
	}
	
	public synchronized void endRichiesta(long tempo) {
		inCorso--;
		terminate++;
		tempoRicTerminate+=tempo;
	}
	
	public synchronized String checkString() {
		long inizioTmp = inizio, fineTmp;
		// Finished count, summed time and window start are reset, but in-flight requests carry
		// over into the next window.
		int inCorsoTmp = inCorso, terminateTmp = terminate, tempoRicTerminateTmp = tempoRicTerminate;
		terminate = 0;
		tempoRicTerminate = 0;
		inizio = System.currentTimeMillis();
		fineTmp = inizio;
		long mem = Runtime.getRuntime().totalMemory()-Runtime.getRuntime().freeMemory(); 
		
		double ricPerSec, tempoPerRic=0;
		// Divides by the elapsed time: 25 requests in 10500 ms gives 25 / 10.5 = 2.38 ric/s.
		ricPerSec = terminateTmp/((fineTmp-inizioTmp)/1000.0);
		// Average time per finished request: 500 ms over 25 requests gives 20.0000 ms; with none
		// it stays 0.
		if (terminateTmp!=0) tempoPerRic = (double)tempoRicTerminateTmp/terminateTmp; 
		DecimalFormat df = new DecimalFormat("0.0000");
		return "Richieste: "+terminateTmp+" in "+(fineTmp-inizioTmp)+"ms "+df.format(ricPerSec)+"ric/s "+". Tempo medio: "+df.format(tempoPerRic)+"ms. In corso: "+inCorsoTmp+". Memoria: "+mem;
	}
	
}
