package eltavan.riskEngine;

import java.io.InputStream;

import org.apache.xmlrpc.XmlRpcContext;
import org.apache.xmlrpc.XmlRpcServer;

/**
 * Passes every call straight to XmlRpcServer and returns the response bytes unchanged.
 */
public class RiskEngineXmlRpcServer extends XmlRpcServer {
  public byte[] execute(InputStream is, String encoding, String id) {
    byte[] retval = super.execute(is, encoding, id);
    return retval;
  }
  
  public byte[] execute(InputStream is, XmlRpcContext xmlRpcContext) {
    byte[] retval = super.execute(is, xmlRpcContext);
    return retval;
  }

  public byte[] execute(InputStream is) {
    byte[] retval = super.execute(is);
    return retval;
  }

} // RiskEngineXmlRpcServer
