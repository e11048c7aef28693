/*
 * Starts the risk engine as an XML-RPC service. main runs initialization first, then
 * startRiskEngineXMLRPCServer reads JVM system properties, optionally starts stress-test
 * monitoring, and starts one web server per chosen address, optionally followed by the socket
 * service. For each address, the private startServerForHost builds an XML-RPC server capped at
 * maxthreads and gets a web server from creaRiskEngineServer; that server is either the class
 * named by webServerClassName or this class. It then registers the riskengine handler and starts
 * it. When present, the one StatisticheStressTesting object goes to every GenericManager, so all
 * servers feed the same counters.
 */
package eltavan.riskEngine;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.log4j.Logger;
import org.apache.xmlrpc.WebServer;
import org.apache.xmlrpc.XmlRpc;
import org.apache.xmlrpc.XmlRpcServer;

import eltavan.riskEngine.socket.SocketService;
import eltavan.riskEngine.webServer.RiskEngineWebServerI;
import eltavan.utility.NullLogger;
import eltavan.utility.RiskEngineException;
import eltavan.utility.RiskEngineUtil;

public class RiskEngineServer extends WebServer implements RiskEngineWebServerI {
  private final static Logger logger = Logger.getLogger(RiskEngineServer.class);
  
  public RiskEngineServer(int port) {
    super(port);
  }

  public RiskEngineServer(int port, InetAddress addr) {
    super(port, addr);
  }

  /**
   * This is the constructor shape that creaRiskEngineServer looks up by reflection on a custom web
   * server class, and the one it uses for the default server.
   */
  public RiskEngineServer(int port, InetAddress addr, XmlRpcServer xmlRpcServer) {
    super(port, addr, xmlRpcServer);
  }

  public void addHandler(String name, Object handler) {
    super.addHandler(name, handler);
  }

  public void removeHandler(String name) {
    super.removeHandler(name);
  }

  /**
   * Start the RiskEngine XMLRPC server
   */
  public static void startRiskEngineXMLRPCServer() {
    try {			
      int port = 9875;
      int maxthreads = 100;
      int paranoid = 0;
      StatisticheStressTesting stat = null;
			
      try {				
				// The three properties are parsed in order, and the first failure jumps to the
				// catch. Later values keep their defaults, and the stress-test and debug checks
				// are skipped; a valid rpcServerPort with no maxThreads keeps the new port but 100
				// threads. A missing property fails too, since Integer.parseInt rejects null.
				port = Integer.parseInt(System.getProperty("rpcServerPort"));
				maxthreads = Integer.parseInt(System.getProperty("maxThreads"));
				paranoid = Integer.parseInt(System.getProperty("paranoid"));
				
				// Stress Testing
				if (System.getProperty("stressTest")!=null && Integer.parseInt(System.getProperty("stressTest")) > 0) {
					// stressTest is the reporting interval in seconds.
					stat = new StatisticheStressTesting();
					StressTestingThread th = new StressTestingThread(Integer.parseInt(System.getProperty("stressTest")),stat);
					th.start();
				}
				
				// Abilita il debug di XMLRPC
				if (System.getProperty("xmlrpcDebug")!=null && Integer.parseInt(System.getProperty("xmlrpcDebug")) > 0) XmlRpc.setDebug(true);
				
      } catch (NumberFormatException nfe) {
        logger.error("Controllare il file di configurazione : rpcServerPort, maxThreads, paranoid e stressTest non sono dichiarati o contengono dei valori incorretti", nfe);
      }
			
      // Configurazione con tutti gli IP dell'host
      if (System.getProperty("allIP")!=null && Boolean.valueOf(System.getProperty("allIP")).booleanValue())
				RiskEngineServer.startServerForHost((InetAddress)null, port, maxthreads, paranoid, stat);

      else // Configurazione con IP dell'host
				RiskEngineServer.startServerForHost(InetAddress.getLocalHost().getHostName(), port, maxthreads, paranoid, stat);
			
      // Avvia il server Socket
      if (System.getProperty("startSocketAndXMLRpc")!=null && Boolean.valueOf(System.getProperty("startSocketAndXMLRpc")).booleanValue()) {
        SocketService.startServer();
      }

    } // try
    catch (UnknownHostException ex) {
      // Reached when the local host name cannot be resolved; then neither the XML-RPC servers nor
      // the socket service are started.
      logger.error(ex);
    }
  }

  public static void main(String[] args) {
		
  	try {	  	  	  
  		// Initialization must succeed before any server starts; a RiskEngineException ends the JVM
  		// with status 1.
  		GestoreInizializzazione.init();
  	}
    catch (RiskEngineException e) {
      RiskEngineServer.logger.error(e, e);
      System.exit(1);
    }
    
    RiskEngineServer.startRiskEngineXMLRPCServer();
  } // main

  public static void setupHandler(RiskEngineWebServerI server, StatisticheStressTesting stat) {
    // Every server gets its own GenericManager under the name riskengine, sharing the same stats
    // object.
    server.addHandler("riskengine", new GenericManager(stat));
  }

  /**
   * Start the XML RPC server on a host
   *
   * @param host Address of the host on which to run the server
   * @param port Port on which to run the server
   * @param maxthreads Maximum number of threads to run the server on
   * @param paranoid Check against a list of IP addresses?
   */
  public static void startServerForHost(String host, int port, int maxthreads, int paranoid, StatisticheStressTesting stat) {
    try {
      // Resolves the name to every address it maps to and starts a separate server on each, all on
      // the same port; if resolution fails, none is started.
      InetAddress[] addressArray = InetAddress.getAllByName(host);
      for (int i=0; i<addressArray.length; i++){
        String ipAddr = addressArray[i].getHostAddress();
        String[] stringArray = ipAddr.split("\\.");
        // An IPv6 address has no four dot-separated numbers: its own bytes are used.
        byte[] byteArray = stringArray.length == 4 ? getByteArray(stringArray) : addressArray[i].getAddress();
        RiskEngineServer.startServerForHost(InetAddress.getByAddress(byteArray), port, maxthreads, paranoid, stat);
      }
    }
    catch(UnknownHostException e){
      RiskEngineServer.logger.error(e);
    }
  }

  // Start the RiskEngine xmlrpc server
  private static void startServerForHost(InetAddress addr, int port, int maxthreads, int paranoid, StatisticheStressTesting stat) {
    RiskEngineXmlRpcServer xmlRpcServer = new RiskEngineXmlRpcServer();
    xmlRpcServer.setMaxThreads(maxthreads);
    RiskEngineWebServerI server = RiskEngineServer.creaRiskEngineServer(addr, port, xmlRpcServer);
    RiskEngineServer.setupHandler(server, stat);
    // Handler and paranoid mode are set before start, so the first request already sees them. Only
    // the value 1 enables paranoid mode; 0 or 2 leave it off.
    server.setParanoid(paranoid == 1);
    server.start();
    RiskEngineServer.logger.info("Inizializzazione XMLRPC completata (host:" + addr + ";porta:" + port + ";maxthreads:" + maxthreads + ";paranoid=" + paranoid);
  }

  /**
   * Returns the class named by webServerClassName when it loads and builds through its (int,
   * InetAddress, XmlRpcServer) constructor, otherwise a new RiskEngineServer.
   */
  private static RiskEngineWebServerI creaRiskEngineServer(InetAddress addr, int port, RiskEngineXmlRpcServer xmlRpcServer) {
    RiskEngineWebServerI server = null;
    String webServerClassName = System.getProperty("webServerClassName");
    if (webServerClassName != null) {
      try {
        Class<?> serverClass = RiskEngineUtil.getClassByName(webServerClassName);
        Constructor<?> constructor = serverClass.getConstructor(int.class, InetAddress.class, XmlRpcServer.class);
        if (constructor == null) {
          RiskEngineServer.logger.warn("Classe web server specificata non valida (manca costruttore): " + webServerClassName + ". Utilizzata quella di default.");
        } else {
          server = (RiskEngineWebServerI)constructor.newInstance(new Integer(port), addr, xmlRpcServer);
        }
      } catch (NoSuchMethodException e) {
        // Each reflection failure leaves server null and is logged as a warning, so the default
        // server below is used instead of aborting startup.
        NullLogger.getLogger("").error(e);
        RiskEngineServer.logger.warn("Classe web server specificata non valida (" + e.toString() + "): " + webServerClassName + ". Utilizzata quella di default.");
      } catch (InvocationTargetException e) {
        NullLogger.getLogger("").error(e);
        RiskEngineServer.logger.warn("Classe web server specificata non valida (" + e.toString() + "): " + webServerClassName + ". Utilizzata quella di default.");
      } catch (IllegalAccessException e) {
        NullLogger.getLogger("").error(e);
        RiskEngineServer.logger.warn("Classe web server specificata non valida (" + e.toString() + "): " + webServerClassName + ". Utilizzata quella di default.");
      } catch (InstantiationException e) {
        NullLogger.getLogger("").error(e);
        RiskEngineServer.logger.warn("Classe web server specificata non valida (" + e.toString() + "): " + webServerClassName + ". Utilizzata quella di default.");
      }
    }
    if (server == null) server = new RiskEngineServer(port, addr, xmlRpcServer);
    return server;
  }

  /**
   * @param stringArray array ip
   * @return byte array
   */
  public static byte[] getByteArray(String[] stringArray){
    return new byte[] {(byte) Integer.parseInt(stringArray[0]),
                       (byte) Integer.parseInt(stringArray[1]),
                       (byte) Integer.parseInt(stringArray[2]),
                       (byte) Integer.parseInt(stringArray[3])
    };
  }

} // RiskEngineServer
