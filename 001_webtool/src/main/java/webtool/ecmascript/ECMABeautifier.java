/*
 * Cleans up JavaScript source: it reads one script from a web item, file, URL or data provider,
 * parses it with ECMAScriptParser and rebuilds indented text with NodeReconstructor for the
 * attached source outputs. createBatchContext supplies the ErrorOutputBatchContext that doApply
 * and endBatch cast to. Each doApply call reports parse, I/O and Error failures into that context.
 * endBatch then finishes it and writes the collected messages to the message outputs. Indent,
 * width, showMessages and both output providers are the settings that equals compares and that
 * readExternal and writeExternal persist in the same order.
 */
package webtool.ecmascript;

import com.ellelia.api.Context;
import com.ellelia.app.App;
import com.ellelia.gui.Console;
import com.ellelia.gui.ResultWindow;
import com.ellelia.java.javacc.ParseException;
import com.ellelia.net.URLUtil;
import com.ellelia.reporting.Test;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.BatchUsable;
import com.ellelia.tool.OutputProvider;
import com.ellelia.tool.OutputProviderProvider;
import com.ellelia.tool.OutputProviderUtil;
import com.ellelia.tool.ToolOutputProvider;
import com.ellelia.tool.ToolReference;
import com.ellelia.tool.ToolUsable;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.Branch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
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
import webtool.mime.MIMEManager;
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
import webtool.tool.WebTool;

public class ECMABeautifier extends WebTool implements OutputProviderProvider, ErrorViewUser, ErrorProducer,
        DefaultMIMETypeProvider {

    // STATIC

    public static final String DEFAULT_ICON = "DefaultTool";
    private static final String STR_JAVA_SCRIPT_CLEANUP = WebtoolConstants.get("javascript.cleanup");

    private static final String STR_MESSAGES = WebtoolConstants.get("messages");
    private static final String STR_TRANSFORMED_SOURCE = WebtoolConstants.get("transformed.source");

    /**
     * Suffix tested by canAccept against the name of the item's type, so a type name such as
     * "text/javascript" is accepted.
     */
    private static final String NL_JAVASCRIPT = "javascript";
    
    /**
     * Highest stream version readExternal accepts; version 1 streams lack the leading showMessages
     * flag.
     */
    private static final int VERSION = 2;
    private static final int DEFAULT_INDENT = 4;
    private static final int DEFAULT_WIDTH = 80;

    // INSTANCE
    
    int indent = DEFAULT_INDENT;
    int width = DEFAULT_WIDTH;
    boolean showMessages = false;
    /**
     * Two separate providers: messageOutputs receives the collected errors in endBatch, and
     * sourceOutputs receives the rebuilt script in doApply. readExternal replaces both.
     */
    ErrorViewOutputProvider messageOutputs = new ErrorViewOutputProvider(STR_MESSAGES, this);
    ToolOutputProvider sourceOutputs = new ErrorViewOutputProvider(STR_TRANSFORMED_SOURCE, this);

    /**
     * Constructs this WebTool with a default setting.
     */
    public ECMABeautifier() {
        super(STR_JAVA_SCRIPT_CLEANUP, DEFAULT_ICON);
    }

    /**
     * Only when the parent is the application itself is the MIME manager's editor attached as a
     * destination for transformed source; if no MIME manager feature is registered, nothing is
     * attached.
     */
    public void configure(Branch parent) {
        if (parent == App.getApp()) {
            MIMEManager mimeManager = (MIMEManager) AppFeatureProvider.getAppFeature(MIMEManager.class);
            if (mimeManager != null) {
                OutputProviderUtil.attach(sourceOutputs, new ToolReference(mimeManager.getEditor()));
            }
        }
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof ECMABeautifier == false) {
            return false;
        }
        ECMABeautifier other = (ECMABeautifier) obj;
        if (indent != other.indent) { return false; }
        if (width != other.width) { return false; }
        // The inherited tool settings are compared through toolEquals in addition to the fields
        // checked here.
        if (!toolEquals(obj)) { return false; }
        if (showMessages != other.showMessages) { return false; }
        if (!sourceOutputs.equals(other.sourceOutputs)) { return false; }
        if (!messageOutputs.equals(other.messageOutputs)) { return false; }
        return true;
    }
    
	/**
	 * Hashes the name alone, so two tools that differ only in indent, width or outputs still share
	 * a hash code.
	 */
	public int hashCode() {
		return getName().hashCode();
	}

	public int getIndent() {
        return indent;
    }

    public void setIndent(int value) {
        indent = value;
    }
    
	public int getWidth() {
		return width;
	}
	
	public void setWidth(int value) {
		width = value;
	}
	
    /**
     * Both checks must pass: the JavaScript type-name test first, then the base tool's own
     * acceptance rules.
     */
    public boolean accepts(ToolUsable item) {
        if (canAccept(item)) {
            if (super.accepts(item)) {
                return true;
            }
        }

        return false;
    }

    public static boolean canAccept(ToolUsable usable) {
        return getType(usable).getName().endsWith(NL_JAVASCRIPT);
    }

    /**
     * Parses the whole script and closes the reader, also when parsing fails.
     */
    private static Vector parse(Reader reader) throws ParseException, IOException {
        try {
            // Program() returns the top-level nodes of the script as a Vector, which reconstruct
            // later consumes.
            return new ECMAScriptParser(reader).Program();
        } finally {
            reader.close();
        }
    }

    /**
     * Parses one item, reconstructs it and hands the text on; returns the verdict of
     * ErrorOutputBatchContext.isSuccess.
     */
    public boolean doApply(ToolUsable input, BatchContext batchContext, Context context)
            throws InterruptedException {
        ErrorOutputBatchContext bc = (ErrorOutputBatchContext) batchContext;
        // Error count taken before this item is processed, so isSuccess can tell whether this item
        // added errors.
        int errorCount = bc.getErrors();
        boolean failed = false;
        // Dispatch checks the specific object for WebItem, File and URL in that order, then the
        // input itself for DataProvider. Any other input leaves program and ref null and failed
        // false.
        Object item = input.getSpecific();
        Vector program = null;
        WebItemReference ref = null;
        if (item instanceof WebItem) {
            ref = (WebItem) item;
            try {
                program = parse(((WebItem) item).getReader(batchContext));
            } catch (ParseException pe) {
                bc.report(new ExceptionError(pe));
                failed = true;
            } catch (IOException e) {
                bc.report(new ExceptionError(e));
                failed = true;
            } catch (Error er) {
                bc.report(new ExceptionError(er));
                failed = true;
            }

        } else if (item instanceof File) {
            File file = (File) item;
            ref = FileReference.create(file, input, this);
            try {
                program = parse(new FileReader(file));
            } catch (ParseException pe) {
                bc.report(new ExceptionError(pe));
                failed = true;
            } catch (IOException e) {
                bc.report(new ExceptionError(e));
                failed = true;
            } catch (Error er) {
                bc.report(new ExceptionError(er));
                failed = true;
            }
        } else if (item instanceof URL) {
            URL url = (URL) item;
            ref = new URLReference(url);
            try {
                program = parse(URLUtil.createReader(url));
            } catch (ParseException pe) {
                bc.report(new ExceptionError(pe));
                failed = true;
            } catch (IOException e) {
                bc.report(new ExceptionError(e));
                failed = true;
            } catch (Error er) {
                bc.report(new ExceptionError(er));
                failed = true;
            }
        } else if (input instanceof DataProvider) {
            DataProvider provider = (DataProvider) input;

            ref = new NamedReference(provider);
            try {
                program = parse(provider.getReader(batchContext));
            } catch (ParseException pe) {
                bc.report(new ExceptionError(pe));
                failed = true;
            } catch (IOException e) {
                bc.report(new ExceptionError(e));
                failed = true;
            } catch (Error er) {
                bc.report(new ExceptionError(er));
                failed = true;
            }
        }

        // Starts true so that an item with no parsed program is judged by failed and the error
        // count alone.
        boolean success = true;
        if (program != null) {

            // Reset so that an IOException during reconstruction leaves success false.
            success = false;

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                NodeReconstructor rec = new NodeReconstructor();
                // Only the indent setting is handed to the reconstructor.
                rec.indent = indent;
                PrintStream p = new PrintStream(out);
                rec.reconstruct(p, program);
                out.close();
                success = true;
            } catch (IOException io) {
                bc.report(new ExceptionError(io));
                failed = true;
            }

            // The text is built only when source outputs exist and reconstruction succeeded;
            // otherwise the rebuilt script is dropped.
            if (success && !sourceOutputs.isEmpty()) {
                String text = out.toString();

                // Fallback type used when there is no reference to take a MIME type from.
                MIMEType type = MIMEType.CONTENT_UNKNOWN;
                if (ref != null) {
                    type = ref.getMIMEType();
                }
                TextUsable textUsable = new SourceProvidingTextUsable(ref, text, type);
                if (ref != null) {
                    // The identifier combines this tool's name with the source's name through the
                    // "transformed.compound" text.
                    textUsable.setIdentifier(WebtoolConstants.get("transformed.compound", getName(), ref.getName()));
                }

                // The result of writing to the outputs replaces success, so a failed write fails
                // the item.
                success = bc.doFileOutputs(sourceOutputs, textUsable, context, success);
            }
        }

        return bc.isSuccess(sourceOutputs.getOutputs(), messageOutputs.getOutputs(), success, failed, errorCount);
    }

    protected BatchContext createBatchContext(BatchUsable batch, boolean isRecursive, int setupFlags, Context context,
            Test test, BatchContext parent) throws InterruptedException {
        // This tool is passed twice, once in each of the two roles that the context takes.
        return new ErrorOutputBatchContext(isRecursive, context, test, parent, this, this);
    }

    public boolean endBatch(BatchContext b, Context thisContext, boolean toolResult) throws InterruptedException {
        ErrorOutputBatchContext rec = (ErrorOutputBatchContext) b;
        // A false result from finish turns the batch result false before the messages are written.
        toolResult &= rec.finish();

        // The collected messages are written after finish; ending the nested batches then runs
        // last and can still turn the result false.
        boolean success = messageOutputs.writeToOutputs(rec, thisContext, toolResult);
        if (!rec.endBatches(thisContext, success)) {
            success = false;
        }
        return success;
    }

    /**
     * Reads the format written by writeExternal.
     */
    protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
        int version = in.readByteVersion();
        if (version < 1 || version > VERSION) {
            throw new UnsupportedVersion(version);
        }

        super.readExternal(in);
        // Version 2 reads showMessages and then falls through to the version 1 fields. For
        // example, version 1 skips the flag, keeps the current showMessages value and reads the
        // outputs, indent and width. The range check above already rejects other versions.
        switch (version) {
        case 2:
            showMessages = in.readBoolean("showMessages");
        case 1:

            sourceOutputs = ToolOutputProvider.readFrom(in, this);
            // The message provider is cast back to ErrorViewOutputProvider, so a stream must hold
            // that type in this position.
            messageOutputs = (ErrorViewOutputProvider) ToolOutputProvider.readFrom(in, this);
            indent = in.readInt("indent", DEFAULT_INDENT);
            width = in.readInt("width", DEFAULT_WIDTH);
            break;
        default:
            throw new UnsupportedVersion(version);
        }
    }
    
    protected void writeExternal(SerializationOutput out) throws IOException {
        // Always writes the newest version; the field order below must match the version 2 read
        // order.
        out.writeByteVersion(VERSION);
        
        super.writeExternal(out);
        
        out.writeBoolean(showMessages, "showMessages");
        sourceOutputs.writeOn(out);
        messageOutputs.writeOn(out);
        out.writeInt(indent, "indent", DEFAULT_INDENT);
        out.writeInt(width, "width", DEFAULT_WIDTH);
    }

    public ErrorView createErrorView(Console console) {
        // The factory comes from the application features, and the view is created under this
        // tool's name.
        ErrorOutputFactory factory = (ErrorOutputFactory) AppFeatureProvider.getAppFeature(ErrorOutputFactory.class);

        return factory.createErrorView(this.name);
    }

    public ResultWindow createResultWindow(Console console) {
        // The result window is the same error view.
        return createErrorView(console);
    }

    public Iterator getOutputProviders() {
        // Message outputs are listed first, then source outputs.
        Vector providers = new Vector();
        providers.addElement(messageOutputs);
        providers.addElement(sourceOutputs);
        return providers.iterator();
    }

    /**
     * Get the default Mime type of this tool.
     * 
     * @return the default Mime type of this tool.
     */
    public MIMEType getDefaultMIMEType() {
        return MIMEType.TEXT_JAVASCRIPT;
    }

	public boolean isSuccessIndicator() {
		return true;
	}

	public int hasErrorOutput() {
		// Returns 2 when showMessages is set or no message output is attached, and 1 otherwise.
		if (showMessages || !getMessageOutputs().getOutputs().hasNext()) {
			return 2;
		} else {
			return 1;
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
	
	public void setShowMessages(boolean value) {
		showMessages = value;
	}
	
	public void addSpecificPopupMenuItems(MenuElement menu) {
		// Delegates to the overload that takes the tool explicitly, passing this tool.
		addSpecificPopupMenuItems(this, menu);
	}
}
