/*
 * Starts a Windows cmd shell, feeds it a dir command and prints what it writes to standard output.
 */
package eltavan.riskEngine;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import eltavan.utility.RiskEngineUtil;

public class TestProcess {

	public static void main(String[] args) throws IOException, InterruptedException {
		ProcessBuilder pb = new ProcessBuilder("cmd");
		// Without a valid path the process runs in the current directory
		pb.directory(RiskEngineUtil.isValidPath("C:\\Programmi")?new File("C:\\Programmi"):null);
		Process p1 = pb.start();
		String command = "dir\n\r\n";
		p1.getOutputStream().write(command.getBytes());
		// Closing standard input lets cmd reach end of input and exit, so the read loop below ends
		// instead of blocking.
		p1.getOutputStream().close();
		Thread.sleep(1000);
		BufferedReader b = new BufferedReader(new InputStreamReader(p1.getInputStream()));
		String result;
		while ((result = b.readLine()) != null)
			System.out.println(result);
	}

}
