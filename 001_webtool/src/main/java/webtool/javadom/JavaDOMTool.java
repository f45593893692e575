/*
 * Turns an HTML or XML document, given as a site WebItem or a File, into generated Java source
 * through JavaDOMBuilder. doApply picks the class name, package, locale and configuration, parses
 * the input and hands it to finishHTML, which cleans the markup first, or to finishXML. Both write
 * the source to a .java file beside the input or, for a WebItem, to standard output. Errors are
 * logged or shown to the user rather than thrown, and the builder fields set before each create
 * call decide what is generated.
 */
package webtool.javadom;

import com.ellelia.api.Context;
import com.ellelia.file.FileUtil;
import com.ellelia.html.CaptureErrorLogger;
import com.ellelia.html.HTMLData;
import com.ellelia.html.HTMLDataReader;
import com.ellelia.tool.ActionKey;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.ToolUsable;
import com.ellelia.tool.ToolUtil;
import com.ellelia.util.AppLogger;
import com.ellelia.util.InputStreamConnection;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Reader;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.html.cleanup.BadHTMLException;
import webtool.html.cleanup.HTMLCleanup;
import webtool.mime.HTMLKey;
import webtool.mime.MIMEType;
import webtool.mime.XMLKey;
import webtool.site.WebItem;
import webtool.tool.Cruncher;
import webtool.tool.WebTool;

/**
 * This class implements the utility to convert
 * HTML and XML files into JavaDOM classes.
 */
public class JavaDOMTool extends WebTool {
	private static final String STR_MARKUP_JAVA = WebtoolConstants
			.get("markup.to.java");
	private static final String NL_MARKUP_TO_JAVA = "MarkupToJava";

	private static final String NL_JAVA_CLASS_PATH = "java.class.path";
	private static final String NL_JAVA = ".java";
	private static final String NL_XMLC = ".xmlc";
	private static final String NL_GLOBAL_XMLC = "global.xmlc";
	private static final String NL_UNSUPPORTED_TYPE = "Unsupported type: ";

	/**
	 * Byte version written ahead of the superclass state; readExternal accepts 1 through this
	 * value.
	 */
	private static final int VERSION = 2;

	/**
	 * Both start false in the constructor; crunch strips whitespace from HTML before parsing, and
	 * compile makes the finish methods call compile on the written file.
	 */
	boolean crunch, compile;

	public JavaDOMTool() {
		super(STR_MARKUP_JAVA, NL_MARKUP_TO_JAVA);
		crunch = compile = false;
	}

	protected void writeExternal(SerializationOutput out) throws IOException {
		out.writeByteVersion(VERSION);
		super.writeExternal(out);
	}

	protected void readExternal(SerializationInput in) throws IOException,
			ClassNotFoundException {
		int version = in.readByteVersion();

		// An out-of-range version is rejected before the superclass state is read.
		if (version < 1 || version > VERSION) {
			throw new UnsupportedVersion(version);
		}
		super.readExternal(in);
		switch (version) {
		case 1:
		case 2:
			// Data read as version 1 gets the icon name reset to the default after the superclass
			// state is loaded.
			if (version < 2) {
				setIconName(NL_MARKUP_TO_JAVA);
			}
			break;
		default:
			throw new UnsupportedVersion(version);
		}
	}

	/**
	 * Cuts the name at the first dot unless the dot is the first character, then makes the rest
	 * valid; for example, "page_fr.html" becomes "page_fr", and null is treated as "".
	 */
	private static String clean(String name) {
		if (name == null)
			name = "";
		int x = name.indexOf('.');

		if (x > 0)
			name = name.substring(0, x);
		return JavaDOMBuilder.makeValid(name);
	}

	/**
	 * Derives a package from the directories between a class path entry and the file. With entry
	 * /src and file /src/a/b/Page.html, the walk visits /src/a/b ("b"), then /src/a ("a.b"), then
	 * /src, which equals the entry, so it returns "a.b". A file directly inside the entry gives
	 * "", and no matching ancestor gives null. Entries are tried in class path order, and
	 * File.equals compares paths as written, so relative and absolute forms of one directory do
	 * not match.
	 */
	private static String findPackage(File file) {
		String cp = System.getProperty(NL_JAVA_CLASS_PATH);
		StringTokenizer tokenizer = new StringTokenizer(cp, File.pathSeparator);

		while (tokenizer.hasMoreTokens()) {
			String path = tokenizer.nextToken();
			File entry = new File(path);

			if (entry.exists()) {
				File dir = file.getParentFile();
				String pkg = "";

				for (; dir != null; dir = dir.getParentFile()) {
					if (entry.equals(dir))
						return pkg;
					if (pkg.length() == 0) {
						pkg = dir.getName();
					} else {
						pkg = dir.getName() + "." + pkg;
					}
				}
			}
		}
		return null;
	}

	public boolean accepts(ToolUsable usable) {
		if (canAccept(usable) && super.accepts(usable))
			return true;
		return false;
	}

	static public boolean canAccept(ToolUsable usable) {
		MIMEType type = getType(usable);

		if (!type.isHTML() && !type.isXML()) {
			return false;
		}
		return true;
	}

	/**
	 * Always returns true; failures are logged or reported, not signalled by the result.
	 */
	public boolean doApply(ToolUsable input, BatchContext batchContext,
			Context context) throws InterruptedException {
		Object specific = input.getSpecific();
		InputStreamConnection c;
		File out = null;
		File base = null;
		File xmlc;
		String locale = null;
		JavaDOMBuilder jdb = new JavaDOMBuilder();

		if (specific instanceof WebItem) {
			WebItem wi = (WebItem) specific;

			// A WebItem gets no package, no .xmlc configuration and a null out, so the finish
			// methods print the source to standard output.
			jdb.className = clean(wi.getName());
			jdb.pkgName = null;
			MIMEType type = wi.getMIMEType();

			if (type.isHTML()) {
				try {
					HTMLData html = ((WebItem) specific).getHTML(batchContext);

					finishHTML(jdb, wi, html, out, base, locale);
				} catch (IOException ex) {
					AppLogger.logException(ex);
				}
			} else {
				c = null;
				try {
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					// External general entities are switched off before the parser is built, so
					// entity references to outside resources are not expanded.
					factory.setFeature(
							"http://xml.org/sax/features/external-general-entities",
							false);
					DocumentBuilder domBuilder = factory.newDocumentBuilder();

					c = wi.open(batchContext);
					Document doc = domBuilder.parse(c.getStream(), wi.getName());
					finishXML(jdb, doc, out);
				} catch (ParserConfigurationException e) {
					AppLogger.logException(e);
				} catch (SAXException e) {
					AppLogger.logException(e);
				} catch (IOException io) {
					AppLogger.logException(io);
				} finally {
					// Closing in finally releases the connection whether parsing succeeded or
					// threw.
					if (c != null) {
						c.close();
					}
				}
			}
		} else if (specific instanceof File) {
			boolean createLocalizedTemplate = false;
			File file = (File) specific;

			jdb.className = clean(file.getName());
			int len = jdb.className.length();

			// Detects a locale suffix: an underscore and two lowercase letters, with at least one
			// character before them. For "page_fr", len is 7, charAt(4) is '_' and 'f' and 'r' are
			// lowercase, so base becomes page.java and locale "_fr", underscore included.
			if (len > 3 && jdb.className.charAt(len - 3) == '_'
					&& Character.isLowerCase(jdb.className.charAt(len - 2))
					&& Character.isLowerCase(jdb.className.charAt(len - 1))) {
				createLocalizedTemplate = true;
				base = new File(file.getParentFile(), jdb.className.substring(
						0, len - 3)
						+ NL_JAVA);
				locale = jdb.className.substring(len - 3);
			}
			jdb.pkgName = findPackage(file);
			out = new File(file.getParentFile(), jdb.className + NL_JAVA);
			xmlc = new File(file.getParentFile(), jdb.className + NL_XMLC);
			// Configuration lookup order is the class's own .xmlc, then for a localized page the
			// base name's .xmlc (page.xmlc), then global.xmlc in the same directory; only the
			// first that exists is read.
			if (!xmlc.exists() && createLocalizedTemplate) {
				xmlc = new File(file.getParentFile(), jdb.className.substring(
						0, len - 3)
						+ NL_XMLC);
			}
			if (xmlc.exists()) {
				jdb.readConfig(this, xmlc);
			} else {
				xmlc = new File(file.getParentFile(), NL_GLOBAL_XMLC);
				if (xmlc.exists()) {
					jdb.readConfig(this, xmlc);
				}
			}
			MIMEType type = getType(file);

			if (type.isHTML()) {
				try {
					HTMLDataReader reader = HTMLDataReader.getReader(null);
					HTMLData html = null;

					// The crunched text is kept in memory and parsed from there, so the input file
					// is not rewritten.
					if (crunch) {
						FileReader fr = null;
						OutputStreamWriter osw = null;
						ByteArrayOutputStream bout = new ByteArrayOutputStream();

						try {
							fr = new FileReader(file);
							osw = new OutputStreamWriter(bout);
							Cruncher cruncher = new Cruncher();
							cruncher.removeWhiteSpace(fr, osw);
						} finally {
							if (fr != null) {
								try {
									fr.close();
								} catch (IOException e) {
									AppLogger.logException(e);
								}
							}
							if (osw != null) {
								try {
									osw.close();
								} catch (IOException e) {
									AppLogger.logException(e);
								}
							}
						}
						byte[] data = bout.toByteArray();

						// At most one trailing whitespace byte is dropped, and only when the
						// buffer holds more than one byte; the byte is tested by casting it to
						// char.
						if ((data.length > 1)
								&& (Character
										.isWhitespace((char) data[data.length - 1]))) {
							byte[] nd = new byte[data.length - 1];

							for (int i = 0; i < nd.length; i++) {
								nd[i] = data[i];
							}
							data = nd;
						}
						Reader rdr = FileUtil.createReader(
								new ByteArrayInputStream(data), null);
						html = reader.parse(rdr, file.getName());
					} else {
						html = reader.parse((File) specific);
					}
					finishHTML(jdb, specific, html, out, base, locale);
				} catch (IOException io) {
					AppLogger.logException(io);
				}
			} else {
				try {
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					factory.setFeature(
							"http://xml.org/sax/features/external-general-entities",
							false);
					DocumentBuilder domBuilder = factory.newDocumentBuilder();
					Document doc = domBuilder.parse(file);
					finishXML(jdb, doc, out);
				} catch (ParserConfigurationException e) {
					AppLogger.logException(e);
				} catch (SAXException e) {
					AppLogger.logException(e);
				} catch (IOException io) {
					AppLogger.logException(io);
				}
			}
		} else {
			// Any other kind of input is reported through firewall, and the method still returns
			// true.
			AppLogger.firewall(NL_UNSUPPORTED_TYPE + Util.debugString(specific));
		}
		return true;
	}

	Object finishHTML(JavaDOMBuilder jdb, Object src, HTMLData html, File out,
			File base, String locale) throws InterruptedException {
		// jdb.base receives the output file, while the base parameter is the file for the
		// unlocalized class.
		jdb.locale = locale;
		jdb.base = out;
		HTMLCleanup tidy = new HTMLCleanup();
		// The doc type given to HTMLCleanup depends only on whether the configuration marked the
		// page as a fragment.
		if (jdb.fragment) {
			tidy.setDocType(6);
		} else {
			tidy.setDocType(1);
		}
		try {
			CaptureErrorLogger errors = new CaptureErrorLogger();

			// A failed cleanup clears html so nothing is written, and the message carries the
			// first captured error when there is one.
			if (!tidy.cleanup(html, errors)) {
				html = null;
				if (errors.size() > 0) {
					String msg = errors.getErrors().elementAt(0).toString();

					failure(WebtoolConstants.get("cannot.force.html.compound",
							src)
							+ "\n" + msg);
				} else {
					failure(WebtoolConstants.get("cannot.force.html.compound",
							src));
				}
			}
		} catch (BadHTMLException e) {
			AppLogger.logException(e);
			html = null;
			failure(WebtoolConstants.get("cannot.force.html.compound", src));
		}
		if (html != null) {
			try {
				if (out == null) {
					jdb.createHTMLSource(System.out, html, false);
				} else {
					FileOutputStream fout = new FileOutputStream(out);

					try {
						jdb.createHTMLSource(new PrintStream(fout), html, false);
					} finally {
						fout.close();
					}
					// Order matters: the localized class is written first, then jdb is changed in
					// place, with locale cleared and the three-character suffix cut from className
					// ("page_fr" to "page"), to write the base class with the last argument true.
					if (base != null) {
						fout = new FileOutputStream(base);
						try {
							jdb.locale = null;
							jdb.className = jdb.className.substring(0,
									jdb.className.length() - 3);
							jdb.createHTMLSource(new PrintStream(fout), html,
									true);
						} finally {
							fout.close();
						}
					}
					// Only out is passed to compile and to logFile; the base file is not.
					if (compile) {
						compile(out);
					}
					WebtoolApp.logFile(out);
				}
			} catch (IOException io) {
				// An IOException with a message is shown to the user; one without a message is
				// only logged.
				String msg = io.getMessage();

				if (msg != null) {
					AppLogger.showMessage(WebtoolConstants.get(
							"error.processing.file.compound", msg));
				} else {
					AppLogger.logException(io);
				}
			}
		}
		return null;
	}

	/**
	 * Same output path as finishHTML but without cleanup or a localized base class; always returns
	 * null.
	 */
	Object finishXML(JavaDOMBuilder jdb, Document doc, File out)
			throws InterruptedException {
		try {
			if (out == null) {
				jdb.createXMLSource(System.out, doc);
			} else {
				FileOutputStream fout = new FileOutputStream(out);

				try {
					jdb.createXMLSource(new PrintStream(fout), doc);
				} finally {
					fout.close();
				}
				if (compile) {
					compile(out);
				}
				WebtoolApp.logFile(out);
			}
		} catch (IOException io) {
			AppLogger.logException(io);
		}
		return null;
	}

	// Compilation of the generated source is not performed.
	void compile(File file) {
	}

	/**
	 * The hash depends only on the tool name.
	 */
	public int hashCode() {
		return getName().hashCode();
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof JavaDOMTool))
			return false;
		return toolEquals(obj);
	}

	/**
	 * Messages are prefixed with the tool's name field.
	 */
	void failure(String message) throws InterruptedException {
		AppLogger.showMessage(name + ": " + message); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public int hasErrorOutput() {
		return 0;
	}

	public boolean hasNonErrorOutput() {
		return false;
	}

	public final static String DEFAULT_NAME = STR_MARKUP_JAVA;
	public final static String DEFAULT_ICON = NL_MARKUP_TO_JAVA;

	/**
	 * Keys for the two types that canAccept admits, HTML and XML.
	 */
	public ActionKey[] getManagerKeys() {
		ActionKey html = new HTMLKey();
		ActionKey xml = new XMLKey();

		return new ActionKey[] { html, xml };
	}

	/**
	 * Called after a batch process to notify a tool that processing is complete
	 * and the tool can do any needed cleanup.
	 */
	public boolean endBatch(BatchContext b, Context context, boolean toolResult)
			throws InterruptedException {
		return ToolUtil.defaultEndBatch(b, context, toolResult);
	}
}
