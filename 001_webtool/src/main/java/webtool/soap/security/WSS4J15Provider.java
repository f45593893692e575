package webtool.soap.security;

/**
 * The provider of the OASIS 1.1 and WSS4J 1.5.1 emulations
 * (WSSecurityOptions.getWSSProvider()). The WSS4J 1.6 library that serves the program writes
 * the same headers for them, so it works as WSS4JProvider does.
 */
public class WSS4J15Provider extends WSS4JProvider {
}
