package webtool.monkey;

import com.ellelia.net.URLUtil;

import java.io.InputStream;
import java.net.URL;

/**
 * MonkeyBenchmark will do a simple performance benchmark. It will put load on
 * a single web page.
 */
public class MonkeyBenchmark {
  private static final String NL_MONKEY_BENCHMARK_URL_DETERMINE = "MonkeyBenchmark url - determine maximum possible load";
  private static final String NL_PROFILING_HOW_MANY = "Profiling... how many clicks per second...";
  private static final String NL_ERROR = "Error: ";
  private static final String NL_ANSWER = "Answer: ";
  private static final String NL_BYTES_NOW_EXERCISING = " bytes) - Now exercising multiple threads...";
  private static final String NL_IN = " in ";
  private static final String NL_MS = " ms - ";
  private static final String NL_CPS = "cps, ";
  private static final String NL_KPS = "kps";
  private static final String NL_ERR = " [err=";

  /**
   * The main entry point for the benchmarker.
   * @param args the command line arguments passed into the application
   * @exception Exception thrown if the application fails
   */
  public static void main(String[] args) throws Exception {
    // Exactly one argument, the page URL, is required; any other count prints the usage line and
    // exits with status 0.
    if (args.length != 1) {
      System.out.println(NL_MONKEY_BENCHMARK_URL_DETERMINE);
      System.exit(0);
    }
    
    System.out.println(NL_PROFILING_HOW_MANY);
    String urlText = args[0];
    // A one-second calibration run: CT counts how many complete fetches of the page finish before
    // the deadline.
    long end = System.currentTimeMillis() + 1000L;
    int CT = 0;
    int totalLen = 0;

    try {
      while (System.currentTimeMillis() < end) {
        URL url = new URL(urlText);
        InputStream in = URLUtil.openStream(url);
        byte[] data = new byte[1024];
        // Reset on every fetch, so after the loop totalLen is the byte size of the last page read.
        totalLen = 0;

        int len;
        while ((len = in.read(data)) != -1) {
          totalLen += len;
        }

        in.close();
        CT++;
      }
    } catch (Exception e) {
      System.err.println(NL_ERROR + e.getMessage());
      System.exit(1);
    }

    System.out.println(NL_ANSWER + CT + "  (" + totalLen + NL_BYTES_NOW_EXERCISING);
    // Rounds use 1 to 5 threads, each given the URL and CT; the rate math below counts CT fetches
    // per thread.
    for (int N = 1; N <= 5; N++) {
      total = 0;
      errors = 0;
      long t1 = System.currentTimeMillis();
      for (int i = 0; i < N; i++) {
        new PoundThread(urlText, CT).start();
      }
      
      // Polls every 100 ms until done() has been called N times; the round never ends if fewer
      // calls arrive.
      while (total != N) {
        try {
          Thread.sleep(100);
        } catch (InterruptedException ie) {
        }
      }
      
      long t2 = System.currentTimeMillis();
      long diff = t2 - t1;
      long tot = CT * N;
      // Example: CT=20, N=2 gives tot=40; with diff=2000 ms, fac=40*1000/2000=20 clicks per
      // second.
      long fac = (tot * 1000L) / diff;
      
      System.out.print(N + ": " + tot + NL_IN + diff + NL_MS + fac + NL_CPS);
      
      // Treats every fetch as totalLen bytes: 40 fetches of 5120 bytes over 2000 ms give 102400
      // bytes per second, 100 kps.
      long bps = (tot * totalLen * 1000L) / diff;
      long kps = bps / 1024L;
      System.out.print(kps + NL_KPS);
      
      if (errors > 0) {
        System.out.print(NL_ERR + errors + "]");
      }
      
      System.out.println("");
    }
  }
  
  /**
   * Volatile so the polling loop sees updates; increments go through synchronized methods because
   * ++ alone is not atomic.
   */
  static volatile int total = 0;
  static volatile int errors = 0;
  
  static synchronized void done() {
    total++;
  }
  
  static synchronized void error() {
    errors++;
  }
}
