/*
 * Writes each input item handed to the tool in a batch run to a file, naming it by expanding a
 * target pattern against the input's name and choosing text, Java-serialized or raw-byte output by
 * the input's MIME type. doApply resolves the path through getOutputFile, optionally backs up an
 * existing file, checks the target directory and then calls writeFile. Failures are reported to
 * the ErrorOutputBatchContext made by createBatchContext instead of being thrown. All settings
 * live in one shared FileWriterProperties object: the accessors delegate to it, readExternal and
 * writeExternal persist it, and its in-doApply flag controls file aliasing.
 */
package webtool.tool;

import com.ellelia.api.Context;
import com.ellelia.app.App;
import com.ellelia.data.DataSource;
import com.ellelia.file.BaseFile;
import com.ellelia.file.FileUtil;
import com.ellelia.file.PathExpander;
import com.ellelia.gui.ToolControl;
import com.ellelia.net.URLUtil;
import com.ellelia.preferences.PreferencesDependentUtil;
import com.ellelia.reporting.Test;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.BatchUsable;
import com.ellelia.tool.BatchVariableResolver;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolUsable;
import com.ellelia.tool.TopBatchContext;
import com.ellelia.tool.URLUsable;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.BaseLocationProvider;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.FillwildException;
import com.ellelia.util.RelativeLocation;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;
import com.ellelia.util.VariableResolver;
import com.ellelia.util.VariableResolverUtil;
import com.ellelia.xml.XMLUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.filechooser.FileSystemView;

import webtool.app.WebtoolConstants;
import webtool.errview.ErrorOutput;
import webtool.errview.MiscError;
import webtool.mime.MIMEType;
import webtool.site.SourceProvider;
import webtool.site.WebItem;
import webtool.site.WebItemReference;
import webtool.stream.FileWriterProperties;

public class WildCardFileWriter extends WebTool {
  // Message externalized strings
  private final static String STR_WRITE_FILE = WebtoolConstants.get("write.file");
  private final static String STR_UNSUPPORTED_INPUT_WILD_CARD_FILE_WRITER = WebtoolConstants.get("unsupported.input.for.wildcardfilewriter");

  /**
   * Current serialization format version, written first by writeExternal; readExternal accepts
   * versions 1 up to this value.
   */
  private static final int VERSION = 9;
  private static final String NL_FILE_WRITER = "FileWriter";
  public static final String DEFAULT_ICON = "FileWriter";
  
  private FileWriterProperties properties = new FileWriterProperties(this);
  
  public WildCardFileWriter() {
    super(STR_WRITE_FILE, DEFAULT_ICON);
    // A fresh writer gets a non-empty pattern, because an empty pattern makes getOutputFile return
    // null and doApply skip the input.
    properties.setTargetPattern("%b.txt");
    properties.setName(name);
  }

  @Override
  public boolean accepts(ToolUsable usable) {
    return canAccept(usable);
  }
  
  /**
   * WebItem, DataProvider and BaseLocationProvider inputs are accepted outright; any other input
   * is accepted only when getFile finds a file for it.
   */
  public static boolean canAccept(ToolUsable usable) {
    if (!(usable instanceof WebItem || usable instanceof DataProvider || usable instanceof BaseLocationProvider)) {
      if (getFile(usable, null) == null) {
        return false;
      }
    }
    return true;
  }
  
  /**
   * Tries getFile first and falls back to the location of a BaseLocationProvider, but only when
   * that location is a BaseFile; otherwise returns null.
   */
  protected File getOriginalFile(ToolUsable input) throws IOException {
    File result = getFile(input, null);
    
    if (result == null && input instanceof BaseLocationProvider) {
      BaseLocationProvider bl = (BaseLocationProvider) input;
      BaseLocation location = bl.getBaseLocation();
      if (location instanceof BaseFile) {
        BaseFile baseFile = (BaseFile) location;
        result = baseFile.getFile();
      }
    }
    return result;
  }

  /**
   * The context type matters, because doApply and endBatch both cast the batch context to
   * ErrorOutputBatchContext.
   */
  protected BatchContext createBatchContext(BatchUsable batch, boolean isRecursive, int setupFlags, 
      Context context, Test test, BatchContext parent) throws InterruptedException {
    return new ErrorOutputBatchContext(isRecursive, context, test, parent, null, this);
  }

  public boolean endBatch(BatchContext b, Context context, boolean toolResult) throws InterruptedException {
    return BatchContextUtil.endErrorOutputBatchContext((ErrorOutputBatchContext)b, context, toolResult);
  }

  public boolean doApply(ToolUsable input, BatchContext batchContext, Context context) throws InterruptedException { 
    if (batchContext == null) {
        AppLogger.firewall("Could not get BatchContext!");
        return false;
    }
    ErrorOutputBatchContext bc = (ErrorOutputBatchContext)batchContext; // report errors 
    File outFile = null;
    try {
      // Both flags are set for the whole apply so getOutputFile leaves aliasing on; the finally
      // block clears them again whether writing succeeds or fails.
      properties.setInDoApply(true);
      input.setFileAliasing(true);
      String index = null;
      // The current data row's file string is passed as the index into path expansion, so each row
      // can produce its own file name.
      index = bc.getDataRetrievedRow().getFileString();
      outFile = getOutputFile(input, true, index, new BatchVariableResolver(bc));
      // A null output file with an empty target pattern means the input is skipped. Any other null
      // output file means the output path could not be resolved, and is reported as an error.
      if (outFile == null) {
        if (properties.getTargetPattern() == null || properties.getTargetPattern().length() == 0) {
          return true; // file can be skipped
        }
        // The exception has no message, so the catch below reports only the compound "error
        // writing" text with nothing appended.
        throw new IOException();
      }
      
      // A backup is made only when backups are on and the file already exists, and it is skipped
      // when PathExpander.requiresUnique reports true for the absolute target pattern.
      if (properties.getBackup() && outFile.exists()
          && !PathExpander.requiresUnique(properties.getAbsoluteTargetPattern(new BatchVariableResolver(bc)))) {
        try {
          createBackup(outFile);
        } catch (IOException e) {
          String message= WebtoolConstants.get("error.copying.file.compound", outFile.getAbsoluteFile());
          bc.report(new MiscError(null, -1, message, null, null), true);
          return false;
        }
      }
      // If the directory check fails, it has already reported a fatal error, so this method only
      // returns false.
      if (checkTargetDir(new BatchVariableResolver(bc), bc, properties, outFile)) {   
        writeFile(input, bc, outFile);
        App.logFile(outFile);
        return true;
      } else {
        return false;
      }
      
    } catch (NotSerializableException e) {
      String message = WebtoolConstants.get("java.object.is.not.serializable", e.getMessage());
      bc.report(new MiscError(null, -1, message, null, null), true);
      return false;
    } catch (IOException e) {
      // The message names the output file only when one was resolved; a cause such as "disk full"
      // is appended as a colon, a newline, four spaces and the text, followed by a final period.
      String errorString = outFile == null
                         ? WebtoolConstants.get("error.writing.from.compound", input)
                         : WebtoolConstants.get("error.writing.from.compound2", input, outFile.getName());
      String message = e.getMessage();
      if (message != null && !message.equals("")) {
        errorString += ":\n    " + message;
      }
      errorString += ".";
      bc.report(new MiscError(null, -1, errorString, null, null), true);
      return false;
    }finally{
      input.setFileAliasing(false);
      properties.setInDoApply(false);
    }
  }
  
  /**
   * Static so that other writers sharing FileWriterProperties can reuse it; a failed check is
   * reported as a fatal MiscError that carries the output path.
   */
  protected static boolean checkTargetDir(VariableResolver resolver, ErrorOutput errorOut, FileWriterProperties properties, File outFile) {
    if (!properties.checkTargetDir(resolver)) {
      String message = WebtoolConstants.get("cannot.create.output.compound2", outFile.getAbsolutePath());
      MiscError error = new MiscError(null, -1, message, null, null);
      error.setFatal(true);
      errorOut.report(error);
      return false;
    }
    return true;
  }

  /**
   * For example, out/report.txt is backed up as out/report.txt.bak; any older .bak file is deleted
   * first and the current file is then copied over.
   */
  private void createBackup(File outFile) throws IOException {
    File bakFile = new File(outFile.getParentFile(), outFile.getName() + ".bak");
    if (bakFile.exists()) {
      bakFile.delete();
    }
    FileUtil.copy(outFile, bakFile);
  }

  /**
   * The file is opened in append mode when that setting is on, otherwise it is truncated; the MIME
   * type of the input picks one of three writers.
   */
  private void writeFile(ToolUsable input, ErrorOutputBatchContext bc, File outFile) throws IOException, InterruptedException {
    OutputStream os = null;
    try {
      os = new FileOutputStream(outFile, properties.getAppend());
      if (getType(input).isText()) {
        // text
        writeText(input, os, bc);
      } else if (getType(input).equals(MIMEType.APPLICATION_SERIALIZED_JAVA)) {
        // The cast relies on every input with the serialized-Java MIME type being an ObjectUsable.
        writeJavaSerializable((ObjectUsable) input, os);
      } else {
        // binary
        writeBytes(input, os, bc);
      }
    } finally {
      // The writers below also close this stream through their wrappers, so this close is a final
      // guard in case opening a wrapper fails.
      if (os != null) {
        os.close();
      }
    }
  }

  /**
   * Copies the input stream to the file unchanged; closing the buffered output also flushes it and
   * closes the underlying file stream.
   */
  private void writeBytes(ToolUsable input, OutputStream os, ErrorOutputBatchContext bc) throws IOException, InterruptedException {
    BufferedInputStream in = null;
    BufferedOutputStream out = new BufferedOutputStream(os);
    try {
      in = new BufferedInputStream(getInputStream(input, bc));
      FileUtil.copy(in, out, false);
    } finally {
      FileUtil.close(in);
      FileUtil.close(out);
    }
  }

  private void writeText(ToolUsable input, OutputStream os, ErrorOutputBatchContext batchContext) throws IOException, InterruptedException {
    Reader reader = null;
    Writer writer = null;
    OutputStreamWriter osw = null;
    try {
      reader = getReader(input, batchContext);
      // Beautifying wraps the reader before encoding detection, so the detection runs on the
      // beautified reader.
      if (autoBeautify()) {
        reader = XMLUtil.attemptBeautify(reader);    
      }
      // Encoding is chosen in this order: UTF-8 when forced, else the encoding URLUtil detects
      // from the reader, else the preferences encoding.
      String encoding;
      if (properties.getEncodeUTF8()) {
        encoding = "UTF-8";
      } else {
        encoding = URLUtil.getEncoding(reader);
      }
      if (encoding == null) {
        encoding = PreferencesDependentUtil.getPreferencesEncoding();
      }
      osw = URLUtil.createOutputStreamWriter(os, encoding);
      writer = new BufferedWriter(osw);
      write(reader, writer);
    } finally {
      FileUtil.close(reader);
      FileUtil.close(writer);
      FileUtil.close(osw);
    }
  }

  /**
   * Writes the single object held by the input using standard Java serialization; reset clears the
   * stream's table of already-written objects before it is closed.
   */
  private void writeJavaSerializable(ObjectUsable objUsable, OutputStream os) throws IOException {
    ObjectOutputStream out = null;
    try {
       Object object = objUsable.getSpecific();
       out = new ObjectOutputStream(os);
       out.writeObject(object);
       out.reset();
    }finally {
      if (out != null) {
        out.close();
      }
    }
  }

  /**
   * Two writers are equal when their properties match and toolEquals holds; hashCode uses only the
   * name.
   */
  public boolean equals(Object obj) {
    if (!(obj instanceof WildCardFileWriter)) {
      return false;
    }
    WildCardFileWriter other = (WildCardFileWriter) obj;
    if (Util.equals(properties, other.properties) && toolEquals(obj)) {
      return true;
    }
    return false;
  }
  
  public int hashCode() {
    return(getName().hashCode());
  }
  
  public ToolControl getNewControl() {
    return new WildCardFileControl(this, properties);
  }

  /**
   * The version cases fall through on purpose: an older stream reads its newest field and then
   * every field of the older versions down to the target pattern, while version 9 reads the whole
   * properties block at once.
   */
  protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    int version = in.readIntVersion();
    if( version < 1 || version > VERSION) {
      throw new com.ellelia.util.UnsupportedVersion(version);
    } 
    super.readExternal(in);
    switch( version){
    case 8:
      properties.setAppend(in.readBoolean("append"));
    case 7:
      properties.setEncodeUTF8(in.readBoolean("encodeUTF8"));
    case 6:
      properties.setCreateDirectories(in.readBoolean("createDirectories"));
    case 5:
      // The relativePath flag from version 5 streams is read only to advance the stream; its value
      // is discarded.
      in.readBoolean("relativePath");
    case 4:
    // Version 4 added no field of its own, so it continues straight into the version 3 fields.
    case 3:
      properties.setBackup(in.readBoolean("backup"));
    case 2:
      String oldTargetDirectory = FileUtil.readUTF(in, "targetDirectory");
      // A stored directory becomes a RelativeLocation that is relative unless the path is
      // absolute; a directory without content leaves the property unset.
      if (StringUtil.hasContent(oldTargetDirectory)) {
        properties.setTargetDirectory(new RelativeLocation(oldTargetDirectory, this, !RelativeLocation.isAbsolutePath(oldTargetDirectory)));
      }
      properties.setOverrideInputDir(in.readBoolean("overrideInputDir"));
    case 1:
      properties.setTargetPattern(FileUtil.readUTF(in, "targetPattern"));
      break;
    case VERSION:
      properties = FileWriterProperties.readFrom(in, this);
      break;
    default:
      throw new UnsupportedVersion(version);
    }    

    // Streams older than version 4 get the default icon.
    if (version < 4) {
      setIconName(DEFAULT_ICON);
    }
  }

  public String getTargetPattern() {
    return properties.getTargetPattern();
  }
  
  public void setTargetPattern(String pattern) {
    properties.setTargetPattern(pattern);
  }
  
  public final RelativeLocation getTargetDirectory() {
    return properties.getTargetDirectory();
  }
  
  public final void setTargetDirectory(RelativeLocation dir) {
    properties.setTargetDirectory(dir);
  }
  
  public final boolean overrideInputDir() {
    return properties.getOverrideInputDir();
  }
  
  public final void setOverrideInputDir(boolean override) {
    properties.setOverrideInputDir(override);
  }
  
  public final boolean getBackup() {
    return properties.getBackup();
  }
  
  public final void setBackup(boolean backup) {
    properties.setBackup(backup);
  }
  
  public final boolean useEncodeUTF8() {
    return properties.getEncodeUTF8();
  }
  
  public final void setEncodeUTF8(boolean utf8) {
    properties.setEncodeUTF8(utf8);
  }
  
  public final void setCreateDirectories(boolean create) {
    properties.setCreateDirectories(create);
  }

  public final boolean getCreateDirectories() {
    return properties.getCreateDirectories();
  }

  public final void setAppend(boolean append) {
    properties.setAppend(append);
  }

  public final boolean append() {
    return properties.getAppend();
  }

  public final boolean autoBeautify() {
    return properties.getAutoBeautify();
  }
  
  /**
   * Copies one character at a time until read returns -1; writeText relies on this method, so a
   * subclass can override it to change the content.
   */
  protected void write(Reader reader, Writer writer) throws IOException {
    int c;
    while ((c = reader.read()) != -1) {
      writer.write(c);
    }
  }
  
  /**
   * The order of version, superclass data and then properties must match what readExternal reads.
   */
  protected void writeExternal(SerializationOutput out) throws IOException {
    out.writeIntVersion(VERSION);
    super.writeExternal(out);
    properties.writeOn(out);
  }

  public File getOutputFile(ToolUsable input, boolean complain) {
    return getOutputFile(input, complain, null, VariableResolverUtil.getDefaultResolver());
  }

  /**
   * The base name comes from the source reference, else the original file's name, else the URL
   * text, else the DataProvider identifier; other inputs are only logged, leaving the name null.
   */
  public File getOutputFile(ToolUsable input, boolean complain, String index, VariableResolver resolver) {
    try {
      input.setFileAliasing(true);
      File originalFile = getOriginalFile(input);
      String fileName = null;
      if (input instanceof SourceProvider) {
        WebItemReference ref = ((SourceProvider) input).getSourceReference();
        if (ref != null)
          fileName = ref.getName();
      }
      if (fileName == null) {
        if (originalFile != null) {
          fileName = originalFile.getName();
        } else if (input instanceof URLUsable) {
          fileName = ((URLUsable) input).toString();
        } else if(input instanceof DataProvider) {
        	fileName = ((DataProvider) input).getIdentifier();
        } else
          AppLogger.firewall(STR_UNSUPPORTED_INPUT_WILD_CARD_FILE_WRITER);
      }

      // An empty pattern always yields null, and the dialog is shown only when the caller asks for
      // complaints.
      if (properties.getTargetPattern() == null || properties.getTargetPattern().length() == 0) {
        if (complain) {
          JOptionPane.showMessageDialog(App.getAppConsole(),
              WebtoolConstants.get("requires.non.empty.compound", getName()), App.getAppName(), JOptionPane.ERROR_MESSAGE);
        }
        return null;
      }
      // The pattern and target directory are expanded against the base name and index, then
      // reduced to a file name by deriveFileName.
      PathExpander pathExpander = new PathExpander(fileName, properties.getParentTestName());
      fileName = FileUtil.deriveFileName(pathExpander.getExpandedPath(properties.getAbsoluteTargetPattern(resolver),
                                                        properties.getAbsoluteTargetDirectory(resolver), index));
      String parentDir = properties.getAbsoluteTargetDirectory(resolver);
      // The configured target directory is used only when overrideInputDir is set or the input has
      // no parent directory; otherwise the file goes beside its input.
      if (!properties.getOverrideInputDir() && originalFile != null
          && originalFile.getParent() != null) {
        parentDir = originalFile.getParent();
      }
      // With no directory at all, the directory of the tool's base file is used, or the user's
      // home directory when no base file exists.
      if (parentDir == null) {
        File base =  FileUtil.getBaseFile(this);
        if (base == null) {
          File home = FileSystemView.getFileSystemView().getHomeDirectory();
          parentDir = home.getPath();
        } else {
          if (!base.isDirectory()) {
            base = base.getAbsoluteFile().getParentFile();
          }
          parentDir = base.getPath();
        }
      }
      

      // Both the parent path and the final file are canonicalized where possible, so equal targets
      // compare equal.
      return FileUtil.attemptCanonicalFile(new File(FileUtil.attemptCanonicalPath(new File(parentDir)), fileName));
    
    }catch( FillwildException e) {
      Logger.getLogger().warn(e);
    }
    catch(IOException e){
      Logger.getLogger().warn(e);
    }
    finally{
      // Outside doApply the aliasing turned on above is switched off again; inside doApply it
      // stays on, because doApply clears it in its own finally block.
      if (!properties.getInDoApply()) {
        input.setFileAliasing(false);
      }
    }
    return null;
  }

  /**
   * The writer produces no error output or other output of its own to pass on to later tools.
   */
  public int hasErrorOutput(){
    return 0;
  }
  
 
  public boolean hasNonErrorOutput(){
    return false;
  }

  public FileWriterProperties getFileWriterProperties(){
    return properties;
  }
  
  public boolean isSuccessIndicator() {
    return false;
  }

  public void addDataSources(TopBatchContext context) {
    String dataSourceName = this.getDataSourceName();
    // The parent tool's data source is added only when it is named and in use, before the writable
    // sources and the superclass's sources.
    if(null != dataSourceName && this.isUsingGivenDataSource(dataSourceName)){
      DataSource source = this.getDataSource(dataSourceName);
      if(source != null){
        context.addDataSource(source);
      }
    }
    addWritableDataSources(context);
    super.addDataSources(context); 
  }
  
  protected boolean isUsingDataSource(Set<String> columnNames) {
    return properties.isUsingDataSource(columnNames);
  }
  
  /**
   * As FileWriter don't have its own data source name and data source added, 
   * we would use data source name of its source tool.
   */
  public String getDataSourceName() {
    String ret = null;
    // When no Tool is found on the parent branch, the method returns null.
    Tool tool = (Tool)BranchUtil.getBranch(getParentBranch(), Tool.class);
    if (tool != null) {
      ret = tool.getDataSourceName();
    }
    return ret;
  }
}
