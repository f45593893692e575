package webtool.linktool;

import com.ellelia.file.StrCacheWriter;
import com.ellelia.file.WriteContext;
import com.ellelia.reporting.AttributeHandler;
import com.ellelia.tool.BatchContext;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.io.Writer;

import webtool.app.WebtoolConstants;
import webtool.errview.ErrorContextLoader;
import webtool.errview.ErrorOutput;
import webtool.errview.ErrorSummary;
import webtool.report.templates.Report;
import webtool.report.templates.Summary1;
import webtool.report.templates.Summary2;

/**
 * Summary of link check results.
 */
public class LinkSummary extends ErrorSummary
{
  /** Number of files tested. */
  private static final String STR_FILES_TESTED =
      WebtoolConstants.get("files.tested");
  /** Number of links tested. */
  private static final String STR_LINKS_TESTED =
      WebtoolConstants.get("links.tested");
  /** Number of link errors. */
  private static final String STR_LINK_ERRORS =
      WebtoolConstants.get("link.errors");
  /**
   * XML attribute names.
   */
  private static final String NL_LINKS_TESTED = "linksTested";
  private static final String NL_LINK_ERRORS = "linkErrors";

  /**
   * This is written as the first byte. Raising it requires a matching case in readExternal, or
   * data at the new version is rejected.
   */
  private static final int VERSION = 1;
  
  /** Number of pages scanned. */
  int numPages;
  /** Number of links checked. */
  int numLinks;
  /** Number of link errors found. */
  int numErrors;
  
  /**
   * Default no-arg constructor required for all <A HREF="Serializable.html">
   * Serializable</A> objects. The <code>readExternal()</code> method will be
   * called after this no-arg constructor is called.
   */
  public LinkSummary() {}

  /** 
   * LinkSummary added to manage source errors
   * bc is the LinkContext with LinkChecker.
   * parentErrorOutput is the parent.
   *
   */
  public LinkSummary(LinkContext bc, ErrorOutput parentErrorOutput)
  {
    super(bc, parentErrorOutput);
  }

  /**
   * Restores the summary counts from the serialized input.
   * @param in SerializationInput to read from.
   * @param loader ErrorContextLoader.
   */
  protected void readExternal(SerializationInput in, 
      ErrorContextLoader loader)
      throws IOException, ClassNotFoundException
  {
    int version = in.readByteVersion();
    // Versions outside 1..VERSION are rejected before anything else is read.
    if (version >= 1 && version <= VERSION)
    {
      // The base class is read first, matching the order used by writeExternal.
      super.readExternal(in, loader);
      
      switch (version)
      {
        case 1:
        {
          numPages = in.readInt("numPages");
          numLinks = in.readInt("numLinks");
          numErrors = in.readInt("numErrors");
        }
        break;
        default:
          throw new UnsupportedVersion(version);
      }
    }
    else
    {
      throw new UnsupportedVersion(version);
    }
  }

  /**
   * The object implements the writeExternal method to save its contents by
   * calling the methods of DataOutput for its primitive values or calling the
   * writeObject method of ObjectOutput for objects, strings and arrays.
   */
  protected void writeExternal(SerializationOutput out, StrCacheWriter scw)
      throws IOException
  {
    // The write order is version, base class, pages, links, errors. readExternal must read in
    // exactly this order.
    out.writeByteVersion(VERSION);
    super.writeExternal(out, scw);
    out.writeInt(numPages, "numPages");
    out.writeInt(numLinks, "numLinks");
    out.writeInt(numErrors, "numErrors");
  }
  
  /**
   * Display the report for the Link Test summary.
   * @param page {@link webtool.report.templates.Report}.
   * @return boolean
   */
  public boolean show(Report page)
  {
    showSummaryName(page);
    
    Summary1 sum = Summary1.create(page.getDocument());
    sum.setTextCount(Integer.toString(numPages));
    sum.setTextDescription(STR_FILES_TESTED);
    page.getElementSummary().appendChild(sum.getFragment());
    
    sum = Summary1.create(page.getDocument());
    sum.setTextCount(Integer.toString(numLinks));
    sum.setTextDescription(STR_LINKS_TESTED);
    page.getElementSummary().appendChild(sum.getFragment());
    Summary2 sum2 = Summary2.create(page.getDocument());
    sum2.setTextCount(Integer.toString(numErrors));
    sum2.setTextDescription(STR_LINK_ERRORS);
    page.getElementSummary().appendChild(sum2.getFragment());
    
    showNestedSummaries(page);
    return true;
  }

  /**
   * Write specific xml for the summary.
   * @param out Serialized summary result
   * @param writeContext The stream writer used for writting results to a stream
   * @param asset Asset.xml
   * @throws IOException
   */
  public void writeSpecificXML(Writer out, WriteContext writeContext,
      String asset)
      throws IOException
  {
    // numPages is written under the attribute "filesTested"; the other two counts use the names
    // defined above.
    out.write(writeContext.getIndent() + "<Summary"
        + generateAttributeValue("type", type)
        + generateAttributeValue("filesTested", numPages)
        + generateAttributeValue(NL_LINKS_TESTED, numLinks)
        + generateAttributeValue(NL_LINK_ERRORS, numErrors)
        + generateAttributeValue("asset", asset));
    out.write(writeContext.getSummaryTagEnd());
  }

  /**
   * Gets the number of link errors.
   * @return the number of errors.
   */
  public int getNumErrors()
  {
    return numErrors;
  }

  /**
   * Gets the number of links scanned.
   * @return the number of links.
   */
  public int getNumLinks()
  {
    return numLinks;
  }

  /**
   * Implements getBriefSummary for {@link ErrorSummary} to return the
   * the brief summary description.
   * @return String.
   */
  public String getBriefSummary()
  {
    // One of eight message keys is picked by whether each count is exactly 1, and only counts
    // other than 1 are passed in. For example, 3 pages, 1 link and 0 errors use
    // "files.link.errors.compound" with "3" and "0". Zero takes the plural form.
    if (numPages == 1)
    {
      // x.y[ze| page]...
      if (numLinks == 1)
      {
        // 1.1 link..
        if (numErrors == 1)
        {
          // 1.1.1 error found
          return WebtoolConstants.get("file.link.error");
        }
        else
        {
          // 1.1.x errors found
          return WebtoolConstants.get("file.link.errors.compound", Integer.
              toString(numErrors));
        }
      }
      else
      {
        // 1.m link..
        if (numErrors == 1)
        {
          // 1.m.1 error found
          return WebtoolConstants.get("file.links.error.compound", Integer.
              toString(numLinks));
        }
        else
        {
          // 1.m.x errors found
          return WebtoolConstants.get("file.links.errors.compound", Integer.
              toString(numLinks), Integer.toString(numErrors));
        }
      }
    }
    else
    {
      // x.y[ze| pages]...
      if (numLinks == 1)
      {
        // n.1 link...
        if (numErrors == 1)
        {
          // n.1.1 links...
          return WebtoolConstants.get("files.link.error.compound", Integer.
              toString(numPages));
        }
        else
        {
          // n.1.x error found
          return WebtoolConstants.get("files.link.errors.compound", Integer.
              toString(numPages), Integer.toString(numErrors));
        }
      }
      else
      {
        // n.m link...
        if (numErrors == 1)
        {
          // y.m.1 links..
          return WebtoolConstants.get("files.links.error.compound", Integer.
              toString(numPages), Integer.toString(numLinks));
        }
        else
        {
          // y.m.x error found
          return WebtoolConstants.get("files.links.errors.compound", Integer.
              toString(numPages), Integer.toString(numLinks),
              Integer.toString(numErrors));
        }
      }
    }
  }

  /**
   * Combine the specified ErrorSummary into this ErrorSummary.
   * @param summary ErrorSummary to add.
   */
  public synchronized void combine(ErrorSummary summary)
  {
    super.combine(summary);

    // The cast requires the other summary to be a LinkSummary. The counts are summed under this
    // object's lock so concurrent combines do not lose updates.
    numPages += ((LinkSummary) summary).numPages;
    numLinks += ((LinkSummary) summary).numLinks;
    numErrors += ((LinkSummary) summary).numErrors;
  }

  /**
   * Report additional data for summary.
   * @param handler AttributeHandler
   * @param prefixName boolean Indicates whether name should be prefixed.
   */
  public void report(AttributeHandler handler, boolean prefixName)
  {
    // The link counts are set before the base-class attributes.
    setAttribute(handler, prefixName, STR_LINKS_TESTED, numLinks);
    setAttribute(handler, prefixName, STR_LINK_ERRORS, numErrors);

    super.report(handler, prefixName);
  }

  /**
   * Takes the page, link and error counts from the LinkChecker of a
   * LinkContext.
   * @param bc BatchContext.
   */
  public void updateData(BatchContext bc)
  {
    // Any other context type leaves the counts unchanged.
    if (bc instanceof LinkContext)
    {
      LinkChecker checker = ((LinkContext) bc).getLinkChecker();
      // The counts are replaced with the checker's current totals, not added to them.
      numPages = checker.getPageCount();
      numLinks = checker.getLinkCount();
      numErrors = checker.getErrorCount();
    }
  }

  /**
   * Gets the number of pages to report in this summary.
   * @return the number of pages to report.
   */
  protected int getNumPages()
  {
    return numPages;
  }
}
