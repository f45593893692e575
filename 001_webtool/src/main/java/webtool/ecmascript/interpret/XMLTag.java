/*
 * Gives an xml data island a lazily built XML DOM object. The first read of XMLDocument or
 * documentElement creates it, loading from the src URL when the tag has one and otherwise parsing
 * the markup between the begin and end tags. Later reads reuse the same object.
 */
package webtool.ecmascript.interpret;

import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.ellelia.html.BeginAnchor;
import com.ellelia.html.HTMLNode;

/**
 * The script object of an <xml> data island of Internet Explorer: its XMLDocument (and
 * documentElement) is an XML DOM object holding the island's content, or the document its src
 * names.
 */
public class XMLTag extends ECMATag
{
    private static final String NL_XML_DOCUMENT = "XMLDocument";
    private static final String NL_DOCUMENT_ELEMENT = "documentElement";
    private static final String NL_SRC = "src";

    /**
     * Null until first requested, then cached, so the src value and the island markup are read
     * only once.
     */
    private XMLDOMObject document;

    public XMLTag(ECMAInterpreter evaluator, ECMANode parent, BeginAnchor tag)
        throws EcmaScriptException
    {
        super(evaluator, parent, tag);
        ECMAUtil.putStringProperty(this, tag, NL_SRC, NL_SRC, "");
    }

    private XMLDOMObject getXMLDocument() throws EcmaScriptException
    {
        if (document == null)
        {
            document = XMLDOMObject.makeXMLDOMObject(evaluator);
            String src = tag.tokenValue(NL_SRC);
            if (src != null)
            {
                document.load(new ESValue[] { new FESI.Data.ESString(src) });
            }
            else
            {
                StringBuilder content = new StringBuilder();
                // Each node up to the end tag is turned back into text with toString and
                // concatenated. Without an end tag, the walk runs to the end of the node list.
                for (HTMLNode n = tag.getNext(); n != null && n != tag.getEnd(); n = n.getNext())
                    content.append(n.toString());
                document.loadXML(new ESValue[] { new FESI.Data.ESString(content.toString()) });
            }
        }
        return document;
    }

    protected ESValue getDerived(String name) throws EcmaScriptException
    {
        if (name.equals(NL_XML_DOCUMENT))
            return getXMLDocument();
        if (name.equals(NL_DOCUMENT_ELEMENT))
            return getXMLDocument().getProperty(NL_DOCUMENT_ELEMENT, NL_DOCUMENT_ELEMENT.hashCode());
        return super.getDerived(name);
    }
}
