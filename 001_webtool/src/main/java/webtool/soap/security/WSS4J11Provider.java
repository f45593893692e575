package webtool.soap.security;

/**
 * The provider of the OASIS 1.0, WSS4J 1.0/1.1 and other emulations
 * (WSSecurityOptions.getWSSProvider()); it also tells whether WS mode is available. The WSS4J
 * 1.6 library that serves the program writes the same headers for them, so it works as
 * WSS4JProvider does.
 */
public class WSS4J11Provider extends WSS4JProvider {
}
