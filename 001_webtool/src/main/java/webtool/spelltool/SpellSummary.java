/*
 * Holds the totals of a spell-check batch: files tested, words checked and unknown words. It
 * builds on the shared error summary. updateData fills the counts from the batch's checker, and
 * combine adds another summary's counts into this one. writeExternal and readExternal persist the
 * counts after a version byte and the parent's data, in one fixed order. show, writeSpecificXML,
 * report and getBriefSummary present the same three counts as report fragments, an XML tag,
 * attributes and a short message.
 */
package webtool.spelltool;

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

public class SpellSummary extends ErrorSummary {
  private static final String STR_FILES_TESTED = WebtoolConstants.get("files.tested");
  private static final String STR_WORDS_CHECKED = WebtoolConstants.get("words.checked");
  private static final String STR_UNKNOWN_WORDS = WebtoolConstants.get("unknown.words");
  
  private static final String NL_WORDS = "numWords";
  
  private static final int VERSION = 1;
  
  int numPages;
  /**
   * Only the word total is a long, and it is serialized with readLong and writeLong to match,
   * while the page and error counts stay ints.
   */
  long numWords;
  int numErrors;
  
  /**
   * Counts start at zero until readExternal or updateData sets them.
   */
  public SpellSummary() {}
  
  public SpellSummary(SpellBatchContext context, ErrorOutput parentErrorOutput) {
    super(context, parentErrorOutput);
  }

  @Override
  protected void readExternal(SerializationInput in, ErrorContextLoader loader) throws IOException, ClassNotFoundException {
    final int version = in.readByteVersion();
    
    // Only version 1 is accepted. Any other byte throws before the parent's data is read, so the
    // switch below only ever reaches case 1.
    if (version < VERSION || version > VERSION)
      throw new UnsupportedVersion(version);

    // Must mirror writeExternal: the version byte, then the parent's fields, then numPages,
    // numWords and numErrors under the same keys. Reordering either side breaks stored data.
    super.readExternal(in, loader);

    switch (version) {
    case 1:
      this.numPages = in.readInt("numPages");
      this.numWords = in.readLong(NL_WORDS);
      this.numErrors = in.readInt("numErrors");
    }
  }
  
  @Override
  protected void writeExternal(SerializationOutput out, StrCacheWriter strCacheWriter) throws IOException {
    out.writeByteVersion(VERSION);
    super.writeExternal(out, strCacheWriter);
    out.writeInt(numPages, "numPages");
    out.writeLong(numWords, NL_WORDS);
    out.writeInt(numErrors, "numErrors");
  }

  public boolean show(Report page) {
    showSummaryName(page);

    // Total number of files
    Summary1 sum = Summary1.create(page.getDocument());
    sum.setTextCount(Integer.toString(numPages));
    sum.setTextDescription(STR_FILES_TESTED);
    page.getElementSummary().appendChild(sum.getFragment());

    // Total number of words checked
    sum = Summary1.create(page.getDocument());
    sum.setTextCount(Long.toString(numWords));
    sum.setTextDescription(STR_WORDS_CHECKED);
    page.getElementSummary().appendChild(sum.getFragment());

    // Total number of unknown words
    Summary2 sum2 = Summary2.create(page.getDocument());
    sum2.setTextCount(Integer.toString(numErrors));
    sum2.setTextDescription(STR_UNKNOWN_WORDS);
    page.getElementSummary().appendChild(sum2.getFragment());
    
    // other summaries if they exist
    showNestedSummaries(page);

    return true;
  }
  /**
   * Write data to XML.
   * 
   * @param out
   * The output
   * @param writeContext
   * supplies the indent and the summary tag end
   * @param asset
   * the asset attribute value
   */
  public void writeSpecificXML(Writer out, WriteContext writeContext, String asset) throws IOException {
    // The tag is left open here, and writeContext's summary tag end finishes it. The page count
    // goes out under the attribute name filesTested.
    out.write(new StringBuilder()
     .append(writeContext.getIndent())
     .append("<Summary")
     .append(generateAttributeValue("type", super.type))
     .append(generateAttributeValue("filesTested", numPages))
     .append(generateAttributeValue("numWords", numWords))
     .append(generateAttributeValue("numErrors", numErrors))
     .append(generateAttributeValue("asset", asset))
     .toString());
    out.write(writeContext.getSummaryTagEnd());
  }
  public long getTotalWords() {
    return numWords;
  }

  public int getNumErrors() {
    return numErrors;
  }

  /**
   * Chooses one of eight message keys by testing whether each count is exactly 1. For example, 3
   * pages, 1 word and 0 errors gives "files.word.errors.compound" with "3" and "0". A zero count
   * takes the plural branch.
   */
  public String getBriefSummary() {
    if (numPages == 1) {
      if (numWords == 1) {
        if (numErrors == 1)
          return WebtoolConstants.get("file.word.error");
        else
          return WebtoolConstants.get("file.word.errors.compound", Integer.toString(numErrors));
      } else {
        if (numErrors == 1)
          return WebtoolConstants.get("file.words.error.compound", Long.toString(numWords));
        else
          return WebtoolConstants.get("file.words.errors.compound", Long.toString(numWords), Integer.toString(numErrors));
      }
    } else {
      if (numWords == 1) {
        if (numErrors == 1)
          return WebtoolConstants.get("files.word.error.compound", Integer.toString(numPages));
        else
          return WebtoolConstants.get("files.word.errors.compound", Integer.toString(numPages), Integer.toString(numErrors));
      } else {
        if (numErrors == 1)
          return WebtoolConstants.get("files.words.error.compound", Integer.toString(numPages), Long.toString(numWords));
        else
          return WebtoolConstants.get("files.words.errors.compound", Integer.toString(numPages), Long.toString(numWords), Integer.toString(numErrors));
      }
    }
  }

  /**
   * Synchronized so that concurrent merges into one summary don't lose additions. The parent
   * merges its part first. The cast throws ClassCastException if the argument is any other kind of
   * ErrorSummary.
   */
  public synchronized void combine(ErrorSummary summary) {
    super.combine(summary);
    numPages += ((SpellSummary) summary).numPages;
    numWords += ((SpellSummary) summary).numWords;
    numErrors += ((SpellSummary) summary).numErrors;
  }

  public void report(AttributeHandler handler, boolean prefixName) {
    // Only the word and unknown-word counts are reported here, not the page count, before the
    // parent adds its own attributes.
    setAttribute(handler, prefixName, STR_WORDS_CHECKED, numWords);
    setAttribute(handler, prefixName, STR_UNKNOWN_WORDS, numErrors);
    super.report(handler, prefixName);
  }

  protected void updateData(BatchContext batchContext) {  	
    // Any other kind of batch context leaves the counts as they were.
    if (batchContext instanceof SpellBatchContext) {
      SpellToolChecker checker = ((SpellBatchContext) batchContext).getChecker();
      
      numPages = checker.nPages;
      numWords = checker.nWords;
      // The checker's ct value becomes the unknown-word count that show, combine and the
      // serialized data use.
      numErrors = checker.ct;
    }
  }

  protected int getNumPages() {
    return numPages;
  }
}
