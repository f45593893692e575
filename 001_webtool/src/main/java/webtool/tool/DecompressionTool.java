package webtool.tool;

import com.ellelia.api.Context;
import com.ellelia.file.EncodingUtil;
import com.ellelia.file.FileUtil;
import com.ellelia.gui.ToolControl;
import com.ellelia.net.URLUtil;
import com.ellelia.preferences.PreferencesDependentUtil;
import com.ellelia.reporting.Test;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.BatchUsable;
import com.ellelia.tool.NamedToolOutputProvider;
import com.ellelia.tool.OutputProvider;
import com.ellelia.tool.OutputProviderProvider;
import com.ellelia.tool.ToolOutputProvider;
import com.ellelia.tool.ToolUsable;
import com.ellelia.util.AppLogger;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipInputStream;

import webtool.app.WebtoolConstants;
import webtool.errview.MiscError;
import webtool.messaging.MessagingToolContext;
import webtool.packet.TextUsable;
import webtool.tool.gui.DecompressionToolControl;

/**
 * A tool for decompressing GZIP, ZIP or DEFLATE streams.
 */
public class DecompressionTool extends WebTool implements
    OutputProviderProvider {
  /**
   * Written as the first byte of the stream. readExternal rejects every other value, so raising it
   * needs a read case for the older layout.
   */
  private static final int VERSION = 1;

  private static final String NL_ICON = "DecompressionTool";
  private static final String STR_DECOMPRESSION_TOOL = WebtoolConstants
      .get("decompression.tool");

  /**
   * These values are persisted through writeInt, so renumbering them changes the meaning of saved
   * tools.
   */
  public static final int NONE = -1;
  public static final int GZIP = 0;
  public static final int ZIP = 1;
  public static final int DEFLATE = 2;

  /**
   * A new tool starts with NONE, which reaches the default branch of decompress until a mode is
   * set.
   */
  private static final int DEFAULT_DECOMPRESS_MODE = NONE;

  private static final String DEFAULT_ICON = "DecompressionTool";

  // Instance data/////////////////////////////////////////////////////////////////////////////////
  private int decompressMode = DEFAULT_DECOMPRESS_MODE;

  /**
   * This is the only output provider. When it has no outputs, the decompressed bytes are never
   * decoded to text.
   */
  private ToolOutputProvider sourceOutputs = new NamedToolOutputProvider(
      WebtoolConstants.get("transformed.source"), this);

  // Construction/////////////////////////////////////////////////////////////////////////////////
  public DecompressionTool() {
    super(STR_DECOMPRESSION_TOOL, DEFAULT_ICON);
  }

  // Method implementations////////////////////////////////////////////////////////////////////////
  /**
   * Applies decompression to an input stream. Decompression mode is derived from
   * the tool's <code>decompressMode</code> property.
   * 
   * @param input
   *        an item to decompress
   * @param batchContext
   *        nested batch context
   * @param context
   *        the active test context
   * @throws InterruptedException
   */
  @Override
  protected boolean doApply(ToolUsable input, BatchContext batchContext,
      Context context) throws InterruptedException {
    // This cast holds because createBatchContext always builds an ErrorOutputBatchContext.
    ErrorOutputBatchContext bc = (ErrorOutputBatchContext) batchContext;
    int ct = bc.getErrors();
    InputStream rawStream = getData(bc, input);
    if (rawStream == null) {
      return false;
    }
    byte[] decompressed = decompress(rawStream, input, bc);
    if (decompressed == null) {
      return false;
    }
    sendToOutputs(decompressed, bc, context, input);

    // Only errors reported while this item was handled affect this result.
    return bc.isSuccess(sourceOutputs.getOutputs(), null, true, false, ct);
  }

  @Override
  protected BatchContext createBatchContext(BatchUsable batch,
      boolean isRecursive, int setupFlags, Context context, Test test,
      BatchContext parent) throws InterruptedException {
    return new ErrorOutputBatchContext(isRecursive, context, test, parent,
        null, this);
  }

  @Override
  public boolean endBatch(BatchContext b, Context thisContext,
      boolean toolResult) throws InterruptedException {
    // finish runs first, and nested batches are still ended even if it fails. Either one failing
    // makes the result false.
    ErrorOutputBatchContext rec = (ErrorOutputBatchContext) b;
    boolean success = rec.finish();
    if (!rec.endBatches(thisContext, success)) {
      success = false;
    }
    return success;
  }

  // Public methods/////////////////////////////////////////////////////////////////////////////////
  // Accepts items that provide data
  public static boolean canAccept(ToolUsable item) {
    return (item instanceof DataProvider);
  }

  @Override
  public boolean accepts(ToolUsable item) {
    return canAccept(item);
  }

  // Private methods///////////////////////////////////////////////////////////////////////////////
  // Sends the decompressed byte[] to any defined outputs
  private void sendToOutputs(byte[] decompressed, ErrorOutputBatchContext bc,
      Context context, ToolUsable usable) throws InterruptedException {
    if (!sourceOutputs.isEmpty()) {
      String clearText = decodeBytes(decompressed, bc, usable);
      TextUsable tu = new TextUsable(clearText);
      bc.doFileOutputs(sourceOutputs, tu, context, true);
    }
  }

  // Decodes the byte[] to a String using whatever encoding is appropriate
  // given the execution environment
  private String decodeBytes(byte[] decompressed, ErrorOutputBatchContext bc,
      ToolUsable usable) {
    boolean parseForEncoding;
    String encoding;

    // Inside a messaging context the charset comes from the response Content-Type, falling back to
    // the preferences encoding. parseForEncoding is true only outside that context, where no
    // Content-Type is available.
    BatchContext parent = bc.getParent();
    if (parent instanceof MessagingToolContext) {
      parseForEncoding = false;
      MessagingToolContext mtc = (MessagingToolContext) parent;
      String responseContentType = mtc.getResponseContentType();
      encoding = URLUtil.getEncodingFromContentType(responseContentType);
      if (encoding == null) {
        encoding = PreferencesDependentUtil.getPreferencesEncoding();
      }
    } else {
      parseForEncoding = true;
      encoding = PreferencesDependentUtil
          .getPreferencesEncoding(false);
    }

    String clearText = EncodingUtil.getEncodedString(decompressed, encoding,
        parseForEncoding);
    return clearText;
  }

  // Make sure the InputStream is decompressed correctly
  // Returns a byte[] representing the decompressed input, or null on failure
  private byte[] decompress(InputStream rawStream, ToolUsable usable,
      ErrorOutputBatchContext bc) {
    InputStream in = null;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try {
      // The caught IOException is reported, not rethrown, and nothing is sent to the outputs.
      switch (decompressMode) {

      case GZIP:
        in = new GZIPInputStream(rawStream);
        FileUtil.copy(in, out);
        break;
      case ZIP:
        // Only the first entry is read. For an archive with no entries the stream yields no data
        // and the result is empty.
        ZipInputStream zipIn = new ZipInputStream(rawStream);
        in = zipIn;
        // position the stream at the first entry so its data can be read
        zipIn.getNextEntry();
        FileUtil.copy(in, out);
        break;
      case DEFLATE:
        in = new InflaterInputStream(rawStream);
        FileUtil.copy(in, out);
        break;
      // Any other mode, including the default NONE, is logged and produces an empty array.
      default:
        final String NL_UNEXPECTED = "Unexpected compression type";
        AppLogger.firewall(NL_UNEXPECTED);
        break;
      }
    } catch (IOException ioe) {
      report(bc,
          WebtoolConstants.get("could.not.decompress"),
          usable, ioe);
      return null;
    } finally {
      FileUtil.close(in);
      FileUtil.close(rawStream);
    }
    return out.toByteArray();
  }

  // Unwraps the data from the batchContext state info
  // and returns it as an InputStream.
  // Returns null if the data cannot be read
  private InputStream getData(ErrorOutputBatchContext bc, ToolUsable input)
      throws InterruptedException {
    final String STR_COULD_NOT_READ = WebtoolConstants
        .get("could.not.read.data");
    InputStream in = null;

    // On IOException the error is reported and null is returned, which makes doApply return false.
    try {
      in = WebTool.getInputStream(input, bc);
    } catch (IOException ioe) {
      report(bc, STR_COULD_NOT_READ, input, ioe);
    }
    return in;
  }

  // Writes the data to the Externalizable output stream
  @Override
  protected void writeExternal(SerializationOutput out) throws IOException {
    // The write order (version, super, outputs, mode) must match the read order in readExternal.
    out.writeByteVersion(VERSION);

    super.writeExternal(out);

    sourceOutputs.writeOn(out);
    out.writeInt(decompressMode, "decompressMode",
        DEFAULT_DECOMPRESS_MODE);
  }

  // Reads the data from the Externalizable input stream
  @Override
  protected void readExternal(SerializationInput in) throws IOException,
      ClassNotFoundException {
    int version = in.readByteVersion();
    // Only the current version is accepted, so the switch below has a single layout.
    if (version < VERSION || version > VERSION) {
      throw new UnsupportedVersion(version);
    }

    super.readExternal(in);

    switch (version) {
    case VERSION:
      sourceOutputs = ToolOutputProvider.readFrom(in, this);
      decompressMode = in.readInt("decompressMode",
          DEFAULT_DECOMPRESS_MODE);
      break;
    default:
      throw new UnsupportedVersion(version);
    }
  }

  // return a new panel which allows for editing properties
  @Override
  public ToolControl getNewControl() {
    return (new DecompressionToolControl(this));
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this)
      return true;
    if (!(obj instanceof DecompressionTool))
      return false;

    DecompressionTool other = (DecompressionTool) obj;

    // Equality covers mode, base tool state and outputs. hashCode uses only the name.
    if (decompressMode == other.decompressMode && toolEquals(obj)
        && sourceOutputs.equals(other.sourceOutputs))
      return true;

    return false;
  }

  @Override
  public int hashCode() {
    return getName().hashCode();
  }

  public int hasErrorOutput() {
    return 1;
  }

  /**
   * Not applicable to DecompressionTool.
   * 
   */
  @Override
  public boolean hasNonErrorOutput() {
    return false;
  }

  @Override
  public Iterator<OutputProvider> getOutputProviders() {
    Vector<OutputProvider> providers = new Vector<OutputProvider>();
    providers.addElement(sourceOutputs);
    return providers.iterator();
  }

  // Property access
  public int getDecompressMode() {
    return decompressMode;
  }

  public void setDecompressMode(int decompressMode) {
    this.decompressMode = decompressMode;
  }

  // Reports an input that cannot be read or decompressed as a fatal error, which fails the test
  private void report(ErrorOutputBatchContext bc, String message,
      ToolUsable input, Exception e) {
    // The compound message joins the caller's text with the exception message.
    String STR_ERROR = WebtoolConstants.get("error.compound2", message, e
        .getMessage());
    bc.report(new MiscError(getWebItemReference(input), -1,
        STR_ERROR, null, null), true);
  }
}
