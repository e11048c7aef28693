/*
 * Runs a line-based text service beside XML-RPC. startServer binds the port from the
 * socketServerPort system property (default 9876) and starts this accept thread, which hands each
 * connection to its own thread running servi. servi passes every line it reads to a GenericManager
 * and writes the result back as one line, until the client closes its side.
 */
package eltavan.riskEngine.socket;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.log4j.Logger;

import eltavan.riskEngine.GenericManager;

/**
 * Serve le stesse richieste di riskengine.perform su un socket semplice (porta socketServerPort,
 * 9876 per default): una richiesta per riga, ogni risposta su una riga.
 */
public class SocketService extends Thread {

	private static final Logger logger = Logger.getLogger(SocketService.class);

	private ServerSocket serverSocket;

	private SocketService(ServerSocket serverSocket) {
		super("SocketService");
		this.serverSocket = serverSocket;
	}

	public static void startServer() {
		int port = Integer.getInteger("socketServerPort", 9876).intValue();
		try {
			new SocketService(new ServerSocket(port)).start();
			logger.info("Inizializzazione Socket completata (porta:" + port + ")");
		} catch (IOException e) {
			// A bind failure, such as a port already in use, is only logged, so start-up goes on
			// without the socket service.
			logger.error("Impossibile aprire il socket sulla porta " + port, e);
		}
	}

	public void run() {
		while (true) {
			try {
				final Socket socket = serverSocket.accept();
				// One thread per connection keeps a slow client from blocking accept for the
				// others.
				new Thread(() -> servi(socket)).start();
			} catch (IOException e) {
				logger.error(e);
			}
		}
	}

	private static void servi(Socket socket) {
		// Each connection gets its own GenericManager, built with null.
		GenericManager manager = new GenericManager(null);
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			// Autoflush on println sends each answer before the next request line is read, which a
			// client waiting for its reply needs.
			PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"), true);
			String richiesta;
			while ((richiesta = in.readLine()) != null)
				out.println(manager.perform(richiesta));
		} catch (IOException e) {
			logger.error(e);
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				logger.error(e);
			}
		}
	}
}
