/*
 * Compares each item that passes through a batch with an expected control. The work is handed to
 * one of four differs: binary, text, multi-XML and JSON. They sit in an array indexed by the mode
 * constants, and the `differ` field points at the active one, to which most accessors forward. Per
 * batch, beginBatch builds a DiffContext and checks the data source, doApply diffs each accepted
 * usable, and endBatch finishes the context and flushes the output tools. readExternal handles
 * stream versions 16 and 17 itself, sends older versions to the fall-through reader, and then
 * makes the text and XML differs share one control source.
 */
package webtool.diff;

import com.ellelia.api.Context;
import com.ellelia.app.App;
import com.ellelia.data.ControlKey;
import com.ellelia.data.DataSource;
import com.ellelia.data.DataSourceOwner;
import com.ellelia.data.VirtualDataSourceOwner;
import com.ellelia.file.FileProvider;
import com.ellelia.file.FileUtil;
import com.ellelia.file.WriteContext;
import com.ellelia.gui.ToolControl;
import com.ellelia.property.PropertyUserProvider;
import com.ellelia.reporting.Test;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.BatchUsable;
import com.ellelia.tool.NamedOutputProvider;
import com.ellelia.tool.OutputProvider;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolDescriptor;
import com.ellelia.tool.ToolManager;
import com.ellelia.tool.ToolUsable;
import com.ellelia.tool.TopBatchContext;
import com.ellelia.tool.URLUsable;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.DetailedMessageException;
import com.ellelia.util.IReplaceableConstants;
import com.ellelia.util.RelativeLocation;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.Replaceable;
import com.ellelia.util.RestorableState;
import com.ellelia.util.SearchField;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.xml.DTDException;
import com.ellelia.xml.XMLUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.MenuElement;

import webtool.app.WebtoolConstants;
import webtool.ecmascript.json.JSONDiffer;
import webtool.errview.ErrorProducer;
import webtool.errview.MiscError;
import webtool.site.WebItem;
import webtool.tool.DataProvider;
import webtool.tool.WebTool;
import webtool.xml.builder.XMLBuilder;

/**
 *  DiffTool allows one to compare the result of an operation with an expected
 *  result.
 */
public final class DiffTool extends WebTool
    implements NamedOutputProvider, ErrorProducer, PropertyUserProvider,
               Replaceable {

//    __________________________________________
//   |                                          |
//   |                  Fields                  |
//   |__________________________________________|
//

    private static final String STR_MISSING_DATA_SOURCE =
        WebtoolConstants.get("missing.data.source");
    /**
     * Name returned by getOutputProviderName for the message output of this tool.
     */
    private static final String STR_MESSAGES =
        WebtoolConstants.get("messages");
    /**
     * Category string returned by getReportType.
     */
    private static final String STR_REPORT_CATEGORY =
        WebtoolConstants.get("report.category.expected.content");

    /**
     *  Default icon.
     */
    public static final String DEFAULT_ICON = "Diff";

    /**
     * Opening wrapper appended to the batch context by beginBatch, only when the mode is XML and
     * the active differ is verbose.
     */
    private static final String NL_DIFF_RESULT = "<DiffResult>\n";
    /**
     * Closing wrapper appended by endBatch under the same XML-and-verbose condition, so a verbose
     * XML batch's output is enclosed between the two.
     */
    private static final String NL_DIFF_RESULT2 = "\n</DiffResult>\n";
    /**
     * Suffix added to the tool name to build the batch-local key that records whether outputs were
     * already written for this batch.
     */
    private static final String NL_OUTPUTS_FLUSHED = "_OUTPUTS_FLUSHED";
    /**
     * Element name used for each expected control written by writeControls.
     */
    private static final String NL_CONTROL = "Control";
    /**
     * Label from getModeAsString for XML mode, and also for any mode that is neither binary nor
     * text, JSON included.
     */
    private static final String NL_XML = "XML";
    private static final String NL_BINARY = "Binary";
    private static final String NL_TEXT = "Text";
    /**
     * Key for the mode integer in the stream and the attribute name in the written configuration.
     */
    private static final String NL_MODE = "mode";

    /**
     * Stream version written by writeExternal; readExternal accepts versions 1 through 17.
     */
    private static final int VERSION = 17;
    /**
     * Name passed to each differ's writeOn and AbstractDiffer.readFrom, so both directions use the
     * same key.
     */
    private static final String NL_DIFF_EXTERNAL_NAME = "DiffTool_RegressionControl";

    /**
     *  Binary differ.
     */
    public static final int BINARY = 0;
    /**
     *  Text differ.
     */
    public static final int TEXT = 1;
    /**
     *  XML differ.
     */
    public static final int XML = 2;
    /**
     *  JSON differ.
     */
    public static final int JSON = 3;

    /**
     * After construction this holds exactly four differs at indices BINARY, TEXT, XML and JSON. A
     * version 16 or 17 stream replaces it with an array of the stored size.
     */
    private AbstractDiffer[] differs;
    /**
     * Active differ. It starts as the text differ and is always one of the array entries unless
     * set through the package-private setMode.
     */
    private AbstractDiffer differ;

    /**
     * When true, hasErrorOutput reports 2 even if output tools exist.
     */
    private boolean showMessages = false;
    /**
     * Output tools that receive the batch result through DiffContext.writeToOutputs; duplicates
     * are kept out by addOutput.
     */
    private List<Tool> outputTools;
    /**
     * Transient cache of the application's ToolManager, looked up again after deserialization.
     */
    private transient ToolManager toolManager;
    /**
     * One-shot flag: when set, the next doApply clears it and reports success without diffing.
     */
    private transient boolean createdRegression = false;

//    __________________________________________
//   |                                          |
//   |                  Methods                 |
//   |__________________________________________|
//


    /**
     *  Constructor.
     */
    public DiffTool() {
        // Uses DEFAULT_ICON as the tool name and passes no control file to the differs.
        this(DEFAULT_ICON, null);
    }

    /**
     *
     * @param toolName tool name.
     * @param file control file.
     */
    public DiffTool(String toolName, RelativeLocation file) {
        super(toolName, DEFAULT_ICON);

        // Every differ is built with the same control file location; note that MultiXMLDiffer
        // takes its arguments in the opposite order.
        BinaryDiffer binary = new BinaryDiffer(this, file);
        TextDiffer text = new TextDiffer(this, file);
        MultiXMLDiffer xml = new MultiXMLDiffer(file, this);
        JSONDiffer json = new JSONDiffer(this, file);
        // Each differ is stored at the index of its mode constant, so setMode(int) and the fixed
        // lookups such as differs[XML] rely on this layout.
        differs = new AbstractDiffer [4];
        differs[BINARY] = binary;
        differs[TEXT] = text;
        differs[XML] = xml;
        differs[JSON] = json;

        // Text is the default active differ for a new tool.
        differ = text;
        outputTools = new ArrayList<Tool>();
    }

    /**
     *  Get ToolManager object.
     *  Created on first use.
     */
    private ToolManager getToolManager() {
        // Fetched lazily from the application features and cached; because the field is transient,
        // a deserialized tool fetches it again on first use.
        if (toolManager == null) {
            toolManager = (ToolManager) AppFeatureProvider.getAppFeature(
                ToolManager.class
            );
        }
        return toolManager;
    }

    /**
     *  Create batch context.
     */
    protected BatchContext createBatchContext(
        BatchUsable batchUsable, boolean isTopBatch, int setupFlags,
        Context context, Test test, BatchContext parentContext
    )
    throws InterruptedException {
        // Always creates a DiffContext. beginBatch, endBatch, doApply and flushOutputs all cast
        // the context to this type.
        return new DiffContext(
            isTopBatch, context, test, parentContext, this
        );
    }

    /**
     *  Begin batches.
     */
    public BatchContext beginBatch(
        BatchUsable batchUsable, boolean isTopBatch, int setupFlags,
        Context context, Test test, BatchContext parentContext
    ) throws InterruptedException {
        // The returned context is cast to DiffContext, which holds because createBatchContext
        // builds one.
        DiffContext diffContext = (DiffContext) super.beginBatch(
            batchUsable, isTopBatch, setupFlags,
            context, test, parentContext
        );
        String dataSourceName = getDataSourceName();
        // isUsingDS already reports a missing owner itself and returns false in that case. This
        // branch only runs when the active differ draws on the named data source.
        if (isUsingDS(dataSourceName, diffContext)) {
            DataSourceOwner owner = getDataSourceOwner();
            if ((owner == null) && isUsingDataSource(null)) {
                MiscError error = new MiscError (
                    null, STR_MISSING_DATA_SOURCE, null, null
                );
                diffContext.report(error, true);
            }
            else {
                // The data source is resolved by name from the owner found up the branch tree.
                DataSource data = owner.resolveDataSource(dataSourceName);
                if (data == null) {
                    // An unresolved data source resets the regression option type to 0 on the
                    // active differ.
                    differ.getRegressionOptions().setType(0);
                    // For a virtual owner, the missing-source error is raised only when the owner
                    // lists no additional columns for this tool's index; any listed column
                    // suppresses it.
                    if (owner instanceof VirtualDataSourceOwner) {
                        VirtualDataSourceOwner dataOwner = (VirtualDataSourceOwner) owner;
                        Vector <String> list = dataOwner.getAdditionalColumnNames(dataOwner.getIndex(this));
                        if (list == null || list.size() == 0) {
                            MiscError error = new MiscError (
                                null, STR_MISSING_DATA_SOURCE, dataSourceName, null
                            );
                            diffContext.report(error, true);
                        }
                    }
                }
            }
        }
        // Opens the verbose XML result wrapper that endBatch closes.
        if ((getMode() == XML) && isVerbose()) {
                diffContext.append (NL_DIFF_RESULT);
        }
        return diffContext;
    }

    /**
     *  End batches.
     */
    public boolean endBatch(BatchContext context, Context appcontext,
                            boolean success) throws InterruptedException {
        // Order matters here: finish folds pass/fail into success first, then the closing wrapper
        // is appended, outputs are flushed, and endBatches runs last with the combined result.
        DiffContext diffContext = (DiffContext) context;

        //get pass/fail information
        success &= diffContext.finish();

        //write test result
        if ((getMode() == XML) && isVerbose()) {
           // Closes the wrapper opened in beginBatch under the same condition.
           diffContext.append (NL_DIFF_RESULT2);
        }

        // flushOutputs may already have run earlier in the batch; its flag makes this call a no-op
        // in that case.
        success = flushOutputs(context, appcontext, success);
        // A failing endBatches turns the result false but never turns a failure into success.
        if (!diffContext.endBatches(appcontext, success)) {
            success = false;
        }
        return success;
    }

    /**
     *  Flushes the outputs.
     */
    public boolean flushOutputs(BatchContext context, Context appContext, boolean success)
    throws InterruptedException {
        // Writes outputs at most once per batch context. The done flag is stored in the context's
        // locals under the tool name plus NL_OUTPUTS_FLUSHED.
        DiffContext diffContext = (DiffContext) context;
        // The stored value is turned into a string before parsing, so an absent key reads as
        // "null" and parses false. For example, a tool named "Diff" checks key
        // "Diff_OUTPUTS_FLUSHED", and on the first call that key is unset.
        if (!Boolean.parseBoolean(String.valueOf(diffContext.getLocal(getName() + NL_OUTPUTS_FLUSHED)))) {
            // The flag is set before writing, so a second call skips writing even if the first
            // write failed.
            diffContext.putLocal(getName() + NL_OUTPUTS_FLUSHED, true);
            // writeToOutputs receives the current verdict and returns the possibly updated one.
            success = diffContext.writeToOutputs(outputTools, appContext, success);
        }
        return success;
    }

    /**
     *  Return true on successful pass. Indicates that this tool returns success or fail.
     */
    public boolean isSuccessIndicator() {
        // Always true, so this tool's pass or fail counts toward the test result.
        return true;
    }

    /**
     * Equality compares every differ by index, the active differ by its string form, the message
     * flag, the output list, the data source name and the inherited tool state.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DiffTool)) {
            return false;
        }
        DiffTool tool = (DiffTool) obj;
        // Iterates over this tool's differs and indexes the other tool's array with the same
        // positions.
        for (int i = 0; i < differs.length; i++) {
            if (!differs[i].equals(tool.differs[i])) {
                return false;
            }
        }
        return (
            (differ.toString().equals(tool.differ.toString())) &&
            (showMessages == tool.showMessages) &&
            (outputTools.equals(tool.outputTools)) &&
            (StringUtil.equals(getDataSourceName(), tool.getDataSourceName())) &&
            toolEquals(obj)
        );
    }

    public int hashCode() {
        // Uses only the name, so tools that differ only in differ settings share a hash.
        return getName().hashCode();
    }

    /**
     *  Compare the received result(s) with the expected result.
     */
    public synchronized boolean doApply(ToolUsable usable, BatchContext context, Context appcontext)
    throws InterruptedException {
        // A regression control created just before this call is not compared against itself; the
        // flag is consumed here so only one apply is skipped.
        if (createdRegression) {
            createdRegression = false;
            return true;
        }
        DiffContext diffContext = (DiffContext) context;

        // The error count is taken after start, so isSuccess can weigh it against the errors this
        // diff adds.
        diffContext.start(usable);
        int errorsBefore = diffContext.getErrors();

        //Check if current thread has been interrupted.
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
        // A usable that accepts rejects is not diffed and leaves success true.
        boolean success= true;
        try {
            if (accepts(usable)) {
                success = differ.doDiff(usable, diffContext, appcontext);
            }
        }
        catch (IOException e) {
            // IO failures become a MiscError tied to the usable's web item, with -1 as the
            // position value, and the verdict becomes false.
            MiscError error = new MiscError(getWebItemReference(usable), -1,
                                            e.getMessage(), null, null);
            diffContext.report(error);
            success = false;
        } catch (DetailedMessageException e1) {
            // Same as the IO case, but the exception's detailed message is also kept in the error.
            MiscError error = new MiscError(getWebItemReference(usable), -1,
                                            e1.getMessage(), null, e1.getDetailedMessage(), null);
            diffContext.report(error);
            success = false;
        } finally {
            // Runs even when doDiff throws InterruptedException, so the context is always closed
            // for this usable.
            diffContext.finish(success);
        }

        // The final verdict comes from the context, which also gets the output iterator and the
        // error count taken before the diff.
        success = diffContext.isSuccess(null, getOutputs(), success, false, errorsBefore);

        return(success);
    }


    /**
     *  Return true if this tool can process a given usable.
     */
    public boolean accepts(ToolUsable usable) {
        // Rejects null and anything when the active differ is not ready or the inherited check
        // fails; otherwise the checks below decide.
        boolean accept= false;
        if (usable != null) {
            if (isReady() && super.accepts(usable)) {
                // With input source 4 the usable's specific object must be a WebItem, whatever the
                // usable's own type.
                if ((differ.getInputSource()==4)
                    && !(usable.getSpecific() instanceof WebItem)) {
                    return false;
                }
                // Web items, data providers and URL usables are accepted without further checks.
                if ((usable instanceof WebItem) || (usable.getSpecific() instanceof WebItem)
                    || (usable instanceof DataProvider) || (usable instanceof URLUsable)) {
                    return true;
                }
                else if (usable instanceof FileProvider) {
                    // A file provider is accepted only if a file can be resolved with aliasing on.
                    // The finally block turns aliasing back off whether or not getFile throws.
                    try {
                        usable.setFileAliasing(true);
                        accept= getFile(usable, null) != null;
                    } finally {
                        usable.setFileAliasing(false);
                    }
                }
            }
        }
        // Usables of any other type, and file providers with no resolvable file, end up false.
        return(accept);
    }

//    ______________________________________________
//   |                                              |
//   |              Differ related methods          |
//   |______________________________________________|
//



    /**
     *  Get column name.
     */
    public String getColumnName() {
        // Column-related accessors act only on the active differ; readExternalOld is what sets the
        // same column on every differ.
        return(differ.getColumnName());
    }

    /**
     *  Set column name.
     *  @param columnName a column name in data source.
     */
    public void setColumnName(String columnName) {
        differ.setColumnName(columnName);
    }

    /**
     *  Get mode. Could be Binary, Text, XML or JSON.
     */
    public int getMode() {
        // Read from the active differ itself, so it stays correct after setMode(AbstractDiffer)
        // and after readExternal.
        return(differ.getMode());
    }

    /**
     *  Set mode.
     *  @param mode one of mode: BINARY, TEXT, XML and JSON.
     */
    public void setMode(int mode) {
        // Picks the differ by array index. A mode outside the array's range throws
        // ArrayIndexOutOfBoundsException, and the previous differ stays active.
        differ = differs[mode];
    }

    /**
     *  Set input source of the current differ.
     *  @param inputSource the input source.
     */
    public void setInputSource(int inputSource) {
        // Changes the input source only on the active differ; the other differs keep theirs.
        differ.setInputSource(inputSource);
    }

    /**
     *  Update the control of the current differ.
     */
    public boolean updateControl(ControlKey key, Object control) {
        return differ.updateControl(key, control);
    }

    public boolean canAcceptDataSource() {
        return(true);
    }

    /**
     *  Get DataSourceOwner.
     *  @return a DataSourceOwner.
     */
    private DataSourceOwner getDataSourceOwner() {
        // The owner is the nearest branch of type DataSourceOwner found from this tool, or null
        // when there is none.
        return((DataSourceOwner) BranchUtil.getBranch(this,
                                                      DataSourceOwner.class));
    }

    /**
     *  Get Differs.
     */
    public AbstractDiffer[] getDiffers() {
        // Returns the live array, so changes to its entries affect this tool.
        return differs;
    }

    /**
     *  Set mode
     */
    void setMode(AbstractDiffer differ) {
        // Makes any differ active, even one not in the array; getMode then reports that differ's
        // own mode.
        this.differ = differ;
    }

    /**
     *  Get verbose mode.
     */
    boolean isVerbose() {
        // Verbose is a property of each differ, so switching mode can change whether XML wrappers
        // are written.
        return(differ.isVerbose());
    }

    /**
     *  Set created regression.
     */
    public void setCreatedRegression(boolean b) {
        createdRegression = b;
    }

    /**
     *  Get created regression.
     */
    public boolean getCreatedRegression() {
        return createdRegression;
    }

    /**
     *  Get new tool control.
     */
    public ToolControl getNewControl() {
        return(new DiffToolControl(this));
    }

    /**
     *  Set the user of the tool.
     */
    public void configure(Branch branch) {
        // When configured directly under the application, the text and XML differs are made
        // non-verbose before the inherited configuration runs.
        if (branch == App.getApp()) {
            differs[TEXT].setVerbose(false);
            differs[XML].setVerbose(false);
        } // if
        super.configure(branch);
    }


//    ______________________________________________
//   |                                              |
//   |                  Output                      |
//   |______________________________________________|
//



    /**
     *  Add an output tool.
     */
    public void addOutput(RelocatableBranch branch) {
        // The tool is built from the branch by the ToolManager. A null result or a tool equal to
        // one already present is ignored.
        Tool tool = getToolManager().createTool(branch);
        if ((tool != null) && !outputTools.contains(tool)) {
            outputTools.add(tool);
        }
    }

    /**
     *  Add an output tool at specified index.
     *  @param branch a relocatable branch. Output tool is created based on 
     *  this branch.
     *  @param index the position in the list of outputs where the specified 
     *  output should be added.
     */
    public void addOutput(RelocatableBranch branch, int index) {
        // Same rules as addOutput, but the tool is inserted at the given position. An index
        // outside 0..size throws IndexOutOfBoundsException.
        Tool tool = getToolManager().createTool (branch);
        if ((tool != null) && !outputTools.contains (tool)) {
            outputTools.add (index, tool);
        }
    }

    /**
     *  Returns true if the given object is a valid output.
     */
    public boolean isValidOutput(Object output) {
        // Valid outputs are whatever the ToolManager can build a tool from.
        return getToolManager().canCreateToolFrom(output);
    }

    /**
     *  Create output from an output type.
     */
    public RelocatableBranch createOutput(Object output) {
        return(getToolManager().createTool(output));
    }

    /**
     *  Get outputs of the tool.
     */
    public Iterator<Tool> getOutputs() {
        return( outputTools.iterator() );
    }

    /**
     *  Get possible output types.
     */
    public Iterator<ToolDescriptor> getPossibleOutputs(Vector<?> outputs) {
        return getToolManager().getToolDescriptors();
    }

    /**
     *  Remove an output from the tool.
     */
    public void removeOutput(RelocatableBranch branch) {
        // Removes the first list entry equal to the given branch, so matching depends on the
        // tools' equals.
        outputTools.remove(branch);
    }

    /**
     *  Remove all outputs from the tool.
     */
    public void removeOutputs() {
        outputTools.clear();
    }

//    ______________________________________________
//   |                                              |
//   |         Data source related methods          |
//   |______________________________________________|
//



    /**
     *  Check if diff tool is ready.
     */
    public boolean isReady() {
        return differ.isReady();
    }

    /**
     *  Add data sources.
     */
    public void addDataSources(TopBatchContext context) {
        // Without an owner nothing is added, not even writable or inherited sources.
        DataSourceOwner owner = getDataSourceOwner();
        if (owner != null) {
            DataSource ds = owner.resolveDataSource(getDataSourceName());
            // This tool's own data source is added only when it resolves and the active differ
            // uses its columns.
            if ((ds != null) && isUsingDS(ds)) {
                context.addDataSource(ds);
            }
            // Writable and inherited data sources are added whether or not the own source was
            // added.
            addWritableDataSources(context);
            super.addDataSources(context);
        }
    }

    /**
     * Check if a writable data source is used.
     */
    public boolean usesWritableDataSource(String dataSourceName) {
        DataSource ds = getDataSource(dataSourceName);
        if (ds != null) {
            // True only when the source is writable and the active differ uses at least one of its
            // writable columns, as judged by isUsingDataSource.
            if (ds.isWritable()
                    && differ.isUsingDataSource(new TreeSet<String>(ds.getWritableColumnNames()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check if data source is directly used.
     */
    public boolean directlyUsesDataSource(String dataSourceName) {
        // Direct use means the differ uses the named source and that name is this tool's
        // configured data source name, or the inherited check says so.
        return
            (isUsingDS(dataSourceName, null)
             && StringUtil.equals(dataSourceName, getDataSourceName())) ||
            super.directlyUsesDataSource(dataSourceName);
    }

    /**
     *  Add data source referenced columns.
     */
    public void addReferencedColumnNames(Set<String> set) {
        super.addReferencedColumnNames(set);
        // The active differ's column, when set, is added to the set of referenced columns.
        String columnName = getColumnName();
        if (columnName != null) {
            set.add(columnName);
        }
    }

    /**
     *  Check if this diff tool is using data source.
     */
    private boolean isUsingDS(String dataSourceName, DiffContext diffContext) {
        // Passing a null context only checks; passing a context also reports a missing owner when
        // the differ would need a data source.
        DataSourceOwner owner = getDataSourceOwner();
        if (owner == null) {
            if ((diffContext != null) && isUsingDataSource(null)) {
                MiscError error = new MiscError(
                    null, STR_MISSING_DATA_SOURCE, null, null);
                diffContext.report(error, true);
            }
            return(false);
        }
        // The name is resolved against the owner, and the result, which may be null, is checked by
        // column set.
        DataSource ds = owner.resolveDataSource(dataSourceName);
        return (isUsingDS(ds));
    }

    /**
     *  Check if a certain data source is used.
     */
    private boolean isUsingDS(DataSource ds) {
        // Column names are copied into a sorted set. A null source, or one with no column list, is
        // checked with a null set instead.
        if ((ds != null) && (ds.getColumnNames() != null)) {
            return(isUsingDataSource(new TreeSet(ds.getColumnNames())));
        }
        else {
            return(isUsingDataSource(null));
        }
    }

    /**
     *  Check if data source is used.
     */
    protected boolean isUsingDataSource(Set<String> colNames) {
        // Each differ decides from the column set, or from null, whether it reads from the data
        // source.
        return differ.isUsingDataSource(colNames);
    }

//    ______________________________________________
//   |                                              |
//   |                 Other methods                |
//   |______________________________________________|
//



    public void addSpecificPopupMenuItems (MenuElement parent) {
        addSpecificPopupMenuItems (this, parent);
    }

    public int hasErrorOutput() {
        // getMessageOutputs returns this tool, so the check looks at outputTools. With no output
        // tools, or with messages shown, the result is 2; otherwise it is 1.
        if (showMessages
            || !getMessageOutputs().getOutputs().hasNext()) {
           return(2);
        }
        else {
           return(1);
        }
    }

    /**
     *  Return true if this tool have a non-error output.
     */
    public boolean hasNonErrorOutput() {
        // Always false: only messages count as this tool's output, not a normal result.
        return(false);
    }

    /**
     *  Get message outputs
     */
    public OutputProvider getMessageOutputs() {
        return(this);
    }

    /**
     *  Get show message
     */
    public boolean getShowMessages() {
        return(showMessages);
    }

    /**
     *  Set show message
     */
    public void setShowMessages(boolean showMessages) {
        this.showMessages = showMessages;
    }

    /**
     *  Get output provider name
     */
    public String getOutputProviderName() {
        return (STR_MESSAGES);
    }

    /**
     *  Get property users
     */
    public Vector<AbstractDiffer> getPropertyUsers() {
        // Only the XML differ is offered as a property user, whatever the active mode.
        Vector<AbstractDiffer> ret = new Vector<AbstractDiffer>();
        ret.add(differs[XML]);
        return (ret);
    }

    /**
     *  Read tool from stream
     */
    protected void readExternal(SerializationInput in) throws IOException,
                                             ClassNotFoundException {
        // Versions outside 1..17 are rejected before anything is read.
        byte version = in.readByteVersion();
        if ((version < 1) || (version > 17)) {
            throw (new UnsupportedVersion (version));
        }
        // Outputs are cleared first because the old-format paths append to the existing list.
        outputTools.clear();
        super.readExternal (in);
        int size;
        switch (version) {
        case 16:
        case 17:
            // Versions 16 and 17 store the differ count, then each differ, and the array is
            // rebuilt at that size.
            size = in.readInt("differsSize");
            differs = new AbstractDiffer [size];
            AbstractDiffer readDiffer;
            for (int i = 0; i < size; i++) {
                readDiffer = AbstractDiffer.readFrom (in, this, NL_DIFF_EXTERNAL_NAME);
                // A stored LiteralXMLDiffer is replaced by a MultiXMLDiffer built on its control
                // source. If that throws DTDException, a MultiXMLDiffer with an empty
                // ControlSource is used instead.
                if (readDiffer instanceof LiteralXMLDiffer) {
                    try {
                        readDiffer = new MultiXMLDiffer (readDiffer.getControlSource(),this);
                    } catch (DTDException dte) {
                        readDiffer = new MultiXMLDiffer (new ControlSource(),this);
                    }
                }
                differs[i] = readDiffer;
            }
            // The stored mode indexes the rebuilt array, so it must be below the stored differ
            // count.
            differ = differs [in.readInt(NL_MODE)];
            showMessages = in.readBoolean("showMessages");
            size = in.readInt("outputToolsSize");
            outputTools = new ArrayList<Tool>(size);
            for (int i = 0 ; i < size ; i++) {
                outputTools.add (Tool.readFrom (in, this));
            }
            // Only version 16 carries the data source name at this point in the stream.
            if (version<17) {
                setDataSourceName(FileUtil.readUTF(in, "dataSourceName"));
            }
            break;
        default:
            // Versions 1 to 15 go to readExternalOld, which works on the differs built by the
            // constructor.
            readExternalOld (in, version);
        }
        
        // Afterwards text and XML share one control source. In text mode the XML differ takes the
        // text differ's source; in any other mode, binary or JSON included, the text differ takes
        // the XML differ's.
        if (getMode() == TEXT) {
            differs[XML].setControlSource(differs[TEXT].getControlSource());
        }
        else {
             differs[TEXT].setControlSource(differs[XML].getControlSource());
        }
    }

    /**
     *  Write tool to stream
     */
    protected void writeExternal(SerializationOutput out) throws IOException {
        // The write order must match what readExternal reads for version 17: version, inherited
        // state, differ count, differs, mode, message flag, output count, outputs.
        out.writeByteVersion(VERSION);
        super.writeExternal (out);
        out.writeInt(differs.length, "differsSize");
        for (int i = 0; i < differs.length; i++) {
            differs[i].writeOn(out, NL_DIFF_EXTERNAL_NAME);
        }
        out.writeInt(getMode(), NL_MODE);
        out.writeBoolean(showMessages, "showMessages");
        out.writeInt(outputTools.size(), "outputToolsSize");
        for (Iterator<Tool> it = outputTools.iterator(); it.hasNext();) {
            it.next().writeOn(out);
        }
    }

    /**
     *  Read tool from old version file.
     *  Newer versions fall through to the parts shared with older ones.
     */
    private void readExternalOld(SerializationInput in, byte version)
        throws IOException, ClassNotFoundException {
        // Cases fall through on purpose: each version reads its own extra fields and then
        // continues into the older layout. Versions below 9 never read verbose, so it stays true.
        boolean verbose = true;
        switch (version) {
        case 15:
            // Version 15 may carry an XML builder, which becomes the control of the multi-XML
            // differ's sub-differ at index 1.
            if (in.readBoolean ("xmlBuilder")) {
                XMLBuilder xmlBuilder = XMLBuilder.readFrom (in, this);
                if (differs[XML] instanceof MultiXMLDiffer) {
                    ((MultiXMLDiffer)differs[XML]).getXMLDiffer (1).updateControl(
                        ControlKey.SINGLE_CONTROL_KEY, xmlBuilder);
                }
            }
        case 14: {
            // Ignored XPaths are objects from version 14 on; the ignoringEncoding flag that
            // follows is read and discarded.
            int numIgnored = in.readInt ("numIgnored");
            if (numIgnored > 0) {
                Vector<IgnoredXPath> ignoredXPaths = new Vector<IgnoredXPath> (numIgnored);
                for (int i = 0; i < numIgnored; i++) {
                    ignoredXPaths.add (IgnoredXPath.readFrom (in));
                }
                ((XMLDiffer)differs[XML]).setIgnoredXPaths (
                    ignoredXPaths);
            }
            in.readBoolean ("ignoringEncoding");
        }
        case 13:
            // Only version 13 stores ignored XPaths as plain strings; each is wrapped in an
            // IgnoredXPath with the fixed arguments shown.
            if (version == 13) {
                int numIgnoredXPaths = in.readInt ("numIgnoredXPaths");
                if (numIgnoredXPaths > 0) {
                    Vector<IgnoredXPath> ignoredXPaths = new Vector<IgnoredXPath> (numIgnoredXPaths);
                    for (int i = 0; i < numIgnoredXPaths; i++) {
                        IgnoredXPath ignoredXP = new IgnoredXPath (in.readUTF ("ignoredXPath"), 15, null);
                        ignoredXPaths.add (ignoredXP);
                    }
                    ((XMLDiffer)differs[XML]).setIgnoredXPaths (ignoredXPaths);
                }
            }
        case 12:
            // A set flag means SOAP parameters follow, which are read by the SOAP feature when it
            // is present.
            if (in.readBoolean("")) {
                SoapDiffInterface readSoap = (SoapDiffInterface) 
                    AppFeatureProvider.getAppFeature(SoapDiffInterface.class);
                if (readSoap != null) {
                    readSoap.readSoapParameter(in, this, differs);
                }
                else {
                    // Without the SOAP feature, only a firewall message is logged.
                    String NL_CANNOT_FIND = "Cannot find SoapInterface object.";
                    AppLogger.firewall(NL_CANNOT_FIND);
                }
            }
        case 11: {
            // Version 11 and later store one data source column, which is applied to every differ.
            setDataSourceName(FileUtil.readUTF(in, "dataSourceName"));
            String dataSourceColumn = FileUtil.readUTF(in, "dataSourceColumn");
            for (int i = 0; i < differs.length; i++) {
                differs[i].setColumnName(dataSourceColumn);
            }
        }
        case 10:
            showMessages = in.readBoolean ("showMessages");
        case 9:
            verbose = in.readBoolean ("verbose");
        case 8:
        case 7:
        case 6:
        case 5: {
            // The stored DiffMode selects binary or text directly. Any other mode selects the XML
            // differ and, on a multi-XML differ, sets sub-mode 2 for SOAP, 1 for form XML and 0
            // otherwise.
            DiffMode mode = DiffMode.readFrom (in);
            if (mode == DiffMode.BINARY) {
                differ = differs[BINARY];
            }
            else if (mode == DiffMode.TEXT) {
                differ = differs[TEXT];
            }
            else {
                differ = differs[XML];
                if (differ instanceof MultiXMLDiffer) {
                    MultiXMLDiffer diff = (MultiXMLDiffer) differs[XML];
                    if (mode == DiffMode.SOAP) {
                        diff.setMode(2);
                    }
                    else if (mode == DiffMode.FORM_XML) {
                        diff.setMode(1);
                    }
                    else {
                        diff.setMode(0);
                    }
                }
            }
        }
        case 4:
            // Version 4 predates DiffMode and stores only a binary-or-XML flag.
            if (version == 4) {
                boolean binary = in.readBoolean ("isBoolean");
                if (binary) {
                    differ = differs[BINARY];
                }
                else {
                    differ = differs[XML];
                }
            }
            // A binary differ's control object is stored inline here; other differs have nothing
            // at this position.
            if (differ == differs[BINARY]) {
                ((BinaryDiffer)differ).updateControl(
                    ControlKey.SINGLE_CONTROL_KEY, in.readObject ("control"));
            }
        case 3: {
            // A relative diff file path is resolved against the directory of this tool's base file
            // and kept relative; an absolute path stays absolute. For example, "expected.txt"
            // becomes expected.txt in that directory.
            String diffFileString = FileUtil.readUTF(in, "diffFileString");
            if (diffFileString != null) {
                File file = new File(diffFileString);
                boolean persistAsRelativePath = true;
                if (file.isAbsolute()) {
                    persistAsRelativePath = false;
                }
                else {
                    file = new File(FileUtil.getBaseFile(this).getParentFile(), diffFileString);
                }
                // Every differ gets its own RelativeLocation for the same canonical path.
                for (int i = 0; i < differs.length; i++) {
                    differs[i].setFile(new RelativeLocation(
                        FileUtil.attemptCanonicalPath(file), differs[i], persistAsRelativePath));
                }
            }
            int numOutputs = in.readInt("numOutputs");
            for (int i = 0 ; i < numOutputs ; i++) {
                outputTools.add(Tool.readFrom(in, this));
            }
            // A legacy string field is read and discarded to keep the stream aligned.
            in.readString("");
            byte inputSource;
            // Before version 8 the source is a boolean. True means inline text with the differ's
            // direct input source, giving code 0; false means input source 2, giving code 1. From
            // version 8 on the old code is stored as a byte.
            if (version < 8) {
                boolean useCompareText = in.readBoolean ("useCompareText");
                if (useCompareText) {
                    differ.setInputSource (differ.getDirectInputSource());
                    inputSource = 0;
                }
                else {
                    differ.setInputSource (2);
                    inputSource = 1;
                }
            }
            else {
                inputSource = in.readByte ("inputSource");
            }
            
            // Inline compare text is in the stream when the old code is 0, except for binary
            // differs from version 8 on. Before version 6 it is a short string; from version 6 on
            // it is a long string.
            if(inputSource == 0 && (version < 8 || differ != differs[BINARY])) {
                String compareText;
                if (version < 6) {
                    compareText = in.readString ("compareText");
                }
                else {
                    compareText = in.readLongString ("compareText");
                }
                
                // The text becomes the control only for the text differ, a literal XML differ, or
                // a multi-XML differ whose current sub-differ is 0; otherwise it is read and
                // dropped.
                if((differ == differs[TEXT]) || (differ instanceof LiteralXMLDiffer) ||
                    (differ instanceof MultiXMLDiffer &&
                    (((MultiXMLDiffer)differ).getCurrentXMLDifferIndex() == 0)) ) {
                    differ.updateControl(ControlKey.SINGLE_CONTROL_KEY, compareText);
                }
            }
            
            // Old codes are mapped to current input sources: 0 becomes 1 for binary and 0
            // otherwise, 1 becomes 2, 2 becomes 4, 3 stays 3, and any other code is rejected as an
            // unsupported version.
            switch (inputSource) {
                case 0:
                    if(differ == differs[BINARY]) {
                        differ.setInputSource (1);
                    }
                    else {
                        differ.setInputSource (0);
                    }
                    break;
                case 1:
                    differ.setInputSource (2);
                    break;
                case 2:
                    differ.setInputSource (4);
                    break;
                case 3:
                    differ.setInputSource (3);
                    break;
                default:
                    throw(new UnsupportedVersion(version));
            }
            // The verbose value read at version 9 and later, or the default true, is applied to
            // every differ.
            for(int i=0; i< differs.length; i++) {
                differs[i].setVerbose(verbose);
            }
            // Versions 3 through 15 stop here; the outputs and file of versions 1 and 2 use a
            // different layout.
            break;
        }
        case 2: {
            // Version 2 adds a list of output tools ahead of the version 1 fields.
            int num = in.readInt("numOutputs");
            for (int i = 0 ; i < num ; i++) {
                outputTools.add(Tool.readFrom(in, this));
            }
        }
        case 1:
            // Only versions 1 and 2 reach this point, so they always use the text differ.
            if (version <= 3) {
                differ = differs[TEXT];
            }
            // A legacy string field is read and discarded.
            in.readString("");
            // Version 1 and 2 files are stored as a serialized File and are always kept relative.
            if (in.readBoolean("writeDiffFile")) {
                File diffFile = (File) in.readObject("diffFile");
                differ.setFile(new RelativeLocation(
                    FileUtil.attemptCanonicalPath(diffFile), differ, true));
            }
            // Inline compare text means input source 1 for binary and 0 otherwise; its absence
            // means input source 2.
            if (in.readBoolean("useCompareText")) {
                if (differ == differs[BINARY]) {
                    differ.setInputSource (1);
                }
                else {
                    differ.setInputSource (0);
                }
            }
            else {
                differ.setInputSource (2);
            }
            break;
        default:
            // Any version with no case here is rejected.
            throw(new UnsupportedVersion(version));
        }
    }

    /**
     * Whether the control file path is persisted as a relative path.
     */
    protected boolean getPersistAsRelativePath() {
        // Relative persistence follows the active differ only.
        return differ.isRelativePath();
    }

    /**
     *  Get diff file
     */
    public RelativeLocation getDiffFile() {
        // Returns the active differ's control file, or whatever it holds when none is set.
        return differ.getFile();
    }

    /**
     *  Ignore diff
     */
    public IgnoredDiff ignoreDiff(IgnoredDiff ignoredDiff) {
        // Ignored diffs act on the active differ only, so switching mode does not carry them over.
        return differ.ignoreDiff(ignoredDiff);
    }

    /**
     *  Check if diff was ignored
     */
    public boolean hasIgnoredDiff(IgnoredDiff ignoredDiff) {
        return differ.hasIgnoredDiff(ignoredDiff);
    }

    /**
     *  Set ignored diff list
     */
    public void setIgnoredDiffs(Vector<? extends IgnoredDiff> ignoredDiffList) {
        differ.setIgnoredDiffs(ignoredDiffList);
    }

    //    __________________________________________
    //   |                                          |
    //   |           Reporting methods              |
    //   |__________________________________________|
    //


    /**
     *  Get the report type.
     */
    public String getReportType() {
        return(STR_REPORT_CATEGORY);
    }

    public String getModeAsString() {
        // Only binary and text have their own labels; XML, JSON and any other mode all give "XML".
        if (getMode () == BINARY) {
            return(NL_BINARY);
        }
        else if (getMode () == TEXT) {
            return(NL_TEXT);
        }
        return(NL_XML);
    }

    /**
     *  Write configuration attributes.
     */
    public void writeConfigurationAttributes(Writer out, WriteContext context)
        throws IOException {
        // The mode label is written as an attribute named by NL_MODE.
        out.write (XMLUtil.getAttribute(NL_MODE, getModeAsString()));
    }

    public void writeAuxiliaryData(Writer out, WriteContext context)
        throws IOException {
        // Controls are written only when the write context asks for regression controls.
        if (context.isRegressionControls()) {
            writeControls(out);
        }
    }

    /**
     *  Write controls to stream
     */
    private void writeControls(Writer writer) throws IOException {
        String control;
        // One Control element is written for each control index of the active differ, each
        // beautified where possible and converted to XML text.
        int controlCount = differ.getControlCount();
        for (int controlIndex = 0; controlIndex < controlCount; controlIndex++) {
            control = getControlString(controlIndex);
            writer.write(XMLUtil.createElement(NL_CONTROL,
                                               XMLUtil.toXML(XMLUtil.attemptBeautify(control),
                                                             true)));
        }
    }
    /**
     *  Get control string
     */
    private String getControlString(int controlIndex) {
        String control = null;
        // A null control source gives null for every index.
        ControlSource source = differ.getControlSource();
        if (source != null) {
            // Text and binary sources give per-index content. File and data-source sources give
            // the same label for every index, such as "File: " plus the path.
            if (source.isText()) {
                control = source.getTextControlContent(controlIndex);
            }
            else if (source.isFile()) {
                control = "File: "+source.getFile().toString();
            }
            else if (source.isDataSource()) {
                control = "Parameterized: "+source.getColumnName();
            }
            else if (source.isBinary()) {
                control = source.getBinaryControlContent(controlIndex);
            }
            else {
                // An unrecognised source kind is logged and gives an empty string.
                AppLogger.firewall("Type of source not found!");
                control = "";
            }
        }
        return(control);
    }

    /**
     *  Get expected result
     */
    public String getExpectedResult() {
        // Each control is followed by a newline, and a null control is appended as the text
        // "null". For example, two text controls "a" and "b" give "a\nb\n".
        StringBuffer sb = new StringBuffer();
        String control;
        int controlCount = differ.getControlCount();
        for (int controlIndex = 0; controlIndex < controlCount; controlIndex++) {
            control = getControlString(controlIndex);
            sb.append(control).append('\n');
        }
        return(sb.toString());
    }

    /**
     * Get actual result
     */
    public String getActualResult(ToolUsable usable, BatchContext context) {
        BufferedReader buffReader = null;
        String ret = "";
        try {
            // A usable whose specific object is a File yields just the file name, and a URL usable
            // yields the URL text; neither is read.
            if (usable.getSpecific() instanceof File) {
                ret = ((File)usable.getSpecific()).getName();
            }
            else if (usable instanceof URLUsable) {
                URL url = (URL)((URLUsable)usable).getSpecific();
                ret = url.toString();
            }
            else {
                // Data providers read through the batch context, while web items read on their
                // own. Any other usable leaves buffReader null and the result empty.
                if (usable instanceof DataProvider) {
                    buffReader = new BufferedReader
                        (((DataProvider)usable).getReader(context));
                }
                else if (usable instanceof WebItem) {
                    buffReader = new BufferedReader
                        (((WebItem)usable).getReader());
                }
                if (buffReader != null) {
                    String line;
                    StringBuffer buff = new StringBuffer();
                    // readLine drops line endings and the lines are joined with nothing between
                    // them, so content "a\nb" becomes "ab".
                    while ((line = buffReader.readLine()) != null) {
                        buff.append(line);
                    }
                    ret = buff.toString();
                }
            }
        }
        catch (IOException ex) {
            ret = null;
        } catch (InterruptedException ex2) {
            ret = null;
            // The interrupt flag is restored so callers can still see the interruption.
            Thread.currentThread().interrupt();
        } finally {
            if (buffReader != null) {
                try {
                    // Errors while closing are ignored, so they do not change a result that was
                    // already read.
                    buffReader.close();
                }
                catch (IOException ex) {
                }
            }
        }
        // After an IO error or interruption, the result is null, so no partial result is shown.
        return(ret);
    }

    /**
     * Get temporary tools state
     */
    public RestorableState getState() {
        // A new state object is built from the current tool on each call.
        return(new DiffToolState(this));
    }

    //    __________________________________________
    //   |                                          |
    //   |              Replaceable Methods         |
    //   |__________________________________________|
    //


    public List<String> getReplaceHistory() {
        // No replace history is kept.
        return(null);
    }
    
    public String getReplaceableName() {
        // The replaceable name is the fixed DEFAULT_ICON value "Diff", not the tool's own name.
        return (DEFAULT_ICON);
    }

    public boolean isDataSource() {
        return(false);
    }
    
    public List<SearchField> getSearchFields() {
        // Search fields come from the active differ only.
        return(differ.getSearchFields());
    }
    
    public List<String> getSearchFieldNames() {
        // Field names cover the literal control and the XML and form-XML differs whatever the
        // active mode. SOAP names are added only when the SOAP feature is available.
        List<String> changeable = new ArrayList<String>();
        changeable.add(IReplaceableConstants.LITERAL_REGRESSION_CONTROL);
        changeable.addAll(XMLDiffer.getSearchFieldNames());
        changeable.addAll(FormXMLDiffer.getFormXMLDifferSearchFieldNames());
        SoapDiffInterface soapDiff = (SoapDiffInterface) AppFeatureProvider.getAppFeature(SoapDiffInterface.class);
        if (soapDiff != null) {
            changeable.addAll(soapDiff.getSoapDifferSearchFieldNames());
        }
        return(changeable);
    }

    /**
     *  Set regression options
     */
    public void setRegressionOptions(RegressionOptions options) {
        // Regression options, control clearing and the default extension all act on the active
        // differ only.
        differ.setRegressionOptions(options);
    }

    public void clearControls() {
        differ.clearControls();
    }

    /**
     *  Get default control file extension
     */
    protected String getDefaultControlFileExtension() {
        return(differ.getDefaultControlFileExtension());
    }

}

/*
eof
*/
