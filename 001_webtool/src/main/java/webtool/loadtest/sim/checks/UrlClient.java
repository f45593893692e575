/*
 * Drives an HTTP load test described by an XML configuration, which the constructor binds through
 * JAXB into TestCases, a list of scenarios that each hold request cases. launch either sends every
 * case once for checking, cycles virtual users one after another on the calling thread, or starts
 * one thread per virtual user. Each VU is given a scenario round robin, walks its cases in order,
 * opens a new connection per request, writes the body, and may read the response and evaluate an
 * XPath on it. All users add to static counters that a monitor thread samples to print rates and
 * collect plot points, and a shutdown hook writes those points to the plot file.
 */
package webtool.loadtest.sim.checks;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class UrlClient {
   /**
    * Built once in the constructor and shared by every VU; processXPath takes a new
    * DocumentBuilder from it on each call.
    */
   private DocumentBuilderFactory factory;
   private TestCases testCases;
   /**
    * Starts at -1 so the first getNextScenario call returns scenario 0.
    */
   private int scenarioIndex = -1;
   /**
    * These counters are static and shared by all VU threads and the monitor thread, so AtomicLong
    * keeps concurrent increments from being lost.
    */
   private static AtomicLong totalHits = new AtomicLong();
   private static AtomicLong totalTime = new AtomicLong();
   private static AtomicLong connectionFailures = new AtomicLong();
   /**
    * Keyed by elapsed whole seconds; the skip list keeps keys sorted, so the plot file comes out
    * in time order, and it can be written by the monitor thread while the shutdown hook reads it.
    */
   private static Map<Double, Double> plotHitData = new ConcurrentSkipListMap<Double, Double>();
   private static Map<Double, Double> plotTimeData = new ConcurrentSkipListMap<Double, Double>();
   /**
    * Boolean.getBoolean is true only when the named system property equals "true" ignoring case,
    * so any one of -Dvalidate=true, -Dverify=true or -Dcheck=true turns it on.
    */
   private boolean validateMode = Boolean.getBoolean("validate") || Boolean.getBoolean("verify") || Boolean.getBoolean("check");

   public static void main(String[] args) {
      // Exactly one argument, the configuration file path, is accepted; anything else exits with
      // status 1.
      if (args.length != 1) {
         System.err.println("USAGE:\njava UrlClient [configuration file]");
         System.exit(1);
      }

      final UrlClient app = new UrlClient(args[0]);

      // The hook runs on every normal JVM exit, including the System.exit(0) the monitor thread
      // calls once runTime passes, so plot data gathered so far is written.
      Runtime.getRuntime().addShutdownHook(new Thread() {
         public void run() {
            app.createPlotFile();
         }
      });

      try {
         // In concurrent mode launch returns as soon as the threads are started; those non-daemon
         // threads keep the JVM alive after main ends.
         app.launch();
      }
      catch (Exception e) {
         e.printStackTrace();
      }
   }

   public UrlClient(String confFile) {
      // A JAXB failure is rethrown as IllegalStateException because nothing can run without the
      // configuration, while a ParserConfigurationException from setFeature is only printed,
      // leaving factory assigned with the features set before the failing one.
      try {
         File f = new File(confFile);
         JAXBContext jaxbContext = JAXBContext.newInstance(TestCases.class);
         Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
         testCases = (TestCases) unmarshaller.unmarshal(f);

         factory = DocumentBuilderFactory.newInstance();
         factory.setNamespaceAware(true);
         // responses come from the network, so external entities are not resolved
         factory.setExpandEntityReferences(false);
         factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
         factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      }
      catch (JAXBException e) {
         throw new IllegalStateException(e);
      }
      catch (ParserConfigurationException e) {
         e.printStackTrace();
      }
   }

   public void launch() throws Exception {
      // Validation ignores the concurrent and loop settings: one fresh VU per scenario sends each
      // of its cases once on the calling thread.
      if (validateMode) {
         for (Scenario scenario : testCases.getScenarios()) {
            VU vu = new VU(scenario);

            vu.invoke();
         }

         return;
      }

      // concurrent defaults to true, so the threaded mode is used unless the configuration sets it
      // false.
      if (testCases.isConcurrent()) {
         invokeConcurrent();
      }
      else {
         invokeSequential();
      }
   }

   /** Run sequentially? */
   private void invokeSequential() throws Exception {
      // Run test cases sequentially across the specified number of virtual users.
      VU[] vu = new VU[testCases.getNumberOfClients()];

      // Each pass sends one request per virtual user on the calling thread; with loop false there
      // is exactly one pass.
      do {
         for (int i = 0; i < testCases.getNumberOfClients(); i++) {
            // Users are created on the first pass only and reused afterwards, so each keeps its
            // place in its scenario; with 3 clients and 2 scenarios they get scenarios 0, 1, 0.
            if (vu[i] == null) {
               // Create the virtual user.
               vu[i] = new VU(getNextScenario());
            }

            // Outside validate mode this sends just the user's next case, so successive passes
            // step through each scenario's cases.
            vu[i].invoke();
         }
      } while (testCases.isLoop());
   }

   /** Run concurrently? */
   private void invokeConcurrent() throws Exception {
      // "#.##" prints at most two decimals, for example 3.14159 as 3.14.
      final DecimalFormat formatter = new DecimalFormat("#.##");
      VU[] vu = new VU[testCases.getNumberOfClients()];

      // Create the virtual users.
      for (int i = 0; i < testCases.getNumberOfClients(); i++) {
         // Scenarios are handed out round robin and each thread runs VU.run, which keeps sending
         // while loop is true.
         vu[i] = new VU(getNextScenario());
         Thread user = new Thread(vu[i]);
         user.start();
      }

      System.out.println(new StringBuilder("running ").append(testCases.getNumberOfClients()).append(" concurrent threads...").toString());
      if (testCases.getRunTime() > 0) {
         System.out.println(new StringBuilder("running for ").append(testCases.getRunTime()).append(" seconds").toString());
      }
      // The monitor only runs when looping; without loop each thread sends a single request and
      // ends, and no statistics or plot points are produced.
      if (testCases.isLoop()) {
         System.out.println(new StringBuilder("looping in each thread with ").append(testCases.getThinkTime()).append(" (ms) think time").toString());

         // Track the number of hits per second.
         Thread hpsThread = new Thread(new Runnable() {
            @Override
            public void run() {
               // After the ramp-up sleep the counters are reset so warm-up requests do not count
               // toward averages.
               if (testCases.getRampUpTime() > 0) {
                  System.out.println(new StringBuilder("Waiting for ").append(testCases.getRampUpTime()).append(" seconds ramp up period to pass").toString());

                  try {
                     Thread.sleep(testCases.getRampUpTime() * 1000);
                     totalHits.set(0);
                     totalTime.set(0);
                  }
                  catch (InterruptedException e) {
                     e.printStackTrace();
                  }
               }

               // The values from the previous sample, used to compute per-interval deltas.
               long lastTotalHits = 0;
               long lastTotalTime = 0;
               long runTime = testCases.getRunTime();
               // Taken after any ramp-up, so runTime counts from its end: with 10 s ramp-up and 60
               // s runTime the process exits about 70 s after start.
               long startTime = System.currentTimeMillis();

               while (testCases.isLoop()) {
                  long curretTime = System.currentTimeMillis();
                  // The division is on longs before widening, so elapsedTime is whole seconds:
                  // 2500 ms gives 2.0.
                  double elapsedTime = (curretTime - startTime)/1000;

                  // A runTime of 0 or less means run until the process is stopped; otherwise
                  // System.exit ends the run and triggers the plot hook.
                  if ((runTime > 0) && (elapsedTime >= runTime)) {
                     System.exit(0);
                  }

                  System.out.println(new StringBuilder("\ntotal hits so far: ").append(totalHits).toString());
                  System.out.println(new StringBuilder("elapsed time (s): ").append(elapsedTime).toString());

                  // The sample taken at 0 seconds is skipped so the average rate never divides by
                  // zero.
                  if (elapsedTime > 0) {
                     long currentHits = totalHits.get();
                     long currentTime = totalTime.get();
                     long deltaHits = currentHits - lastTotalHits;
                     double sampleTime = 0.0;
                     // Long divided by int, so the rate is truncated: 7 hits over a 2 second
                     // sample gives 3.0; sampleFrequency must not be 0 or this throws
                     // ArithmeticException and ends the monitor thread.
                     double sampleHPS = deltaHits/testCases.getSampleFrequency();

                     // Here the divisor is a double, so 150 hits over 30 seconds prints 5.
                     System.out.println(new StringBuilder("average hps: ").append(formatter.format(currentHits/elapsedTime)).toString());
                     System.out.println(new StringBuilder("sample hps (over last ").append(testCases.getSampleFrequency()).append(" second(s): ").append(formatter.format(sampleHPS)).toString());
                     if (currentHits > 0) {
                        // Average milliseconds per counted hit, truncated by long division.
                        System.out.println(new StringBuilder("average tx time: ").append(currentTime/currentHits).toString());
                     }

                     if (deltaHits > 0) {
                        // Long division before widening: 1000 ms over 3 hits gives 333.0.
                        sampleTime = (currentTime - lastTotalTime)/deltaHits;
                        System.out.println(new StringBuilder("sample tx time (over last ").append(testCases.getSampleFrequency()).append(" second(s): ").append(sampleTime).toString());
                     }

                     System.out.println(new StringBuilder("total connection errors: ").append(connectionFailures.get()).toString());

                     lastTotalHits = currentHits;
                     lastTotalTime = currentTime;

                     // Points are kept only when a plot file is configured; two samples in the
                     // same whole second share a key and the later one replaces the earlier.
                     if (testCases.getPlotFile() != null) {
                        plotHitData.put(elapsedTime, sampleHPS);
                        plotTimeData.put(elapsedTime, sampleTime);
                     }
                  }

                  try {
                     // The pause is sampleFrequency seconds on top of the time spent printing, so
                     // samples drift slightly later each round.
                     Thread.sleep(testCases.getSampleFrequency() * 1000);
                  }
                  catch (InterruptedException e) {
                     e.printStackTrace();
                  }
               }
            }
         });

         hpsThread.start();
      }
   }

   /**
    * Cycles through the scenarios: with 2 scenarios successive calls return 0, 1, 0, 1; an empty
    * scenario list makes get throw.
    */
   public Scenario getNextScenario() {
      scenarioIndex++;

      if (scenarioIndex >= testCases.getScenarios().size()) {
         scenarioIndex = 0;
      }

      return testCases.getScenarios().get(scenarioIndex);
   }

   public void createPlotFile() {
      // Without a plot file configured nothing is written.
      if (testCases.getPlotFile() != null) {
         System.out.println(new StringBuilder("\nWriting plot file to ").append(testCases.getPlotFile()).toString());

         Writer writer = null;

         try {
            File f = new File(testCases.getPlotFile());
            if (f.exists()) {
               f.delete();
            }

            writer = new FileWriter(f);

            // iterate over the hits (time is in a separate map and they should be the same keys).
            for (Map.Entry<Double, Double> entry : plotHitData.entrySet()) {
               // Each line is elapsed seconds, sample hits per second and sample transaction time;
               // both maps get the same key in the same step, and a missing time would print as
               // null.
               writer.write(new StringBuilder(entry.getKey().toString()).append(" ").append(entry.getValue().toString()).append(" ").append(plotTimeData.get(entry.getKey())).append("\n").toString());
            }
         }
         catch (IOException e) {
            e.printStackTrace();
         }
         finally {
            if (writer != null) {
               // Errors while flushing or closing are ignored so the shutdown hook finishes.
               try {
                  writer.flush();
                  writer.close();
               }
               catch (IOException e) {
               }
            }
         }
      }
   }

   /**
    * One virtual user bound to a single scenario, with its own position in that scenario's cases;
    * in concurrent mode each instance is driven by its own thread.
    */
   private class VU implements Runnable {
      /**
       * Starts at -1 so the first call to getNextTestCase returns case 0.
       */
      private int testCaseIndex = -1;
      private Scenario scenario;

      /**
       * Constructor for a conversation with the server.
       *
       * @param scenario
       */
      public VU(Scenario scenario) {
         this.scenario = scenario;
      }

      /**
       * Wraps around: with 3 cases successive calls return 0, 1, 2, 0.
       */
      public Case getNextTestCase() {
         testCaseIndex++;

         if (testCaseIndex >= scenario.getCases().size()) {
            testCaseIndex = 0;
         }

         return scenario.getCases().get(testCaseIndex);
      }

      @Override
      public void run() {
         // The body always runs once; any exception is printed and the loop goes on, and the think
         // time in milliseconds is slept after every attempt.
         do {
            try {
               invoke(getNextTestCase());
            }
            catch (Exception e) {
               e.printStackTrace();
            }
            finally {
               try {
                  Thread.sleep(testCases.getThinkTime());
               }
               catch (InterruptedException e1) {
                  e1.printStackTrace();
               }
            }

            // A hit is counted even when the request threw, while its time is added to totalTime
            // only when invoke completes.
            totalHits.incrementAndGet();
         } while (testCases.isLoop());
      }

      public void invoke() throws Exception {
         // Validation sends every case of the scenario in order; otherwise one call sends only the
         // next case.
         if (validateMode) {
            // validate all test cases
            for (Case testCase : scenario.getCases()) {
               invoke(testCase);
            }

            // and that's it.
            return;
         }

         invoke(getNextTestCase());
      }

      public void invoke(Case theCase) throws Exception {
         HttpURLConnection connection = null;
         long startTime;
         long endTime;

         // The measured time covers connection retries, writing the request and reading the
         // response.
         startTime = System.currentTimeMillis();
         // Blocks until a connection opens, so this is never null.
         connection = createConnection(theCase);

         try {
         // doOutput is true for every method except GET, HEAD and TRACE, as set in
         // createConnection.
         if (connection.getDoOutput()) {
         DataOutputStream os = new DataOutputStream(connection.getOutputStream());

         try {
            // With caching (the default) getRequest supplies the text: the trimmed body if
            // present, else the request file read once with its line breaks removed, always sent
            // as UTF-8.
            if (theCase.isCacheRequest()) {
               os.write(theCase.getRequest().getBytes("UTF-8"));
            }
            else if (theCase.getBody() != null) {
               // The body is sent untrimmed, in UTF-8 when utf is set and in the platform default
               // charset otherwise.
               if (testCases.getUtf()) {
                  os.write(theCase.getBody().getBytes("UTF-8"));
               }
               else {
                  os.write(theCase.getBody().getBytes());
               }
            }
            else {
               // handle reading in the request file rather than using the cache.
               BufferedReader requestFileReader = new BufferedReader(new FileReader(theCase.getRequestFile()));

               try {
                  String line;
                  while ((line = requestFileReader.readLine()) != null) {
                     os.write(line.getBytes("UTF-8"));
                     os.writeBytes("\n");
                  }
               }
               finally {
                  requestFileReader.close();
               }
            }
         }
         finally {
            os.close();
         }
         }

         // The response is read in validate mode or when readResponseStream is true, the default;
         // otherwise the connection is closed unread.
         if (validateMode || theCase.isReadResponseStream()) {
            InputStream is;
            try {
               is = connection.getInputStream();
            }
            catch (IOException e) {
               // getInputStream throws for HTTP error statuses, so the status message is printed
               // and the error body is read instead, or an empty stream when there is none.
               System.out.println(connection.getResponseMessage());
               is = connection.getErrorStream();
               if (is == null) {
                  is = new ByteArrayInputStream(new byte[0]);
               }
            }

            // No charset is given, so the response is decoded with the platform default.
            BufferedReader responseReader = new BufferedReader(new InputStreamReader(is));

            try {
               String line;
               StringBuilder sb = new StringBuilder();
               // When set, the first line read is dropped before any printing or XPath evaluation.
               boolean firstLine = theCase.isSkipFirstResponseLine();

               while ((line = responseReader.readLine()) != null) {
                  // skip the first line if applicable
                  if (firstLine) {
                     firstLine = false;
                     continue;
                  }

                  // Lines are rejoined with '\n', so CRLF endings become LF and the text always
                  // ends with a newline when not empty.
                  sb.append(line);
                  sb.append('\n');
               }

               if (validateMode || theCase.isPrintResponse()) {
                  System.out.println(sb.toString());
               }

               // The XPath is evaluated on the collected text after any first-line skip.
               if (theCase.isRunXpathOnResponse()) {
                  processXPath(theCase, sb.toString());
               }
            }
            finally {
               responseReader.close();
            }
         }

         }
         finally {
            // Disconnecting in finally releases the connection even when writing or reading
            // throws.
            connection.disconnect();
         }
         connection = null;
         endTime = System.currentTimeMillis();
         // Adds this request's milliseconds to the shared total the monitor averages over.
         totalTime.addAndGet(endTime - startTime);
      }

      private void processXPath(Case theCase, String xml) {
         try {
            // A new DocumentBuilder per call, since builders are not safe to share between threads
            // while the factory is shared.
            DocumentBuilder builder = factory.newDocumentBuilder();
            Reader reader = new StringReader(xml);
            Document doc = builder.parse(new InputSource(reader));

            // Only the first matching node is selected and its text is printed, never stored.
            Node node = XPathAPI.selectSingleNode(doc.getDocumentElement(), theCase.getXpath());

            if (theCase.isPrintResponse()) {
               System.out.println(new StringBuilder("XPath Processing Result: node value = ").append(node.getTextContent()).toString());
            }
         }
         catch (Exception e) {
            e.printStackTrace();
         }
      }

      private boolean hasRequestBody(String method) {
         // The comparison is case sensitive: "POST", "PUT" or "DELETE" give true, "GET" gives
         // false.
         return !"GET".equals(method) && !"HEAD".equals(method) && !"TRACE".equals(method);
      }

      /**
       * Retries with no delay until a connection opens, counting each failure; a malformed URL or
       * invalid method is thrown instead. It never returns null.
       */
      private HttpURLConnection createConnection(Case theCase) {
         HttpURLConnection connection = null;
         URL url = null;

         // keep retrying until a connection is established
         while (connection == null) {
            try {
               // create URL and connection
               url = new URL(new StringBuilder(String.valueOf(testCases.getBaseUrl())).append(theCase.getPath()).toString());
               connection = (HttpURLConnection)url.openConnection();
               connection.setRequestMethod(theCase.getMethod());
               connection.setDoOutput(hasRequestBody(theCase.getMethod()));
               connection.setDoInput(true);
               // Asks the server to close after each response, so every request pays for a fresh
               // connection.
               connection.setRequestProperty("Connection", "Close");
               // Every request is labelled as UTF-8 XML, whatever charset the body was encoded in.
               connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
               // A timeout of 0 waits for a connection without limit.
               connection.setConnectTimeout(0);

               if (theCase.getSoapAction() != null) {
                  connection.setRequestProperty("SOAPAction", theCase.getSoapAction().trim());
               }

               connection.connect();
            }
            catch (MalformedURLException e) {
               // These two failures come from the configuration and would fail the same way on
               // every retry, so they stop the request instead.
               throw new IllegalArgumentException(e);
            }
            catch (ProtocolException e) {
               throw new IllegalArgumentException(e);
            }
            catch (Exception e) {
               if (validateMode) {
                  System.err.println(new StringBuilder("URL: ").append(url).toString());
                  e.printStackTrace();
               }

               // Resetting to null keeps the loop retrying, and each failure is counted for the
               // monitor's connection error line.
               connection = null;
               connectionFailures.incrementAndGet();
            }
         }
         return connection;
      }
   }

   /**
    * Bound to the root element urlClient; each annotated getter maps a child element of the same
    * name.
    */
   @XmlRootElement(name = "urlClient")
   private static class TestCases {
      private String baseUrl;
      /**
       * Unset elements keep these defaults: concurrent true, loop false, sampleFrequency 1 second,
       * utf false.
       */
      private Boolean concurrent = true;
      private Boolean loop = false;
      /**
       * With the default of 0 no virtual users are created.
       */
      private int numberOfClients;
      private int sampleFrequency = 1;
      /**
       * runTime and rampUpTime are in seconds, while thinkTime is in milliseconds.
       */
      private long runTime;
      private long rampUpTime;
      private String plotFile;
      private Boolean utf = false;
      private int thinkTime;
      private Boolean printResponse;
      private Boolean skipFirstResponseLine;
      private List<Scenario> scenarios;

      @XmlElement
      public String getBaseUrl() {
         return baseUrl;
      }

      public void setBaseUrl(String baseUrl) {
         this.baseUrl = baseUrl;
      }

      @XmlElement
      public Boolean isConcurrent() {
         return concurrent;
      }

      public void setConcurrent(Boolean concurrent) {
         this.concurrent = concurrent;
      }

      @XmlElement
      public Boolean isLoop() {
         return loop;
      }

      public void setLoop(Boolean loop) {
         this.loop = loop;
      }

      @XmlElement
      public int getNumberOfClients() {
         return numberOfClients;
      }

      public void setNumberOfClients(int numberOfClients) {
         this.numberOfClients = numberOfClients;
      }

      @XmlElement
      public int getSampleFrequency() {
         return sampleFrequency;
      }

      public void setSampleFrequency(int sampleFrequency) {
         this.sampleFrequency = sampleFrequency;
      }

      @XmlElement
      public int getThinkTime() {
         return thinkTime;
      }

      public void setThinkTime(int thinkTime) {
         this.thinkTime = thinkTime;
      }

      /**
       * @return the printResponse
       */
      @XmlElement
      public Boolean isPrintResponse() {
         return printResponse;
      }

      /**
       * @param printResponse the printResponse to set
       */
      public void setPrintResponse(Boolean printResponse) {
         this.printResponse = printResponse;
      }

      @XmlElement
      public Boolean isSkipFirstResponseLine() {
         return skipFirstResponseLine;
      }

      public void setSkipFirstResponseLine(Boolean skipFirstResponseLine) {
         this.skipFirstResponseLine = skipFirstResponseLine;
      }

      /**
       * @return the runTime
       */
      @XmlElement
      public long getRunTime() {
         return runTime;
      }

      /**
       * @param runTime the runTime to set
       */
      public void setRunTime(long runTime) {
         this.runTime = runTime;
      }

      /**
       * @return the rampUpTime
       */
      @XmlElement
      public long getRampUpTime() {
         return rampUpTime;
      }

      /**
       * @param rampUpTime the rampUpTime to set
       */
      public void setRampUpTime(long rampUpTime) {
         this.rampUpTime = rampUpTime;
      }

      /**
       * @return the plotFile
       */
      @XmlElement
      public String getPlotFile() {
         return plotFile;
      }

      /**
       * @param plotFile the plotFile to set
       */
      public void setPlotFile(String plotFile) {
         this.plotFile = plotFile;
      }

      /**
       * @return the utf
       */
      @XmlElement
      public Boolean getUtf() {
         return utf;
      }

      /**
       * @param utf Sets whether strings are treated as utf.
       */
      public void setUtf(Boolean utf) {
         this.utf = utf;
      }

      /**
       * Each repeated scenario element becomes one Scenario in this list.
       */
      @XmlElement(name = "scenario")
      public List<Scenario> getScenarios() {
         return scenarios;
      }

      public void setScenarios(List<Scenario> scenarios) {
         this.scenarios = scenarios;
      }
   }

   /**
    * A named group of requests that one virtual user cycles through; each repeated test element
    * becomes one Case.
    */
   private static class Scenario {
      private List<Case> cases;

      @XmlElement(name = "test")
      public List<Case> getCases() {
         return cases;
      }

      public void setCases(List<Case> cases) {
         this.cases = cases;
      }
   }

   /**
    * Settings for one request; unset elements default to POST with caching, response reading on,
    * printing, first-line skipping and XPath off.
    */
   private static class Case {
      private String path;
      private String method = "POST";
      private String soapAction;
      private Boolean cacheRequest = true;
      private Boolean readResponseStream = true;
      private Boolean printResponse = false;
      private Boolean skipFirstResponseLine = false;
      private Boolean runXpathOnResponse = false;
      private String xpath;
      private String requestFile;
      private String body;
      /**
       * Has no bound accessor, so the configuration never sets it; getRequest fills it on first
       * use.
       */
      private String cachedFileContents;

      @XmlElement
      public String getPath() {
         return path;
      }

      public void setPath(String path) {
         this.path = path;
      }

      @XmlElement
      public String getMethod() {
         return method;
      }

      public void setMethod(String method) {
         this.method = method;
      }

      @XmlElement
      public String getSoapAction() {
         return soapAction;
      }

      public void setSoapAction(String soapAction) {
         this.soapAction = soapAction;
      }

      /**
       * @return the cacheRequest
       */
      @XmlElement
      public Boolean isCacheRequest() {
         return cacheRequest;
      }

      /**
       * @param cacheRequest Sets whether this test case should cache the request file (and thus only read it from disk once).
       */
      public void setCacheRequest(Boolean cacheRequest) {
         this.cacheRequest = cacheRequest;
      }

      /**
       * @return the readResponseStream
       */
      @XmlElement
      public Boolean isReadResponseStream() {
         return readResponseStream;
      }

      /**
       * @param readResponseStream Sets whether this test case will read the response stream or not.
       */
      public void setReadResponseStream(Boolean readResponseStream) {
         this.readResponseStream = readResponseStream;
      }

      /**
       * @return the printResponse
       */
      @XmlElement
      public Boolean isPrintResponse() {
         return printResponse;
      }

      /**
       * @param printResponse Sets whether this test case will print the response to the console.
       */
      public void setPrintResponse(Boolean printResponse) {
         this.printResponse = printResponse;
      }

      @XmlElement
      public Boolean isSkipFirstResponseLine() {
         return skipFirstResponseLine;
      }

      public void setSkipFirstResponseLine(Boolean skipFirstResponseLine) {
         this.skipFirstResponseLine = skipFirstResponseLine;
      }

      /**
       * @return the runXpathOnResponse
       */
      @XmlElement
      public Boolean isRunXpathOnResponse() {
         return runXpathOnResponse;
      }

      /**
       * @param runXpathOnResponse Sets whether to run the xpath against the case's response. In order to do this you must have 
       * also set readResponseStream to true.
       */
      public void setRunXpathOnResponse(Boolean runXpathOnResponse) {
         this.runXpathOnResponse = runXpathOnResponse;
      }

      /**
       * @return the xpath
       */
      @XmlElement
      public String getXpath() {
         return xpath;
      }

      /**
       * @param xpath sets the xpath that will be evaluated against the response if runXpathOnResponse is set to true.
       */
      public void setXpath(String xpath) {
         this.xpath = xpath;
      }

      /**
       * @return the body
       */
      @XmlElement
      public String getBody() {
         return body;
      }

      /**
       * @param body the body to set
       */
      public void setBody(String body) {
         this.body = body;
      }

      /**
       * @return the requestFile
       */
      @XmlElement
      public String getRequestFile() {
         return requestFile;
      }

      /**
       * @param requestFile the requestFile to set
       */
      public void setRequestFile(String requestFile) {
         this.requestFile = requestFile;
      }

      /**
       * Joins the lines with no separator, so lines "<a>" and "</a>" give "<a></a>"; FileReader
       * uses the platform charset.
       */
      private String readRequestFile() throws IOException {
         StringBuilder result = new StringBuilder();
         BufferedReader reader = new BufferedReader(new FileReader(getRequestFile()));

         try {
            String line = reader.readLine();

            while (line != null) {
               result.append(line);
               line = reader.readLine();
            }
         }
         finally {
            reader.close();
         }

         return result.toString();
      }

      /**
       * A body wins and is trimmed; otherwise with caching the first call reads the file and later
       * calls reuse the stored text, and without caching the file is read every time.
       */
      public String getRequest() throws IOException {
         if (body != null) {
            return body.trim();
         }

         if (cacheRequest) {
            if (cachedFileContents == null) {
               cachedFileContents = readRequestFile();
            }
            return cachedFileContents;
         }

         return readRequestFile();
      }
   }
}
