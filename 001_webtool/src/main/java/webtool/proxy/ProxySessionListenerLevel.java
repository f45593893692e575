/*
 * Verbosity levels in increasing order; code compares them by enum position.
 */
package webtool.proxy;

public enum ProxySessionListenerLevel {
  OFF, HIGH, MEDIUM, LOW, ALL, ALL_WITH_TRAFFIC
}
