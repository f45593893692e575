/*
 * Applies a dictionary's text rules to web items, files, data providers or raw strings by parsing
 * each into ParsedText with a pluggable parser, then running every enabled rule's enforcer over
 * the result. The constructor reads the parser class name from the dictionary's enforcer element
 * and creates the parser by reflection; if that yields no parser, construction fails. apply picks
 * a reader for each kind of input and parse hands it to the parser. check runs the rules in order
 * and sets the current rule that report uses to tag errors.
 */
package webtool.wizard.text;

import com.ellelia.file.FileUtil;
import com.ellelia.textparser.ParsedText;
import com.ellelia.textparser.TextParser;
import com.ellelia.textparser.TextParserException;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.ToolUsable;
import com.ellelia.util.AppLogger;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import webtool.app.WebtoolConstants;
import webtool.mime.MIMEType;
import webtool.site.WebItem;
import webtool.tool.DataProvider;
import webtool.tool.WebTool;
import webtool.util.WebtoolCommonUtil;
import webtool.wizard.Enforcer;
import webtool.wizard.Engine;
import webtool.wizard.GenericEnforcer;
import webtool.wizard.RuleEnforcer;
import webtool.wizard.SingleEnforcer;
import webtool.wizard.WizardError;

public class TextEnforcer extends GenericEnforcer {
	private static final String STR_UNABLE_CREATE_TEXT_WIZARD = WebtoolConstants.get("unable.to.create.textwizard");
	private static final String STR_TEXT_WIZARD = WebtoolConstants.get("textwizard.dictionary.doesn.t");
	private static final String STR_TEXT = WebtoolConstants.get("text");

	private static final String NL_PARSER = "Parser";
	private static final String NL_NAME = "name";
	private static final int VERSION = 1;
	/**
	 * Set only by init; it stays null only when reflection failed, and the constructor rejects
	 * that case.
	 */
	TextParser parser;

	public TextEnforcer(Engine engine, RuleEnforcer enforcer) {
		super(engine, enforcer);
		creator = new TextCreator(this);
		parser = null;
		// init only logs reflective failures, so this null check is what turns them into an
		// exception.
		init();
		if (parser == null)
			throw new IllegalArgumentException(STR_UNABLE_CREATE_TEXT_WIZARD);
	}
	void init() {
		Element parserTag = null, enforcerTag;
		enforcerTag = engine.getDictionary().getEnforcerElement();
		if (enforcerTag != null) {
			NodeList parsers = enforcerTag.getElementsByTagName(NL_PARSER);
			// Exactly one Parser element is required; zero or several leave parserTag null, and
			// init throws.
			if (parsers.getLength() == 1)
				parserTag = (Element)parsers.item(0);
		}
		if (parserTag == null)
			throw new IllegalArgumentException(STR_TEXT_WIZARD);

		try {
			// The named class needs a public constructor taking an Element, and it receives the
			// Parser element itself.
			Class parserClass = Class.forName(parserTag.getAttribute(NL_NAME));
			Class[] parameterTypes = new Class[] {Element.class};
			Constructor constructor = parserClass.getConstructor(parameterTypes);
			Object[] arguments = new Object[] {parserTag};
			parser = (TextParser) constructor.newInstance(arguments);
		} catch (ClassNotFoundException ex) {
			AppLogger.logException(ex);
		} catch (NoSuchMethodException ex) {
			AppLogger.logException(ex);
		} catch (IllegalAccessException ex) {
			AppLogger.logException(ex);
		} catch (InstantiationException ex) {
			AppLogger.logException(ex);
		} catch (InvocationTargetException ex) {
			AppLogger.logException(ex);
		}
	}
	public boolean accepts(ToolUsable usable, MIMEType type) {
		return true;
	}
	protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
		int version = in.readByteVersion();
		// Version 1
		// -----------------------------
		// |  byte version
		// |  Super
		// \-----------------------------
		if (version < VERSION || version > VERSION)
			throw new UnsupportedVersion(version);
		super.readExternal(in);
		switch (version) {
		case 1:
			;
		}
	}
	protected void writeExternal(SerializationOutput out) throws IOException {
		// Mirrors readExternal: the version byte is written before the superclass data, so both
		// sides must keep this order.
		out.writeByteVersion(VERSION);
		super.writeExternal(out);
	}
	/**
	 * The MIME type is ignored; only the reader and the uid reach the parser.
	 */
	ParsedText parse(Reader r, String uid, MIMEType type) 
		throws IOException, TextParserException {
		return parser.parse(r, uid);
	}
	public boolean apply(ToolUsable input, BatchContext bc) throws InterruptedException {
		Object item = input.getSpecific();
		// Failures are reported differently by input kind: WebItem and File inputs give false when
		// parsing returns null or throws, while DataProvider inputs and unrecognised objects give
		// true.
		if (item instanceof WebItem) {
			try {
				Reader r = ((WebItem)item).getReader(bc);
				ParsedText pt = parse(r, ((WebItem)item).displayString(), 
					WebTool.getType(input));
				if (pt == null)
					return false;
				return check(pt);
			} catch (TextParserException ex) {
				AppLogger.logException(ex);
				return false;
			} catch (IOException ex) {
				AppLogger.logException(ex);
				return false;
			}
		} else if (item instanceof File) {
			File f = (File)item;
			try {
				Reader r = WebtoolCommonUtil.createSmartReader(f);
				try {
					ParsedText pt = parse(r, f.getName(), WebTool.getType(f));
					if (pt == null)
						return false;
					return check(pt);
				} finally {
					// Only this branch closes its reader, in a finally block so it closes even
					// when parse or check throws.
					FileUtil.close(r);
				}
			} catch (TextParserException ex) {
				AppLogger.logException(ex);
				return false;
			} catch (IOException ex) {
				AppLogger.logException(ex);
				return false;
			}
		} else if (item instanceof DataProvider) {
			DataProvider provider = (DataProvider)item;
			try {
				ParsedText pt = parse(provider.getReader(bc),
					provider.getIdentifier(), provider.getType());
				if (pt == null) {
					return true;
				}
				return check(pt);
			} catch (TextParserException ex) {
				AppLogger.logException(ex);
				return true;
			} catch (IOException ex) {
				AppLogger.logException(ex);
				return true;
			}
		}
		return true;
	}
	/**
	 * Parse or IO failures are logged and give false, the same result as a failing rule set.
	 */
	public boolean check(String inputText) throws InterruptedException {
		try {
			return check(parser.parse(inputText));
		} catch (TextParserException ex) {
			AppLogger.logException(ex);
		} catch (IOException ex) {
			AppLogger.logException(ex);
		}
		return false;
	}
	public boolean check(ParsedText text) throws InterruptedException {
		boolean result = true;
		// bootstrap runs before getEnforcers, and the loop indexes both arrays together, so enf[i]
		// is taken as the enforcer for rules[i].
		bootstrap();
		SingleEnforcer enf[] = getEnforcers();
		for (int i = 0; i < rules.length; i++) {
			if (rules[i] == null || !rules[i].isEnabled())
				continue;
			try {
				// The rule is set before search so that report calls made while searching
				// attribute errors to this rule.
				setCurrentRule(rules[i]);
				Enforcer basic = ((Enforcer)enf[i]);
				basic.reset();
				basic.search(text);
				basic.doCollectors();
			} catch (InterruptedException ex) {
				throw ex;
			} catch (Exception ex) {
				result = false;
				AppLogger.showMessage(WebtoolConstants.get("exception.evaluating.rule.compound", rules[i].getFile().getName(), ex));
				AppLogger.logException(ex);
			}
		}
		return result;
	}
	public String getName() { return STR_TEXT; }
	/**
	 * Wraps the line and message with the current rule and the enforcer's current page.
	 */
	public void report(int line, String msg) {
		report(new WizardError(getCurrentRule(), enforcer.currPage(), line, msg));
	}
}
