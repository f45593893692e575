/*
 * SAX handler that records the source line of the n-th Signature element, counting from zero,
 * while a document is parsed. getLine() is read after parsing; it stays 0 if the target index is
 * never reached or no locator was supplied.
 */
package webtool.xml.signature;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class SignatureFinder extends DefaultHandler {
    /** The Signature element name */
    private final static String NL_SIGNATURE = "Signature";

    /** The target signature index. */
    int targetIndex;
    /** The current signature index. */
    int currentIndex;
    /** The target signature line location. */
    int line;
    /** The sax document locator. */
    Locator locator;

    SignatureFinder(int target) {
        targetIndex = target;
        currentIndex = 0;
        line = 0;
    }

    int getLine() {
         return line;
    }

    public void setDocumentLocator(Locator documentLocator) {
        locator = documentLocator;
    }

    public void startDocument() throws SAXException {
    }

    public void startElement(String uri, String localName,
             String qName, Attributes attributes) throws SAXException {
        // Matching ignores the namespace URI; with a target of 1, the second Signature element
        // sets the line, and every match advances the count.
        if (NL_SIGNATURE.equals(localName)) {
            if (currentIndex == targetIndex) {
                if (locator != null) {
                    line = locator.getLineNumber();
                }
            }
            currentIndex++;
        }
    }
}
