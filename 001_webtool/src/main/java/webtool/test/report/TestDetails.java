/*
 * Collects one test's rule violations, functional violations and traffic records, and writes them
 * as a Test element. The constructor takes name, path, iteration index, status and broken count
 * from an XMLReportAttributeProvider. addViolation and addTraffic then fill the lists, and
 * writeXML emits the opening tag, then violations in insertion order, then traffic ordered by
 * trafficSorter. compare orders tests by suite path, then by the number inside the name, then by
 * iteration index.
 */
package webtool.test.report;

import com.ellelia.file.WriteContext;
import com.ellelia.util.AppLogger;
import com.ellelia.util.SortableVector;
import com.ellelia.util.Sorter;
import com.ellelia.xml.XMLUtil;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.Vector;

public class TestDetails {
  private static final String NL_SUCCESS                    = "success";
  private static final String NL_FAILED                     = "failed";
  private static final String NL_NA                         = "N/A";

  private String name;
  private String testPath;
  private final Vector ruleViolations = new Vector();
  private final Vector functionalViolations = new Vector();
  private final Vector traffic = new Vector();
  private String errorsIndex;
  private boolean status;
  private int broken;

  /**
   * Delegates the ordering of traffic records to ReportTrafficData.compare; writeXML uses it to
   * order traffic output.
   */
  private static final Sorter trafficSorter = new Sorter() {
    public int compare(Object first, Object second) {
      return ((ReportTrafficData)first).compare((ReportTrafficData)second);
    }
  };

  /**
   * Orders Integer traffic indices ascending for the trafficIndices attribute.
   */
  private static final Sorter indicesSorter = new Sorter() {
    public int compare(Object first, Object second) {
      return ((Integer)first).compareTo((Integer)second);
    }
  };

  public TestDetails(XMLReportAttributeProvider xrap) {
    this.name = xrap.getTestName();
    this.testPath = xrap.getTestPath();
    this.errorsIndex = xrap.getErrorsIndex();
    this.status = xrap.getStatus();
    this.broken = xrap.getBroken();
  }

  /**
   * Returns a negative, zero or positive value. If either path is null the path step is skipped
   * and ret stays 0, so names decide. If either name is null as well, the result is 0.
   */
  public int compare(TestDetails other) {
    int ret = 0;
    if (this.testPath != null && other.testPath != null) {
      ret = this.testPath.compareTo(other.testPath);
    }
    if (ret == 0 && this.name != null && other.name != null) {
      // Sort the tests within a test suite by their index number.
      int nameColon = name.indexOf(":");
      int otherColon = other.name.indexOf(":");
      int nameSpace = name.indexOf(" ");
      int otherSpace = other.name.indexOf(" ");
      // Applies only when each name has a space before its first colon; the text between the first
      // space and that colon is read as a number. For "Test 3: login" against "Test 12: logout"
      // this gives 3 - 12 = -9, so test 3 sorts first, where plain string order would put 12
      // first.
      if (nameColon > 0 && otherColon > 0 && nameSpace > 0 && otherSpace > 0 &&
          nameColon > nameSpace && otherColon > otherSpace) {
        try {
          int nameNumber = Integer.parseInt(
              this.name.substring(nameSpace, nameColon).trim());
          int otherNumber = Integer.parseInt(
              other.name.substring(otherSpace, otherColon).trim());
          ret = nameNumber - otherNumber;
          // Sort by the index
          if (ret == 0) {
            // Equal numbers fall back to the iteration index. A non-numeric index throws, and the
            // catch below reverts to comparing whole names.
            if (getErrorsIndex() != null && other.getErrorsIndex() != null) {
              nameNumber = Integer.parseInt(getErrorsIndex());
              otherNumber = Integer.parseInt(other.getErrorsIndex());
              ret = nameNumber - otherNumber;
            }
          }
        } catch (NumberFormatException nfe) {
          ret = this.name.compareTo(other.name);
        } catch (Exception e) {
          ret = this.name.compareTo(other.name);
        }
      }
      else {
        ret = this.name.compareTo(other.name);
      }
    }
    return ret;
  }

  /**
   * Violations of any other subtype are reported through AppLogger.firewall and are not stored.
   */
  public void addViolation(Violation v) {
    if (v instanceof RuleViolation) {
      ruleViolations.add(v);
    }
    else if (v instanceof FunctionalViolation) {
      functionalViolations.add(v);
    }
    else {
      AppLogger.firewall("Unexpected violation");
    }
  }

  /**
   * Keeps the first record for each index: a later record that matchesIndex an existing one is
   * ignored rather than merged. The check is a linear scan over the stored records.
   */
  public void addTraffic(ReportTrafficData rtd) {
    // avoid duplicate entries of traffic data
    for (int i = 0;i < traffic.size();i++) {
      ReportTrafficData data = (ReportTrafficData) traffic.elementAt(i);
      if (data.matchesIndex(rtd)) {
        return;
      }
    }
    traffic.add(rtd);
  }

  /**
   * A null path is written as N/A. A test with an iteration index carries it in the name and in an
   * index attribute and has no trafficIndices attribute; other tests list their traffic indices
   * instead.
   */
  public void writeXML(Writer out, WriteContext context) throws IOException {
    // Replace test path with N/A if value is null to avoid
    // null pointer exception during report creation.
    String testSuite = testPath;
    if (testPath == null) {
      testSuite = NL_NA;
    }
    String testStatus = status ? NL_SUCCESS : NL_FAILED;

    if (getErrorsIndex() != null) {
      out.write("      <Test name=\"" + XMLUtil.toXML(name,false) + " [iteration " +
                XMLUtil.toXML(errorsIndex, false) + "]" + "\" testPath=\"" +
                XMLUtil.toXML(testSuite, false) + "\" index=\"" + getErrorsIndex() + 
                "\" status=\"" + XMLUtil.toXML(testStatus, false) + "\" broken=\"" +
                XMLUtil.toXML(String.valueOf(broken), false) + "\">\n");
    }
    else {
      out.write("      <Test name=\"" + XMLUtil.toXML(name,false) + "\" testPath=\"" +
                XMLUtil.toXML(testSuite, false) + "\" status=\"" + XMLUtil.toXML(testStatus, false) +
                "\" broken=\"" + XMLUtil.toXML(String.valueOf(broken), false) + "\" trafficIndices=\"" +
                XMLUtil.toXML(getTrafficIndicesAsString(), false) + "\">\n");
    }
    Iterator it = ruleViolations.iterator();
    while (it.hasNext()) {
      RuleViolation rv = (RuleViolation) it.next();
      rv.writeXML(out, context);
    }
    it = functionalViolations.iterator();
    while (it.hasNext()) {
      FunctionalViolation fv = (FunctionalViolation) it.next();
      fv.writeXML(out, context);
    }
    SortableVector sv = new SortableVector(traffic);
    sv.sort(trafficSorter);
    for (int x = 0; x < sv.size(); x++) {
      ReportTrafficData data = (ReportTrafficData) sv.elementAt(x);
      data.writeXML(out, context);
    }
    out.write("      </Test>");
  }

  /**
   * Builds the trafficIndices value. Null and non-numeric indices are skipped, and non-numeric
   * ones are logged. An index of exactly -1 is skipped as well, because -1 is the skip marker. For
   * indices "7", "2" and "x" the result is "2 7"; with no traffic it is an empty string.
   */
  private String getTrafficIndicesAsString() {
    Vector indices = new Vector();
    Iterator it = traffic.iterator();
    while (it.hasNext()) {
      ReportTrafficData rtd = (ReportTrafficData)it.next();
      int rtdIndex = -1;
      try {
        if (rtd.getIndex() != null) {
          rtdIndex = Integer.parseInt(rtd.getIndex());
        }
      } catch (NumberFormatException e) {
        AppLogger.logException(e);
      }
      if (rtdIndex != -1) {
        indices.add(new Integer(rtdIndex));
      }
    }
    return getIndicesSortedAsString(indices);
  }

  /**
   * Joins the ascending values with single spaces and leaves no trailing space.
   */
  private String getIndicesSortedAsString(Vector indices) {
    String ret = "";
    SortableVector sv = new SortableVector(indices);
    sv.sort(indicesSorter);
    for (Iterator it = sv.iterator(); it.hasNext(); ) {
      Integer nextIndex = (Integer)it.next();
      ret += nextIndex.toString() + (it.hasNext() ? " " : "");
    }
    return ret;
  }

  /**
   * Returns the field itself, so changes a caller makes to the list show up in later writeXML
   * output.
   */
  public Vector getFunctionalViolations() {
    return functionalViolations;
  }

  public Vector getRuleViolations() {
    return ruleViolations;
  }

  public String getErrorsIndex() {
    return errorsIndex;
  }

  public void setErrorsIndex(String errorsIndex) {
    this.errorsIndex = errorsIndex;
  }

  public boolean getStatus() {
    return status;
  }

  public void setStatus(boolean status) {
    this.status = status;
  }

  public int getBroken() {
    return broken;
  }

  public void setBroken(int broken) {
    this.broken = broken;
  }
}
