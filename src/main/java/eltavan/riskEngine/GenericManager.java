/*
 * Passes an XML request string to a new XMLCallSupplier and returns its full reply; when a
 * StatisticheStressTesting is set, the call is wrapped in startRichiesta and endRichiesta with the
 * elapsed milliseconds.
 */
package eltavan.riskEngine;

import eltavan.riskEngine.supplier.XMLCallSupplier;

public class GenericManager {
	
	StatisticheStressTesting stat = null;
	

    public GenericManager(StatisticheStressTesting stat) { this.stat = stat; }

	
    public String perform(String richiesta) {
        XMLCallSupplier supp = new XMLCallSupplier();
        long tempo=0;
        if (stat!=null){
        	stat.startRichiesta();
        	tempo=System.currentTimeMillis();
        	}
        String risultato= supp.processRequestCompleta(richiesta);
        if (stat!=null){
        	stat.endRichiesta(System.currentTimeMillis()-tempo);
        }
        return risultato;
    }
}
