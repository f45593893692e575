/*
 * Converts HTML input into plain text and passes the result on to the configured outputs. The
 * batch framework creates an ErrorOutputBatchContext for each batch through createBatchContext.
 * For each item, doApply resolves the input to HTMLData, renders it with SimpleHTMLRenderer into a
 * string, and wraps that string as a text/plain TextUsable for the source outputs, reporting each
 * IOException to the batch context. endBatch then writes the collected messages to the message
 * outputs. readExternal and writeExternal store the showMessages flag and both output providers
 * under a version byte.
 */
package webtool.html;

import com.ellelia.api.Context;
import com.ellelia.gui.Console;
import com.ellelia.gui.ResultWindow;
import com.ellelia.html.HTMLData;
import com.ellelia.html.HTMLDataReader;
import com.ellelia.net.URLUtil;
import com.ellelia.reporting.Test;
import com.ellelia.tool.ActionKey;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.BatchUsable;
import com.ellelia.tool.NamedToolOutputProvider;
import com.ellelia.tool.OutputProvider;
import com.ellelia.tool.OutputProviderProvider;
import com.ellelia.tool.ToolOutputProvider;
import com.ellelia.tool.ToolUsable;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.net.URL;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.MenuElement;

import webtool.app.WebtoolConstants;
import webtool.errview.ErrorOutputFactory;
import webtool.errview.ErrorProducer;
import webtool.errview.ErrorView;
import webtool.errview.ErrorViewOutputProvider;
import webtool.errview.ErrorViewUser;
import webtool.errview.ExceptionError;
import webtool.mime.DefaultMIMETypeProvider;
import webtool.mime.MIMEType;
import webtool.packet.SourceProvidingTextUsable;
import webtool.packet.TextUsable;
import webtool.site.FileReference;
import webtool.site.NamedReference;
import webtool.site.URLReference;
import webtool.site.WebItem;
import webtool.site.WebItemReference;
import webtool.tool.DataProvider;
import webtool.tool.ErrorOutputBatchContext;
import webtool.tool.MIMESpecificNamedToolOutputProvider;
import webtool.tool.WebTool;

public class HTMLToText extends WebTool implements OutputProviderProvider , ErrorViewUser , ErrorProducer , DefaultMIMETypeProvider {

    public static final String DEFAULT_ICON = "DefaultTool";

    private static final String STR_MESSAGES = WebtoolConstants.get("messages");
    private static final String STR_TRANSFORMED_SOURCE = WebtoolConstants.get("transformed.source");

    private static final String NL_HTMLTO_TEXT = "HTMLToText";
    private static final String NL_ANONYMOUS = "<anonymous>";

    private static final int VERSION = 0x2;


    /**
     * Receives the rendered plain text; the constructor and the version 1 upgrade path both fix it
     * to text/plain.
     */
    ToolOutputProvider sourceOutputs;

    /**
     * Receives the error messages that the batch context collects, written once per batch in
     * endBatch.
     */
    ErrorViewOutputProvider messageOutputs;


    /**
     * Read by hasErrorOutput and persisted from serialization version 2 onward.
     */
    boolean showMessages = false;




    public HTMLToText() {
        super(NL_HTMLTO_TEXT, DEFAULT_ICON);
        messageOutputs = new ErrorViewOutputProvider(STR_MESSAGES,this);
        sourceOutputs = new MIMESpecificNamedToolOutputProvider(STR_TRANSFORMED_SOURCE, MIMEType.TEXT_PLAIN, this);
    }


    /**
     * Looks up the ErrorOutputFactory as an application feature and asks it for a view named after
     * this tool.
     */
    public ErrorView createErrorView(Console console) {
        ErrorOutputFactory factory = (ErrorOutputFactory) AppFeatureProvider.getAppFeature(ErrorOutputFactory.class);
        return factory.createErrorView(name);
    }


    public ResultWindow createResultWindow(Console console) {
        return createErrorView(console);
    }


    public boolean equals(Object obj) {
        if (!(obj instanceof HTMLToText)) return false;
        HTMLToText other = (HTMLToText) obj;
        if (toolEquals(obj) &&
            showMessages == other.showMessages &&
            sourceOutputs.equals(other.sourceOutputs) &&
            messageOutputs.equals(other.messageOutputs)) return true;

        return false;
    }


    /**
     * Hashes by name alone, while equals also compares showMessages and both output providers.
     */
    public int hashCode() {
        return getName().hashCode();
    }


    /**
     * The inherited checks must pass first; after that, only HTML or pseudo-HTML MIME types are
     * taken.
     */
    public boolean accepts(ToolUsable item) {
        if (super.accepts(item)) {
            MIMEType type = getType(item);
            if (type.isHTML()) return true;
            return type.isPseudoHTML();
        }
        return false;
    }


    /**
     * Applies the same MIME test as accepts but skips the inherited checks, so it can be used
     * without an instance.
     */
    public static boolean canAccept(ToolUsable usable) {
        MIMEType type = getType(usable);
        if (type.isHTML() || type.isPseudoHTML()) return true;
        return false;
    }


    /**
     * Relies on createBatchContext, because the cast below only holds for an
     * ErrorOutputBatchContext. Input that matches no branch leaves data null, so nothing is
     * rendered and success stays false.
     */
    public boolean doApply(ToolUsable input, BatchContext batchContext, Context context) throws InterruptedException {
        ErrorOutputBatchContext bc = (ErrorOutputBatchContext)batchContext;
        // Snapshot of the batch's error count before this item is processed, handed to isSuccess
        // at the end together with the flags.
        int ct = bc.getErrors();
        boolean failed = false;
        boolean success = false;
        Object item = input.getSpecific();
        HTMLData data = null;
        WebItemReference ref = null;

        // The specific object is tested as WebItem, then HTMLData, then File, then URL; the
        // DataProvider branch instead tests the input itself, so it is reached only when none of
        // these match.
        if (item instanceof WebItem) {
            ref = (WebItem)item;
            try {
                data = ((WebItem)item).getHTML(batchContext);

            } catch (IOException e) {
                bc.report(new ExceptionError(e));
                failed = true;
            }
        } else if (item instanceof HTMLData) {
            ref = new NamedReference(NL_ANONYMOUS);
            data = (HTMLData)item;

        } else if (item instanceof File) {
            File file = (File)item;
            ref = FileReference.create(file, input, this);
            try {
                data = getReader().parse(file);
                // A null parse shows a message and returns false at once, bypassing isSuccess and
                // the outputs.
                if(data == null) {
                    AppLogger.showMessage(WebtoolConstants.get("unable.to.get.compound",file.getName()));
                    return false;
                }
            } catch (IOException e) {
                bc.report(new ExceptionError(e));
                failed = true;
            }

        } else if (item instanceof URL) {

            URL url = (URL)item;
            ref = new URLReference(url);
            try {
                data = getReader().parse(URLUtil.createReader(url), url.toString());
                if(data == null) {
                    AppLogger.showMessage(WebtoolConstants.get("unable.to.get.compound",url));
                    return false;
                }
            } catch (IOException e) {
                bc.report(new ExceptionError(e));
                failed = true;
            }

        } else if (input instanceof DataProvider) {
            DataProvider provider = (DataProvider)input;
            ref = new NamedReference(provider);
            try {
                data = getReader().parse(provider.getReader(batchContext),provider.getIdentifier());
                if(data == null) {
                    AppLogger.showMessage(WebtoolConstants.get("unable.to.get.compound",provider.getIdentifier()));
                    return false;
                }
            } catch (IOException e) {
                bc.report(new ExceptionError(e));
                failed = true;
            }
        }
        // Data stays null after an IOException in any branch, so a failed read skips rendering.
        if (data != null) {
            StringWriter out = new StringWriter();
            try {
                SimpleHTMLRenderer renderer = new SimpleHTMLRenderer();
                renderer.render(data, out);
                out.close();
                success = true;
            } catch (IOException io) {
                bc.report(new ExceptionError(io));
                failed = true;
                success = false;
            }

            // Write on any subsequent outputs the user may have asked for.
            if (success && !sourceOutputs.isEmpty()) {
                String file = out.toString();
                TextUsable textUsable = new SourceProvidingTextUsable(ref, file, MIMEType.TEXT_PLAIN);
                if(ref != null) {
                    textUsable.setIdentifier(WebtoolConstants.get("transformed.compound",getName(),ref.getName()));
                }
                // The output step's result replaces success, so a failed write turns a good render
                // into a failure.
                success = bc.doFileOutputs(sourceOutputs, textUsable, context, success);
            }
        }

        return bc.isSuccess(sourceOutputs.getOutputs(), messageOutputs.getOutputs(), success, failed, ct);
    }


    /**
     * Every batch of this tool gets an ErrorOutputBatchContext, which doApply and endBatch cast
     * to.
     */
    protected BatchContext createBatchContext(BatchUsable batch, boolean isRecursive, int setupFlags, Context context, Test test, BatchContext parent) throws InterruptedException {
        return new ErrorOutputBatchContext(isRecursive, context, test, parent, this, this);
    }


    public boolean endBatch(BatchContext batch, Context thisContext, boolean toolResult) throws InterruptedException {

        ErrorOutputBatchContext rec = (ErrorOutputBatchContext)batch;
        // finish() can only lower the tool result, never raise it.
        toolResult &= rec.finish();

        boolean success = messageOutputs.writeToOutputs(rec, thisContext, toolResult);
        // The empty branch leaves success unchanged; endBatches can only clear it.
        if (rec.endBatches(thisContext, success)) {
        } else {
            success = false;
        }
        return success;
    }


    public ActionKey[] getManagerKeys() {
        return new ActionKey[]{MIMEType.TEXT_HTML};
    }


    protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {

        // Accepts versions 1 and 2; superclass state is read after the version check, in the same
        // order writeExternal writes it.
        int version = in.readByteVersion();
        if (version < 0x1 ||
            version > 0x2) {
            throw new UnsupportedVersion(version);
        }
        super.readExternal(in);
        // Version 2 reads the flag and falls through; version 1 reads nothing and keeps
        // showMessages at its current value.
        switch(version) {
        default:
            throw new UnsupportedVersion(version);
        case 0x2:
            showMessages = in.readBoolean("showMessages");
        case 0x1:
        }

        // Messages are read before sources, matching the order in which writeExternal writes them.
        messageOutputs = (ErrorViewOutputProvider)ToolOutputProvider.readFrom(in, this);
        sourceOutputs = ToolOutputProvider.readFrom(in, this);

        // Version 1 stored a plain named provider, so it is wrapped to be text/plain like the one
        // the constructor builds.
        if (version < 0x2) {


            sourceOutputs = new MIMESpecificNamedToolOutputProvider((NamedToolOutputProvider)sourceOutputs, MIMEType.TEXT_PLAIN);
        }

    }


    protected void writeExternal(SerializationOutput out) throws IOException {

        // Always writes version 2, so showMessages is stored every time.
        out.writeByteVersion(VERSION);
        super.writeExternal(out);
        out.writeBoolean(showMessages, "showMessages");
        messageOutputs.writeOn(out);
        sourceOutputs.writeOn(out);
    }


    /**
     * Lists the message provider first, then the source provider.
     */
    public Iterator getOutputProviders() {

        Vector providers = new Vector();

        providers.addElement(messageOutputs);
        providers.addElement(sourceOutputs);
        return providers.iterator();
    }


    protected HTMLDataReader getReader() {
        return HTMLDataReader.getReader(null);
    }


    public MIMEType getDefaultMIMEType() {
        return MIMEType.TEXT_HTML;
    }

    public boolean isSuccessIndicator() {
        return true;
    }

    /**
     * Returns 1 only when messages are hidden and at least one message output exists; otherwise
     * returns 2.
     */
    public int hasErrorOutput() {

        if (!showMessages && getMessageOutputs().getOutputs().hasNext()) {
            return 1;
        } else {
            return 2;
        }
    }


    public boolean hasNonErrorOutput() {
        return false;
    }


    public OutputProvider getMessageOutputs() {
        return messageOutputs;
    }


    public boolean getShowMessages() {
        return showMessages;
    }


    public void setShowMessages(boolean show) {
        showMessages = show;
    }


    public void addSpecificPopupMenuItems(MenuElement menu) {
        addSpecificPopupMenuItems(this, menu);
    }
}
