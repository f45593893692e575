/*
 * Applies an XSL stylesheet to XML taken from a file, a WebItem or a DataProvider, and hands the
 * resulting text to an ordered list of downstream output tools, while problems from parsing,
 * compiling and transforming go to a separate message-output provider. doApply builds a
 * StreamSource and resolves the stylesheet location for the current batch. A static flag picks the
 * Saxon s9api path or the JAXP path. doApply then stores the text in the top batch context and
 * wraps it for writeToOutputTools. The Saxon path keeps one compiled stylesheet per instance,
 * which setXsl clears and which is dropped when the local XSL file's modification time changes.
 * The XSL location, message outputs, output tools and output MIME type are persisted through a
 * versioned readExternal/writeExternal pair whose field order must match.
 */
package webtool.xml.xslt;

import com.ellelia.api.Context;
import com.ellelia.app.App;
import com.ellelia.data.DataSource;
import com.ellelia.file.BaseFile;
import com.ellelia.file.FileProvider;
import com.ellelia.file.FileUtil;
import com.ellelia.file.WriteContext;
import com.ellelia.gui.Console;
import com.ellelia.gui.ResultWindow;
import com.ellelia.gui.ToolControl;
import com.ellelia.reporting.Test;
import com.ellelia.tool.ActionKey;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.BatchVariableResolver;
import com.ellelia.tool.NamedOutputProvider;
import com.ellelia.tool.OutputProvider;
import com.ellelia.tool.OutputProviderProvider;
import com.ellelia.tool.OutputProviderUtil;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolDescriptor;
import com.ellelia.tool.ToolManager;
import com.ellelia.tool.ToolOutputProvider;
import com.ellelia.tool.ToolReference;
import com.ellelia.tool.ToolUsable;
import com.ellelia.tool.TopBatchContext;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.DetailedMessageException;
import com.ellelia.util.ExceptionUtil;
import com.ellelia.util.RelativeLocation;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;
import com.ellelia.xml.URIResolverImpl;
import com.ellelia.xml.XMLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.MenuElement;
import javax.xml.transform.SourceLocator;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.Serializer;
import net.sf.saxon.s9api.XdmNode;
import net.sf.saxon.s9api.XsltCompiler;
import net.sf.saxon.s9api.XsltExecutable;
import net.sf.saxon.s9api.XsltTransformer;

import org.xml.sax.SAXParseException;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.errview.ErrorOutputFactory;
import webtool.errview.ErrorProducer;
import webtool.errview.ErrorView;
import webtool.errview.ErrorViewOutputProvider;
import webtool.errview.ErrorViewUser;
import webtool.errview.ExceptionError;
import webtool.gui.MessageLog;
import webtool.mime.DefaultMIMETypeProvider;
import webtool.mime.MIMEManager;
import webtool.mime.MIMEMatcher;
import webtool.mime.MIMEType;
import webtool.packet.BaseTextUsable;
import webtool.packet.TextUsable;
import webtool.site.FileReference;
import webtool.site.NamedReference;
import webtool.site.WebItem;
import webtool.site.WebItemReference;
import webtool.tool.DataProvider;
import webtool.tool.ErrorOutputBatchContext;
import webtool.tool.WebTool;
import webtool.xml.XMLConstants;

/**
 * Acts both as the provider of transformed text and as owner of the message-output provider;
 * getOutputProviders returns exactly these two, this one first.
 */
public final class XSLT_Tool extends WebTool
	implements ErrorViewUser, NamedOutputProvider, ErrorProducer, OutputProviderProvider, DefaultMIMETypeProvider
{

	/**
	 * When set to true, the Saxon s9api API is used to compile and
	 * run the XSLT; otherwise the JAXP transformer is used.
	 */
	public static boolean USE_SAXON_S9API = true;

	private static final String STR_MESSAGES = WebtoolConstants.get("messages");

	private static final String STR_TRANSFORMED_SOURCE = WebtoolConstants.get("transformed.source");

	private static final String STR_OF = WebtoolConstants.get("of");
	/**
	 * STR_XSL_FILE and STR_DOES_NOT_EXIST frame the missing-stylesheet message in doApply, and
	 * STR_OF joins an unsupported object with its class in the IOException doApply raises.
	 */
	private static final String STR_XSL_FILE = WebtoolConstants.get("the.xsl.file");
	private static final String STR_DOES_NOT_EXIST = WebtoolConstants.get("does.not.exist2");
	private static final String STR_TRANSFORMED = WebtoolConstants.get("transformed");

	private static final String NL_XSLT = "XSLT";
	private static final String NL_TEXT_XML = "text/xml";
	/**
	 * NL_FILE is prefixed to an absolute path to form the input's system id, while NL_FILE2 is the
	 * prefix tested in report, where substring(5) strips exactly its five characters.
	 */
	private static final String NL_FILE = "file:////";
	private static final String NL_FILE2 = "file:";

	private static final String NL_XSL_FILE = "xslFile";
	private static final String NL_OUTPUT_TYPE = "outputType";

	/**
	 * Written first by writeExternal; readExternal accepts 1 up to this value, and layouts 5 to 7
	 * are read through one fall-through chain.
	 */
	private static final int VERSION = 7;

	public static final String DEFAULT_ICON = NL_XSLT;

	/**
	 * Stays null until configured; isReady reports false while it is null, and doApply then fails
	 * with FileNotFoundException.
	 */
	private RelativeLocation xslFile = null;

	/**
	 * Starts as text/xml, but readExternal may replace it with whatever string, possibly null, the
	 * stream holds.
	 */
	private String outputMime;

	private transient ToolManager toolManager;
	/**
	 * Ordered and free of duplicates (as judged by equals), because addOutput checks contains
	 * before adding and accepts only Tool instances.
	 */
	private Vector<Tool> outputTools;
	boolean showMessages = false;
	private ErrorViewOutputProvider messageOutputs;
	/**
	 * Shared by all instances and used only by the JAXP path, which builds a new Transformer from
	 * it on every call.
	 */
	private static transient TransformerFactory tFactory = TransformerFactory.newInstance();
	/**
	 * Holds the stylesheet compiled on the Saxon path, so later inputs skip recompiling; it is
	 * cleared by setXsl and by resetCompiledXsltCacheIfNecessary.
	 */
	private transient XsltExecutable compiledXsltCache = null;
	/**
	 * Modification time last seen by resetCompiledXsltCacheIfNecessary, set back to 0 by setXsl.
	 */
	private transient long xslFileLastModified = 0L;
	/**
	 * Created without licensed Saxon features; it compiles stylesheets and builds the input trees
	 * for the s9api path.
	 */
	private transient Processor saxonXsltProcessor;

	public XSLT_Tool()
	{
		super(NL_XSLT, NL_XSLT);
		outputTools = new Vector<Tool>();
		outputMime = NL_TEXT_XML;
		messageOutputs = new ErrorViewOutputProvider(STR_MESSAGES, this);
		saxonXsltProcessor = new Processor(false);
	}

	/**
	 * Only when attached directly under the application does this add the MIME manager's editor as
	 * an output, and it adds nothing if no MIMEManager feature is registered.
	 */
	public void configure(Branch parent)
	{
		if (parent == App.getApp())
		{
			MIMEManager mimeManager =
				(MIMEManager) AppFeatureProvider.getAppFeature(MIMEManager.class);
			if (mimeManager != null)
			{
				OutputProviderUtil.attach(this, new ToolReference(mimeManager.getEditor()));
			}
		}
	}

	/**
	 * Every batch gets an ErrorOutputBatchContext, which the unchecked casts in doApply and
	 * endBatch rely on.
	 */
	protected BatchContext createBatchContext(
		com.ellelia.tool.BatchUsable batch,
		boolean isRecursive,
		int setupFlags,
		Context context,
		Test test,
		BatchContext parent)
		throws InterruptedException
	{
		return new ErrorOutputBatchContext(isRecursive, context, test, parent, this, this);
	}

	/**
	 * finish() runs before the message outputs are written so its result can pull toolResult down;
	 * a failed endBatches call then forces the overall result to false.
	 */
	public boolean endBatch(BatchContext b, Context context, boolean toolResult)
		throws InterruptedException
	{
		ErrorOutputBatchContext eobc = (ErrorOutputBatchContext) b;
		toolResult &= eobc.finish();
		boolean success = messageOutputs.writeToOutputs(eobc, context, toolResult);

		if (!eobc.endBatches(context, success))
			success = false;
		return success;
	}

	/**
	 * Compares only configuration state plus toolEquals; the transient cache, timestamp, processor
	 * and tool manager are ignored.
	 */
	public boolean equals(Object obj)
	{
		if (!(obj instanceof XSLT_Tool))
			return false;

		XSLT_Tool other = (XSLT_Tool) obj;

		if ((showMessages == other.showMessages)
			&& outputTools.equals(other.outputTools)
			&& messageOutputs.equals(other.messageOutputs)
			&& Util.equals(outputMime, other.outputMime)
			&& Util.equals(xslFile, other.xslFile)
			&& toolEquals(obj))
		{
			return true;
		}
		else
			return false;
	}

	/**
	 * Only the name feeds the hash, so changing configuration leaves it unchanged while renaming
	 * changes it.
	 */
	public int hashCode()
	{
		return getName().hashCode();
	}

	/**
	 * Closes the inherited state first, then each output tool in list order.
	 */
	public void close()
	{
		super.close();
		com.ellelia.tool.Tool output;
		for (Iterator<Tool> outputs = outputTools.iterator(); outputs.hasNext();)
		{
			output = (com.ellelia.tool.Tool) outputs.next();
			output.close();
		}
	}

	/**
	 * Offers manager keys only for MIME types this tool accepts, that is, XML types.
	 */
	public ActionKey[] getManagerKeys()
	{
		MIMEManager manager = (MIMEManager) App.getApp().getFeature(MIMEManager.class);
		return manager.getManagerKeys(new MIMEMatcher()
		{
			public boolean accept(MIMEType type)
			{
				return XSLT_Tool.this.accepts(type);
			}
		});
	}

	public boolean accepts(MIMEType type)
	{
		return type.isXML();
	}

	public boolean accepts(ToolUsable input)
	{
		return accepts(getType(input));
	}

	/**
	 * Static form of accepts(ToolUsable) for callers without an instance; both test
	 * getType(...).isXML().
	 */
	public static boolean canAccept(ToolUsable usable)
	{
		return getType(usable).isXML();
	}

	/**
	 * Null, an output already present and non-Tool branches are ignored without error.
	 */
	public void addOutput(RelocatableBranch output)
	{
		if (output != null)
		{
			if (!outputTools.contains(output) && (output instanceof com.ellelia.tool.Tool))
				outputTools.add((com.ellelia.tool.Tool) output);
		}
	}

	/**
	 * Same filtering as addOutput; an index beyond the current size makes Vector.insertElementAt
	 * throw ArrayIndexOutOfBoundsException.
	 */
	public void addOutput(RelocatableBranch output, int index)
	{
		if (output != null)
		{
			if (!outputTools.contains(output) && (output instanceof com.ellelia.tool.Tool))
				outputTools.insertElementAt((com.ellelia.tool.Tool) output, index);
		}
	}

	public RelocatableBranch createOutput(Object outputType)
	{
		return getToolManager().createTool(outputType);
	}

	public Iterator<Tool> getOutputs()
	{
		return outputTools.iterator();
	}

	/**
	 * currentOutputs is ignored; every descriptor the tool manager knows is offered.
	 */
	public Iterator<ToolDescriptor> getPossibleOutputs(Vector<?> currentOutputs)
	{
		return getToolManager().getToolDescriptors();
	}

	public String getOutputProviderName()
	{
		return STR_TRANSFORMED_SOURCE;
	}

	/**
	 * Looked up lazily because the field is transient and is null after deserialization; while the
	 * feature is absent the lookup is retried on each call.
	 */
	private ToolManager getToolManager()
	{
		if (toolManager == null)
		{
			toolManager =
				(ToolManager) AppFeatureProvider.getAppFeature(ToolManager.class);
		}
		return toolManager;
	}

	public boolean isValidOutput(Object output)
	{
		return getToolManager().canCreateToolFrom(output);
	}

	public boolean isReady()
	{
		if (super.isReady() && xslFile != null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Fields are reset before reading so values from an earlier configuration cannot survive into
	 * a stream that omits them.
	 */
	protected void readExternal(SerializationInput in)
		throws java.io.IOException, ClassNotFoundException
	{
		outputMime = null;
		xslFile = null;
		outputTools.clear();
		// Versions outside 1 to VERSION are rejected before super.readExternal consumes anything.
		int version = in.readIntVersion();

		if ((version < 1) || (version > VERSION))
		{
			throw new UnsupportedVersion(version);
		}
		super.readExternal(in);

		switch (version)
		{
			// Version 1 stored a plain XSL path, always persisted as relative; the old target
			// pattern is read only to advance the stream and is discarded.
			case 1:
			{
				File oldXslFile = new File(FileUtil.readUTF(in, "xsl"));
				xslFile = new RelativeLocation(FileUtil.attemptCanonicalPath(oldXslFile), this, true);
				FileUtil.readUTF(in, "targetPattern");
				break;
			}
			case 2 :
			case 3 :
			case 4 :
			{
				// Version 2 had no persistAsRelativePath flag, so it defaults to true; versions 3
				// and 4 read it from the stream.
				boolean oldPersistAsRelativePath = true;
				if (version > 2)
				{
					oldPersistAsRelativePath = in.readBoolean("persistAsRelativePath");
				}
				int size = in.readInt("outputToolsSize");
				for (int i = 0; i < size; i++)
				{
					outputTools.add(com.ellelia.tool.Tool.readFrom(in, this));
				}
				outputMime = FileUtil.readUTF(in, "outputMime");
				String oldXsl = FileUtil.readUTF(in, "xsl");
				if (oldXsl != null)
				{
					File oldXslFile=null, base = FileUtil.getBaseFile(this);
					// A relative path is resolved against the directory holding this tool's base
					// file; if there is no base file, it is taken as given.
					if(oldPersistAsRelativePath && base != null)
						oldXslFile = new File(base.getParentFile(), oldXsl);
					else
						oldXslFile = new File(oldXsl);
					xslFile = new RelativeLocation(FileUtil.attemptCanonicalPath(oldXslFile), this, oldPersistAsRelativePath);
				}
				break;
			}
			// Deliberate fall-through: 7 reads the optional XSL location, 6 and 7 read the message
			// outputs, and 5 to 7 all read the output tools and MIME type; versions 1 to 5 keep
			// the message provider made by the constructor.
			case 7:
				if(in.readBoolean("xsl"))
					xslFile = RelativeLocation.readFrom(in, this);
			case 6:
				messageOutputs = (ErrorViewOutputProvider) ToolOutputProvider.readFrom(in, this);
			case 5 :
			{
				int size = in.readInt("outputToolsSize");
				for (int i = 0; i < size; i++)
				{
					outputTools.add(com.ellelia.tool.Tool.readFrom(in, this));
				}
				outputMime = FileUtil.readUTF(in, "outputMime");
				// Versions 5 and 6 stored the XSL as a string after the MIME type; version 7
				// already read it above.
				if(version < 7) {
					String oldXsl = FileUtil.readUTF(in, "xsl");
					if (oldXsl != null)
					{
						// Normalize separators; non-absolute paths are resolved against the base file
						oldXsl = oldXsl.replace('\\', File.separatorChar);
						File oldXslFile = new File(oldXsl);
						// Here, unlike the version 2 to 4 layout, relative persistence is decided
						// by the path itself; for example "sub\a.xsl" on a Unix system becomes
						// "sub/a.xsl", is not absolute, and so resolves against the base file's
						// parent.
						boolean oldPersistAsRelativePath = !oldXslFile.isAbsolute();
						File base = FileUtil.getBaseFile(this);
						if(oldPersistAsRelativePath && base != null)
							oldXslFile = new File(base.getParentFile(), oldXsl);
						else
							oldXslFile = new File(oldXsl);
						xslFile = new RelativeLocation(FileUtil.attemptCanonicalPath(oldXslFile), this, oldPersistAsRelativePath);
					}
				}
				break;
			}
			default :
				throw new UnsupportedVersion(version);
		}
		// Versions before 4 carried no usable icon choice, so the default XSLT icon is applied.
		if (version < 4)
		{
			setIconName(DEFAULT_ICON);
		}
	}

	/**
	 * The field order here must match case 7 of readExternal: version, inherited data, XSL
	 * presence flag, XSL location, message outputs, tool count, tools, MIME type.
	 */
	protected void writeExternal(SerializationOutput out) throws java.io.IOException
	{
		out.writeIntVersion(VERSION);
		super.writeExternal(out);
		out.writeBoolean(xslFile != null, "xsl");
		if(xslFile != null)
			xslFile.writeOn(out);
		messageOutputs.writeOn(out);
		int size = outputTools.size();
		out.writeInt(size, "outputToolsSize");
		for (int i = 0; i < size; i++)
		{
			com.ellelia.tool.Tool tool = (com.ellelia.tool.Tool) outputTools.get(i);
			tool.writeOn(out);
		}
		FileUtil.writeUTF(out, outputMime, "outputMime");
	}

	/**
	 * Changes the XSL Transform in this tool. This
	 * method also sets this XSLT_Tool as the
	 * parent for newXsl if newXsl isn't null.
	 */
	public final void setXsl(RelativeLocation newXsl)
	{
		xslFile = newXsl;
		if (xslFile != null)
		{
			xslFile.setParentBranch(this);
		}

		// Dropping the compiled stylesheet and timestamp makes the next Saxon run compile the new
		// stylesheet rather than reuse the old one.
		this.compiledXsltCache = null;
		this.xslFileLastModified = 0L;
	}

	public final RelativeLocation getXsl()
	{
		return xslFile;
	}

	public ToolControl getNewControl()
	{
		return new XsltPanel(this);
	}

	public ResultWindow createResultWindow(Console console)
	{
		return createErrorView(console);
	}

	public boolean doApply(ToolUsable input, BatchContext b, Context _context)
		throws InterruptedException
	{
		ErrorOutputBatchContext bc = (ErrorOutputBatchContext) b;
		boolean failed = false, success = true;
		// Taken before any work and handed to isSuccess at the end along with the success and
		// failed flags.
		int errorCount = bc.getErrors();
		// Input whose type is not XML is skipped; the result still comes from isSuccess with
		// failed left false.
		if (accepts(getType(input)))
		{
			Object objectToTransform = input.getSpecific();
			try
			{
				// A path comes from a File or from a FileProvider that has a local file; it stays
				// null otherwise.
				String path = null;
				if (objectToTransform instanceof File)
				{
					path = ((File) objectToTransform).getAbsolutePath();
				}
				else if(objectToTransform instanceof FileProvider)
				{
					File f = ((FileProvider) objectToTransform).getFile();
					if(f != null)
						path = f.getAbsolutePath();
				}
				// Work proceeds only for input with a file path, a WebItem or a DataProvider;
				// anything else raises an IOException naming the object and its class.
				if ((path != null)
					|| (objectToTransform instanceof WebItem)
					|| (input instanceof DataProvider))
				{
					BaseLocation currentXslFile = null;
					if(xslFile != null) {
						// The location is resolved per batch through batch variables, so one
						// configured location can name different files in different batches.
						currentXslFile = xslFile.getFile(new BatchVariableResolver(bc));
					}
					if (currentXslFile == null || !currentXslFile.exists())
						throw new FileNotFoundException(STR_XSL_FILE + " " + currentXslFile + " " + STR_DOES_NOT_EXIST);
					String result;
					String name = null;
					File originalFile = null;

					if (path != null)
					{
						originalFile = new File(path);
					}

					String xmlSystemId =
						path != null ? (NL_FILE + path) : null;
					
					StreamSource xml = null;

					// DataProvider is tested on the input itself and takes precedence; WebItem is
					// tested on its specific object.
					if (input instanceof DataProvider)
					{
						try
						{
							xml =
								new StreamSource(((DataProvider) input).getReader(b), xmlSystemId);
						}
						catch (IOException ioe)
						{
							throw ioe;
						}

					}
					else if (objectToTransform instanceof WebItem)
					{
						WebItem wi = (WebItem) objectToTransform;
						try
						{
							Reader reader = wi.getReader(b);
							// When the item has a parent with a URL, that URL replaces the system
							// id, so relative references in the XML resolve against the item's
							// directory.
							WebItem dir = wi.getParent();
							if (dir != null)
							{
								String base = dir.getURL();
								if (base != null)
								{
									xmlSystemId = base;
								}
							}
							xml = new StreamSource(reader, xmlSystemId);
							name = wi.getURL();
							if (name == null)
							{
								name = wi.displayString();
							}
						}
						catch (IOException ioe)
						{
							throw ioe;
						}
					}
					else
					{
						// Reached only when a file path exists, so the parser opens the document
						// from the system id alone.
						xml = new StreamSource(xmlSystemId);
					}
					if (path != null)
					{
						// Either separator may end the directory part; for "C:\docs\a.xml", '\'
						// sits at 7 and '/' is absent, so the name is "a.xml". A name found here
						// overrides one taken from a WebItem.
						int index = path.lastIndexOf(File.separator);
						int otherIndex = path.lastIndexOf('/');
						if (otherIndex > index)
						{
							index = otherIndex;
						}
						if (index >= 0)
						{
							name = path.substring(index + 1);
						}
						else
						{
							name = path;
						}
					}
					else if (path == null && input instanceof DataProvider)
					{
						name = ((DataProvider) input).getIdentifier();
					}

					if(USE_SAXON_S9API)
						result = processUsingSaxonS9API(bc, xml, objectToTransform, currentXslFile);
					else
						result = processUsingJAXP(bc, xml, objectToTransform, currentXslFile);

					if (result != null)
					{
						// Stored under a fixed key in the top batch context, so each transformed
						// input replaces the previous one there.
						bc.getTopBatchContext().putLocal("TransformedXML", result);
					}
					success = writeToOutputTools(result, originalFile, name, bc, _context, success);
				}
				else
				{
					throw new IOException(objectToTransform.toString()
						+ " "
						+ STR_OF
						+ " "
						+ objectToTransform.getClass());
				}
			}
			catch (IOException e)
			{
				// I/O failures, including a missing stylesheet, are reported against the input's
				// web item reference.
				bc.report(new ExceptionError(getWebItemReference(input), e));
				failed = true;
			}
			catch (TransformerConfigurationException e)
			{ //Can be thrown when creating the transformer instance
				// Both transformer exception kinds go through report(TransformerException, ...),
				// which unwraps nested causes and picks a location.
				report(e, false, objectToTransform, bc);
				failed = true;
			}
			catch (TransformerException e)
			{ //Can be thrown while the transformation is being executed
				report(e, false, objectToTransform, bc);
				failed = true;
			}
			catch (DetailedMessageException e)
			{
				// failed is not set here; the batch context's own fatal-error state decides how
				// the exception is reported.
				bc.report(e, bc.hasFatalErrors());
			}
		}
		return bc.isSuccess(getOutputs(), messageOutputs.getOutputs(), success, failed, errorCount);
	}

	/**
	 * Compiles a fresh Transformer on every call; the stylesheet stream is closed right after
	 * compiling, whether or not compiling succeeds.
	 */
	private String processUsingJAXP(ErrorOutputBatchContext bc, StreamSource xml, Object objectToTransform, BaseLocation xslFile) throws TransformerConfigurationException, TransformerException, IOException
	{
		InputStream xslStream = xslFile.openInputStream();
		StreamSource xsl = new StreamSource(xslStream);
		StringWriter resultWriter = new StringWriter();
		StreamResult target = new StreamResult(resultWriter);
		javax.xml.transform.Transformer processor;
		try
		{
			processor = tFactory.newTransformer(xsl);
		}
		finally
		{
			xslStream.close();
		}
		java.lang.String result;
		XSLTtoolProblemListener listener =
			new XSLTtoolProblemListener(this, objectToTransform, bc);
		processor.setErrorListener(listener);
		// The URI resolver is built on the stylesheet location so that imports and documents the
		// stylesheet names resolve relative to it.
		processor.setURIResolver(new URIResolverImpl(xslFile));
		try
		{
			processor.transform(xml, target); 
		}
		finally
		{
			try
			{
				// Closing a StringWriter has no effect, so the collected text stays readable
				// afterwards.
				resultWriter.close();
			}
			catch(IOException e) {Logger.getLogger().warn("Failed to close the StringWriter output for XSLT Tool transformer", e);}
		}
		result = resultWriter.toString();	
		return result;
	}
	
	private String processUsingSaxonS9API(ErrorOutputBatchContext bc, StreamSource xml, Object objectToTransform, BaseLocation xslFile) throws TransformerConfigurationException, TransformerException, DetailedMessageException, IOException 
	{
		XSLTtoolProblemListener listener =
			new XSLTtoolProblemListener(this, objectToTransform, bc);
		// The validity check must run before the null test so that a changed file leads to
		// recompiling here.
		resetCompiledXsltCacheIfNecessary(xslFile);
		if(compiledXsltCache == null)
		{
			InputStream xslStream = xslFile.openInputStream();
			StreamSource xsl = new StreamSource(xslStream);
			
			XsltCompiler compiler = saxonXsltProcessor.newXsltCompiler();
			
			// Compiling with tracing enabled, with the listener and a resolver based on the
			// stylesheet location, sends compile diagnostics to this batch's error output.
			compiler.setCompileWithTracing(true);	
			compiler.setErrorListener(listener);
			compiler.setURIResolver(new URIResolverImpl(xslFile));		

			try
			{
				// The cache is assigned only when compiling succeeds, so after a failure the next
				// input tries again.
				this.compiledXsltCache = compiler.compile(xsl);
			}
			catch (SaxonApiException e)
			{
				Throwable rootCause = ExceptionUtil.getRootCause(e);
				if(rootCause instanceof TransformerConfigurationException)
					throw (TransformerConfigurationException)rootCause;
				else
					throw new DetailedMessageException(e, e.getMessage(), XMLConstants.get("error.bad.xslt"));
			}
			finally
			{
				xslStream.close();
			}
		}
		
		XdmNode inputXml = null;
		try
		{
			// A parse failure whose root cause is a SAXParseException is turned into a
			// TransformerException carrying a locator, so report can name the file and line.
			inputXml = saxonXsltProcessor.newDocumentBuilder().build(xml);
		} 
		catch (SaxonApiException e)
		{
			Throwable rootCause = ExceptionUtil.getRootCause(e);
			if(rootCause instanceof SAXParseException)
				throw new TransformerException(e.getMessage(), getSourceLocator((SAXParseException)rootCause), rootCause);
			else
				throw new DetailedMessageException(e, e.getMessage(), XMLConstants.get("error.bad.xml"));
		}
		
		StringWriter resultWriter = new StringWriter();
		Serializer out = new Serializer();
		out.setOutputWriter(resultWriter);
		// load() gives a new transformer from the shared compiled stylesheet on each call, so
		// per-run settings such as the context node never carry over.
		XsltTransformer transformer = this.compiledXsltCache.load();
		transformer.setErrorListener(listener);
		transformer.setInitialContextNode(inputXml);
		transformer.setDestination(out);
		java.lang.String result;
		try
		{
			transformer.transform();
		}
		catch (SaxonApiException e) 
		{
			// Runtime transform failures are passed on with no message key, unlike the compile and
			// parse failures above.
			throw new DetailedMessageException(e, e.getMessage(), null);			
		}
		finally
		{
			// The nested finally makes sure the writer is closed even when closing the serializer
			// fails.
			try
			{
				out.close();
			}
			catch(SaxonApiException e) {Logger.getLogger().warn("Failed to close the output Serializer of XSLT Tool transformer", e);}
			finally
			{
				try
				{
					resultWriter.close();
				}
				catch(IOException e) {Logger.getLogger().warn("Failed to close the StringWriter output for XSLT Tool transformer", e);}
			}
		}
		result = resultWriter.toString();	
		return result;
	}

	/**
	 * Reset the cache of compiled XSLT when the XSL file which the cache based on is modified -- to make sure the UI
	 * won't perform inaccurate XSL transformation based on an out-dated XSL transformer cache
	 * 
	 * @param xslFile
	 */
	private void resetCompiledXsltCacheIfNecessary(BaseLocation xslFile) 
	{
		// The check runs only while a compiled stylesheet exists and the location exposes a local
		// file; other locations keep their cache until setXsl.
		if(this.compiledXsltCache != null && xslFile instanceof FileProvider)
		{
			File localFile = ((FileProvider)xslFile).getFile();
			if(localFile != null)
			{
				long lastModified = localFile.lastModified();
				// Any difference, earlier or later, counts: the new time is recorded and the cache
				// dropped, so the caller recompiles.
				if(lastModified != this.xslFileLastModified)
				{
					this.xslFileLastModified = lastModified;
					this.compiledXsltCache = null;
				}
			}
		}
	}

	public ErrorView createErrorView(Console console)
	{
		ErrorOutputFactory factory =
			(ErrorOutputFactory) AppFeatureProvider.getAppFeature(ErrorOutputFactory.class);
		// The view is named after the inherited name field and built by the registered
		// ErrorOutputFactory.
		return factory.createErrorView(this.name);
	}

	public String getTargetMimeTypeStr()
	{
		return outputMime;
	}

	/**
	 * Resolved through the MIME manager on every call from the stored string.
	 */
	public MIMEType getTargetMimeType()
	{
		MIMEManager mimeManager =
			(MIMEManager) AppFeatureProvider.getAppFeature(MIMEManager.class);
		return mimeManager.getType(outputMime);
	}

	public void setTargetMimeType(MIMEType type)
	{
		// Only the type's name is stored, so getTargetMimeType looks it up again later.
		setTargetMimeType(type.getName());
	}

	public void setTargetMimeType(String mime)
	{
		outputMime = mime;
	}

	public void removeOutput(RelocatableBranch output)
	{
		outputTools.remove(output);
	}

	public void removeOutputs()
	{
		outputTools.clear();
	}
	
	public boolean isSuccessIndicator()
	{
		return true;
	}

	public void report(
		TransformerException e,
		boolean isWarning,
		Object objectToTransform,
		ErrorOutputBatchContext batchContext)
		throws IllegalArgumentException
	{
		// Recursion unwraps nested TransformerException causes until the innermost one, whose
		// locator is reported.
		if (e.getCause() instanceof TransformerException)
		{
			report(
				(TransformerException) e.getCause(),
				isWarning,
				objectToTransform,
				batchContext);
			return;
		}

		String systemId = e.getLocationAsString();
		SourceLocator locator = e.getLocator();
		String message = null;
		// A non-null cause supplies the message; otherwise the exception's own message is used.
		if (e.getCause() != null)
		{
			message = Util.getMessage(e.getCause());
		}
		else
		{
			message = Util.getMessage(e);
		}

		// Without a locator only the text can be reported; a location string starting with "file:"
		// is read as a file path, so "file:/tmp/a.xsl" gives "/tmp/a.xsl"; other cases fall to the
		// locator's system id.
		if (locator == null)
		{
			report(message, batchContext);
		}
		else if ((systemId != null) && systemId.startsWith(NL_FILE2))
		{
			File file = new File(systemId.substring(5));
			report(file, locator.getLineNumber(), message, isWarning, batchContext);
		}
		else
		{
			report(locator.getSystemId(), locator.getLineNumber(), message, isWarning, objectToTransform, batchContext);
		}
	}

	public void report(
		File file,
		int line,
		String msg,
		boolean isWarning,
		ErrorOutputBatchContext batchContext)
	{
		batchContext.report(new XSLTtoolError(new FileReference(file), line, msg, isWarning));
	}

	public void report(
		WebItemReference ref,
		int line,
		String msg,
		boolean isWarning,
		ErrorOutputBatchContext batchContext)
	{
		batchContext.report(new XSLTtoolError(ref, line, msg, isWarning));
	}

	/**
	 * Tries the "file:" prefix first, then references built from a DataProvider or a WebItem, and
	 * finally a plain message with no location.
	 */
	public void report(String systemId, int line, String msg, boolean isWarning, Object objectToTransform, ErrorOutputBatchContext batchContext)
	{
		if ((systemId != null) && systemId.startsWith(NL_FILE2))
		{
			File file = new File(systemId.substring(5));
			report(file, line, msg, isWarning, batchContext);
		}
		else if(objectToTransform instanceof DataProvider)
		{
			DataProvider provider = (DataProvider)objectToTransform;
			report(new NamedReference(provider), line, msg, isWarning, batchContext);
		}
		else if(objectToTransform instanceof WebItem)
		{
			report((WebItem)objectToTransform, line, msg, isWarning, batchContext);
		}
		else
		{
			report(msg, batchContext);
		}
	}
	
	/**
	 * The app console's message log wins when shown, and the message is then dropped if no log
	 * exists; otherwise it becomes a batch error with no reference, line -1, not a warning; with
	 * no batch context it goes to AppLogger.
	 */
	public void report(String msg, ErrorOutputBatchContext batchContext)
	{
		if(App.showAppConsole())
		{
			MessageLog win =
				WebtoolApp.getWebtoolApp().getWebtoolConsole().getMessageLog(false);
			if(win != null)
			{
				win.append(msg + "\n");
				win.showLastLine();
			}
		}
		else if (batchContext != null)
		{
			batchContext.report(new XSLTtoolError(null, -1, msg, false));
		}
		else
		{
			AppLogger.showMessage(msg);
		}
	}

	/**
	 * A known source file is kept with the text so output tools can relate it to the input; the
	 * identifier is the tool name, the transformed word and the input name joined by spaces.
	 */
	protected boolean writeToOutputTools(
		String result,
		File originalFile,
		String name,
		ErrorOutputBatchContext batchContext,
		Context context,
		boolean passedResult)
		throws InterruptedException
	{
		TextUsable usable = null;
		if (originalFile != null)
		{
			usable =
				new BaseTextUsable(result, getTargetMimeType(), new BaseFile(originalFile));
		}
		else
		{
			usable = new TextUsable(result, getTargetMimeType());
		}
		usable.setIdentifier(
				getName()
			+ " "
			+ STR_TRANSFORMED
			+ " "
			+ name);
	
		return batchContext.doFileOutputs(this, usable, context, passedResult);
	}
	
	/**
	 * Returns 1 only when messages are not shown and at least one message output exists; otherwise
	 * 2.
	 */
	public int hasErrorOutput()
	{
		if((!showMessages) && getMessageOutputs().getOutputs().hasNext())
			return 1;
		else
			return 2;
	}
		
	public boolean hasNonErrorOutput()
	{
		return false;
	}

	/**
	 * A new Vector is built on each call, so callers cannot alter the tool's providers through it.
	 */
	public Iterator<OutputProvider> getOutputProviders()
	{
		Vector<OutputProvider> providers = new Vector<OutputProvider>();
		providers.addElement(this);
		providers.addElement(messageOutputs);
		return providers.iterator();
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

	/**
	 * The xslFile attribute is written only when a location is set; outputType is always written.
	 */
	public void writeConfigurationAttributes(Writer out, WriteContext wc) throws IOException
	{
		if (xslFile != null)
		{
			out.write(XMLUtil.getAttribute(NL_XSL_FILE, xslFile.toString()));
		}
		out.write(XMLUtil.getAttribute(NL_OUTPUT_TYPE, outputMime));
	} 
	
	/**
	 * Reads the parse exception's fields on each call, giving Saxon parse errors the locator shape
	 * report expects.
	 */
	private static SourceLocator getSourceLocator(final SAXParseException e) 
	{
		return new SourceLocator()
			{
				public int getColumnNumber()
				{
					return e.getColumnNumber();
				}

				public int getLineNumber()
				{
					return e.getLineNumber();
				}

				public String getPublicId()
				{
					return e.getPublicId();
				}

				public String getSystemId()
				{
					return e.getSystemId();
				}};
	}
	
	public void addDataSources(TopBatchContext c)
	{
		String dataSourceName = getDataSourceName();
		// The enclosing tool's data source is added only when this tool uses it; writable data
		// sources and inherited ones follow in that order.
		if (dataSourceName != null && isUsingGivenDataSource(dataSourceName))
		{
			DataSource dataSource = getDataSource(dataSourceName);
			if (dataSource != null) {
				c.addDataSource(dataSource);
			}
		}
		addWritableDataSources(c);

		super.addDataSources(c);
	}
	
	/**
	 * It returns true if certain input is used to calculate our xslFile.
	 */
	protected boolean isUsingDataSource(Set<String> inputs)
	{
		// False for a null or empty set or a missing XSL location; otherwise the location decides.
		if (inputs != null && inputs.size() > 0 && xslFile != null)
		{
			if (xslFile.isUsingDataSource(inputs))
			{
				return true;
			}
		}
		return false;
	}
	
	public String getDataSourceName()
	{
		String ret = null;
		//try to get this from the enclosing tool
		Tool tool = (Tool)BranchUtil.getBranch(getParentBranch(), Tool.class);
		if (tool != null)
			ret = tool.getDataSourceName();

		return ret;		
	}

	public MIMEType getDefaultMIMEType()
	{
		// Fixed to text/xml, independent of the configurable outputMime.
		return MIMEType.TEXT_XML;
	}
}
