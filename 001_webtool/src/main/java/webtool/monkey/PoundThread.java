/*
 * Fetches one URL ct times in a row to put load on a server, reading each response 1 KB at a time
 * and discarding it. Each failure to open, read or close the stream is printed and reported to
 * MonkeyBenchmark.error. MonkeyBenchmark.done is called once, after all iterations.
 */
package webtool.monkey;

import com.ellelia.net.URLUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

class PoundThread extends Thread {
  PoundThread(String url, int ct) {
    this.urlText = url;
    this.ct = ct;
  }

  public void run() {
    for (int i = 0; i < ct; i++) {
      InputStream in = null;
      try {
          // A malformed URL throws MalformedURLException, an IOException, so it is counted as an
          // error on every iteration.
          URL url = new URL(urlText);
          in = URLUtil.openStream(url);
          byte[] data = new byte[1024];
          while(in.read(data) != -1);
      } catch (IOException e) {
        e.printStackTrace();
        MonkeyBenchmark.error();
      } finally {
        if(in != null) {
          try {
            in.close();
          } catch (IOException e) {
            e.printStackTrace();
            MonkeyBenchmark.error();
          }
        }
      }
    }
    MonkeyBenchmark.done();
  }

  String urlText;
  int ct;
 }
