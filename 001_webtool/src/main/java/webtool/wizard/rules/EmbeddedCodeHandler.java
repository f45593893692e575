/*
 * Routes external, embedded and inline style or script code to the matching CSS, JavaScript or
 * VBScript enforcer. passExternalContentToEngine picks the code type from the node, resolves the
 * referenced URL against the current file, and reads the content through a shared caching opener.
 * It then swaps the enforcer's current page to the referenced resource while that content is
 * checked, and restores the page afterwards. setCodeContext records on the parent context whether
 * code is external, embedded or inline, and the is* predicates read that value back.
 */
package webtool.wizard.rules;

import com.ellelia.api.Context;
import com.ellelia.file.FileUtil;
import com.ellelia.html.BeginAnchor;
import com.ellelia.net.URLOpener;
import com.ellelia.net.URLUtil;
import com.ellelia.tool.URLUsable;
import com.ellelia.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.net.URL;

import webtool.app.WebtoolConstants;
import webtool.css.node.ImportRule;
import webtool.site.CachingURLOpener;
import webtool.site.FileReference;
import webtool.site.HttpCache;
import webtool.site.ScanningEngineUser;
import webtool.site.ScriptItem;
import webtool.site.StaticItem;
import webtool.site.URLReference;
import webtool.site.WebItem;
import webtool.site.WebItemReference;
import webtool.site.WebOther;
import webtool.wizard.GenericEnforcer;
import webtool.wizard.RuleContext;
import webtool.wizard.RuleEnforcer;
import webtool.wizard.RuleEnforcerBatchContext;
import webtool.wizard.WizardOutput;
import webtool.wizard.css.CSSEnforcer;
import webtool.wizard.css.CSSOutput;
import webtool.wizard.ecmascript.ECMAScriptEnforcer;
import webtool.wizard.ecmascript.JavaScriptOutput;
import webtool.wizard.text.VBScriptEnforcer;
import webtool.wizard.text.VBScriptOutput;

public class EmbeddedCodeHandler
{
	private static final String NL_HREF = "href";
	private static final String NL_SRC = "src";
	private static final String NL_LANGUAGE = "language";
	private static final String NL_CONTEXT = "context";
	private static final String NL_FILE_PREFIX = "file:/";

	public static final String NL_CSS = "css";
	public static final String NL_JAVASCRIPT = "javascript";
	public static final String NL_VBSCRIPT = "vbscript";

	public static final int EXTERNAL = 0;
	public static final int EMBEDDED = 1;
	public static final int INLINE = 2;
	
	/**
	 * One caching opener for all calls, so repeated references to the same URL can be served from
	 * its HttpCache.
	 */
	private static final URLOpener opener = new CachingURLOpener(new HttpCache());

	public EmbeddedCodeHandler()
	{
	}

	/**
	 * Returns true when the node has no recognized type or URL, false after reporting a fetch
	 * failure or a missing enforcer, and true after the content has been passed on.
	 */
	public static boolean passExternalContentToEngine(Object node, RuleContext context) throws InterruptedException
	{
		String codeType = getCodeType(node);
		String url = getURL(node, codeType);

		// A null code type also yields a null URL, so codeType is non-null below.
		if (url == null)
			return true;

		URL theURL = null;
		String text = "";
		try
		{
			URL baseURL = new URL(context.getCurrentFile());
			theURL = URLUtil.newURL(baseURL, url);
			Reader reader = URLUtil.createReader(opener.openConnection(theURL));
			text = FileUtil.getContents(reader);
		}
		catch (IOException ioe)
		{
			String theBadURL;

			// Reports the raw attribute value when the URL could not be built, otherwise the
			// resolved URL.
			if (theURL == null)
			{
				theBadURL = url;
			}
			else
			{
				theBadURL = theURL.toString();
			}

			context.report(WebtoolConstants.get("error.processing.file.compound", theBadURL));
			return false;
		}

		GenericEnforcer genEnforcer;
		RuleEnforcer ruleEnforcer = context.getRuleEnforcer();
		WizardOutput wizardOutput;
		
		if (codeType.equals(NL_CSS))
		{
			genEnforcer = ruleEnforcer.getEnforcer(CSSEnforcer.class);
			wizardOutput = new CSSOutput(genEnforcer);
		}
		else if (codeType.equals(NL_JAVASCRIPT))
		{
			genEnforcer = ruleEnforcer.getEnforcer(ECMAScriptEnforcer.class);
			wizardOutput = new JavaScriptOutput(genEnforcer);
		}
		else
		{
			genEnforcer = ruleEnforcer.getEnforcer(VBScriptEnforcer.class);
			wizardOutput = new VBScriptOutput(genEnforcer);
		}

		if (genEnforcer == null)
		{
			context.report(WebtoolConstants.get("one.or.more.rules.required", codeType, context.getRule().getName()));
			return false;
		}

		WebItemReference mainPage = ruleEnforcer.currPage();
		WebItemReference referencedPage = null;		
		
		// For "file:/C:/site/a.js" the prefix is stripped, leaving "C:/site/a.js", and the new
		// reference keeps the main page's parent branch and relative-path setting.
		if (mainPage instanceof FileReference && theURL.toString().indexOf(NL_FILE_PREFIX) == 0)
		{
			FileReference fileRef = new FileReference(new File(theURL.toString().substring(NL_FILE_PREFIX.length())), ((FileReference)mainPage).getParentBranch());
			fileRef.setPersistAsRelativePath(((FileReference)mainPage).persistAsRelativePath());
			referencedPage = fileRef;
		}
		else if ((mainPage instanceof WebOther) || (mainPage instanceof ScriptItem))
		{
			WebItem item = (WebItem) mainPage;
			ScanningEngineUser user = item.getScanningEngineUser();
			StaticItem referencedItem = user.lookupItem(theURL.toString());		
			if (referencedItem != null)
				referencedPage = referencedItem;
		}
		
		// Falls back to a plain URL reference when no local file or scanned item matches.
		if (referencedPage == null)
			referencedPage = new URLReference(theURL);
		
		ruleEnforcer.setCurrPage(referencedPage);
		try
		{
			RuleEnforcerBatchContext bc = context.getGenericEnforcer().getBatchContext();

			// The page count rises only when trackUsable returns true for this URL.
			if(bc.trackUsable(new URLUsable(theURL), null)){
				bc.incrementPages();
			}
			wizardOutput.useOutput(node, 1, 0, text);
		}
		finally
		{
			// Restoring in finally keeps later rules on the main page even when checking throws.
			ruleEnforcer.setCurrPage(mainPage);
		}
		
		return true;
	}

	/**
	 * Node ID 100 (css) is external; 137 (script) is external with a src attribute, otherwise
	 * embedded; 149 is embedded; every other ID is inline. Always returns true, and nothing is
	 * stored when there is no parent context.
	 */
	public static boolean setCodeContext(BeginAnchor node, RuleContext ruleContext)
	{
		int context;
		int nodeID = node.getID();
		switch (nodeID)
		{
		case 100: // css
			context = EXTERNAL;
			break;

		case 137: // script
			if (node.getAttribute(NL_SRC) != null)
			{
				context = EXTERNAL;
			}
			else
			{
				context = EMBEDDED;
			}
			break;
			
		case 149:
			context = EMBEDDED;
			break;

		default:
			context = INLINE;
			break;
		}

		Context parent = ruleContext.getParentContext();
		if (parent != null)
		{
			parent.put(NL_CONTEXT, new Integer(context));
		}

		return true;
	}

	/**
	 * Returns -1 when no parent context or stored value exists, so all three predicates are then
	 * false.
	 */
	public static int getCodeContext(RuleContext ruleContext)
	{
		Context parent = ruleContext.getParentContext();
		if (parent != null)
		{
			Integer context = (Integer) parent.get(NL_CONTEXT);
			if (context != null)
				return context.intValue();
		}

		return -1;
	}

	public static boolean isExternal(Object node, RuleContext ruleContext)
	{
		if (getCodeContext(ruleContext) == EXTERNAL)
			return true;

		return false;
	}

	public static boolean isEmbedded(Object node, RuleContext ruleContext)
	{
		if (getCodeContext(ruleContext) == EMBEDDED)
			return true;

		return false;
	}

	public static boolean isInline(Object node, RuleContext ruleContext)
	{
		if (getCodeContext(ruleContext) == INLINE)
			return true;

		return false;
	}

	public static boolean isExternal(RuleContext ruleContext)
	{
		return isExternal(null, ruleContext);
	}

	public static boolean isEmbedded(RuleContext ruleContext)
	{
		return isEmbedded(null, ruleContext);
	}

	public static boolean isInline(RuleContext ruleContext)
	{
		return isInline(null, ruleContext);
	}

	/**
	 * Absent, empty or "javascript"-containing language values (for example "JavaScript1.2") map
	 * to javascript; a value containing "vbscript" maps to vbscript; any other value, and any
	 * other tag ID, give null.
	 */
	private static String getCodeType(Object node)
	{
		if (node instanceof BeginAnchor)
		{
			BeginAnchor theAnchor = (BeginAnchor) node;

			int id = theAnchor.getID();
			if (id == 100)
				return NL_CSS;
			if (id != 137)
				return null;

			String language = theAnchor.getAttribute(NL_LANGUAGE);
			if (language == null || language.length() == 0 || language.toLowerCase().indexOf(NL_JAVASCRIPT) >= 0)
				return NL_JAVASCRIPT;
			if (language.toLowerCase().indexOf(NL_VBSCRIPT) >= 0)
				return NL_VBSCRIPT;
		}
		else if (node instanceof ImportRule)
		{
			return NL_CSS;
		}

		return null;
	}

	/**
	 * CSS anchors use href and script anchors use src; for an import rule the text between the
	 * first '(' and the first ')' is kept, so url("a.css") becomes "a.css" with its quotes before
	 * StringUtil.stripQuotes, and a value without parentheses passes through whole.
	 */
	private static String getURL(Object node, String codeType)
	{
		if (codeType == null)
			return null;

		String value;
		if (node instanceof BeginAnchor)
		{
			BeginAnchor theAnchor = (BeginAnchor) node;
	
			if (codeType.equals(NL_CSS))
				value = theAnchor.getAttribute(NL_HREF);
			else
				value = theAnchor.getAttribute(NL_SRC);
		}
		else if (node instanceof ImportRule)
		{
			value = ((ImportRule)node).value();
			
			int start = value.indexOf('(');
			if (start >= 0)
			{
				int end = value.indexOf(')');
				if (end > start)
				{
					value = value.substring(start+1, end);
				}
			}
			
			return StringUtil.stripQuotes(value);
		}
		else
		{
			return null;
		}
		
		return value;
	}
}
