/*
 * Names the seven proxy callback stages as enum constants.
 */
package webtool.proxy;

public enum ProxyListenerEventType {
  REQUEST_FROM_CLIENT, RESPONSE_FROM_SERVER, ABORT, SSL_CONNECT, LOGIN, REQUEST_TO_SERVER, RESPONSE_TO_CLIENT
}
