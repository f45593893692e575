package webtool.xml.sort;

import com.ellelia.api.Context;
import com.ellelia.preferences.PreferencesDependentUtil;
import com.ellelia.reporting.Test;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.BatchUsable;
import com.ellelia.tool.OutputProvider;
import com.ellelia.tool.OutputProviderProvider;
import com.ellelia.tool.ToolOutputProvider;
import com.ellelia.tool.ToolUsable;
import com.ellelia.tool.ToolUtil;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;
import com.ellelia.xml.XMLUtil;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Document;

import webtool.mime.DefaultMIMETypeProvider;
import webtool.mime.MIMEType;
import webtool.packet.TextUsable;
import webtool.tool.BatchContextUtil;
import webtool.tool.ErrorOutputBatchContext;
import webtool.tool.WebTool;
import webtool.xml.NamedXMLToolOutputProvider;
import webtool.xml.XMLConstants;
import webtool.xml.XMLToolOutputProvider;

/**
 * XML Sort tool.
 *
 */
public class XMLSort extends WebTool implements OutputProviderProvider, DefaultMIMETypeProvider {

  /** This class version. */
  private static final int VERSION = 1;

  /** Default icon for tool. */
  public static final String DEFAULT_ICON = "XMLSort"; //$NON-NLS-1$

  /** Name of this tool to display on new tool menu. */
  private static final String NL_NAME = "XML Sort"; //$NON-NLS-1$

  /** XML output. */
  private static final String STR_SORTED_XML = XMLConstants.get("sorted.xml"); //$NON-NLS-1$

  /** XML output provider. */
  private XMLToolOutputProvider _sortedXmlOutput = new NamedXMLToolOutputProvider(STR_SORTED_XML);

  /** List of configured SortInstructions. Will never be null. */
  private List<SortInstruction> _sortInstructions;


  /**
   * Default constructor with default name and default icon.
   */
  public XMLSort() {
    this(NL_NAME);
  }

  /**
   * Creates the tool with the given name and the default icon.
   * @param name name to be used.
   */
  public XMLSort(String name) {
    this(name, DEFAULT_ICON);
  }

  /**
   * Creates the tool with the given name and icon.
   * @param name name to be used.
   * @param icon an icon preferred.
   */
  public XMLSort(String name, String icon) {
    super(name, icon);
    _sortedXmlOutput.setParentBranch(this);

    _sortInstructions = new LinkedList<>();
  }

  /** @see com.ellelia.tool.Tool#createBatchContext(BatchUsable, boolean, int, Context, Test, BatchContext) */
  @Override
  protected BatchContext createBatchContext(BatchUsable batch,
                                            boolean isRecursive,
                                            int setupFlags,
                                            Context context,
                                            Test test,
                                            BatchContext parent) throws InterruptedException {
    return new ErrorOutputBatchContext(isRecursive, context, test, parent, null, this);
  }

  /**
   * Ends current batch execution context.
   * @param b context to end.
   * @param context execution context.
   * @return tool execution result.
   */
  @Override
  public boolean endBatch(BatchContext b, Context context, boolean toolResult) throws InterruptedException {
    final boolean result = BatchContextUtil.endErrorOutputBatchContext((ErrorOutputBatchContext)b, context,
        toolResult);
    return result;
  }

  /** @see com.ellelia.tool.Tool#doApply(ToolUsable, BatchContext, Context) */
  @Override
  protected boolean doApply(ToolUsable input, BatchContext batchContext, Context context) throws InterruptedException {
    boolean ret = true;

    final ErrorOutputBatchContext bc = (ErrorOutputBatchContext)batchContext;
    try {
      // parse the input into a DOM that is sorted in place
      Document doc = WebTool.getDOM(input, batchContext, false);
      // Instructions run in list order on the same DOM, so each later sort sees the result of the
      // earlier ones.
      for (final SortInstruction instruction : _sortInstructions) {
        final boolean[] asNumbers = new boolean[instruction.getKeyXPathsAsNumbers().size()];
        int i = 0;
        for (final Boolean b : instruction.getKeyXPathsAsNumbers()) {
          // Unboxing a null flag throws here, and it ends as a fatal error below.
          final boolean b1 = b;
          asNumbers[i++] = b1;
        }
        // The flag array is sized from the flag list, not the key list, so both lists must have
        // the same length.
        XMLUtil.sort(doc, instruction.getTargetXPath(), instruction.getKeyXPaths().toArray(new String[instruction.getKeyXPaths().size()]), asNumbers);
      }
      // Errors counted so far make the run fail, but the document is still written to the outputs.
      ret &= (bc.getErrors() == 0);

      String content = XMLUtil.serialize(doc);
      bc.getTopBatchContext().putLocal("TransformedXML", content); //$NON-NLS-1$
      TextUsable usable = new TextUsable(content, MIMEType.TEXT_XML, PreferencesDependentUtil.getPreferencesEncoding());
      ret = ToolUtil.writeToOutputs(bc, context, ret, usable, _sortedXmlOutput.getOutputs());
      return ret;
    } catch (Throwable e) {
      bc.reportFatalError(e);
      return false;
    }
  }

  /**
   * Gets currently configured list of SortInstructions.
   * @return list of SortInstructions.
   */
  public List<SortInstruction> getSortInstructions() {
    return _sortInstructions;
  }

  /**
   * Sets list of SortInstructions currently configured for tool.
   * @param sortInstructions list of SortInstructions to set.
   */
  public void setSortInstructions(List<SortInstruction> sortInstructions) {
    if (sortInstructions == null) {
      _sortInstructions = new LinkedList<>();
    } else {
      // The given list is kept, not copied.
      _sortInstructions = sortInstructions;
    }
  }

  /** Checks if two objects are identical. */
  @Override
  public boolean equals(Object obj) {
    if (obj instanceof XMLSort) {
      XMLSort other = (XMLSort)obj;
      // If base tool parameters and XML output provider are equal then objects are considered identical.
      if (!toolEquals(obj) ||
          !Util.equals(_sortedXmlOutput, other._sortedXmlOutput)
          ) {
        return false;
      } else {
        return true;
      }
    } else {
      return false;
    }
  }

  public int hasErrorOutput() {
    return 0;
  }

  /**
   * @see com.ellelia.tool.Tool#hasNonErrorOutput()
   */
  @Override
  public boolean hasNonErrorOutput() {
    return false;
  }

  /** @see Object#hashCode() */
  @Override
  public int hashCode() {
    return getName().hashCode();
  }

  /**
   * Check if the tool treats output as indicator of successful execution or not.
   * @return true by default.
   */
  @Override
  public boolean isSuccessIndicator() {
    return true;
  }

  /** @see OutputProviderProvider#getOutputProviders() */
  @Override
  public Iterator<OutputProvider> getOutputProviders() {
    // The sorted XML is the tool's only output.
    Collection<OutputProvider> v = new Vector<>(1);
    v.add(_sortedXmlOutput);
    return v.iterator();
  }

  @Override
  protected void writeExternal(SerializationOutput out) throws IOException {
    // Layout: byte version, base tool fields, output provider, instruction count, then each
    // instruction; readExternal reads them in the same order.
    out.writeByteVersion(VERSION);
    super.writeExternal(out);

    _sortedXmlOutput.writeOn(out);

    out.writeInt(_sortInstructions.size(), "numberOfInstructions"); //$NON-NLS-1$
    for (final SortInstruction si : _sortInstructions) {
      si.writeOn(out);
    }
  }

  @Override
  protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    int version = in.readByteVersion();
    // Versions above VERSION or below 1 are rejected before the base fields are read.
    if (version > VERSION || version < 1) {
      throw new UnsupportedVersion(version);
    }

    super.readExternal(in);

    switch (version) {
      case 1:
        // Replaces the provider built by the constructor with the stored one.
        _sortedXmlOutput = (XMLToolOutputProvider)ToolOutputProvider.readFrom(in, this);
        int size = in.readInt("numberOfInstructions"); //$NON-NLS-1$
        for (int i = 0; i < size; ++i) {
          final SortInstruction si = SortInstruction.readFrom(in);
          // Instructions are appended to the current list, which is empty after construction.
          _sortInstructions.add(si);
        }
        break;
      default:
        throw new UnsupportedVersion(version);
    }
  }

  @Override
  public MIMEType getDefaultMIMEType() {
    return MIMEType.TEXT_XML;
  }
}
