/*
 * Background thread that logs StatisticheStressTesting.checkString every given number of seconds,
 * with no end condition.
 */
package eltavan.riskEngine;

import org.apache.log4j.Logger;

public class StressTestingThread extends Thread {
	
	private static final Logger logger = Logger.getLogger(StressTestingThread.class);
	
	private StatisticheStressTesting stat;
	private int second = 10;
	
	public StressTestingThread(int second, StatisticheStressTesting stat) {
		this.second = second;
		this.stat = stat;
	}
	
	public void run() {
		super.run();
		logger.info("Inizio monitoraggio stress testing ogni "+second+"s.");
		while (true) {
			try {
				Thread.sleep(second*1000);
				String msg = stat.checkString();
				logger.info(msg);
			} catch (InterruptedException e) {				
				// An interrupt is only logged and the loop resumes, so the thread never ends on
				// its own.
				logger.error(e);
			}
		}
	}
}
