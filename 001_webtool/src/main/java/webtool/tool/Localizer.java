package webtool.tool;

import com.ellelia.api.Context;
import com.ellelia.app.App;
import com.ellelia.file.FileUtil;
import com.ellelia.gui.Console;
import com.ellelia.gui.TextResultWindow;
import com.ellelia.gui.ToolControl;
import com.ellelia.net.URLUtil;
import com.ellelia.reporting.Test;
import com.ellelia.swing.SwingUtil;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.BatchUsable;
import com.ellelia.tool.NamedToolOutputProvider;
import com.ellelia.tool.OutputProviderBatchContext;
import com.ellelia.tool.OutputProviderProvider;
import com.ellelia.tool.ToolOutputProvider;
import com.ellelia.tool.ToolUsable;
import com.ellelia.util.AppLogger;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.util.Iterator;
import java.util.Vector;

import webtool.app.WebtoolConstants;
import webtool.mime.DefaultMIMETypeProvider;
import webtool.mime.MIMEType;
import webtool.packet.SourceProvidingTextUsable;
import webtool.packet.TextUsable;
import webtool.site.FileReference;
import webtool.site.Location;
import webtool.site.NamedReference;
import webtool.site.SourceProvider;
import webtool.site.URLReference;
import webtool.site.WebItem;
import webtool.site.WebItemReference;
import webtool.tool.gui.LocalizerControl;

/**
 * 
 * Localizer Class
 */
@SuppressWarnings("PMD.ClassNamingConventions")
public final class Localizer extends WebTool
	implements OutputProviderProvider, DefaultMIMETypeProvider
{

	// Instance variables
	/** If set, changed links are not reported */
	protected boolean generalizeAll = false;
	/** tool's source (localized or generalized HTML) output */
	protected ToolOutputProvider sourceOutputs;
	/** Text Result windows for console and data output */
	protected TextResultWindow output;
	/** The (file) reader */
	protected Reader reader;
	/** The writer to compose the localization or generalization */
	protected Writer writer;
	/** <protocol>://<host> */
	protected String host;
	/** Link action */
	protected LinkAction linkAction;
	/** True if document is to be localized */
	protected boolean localize = false;
	/** True if document is to be generalized (reduced) */
	protected boolean generalize = false;
	/** Keep site relative links as is */
	protected boolean keepSiteRelativeLinks = true;
	/** Link read from input data source as is */
	protected String originalLink;
	/** Index of path portion within the link */
	protected int index;
	/** Offset to generalized link */
	protected int offset;
	/** Link calculated by the localizer */
	protected String link;

	/** 
	 * Resource labels
	 */
	private static final String STR_LOCALIZE_HTML =
		WebtoolConstants.get("localize.html");

	private static final String STR_TRANSFORMED_SOURCE =
		WebtoolConstants.get("transformed.source");
		
	private static final String NL_LOCALIZER = "Localizer";
	
	/** Serialization version */
	private static final int VERSION = 12;

	public static final String DEFAULT_ICON = NL_LOCALIZER;

	/** Tool's name constant */
	public static final String NAME = STR_LOCALIZE_HTML;

	// Construction
    /**
     * Standard constructor
     */
    
	public Localizer()
	{
		// The tool name and icon name are fixed here; every new tool starts with one HTML source
		// output, which readExternal may replace.
		super(NAME, NL_LOCALIZER);
		this.sourceOutputs =
			new MIMESpecificNamedToolOutputProvider(
				STR_TRANSFORMED_SOURCE,
				MIMEType.TEXT_HTML,
				this);

	}
	
	/**
	 * Override parent to specialize the <code>batchContext</code>.
	 * {@inheritDoc}
	 */
	@Override
	protected BatchContext createBatchContext(
		BatchUsable batch,
		boolean isRecursive,
		int setupFlags,
		Context context,
		Test test,
		BatchContext parent)	throws InterruptedException
	{
		// endBatch casts the batch context back to this type, so both overrides must be changed
		// together.
		return new ErrorOutputBatchContext(isRecursive, context, test, parent,
			null, null, this);
	}
	
	/**
	 * Override parent to specialize the <code>batchContext</code>.
	 * {@inheritDoc}
	 */
	@Override
	public boolean endBatch(
		BatchContext batchContext,
		Context context,
		boolean toolResult)
	 throws InterruptedException
	{
		// The cast holds only for contexts created by createBatchContext above.
		return BatchContextUtil.endErrorOutputBatchContext(
			((ErrorOutputBatchContext)batchContext),
			context,
			toolResult);
	}

    /**
     * Determine equality.
     * @param obj The Object to compare this against.
     * @return true if the parameter is an instance of this class, and this and obj 
     * are equal.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof Localizer))
        {
            return false;
        }
        
        Localizer localizer = (Localizer)obj;

        // Besides the common tool state, only the source outputs are compared, so flags such as
        // keepSiteRelativeLinks do not affect equality.
        if (toolEquals(obj)
            && this.sourceOutputs.equals(localizer.sourceOutputs))
        {
            return true;
        }

        return false;
    }


    /**
     * Get the object's hash code.
     * @return The object's hash code.
     */
    public int hashCode() 
    {
        // Only the name is hashed, so tools that are equal must share a name for hash-based
        // collections to stay consistent.
        return getName().hashCode();    
    }

	/**
	 * Set/Reset flag to keep site relative links as is.
	 * @see Localizer#keepSiteRelativeLinks
	 */
	 public void setKeepSRL(boolean flag)
	 {
		 this.keepSiteRelativeLinks = flag;
	 }

	 public boolean getKeepSRL()
	 {
		 return this.keepSiteRelativeLinks;
	 }

	/**
	 * Get a new tool control for this tool.
	 * @return A new tool control for this tool.
	 */
	public ToolControl getNewControl()
	{
		return new LocalizerControl(this);
	}

	protected int getOffset()
	{
		return offset;
	}

	/**
	 * Reset datamembers defining the transformation to defaults.
	 */
	private void setDefaults()
	{
		// Runs after every tag so that one tag's link result cannot carry over to the next. Host
		// and offset are left alone because they belong to the whole document.
		this.localize = false;
		this.generalize = false;
		this.originalLink = null;
		this.index = -1;
		this.link = null;
		this.linkAction = null;
	}

	/**
	 * Set link portions to build the generalized or localized link later from an
	 * enclosing HTML tag.
	 * @param originalLink The link as found in the HTML page
	 * @param index The index within this link denoting the path to be
     * localized or generalized
	 */
	protected void setOriginalLink(String originalLink, int index)
	{
		this.originalLink = originalLink;
		this.index = index;
	}
	
	/**
     * Reset localize flag and set (pre-built) localized link.
	 * @param localize True if one wants to localize the content
	 * @param  link string denoting the link to be
     * localized
	 */
	protected void setLink(boolean localize, String link)
	{
		this.localize = localize;
		this.link = link;
	}
	
	/**
	 * Set (pre-built) generalized (or reduced) link and reset the generalize flag.
	 * @param generalize True if one wants to generalize the content
	 * @param link denoting the link to be generalized
	 */
	protected void setGeneralize(boolean generalize, String link)
	{
		this.generalize = generalize;
		this.link = link;
	}

	/**
	 * Streams the document from reader to writer, copying text unchanged and rebuilding each tag
	 * with its link rewritten. The reader, writer and host fields must be set first, as transform
	 * does.
	 */
	private void localizeLinks(WebItem webItem)
		throws InterruptedException, IOException
	{
		boolean openTag = false;
		StringBuffer tag;
		int ch;
		int lineCounter = 1;

		Console console = App.getAppConsole();

		// Copy characters; a '<' starts collecting a tag on the next character
		while ((ch = reader.read()) != -1)
		{
			if( (char)ch == '\n')
				++lineCounter;

			if (openTag)
			{
				// The '<' itself was never written, so it is put back here in front of the
				// character that followed it.
				tag = new StringBuffer();
				tag.append('<');
				tag.append((char)ch);
				// Load sequence of text until open tag is closed; then go to parser
				while ((ch = reader.read()) != -1)
				{
					tag.append((char)ch);
					if ((char)ch == '\n')
						++lineCounter;
					if ((char)ch == '>') 
					{
						// End of tag encountered
						openTag = false;
						break;
					}
				}

				// Tag completely read in; has now to be parsed whether binding applies
				this.linkAction = new LinkAction(this, webItem, tag);
				if (this.generalize)
				{
					if (this.link == null)
					{
						tag.insert(index, host);

						if( generalizeAll == false)
						{
							// Lines go to the result window when a console exists, and to standard
							// output otherwise. The window is only set up in transform under the
							// same console check.
							if (console != null)
								output.append(webItem.getRelativePath() + ":"+lineCounter +": "+this.originalLink
									+ " --> " + this.host+this.originalLink +"\n");
							else
								System.out.println(webItem.getRelativePath() + ":"+lineCounter +": "+this.originalLink
									+ " --> " + this.host+this.originalLink +"\n");
						}
					}
					else
					{
						// Cuts out the original link and puts host plus the computed link in its
						// place. Example: index 9 and originalLink "/x" leave s1 = <a href=" and
						// s2 = ">.
						String s1 = tag.toString().substring(0, index);
						String s2 = tag.toString().substring(index + originalLink.length());
						tag = new StringBuffer(s1 + host + this.link + s2);

						if( generalizeAll == false)
						{
							if (console != null)
								output.append(webItem.getRelativePath()+ ":"+lineCounter +": "+this.originalLink
									+ " --> " + this.host+this.link +"\n");
							else
								System.out.println(webItem.getRelativePath() + ":"+lineCounter +": "+this.originalLink
									+ " --> " + this.host+this.link +"\n");
						}
					}
				}
				else if (this.localize)
				{
					// Same splice as above, but the localized link replaces the original without a
					// host.
					String s1 = tag.toString().substring(0, index);
					String s2 = tag.toString().substring(index + originalLink.length());

					tag = new StringBuffer(s1 + link + s2);
					if( generalizeAll == false)
					{
						if (console != null)
							output.append(webItem.getRelativePath() + ":"+lineCounter +": "+this.originalLink
								+ " --> " + this.link +"\n");
						else
							System.out.println(webItem.getRelativePath() + ":"+lineCounter +": "+this.originalLink
								+ " --> " + this.link +"\n");
					}	
				}

				// Write localized tag to result
				for (int i = 0;  i < tag.length(); i++)
				{
					this.writer.write(tag.charAt(i));
				}

				setDefaults();
				linkAction = null;
				tag = null;

			}
			else if ((char)ch == '<')
			{
				openTag = true;
			}
			// Write character to output
			else {this.writer.write((char)ch);}
		}
	}

	/**
	 * Parse the appropriate file input (html) and write it with its links
	 * transformed.
	 * 
	 * @param toolInput
	 *            The appropriate file input.
	 * @param reader
	 *            The reader for the file input.
	 * @param writer
	 *            The writer for the output.
	 * @return Whether the parsing was successful.
	 * @exception InterruptedException
	 *                if a worker thread is interrupted.
	 * @exception IOException
	 *                If an error occurs while the transformation is executed.
	 */
	protected boolean transform(
		ToolUsable toolInput,
		Reader reader,
		Writer writer)
		throws InterruptedException, IOException
	{
		Console console = App.getAppConsole();

		Object specific = toolInput.getSpecific();
		WebItem w;
		
		// Only a WebItem, or a SourceProvider that resolves to one, can be transformed. Anything
		// else is logged and fails.
		if (specific instanceof WebItem)
		{
			w = (WebItem) specific;
		}
		else if (specific instanceof SourceProvider)
		{
			WebItemReference ref =
				((SourceProvider)specific).
					getSourceReference();
			if (ref == null) 
			{
				AppLogger.firewall("");
				return false;
			}
			w = ref.getWebItem();
			if (w == null) 
			{
				AppLogger.firewall("");
				return false;
			}
		}
		else
		{
			AppLogger.firewall("");
			return false;
		}

		this.reader = reader;
		this.writer = writer;

		// The result window must exist before localizeLinks appends to it, and it is created on
		// the event dispatch thread.
		if (generalizeAll == false && console != null)
		{
			final Object lock = new Object();

			Runnable r = new Runnable(){
				public void run()
				{
					output = (TextResultWindow) console.getResultWindow(Localizer.this, true);

					synchronized (lock)
					{
						lock.notifyAll();
					}
				}
			};

			SwingUtil.invokeSoonest(r);

			// On the event dispatch thread the runnable has to run on this very thread, so waiting
			// here would block it. Only other threads wait.
			if (!SwingUtil.isEventDispatchThread())
			{
				synchronized (lock) {  // wait until we have a valid console window
					// The loop also covers a notify that fires before wait is entered, as well as
					// spurious wakeups.
					while (output == null)
					{
						lock.wait();
					}
				}
			}
		}
		Location loc = w.getSource();
		if (loc.hasHTTPConnection())
		{ 
			URL documentURL = loc.getURL();
			this.host =
				documentURL.getProtocol()
					+ "://"
					+ documentURL.getHost();
			String sbase = w.getSite().getHTTPBase(3);
			this.offset	= sbase == null ? this.host.length() : this.host.length() + sbase.length();
		}
		else
		{
			this.offset = 0;
		}

		localizeLinks(w);
		// These fields are cleared only on normal completion; an IOException from localizeLinks
		// leaves them set.
		this.reader = null;
		this.writer = null;
		return true;
	}

	/**
	 * Execute the tool on an input: read its content, transform the links and
	 * pass the result to the source outputs.
	 * @return Whether the tool succeeded or failed.
	 */
	protected boolean doApply(
            ToolUsable input,
	        BatchContext batchContext,
            Context context)
		throws InterruptedException
	{
		OutputProviderBatchContext bc =
			(OutputProviderBatchContext) batchContext;

		boolean ret = false;
		boolean error = false;

		Object inputSpecific = input.getSpecific();
		Reader reader = null;
		WebItemReference wiRef = null;

		// Input kinds are tried in this order. The first match picks both the reference used for
		// naming and the reader.
		if (inputSpecific instanceof WebItem)
		{
			wiRef = (WebItem) inputSpecific;
			try
			{
				reader = ((WebItem)inputSpecific).getReader(batchContext);
			}
			catch (IOException e)
			{
				AppLogger.logException(e);
				error = true;
			}
		}
		else if (inputSpecific instanceof File)
		{
			File file = (File) inputSpecific;
			wiRef = FileReference.create(file, input, this);
			try
			{
				reader = new FileReader(file);
			}
			catch (IOException e)
			{
				AppLogger.logException(e);
				error = true;
			}
		}
		else if (inputSpecific instanceof URL)
		{
			URL url = (URL) inputSpecific;
			wiRef = new URLReference(url);
			try
			{
				reader = URLUtil.createReader(url);
			}
			catch (IOException e)
			{
				AppLogger.logException(e);
				error = true;
			}
		}
		else if (input instanceof DataProvider)
		{
			DataProvider dp = (DataProvider) input;
			if (dp instanceof SourceProvider)
			{
				wiRef =
					((SourceProvider) inputSpecific).getSourceReference();
			}
			else 
			{
				wiRef = new NamedReference(dp);
			}
			
			try
			{
				reader = dp.getReader(batchContext);
			}
			catch (IOException e)
			{
				AppLogger.logException(e);
				error = true;
			}
		}
		// With no reader, because the input kind is unknown or opening failed, nothing is
		// transformed and the result stays false.
		if (reader != null)
		{
			StringWriter writer = new StringWriter();
			try
			{
				ret = transform(input, reader, writer);
				writer.close();
			}
			catch (IOException e)
			{
				AppLogger.logException(e);
				error = true;
				ret = false;
			}
			finally
			{
				FileUtil.close(reader);
			}
			// With no configured outputs the transformed text is dropped, and only the transform
			// result counts.
			if (ret && !sourceOutputs.isEmpty())
			{
				String result = writer.toString();
				TextUsable textOut =
					new SourceProvidingTextUsable(wiRef, result, MIMEType.TEXT_HTML);
				if (wiRef != null)
				{
					textOut.setIdentifier(
						WebtoolConstants.get("transformed.compound", getName(), wiRef.getName()));
				}
                ret =
                    bc.doFileOutputs(sourceOutputs, textOut, context, ret);
			}
		}
		return ret && !error;
	}

	// Special test for possible WebItem sources
	public boolean accepts(ToolUsable input)
	{
		// Mirrors the input checks in transform, so accepted inputs never reach its failure paths.
		// On top of that the content type must be HTML.
		if (super.accepts(input))
		{
			Object ourSpecific = input.getSpecific();
			if (!(ourSpecific instanceof WebItem))
			{
				if (!(ourSpecific instanceof SourceProvider))
					{ return false; }
				WebItemReference wiRef =
					((SourceProvider)ourSpecific).
						getSourceReference();
				if (wiRef == null || wiRef.getWebItem() == null)
					{ return false; }
			}
			return getType(input).isHTML();
		}
		return false;
	}

	/**
	 * Whether the specified tool usable can be accepted as input, i.e. whether
	 * it is HTML.
	 * 
	 * @param input
	 *            The tool usable to be checked for acceptance.
	 * @return Whether the input is accepted.
	 */
	public static boolean canAccept(ToolUsable input)
	{
		return getType(input).isHTML();
	}

	public void readExternal(SerializationInput si)
		throws ClassNotFoundException, IOException
	{
		// Stream versions 1 to 12 are accepted; versions below 8 use the legacy tool format.
		int version = si.readIntVersion();
		if (version < 1 || version > VERSION)
			{ throw new UnsupportedVersion(version); }

		if (version < 8)
		{
			oldToolReadExternal(si, version);
		}
		else
		{
			super.readExternal(si);
			switch (version)
			{
				case 12 :
				case 11:
				case 10:
				case 9 :
					// Versions 9 and up store the outputs. Version 8 keeps the one built by the
					// constructor.
					this.sourceOutputs = ToolOutputProvider.readFrom(si, this);
					// Version 9 outputs were stored as plain named providers and are wrapped here
					// to fix the HTML type.
					if (version < 10)
					{
						this.sourceOutputs = new MIMESpecificNamedToolOutputProvider(
							(NamedToolOutputProvider)this.sourceOutputs,
							MIMEType.TEXT_HTML);
					}
				// Cases 9 to 12 fall through to here on purpose.
				case 8 :
				{
					break;
				}
				default :
					{ throw new UnsupportedVersion(version); }
			}

			// Defaults to true when the stream carries no value.
			this.keepSiteRelativeLinks = si.readBoolean("keepSiteRelativeLinks", true);
		}

		// Streams older than version 12 get the default icon name.
		if (version < 12)
			this.setIconName(DEFAULT_ICON);
	}

	public void writeExternal(SerializationOutput so) throws IOException
	{
		// The field order must match readExternal for VERSION: version, common tool state,
		// outputs, then the flag.
		so.writeIntVersion(VERSION);

		super.writeExternal(so);
		this.sourceOutputs.writeOn(so);

		so.writeBoolean(this.keepSiteRelativeLinks, "keepSiteRelativeLinks", true);
	}
	
	public Iterator getOutputProviders()
	{
		Vector v = new Vector();
		v.addElement(sourceOutputs);
		return v.iterator();
	}
	
    /**
     * Get the default type to choose or state for outputs generated by this tool.
     * @return The mime type to choose or state for output.
     */
    public MIMEType getDefaultMIMEType()
    {
    	return MIMEType.TEXT_HTML;
    }

	public boolean isSuccessIndicator()
	{
		return true;
	}

	public int hasErrorOutput()
	{
		return 0;
	}

	public boolean hasNonErrorOutput()
	{
		return false;
	}

}
