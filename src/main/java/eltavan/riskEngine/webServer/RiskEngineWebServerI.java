/*
 * Web server operations the risk engine uses. They match public methods of the XML-RPC WebServer,
 * so RiskEngineServer satisfies them by inheritance plus its delegating overrides.
 */
package eltavan.riskEngine.webServer;

public interface RiskEngineWebServerI {

  public void start();
  public void addHandler(String name, Object handler);
  public void removeHandler(String name);
  public void setParanoid(boolean paranoid);
  public void acceptClient(String client) throws IllegalArgumentException;
  public void denyClient(String client) throws IllegalArgumentException;
  public void run();
  public void shutdown();
} // RiskEngineWebServerI
