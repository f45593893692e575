package webtool.messaging;

import java.util.List;

import javax.net.ssl.SSLSocketFactory;

/**
 * Implemented by the top batch context of a run: it holds what the HTTP messaging of the run
 * shares between tools, so that one session is kept across them (cookies, the SSL socket factory,
 * the open HTTP 1.0 and 1.1 transports, the performance data of the last exchanges).
 */
public interface SessionContext
{
  /**
   * @return the cookies of the session
   */
  CookiePot getCookies();

  SSLSocketFactory getSSLSocketFactory();

  void putSSLSocketFactory(SSLSocketFactory socketFactory);

  HTTPTransport getHTTPTransport10();

  void putHTTPTransport10(HTTPTransport httpTransport);

  HTTPTransport getHTTPTransport11();

  void putHTTPTransport11(HTTPTransport httpTransport);

  List<? extends RequestResponsePerformanceData> getPerformanceDataSet();

  void setPerformanceDataSet(List<? extends RequestResponsePerformanceData> data);
}
