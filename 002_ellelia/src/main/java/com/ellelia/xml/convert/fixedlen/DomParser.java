/*
 * Walks an XML DOM against a SectionDefinition tree and reports what it finds to a
 * FixedLengthContentHandler. The events come in order: startDocument, then startSection, then for
 * each record startRecord, processField per field and endRecord, then endSection, then
 * endDocument. Each ParserWorker handles one section element. A nested SectionDefinition starts a
 * new worker on the matching child element, and that worker shares the same handler. Any mismatch
 * throws DomParseException, whose message carries a positional XPath to the offending node.
 */
package com.ellelia.xml.convert.fixedlen;

import com.ellelia.util.StringUtil;
import com.ellelia.util.collection.IteratorUtil;
import com.ellelia.util.filter.Filter;
import com.ellelia.xml.NodeListUtil;

import java.util.Iterator;
import java.util.LinkedList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Use the provided {@link SectionDefinition} to parse the input XML Document and notify the provided
 * {@link FixedLengthContentHandler} of events.
 */
final class DomParser {

    void parse(SectionDefinition definition, Document source,
        FixedLengthContentHandler contentHandler)
            throws DomParseException, FixedLengthException {
        contentHandler.startDocument();
        // The document element itself must carry the top-level section's tag name. endDocument is
        // reached only if the whole walk succeeds.
        new ParserWorker(definition, source.getDocumentElement(), contentHandler).parse();
        contentHandler.endDocument();
    }

    /**
     * Helper class that does the work of parsing the DOM for a single section.
     */
    private static final class ParserWorker {
        private final SectionDefinition _sectionDef;
        private final Element _source;
        private final FixedLengthContentHandler _contentHandler;

        /**
         * Create a ParserWorker for the given parameters.
         *
         * @param sectionDef
         * @param source
         * @param contentHandler
         */
        ParserWorker(SectionDefinition sectionDef, Element source,
            FixedLengthContentHandler contentHandler) {
            _sectionDef = sectionDef;
            _source = source;
            _contentHandler = contentHandler;
        }

        /**
         * Parse the {@link SectionDefinition} against the given input element.
         */
        void parse() throws DomParseException, FixedLengthException {
            // Verify input element name
            verifyNamesMatch(_sectionDef.getName(), _source);

            // The handler learns the section before any record event, so handlers that keep a
            // section stack can look up the record layout in startRecord and endRecord.
            _contentHandler.startSection(_sectionDef);

            if (_sectionDef.usesRecordElements()) {
                parseRecordElements();
            } else {
                parseConcatenatedRecords();
            }

            _contentHandler.endSection();
        }

        private void parseRecordElements() throws DomParseException, FixedLengthException {
            // Process all of the element records for this section
            String recordName = _sectionDef.getRecordName();
            // Text and comment children are skipped. Each element child must carry the record
            // name, and the components of the record are drawn from that element's own children.
            for (Node n : NodeListUtil.asList(_source.getChildNodes())) {
                if (n instanceof Element) {
                    Element e = (Element) n;
                    verifyNamesMatch(recordName, e);
                    Iterator<Node> i = createElementsIterator(n);
                    parseRecord(n, i);
                    // Extra child elements after the last component are an error, reported at the
                    // first surplus element.
                    if (i.hasNext()) {
                        throw createDomParseException(
                            FixedLenConstants.get(
                                "dom.parse.exception.unexpected.elements.at.end.of.record"), i.next()); //$NON-NLS-1$
                    }
                }
            }
        }

        private void parseConcatenatedRecords() throws DomParseException, FixedLengthException {
            // All element children of the section form one flat stream, and each record takes one
            // element per component. For example, two field definitions and five elements give two
            // full records; the third record gets the fifth element and then fails with "does not
            // exist", reported at the section element.
            Iterator<Node> i = createElementsIterator(_source);
            while (i.hasNext()) {
                // Process this record for its sub-elements
                parseRecord(_source, i);
            }
        }

        private void parseRecord(Node parent, Iterator<Node> i) throws DomParseException, FixedLengthException {
            _contentHandler.startRecord();

            // Process each component of the current SectionDefinition, using the current XML element.
            for (ComponentDefinition def : _sectionDef.getDefinitions()) {
                Node n;
                if (i.hasNext()) {
                    // Components are matched to elements purely by position. The tag-name check
                    // below enforces their order.
                    n = i.next();
                } else {
                    // The Record has not been constructed properly with all the required fields
                    throw createDomParseException(
                        FixedLenConstants.get("dom.parse.exception.element.does.not.exist", //$NON-NLS-1$
                            DomUtil.toTagName(def.getName())), parent);
                }

                if (def instanceof FieldDefinition) {
                    // The cast holds because the iterator yields only Element nodes.
                    Element e = (Element) n;
                    verifyNamesMatch(def.getName(), e);
                    String value = e.getTextContent();
                    try {
                        _contentHandler.processField((FieldDefinition) def, value);
                    } catch (FixedLengthException ex) {
                        // A handler failure on a field is rethrown as a parse error located at
                        // that field element. The cause's message becomes the detail.
                        throw createDomParseException(ex, e);
                    }
                } else if (def instanceof SectionDefinition) {
                    // The nested worker checks the child's name and emits its own startSection and
                    // endSection inside the current record.
                    new ParserWorker((SectionDefinition) def, (Element) n, _contentHandler).parse();
                } else {
                    throw new IllegalArgumentException("Unknown component definition type " //$NON-NLS-1$
                            + def.getClass().getName());
                }
            }

            // endRecord fires only after every component of the definition has consumed an
            // element.
            _contentHandler.endRecord();
        }

        private static void verifyNamesMatch(String name, Element element)
                throws DomParseException {
            // Both names are compared after the same sanitizing that DomBuilder applies when it
            // creates elements, so a DOM it builds passes this check.
            String expectedTagName = DomUtil.toTagName(name);
            if (!expectedTagName.equals(element.getTagName())) {
                throw createDomParseException(
                    FixedLenConstants.get("dom.parse.exception.unexpected.tag.name", //$NON-NLS-1$
                        expectedTagName, element.getTagName()), element);
            }
        }

        private static DomParseException createDomParseException(String message, Node element) {
            return new DomParseException(message, constructPositionalXPath(element));
        }

        private static DomParseException createDomParseException(Throwable cause, Node element) {
            return new DomParseException(constructPositionalXPath(element), cause);
        }

        /*
         * Element Filter for element children, since child node lists may contain mixed content. Keeping the filter
         * static avoids unnecessary duplication of the object.
         */
        private static final Filter<Node> _elementFilter = new Filter<Node>() {

            @Override
            public boolean accepts(Node value) {
                return value instanceof Element;
            }
        };

        private static Iterator<Node> createElementsIterator(Node n) {
            return IteratorUtil.filter(NodeListUtil.asList(n.getChildNodes()).iterator(), _elementFilter);
        }

        /**
         * Builds an XPath with 1-based sibling indexes from the document element down to the given
         * node.
         */
        private static String constructPositionalXPath(Node element) {
            class TagIndex {
                String tagName;
                int xpathIndex;

                @Override
                public String toString() {
                    return tagName + "[" + xpathIndex + "]";
                }
            }

            LinkedList<TagIndex> tagIndexes = new LinkedList<TagIndex>();
            // The loop stops at the node with no parent, the Document, so the path begins at the
            // document element.
            for (Node n = element; n.getParentNode() != null; n = n.getParentNode()) {
                TagIndex ti = new TagIndex();
                ti.tagName = ((Element) n).getTagName();
                ti.xpathIndex = 1;
                // Counts the earlier sibling elements with the same tag, stopping at the node
                // itself. For children a, b, a, the second a gets index 2.
                for (Node c : IteratorUtil.toIterable(createElementsIterator(n.getParentNode()))) {
                    Element e = (Element) c;
                    String tagName = e.getTagName();
                    if (n.isSameNode(c)) {
                        break;
                    } else if (ti.tagName.equals(tagName)) {
                        ti.xpathIndex++;
                    }
                }
                // Steps are prepended, so the root comes first, giving for example
                // "/root[1]/rec[2]/amount[1]".
                tagIndexes.addFirst(ti);
            }

            return "/" + StringUtil.join("/", tagIndexes); //$NON-NLS-1$//$NON-NLS-2$
        }
    }
}
