/*
 * Builds an XML Schema DOM describing the element tree that a fixed-length section definition maps
 * to. generateSchema creates an xs:schema root and passes it to a SectionWorker. The worker writes
 * one element declaration per section and recurses into nested sections with a fresh worker. It
 * writes each field as an element with a restricted simple type. All nodes come from
 * createAndAppendElement, so they share one namespace and are appended in definition order.
 */
package com.ellelia.xml.convert.fixedlen;

import com.ellelia.xml.XMLUtil;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Generates schemas.
 */
final class SchemaGenerator {

  private static final String NL_SCHEMA_NAMESPACE_PREFIX = "xs";
  private static final String NL_SCHEMA_ROOT_LOCAL_NAME = "schema";

  /**
   * A new document is created on every call, and the definition becomes the only top-level element
   * declaration under the root.
   */
  Document generateSchema(SectionDefinition definition) throws ParserConfigurationException {
    Document schema = XMLUtil.newDocument();
    Element root = createAndAppendElement(schema, NL_SCHEMA_ROOT_LOCAL_NAME);
    new SectionWorker(definition, root).addSection();
    return schema;
  }

  /**
   * Holds one section and the node its declaration is appended to; since each nested section gets
   * its own instance, the schema nesting follows the definition tree.
   */
  private static final class SectionWorker {

    private static final String NL_COMPLEX_TYPE_LOCAL_NAME = "complexType";
    private static final String NL_ELEMENT_LOCAL_NAME = "element";
    private static final String NL_RESTRICTION_LOCAL_NAME = "restriction";
    private static final String NL_SIMPLE_TYPE_LOCAL_NAME = "simpleType";
    private static final String NL_SEQUENCE_LOCAL_NAME = "sequence";

    private static final String NL_BASE_ATTRIBUTE = "base";
    private static final String NL_MAX_OCCURS_ATTRIBUTE = "maxOccurs";
    private static final String NL_MIN_OCCURS_ATTRIBUTE = "minOccurs";
    private static final String NL_NAME_ATTRIBUTE = "name";
    private static final String NL_VALUE_ATTRIBUTE = "value";

    private final SectionDefinition _sectionDef;
    private final Node _parentNode;

    SectionWorker(
        SectionDefinition sectionDef,
        Node parentNode) {
      _sectionDef = sectionDef;
      _parentNode = parentNode;
    }

    /**
     * Components are emitted in the order getDefinitions returns them, inside an xs:sequence, so
     * the schema fixes the order of fields and subsections.
     */
    void addSection() {
      Element componentParent = createComponentParent();
      for (ComponentDefinition def : _sectionDef.getDefinitions()) {
        if (def instanceof FieldDefinition) {
          addField((FieldDefinition) def, componentParent);
        }
        else if (def instanceof SectionDefinition) {
          new SectionWorker((SectionDefinition) def, componentParent).addSection();
        }
        else {
          // Declarations already appended for earlier components stay in the document when this is
          // thrown.
          throw new IllegalArgumentException(
              new StringBuilder("Unknown component definition type ").append(def.getClass().getName())
              .toString());
        }

      }
    }
    
    /**
     * Returns the xs:sequence that receives this section's components. With record elements the
     * path is section/complexType/sequence/record/complexType/sequence, and the record element
     * carries the occurrence bounds. Without them, the section's own sequence both repeats and
     * holds the components.
     */
    private Element createComponentParent() {
      Element section = createAndAppendElement(_parentNode, NL_ELEMENT_LOCAL_NAME);
      setAttribute(section, NL_NAME_ATTRIBUTE, DomUtil.toTagName(_sectionDef.getName()));

      Element complexType = createAndAppendElement(section, NL_COMPLEX_TYPE_LOCAL_NAME);
      Element sequence = createAndAppendElement(complexType, NL_SEQUENCE_LOCAL_NAME);

      Element componentParent;
      Element repeatingPart;
      if (_sectionDef.usesRecordElements()) {
        Element record = createAndAppendElement(sequence, NL_ELEMENT_LOCAL_NAME);
        setAttribute(record, NL_NAME_ATTRIBUTE, DomUtil.toTagName(_sectionDef.getRecordName()));

        Element recordComplexType = createAndAppendElement(record, NL_COMPLEX_TYPE_LOCAL_NAME);
        Element recordSequence = createAndAppendElement(recordComplexType, NL_SEQUENCE_LOCAL_NAME);

        componentParent = recordSequence;
        repeatingPart = record;
      }
      else {
        componentParent = sequence;
        repeatingPart = sequence;
      }

      // Occurrence bounds of the repeating part come from the record owner factory:
      setAttribute(repeatingPart, NL_MIN_OCCURS_ATTRIBUTE, _sectionDef.getRecordOwnerFactory().getSchemaMinOccurs());
      // For the XPath-based owner factory these are "0" and "unbounded", making the repeating part
      // optional and unlimited.
      setAttribute(repeatingPart, NL_MAX_OCCURS_ATTRIBUTE, _sectionDef.getRecordOwnerFactory().getSchemaMaxOccurs());

      return componentParent;
    }

    private void addField(FieldDefinition fieldDef, Node componentParent) {
      Element field = createAndAppendElement(componentParent, NL_ELEMENT_LOCAL_NAME);
      setAttribute(field, NL_NAME_ATTRIBUTE, DomUtil.toTagName(fieldDef.getName()));

      Element simpleType = createAndAppendElement(field, NL_SIMPLE_TYPE_LOCAL_NAME);
      Element restriction = createAndAppendElement(simpleType, NL_RESTRICTION_LOCAL_NAME);
      // The value type derives the base type and facets from the field length alone.
      ValueTypeSchemaInfo schemaInfo = fieldDef.getType().createSchemaInfo(fieldDef.getLength());
      
      setAttribute(restriction, NL_BASE_ATTRIBUTE, new StringBuilder(NL_SCHEMA_NAMESPACE_PREFIX).append(':').append(schemaInfo.getType()).toString());
      for (ValueTypeSchemaInfo.Restriction r : schemaInfo.getRestrictions()) {
        // Each restriction becomes a facet element named after it; a string field of length 10
        // yields xs:maxLength with value "10" under base "xs:string".
        Element lengthRestriction = createAndAppendElement(restriction, r.getName());
        setAttribute(lengthRestriction, NL_VALUE_ATTRIBUTE, r.getValue());
      }
    }
  }
  
  /**
   * The qualified name "xs:" plus localName puts every element in the XML Schema namespace with
   * one prefix. Creating it through the parent's owner document is what lets it be appended to
   * that parent.
   */
  private static Element createAndAppendElement(Node parent, String localName) {
    Element elem = XMLUtil.getOwnerDocument(parent).createElementNS(
        "http://www.w3.org/2001/XMLSchema", 
        new StringBuilder(NL_SCHEMA_NAMESPACE_PREFIX).append(':').append(localName).toString());
    parent.appendChild(elem);
    return elem;
  }
  
  /**
   * Schema attributes such as name, base and minOccurs are set without a namespace.
   */
  private static void setAttribute(Element elem, String localName, String value) {
    elem.setAttributeNS(null, localName, value);
  }

}
