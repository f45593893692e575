/*
 * Input stream wrapper that copies the data it reads to each attached log stream, flushing after
 * every write. A log stream that throws is dropped from the list, so later reads skip it. The
 * failure is only warned about when Proxy.debug is HIGH or later.
 */
package webtool.proxy;

import com.ellelia.net.LoggingInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;

public class ProxyLoggingInputStream extends LoggingInputStream {
  public ProxyLoggingInputStream(InputStream in) {
    super(in);
  } 
  protected void writeToLogs(byte[] b, int off, int len) {
    for (Iterator<OutputStream> it = logs.iterator(); it.hasNext();) {
      OutputStream os = it.next();
      try {
        os.write(b, off, len);
        os.flush();
      } catch (IOException e) {
        it.remove();
        debugException(e);
      } 
    } 
  } 
  protected void writeToLogs(char c) {
    for (Iterator<OutputStream> it = logs.iterator(); it.hasNext();) {
      OutputStream os = it.next();
      try {
        // OutputStream.write(int) keeps only the low eight bits of the char.
        os.write(c);
        os.flush();
      } catch (IOException e) {
        it.remove();
        debugException(e);
      } 
    } 
  } 
  private void debugException(IOException e) {
    String reason = e.getMessage();
    // Enum order lets HIGH, MEDIUM, LOW, ALL and ALL_WITH_TRAFFIC pass; only OFF suppresses the
    // warning.
    if (Proxy.debug.compareTo(ProxySessionListenerLevel.HIGH) >= 0) {
      final String NL_COULD_NOT_READ = "Could not read response: ";
      Logger.getLogger().warn(NL_COULD_NOT_READ + reason);
    } 
  } 
}
