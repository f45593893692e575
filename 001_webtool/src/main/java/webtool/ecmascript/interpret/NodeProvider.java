package webtool.ecmascript.interpret;

import FESI.Exceptions.EcmaScriptException;

/**
 * A script object whose descendants can be searched by tag name: the document, a tag, an XML
 * document.
 */
public interface NodeProvider
{
    /**
     * @return the descendant elements with the tag name, in document order; "*" matches all
     */
    public ECMANodeList getElementsByTagName(String tagName) throws EcmaScriptException;
}
