/*
 * Decides whether the share of failed runs whose error matches a search string stays below a
 * percentage. apply gets the error outputs from getErrorOutputs, which picks a nested or flat
 * report filter. It counts the matching outputs with countOccurrences, which can search request
 * and response traffic of ErrorView results, the result's error string, or both. It divides the
 * matches by the number of error outputs and stores the percentage in _lastResult. status and
 * details follow from that percentage, with a cancel message if interrupted. Serialization writes
 * named fields with defaults that readExternal mirrors.
 */
package webtool.loadtest.sim.qos.metric;

import com.ellelia.api.loadtest.output.LoadTestOutput;
import com.ellelia.simulator.api.ExecutionMode;
import com.ellelia.simulator.api.output.SimRunnableOutput;
import com.ellelia.simulator.output.LoadTestOutputImpl;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.simulator.qos.Group;
import com.ellelia.simulator.qos.view.MetricView;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.tool.ToolUsable;
import com.ellelia.util.Branch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import webtool.errview.ErrorContext;
import webtool.errview.ErrorView;
import webtool.loadtest.sim.qos.metric.view.ErrorRatioMetricView;
import webtool.loadtest.sim.report.LoadTestReportHelper;
import webtool.loadtest.sim.report.filter.FlatRawOutputFilter;
import webtool.loadtest.sim.report.filter.NestedRawOutputFilter;
import webtool.packet.TextUsable;
import webtool.report.loadtest.TestReport;
import webtool.test.ResultCollector;
import webtool.traffic.NamedObjectUsable;

/**
 * Implements a Metric that defines a passed test as achieving
 * an acceptable error percentage.
 */
public class ErrorRatioMetric extends FilterableMetric {
   private static final int VERSION = 1;
   private static final String STR_SUMMARY = 
      ResourceBundleManager.getString("error.ratio.metric.summary");
   private static final String STR_CALCULATIONS_CANCELED = 
      MetricConstants.get("error.calculations.canceled");
   private static final String STR_VERIFIED_RESULTS_ONLY = 
      ResourceBundleManager.getString("verified.results.only"); 
   private static final String NL_USABLE_NULL = "tool usable is null";
   private static final String NL_UNKNOWN_USABLE = "unknown tool usable: ";
   private static final String NL_IGNORE_TEXT = "Ignoring text: ";
   public static final String SUMMARY = STR_SUMMARY;

   /**
    * Integer percentage computed by the latest successful apply.
    */
   public class ApplyResult{
      int _percent;
      
      public int getPercent(){
         return _percent;
      }
   }
   
   /**
    * Matched with indexOf, so an empty search string matches any non-null traffic or error text.
    */
   private String searchString = "";
   /**
    * Threshold: status is true only when the computed percentage is strictly below it.
    */
   private int percent;
   private boolean scanErrorStrings;
   private boolean scanRequests;
   /**
    * Defaults to true, the same default that readExternal and writeExternal use for this field.
    */
   private boolean scanResponses = true;
   private ApplyResult _lastResult;

   public ApplyResult getLastResult(){
      return _lastResult;
   }
   
   /**
    * Determine if this metric was successfully achieved.
    */
   public void apply(LoadTestOutput output) {
      try {
         Collection<SimRunnableOutput> errorOutputs = getErrorOutputs(output);
         final int occurrences = getOccurrences(errorOutputs);
         int totalFailures = getTotalFailures(errorOutputs);

         _lastResult = new ApplyResult();
         // Integer division truncates, and zero failures give 0 instead of dividing by zero. For
         // example, 3 matches among 7 failures give 300 / 7 = 42.
         _lastResult._percent = (totalFailures == 0) ? 0 : (occurrences * 100) / totalFailures;
         String str = getAdditionalDetails(output);
         // The test is strict, so 42 against a threshold of 42 fails; with a threshold of 0 the
         // status is always false.
         setStatus(_lastResult._percent < percent);
         setDetails(MetricConstants.get("error.ratio.details.compound",
                                        new Object[] { new Integer(occurrences), 
                                                       new Integer(totalFailures), 
                                                       new Integer(_lastResult._percent) }) + str );
        } catch (InterruptedException e) {
            setStatus(false);
         setDetails(STR_CALCULATIONS_CANCELED);
        }
     }
  
  /**
   * Returns the verified-results note, with a leading space, whenever any mode 1 reports exist;
   * otherwise it returns an empty string.
   */
  private String getAdditionalDetails(LoadTestOutput output){
     String str = "";
     Vector<SimRunnableOutput> unverified = getReports(output, new ExecutionMode(1));
     if(unverified.size() > 0){
        str = " " + STR_VERIFIED_RESULTS_ONLY;
     }
     
     return str;
  } 

   /**
    * @returns a new view for this metric
    * @param parent designates the parent branch of the view
    */
   public MetricView createControl(Branch parent) {
      return new ErrorRatioMetricView(this, parent);
   }

   /**
    * With all three scan flags off, nothing is searched and the count is 0 after an error is
    * logged.
    */
   private int getOccurrences(Collection<SimRunnableOutput> errorOutputs) throws InterruptedException {
      int occurrences = 0;
      if (scanErrorStrings || scanResponses || scanRequests) {
         occurrences = countOccurrences(errorOutputs);
      } else {
         final String NL_ERROR =
            "Not counting any occurrences in metric";
         Logger.getLogger().error(NL_ERROR);
      }
      return occurrences;
   }

   /**
    * Each TestReport adds at most one match: the traffic loop stops at the first matching error
    * context, and errorCounted then skips the error-string check. Null entries are skipped, and
    * other output types are logged by class name without counting.
    */
   private int countOccurrences(Collection<SimRunnableOutput> errorOutputs) throws InterruptedException {
      int matchingErrorCount = 0;
      for (SimRunnableOutput sro : errorOutputs) {
         if (sro instanceof TestReport) {
            boolean errorCounted = false;
            ToolUsable usable = ((TestReport)sro).getResult();

            //searching through request and response traffic for error result
            if (scanRequests || scanResponses) {
               // Only ErrorView results have their traffic searched; text and unknown results are
               // just logged here but can still match in the error-string check below.
               if (usable instanceof ErrorView) {
                  Collection<ErrorContext> errorContexts = ((ErrorView)usable).getErrorCollection();
                  for (ErrorContext ec : errorContexts) {
                     String traffic = getTraffic(ec);
                     if (traffic != null && traffic.indexOf(searchString) != -1) {
                        ++matchingErrorCount;
                        errorCounted = true;
                        break;
                     }
                  }
               } else if (usable instanceof TextUsable) {
                  Logger.getLogger().info(NL_IGNORE_TEXT +((TextUsable)usable).getText());
               } else {
                  Logger.getLogger().warn(NL_UNKNOWN_USABLE + usable);
               }

            }

            // This runs when traffic gave no match, so a report can be counted by its error string
            // alone.
            if (!errorCounted && scanErrorStrings) {
               if (usable != null) {
                  String error = ResultCollector.getResultAsString(usable);
                  if (error != null && error.indexOf(searchString) != -1) {
                     matchingErrorCount++;
                  }
               } else {
                  Logger.getLogger().error(NL_USABLE_NULL);
               }
            }
         } else if (sro != null){
            Logger.getLogger().error(sro.getClass().getName());
         }
      }
      return matchingErrorCount;
   }
   
   /**
    * Joins the request body and then the response body, as enabled by the flags; each passes
    * through StringUtil.getNotNullString first.
    */
   private String getTraffic(ErrorContext ec){
      NamedObjectUsable trafficData = ec.getTrafficData();
      StringBuilder traffic = new StringBuilder();
      if(scanRequests) traffic.append(StringUtil.getNotNullString(trafficData.getRequestBody()));
      if(scanResponses) traffic.append(StringUtil.getNotNullString(trafficData.getResponseBody()));
      return traffic.toString();
   }

   /**
    * The denominator is every returned error output, including entries that countOccurrences
    * cannot count.
    */
   private int getTotalFailures(Collection<SimRunnableOutput> errorOutputs) throws InterruptedException {
      int totalFailures;
      totalFailures = errorOutputs.size();
      return totalFailures;
   }

   /**
    * Expects a LoadTestOutputImpl that wraps a SimulationOutput. The nested filter, built from
    * filterConfig, is used when the output has runnable output paths; otherwise a flat filter
    * keyed by instance, profile and output IDs is used.
    */
   private Collection<SimRunnableOutput> getErrorOutputs(LoadTestOutput output) throws InterruptedException {
      assert output instanceof LoadTestOutputImpl;
      SimulationOutput simOutput = 
         (SimulationOutput)((LoadTestOutputImpl)output).getOutput();

      LoadTestReportHelper helper = new LoadTestReportHelper();
      Vector<SimRunnableOutput> errors = new Vector<SimRunnableOutput>();
      if (simOutput.getSimulationOutputHelper().hasRunnableOutputPaths()) {
         errors = helper.getErrorDetails(simOutput, 
                                         new NestedRawOutputFilter(filterConfig),
                                         null, null);
      } else {
         errors = helper.getErrorDetails(simOutput, 
                                         new FlatRawOutputFilter(getInstanceID(), getProfileID(), getOutputID()),
                                         null, null);
      }

      return errors;
    }

   public String getSummary() {
      return STR_SUMMARY;
   }
   /**
    * Registers only with a MetricGroup's errorRatio member; other Group types are ignored.
    */
   public void joinGroup(Group master) {
      if(master instanceof MetricGroup)
         ((MetricGroup)master).errorRatio.addMember(this);
   }
   /**
    * @returns verbal description of the metric
    */
   public String getDescription() {
      // Fills the resource-bundle pattern with the search string and the threshold percentage.
      return ResourceBundleManager.getString(
         "error.ratio.metric.description.compound", 
         new Object[] { searchString, new Integer(percent) }
      );
   }
   public String getSearchString() {
      return searchString;
   }
   public void setSearchString(String searchString) {
      this.searchString = searchString;
   }
   public int getPercent() {
      return percent;
   }
   public void setPercent(int percent) {
      this.percent = percent;
   }
   public boolean getScanErrorStrings() {
      return scanErrorStrings;
   }
   public void setScanErrorStrings(boolean scanErrorStrings) {
      this.scanErrorStrings = scanErrorStrings;
   }
   public boolean getScanRequests() {
      return scanRequests;
   }
   public void setScanRequests(boolean scanRequest) {
      scanRequests = scanRequest;
   }

   public boolean getScanResponses() {
      return scanResponses;
   }
   public void setScanResponses(boolean scanResponse) {
      scanResponses = scanResponse;
   }

   public void readExternal(SerializationInput so) 
      throws IOException, ClassNotFoundException {
      super.readExternal(so);
      // Each named read supplies the same default that writeExternal passes; any version other
      // than 1 throws UnsupportedVersion.
      int ver = so.readIntVersion();
      switch (ver) {
      case 1:
         searchString = so.readUTF("searchString", "");
         percent = so.readInt("percent", 0);
         scanErrorStrings = so.readBoolean("scanErrorStrings", false);
         scanRequests = so.readBoolean("scanRequests", false);
         scanResponses = so.readBoolean("scanResponses", true);
         break;
      default: throw new UnsupportedVersion(ver);
      }
   }

   /**
    * Write this object state to the specified SerializationOutput
    * @param so SerializationOutput to write the contents of this
    *        object to
    * @throws IOException if an I/O Exception occurs
    */
   public void writeExternal(SerializationOutput so) 
      throws IOException {
      so.startBufferingWrites();
      super.writeExternal(so);
      so.stopBufferingWrites();
      // VERSION is 1 and goes after the buffered superclass data; the field order below must match
      // readExternal.
      so.writeIntVersion(VERSION);
      so.writeUTF(searchString, "searchString", "");
      so.writeInt(percent, "percent", 0);
      so.writeBoolean(scanErrorStrings, "scanErrorStrings", false);
      so.writeBoolean(scanRequests, "scanRequests", false);
      so.writeBoolean(scanResponses, "scanResponses", true);
   }
}
