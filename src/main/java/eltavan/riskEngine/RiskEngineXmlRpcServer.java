/*
 * XmlRpcServer subclass whose three execute overloads pass the request stream straight to the
 * parent; RiskEngineServer creates one per listening address and sets its thread cap.
 */
package eltavan.riskEngine;

import java.io.InputStream;

import org.apache.xmlrpc.XmlRpcContext;
import org.apache.xmlrpc.XmlRpcServer;

public class RiskEngineXmlRpcServer extends XmlRpcServer {
  public byte[] execute(InputStream is, String encoding, String id) {
    return super.execute(is, encoding, id);
  }
  
  public byte[] execute(InputStream is, XmlRpcContext xmlRpcContext) {
    return super.execute(is, xmlRpcContext);
  }

  public byte[] execute(InputStream is) {
    return super.execute(is);
  }

} // RiskEngineXmlRpcServer
