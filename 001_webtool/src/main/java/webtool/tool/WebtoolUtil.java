/*
 * Static helpers for running tools in batches: they decide whether a run takes the
 * high-performance path, name an input source, attach error outputs to batch contexts, start
 * batches for output providers, pull text from objects, list recent-file providers, run the
 * scripted data-source method and apply a tool to one input. The public initBatch with a parent
 * picks up the parent's output and passes it to the second initBatch. That overload calls
 * createErrorOutput when no output was given, begins batches through the private dispatcher, then
 * calls setErrorOutputs and setReportTestAuxErrors over the context tree. No mutable state is
 * shared; the only fields are two string constants.
 */
package webtool.tool;

import com.ellelia.api.Context;
import com.ellelia.api.UserMethodException;
import com.ellelia.app.App;
import com.ellelia.data.DataSource;
import com.ellelia.file.FileUtil;
import com.ellelia.file.RecentFilesProvider;
import com.ellelia.file.VirtualizeFileUtil;
import com.ellelia.gui.ResultWindow;
import com.ellelia.scripting.ScriptingUtil;
import com.ellelia.scripting.UserCode;
import com.ellelia.scripting.UserMethod;
import com.ellelia.scripting.UserMethodIdentifier;
import com.ellelia.tool.AbstractSerializableOutputObject;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.BatchContextIterator;
import com.ellelia.tool.BatchUsable;
import com.ellelia.tool.OutputProvider;
import com.ellelia.tool.OutputProviderBatchContext;
import com.ellelia.tool.OutputProviderProvider;
import com.ellelia.tool.OutputToolReferenceOutputProvider;
import com.ellelia.tool.SingleBatch;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolUsable;
import com.ellelia.tool.ToolUtil;
import com.ellelia.tool.TopBatchContext;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.Sorter;
import com.ellelia.util.VectorUtil;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.errview.EmptyErrorStream;
import webtool.errview.ErrorContainer;
import webtool.errview.ErrorContext;
import webtool.errview.ErrorOutput;
import webtool.errview.ErrorOutputManager;
import webtool.errview.ErrorView;
import webtool.errview.ErrorViewUser;
import webtool.packet.TextUsable;
import webtool.site.WebItem;
import webtool.util.LoadTestStatusIndicator;

public class WebtoolUtil
{
    /**
     * Logged through the firewall, with the tool's class name, when a tool that has non-error
     * output reaches createErrorOutput.
     */
    private static final String NL_NON_ERROR_OUTPUT_TOOLS = "Non ErrorOutput tools cannot own ErrorOutputs!";
    /**
     * Name of the user-code method that addDataSourcesScripted looks up and evaluates; it is also
     * inserted into the messages shown when that method fails or returns an unusable value.
     */
    private static final String NL_ADD_DATA_SOURCES = "addDataSources";

    /**
     * Uses the full check, so a headless app or a virtual-asset branch also counts, not just load
     * testing.
     */
    public static boolean requireHighPerformance(Branch branch)
    {
        return requireHighPerformance(branch, false);
    }

    /**
     * Each check runs only while the result is still false: load testing, then load-test test
     * mode, then (unless excludeVirtualize) a UI-less app, then a branch whose base location is a
     * virtual asset. Example: not load testing, excludeVirtualize false, app without UI gives true
     * without ever resolving the branch.
     */
    public static boolean requireHighPerformance(Branch branch, boolean excludeVirtualize)
    {
        boolean ret = LoadTestStatusIndicator.isLoadTesting();

        if (!ret)
        {
            ret = LoadTestStatusIndicator.isLoadTestingTestMode();
        }

        if (excludeVirtualize)
        {
            return ret;
        }

        if (!ret)
        {
            // A null app counts as not headless, so the check moves on to the branch.
            App app = App.getApp();
            ret = app != null && !app.hasUI();
        }

        if (!ret)
        {
            BaseLocation loc = BranchUtil.getBaseLocation(branch);
            ret = loc != null && VirtualizeFileUtil.isVirtualAsset(loc);
        }

        return ret;
    }

    /**
     * The input's specific object is tested before the input's own type, so a DataProvider or
     * WebItem whose specific object is a File is named by its path. Returns null when no case
     * matches.
     */
    public static String getSourceName(ToolUsable input, File baseFile, boolean relativePath)
    {
        String name = null;
        Object specific = input.getSpecific();
        if (specific instanceof File)
        {
            File file = (File) specific;
            try
            {
                // A relative path needs both a base file and the relativePath flag; otherwise the
                // canonical path is used.
                if (baseFile != null && relativePath)
                {
                    name = FileUtil.getRelativePath(baseFile, file);
                }
                else
                {
                    name = file.getCanonicalPath();
                }
            }
            catch (IOException e)
            {
                // If resolving the path fails, the path as stored in the File is used, so a File
                // input still gets a name.
                AppLogger.logException(e);
                name = file.getPath();
            }
        }
        else if (input instanceof DataProvider)
        {
            name = ((DataProvider) input).getIdentifier();
        }
        else if (input instanceof WebItem)
        {
            name = ((WebItem) input).getName();
        }
        return name;
    }

    /**
     * Visits every context BatchContextIterator yields from context. It replaces a manager's
     * output only when that output is missing or is not an ErrorView, so an ErrorView already
     * attached stays in place.
     */
    public static void setErrorOutputs(BatchContext context, ErrorOutput output)
    {
        for (BatchContextIterator iterator = new BatchContextIterator(context); iterator.hasNext();)
        {
            BatchContext child = (BatchContext) iterator.next();
            if (child instanceof ErrorOutputManager)
            {
                ErrorOutput out = ((ErrorOutputManager) child).getOutput();
                if (out == null || !(out instanceof ErrorView))
                {
                    ((ErrorOutputManager) child).setOutput(output);
                }
            }
        }
    }

    /**
     * Only turns the flag on for each ErrorOutputBatchContext reached; it never clears it.
     */
    public static void setReportTestAuxErrors(BatchContext context)
    {
        for (BatchContextIterator iterator = new BatchContextIterator(context); iterator.hasNext();)
        {
            BatchContext child = (BatchContext) iterator.next();
            if (child instanceof ErrorOutputBatchContext)
            {
                ((ErrorOutputBatchContext) child).setReportTestAuxErrors(true);
            }
        }
    }

    /**
     * A tool that is already an ErrorViewUser is returned as is; any other tool gets a new adaptor
     * on every call.
     */
    public static ErrorViewUser getErrorViewUser(Tool tool)
    {
        if (tool instanceof ErrorViewUser)
        {
            return (ErrorViewUser) tool;
        }
        return new ErrorViewUserAdaptor(tool);
    }

    /**
     * Returns null when the tool has non-error output (after logging), when setupFlags lack
     * create-output, or when usesErrorOutput is 0. Without a WebtoolApp an EmptyErrorStream is
     * returned. Example: uses 1 forces bit 4 on, so the last getOutput argument is false; with
     * uses 2 that argument is true only if the caller left bit 4 clear.
     */
    public static ErrorOutput createErrorOutput(Tool tool, int setupFlags)
    {
        if (tool.hasNonErrorOutput())
        {
            AppLogger.firewall(NL_NON_ERROR_OUTPUT_TOOLS + " : " + tool.getClass().getName());
            return null; // return if not an ErrorOutput tool
        }
        ErrorOutput output = null;
        int uses = tool.usesErrorOutput();
        if (Tool.hasCreateOutput(setupFlags) && uses != 0)
        {
            WebtoolApp app = WebtoolApp.getWebtoolApp();
            if (app == null)
            {
                output = new EmptyErrorStream();
            }
            else
            {
                if (uses == 1)
                {
                    setupFlags |= 4;
                }
                output = app.getOutput(getErrorViewUser(tool),
                        Tool.hasShowOutput(setupFlags),
                        (setupFlags & 4) == 0);
            }
            // A ResultWindow handed back is cleared for the new run, except during load testing.
            if (output instanceof ResultWindow
                    && LoadTestStatusIndicator.isLoadTesting() == false)
            {
                ((ResultWindow) output).clear();
            }
        }

        return output;
    }

    /**
     * The parent's output is reused only when bit 0x10 is set and the parent is an
     * ErrorOutputManager; otherwise null is passed on, and the next overload creates an output.
     */
    public static void initBatch(Tool tool,
                                 OutputProviderBatchContext bc,
                                 BatchUsable batch,
                                 int setupFlags,
                                 BatchContext parent,
                                 Context context) throws InterruptedException
    {
        ErrorOutput eo = null;
        if ((setupFlags & 0x10) != 0)
        {
            if (parent instanceof ErrorOutputManager)
            {
                eo = ((ErrorOutputManager) parent).getOutput();
            }
        }
        initBatch(tool, bc, batch, setupFlags, context, eo);
    }

    /**
     * Flags are stored on bc before bit 2 may be cleared below, so bc keeps the caller's original
     * flags. Batches are begun for the tool's providers and then for bc's serializable output
     * object. After that, the output is assigned across bc's tree, and bit 0x20 turns on aux error
     * reporting.
     */
    public static void initBatch(Tool tool,
                                 OutputProviderBatchContext bc,
                                 BatchUsable batch,
                                 int setupFlags,
                                 Context context,
                                 ErrorOutput output) throws InterruptedException
    {
        Tool show = tool.getVisibleOutput();
        if (bc instanceof ErrorOutputBatchContext)
        {
            ((ErrorOutputBatchContext) bc).setFlags(setupFlags);
        }
        if (output == null)
        {
            // When another tool shows the output, bit 2 is cleared only in the local copy used to
            // create the output.
            if (show != tool)
            {
                setupFlags &= ~2;
            }
            output = createErrorOutput(tool, setupFlags);
        }
        // The cast to Object selects the private dispatcher instead of this public overload.
        initBatch((Object) tool, bc, batch, context, show);
        AbstractSerializableOutputObject asoo = bc.getAbstractSerializableOutputObject();
        // A null asoo fails both instanceof tests in the dispatcher, so it adds no batches.
        initBatch(asoo, bc, batch, context, show);
        if (output != null)
        {
            setErrorOutputs(bc, output);
        }
        if ((setupFlags & 0x20) != 0)
        {
            setReportTestAuxErrors(bc);
        }
    }

    /**
     * An OutputProviderProvider has each of its providers begun and then returns, so it is not
     * also begun as an OutputProvider itself. A plain OutputProvider is begun directly, and any
     * other object is ignored.
     */
    private static void initBatch(Object obj,
                                  OutputProviderBatchContext bc,
                                  BatchUsable batch,
                                  Context context,
                                  Tool show) throws InterruptedException
    {
        if (obj instanceof OutputProviderProvider)
        {
            Iterator<?> ops = ((OutputProviderProvider) obj).getOutputProviders();
            while (ops.hasNext())
            {
                OutputProvider op = (OutputProvider) ops.next();
                initBatch(op, bc, batch, context, show);
            }
            return;
        }
        else if (obj instanceof OutputProvider)
        {
            initBatch((OutputProvider) obj, bc, batch, context, show);
        }
    }

    private static void initBatch(OutputProvider op,
                                  OutputProviderBatchContext bc,
                                  BatchUsable batch,
                                  Context context,
                                  Tool show) throws InterruptedException
    {
        // Reference providers are skipped; every other provider gets beginBatches with start index
        // 0.
        if (!(op instanceof OutputToolReferenceOutputProvider))
        {
            bc.beginBatches(batch, 0, op, context, show);
        }
    }

    /**
     * Starts from toString and replaces it with the TextUsable text, the text of an InputUsable's
     * TextUsable when it has one, or an ErrorView's trimmed text. A null object gives null.
     */
    public static String getStringFromObject(Object obj)
    {
        String text = null;
        if (obj != null)
        {
            text = obj.toString();
            if (obj instanceof TextUsable)
            {
                text = ((TextUsable) obj).getText();
            }
            else
            {
                // objects that are not TextUsable may still provide plain text
                if (obj instanceof InputUsable)
                {
                    TextUsable tu = ((InputUsable) obj).getTextUsable();
                    // An InputUsable without a TextUsable keeps its toString result.
                    if (tu != null)
                    {
                        text = tu.getText();
                    }
                }
                else if (obj instanceof ErrorView)
                {
                    ErrorView ev = (ErrorView) obj;
                    text = ev.getText().trim();
                }
            }
        }
        return text;
    }

    /**
     * Requires App.getApp to be non-null. Keeps features that are RecentFilesProvider and whose
     * category from getRecentCategory(true) equals providerName, then sorts them by that category,
     * ignoring case. A null providerName matches nothing and gives an empty vector.
     */
    public static Vector<RecentFilesProvider> getRecentFileProviders(String providerName)
    {
        Vector<RecentFilesProvider> providers = new Vector<RecentFilesProvider>();
        for (Iterator<Object> it = App.getApp().getFeatures(); it.hasNext();)
        {
            Object o = it.next();
            if (o instanceof RecentFilesProvider)
            {
                RecentFilesProvider provider = (RecentFilesProvider) o;
                if (provider.getRecentCategory(true).equals(providerName))
                {
                    providers.add(provider);
                }
            }
        }
        VectorUtil.sort(providers, new Sorter<RecentFilesProvider>()
        {
            public int compare(RecentFilesProvider first,
                               RecentFilesProvider second)
            {
                return first.getRecentCategory(true).compareToIgnoreCase(second.getRecentCategory(true));
            }
        });
        return providers;
    }

    /**
     * Keeps the tool registered with DisconnectedBranchHelper for the whole loop over user
     * methods, then unregisters it.
     */
    public static void addDataSourcesScripted(TopBatchContext context, Tool tool, List<UserMethod> userMethods)
    {
        DisconnectedBranchHelper helper = DisconnectedBranchHelper.register(tool);
        doAddDataSourcesScripted(context, tool, userMethods);
        helper.unregister();
    }

    private static void doAddDataSourcesScripted(TopBatchContext context, Tool tool, List<UserMethod> userMethods)
    {
        // A null or empty list does nothing. The identifiers returned for each method are
        // discarded.
        if (userMethods == null || userMethods.size() == 0)
        {
            return;
        }
        for (UserMethod method : userMethods)
        {
            addDataSourcesScripted(context, tool, method);
        }
    }

    /**
     * Returns null when the user code has no method with this name. The method is evaluated with
     * context as both context arguments. A String result names one data source: it is added and
     * returned, or null is returned if the tool has no such source. A Collection adds each String
     * it can resolve, skips the rest and returns null. Any other result, null included, shows a
     * message and returns null.
     */
    public static String addDataSourcesScripted(TopBatchContext context, Tool tool, UserMethod method)
    {
        String identifier = null;
        try
        {
            UserCode code = method.getUserCode();
            UserMethodIdentifier mid = code.getMethodIdentifier(NL_ADD_DATA_SOURCES);
            if (mid == null)
            {
                return null;
            }
            Object ret = ScriptingUtil.evalMethod(mid, context, context, method);
            if (ret instanceof String)
            {
                identifier = (String) ret;
                DataSource ds = tool.getDataSource(identifier);
                if (ds == null)
                {
                    return null;
                }
                context.addDataSource(ds);
            }
            else if (ret instanceof Collection)
            {
                // Example: a result of ["a", "b"] where only "a" resolves adds just "a";
                // identifier stays null.
                for (Iterator<?> it = ((Collection) ret).iterator(); it.hasNext();)
                {
                    Object obj = it.next();
                    if (obj instanceof String)
                    {
                        DataSource ds = tool.getDataSource((String) obj);
                        if (ds != null)
                        {
                            context.addDataSource(ds);
                        }
                    }
                }
            }
            else
            {
                AppLogger.showMessage(WebtoolConstants.get("return.object.of.compound", NL_ADD_DATA_SOURCES)); //$NON-NLS-1$
            }
        }
        catch (UserMethodException e)
        {
            AppLogger.showMessage(WebtoolConstants.get("could.not.execute.compound", //$NON-NLS-1$
                    NL_ADD_DATA_SOURCES)
                    + "\n"
                    + e.getMessage());
        }

        return identifier;
    }

    /**
     * Runs the tool on one input as a SingleBatch under a new TopBatchContext and the app context.
     * Errors are routed into a fresh ErrorContainer only when the batch context is an
     * ErrorOutputBatchContext; otherwise this method sends nothing to the container. The
     * container's errors are returned after the batch ends.
     */
    public static Vector<ErrorContext> applyTool(Tool tool, ToolUsable usable)
            throws InterruptedException
    {
        ErrorContainer output = new ErrorContainer();
        Context context = App.getAppContext();
        BatchContext batchContext = tool.beginBatch(new SingleBatch(usable),
                false,
                0,
                context,
                null,
                TopBatchContext.create());
        ErrorOutputBatchContext eobc = null;
        if (batchContext instanceof ErrorOutputBatchContext)
        {
            eobc = (ErrorOutputBatchContext) batchContext;
            eobc.setOutput(output);
        }
        // Success is worked out before endBatch because endBatch takes it as an argument.
        boolean success = ToolUtil.isSuccess(tool, usable, batchContext, context);
        tool.endBatch(batchContext, context, success);

        return output.getErrors();
    }
}
