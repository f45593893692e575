package com.ellelia.xml.convert.fixedlen;

import com.ellelia.xml.XMLUtil;

import java.util.LinkedList;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * {@link FixedLengthContentHandler} implementation that constructs a DOM from a fixed length file.
 */
final class DomBuilder implements FixedLengthContentHandler {

    /**
     * A Stack containing the SectionDefinition objects for the current section and all parent sections. SectionDefinition
     * objects are added to the stack in startSection and removed in endSection.
     */
    private final LinkedList<SectionDefinition> _defStack = new LinkedList<SectionDefinition>();

    /**
     * A Stack containing the DOM Node objects for the current section and all parent sections. Nodes are added to the stack
     * in startSection and removed in endSection.
     */
    private final LinkedList<Node> _sectionStack = new LinkedList<Node>();

    /**
     * Stays null until startDocument, and every element creation depends on it, so no other
     * callback may come first.
     */
    private Document _document;

    /**
     * Current Node in the DOM. Nodes are added to this node when they are created, and removed from this node when complete.
     */
    private Node _current;

    DomBuilder() {
        // no-op
    }

    /**
     * Get the {@link Document} built by this FixedLengthContentHandler. This should only be called after
     * {@link #endDocument()}.
     *
     * @return the document
     */
    Document getDom() {
        return _document;
    }

    /**
     * Create the Document that will be built by this handler.
     */
    @Override
    public void startDocument() throws FixedLengthException {
        try {
            _document = XMLUtil.newDocument();
        } catch (ParserConfigurationException e) {
            throw new FixedLengthException(e);
        }
        // The document node is the first parent, so the element made by the first startSection
        // becomes the document element.
        _current = _document;
    }

    /**
     * Verify that all sections have had endSection or startDocument was never called.
     */
    @Override
    public void endDocument() throws FixedLengthException {
        // Only the definition stack is checked here. An extra endSection would already have failed
        // in removeFirst.
        if (!_defStack.isEmpty()) {
            throw new FixedLengthException("Sections on stack: " + _defStack); //$NON-NLS-1$
        }
    }

    /**
     * Create an {@link Element} for the section and add it to the DOM.
     */
    @Override
    public void startSection(SectionDefinition def) {
        // Always creates new section elements
        Element sectionElement = createElement(def.getName());
        _current.appendChild(sectionElement);
        // Records and fields nest under this element until the matching endSection.
        _current = sectionElement;
        // also add to stack
        _defStack.addFirst(def);
        _sectionStack.addFirst(sectionElement);
    }

    /**
     * Remove the section from the section stack and update the current node.
     */
    @Override
    public void endSection() {
        // Assumes every record in this section was closed, so the current node is the section
        // element itself.
        _current = _current.getParentNode();
        _defStack.removeFirst();
        _sectionStack.removeFirst();
    }

    /**
     * Create a 'record' element if the current section uses 'record' elements.
     */
    @Override
    public void startRecord() {
        // peek returns null outside any section, so a startRecord call outside a section fails.
        // Sections without record elements put fields directly under the section element.
        if (getCurrentSectionDefinition().usesRecordElements()) {
            Element recordElement = createElement(getCurrentSectionDefinition().getRecordName());
            _current.appendChild(recordElement);
            _current = recordElement;
        }
    }

    /**
     * Remove the 'record' element from the stack if we have created one.
     */
    @Override
    public void endRecord() {
        // Must test the same condition as startRecord so it only climbs out of an element that
        // startRecord created.
        if (getCurrentSectionDefinition().usesRecordElements()) {
            _current = _current.getParentNode();
        }
    }

    @Override
    public void processField(FieldDefinition fieldDef, String value) {
        // The field element goes under the current record element, or under the section element
        // when records are not wrapped.
        Element fieldElement = createElement(fieldDef.getName());
        fieldElement.setTextContent(value);
        _current.appendChild(fieldElement);
    }

    SectionDefinition getCurrentSectionDefinition() {
        return _defStack.peek();
    }

    /**
     * Get the DOM element of the current section.
     */
    Node getCurrentSectionElement() {
        return _sectionStack.peek();
    }

    /**
     * Create a new element for the input name.
     *
     * @param name
     * @return a new element for the input name
     */
    private Element createElement(String name) {
        // This uses the same sanitizing as DomParser's name checks, so a built DOM parses back
        // with matching names.
        String tagName = DomUtil.toTagName(name);
        // Elements are created with no namespace.
        return _document.createElementNS(null, tagName);
    }
}
