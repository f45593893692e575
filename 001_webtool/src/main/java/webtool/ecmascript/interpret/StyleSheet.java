/*
 * Applies CSS to script-visible tags, and acts on only the "behavior" property: a URL it names
 * becomes an HTC behavior on a tag or on a document rule. The static applyStyles entry point
 * handles one tag in order. It parses the tag's style attribute, then loads a linked stylesheet or
 * an imported HTC for two tag IDs, and then applies each matching TagRule from the document's "
 * rules" array. Parsed CSS is walked with this class as the CSSTraversal visitor, and the element,
 * currentRuleSet and eRule fields tell visitBehavior where a behavior belongs.
 * InterruptedException travels through the visitor inside ExceptionWrapper and is unwrapped by
 * each process method.
 */
package webtool.ecmascript.interpret;

import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.ellelia.app.App;
import com.ellelia.html.BeginAnchor;
import com.ellelia.html.HTMLUtil;
import com.ellelia.net.PartialURL;
import com.ellelia.util.AppLogger;
import com.ellelia.util.ExceptionWrapper;
import com.ellelia.util.StringUtil;
import com.ellelia.util.Util;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import webtool.css.CSSData;
import webtool.css.CSSDataReader;
import webtool.css.CSSTraversal;
import webtool.css.node.CSSNode;
import webtool.css.node.Declaration;
import webtool.css.node.Expr;
import webtool.css.node.NoOpExpr;
import webtool.css.node.Property;
import webtool.css.node.RuleSet;
import webtool.css.node.URIValue;

public class StyleSheet extends CSSTraversal implements ECMAConstants
{

	private static final String	NL_REFERRER				= "Referrer";
	private static final String	NL_TYPE					= "type";
	private static final String	NL_REL					= "rel";
	private static final String	NL_TEXT_CSS				= "text/css";
	private static final String	NL_STYLESHEET			= "stylesheet";
	private static final String	NL_STYLE				= "style";
	private static final String	NL_HREF					= "href";
	private static final String	NL_IMPORT				= "?import";
	private static final String	NL_IMPLEMENTATION		= "implementation";
	private static final String	NL_NAMESPACE			= "namespace";
	/**
	 * Name of the document property that holds the rule array; createRule writes it and
	 * applyStyles reads it.
	 */
	private static final String	NL_RULES				= " rules";
	ECMAInterpreter	ei;

	/**
	 * Taken from the interpreter when the instance is built, so rules created by this instance go
	 * to the document that was current then.
	 */
	ECMADocument	doc;

	public StyleSheet(ECMAInterpreter ei)
	{
		this.ei = ei;
		doc = ei.currentDocument;
	}
	
	/**
	 * Parses the attribute text as a list of declarations and visits each one with element set, so
	 * any behavior attaches directly to this tag rather than to a rule. A parse IOException is
	 * logged and the attribute is ignored.
	 */
	void processStyleAttribute( ECMATag tag , String style ) throws InterruptedException
	{
		try
		{
			element = tag;
			CSSDataReader parser = new CSSDataReader(App.getApp());
			Vector decls = parser.parseFragment(style);
			try
			{
				for (Iterator it = decls.iterator(); it.hasNext();)
				{
					Declaration decl = (Declaration) it.next();
					decl.accept(this);
				}
			}
			catch (ExceptionWrapper e)
			{
				// visitBehavior cannot throw the checked InterruptedException through the visitor,
				// so it wraps it, and it is restored here.
				throw (InterruptedException)e.getCause();
			}
		}
		catch (IOException e)
		{
			AppLogger.logException(e);
		}
		finally
		{
			// Cleared even on failure, so a later rule-set traversal on this instance is not
			// treated as a style-attribute context.
			element = null;
		}
	}

	void processStyleSheet( String href ) throws InterruptedException, IOException
	{
		// Resolves href against the document base, then decodes character entities and parses
		// again, so "a.css?x=1&amp;y=2" is fetched as "a.css?x=1&y=2".
		URL url = new URL(ei.currentDocument.getBase(), href);
		String urlString = HTMLUtil.processCharacterEntities(url.toString());
		url = new URL(urlString);
		{
			Hashtable props = new Hashtable();
			String base = ei.currentDocument.getBaseString();
			if (base != null)
			{
				props.put(NL_REFERRER, base.toString());
			}
			// The Referrer header is sent only when the document has a base string. An IOException
			// here or in parsing propagates to the caller.
			Reader srcReader = ei.getReader(url, props);
			try
			{
				CSSDataReader parser = new CSSDataReader(App.getApp());
				CSSData data = parser.parse(srcReader, url.toString());
				try
				{
					data.accept(this);
				}
				catch (ExceptionWrapper e)
				{
					throw (InterruptedException)e.getCause();
				}
			}
			finally
			{
				// Closes the reader whether the parse succeeds or fails.
				srcReader.close();
			}
		}

	}

	void processInlineStyleSheet( ECMATag tag , String style ) throws InterruptedException
	{
		try
		{
			CSSDataReader parser = new CSSDataReader(App.getApp());
			String name = "";
			// The tag's name serves as the source name for the parse, or an empty string when
			// there is no tag.
			if (tag != null && tag.tag != null)
				name = tag.tag.toString();
			CSSData data = parser.parse(new StringReader(style),name);
			try
			{
				data.accept(this);
			}
			catch (ExceptionWrapper e)
			{
				throw (InterruptedException)e.getCause();
			}
		}
		catch (IOException e)
		{
			AppLogger.logException(e);
		}
	}
    
	/**
	 * Returns true when type is text/css and rel is absent or "stylesheet", or when type is absent
	 * and rel is "stylesheet". Thus type="text/css" rel="alternate stylesheet" gives false.
	 */
	public static boolean isCSS( BeginAnchor tag )
	{
        String type = tag.tokenValue( NL_TYPE );
        String rel = tag.tokenValue( NL_REL );
        if ( type != null )
        {
            if ( type.equalsIgnoreCase( NL_TEXT_CSS ) )
            {
                if ( rel != null && !rel.equalsIgnoreCase( NL_STYLESHEET ) )
                    return false;
                return true;
            }
        }
        else
        {
            if ( rel != null )
            {
                if ( rel.equalsIgnoreCase( NL_STYLESHEET ) )
                {
                    return true;
                }
            }
        }
        return false; }

	public static void applyStyles(ECMAInterpreter ei, ECMATag eTag, BeginAnchor tag)
	throws InterruptedException
	{
		try
		{
			String style = tag.tokenValue(NL_STYLE);
			if ( style != null )
			{
				StyleSheet ss = new StyleSheet(ei);
				ss.processStyleAttribute(eTag,style);
			}
			switch (tag.getID())
			{
			case 100:
				if (isCSS(tag))
				{
					String href = tag.tokenValue(NL_HREF);
					if (href != null)
					{
						StyleSheet ss = new StyleSheet(ei);
						try
						{
							ss.processStyleSheet(href);
						}
						catch (IOException e)
						{
							// A failed fetch is reported against the tag's line and does not stop
							// rule application below.
							ei.report(e, tag.getLine(), 0, 0, href);
						}
					}
				}
				break;
			case 2:
				if (tag.getTag().equalsIgnoreCase(NL_IMPORT))
				{
					String impl = tag.tokenValue(NL_IMPLEMENTATION);
					// Implementations that start with '#' are not loaded as URLs here.
					if (impl != null && impl.length() > 0 && impl.charAt(0) != '#')
					{
						try
						{
							HTCBehaviors htc = new HTCBehaviors(ei, tag.tokenValue(NL_NAMESPACE));
							URL url = new URL(ei.currentDocument.getBase(), impl);
							htc.loadBehavior(url);
						}
						catch (MalformedURLException e)
						{
							AppLogger.logException(e);
						}
					}
				}
				break;
			}
			{
				// Runs after the loads above, so rules just added by this tag's own stylesheet are
				// also tested against it.
				ECMADocument doc = (ECMADocument) eTag.getProperty("document", "document".hashCode());
				ESValue rulesValue = doc.getProperty(NL_RULES);
				if (rulesValue instanceof ESObject)
				{
					ESObject rules = (ESObject) rulesValue;
					int len = ECMAUtil.getArrayLength(rules);
					for (int i = 0; i < len; i++)
					{
						ESValue value = rules.getProperty(i);
						if (value instanceof TagRule)
						{
							TagRule rule = (TagRule) value;
							if (rule.matches(eTag))
							{
								rule.apply(eTag);
							}
						}
					}
				}
			}
		}
		catch (EcmaScriptException e)
		{
			ECMAUtil.logException(e);
		}
	}
	ECMATag	element			= null;

	RuleSet	currentRuleSet	= null;

	ECMARule	eRule			= null;


	void visitFilter( Expr val )
	{}

	/**
	 * A URIValue that starts with '#' is kept as a name. Any other value has backslashes turned to
	 * slashes and is resolved against the base, so "htc\menu.htc" becomes "<base>/htc/menu.htc". A
	 * NoOpExpr is split and both sides are visited, which handles lists of behaviors.
	 */
	void visitBehavior( Expr val )
	{
		if ( val instanceof URIValue )
		{
			try
			{
				PartialURL partialURL = ((URIValue)val).getURL();
				String fragment = (partialURL != null ? partialURL.toString() : "");
				URL url = null;
				if (!fragment.startsWith("#"))
				{
					fragment = StringUtil.replace(fragment,"\\","/");
					url = new URL(doc.getBase(), fragment);
				}
				if ( element != null )
				{
					if (url != null)
					{
						HTCBehaviors.addBehavior(element, url);
					}
					else
					{
						HTCBehaviors.addBehavior(element, fragment);
					}
					// Also records the raw behavior text on the element's style object.
					ECMAStyle style = (ECMAStyle)element.getProperty(NL_STYLE, NL_STYLE.hashCode());
					style.putProperty(NL_BEHAVIOR, new ESString(val.toString()));
				}
				else
				if ( currentRuleSet != null )
				{
					// A rule is created only for the first behavior in a rule set; later behaviors
					// in the same set are added to it.
					if ( eRule == null )
						createRule();
					if ( eRule != null )
					{
						if (url != null)
						{
							eRule.addBehavior(url);
						}
						else
						{
							eRule.addBehavior(fragment);
						}
					}
				}
				else
					AppLogger.firewall("");
			}
			catch (MalformedURLException e)
			{
				AppLogger.logException(e);
			}
			catch (EcmaScriptException e)
			{
				AppLogger.logException(e);
			}
			catch (InterruptedException e)
			{
				throw new ExceptionWrapper(e);
			}
		}
		else
		if ( val instanceof NoOpExpr )
		{
			NoOpExpr expr = (NoOpExpr)val;
			visitBehavior(expr.getE1());
			visitBehavior(expr.getE2());
		}
		else
			AppLogger.firewall( Util.debugString( val ) );
	}


	final private static String	NL_CONTEXT_LESS_PROPERTY	= "Context-less property";

	final private static String	NL_CONTEXT_OVERLOADED_PROPERTY	= "Context-overloaded property";
	
	final private static String	NL_BEHAVIOR	= "behavior";
	
	final private static String	NL_FILTER	= "filter";

	public void action( CSSNode node )
	{
		super.action(node);
		if (node instanceof Property)
		{
			// Logs when a property has no context, or has both a rule set and an element.
			if (currentRuleSet == null && element == null)
				AppLogger.firewall(NL_CONTEXT_LESS_PROPERTY);
			if (currentRuleSet != null && element != null)
				AppLogger.firewall(NL_CONTEXT_OVERLOADED_PROPERTY);
			Property p = (Property)node;
			if (p.name() != null)
			{
				if (p.name().equalsIgnoreCase(NL_BEHAVIOR))
					visitBehavior(p.getExpr());
				else if (p.name().equalsIgnoreCase(NL_FILTER))
					visitFilter(p.getExpr());
			}
		}
	}


	/**
	 * Each rule set starts with no ECMARule, so rule sets never share one. The finally block
	 * resets both fields even when the traversal throws.
	 */
	public void visit(RuleSet ruleSet)
	{
		currentRuleSet = ruleSet;
		eRule = null;
		try
		{
			super.visit(ruleSet);
		}
		finally
		{
			currentRuleSet = null;
			eRule = null;
		}
	}

	/**
	 * Creates the rules array on first use, then appends at index equal to the current length;
	 * with three rules, the new one goes at index 3. On a script error eRule stays null and
	 * visitBehavior skips the behavior.
	 */
	void createRule()
	{
		try
		{
			ESValue rulesValue = doc.getProperty(NL_RULES);
			if (rulesValue instanceof ESUndefined)
			{
				rulesValue = new ECMAArray(ei);
				doc.putProperty(NL_RULES,rulesValue);
			}
			ESObject rules = (ESObject)rulesValue;
			int index = ECMAUtil.getArrayLength(rules);
			eRule = new ECMARule(ei, currentRuleSet);
			rules.putProperty( index , eRule );
		}
		catch (EcmaScriptException e)
		{
			ECMAUtil.logException(e);
		}
	}

}
