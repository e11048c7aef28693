/*
 * Shared counter of completed and failed requests: threads record each outcome, and a waiter
 * blocks until both together reach an expected total; cleanUp drops the instance so the next
 * getInstance starts from zero.
 */
package eltavan.riskEngine;

public class InfoStress {
	private static InfoStress instance  = null;
	private int nFalliti = 0;
	private int nCompletati = 0;

	public static InfoStress getInstance() {
		if (instance == null) {
			synchronized (InfoStress.class) {
				if (instance == null) {
					instance = new InfoStress();
				}
			}
		}
		return instance;
	}
	
	public static void cleanUp() {
		synchronized (InfoStress.class) {
			instance = null;
		}
	}
	
	public synchronized boolean isTerminated(int tot) {
		return getNCompletati() + getNFalliti() == tot;
	}

	public synchronized void waitUntilTerminated(int tot) throws InterruptedException {
		// Each increment calls notify, so the count is rechecked after every wakeup until it
		// matches tot exactly.
		while (! isTerminated(tot) ) {
			wait();
		}
	}
	
	public synchronized void addNCompletati() {
		nCompletati++;
		notify();
	}

	public synchronized void addNFalliti() {
		nFalliti++;
		notify();
	}	
	
	public synchronized int getNCompletati() {
		return nCompletati;
	}
	
	public synchronized int getNFalliti() {
		return nFalliti;
	}
}
