/*
 * Static helpers that rule checks call to keep per-page state in hashtables stored on the rule
 * context's parent context, and to test HTML and script nodes against that state. Each named table
 * lives under "_wk_" + name + "_list", and getTable replaces it with an empty one when
 * Section508Util reports that a different file is being tested, unless the caller asks for friend
 * access. Save calls must come before the checks that read them: saveNameAttribute before
 * reportIdEqualsName, a variable record before checkAnonDec, and saveCurrentFunction before any
 * per-function save or check. Per-function tables are keyed by the current function name plus a
 * suffix, so each function's data stays separate.
 */
package webtool.wizard.rules;

import com.ellelia.api.Context;
import com.ellelia.api.javascript.Node;
import com.ellelia.api.javascript.Reference;
import com.ellelia.html.BeginAnchor;
import com.ellelia.html.EndAnchor;
import com.ellelia.html.HTMLNode;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import webtool.app.WebtoolConstants;
import webtool.ecmascript.node.ArrayRef;
import webtool.ecmascript.node.CallExpr;
import webtool.ecmascript.node.ComponentRef;
import webtool.ecmascript.node.FalseConstant;
import webtool.ecmascript.node.ModifyExpr;
import webtool.ecmascript.node.VarDecl;
import webtool.ecmascript.node.VarRef;
import webtool.wizard.CollectorClient;
import webtool.wizard.RuleContext;

public class AjaxUtil
{
	/**
	 * Both count names hold the same key string, so they address the same entry.
	 */
	public static final String NL_SCRIPT_COUNT = "_wk_script_count";
	public static final String SCRIPT_COUNT = "_wk_script_count";
	/**
	 * checkLength compares against this same value, written there as a literal.
	 */
	public static final int MAX_SCRIPT_LENGTH = 500;
	public static final int MAX_SCRIPT_COUNT = 5;
	public static final String NL_ID = "id";
	public static final String NL_VAR_DEC = "var_dec";
	public static final String NL_MATCHING_P = "matching_p";
	public static final String NL_NAME_ATTRIB = "name_attrib";
	public static final String NL_ID_ATTRIB = "id_attrib";
	public static final String NL_WK_PRE = "_wk_";
	public static final String NL_LIST_POST = "_list";
	public static final String NL_LAST_PAGE_POST = "_last_page";
	public static final String NL_CARET_BOOKMARK = "caret_bookmark";
	public static final String NL_GLOBAL_VARIABLE = "global_variable";
	public static final String NL_CURR_FUNCTION = "current_function";
	public static final String NL_GLOBAL_HTTP_REQUEST = "global_http_request";
	public static final String NL_RELATED_TARGET = "related_target_event";
	public static final String NL_SRC_ELEMENT = "src_element_event";
	public static final String NL_NAME = "name";
	public static final String NL_CLICK_REFS = "click_refs";

	public AjaxUtil()
	{
	}

	/**
	 * Null keys or values are skipped because Hashtable throws NullPointerException for either;
	 * the table is still fetched, so the call can still reset it when the file has changed.
	 */
	public static void saveToTable(String list, Object key, Object value, RuleContext context, boolean isFriend)
	{
		Hashtable<Object, Object> table = getTable(list, context, isFriend);
		if ((key != null) && (value != null))
			table.put(key, value);
	}

	/**
	 * Always uses non-friend access, so a removal on a new file first discards the old table.
	 */
	public static void removeFromTable(String list, String name, RuleContext context)
	{
		Hashtable<Object, Object> table = getTable(list, context, false);

		if (name != null)
			table.remove(name);

	}

	public static void saveToTable(String list, Object key, Object value, RuleContext context)
	{
		saveToTable(list, key, value, context, false);
	}

	/**
	 * For table "var_dec" the list key is "_wk_var_dec_list" and the page key is
	 * "_wk_var_dec_last_page"; the page key lets Section508Util tell whether the stored list
	 * belongs to the file now being tested.
	 */
	public static Hashtable<Object, Object> getTable(String table, RuleContext context, boolean isFriend)
	{
		Hashtable<Object, Object> list = null;
		String nameKey = "_wk_" + table + "_list";
		Context parent = context.getParentContext();
		if (parent != null)
		{
			String pageKey = "_wk_" + table + "_last_page";
			list = (Hashtable<Object, Object>) parent.get(nameKey);
			// Friend access keeps the stored list even when the file has changed, and it does not
			// update the page marker.
			if (!isFriend)
			{
				if (!Section508Util.isTestingSameFile(pageKey, context))
				{
					list = null;
					Section508Util.setPreviouslyTestedData(pageKey, context);
				}
			}
		}
		// With no parent context a new table is returned on every call and never stored, so saved
		// values do not survive to the next lookup.
		if (list == null)
		{
			list = new Hashtable<Object, Object>();
			if (parent != null)
				parent.put(nameKey, list);
		}
		return list;
	}

	public static Hashtable<Object, Object> getTable(String table, RuleContext context)
	{
		return getTable(table, context, false);
	}

	public static Object findInTable(String table, String name, RuleContext c)
	{
		Hashtable<Object, Object> thisTable = getTable(table, c);
		if ((thisTable != null) && (name != null))
			return thisTable.get(name);
		else
			return null;
	}

	/**
	 * Looks up this anchor's id among stored name attributes and reports when a different anchor
	 * has that name, passing the id, that anchor's tag and its line; the result is always false,
	 * so the finding comes only through context.report.
	 */
	public static boolean reportIdEqualsName(Object thisNode, RuleContext context)
	{
		if ((thisNode instanceof BeginAnchor))
		{
			String id = ((BeginAnchor) thisNode).getAttribute("id");
			Object node = findInTable("name_attrib", id, context);
			if ((node instanceof BeginAnchor) && (node != thisNode))
			{
				Object[] arr =
				{ id, ((BeginAnchor) node).getTag(), String.valueOf(((BeginAnchor) node).getLine()) };
				String errMsg = WebtoolConstants.get("id.equals.name.error.compound", arr);
				context.report(errMsg);
			}
		}
		return false;
	}

	/**
	 * An end anchor with no pending start entry returns true; an end anchor that finds the entry
	 * clears it and returns false; any other node records the entry and returns false.
	 */
	public static boolean checkPElementBug(HTMLNode p, RuleContext context)
	{
		if ((p instanceof EndAnchor))
		{
			Object matchingP = findInTable("matching_p", "matching_p", context);
			if (matchingP == null)
				return true;
			else
				removeFromTable("matching_p", "matching_p", context);
		}
		else
		{
			saveToTable("matching_p", "matching_p", new Integer(1), context);
		}
		return false;
	}

	public static void clearPElements(HTMLNode node, RuleContext context)
	{
		removeFromTable("matching_p", "matching_p", context);
	}

	/**
	 * Shares the "var_dec" table with recordVariableNameAndContext; the latest call for a name
	 * overwrites the other's value, and checkAnonDec only matches the context form stored by that
	 * method.
	 */
	public static void recordVariableNameAndLine(VarDecl var, RuleContext context)
	{
		saveToTable("var_dec", var.getName(), new Integer(var.getLine()), context);
	}

	/**
	 * Takes the base of an assignment target such as v.x or v[i]; when the base is a plain
	 * variable, it returns true if the variable's declaration block is the same object as the
	 * assignment's block.
	 */
	public static boolean checkAnonDec(ModifyExpr node, RuleContext context)
	{
		Object left = node.getLeftOp();
		Node ref = null;
		if ((left instanceof ComponentRef))
			ref = ((ComponentRef) left).getOp1();
		else
		{
			if ((left instanceof ArrayRef))
				ref = ((ArrayRef) left).getOp1();
		}
		if ((ref instanceof VarRef))
		{
			String name = ((VarRef) ref).getName();
			Object declParentBlock = findInTable("var_dec", name, context);
			Object assignmentParentBlock = getNodeContext(node);
			// Identity comparison: two global nodes both yield the interned literal "", so a
			// global declaration matches a global assignment.
			if (declParentBlock == assignmentParentBlock)
				return true;
		}
		return false;
	}

	public static void recordVariableNameAndContext(VarDecl var, RuleContext context)
	{
		Object theContext = getNodeContext(var);
		saveToTable("var_dec", var.getName(), theContext, context);
	}

	/**
	 * Anchors without a name attribute are not recorded.
	 */
	public static void saveNameAttribute(BeginAnchor anchor, RuleContext context)
	{
		String value = anchor.getAttribute("name");
		if (value != null)
			saveToTable("name_attrib", value, anchor, context);
	}

	public static void saveBookmark(String varName, RuleContext context)
	{
		saveElement("caret_bookmark", varName, context);
	}

	/**
	 * Negates checkElement: true when the name was saved in the current function, or when no
	 * current function is set.
	 */
	public static boolean checkBookmark(String s, RuleContext context)
	{
		return !checkElement("caret_bookmark", s, context);
	}

	/**
	 * The body is trimmed before measuring, so a 501-character body returns true and a
	 * 500-character one returns false.
	 */
	public static boolean checkLength(HTMLNode node, Context context)
	{
		int length = 0;
		String body = node.getBody();
		if (body != null)
			length = body.trim().length();
		if (length > 500)
			return true;
		else
			return false;
	}

	/**
	 * True only for exactly three arguments whose third is a literal false; two or four arguments
	 * return false.
	 */
	public static boolean checkThirdIsFalse(CallExpr expr, Context context)
	{
		Vector<webtool.ecmascript.node.Node> args = expr.getOp2();
		if (args != null && args.size() == 3 && args.elementAt(2) instanceof FalseConstant)
			return true;
		else
			return false;
	}

	public static void saveGlobalVariable(String s, RuleContext context)
	{
		saveToTable("global_variable", s, s, context);
	}

	public static void saveGlobalXMLHttpRequest(String s, RuleContext context)
	{
		saveToTable("global_http_request", s, s, context);
	}

	public static boolean isGlobalHttpRequest(String s, RuleContext context)
	{
		Object foundObj = findInTable("global_http_request", s, context);
		if (foundObj != null)
			return true;
		else
			return false;
	}

	public static void saveCurrentFunction(String name, RuleContext context)
	{
		saveToTable("current_function", "current_function", name, context);
	}

	public static boolean saveSrcElementEvent(String s, RuleContext context)
	{
		return saveElement("src_element_event", s, context);
	}

	public static boolean checkSrcElement(String s, RuleContext context)
	{
		return checkElement("src_element_event", s, context);
	}

	/**
	 * Adds this component reference to the current function's click-reference table, then returns
	 * true on the first stored reference with a different right-hand name but an equal left-hand
	 * name, or an equal nested left side as judged by NestedReferences.isEqual.
	 */
	public static boolean checkClickReference(CollectorClient cc, RuleContext context)
	{
		String currFunction = (String) findInTable("current_function", "current_function", context);
		if (currFunction != null)
		{
			Hashtable<Object, Object> clickReferences = getTable(currFunction + "click_refs", context);
			ComponentRef cr = (ComponentRef) cc.getNode();
			// Keyed by the node itself, so the new entry is also visited in the loop; its
			// right-hand name equals itself and is skipped.
			clickReferences.put(cr, cr);
			Object lhs1 = cr.getOp1();
			Object rhs1 = cr.getOp2();
			Iterator<?> refs = clickReferences.values().iterator();
			while (refs.hasNext())
			{
				ComponentRef currRef = (ComponentRef) refs.next();
				Object lhs2 = currRef.getOp1();
				Object rhs2 = currRef.getOp2();
				
				if(rhs1 instanceof Reference && rhs2 instanceof Reference)
				{
					String name1 = ((Reference)rhs1).getName();
					String name2 = ((Reference)rhs2).getName();
					if(!name1.equals(name2))
					{
						if(lhs1 instanceof Reference && lhs2 instanceof Reference)
						{
							String name3 = ((Reference)lhs1).getName();
							String name4 = ((Reference)lhs2).getName();
							if(name3.equals(name4))
							{
								return true;
							}
						}
						else if(lhs1 instanceof ComponentRef && lhs2 instanceof ComponentRef)
						{
							return NestedReferences.isEqual((ComponentRef) lhs1, (ComponentRef) lhs2);
						}
					}
				}
			}// end while

			return false;
		}
		else
		{
			return false;
		}
	}

	public static boolean saveRelatedTarget(String s, RuleContext context)
	{
		return saveElement("related_target_event", s, context);
	}

	public static boolean checkRelatedTarget(String s, RuleContext context)
	{
		return checkElement("related_target_event", s, context);
	}

	public static String getCurrentFunction(RuleContext context)
	{
		return (String) findInTable("current_function", "current_function", context);
	}

	/**
	 * A context vector of exactly one element counts as global; an empty vector returns false.
	 */
	public static boolean isGlobal(webtool.ecmascript.node.Node node, RuleContext context)
	{
		Vector<webtool.ecmascript.node.Node> v = node.getContext();
		if (v.size() == 1)
			return true;
		else
			return false;
	}

	/**
	 * With function "init" and type "caret_bookmark" the table is "initcaret_bookmark"; nothing is
	 * saved while no function is set, and the result is always false.
	 */
	private static boolean saveElement(String type, String name, RuleContext context)
	{
		String func = getCurrentFunction(context);
		if (func != null)
		{
			saveToTable(func + type, name, name, context);
		}
		return false;
	}

	/**
	 * True means the name was not found in the current function's table; false when it was found
	 * or no function is set.
	 */
	private static boolean checkElement(String type, String name, RuleContext context)
	{
		String func = getCurrentFunction(context);
		if (func != null)
		{
			Object foundObj = findInTable(func + type, name, context);
			if (foundObj == null)
				return true;
			else
				return false;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Uses the second element of the node's context vector as its enclosing block, and the literal
	 * "" when the vector has one element or none.
	 */
	private static Object getNodeContext(webtool.ecmascript.node.Node node)
	{
		Vector<webtool.ecmascript.node.Node> v = node.getContext();
		return v.size() > 1 ? ((Object) (v.elementAt(1))) : ((Object) (""));
	}
}
