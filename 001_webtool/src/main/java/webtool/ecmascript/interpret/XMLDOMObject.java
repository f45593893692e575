/*
 * Gives scripts an XML document object with loadXML, load, transformNode, selectNodes and
 * getElementsByTagName, each installed as a hidden function property by the factory method. A
 * parse stores a DOM Document in doc, and putParseError replaces the parseError property with an
 * errorCode of 0 for a completed parse or -1 for a failure. load and loadXML return true only when
 * that code is 0. getProperty computes documentElement and xml from doc on each read, and
 * transformNode and selectNodes work on the same stored document.
 */
package webtool.ecmascript.interpret;

import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.EcmaScriptInterruptedException;
import FESI.Interpreter.Evaluator;

import com.ellelia.file.FileUtil;
import com.ellelia.html.HTMLUtil;
import com.ellelia.net.URLConnectionHandle;
import com.ellelia.net.URLUtil;
import com.ellelia.util.AppLogger;
import com.ellelia.util.StringUtil;
import com.ellelia.xml.LineProvidingDOMParser;
import com.ellelia.xml.XMLUtil;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.util.Vector;

import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.xerces.xni.Augmentations;
import org.apache.xerces.xni.XNIException;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.path.PathXMLTransformer;
import webtool.site.DefaultHttpLoader;
import webtool.site.SiteUtil;

class XMLDOMObject extends ESObject implements ECMAConstants, NodeProvider
{

	/**
	 * Replacement text for "&&" in selectNodes expressions.
	 */
	private static final String	NL_AND	= " and ";

	/**
	 * Null until a parse succeeds; a failed parse leaves the previous document in place.
	 */
	Document					doc;

	XMLDOMObject(ESObject prototype, Evaluator evaluator) throws EcmaScriptException
	{
		super(prototype, evaluator);
	}

	public static XMLDOMObject makeXMLDOMObject(Evaluator evaluator) throws EcmaScriptException
	{
		ObjectPrototype objectPrototype = (ObjectPrototype)evaluator.getObjectPrototype();

		XMLDOMObject domObject = new XMLDOMObject(objectPrototype, evaluator);

		// Add various properties including various function objects
		FunctionPrototype functionPrototype = (FunctionPrototype)evaluator.getFunctionPrototype();

		domObject.putHiddenProperty("loadXML", new XMLDOMObjectLoadXML("loadXML", evaluator, functionPrototype));
		domObject.putHiddenProperty("load", new XMLDOMObjectLoad("load", evaluator, functionPrototype));
		domObject.putHiddenProperty("transformNode", new XMLDOMObjectTransformNode("transformNode", evaluator,
				functionPrototype));
		domObject.putHiddenProperty("selectNodes", new XMLDOMObjectSelectNodes("selectNodes", evaluator,
				functionPrototype));
		domObject.putHiddenProperty("getElementsByTagName", new GetElementsByTagName(
				(ECMAInterpreter)evaluator, domObject));
		return domObject;
	}

	/**
	 * Fetches the URL through the project's HTTP loader, reads it fully into a string and parses
	 * it. An IOException records errorCode -1. With no arguments, it only reports the current
	 * parseError state.
	 */
	protected ESBoolean load( ESValue[] arguments ) throws EcmaScriptException
	{
		if ( arguments.length > 0 )
		{
			String url = arguments[0].toString();
			ECMAInterpreter ei = (ECMAInterpreter)getEvaluator();
			try
			{
				URL u = ei.createURL(url);
				DefaultHttpLoader loader = new DefaultHttpLoader( WebtoolApp.getWebtoolApp().getProject() );
				URLConnectionHandle handle = SiteUtil.openConnection(loader,loader,u);
				Reader reader = URLUtil.createReader(handle);
				String contents = FileUtil.getContents(reader);
				loadXMLString(contents);
			}
			catch (IOException e)
			{
				putParseError(-1);
			}
			catch (InterruptedException e)
			{
				throw new EcmaScriptInterruptedException(e);
			}
		}
		ESObject obj = (ESObject)getProperty("parseError", "parseError".hashCode());
		ESNumber num = (ESNumber)obj.getProperty("errorCode", "errorCode".hashCode());
		return ESBoolean.makeBoolean((int)num.doubleValue() == 0);
	}

	protected ESBoolean loadXML( ESValue[] arguments ) throws EcmaScriptException
	{

		if (arguments.length > 0)
		{
			// Anything other than a script string, even a number, is rejected.
			if (!(arguments[0] instanceof ESString))
				throw new EcmaScriptException(WebtoolConstants.get("loadxml.expects.string"));
			String str = arguments[0].toString();
			loadXMLString(str);
		}
		ESObject obj = (ESObject)getProperty("parseError", "parseError".hashCode());
		ESNumber num = (ESNumber)obj.getProperty("errorCode", "errorCode".hashCode());
		return ESBoolean.makeBoolean((int)num.doubleValue() == 0);
	}

	/**
	 * Serializes this document and the stylesheet document to text and passes both to the XSLT
	 * transformer, then returns the output as a string. It returns null when the argument is not
	 * an ActiveXObjectPrototype wrapping an XMLDOMObject, when either document is missing, or when
	 * the transformer returns null. Transform failures record -1 and throw.
	 */
	protected ESValue transformNode( ESValue[] arguments ) throws EcmaScriptException
	{
		if ( arguments.length > 0 && arguments[0] instanceof ActiveXObjectPrototype )
		{
			ActiveXObjectPrototype axop = (ActiveXObjectPrototype)arguments[0];
			ESObject obj = axop.getSpecificObject(2);
			if ( obj instanceof XMLDOMObject )
			{
				XMLDOMObject xsl = (XMLDOMObject)obj;
				if ( xsl.doc != null && this.doc != null )
				{
					try
					{
						String xmlText = XMLUtil.toString(this.doc.getDocumentElement());
						String xslText = XMLUtil.toString(xsl.doc.getDocumentElement());
						ECMAInterpreter ei = (ECMAInterpreter)getEvaluator();
						Reader result = PathXMLTransformer.getXSLOutput(xmlText,null,null,new StringReader(xslText),null,ei.getContext());
						if (result != null)
						{
							String contents = FileUtil.getContents(result);
							return new ESString( contents );
						}
					}
					catch (IOException e)
					{
						putParseError(-1);
						throw new EcmaScriptException( WebtoolConstants.get("unable.to.perform.xslt") );
					}
					catch (TransformerConfigurationException e)
					{
						putParseError(-1);
						throw new EcmaScriptException( WebtoolConstants.get("unable.to.perform.xslt") );
					}
					catch (TransformerException e)
					{
						putParseError(-1);
						throw new EcmaScriptException( WebtoolConstants.get("unable.to.perform.xslt") );
					}
				}
			}
		}
		return ESNull.theNull;
	}

	protected ESValue selectNodes( ESValue[] arguments ) throws EcmaScriptException
	{
		if (arguments.length > 0 && arguments[0] instanceof ESString)
		{
			String xPath = arguments[0].toString();
			// Rewrites script-style operators for XPath: "a||b" becomes the union "a|b" and
			// "@x=1&&@y=2" becomes "@x=1 and @y=2".
			xPath = StringUtil.replace(xPath, "||", "|");
			xPath = StringUtil.replace(xPath, "&&", NL_AND);
			Vector selectedNodes = new Vector();
			try
			{
				NodeList list = XPathAPI.selectNodeList(doc, xPath);
				for (int i = 0; i < list.getLength(); i++)
				{
					Node node = list.item(i);
					selectedNodes.add(new DOMNode(evaluator, node));
				}
				return new ECMAArray((ECMAInterpreter)evaluator, selectedNodes);
			}
			catch (TransformerException e)
			{
				putParseError(-1);
				AppLogger.logException(e);
				throw new EcmaScriptException(WebtoolConstants.get("error.occurred.in.selectnodes"));
			}
		}
		// Reached when there is no argument or the first argument is not a string.
		throw new EcmaScriptException(WebtoolConstants.get("selectnodes.expects.one.string.arg"));
	}


	/**
	 * Removes HTML whitespace before parsing. Reaching endDocument records code 0, and every
	 * error-handler callback, warnings included, records -1. A SAXException or IOException also
	 * records -1 and skips the assignment to doc.
	 */
	private void loadXMLString( String xml )
	{
		xml = HTMLUtil.removeHTMLWhitespace( xml );
		try
		{
			LineProvidingDOMParser parser = new LineProvidingDOMParser()
			{
				public void endDocument( Augmentations augs ) throws XNIException
				{
					super.endDocument(augs);
					putParseError(0);
				}
			};
			// Do not resolve external entities or DTDs from untrusted content
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			parser.setErrorHandler(new ErrorHandler()
			{
				public void error( SAXParseException e ) throws SAXException
				{
					putParseError(-1);
				}

				public void fatalError( SAXParseException e ) throws SAXException
				{
					putParseError(-1);
				}

				public void warning( SAXParseException e ) throws SAXException
				{
					putParseError(-1);
				}
			});

			parser.parse(new InputSource(new StringReader(xml)));
			doc = parser.getDocument();
		}
		catch (SAXException e)
		{
			putParseError(-1);
		}
		catch (IOException e)
		{
			putParseError(-1);
		}
	}


	/**
	 * documentElement returns a new DOMNode wrapper on each read, and xml serializes the root
	 * element. Both return null when no document is loaded.
	 */
	public ESValue getProperty( String name, int hash ) throws EcmaScriptException
	{
		if (name.equals("documentElement"))
		{
			if (doc == null)
				return ESNull.theNull;
			return new DOMNode( getEvaluator(), doc.getDocumentElement());
		}
		else if (name.equals("xml"))
		{
			if (doc == null)
				return ESNull.theNull;
			return new ESString(XMLUtil.toString(doc.getDocumentElement()));
		}
		else
		{
			return super.getProperty(name, hash);
		}
	}


	/**
	 * Builds a new object on each call, whose default value is its errorCode, so a script that
	 * compares parseError with a number compares the code. If storing fails, the error is reported
	 * and an interruption during the report is discarded.
	 */
	private void putParseError( int code )
	{
		try
		{
			ESObject obj = new ObjectPrototype(null, getEvaluator())
			{
				public ESValue getDefaultValue( int hint ) throws EcmaScriptException
				{
					return getProperty("errorCode", "errorCode".hashCode());
				}
			};
			obj.putProperty("errorCode", new ESNumber(code), "errorCode".hashCode());
			putProperty("parseError", obj, "parseError".hashCode());
		}
		catch (EcmaScriptException e)
		{
			ECMAInterpreter ei = (ECMAInterpreter)getEvaluator();
			try
			{
				ei.report(e);
			}
			catch (InterruptedException e1)
			{
			}
		}
	}

	/**
	 * Calls into doc directly, so a document must already be loaded. Each matching DOM node is
	 * wrapped in its own DOMNode.
	 */
	public ECMANodeList getElementsByTagName( String tagName )
			throws EcmaScriptException
	{
		Vector nodes = new Vector();
		NodeList list = doc.getElementsByTagName(tagName);
		for (int i = 0; i < list.getLength(); i++)
		{
			nodes.add(new DOMNode( this.evaluator, list.item(i)));
		}
		return new ECMANodeList((ECMAInterpreter)this.evaluator,nodes);
	}

}
