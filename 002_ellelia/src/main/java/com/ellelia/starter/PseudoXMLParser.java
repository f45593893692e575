package com.ellelia.starter;

import java.util.Vector;

/**
 * Parses simplified XML like, for example
 * <br>
 * <pre>
 * 
 * &lt;element attr1='attr1_value' attr2='attr2_value'&gt;
 *    &lt;child child_attr='...'/&gt;
 * &lt;/element&gt;
 *
 * </pre>
 *
 */
public class PseudoXMLParser {
    /**
     * Checks if the name of the <code>element</code> is equal <code>name</code>.
     *
     * @param element element to check
     * @param name name to compare with
     * @return if the name of the <code>element</code> is equal <code>name</code>
     */
    public boolean isElementName(String element, String name) {
        // Skips the leading '<' and requires the name to end at whitespace, '/', '>' or the end.
        int nameEnd = name.length() + 1;
        return element.startsWith(name, 1)
                && (element.length() == nameEnd
                    || " \t\r\n/>".indexOf(element.charAt(nameEnd)) >= 0);
    }

    /**
     * Returns a vector of top level elements from the <code>buffer</code>
     */
    public Vector getElements(String buffer) {
        int elemBeginOffset = 0;
        int elemEndOffset = 0;
        int offset = 0;
        Vector elements = new Vector();

        if(buffer == null) {
            return elements;
        }

        // Every '<'...'>' span becomes one entry. Opening and closing tags are returned
        // separately, and text between tags is skipped.
        while(elemBeginOffset != -1) {
            elemBeginOffset = buffer.indexOf('<', offset);

            if(elemBeginOffset < 0) {
                return elements;
            }

            offset = elemBeginOffset + 1;
            elemEndOffset = buffer.indexOf('>', offset);

            // Searching from offset, which is at least 1, never yields 0, so this stops at an
            // unterminated '<' and drops it.
            if(elemEndOffset <= 0) {
                break;
            }

            elements.addElement(buffer.substring(elemBeginOffset,
                                                 elemEndOffset + 1));

            offset = elemEndOffset + 1;
        }

        return elements;
    }

    /**
     * Get the attribute value for the given <code>attribute</code>
     * name in the <code>element</code>.
     */
    public String getAttributeValue(String element, String attribute)
            throws PseudoXMLParserException {
        // Matches the first occurrence that stands as a whole name outside any quoted value.
        int attrOffset = element.indexOf(attribute);
        while(attrOffset != -1 && !isAttributeStart(element, attrOffset, attribute.length())) {
            attrOffset = element.indexOf(attribute, attrOffset + 1);
        }
        
        if(attrOffset == -1) {
            throw new PseudoXMLParserException("Attribute " + attribute + " not found.");
        }

        attrOffset += attribute.length();

        // The format is fixed as name='value', with no spaces around '=' and single quotes only. A
        // name at the very end of the element throws StringIndexOutOfBoundsException.
        if(element.charAt(attrOffset) != '=') {
            throw new PseudoXMLParserException("'=' is missing before " +
                                               "attribute " + 
                                               attribute + 
                                               " of element " + 
                                               element);
        }

        if(element.charAt(attrOffset + 1) != '\'') {
            throw new PseudoXMLParserException("No opening ''' for attribute " + 
                                               attribute + 
                                               " of element " + 
                                               element);
        }

        int valueBeginOffset = attrOffset + 2;
        // The value ends at the next single quote, so it cannot contain one. "<server
        // port='8899'/>" gives "8899".
        int valueEndOffset = element.indexOf('\'', valueBeginOffset);

        if(valueEndOffset != -1) {
            return element.substring(valueBeginOffset, valueEndOffset);
        } else {
            throw new PseudoXMLParserException("No closing ''' for attribute " + 
                                               attribute + 
                                               " of element " + 
                                               element);
        }
    }

    private boolean isAttributeStart(String element, int offset, int length) {
        int quotes = 0;
        for(int i = 0; i < offset; i++) {
            if(element.charAt(i) == '\'') {
                quotes++;
            }
        }
        int end = offset + length;
        return quotes % 2 == 0
                && offset > 0
                && Character.isWhitespace(element.charAt(offset - 1))
                && (end == element.length() || "= \t\r\n/>".indexOf(element.charAt(end)) >= 0);
    }
}
