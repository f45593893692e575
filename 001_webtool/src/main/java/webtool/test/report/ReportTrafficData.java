/*
 * Holds one test's request and response traffic, as a holder for report data, and writes it as a
 * Traffic element of the XML report. The project name, test name and path are read from the
 * TestParams at each call. The broken count is copied from it once, when the object is built.
 * writeXML writes the index attribute only once an index has been set. compare and matchesIndex
 * relate two entries by that index.
 */
package webtool.test.report;

import com.ellelia.file.WriteContext;
import com.ellelia.util.AppLogger;

import java.io.IOException;
import java.io.Writer;

////////////////////////////////////////////////////////////////////////////////
/**
 * Request and response traffic of a test, for the report.
 */
public class ReportTrafficData implements XMLReportAttributeProvider {
   private TestParams tp;
   private String request;
   private String response;
   private String index;
   private String errorsIndex;
   private String executionTime;
   /**
    * Package-visible and set only in the constructor; getStatus reads it.
    */
   boolean status;
   private int broken;
   
   public ReportTrafficData(TestParams tp, String request, String response, 
                            String executionTime, boolean status) {
      this.tp = tp;
      this.request = request;
      this.response = response;
      this.status = status;
      this.executionTime = executionTime;
      // Copied once, so a later change to the TestParams broken count does not show in getBroken.
      this.broken = tp.getBroken();
   }
   
   @Override
   public String getProjectName() {
      return tp.getProjectName();
   }
   
   @Override
   public String getTestName() {
      return tp.getName();
   }
   
   @Override
   public String getTestPath() {
      return tp.getTestPath();
   }
   
   @Override
   public String getTestDetailsName(){
      // The errors index follows the path with no separator; for example, name "t1", path "/a" and
      // errors index "2" give "t1,/a2".
      if(getErrorsIndex() != null)
         return getTestName()+ "," + getTestPath()+ getErrorsIndex();
      else
         return getTestName()+ "," + getTestPath();
   }

   public void writeXML(Writer out, WriteContext context) throws IOException {
      
      if(getIndex() != null){
         // Index and execution time are inserted as given, so they must hold no quotes or markup.
         out.write("<Traffic index=\"" + getIndex() + "\" executionTime=\"" + this.executionTime   + "\">");
      } else {
         out.write("<Traffic executionTime=\"" + this.executionTime  + "\">"); 
      }
      
      // Request and response are written as the report's CDATA holds them: already escaped by
      // ErrorTrafficFormater, so escaping them again would show the entities in the report.
      out.write("<Request>");
      out.write(getRequest());
      out.write("</Request>");
      
      out.write("<Response>");
      out.write(getResponse());
      out.write("</Response>");
      
      out.write("</Traffic>");
   }

   public String getRequest() {
      return request;
   }

   public void setRequest(String request) {
      this.request = request;
   }

   public String getResponse() {
      return response;
   }

   public void setResponse(String response) {
      this.response = response;
   }

   public String getIndex() {
      return index;
   }

   public void setIndex(String index) {
      this.index = index;
   }

   @Override
   public String getErrorsIndex() {
      return errorsIndex;
   }

   public void setErrorsIndex(String errorsIndex) {
      this.errorsIndex = errorsIndex;
   }

   @Override
   public boolean getStatus() {
      return status;
   }

   @Override
   public int getBroken() {
      return broken;
   }
  
   /**
    * Both indexes are parsed only when both are set, so a missing index on either side gives 0. If
    * the first parses and the second throws, the logged failure leaves otherIndex at 0: "3"
    * against "x" gives 3, while "2" against "5" gives -3.
    */
   public int compare(ReportTrafficData other) {
      int myIndex = 0;
      int otherIndex = 0;
      try {
         if(getIndex() != null && other.getIndex() != null) {
            myIndex = Integer.parseInt(getIndex());
            otherIndex = Integer.parseInt(other.getIndex());
         }
      } catch (NumberFormatException nfe) {
         AppLogger.logException(nfe);
      }
      return ( myIndex - otherIndex );
   }
   
   boolean matchesIndex(ReportTrafficData rtd){
      // Compares the index strings, so "01" and "1" do not match even though compare returns 0 for
      // them.
      if((this.index == null && rtd.index == null)
            ||
         (this.index != null && rtd.index != null && this.index.equals(rtd.index)))
      {
         return true;
      } else {
         return false;
      }
   }
   
}
