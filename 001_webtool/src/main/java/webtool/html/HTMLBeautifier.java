package webtool.html;

import com.ellelia.api.Context;
import com.ellelia.app.App;
import com.ellelia.file.FileUtil;
import com.ellelia.gui.Console;
import com.ellelia.gui.ResultWindow;
import com.ellelia.gui.ToolControl;
import com.ellelia.html.HTMLConstants;
import com.ellelia.html.HTMLData;
import com.ellelia.html.HTMLDataReader;
import com.ellelia.html.HTMLNode;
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
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.MenuElement;

import webtool.app.WebtoolApp;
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

/**
 *  The HTML Beautifier tool transforms the HTML on characters
 *  into <I>prettyprinted</I> HTML, using indentation, newlines,
 *  and clever layout.
 */
public class HTMLBeautifier extends WebTool implements HTMLConstants, OutputProviderProvider, ErrorViewUser, ErrorProducer, DefaultMIMETypeProvider
{
	/**
	 * Icon key handed to the base tool along with the name.
	 */
	public static final String DEFAULT_ICON = "DefaultTool";

	private static final String STR_MESSAGES = WebtoolConstants.get("messages");
	private static final String STR_TRANSFORMED_SOURCE = WebtoolConstants.get("transformed.source");

	// Tool name
	private static final String NL_HTML_BEAUTIFIER = "HTML Beautifier";

	// Node strings
	private static final String NL_ANONYMOUS = "<anonymous>";
	private static final String NL_COMMENTS  = "<!-- comments -->";
	private static final String NL_UNKNOWN   = "Unknown";

	/**
	 * writeExternal writes this version first, and readExternal accepts 1 up to this value.
	 * Raising it needs a matching case in readExternal.
	 */
	private static final int VERSION = 4;
	private static final int DEFAULT_INDENT = 4;
	private static final int DEFAULT_WIDTH  = 80;

	// Options
	int indent = DEFAULT_INDENT;
	int width  = DEFAULT_WIDTH;
	/**
	 * Both arrays are indexed by tag ID and must hold at least 175 entries, since writeExternal
	 * walks indices 0 to 174.
	 */
	boolean[] doindent, newline;
	boolean showMessages = false;
	
	// Output objects following page transformation 
	ErrorViewOutputProvider messageOutputs;
	ToolOutputProvider sourceOutputs;

	/**
	 *  Sets up simple HTML Beautifier options.
	 */
	public HTMLBeautifier()
	{
		super(NL_HTML_BEAUTIFIER, DEFAULT_ICON);

		// Options are indexed by tag ID
		doindent = new boolean[175];
		newline = new boolean[175];
		for (int i = 0; i < 175; i++)
		{
			doindent[i] = false;
			newline[i] = false;
		}
		// These are the default flags. readExternal only ever sets flags, so these stay on after
		// reading.
		newline[61] = true;
		newline[62] = true;
		newline[63] = true;
		newline[64] = true;
		newline[65] = true;
		newline[66] = true;
		newline[98] = true;
		newline[124] = true;
		doindent[119] = true;
		doindent[165] = true;
		doindent[153] = true;

		// Both providers are replaced outright when a version 2 or later stream is read.
		messageOutputs = new ErrorViewOutputProvider(STR_MESSAGES, this);
		sourceOutputs = new ErrorViewOutputProvider(STR_TRANSFORMED_SOURCE, this);
	}

	public void configure(Branch parent)
	{
		// The editor is attached only when configured under the application context, and only if a
		// MIMEManager feature exists.
		if(parent == App.getAppContext())
		{
			MIMEManager mimeManager = (MIMEManager)AppFeatureProvider.getAppFeature(MIMEManager.class);
			if(mimeManager != null)
			{
				OutputProviderUtil.attach(sourceOutputs, new ToolReference(mimeManager.getEditor()));
			}
		}
	}

	/**
	 *  Determines whether a specific other object is equal
	 *  to this one.
	 * @param obj The object to compare
	 * @return Whether the other object is equal
	 */
	public boolean equals(Object obj)
	{
		if (obj == this)
		{
			return true;
		}

		if (!(obj instanceof HTMLBeautifier))
		{
			return false;
		}

		HTMLBeautifier other = (HTMLBeautifier)obj;

		if (indent != other.indent ||
			width != other.width ||
			!Arrays.equals(doindent, other.doindent) ||
			!Arrays.equals(newline, other.newline) ||
			!toolEquals(obj) ||
			showMessages != other.showMessages ||
			!sourceOutputs.equals(other.sourceOutputs) ||
			!messageOutputs.equals(other.messageOutputs))
		{
			return false;
		}

		return true;
	}

	/**
	 *  Calculates the hash code for this object.
	 * @return The object's hash code
	 */
	public int hashCode()
	{
		// Only the name is hashed, so tools that differ only in options share a hash code.
		return getName().hashCode();
	}

	/**
	 *  Gets the number of indent spaces to use.
	 * @return The number of spaces to indent by
	 */
	public int getIndent()
	{
		return indent;
	}

	/**
	 *  Sets the HTML indentation size.
	 * @param n The new indentation size
	 */
	public void setIndent(int n)
	{
		indent = n;
	}
	
	/**
	 *  Gets the width of the tool.
	 * @return The width to use
	 */
	public int getWidth()
	{
		return width;
	}

	/**
	 *  Sets the width of the tool.
	 * @param n The width to use
	 */
	public void setWidth(int n)
	{
		width = n;
	}
	
	/**
	 *  Determines whether this tool is applicable to a
	 *  particular usable object.
	 * @param item A possibly applicable usable object
	 * @return Whether this should be applied to the object
	 */
	public boolean accepts(ToolUsable item)
	{
		// The base tool must accept the item, and its MIME type must then be HTML or pseudo-HTML.
		if (super.accepts(item))
		{
			MIMEType type = getType(item);
			if (type.isHTML())
			{
				return true;
			}
			else
			{
				return type.isPseudoHTML();
			}
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Same type test as accepts, but without the base tool's check, so it needs no instance.
	 */
	public static boolean canAccept(ToolUsable usable)
	{
		MIMEType type = getType(usable);
		if(!type.isHTML() && !type.isPseudoHTML())
		{
			return false;
		}
		return true;
	}

	/**
	 *  Performs the HTML Beautifier on the selected item.
	 * @param input The item to transform
	 */
	public boolean doApply(ToolUsable input, BatchContext context2, Context context) throws InterruptedException
	{
		// The cast holds for contexts made by createBatchContext and fails for any other kind.
		ErrorOutputBatchContext bc = (ErrorOutputBatchContext)context2;
		// Error count before this item. It goes to isSuccess at the end so only errors added here
		// are judged.
		int ct = bc.getErrors();
		
		boolean failed = false;
		boolean success = false;
		
		// Get the one page defined
		Object item = input.getSpecific();
		
		HTMLData data = null;
		WebItemReference ref = null;

		// Each branch sets a reference naming the source and the parsed data. An input matching no
		// branch leaves data null, so nothing is written and isSuccess alone decides.
		if (item instanceof WebItem)
		{
			ref = (WebItem)item;
			try
			{
				data = ((WebItem)item).getHTML(context2);
			}
			catch (IOException e)
			{
				bc.report(new ExceptionError(e));
				failed = true;
			}
		}
		else if (item instanceof HTMLData)
		{
			ref = new NamedReference(NL_ANONYMOUS);
			data = (HTMLData)item;
		}
		else if (item instanceof File)
		{
			File file = (File)item;
			ref = FileReference.create(file, input, this);
			try
			{
				data = getReader().parse(file);
				if(data == null)
				{
					AppLogger.showMessage(WebtoolConstants.get("unable.to.get.compound", file.getName()));
					// A null parse result returns false at once and skips isSuccess. The URL and
					// DataProvider branches do the same.
					return false;
				}
			}
			catch (IOException e)
			{
				bc.report(new ExceptionError(e));
				failed = true;
			}
		}
		else if (item instanceof URL)
		{
			URL url = (URL)item;
			ref = new URLReference(url);
			try
			{
				data = getReader().parse(URLUtil.createReader(url), url.toString());
				if(data == null)
				{
					AppLogger.showMessage(WebtoolConstants.get("unable.to.get.compound", url));
					return false;
				}
			}
			catch (IOException e)
			{
				bc.report(new ExceptionError(e));
				failed = true;
			}
		}
		else if (input instanceof DataProvider)
		{
			DataProvider provider = (DataProvider)input;
			ref = new NamedReference(provider);
			try
			{
				data = getReader().parse(provider.getReader(context2), provider.getIdentifier());
				if(data == null)
				{
					AppLogger.showMessage(WebtoolConstants.get("unable.to.get.compound", provider.getIdentifier()));
					return false;
				}
			}
			catch (IOException e)
			{
				bc.report(new ExceptionError(e));
				failed = true;
			}
		}
		
		if (data != null)
		{
			// The output is buffered whole and turned into text only if a source output is
			// attached.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try
			{
				BeautyEngine engine = new BeautyEngine(this, out);
				data.accept(engine);
				out.close();
				success = true;
			}
			catch (IOException io)
			{
				bc.report(new ExceptionError(io));
				failed = true;
				success = false;
			}
			
			if(success && !sourceOutputs.isEmpty())
			{
				// Do not bother copying unless necessary
				String text = out.toString();
				
				// Falls back to text/html when there is no reference or its type is unknown.
				MIMEType type = MIMEType.TEXT_HTML;
				if(ref != null)
				{
					type = ref.getMIMEType();
				}
				if(type == MIMEType.CONTENT_UNKNOWN)
				{
					type = MIMEType.TEXT_HTML;
				}
				
				TextUsable textUsable = new SourceProvidingTextUsable(ref, text, type);
				if(ref != null)
				{
					textUsable.setIdentifier(WebtoolConstants.get("transformed.compound", getName(), ref.getName()));
				}
				
				// The result of writing to the attached outputs replaces success.
				success = bc.doFileOutputs(sourceOutputs, textUsable, context, success);
			}
		}
		
		return bc.isSuccess(sourceOutputs.getOutputs(), messageOutputs.getOutputs(), success, failed, ct);
	}

	/**
	 *  Creates a new batch context which gets information from this tool.
	 */
	protected BatchContext createBatchContext(BatchUsable batch, boolean isRecursive, int setupFlags, Context context, Test test, BatchContext parent) throws InterruptedException
	{
		return new ErrorOutputBatchContext(isRecursive, context, test, parent, this, this);
	}
	
	/**
	 *  Notifies that a batch is complete
	 */
	public boolean endBatch(BatchContext b, Context tc, boolean result) throws InterruptedException
	{
		ErrorOutputBatchContext rec = (ErrorOutputBatchContext)b;
		// The batch's own finish result is folded in, so one failure keeps result false.
		result &= rec.finish();

		boolean success = messageOutputs.writeToOutputs(rec, tc, result);

		// Nested batches are ended even when writing messages failed. A failure there fails the
		// whole batch.
		if(!rec.endBatches(tc, success))
		{
			success = false;
		}

		return success;
	}

	/**
	 *  Gets the options for indentation.  The boolean
	 *  array is indexed by tag ID, using HTMLConstants codes.
	 * @return The indentation options
	 */
	public boolean[] getIndentOptions()
	{
		// Returns the live array, so changes by the caller alter this tool's settings directly.
		return doindent;
	}

	/**
	 *  Gets the options for newlines.  The boolean
	 *  array is indexed by tag ID, using HTMLConstants codes.
	 * @return The new-line options
	 */
	public boolean[] getNewLineOptions()
	{
		return newline;
	}

	/**
	 *  Sets indentation options.
	 * @param opt The new indentation settings
	 */
	public void setIndentOptions(boolean[] opt)
	{
		// Stores the array as given. It must hold at least 175 entries for writeExternal.
		doindent = opt;
	}

	/**
	 *  Sets new-line options.
	 * @param opt The new newline settings
	 */
	public void setNewLineOptions(boolean[] opt)
	{
		newline = opt;
	}

	/**
	 *  Reads this object's data in a custom format.
	 * @param in The input stream
	 */
	protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
	{
		// The version byte comes before the base tool's data, mirroring writeExternal's order.
		int version = in.readByteVersion();
		if(version < 1 || version > VERSION)
		{
			throw new UnsupportedVersion(version);
		}

		super.readExternal(in);

		switch(version)
		{
		// Version 4 stores the flags as named lists ahead of showMessages and the outputs. Older
		// versions store them as counted strings after width.
		case 4:
			{
				int ct = in.startList("indent");
				while(ct > 0)
				{
					in.prepareForListItem();
					String s = FileUtil.readUTF(in, "indent");
					doindent[getID(s)] = true;
					ct--;
				}
				in.endList();

				ct = in.startList("newLine");
				while(ct > 0)
				{
					in.prepareForListItem();
					String s = FileUtil.readUTF(in, "newLine");
					newline[getID(s)] = true;
					ct--;
				}
				in.endList();

				showMessages = in.readBoolean("showMessages");

				sourceOutputs = ToolOutputProvider.readFrom(in, this);
				messageOutputs = (ErrorViewOutputProvider)ToolOutputProvider.readFrom(in, this);
			}
			break;
		case 3:
			showMessages = in.readBoolean("showMessages");
			sourceOutputs = ToolOutputProvider.readFrom(in, this);
			messageOutputs = (ErrorViewOutputProvider)ToolOutputProvider.readFrom(in, this);
			break;
		case 2:
			sourceOutputs = ToolOutputProvider.readFrom(in, this);
			messageOutputs = (ErrorViewOutputProvider)ToolOutputProvider.readFrom(in, this);
			break;
		// Version 1 carries no outputs or showMessages, so the constructor's values remain.
		case 1:
			break;
		default:
			throw new UnsupportedVersion(version);
		}

		// Read after the version-specific part in every version, matching where writeExternal puts
		// them.
		indent = in.readInt("indent", DEFAULT_INDENT);
		width = in.readInt("width", DEFAULT_WIDTH);
		
		if(version < 4)
		{
			int ct1 = in.readInt("ct1");
			for (; ct1 > 0; ct1--)
			{
				String s = FileUtil.readUTF(in, "indentString");
				doindent[getID(s)] = true;
			}

			int ct2 = in.readInt("ct2");
			for (; ct2 > 0; ct2--)
			{
				String s = FileUtil.readUTF(in, "newLineString");
				newline[getID(s)] = true;
			}
		}
	}

	/**
	 *  Writes this object's data in a custom format.
	 * @param out The output stream
	 */
	protected void writeExternal(SerializationOutput out) throws IOException
	{
		out.writeByteVersion(VERSION);

		super.writeExternal(out);

		// Counts are taken first because each list is started with its length.
		int ct1 = 0;
		int ct2 = 0;
		for (int i = 0; i < 175; i++)
		{
			if (doindent[i])
			{
				ct1++;
			}
			if (newline[i])
			{
				ct2++;
			}
		}

		out.startList("indent", ct1);
		for (int i = 0; i < 175; i++)
		{
			if (doindent[i])
			{
				out.prepareForListItem();
				// Tag names, not indices, are stored, and getID maps them back when reading.
				FileUtil.writeUTF(out, getString(i), "indent");
			}
		}
		out.endList();

		out.startList("newLine", ct2);
		for (int i = 0; i < 175; i++)
		{
			if (newline[i])
			{
				out.prepareForListItem();
				FileUtil.writeUTF(out, getString(i), "newLine");
			}
		}
		out.endList();
		
		out.writeBoolean(showMessages, "showMessages");
		
		sourceOutputs.writeOn(out);
		messageOutputs.writeOn(out);

		out.writeInt(indent, "indent", DEFAULT_INDENT);
		out.writeInt(width, "width", DEFAULT_WIDTH);
	}

	/**
	 *  Entry point for string based transformations.
	 *
	 * @exception IOException An I/O error occurred
	 */
	public void transform(String name, Reader in, Writer out) throws IOException, InterruptedException
	{
		HTMLDataReader reader = HTMLDataReader.getReader(WebtoolApp.getWebtoolApp());
		HTMLData data = reader.parse(in, name);
		BeautyEngine engine = new BeautyEngine(this, out);
		data.accept(engine);
		// An IOException the engine kept in io is rethrown only after the whole tree has been
		// visited.
		if(engine.io != null)
		{
			throw engine.io;
		}
	}

	/**
	 * The parser gets a null name. On an I/O failure the error is logged and whatever was written
	 * so far is returned.
	 */
	public String transform(String input) throws InterruptedException
	{
		Reader reader = new StringReader(input);
		StringWriter writer = new StringWriter();
		try
		{
			transform(null, reader, writer);
		}
		catch(IOException e)
		{
			Logger.getLogger().debug(e.getMessage());
		}
		return writer.toString();
	}

	public ToolControl getNewControl()
	{
		return new HTMLBeautifierControl(this);
	}

	//
	// HTMLConstants
	//

	/**
	 *  Gets a string corresponding to an HTML tag ID.
	 *  This calls HTMLNode.getString on HTML tags,
	 *  but handles the case of the <I>unknown</I> tag and
	 *  the comment tag.
	 * @param i The ID
	 * @return The corresponding string
	 */
	public String getString(int i)
	{
		// IDs 0, 1, 169 and 170 have no name and give null. 2 and 171 get this class's own labels
		// instead of HTMLNode's.
		switch (i)
		{
		case 0:
		case 1:
		case 169:
		case 170:
			return null;
		case 2:
			return NL_UNKNOWN;
		case 171:
			return NL_COMMENTS;
		default:
			return HTMLNode.getString(i);
		}
	}

	/**
	 *  Gets an ID corresponding to an HTML tag string.
	 *  This calls HTMLNode.getTagID on HTML tags,
	 *  but handles the case of the <I>unknown</I> tag and
	 *  the comment tag.
	 * @param s The tag string
	 * @return The corresponding ID
	 */
	public int getID(String s)
	{
		int type = HTMLNode.getTagID(s);
		// The comments label is not a tag, so the lookup yields 2. Mapping it to 171 lets it
		// round-trip with getString(171).
		if((type == 2) && (s.equals(NL_COMMENTS)))
		{
			return 171;
		}
		return type;
	}

	//
	// ErrorProducer
	//
        public ErrorView createErrorView(Console console)
        {
           ErrorOutputFactory factory = (ErrorOutputFactory)
              AppFeatureProvider.getAppFeature(ErrorOutputFactory.class);
           return factory.createErrorView(name);
        }

        public ResultWindow createResultWindow(Console console)
        {
           return createErrorView(console);
        }
	//
	// OutputProviderProvider
	//

	public Iterator<OutputProvider> getOutputProviders()
	{
		// Message outputs come first in the iteration.
		Vector<OutputProvider> providers = new Vector<OutputProvider>();
		providers.addElement(messageOutputs);
		providers.addElement(sourceOutputs);
		return providers.iterator();
	}


        protected HTMLDataReader getReader()
        {
           return HTMLDataReader.getReader(null);
        }

	//
	// WebTool
	//
	public MIMEType getDefaultMIMEType()
	{
		return MIMEType.TEXT_HTML;
	}
	
	public boolean isSuccessIndicator()
	{
		return true;
	}
	
	//
	// ErrorViewUser
	//
	public int hasErrorOutput()
	{
		// Gives 1 only when messages are hidden yet at least one message output is attached, and 2
		// otherwise.
		if(!showMessages && getMessageOutputs().getOutputs().hasNext())
		{
			return 1;
		}
		
		return 2;
	}
	
	public boolean hasNonErrorOutput()
	{
		return false;
	}

	public OutputProvider getMessageOutputs()
	{
		return messageOutputs;
	}
	
	public boolean getShowMessages()
	{
		return showMessages;
	}
	
	public void setShowMessages(boolean b)
	{
		showMessages = b;
	}
	
	public void addSpecificPopupMenuItems(MenuElement menu)
	{
		addSpecificPopupMenuItems(this, menu);
	}	
}
