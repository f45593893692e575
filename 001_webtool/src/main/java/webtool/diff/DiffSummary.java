/*
 * Holds the difference, test, match and mismatch counts of a diff run. updateData fills the counts
 * from a DiffContext, and combine merges them from other summaries. The counts are saved in a
 * versioned binary form after the superclass state, and shown on report pages with totals that
 * include direct DiffSummary children. They are also written as a Summary XML element and turned
 * into a short localized sentence. readExternal must read the fields in exactly the order
 * writeExternal writes them.
 */
package webtool.diff;

import com.ellelia.file.StrCacheWriter;
import com.ellelia.file.WriteContext;
import com.ellelia.reporting.AttributeHandler;
import com.ellelia.tool.BatchContext;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;

import webtool.app.WebtoolConstants;
import webtool.errview.ErrorContextLoader;
import webtool.errview.ErrorOutput;
import webtool.errview.ErrorSummary;
import webtool.report.templates.Report;
import webtool.report.templates.Summary1;
import webtool.report.templates.Summary2;

public class DiffSummary extends ErrorSummary
{
  private static final String STR_NUMBER_DIFFERENCES = WebtoolConstants.get("number.of.differences");
  private static final String STR_NUMBER_DIFFS = WebtoolConstants.get("number.of.diffs");
  private static final String STR_CONTROLS_MATCH = WebtoolConstants.get("controls.match");
  private static final String STR_CONTROLS_DIFFER = WebtoolConstants.get("controls.differ");
  private static final String NL_DIFFERENCES = "differences" ;
  /**
   * The only format version accepted on read. readExternal rejects any other version byte before
   * it reads any superclass state.
   */
  private static final  int VERSION = 1;

  int numDifferences;
  int numTests;
  int numSucceeded;
  int numFailed;

  public DiffSummary()
  {
  }

  public DiffSummary(DiffContext context, ErrorOutput parentErrorOutput)
  {
    super(context, parentErrorOutput);
  }

  protected void readExternal(SerializationInput in, ErrorContextLoader loader)
      throws IOException, ClassNotFoundException
  {
    // The version byte comes first in the stream, ahead of the superclass data, because
    // writeExternal writes it first.
    int version = in.readByteVersion();
    if (version < VERSION || version > VERSION) {
      throw new UnsupportedVersion(version);
    }
    super.readExternal(in, loader);
    switch(version)
    {
      case VERSION:
        // These field reads must stay in the same order as the writes in writeExternal, or the
        // counts would load into the wrong fields.
        numDifferences = in.readInt("numDifferences");
        numTests = in.readInt("numTests");
        numSucceeded = in.readInt("numSucceeded");
        numFailed = in.readInt("numFailed");
        break;
      default:
        throw new UnsupportedVersion(version);
    }
  }

  protected void writeExternal(SerializationOutput out, StrCacheWriter scw)
      throws IOException
  {
    out.writeByteVersion(VERSION);
    super.writeExternal(out, scw);
    out.writeInt(numDifferences, "numDifferences");
    out.writeInt(numTests, "numTests");
    out.writeInt(numSucceeded, "numSucceeded");
    out.writeInt(numFailed, "numFailed");
  }

  public boolean show(Report page)
  {
    showSummaryName(page);

    // Totals start from this summary's own counts. They then add only direct children in summaries
    // that are DiffSummary instances, so other summary types and deeper levels are not added here.
    int totalNumDifferences = numDifferences;
    int totalNumTests = numTests;
    int totalNumFailed = numFailed;
    int totalNumSucceeded = numSucceeded;

    if(summaries != null) {
      for(Iterator it = summaries.iterator(); it.hasNext();) {
        Object obj = it.next();
        if(obj instanceof DiffSummary) {
          DiffSummary ds = ((DiffSummary)obj);
          totalNumDifferences += ds.numDifferences;
          totalNumTests += ds.numTests;
          totalNumFailed += ds.numFailed;
          totalNumSucceeded += ds.numSucceeded;
        }
      }
    }

    Summary1 sum = Summary1.create(page.getDocument());
    sum.setTextCount(Integer.toString(totalNumDifferences));
    sum.setTextDescription(STR_NUMBER_DIFFS);
    page.getElementSummary().appendChild(sum.getFragment());

    // This guard prevents a division by zero, and it drops the regression, match and differ lines
    // when no tests ran.
    if(totalNumTests > 0)
    {
      // The division is done in integers before the result becomes a float, so the value is cut
      // down rather than rounded. For example, 2 matches out of 3 tests gives 200/3 = 66, shown as
      // 66.0.
      float percentage = (totalNumSucceeded*100)/totalNumTests;

      sum = Summary1.create(page.getDocument());
      sum.setTextCount(Integer.toString(totalNumTests));
      sum.setTextDescription(WebtoolConstants.get("number.of.regressions.compound",
                                                   new Float(percentage)));
      page.getElementSummary().appendChild(sum.getFragment());

      Summary2 sum2 = Summary2.create(page.getDocument());
      sum2.setTextCount(Integer.toString(totalNumSucceeded));
      sum2.setTextDescription(STR_CONTROLS_MATCH);
      page.getElementSummary().appendChild(sum2.getFragment());

      sum2 = Summary2.create(page.getDocument());
      sum2.setTextCount(Integer.toString(totalNumFailed));
      sum2.setTextDescription(STR_CONTROLS_DIFFER);
      page.getElementSummary().appendChild(sum2.getFragment());

    }
    showNestedSummaries(page);
    return true;
  }

  public void writeSpecificXML(Writer out, WriteContext wc, String asset)
    throws IOException
  {
    out.write( wc.getIndent() + "<Summary" );
    // With an asset, the inherited type value is used. Without one, the functionality type
    // constant is used.
    if(asset != null)
    {
      out.write( generateAttributeValue("type", type) );
    }
    else
    {
      out.write( generateAttributeValue("type", STR_FUNCTIONALITY_TYPE) );
    }
    out.write( generateAttributeValue("testsRan", numTests) +
               generateAttributeValue("testsFailed", numFailed) +
               generateAttributeValue("differences", numDifferences) );
    if(asset != null)
    {
       out.write( generateAttributeValue("asset", asset));
    }
    if(numTests > 0)
    {
      // The passed count here is tests minus failures, not the stored success count, and it is
      // also cut down. For example, 10 tests with 3 failed gives 70.
      float percentage = ((numTests - numFailed) * 100)/numTests;
      out.write( generateAttributeValue("percentagePassed", percentage) );
    }
    addDataSourceInfo(out);
    out.write(wc.getSummaryTagEnd());
  }

  public String getBriefSummary()
  {
     Object[] msgArgs = { Integer.toString(numTests), Integer.toString(numDifferences) };
     // Picks one of four message keys by whether the test count and the difference count are each
     // exactly one. A count of zero takes the same key as a count of two or more.
     if (numTests == 1) {
       if (numDifferences == 1) {
         return WebtoolConstants.get("page.compound", msgArgs);
       } else {
         return WebtoolConstants.get("page.compound2", msgArgs);
       }
     } else if (numDifferences == 1) {
       return WebtoolConstants.get("page.compound3", msgArgs);
     } else {
       return WebtoolConstants.get("page.compound4", msgArgs);
     }
  }

  /**
   * The argument must be a DiffSummary, or the casts fail. Synchronizing keeps concurrent merges
   * into the same summary from losing counts.
   */
  public synchronized void combine(ErrorSummary summary)
  {
    super.combine(summary);
    numDifferences += ((DiffSummary)summary).numDifferences;
    numTests += ((DiffSummary)summary).numTests;
    numSucceeded += ((DiffSummary)summary).numSucceeded;
    numFailed += ((DiffSummary)summary).numFailed;
  }

  public void report(AttributeHandler handler, boolean prefixName)
  {
    // The difference count is reported before the superclass attributes.
    setAttribute(handler, prefixName, STR_NUMBER_DIFFERENCES, numDifferences);
    super.report(handler, prefixName);
  }

  public void updateData(BatchContext bc)
  {
    // This replaces the counts rather than adding to them. Any other context type is ignored, and
    // the earlier values stay.
    if(bc instanceof DiffContext)
    {
      numDifferences = ((DiffContext)bc).getErrors();
      numTests = ((DiffContext)bc).numTests;
      numSucceeded = ((DiffContext)bc).numSucceeded;
      numFailed = ((DiffContext)bc).numFailed;
    }
  }

  protected int getNumPages() {
    return numTests;
  }
}
