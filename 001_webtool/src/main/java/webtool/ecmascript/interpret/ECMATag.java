/*
 * Exposes one parsed HTML begin tag to scripts as an element object, and turns script reads and
 * writes of innerHTML and outerHTML into walks and edits of the linked chain of HTML nodes that
 * runs from the begin anchor to its end anchor. Other element properties and methods are resolved
 * in getBuiltin, mostly from the tag's attributes; most function-valued builtins are created once
 * and cached in fields of the interpreter, so every tag shares them. Script-side children are
 * reached through the " child" property and then each node's next link, which collectChildNodes
 * and outerHTML both rely on. Static helpers compile event-handler attributes into hidden function
 * properties with a scope chain and fire events by calling those functions before passing the
 * event on to the window or the interpreter.
 */
package webtool.ecmascript.interpret;

import FESI.Data.ConstructedFunctionObject;
import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Data.ObjectObject;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.EcmaScriptInterruptedException;
import FESI.Interpreter.ScopeChain;

import com.ellelia.app.App;
import com.ellelia.html.BeginAnchor;
import com.ellelia.html.EndAnchor;
import com.ellelia.html.HTMLData;
import com.ellelia.html.HTMLDataReader;
import com.ellelia.html.HTMLNode;
import com.ellelia.html.HTMLText;
import com.ellelia.html.HTMLUtil;
import com.ellelia.util.AppLogger;
import com.ellelia.util.StringUtil;
import com.ellelia.util.Util;

import java.io.IOException;
import java.io.StringReader;
import java.util.Vector;

import webtool.app.WebtoolConstants;

//******************************************************************
//  ECMA script class: Represents a single HTML tag
//******************************************************************
public class ECMATag extends ECMANode implements NodeProvider {
	//******************************************************************
	//  Constructor
	//******************************************************************
	public ECMATag(ECMAInterpreter evaluator, ECMANode parent, BeginAnchor tag) throws EcmaScriptException {
		super(evaluator, parent);

		// A null tag is logged and replaced with a placeholder anchor, so every later use of the
		// tag field can dereference it without a null check.
		if (tag == null) {
			AppLogger.firewall("Missing tag");
			tag = new BeginAnchor(null, NL_BAD_TAG, 0, 0);
		}
		this.tag = tag;

		// Publishes the tag's id attribute as the script property id at construction time, so it
		// can be read before any builtin lookup runs.
		ECMAUtil.putStringProperty(this, tag, "id", "id", ""); //$NON-NLS-2$ //$NON-NLS-4$ //$NON-NLS-3$ //$NON-NLS-5$
	}

	//******************************************************************
	//  Override of ESObject's putProperty() method
	//******************************************************************
	public void putProperty(String propertyName, ESValue propertyValue, int hint) throws EcmaScriptException {
		// Assigning innerHTML parses the value's string form into a fresh node chain and passes it
		// to the interpreter's handler if there is one. When modifyInnerHTML is on, the chain is
		// also spliced between this tag and its end anchor, replacing whatever nodes lay between
		// them.
		if (propertyName.equals("innerHTML")) { //$NON-NLS-1$
			String html = propertyValue.toString();
			try {
				HTMLDataReader reader = HTMLDataReader.getReader(App.getApp());
				HTMLData parsedData = reader.parse(new StringReader(html), NL_GENERATED_HTML);
				ECMAInterpreter ei = (ECMAInterpreter) evaluator;
				// The handler is optional. If it is interrupted, the interruption is rethrown as a
				// script interruption so the script stops instead of running on with a
				// half-handled document.
				if (ei.handler != null) {
					try {
						ei.handler.addHTML(parsedData);
					} catch (InterruptedException e) {
						throw new EcmaScriptInterruptedException(e);
					}
				}
				if (modifyInnerHTML) {
					((ECMAInterpreter) evaluator).updateHTML(this, parsedData);
					// An empty parse leaves top null, and the branch below then links the tag
					// straight to its end anchor.
					HTMLNode htmlTop = parsedData.top();
					HTMLNode htmlLast;
					if (htmlTop == null)
						htmlLast = null;
					else
						htmlLast = htmlTop.getLast();
					EndAnchor tagEnd = tag.getEnd();
					// A tag with no end anchor gets a new one, which takes over the tag's old
					// successor. This gives the splice a fixed right boundary, and the nodes that
					// followed the tag now follow the new end anchor.
					if (tagEnd == null) {
						tagEnd = addEndTag(tag);
						tagEnd.setNext(tag.getNext());
					}
					// Example: if <b>old</b> is assigned "x<i>y</i>", the chain becomes b, x, i,
					// y, /i, /b, and the old text node is no longer reachable from the tag.
					if (htmlTop == null)
						tag.setNext(tagEnd);
					else {
						tag.setNext(htmlTop);
						htmlLast.setNext(tagEnd);
					}
				}
			} catch (InterruptedException ie) {
				AppLogger.logException(ie);
				throw new EcmaScriptException(WebtoolConstants.get("interrupted.while.parsing.compound", html)); //$NON-NLS-1$
			} catch (IOException io) {
				AppLogger.logException(io);
				throw new EcmaScriptException(WebtoolConstants.get("cannot.assign.innerhtml.compound", html)); //$NON-NLS-1$
			}
		} else if (propertyName.equals("outerHTML")) { //$NON-NLS-1$
			// outerHTML only takes effect when there is a parent; on a root element the value is
			// just stored as a plain property below.
			if (parent != null) {
				// The value becomes this tag's content; then this tag's begin and end nodes are cut
				// from the chain, and its new children take its place among its siblings.
				putProperty("innerHTML", propertyValue, "innerHTML".hashCode());
				if (modifyInnerHTML) {
					EndAnchor tagEnd = tag.getEnd();
					// Finds this tag's predecessor by walking forward from the parent's begin
					// anchor, which requires the parent to be an ECMATag. If no predecessor is
					// found, the node chain is left as it is, but the script-side children are
					// still moved.
					HTMLNode before = ((ECMATag) parent).tag;
					while (before != null && before.getNext() != tag)
						before = before.getNext();
					if (before != null) {
						// last stops on the node just before the end anchor. Relinking last drops
						// the end anchor, and relinking before drops the begin anchor. Example: p,
						// tag, a, b, end, q becomes p, a, b, q.
						HTMLNode last = tag;
						while (last.getNext() != tagEnd)
							last = last.getNext();
						last.setNext(tagEnd.getNext());
						before.setNext(tag.getNext());
					}
					// Each child is re-parented to this tag's parent. The last child inherits this
					// tag's next sibling, and this tag's next then points at the first child. With
					// no children the loop never runs and the sibling links are not touched.
					ECMANode first = getFirstChild();
					for (ECMANode c = first; c != null; c = c.next) {
						c.parent = parent;
						if (c.next == null) {
							c.next = next;
							next = first;
							break;
						}
					}
					// Clearing the first-child link before removeChild keeps the moved children
					// from still being reachable through this tag.
					deleteProperty(NL_CHILD, NL_CHILD.hashCode());
					parent.removeChild(this);
				}
			}
		} else if (propertyName.equals("onload") || propertyName.equals("onunload")) { //$NON-NLS-5$ //$NON-NLS-4$
			if (tag.getID() == 27) {
				ECMAWindow baseWin;
				ESValue sourceDoc = getProperty("document", "document".hashCode());
				if (sourceDoc instanceof ECMADocument)
					baseWin = (ECMAWindow) ((ECMADocument) sourceDoc).getProperty("window", "window".hashCode());
				else {
					AppLogger.firewall(NL_BAD_DOC + Util.debugString(sourceDoc));
					baseWin = ((ECMAInterpreter) getEvaluator()).currentWindow;
				}
				baseWin.putHiddenProperty(propertyName, propertyValue);
			}
		}
		// Every branch, innerHTML and outerHTML included, still stores the raw value as an
		// ordinary property afterwards.
		super.putProperty(propertyName, propertyValue, hint);
		setDynamicValue(propertyName, propertyValue);
	}

	//******************************************************************
	//  Override of ESObject's getProperty() method
	//******************************************************************
	public ESValue getProperty(String propertyName, int hint) throws EcmaScriptException {
		// innerHTML and outerHTML are never read from stored properties. They are rebuilt from the
		// current node chain on each read, so a value stored by putProperty is hidden behind them.
		if (propertyName.equals("innerHTML")) { //$NON-NLS-1$
			return getInnerHTML();
		} else if (propertyName.equals("outerHTML")) { //$NON-NLS-1$
			return getOuterHTML();
		} else
			return super.getProperty(propertyName, hint);
	}

	//******************************************************************
	//  Override of ESObject's deleteProperty() method
	//******************************************************************
	public boolean deleteProperty(String propertyName, int hint) throws EcmaScriptException {
		// Reports success whatever the superclass returns, and passes the removal on to
		// setDynamicValue with a null value.
		super.deleteProperty(propertyName, hint);
		setDynamicValue(propertyName, null);
		return true;
	}

	//******************************************************************
	//  Get the innerHTML value
	//******************************************************************
	ESValue getInnerHTML() {
		// Joins the body text of every node strictly between the tag and its end anchor. A tag
		// with no end anchor yields an empty string.
		StringBuffer sb = new StringBuffer();
		EndAnchor end = tag.getEnd();
		if (end != null) {
			HTMLNode n = tag;
			while ((n = n.getNext()) != end)
				sb.append(n.getBody());
		}
		return new ESString(sb.toString());
	}

	//******************************************************************
	//  Get the outerHTML value
	//******************************************************************
	ESValue getOuterHTML() {
		// Builds the begin tag, its content and the end tag in order; for example, <b>hi</b> gives
		// "<b>" + "hi" + "</b>". Without an end anchor, only the begin tag's own text is returned.
		StringBuffer sb = new StringBuffer();
		sb.append(tag.getBody());
		EndAnchor end = tag.getEnd();
		if (end != null) {
			HTMLNode n = tag;
			while ((n = n.getNext()) != end)
				sb.append(n.getBody());
			sb.append(end.getBody());
		}
		return new ESString(sb.toString());
	}

	//******************************************************************
	//  Get the HTML tag
	//******************************************************************
	public String getHTML() {
		return tag.getBody();
	}

	//******************************************************************
	//  Set the dynamic value 
	//******************************************************************
	void setDynamicValue(String name, ESValue value) {
	}

	//******************************************************************
	//  Get the attribute value
	//******************************************************************
	protected ESValue getAttribute(String attr) {
		// Returns null rather than an empty string when the attribute is absent, so callers can
		// tell a missing attribute from an empty one.
		String value = tag.tokenValue(attr);
		if (value == null)
			return null;
		return new ESString(value);
	}

	//******************************************************************
	//  Get a boolean attribute value
	//******************************************************************
	protected ESValue getBooleanAttribute(String attr) {
		return ESBoolean.makeBoolean(tag.booleanTokenValue(attr));
	}

	//******************************************************************
	//  Get the builtin object
	//******************************************************************
	protected ESValue getBuiltin(String name) throws EcmaScriptException {
		// Resolves element names that are not stored as properties. Function builtins are created
		// on first request and kept in fields of the interpreter. removeAttribute instead gets a
		// new object bound to this tag each time, and value-like names such as nodeName, style and
		// children are recomputed on every call. Names that match nothing fall through to the
		// superclass.
		ECMAInterpreter interpreter = (ECMAInterpreter) evaluator;
		ECMAConfiguration config = interpreter.getConfiguration();

		// ECMA builtin
		if (name.equals("focus")) { //$NON-NLS-1$
			// Nothing happens on focus
			if (interpreter.focus == null)
				interpreter.focus = new FunctionStub(interpreter, "focus");
			return interpreter.focus;
		}
		// ECMA builtin
		if (name.equals("getAttribute")) { //$NON-NLS-1$
			if (interpreter.getAttribute == null)
				interpreter.getAttribute = new GetAttribute(interpreter);
			return interpreter.getAttribute;
		} // ECMA builtin
		if (name.equals("getAttributeNode")) { //$NON-NLS-1$
			// TBD
		} // ECMA builtin
		if (name.equals("getElementsByTagName")) { //$NON-NLS-1$
			// The cached function is constructed with whichever tag asks for it first, and that
			// same object is then returned to every later tag.
			if (interpreter.getElementsByTagName == null)
				interpreter.getElementsByTagName = new GetElementsByTagName(interpreter, this);
			return interpreter.getElementsByTagName;
		} // ECMA builtin
		if (name.equals("normalize")) { //$NON-NLS-1$
			if (interpreter.normalize == null)
				interpreter.normalize = new Normalize(interpreter);
			return interpreter.normalize;
		} // ECMA builtin
		if (name.equals("removeAttribute")) { //$NON-NLS-1$
			return new RemoveAttribute(interpreter, this);
		} // ECMA builtin
		if (name.equals("removeAttributeNode")) { //$NON-NLS-1$
			// TBD
		} // ECMA builtin
		if (name.equals("setAttribute")) { //$NON-NLS-1$
			if (interpreter.setAttribute == null)
				interpreter.setAttribute = new SetAttribute(interpreter);
			return interpreter.setAttribute;
		} // ECMA builtin
		if (name.equals("setAttributeNode")) { //$NON-NLS-1$
			// TBD
		} // Microsoft JScript extension
		if (name.equals("attachEvent")) { //$NON-NLS-1$
			if (interpreter.attachEvent == null)
				interpreter.attachEvent = new AttachEvent(interpreter);
			return interpreter.attachEvent;
		} // Microsoft JScript extension
		if (name.equals("detachEvent")) { //$NON-NLS-1$
			if (interpreter.detachEvent == null)
				interpreter.detachEvent = new DetachEvent(interpreter);
			return interpreter.detachEvent;
		} // Microsoft JScript extension
		if (name.equals("insertAdjacentHTML")) { //$NON-NLS-1$
			if (interpreter.insertAdjacentHTML == null)
				interpreter.insertAdjacentHTML = new InsertAdjacentHTML(interpreter);
			return interpreter.insertAdjacentHTML;
		} // Standard JavaScript extension
		if (name.equals("toString")) { //$NON-NLS-1$
			// TBD
		}

		// MSIE extensions
		// DOM extension
		if (name.equals("attributes")) { //$NON-NLS-1$
			return new ECMANamedNodeMap(this);
		} // MSIE extension
		if (name.equals("nodeName")) { //$NON-NLS-1$
			// The tag name is upper-cased, so a div element reports "DIV". tagName below does the
			// same.
			String str = tag.getTag().toUpperCase();
			return new ESString(str);
		} // MSIE extension
		if (name.equals("nodeType")) { //$NON-NLS-1$
			// 1 is the DOM node type for an element; nodeValue is null for elements.
			return new ESNumber(1.0);
		} // MSIE extension
		if (name.equals("nodeValue")) { //$NON-NLS-1$
			return ESNull.theNull;
		} // MSIE extension
		if (name.equals("tagName")) { //$NON-NLS-1$
			String str = tag.getTag().toUpperCase();
			return new ESString(str);
		} // MSIE extension
		// className and dir fall back to an empty string when their attribute is absent, whereas
		// lang and title below return null.
		if (name.equals("className")) { //$NON-NLS-1$
			String str = tag.tokenValue(NL_CLASS);
			if (str == null)
				str = ""; //$NON-NLS-1$
			return new ESString(str);
		} // MSIE extension
		if (name.equals("dir")) {
			String str = tag.tokenValue("dir");
			if (str == null)
				return new ESString(""); //$NON-NLS-1$
			return new ESString(str);
		} // MSIE extension
		if (name.equals("lang")) { //$NON-NLS-1$
			String str = tag.tokenValue("lang");
			if (str == null)
				return ESNull.theNull;
			return new ESString(str);
		} // MSIE extension
		if (name.equals("title")) { //$NON-NLS-1$
			String str = tag.tokenValue("title");
			if (str == null)
				return ESNull.theNull;
			return new ESString(str);
		} // MSIE extension
		// Unlike getInnerHTML, this branch joins node.toString() values and also stops if the
		// chain ends before reaching an end anchor.
		if (name.equals("innerHTML")) { //$NON-NLS-1$
			EndAnchor end = tag.getEnd();
			HTMLNode node = tag.getNext();
			StringBuffer buf = new StringBuffer();
			while (node != null && node != end) {
				buf.append(node.toString());
				node = node.getNext();
			}
			return new ESString(buf.toString());
		} // MSIE extension
		if (name.equals("innerText")) { //$NON-NLS-1$
			// Only text nodes are collected, line breaks are removed
			EndAnchor end = tag.getEnd();
			HTMLNode node = tag.getNext();
			StringBuffer buf = new StringBuffer();
			while (node != null && node != end) {
				if (node instanceof HTMLText)
					buf.append(node.toString());
				node = node.getNext();
			}
			// i only advances when no character was deleted, so adjacent breaks such as "\r\n" are
			// both removed. Example: text nodes "a\nb" and "c" give "abc" before the whitespace
			// replacement.
			for (int i = 0; i < buf.length();) {
				char ch = buf.charAt(i);
				if (ch == '\n' || ch == '\r')
					buf.deleteCharAt(i);
				else
					i++;
			}
			String ret = HTMLUtil.replaceHTMLWhitespace(buf.toString());
			return new ESString(ret);
		} // MSIE extensions
		// All layout and scroll metrics are reported as the constant 0.
		if (name.equals("offsetHeight") || name.equals("offsetLeft") || name.equals("offsetTop") || name.equals("offsetWidth") || name.equals("scrollLeft") || name.equals("scrollTop") || name.equals("scrollHeight") || name.equals("scrollWidth")) {
			return new ESNumber(0.0);
		} // MSIE extension
		if (name.equals("offsetParent")) {
			// offsetParent is a new empty object on every read.
			return ObjectObject.createObject(evaluator);
		} // MSIE extension
		if (name.equals("style") || name.equals("runtimeStyle")) {
			// A new style object is built from the style attribute on each read. runtimeStyle is
			// answered the same way, and currentStyle is answered by reading the style property.
			ECMAStyle style = new ECMAStyle(interpreter, tag.tokenValue("style")); //$NON-NLS-1$
			return style;
		} // MSIE compatible functions
		if (name.equals("addBehavior")) { //$NON-NLS-1$
			if (interpreter.addBehavior == null)
				interpreter.addBehavior = new AddBehavior(interpreter);
			return interpreter.addBehavior;
		} // MSIE compatible functions
		if (name.equals("removeBehavior")) { //$NON-NLS-1$
			if (interpreter.removeBehavior == null)
				interpreter.removeBehavior = new RemoveBehavior(interpreter);
			return interpreter.removeBehavior;
		} // MSIE compatible function
		if (name.equals("children")) { //$NON-NLS-1$
			// Only direct children are collected here; all below collects every descendant.
			ECMAArray children = new ECMAArray(interpreter);
			collectChildNodes(children, false);
			return children;
		} // MSIE compatible field
		if (name.equals("element")) { //$NON-NLS-1$
			return this;
		} // MSIE compatible custom value
		if (name.equals("currentStyle")) {
			return getProperty("style");
		} // MSIE extension
		if (name.equals("uniqueID")) { //$NON-NLS-1$
			return interpreter.getUniqueID();
		} // Effects applied on this tag
		if (name.equals("filters")) {
			return new ECMAArray(interpreter);
		} // Returns true if this object's behavior is homepageBehavior
		if (name.equals("isHomePage")) { //$NON-NLS-1$
			// Each of the three home-page functions is offered only when behaviors are globally
			// on, the configuration's isIE() check holds, and the hidden " homepageBehavior"
			// property is a true boolean. Otherwise the name falls through to the superclass.
			ESValue val = getProperty(" homepageBehavior");
			if (ECMAInterpreter.useBehaviors && interpreter.getConfiguration().isIE() && val instanceof ESBoolean && ((ESBoolean) val).booleanValue()) {
				if (interpreter.isHomePage == null)
					interpreter.isHomePage = new IsHomePage(interpreter);
				return interpreter.isHomePage;
			}
		} // Loads the URL which homePage is set to on this tag
		else if (name.equals("navigateHomePage")) { //$NON-NLS-1$
			ESValue val = getProperty(" homepageBehavior");
			if (ECMAInterpreter.useBehaviors && interpreter.getConfiguration().isIE() && val instanceof ESBoolean && ((ESBoolean) val).booleanValue()) {
				if (interpreter.navigateHomePage == null)
					interpreter.navigateHomePage = new NavigateHomePage(interpreter);
				return interpreter.navigateHomePage;
			}
		} // Makes the URL of this tag to become user's home page
		else if (name.equals("setHomePage")) { //$NON-NLS-1$
			ESValue val = getProperty(" homepageBehavior");
			if (ECMAInterpreter.useBehaviors && interpreter.getConfiguration().isIE() && val instanceof ESBoolean && ((ESBoolean) val).booleanValue()) {
				if (interpreter.setHomePage == null)
					interpreter.setHomePage = new SetHomePage(interpreter);
				return interpreter.setHomePage;
			}
		} // Return all child nodes
		else if (name.equals("all")) {
			// The all array is built once, only under the isIE() configuration, and cached under
			// NL_ALLARRAY. Later reads return that same array without walking the children again.
			ESValue val = getProperty(NL_ALLARRAY);
			if (!(val instanceof ESUndefined))
				return val;
			else if (config.isIE()) {
				AllArray allArray = new AllArray(interpreter);
				collectChildNodes(allArray, true);
				putProperty(NL_ALLARRAY, allArray);
				return allArray;
			}
		}
		return super.getBuiltin(name);
	}

	//******************************************************************
	//  Get the child nodes, we do this put the child nodes will be
	//  collected both in case of the "children" property and the "all" 
	//  property. The only difference is, the "all" property will find 
	//  layers in childs childs etc.
	//******************************************************************
	private void collectChildNodes(ECMAArray array, boolean recursive) throws EcmaScriptException {
		// Appends the first child and each sibling reached through next. For tag children, their
		// name and id attributes are also stored as named entries when the configuration allows it
		// for that tag ID. A recursive walk is depth-first preorder: children A (holding A1) and B
		// give [A, A1, B], while a flat walk gives [A, B].
		ESValue child = getProperty(NL_CHILD);
		if (child instanceof ECMANode) {
			for (ECMANode c = (ECMANode) child; c != null; c = c.next) {
				// The length is re-read for every child because recursive calls append to the same
				// array.
				int index = ECMAUtil.getArrayLength(array);
				array.putProperty(index, c);
				if (c instanceof ECMATag) {
					ECMATag ecmaTag = (ECMATag) c;
					BeginAnchor ba = ecmaTag.tag;
					int tagID = ba.getID();
					String tagName;
					if ((tagName = ba.tokenValue("name")) != null && ((ECMAInterpreter) evaluator).getConfiguration().setAllName(tagID))
						ECMAUtil.storeMagic(array, tagName, ecmaTag);
					String id;
					if ((id = ba.tokenValue("id")) != null && ((ECMAInterpreter) evaluator).getConfiguration().setAllID(tagID))
						ECMAUtil.storeMagic(array, id, ecmaTag);

					if (recursive)
						ecmaTag.collectChildNodes(array, recursive);
				}
			}
		}
	}

	//******************************************************************
	//  Setup event handlers for the given tag
	//******************************************************************
	static void putEventHandler(ECMAInterpreter interpreter, ECMATag tag, String eventHandler) throws EcmaScriptException {
		// Uses the element's own begin anchor as the source of the handler attribute.
		putEventHandler(interpreter, tag, tag.tag, eventHandler);
	}

	//******************************************************************
	//  Setup event handlers for the given tag
	//******************************************************************
	static void putEventHandler(ECMAInterpreter interpreter, ESObject obj, BeginAnchor tag, String eventHandler) throws EcmaScriptException {
		// Each new ScopeChain wraps the previous one, so name lookup in the handler searches the
		// object first, then its form if it has one, then the global object. A window uses only
		// itself.
		ScopeChain sc;
		if (obj instanceof ECMAWindow)
			// If the object is an ECMAWindow object, then no scope
			// is necessary
			sc = new ScopeChain(obj, null);
		else {
			// Otherwise we provide the global object as a scope
			sc = new ScopeChain(interpreter.getGlobalObject(), null);

			// Then we provide the form as a scope
			ESValue form = obj.getProperty("form", "form".hashCode());
			if (form instanceof ECMAForm)
				sc = new ScopeChain((ECMAForm) form, sc);

			// Then we provide the object itself as a scope
			sc = new ScopeChain(obj, sc);
		}
		putEventHandler(interpreter, obj, tag, eventHandler, sc);
	}

	//******************************************************************
	//  Setup event handlers for the given tag
	//******************************************************************
	static void putEventHandler(ECMAInterpreter interpreter, ESObject obj, BeginAnchor tag, String eventHandler, ScopeChain sc) throws EcmaScriptException {
		// Handlers exist only for attributes that are present. The attribute text is decoded,
		// compiled into a function with one parameter named event, and stored hidden under the
		// attribute name, for example onclick.
		String event = tag.tokenValue(eventHandler);
		if (event != null) {
			event = ECMAInterpreter.decode(event);
			obj.putHiddenProperty(eventHandler, ECMAUtil.createFunction(interpreter, event, sc, new String[] { "event" })); //$NON-NLS-1$
		}
	}

	//******************************************************************
	//  Fire an event on the given tag
	//******************************************************************
	static boolean fireEvent(ESObject tag, String event) throws EcmaScriptException {
		// Calls the handler stored under the event name, with the tag as this and a new empty
		// object as the event argument. Only a boolean result changes the return value, so a
		// missing handler or a non-boolean result gives true. Handlers of any other function type
		// are logged and not called. The event is then passed on either way: a window fires it
		// itself, and a tag goes to the interpreter with its window. Example: a handler that
		// returns false makes this method return false, but the event is still forwarded.
		ECMAInterpreter interp = (ECMAInterpreter) tag.getEvaluator();

		ECMAWindow baseWin;
		ESValue sourceDoc = tag.getProperty("document", "document".hashCode());
		if (sourceDoc instanceof ECMADocument)
			baseWin = (ECMAWindow) ((ECMADocument) sourceDoc).getProperty("window", "window".hashCode());
		else {
			AppLogger.firewall(NL_BAD_DOC + Util.debugString(sourceDoc));
			baseWin = interp.currentWindow;
		}

		boolean retValue = true;
		ESValue v = tag.getProperty(event, event.hashCode());
		if (!(v instanceof ESUndefined) && !(v instanceof ESNull)) {
			if (v instanceof ConstructedFunctionObject) {
				ConstructedFunctionObject cfo = (ConstructedFunctionObject) v;
				ESObject eventObj = ObjectObject.createObject(interp);
				ESValue ret = cfo.callFunction(tag, new ESValue[] { eventObj });
				if (ret instanceof ESBoolean)
					retValue = ret.booleanValue();
			} else
				AppLogger.firewall(NL_UNSUPPORTED_EVENT + Util.debugString(v));

		}
		if (tag instanceof ECMAWindow)
			((ECMAWindow) tag).fireEvent(event);
		else if (tag instanceof ECMATag)
			interp.fireEvent(baseWin, (ECMATag) tag, event);
		else
			AppLogger.firewall(NL_UNEXPECTED + Util.debugString(tag));
		return retValue;
	}

	//******************************************************************
	//  Get the id of this tag
	//******************************************************************
	public int getID() {
		return tag.getID();
	}

	//******************************************************************
	//  Remove attribute
	//******************************************************************
	public ESValue removeAttribute(ESValue[] args) throws EcmaScriptException {
		return removeAttribute(this, args);
	}

	public static ESValue removeAttribute(ECMATag tag, ESValue[] args) throws EcmaScriptException {
		// At least one argument is required and any extra arguments are ignored. The named
		// attribute is removed both from the begin tag and from the script properties.
		if (args.length < 1)
			throw new EcmaScriptException(STR_REMOVE_ATTRIBUTE_EXPECTS_ONE);
		String attrname = args[0].toString();
		tag.tag.removeAttribute(attrname);
		tag.deleteProperty(attrname);
		return ESUndefined.theUndefined;
	}

	//******************************************************************
	//  Get the line number of this tag
	//******************************************************************
	public int getLine() {
		return tag.getLine();
	}

	//******************************************************************
	//  Is a call to </?> forbidden?
	//******************************************************************
	public static boolean endTagIsForbidden(String key) {
		// Lower-casing makes the check case-insensitive: "BR" returns true and "div" returns
		// false.
		key = key.toLowerCase();
		if (key.equals(NL_AREA) || key.equals(NL_BASE) || key.equals(NL_BASEFONT) || key.equals(NL_BR) || key.equals(NL_COL) || key.equals(NL_FRAME) || key.equals(NL_HR) || key.equals(NL_IMG) || key.equals(NL_INPUT) || key.equals(NL_ISINDEX) || key.equals(NL_KEYGEN) || key.equals(NL_LINK) || key.equals(NL_META) || key.equals(NL_PARAM) || key.equals(NL_SPACER) || key.equals(NL_WBR))
			return true;
		return false;
	}

	//******************************************************************
	//  JavaScript function: getElementsByTagName()
	//******************************************************************
	public ECMANodeList getElementsByTagName(String tagName) throws EcmaScriptException {
		// Collects matching descendants in document order, never this tag itself, and wraps them
		// in a node list.
		Vector v = new Vector();
		getElementsByTagName(tagName, this, v);
		return new ECMANodeList((ECMAInterpreter) evaluator, v);
	}

	private static void getElementsByTagName(String tagName, ECMATag node, Vector matches) throws EcmaScriptException {
		// Children are read through the childNodes property, which is cast to ChildNodes and
		// indexed with item using one number argument.
		ChildNodes children = (ChildNodes) node.getProperty("childNodes");
		int len = children.getProperty("length").toInt32();
		for (int i = 0; i < len; i++) {
			ESNumber[] args = { new ESNumber(i) };
			ESValue child = children.item(args);
			if (child instanceof ECMATag) {
				ESValue childTagName = ((ECMATag) child).getProperty("tagName");
				// Names are compared case-insensitively, so asking for "b" matches the upper-cased
				// tagName "B". The search recurses into every tag child, matched or not, so nested
				// matches are found too.
				if (childTagName instanceof ESString && StringUtil.equalsIgnoreCase(tagName, childTagName.toString()))
					matches.add(child);
				getElementsByTagName(tagName, (ECMATag) child, matches);
			}
		}
	}

	//******************************************************************
	//  Local data...
	//******************************************************************
	// Language
	private static final String STR_REMOVE_ATTRIBUTE_EXPECTS_ONE = WebtoolConstants.get("removeattribute.expects.one.argument");
	// Internally always in English
	private static final String NL_MISSING_TAG = "Missing tag";
	/**
	 * Placeholder body given to the anchor that stands in for a missing tag.
	 */
	private static final String NL_BAD_TAG = "<BadTag>"; //$NON-NLS-1$
	private static final String NL_GENERATED_HTML = "Generated HTML"; //$NON-NLS-1$
	private static final String NL_BAD_DOC = "Bad doc: "; //$NON-NLS-1$
	private static final String NL_CLASS = "class"; //$NON-NLS-1$
	/**
	 * Property name under which the first script-side child is kept; collectChildNodes reads it
	 * and outerHTML clears it.
	 */
	private static final String NL_CHILD = " child"; //$NON-NLS-1$
	private static final String NL_UNSUPPORTED_EVENT = "Unsupported event: "; //$NON-NLS-1$
	private static final String NL_UNEXPECTED = "Unexpected: "; //$NON-NLS-1$
	private static final String NL_AREA = "area"; //$NON-NLS-1$
	private static final String NL_BASE = "base"; //$NON-NLS-1$
	private static final String NL_BASEFONT = "basefont"; //$NON-NLS-1$
	private static final String NL_BR = "br"; //$NON-NLS-1$
	private static final String NL_COL = "col"; //$NON-NLS-1$
	private static final String NL_EVENT = "event"; //$NON-NLS-1$
	private static final String NL_FRAME = "frame"; //$NON-NLS-1$
	private static final String NL_HR = "hr"; //$NON-NLS-1$
	private static final String NL_IMG = "img"; //$NON-NLS-1$
	private static final String NL_INPUT = "input"; //$NON-NLS-1$
	private static final String NL_ISINDEX = "isindex"; //$NON-NLS-1$
	private static final String NL_KEYGEN = "keygen"; //$NON-NLS-1$
	private static final String NL_LINK = "link"; //$NON-NLS-1$
	private static final String NL_META = "meta"; //$NON-NLS-1$
	private static final String NL_PARAM = "param"; //$NON-NLS-1$
	private static final String NL_SPACER = "spacer"; //$NON-NLS-1$
	private static final String NL_WBR = "wbr"; //$NON-NLS-1$
	/**
	 * Property name under which the all array is cached.
	 */
	private static final String NL_ALLARRAY = "_allArray"; //$NON-NLS-1$

	/**
	 * The begin anchor; the nodes reached by getNext up to getEnd hold the element's content.
	 */
	BeginAnchor tag;
	/**
	 * A global switch for every tag. When it is false, innerHTML and outerHTML assignments still
	 * parse and notify the handler but leave the node chain and the script-side children
	 * unchanged.
	 */
	public static boolean modifyInnerHTML = true;
	public static boolean modifyStaticHTML = false;
}
