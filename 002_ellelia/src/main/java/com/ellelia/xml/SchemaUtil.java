package com.ellelia.xml;

import com.ellelia.util.GroupMap;
import com.ellelia.util.StringUtil;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.xml.namespace.QName;

import org.apache.xerces.impl.xs.XMLSchemaLoader;
import org.apache.xerces.impl.xs.XSParticleDecl;
import org.apache.xerces.xni.parser.XMLErrorHandler;
import org.apache.xerces.xs.XSAttributeDeclaration;
import org.apache.xerces.xs.XSAttributeUse;
import org.apache.xerces.xs.XSComplexTypeDefinition;
import org.apache.xerces.xs.XSElementDeclaration;
import org.apache.xerces.xs.XSModel;
import org.apache.xerces.xs.XSModelGroup;
import org.apache.xerces.xs.XSModelGroupDefinition;
import org.apache.xerces.xs.XSObject;
import org.apache.xerces.xs.XSObjectList;
import org.apache.xerces.xs.XSParticle;
import org.apache.xerces.xs.XSSimpleTypeDefinition;
import org.apache.xerces.xs.XSTerm;
import org.apache.xerces.xs.XSTypeDefinition;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Access XML Schema information.
 * 
 * <p>
 * NOTE: The <code>org.apache.xerces</code> APIs, used for this XML Helper, was
 * the easiest way to get the information, but may not be the best option for
 * future.
 * </p>
 */
public class SchemaUtil   {

   /**
    * XML Schema namespace.
    */
   public static final String NL_URI_XML_SCHEMA = "http://www.w3.org/2001/XMLSchema";
   
   /**
    * QName type for XmlSchema int.
    */
   public static final QName NL_XSD_INT = new QName(NL_URI_XML_SCHEMA, "int");
   
   /**
    * QName type for XmlSchema integer.
    */
   public static final QName NL_XSD_INTEGER = new QName(NL_URI_XML_SCHEMA, "integer");
   
   /**
    * QName type for XmlSchema boolean.
    */
   public static final QName NL_XSD_BOOLEAN = new QName(NL_URI_XML_SCHEMA, "boolean");

   /**
    * QName type for XmlSchema double.
    */
   public static final QName NL_XSD_DOUBLE = new QName(NL_URI_XML_SCHEMA, "double");

   /**
    * QName type for XmlSchema decimal.
    */
   public static final QName NL_XSD_DECIMAL = new QName(NL_URI_XML_SCHEMA,	"decimal");
   
   /**
    * QName type for XmlSchema float.
    */	
   public static final QName NL_XSD_FLOAT = new QName(NL_URI_XML_SCHEMA,	"float");
   
   /**
    * QName type for XmlSchema long.
    */   
   public static final QName NL_XSD_LONG = new QName(NL_URI_XML_SCHEMA, "long");
	
   /**
    * Local names used to find schema definition elements in getElement and to detect the
    * schema-for-schema topLevelElement type.
    */
   private static final String NL_COMPLEX_TYPE = "complexType";
   private static final String NL_SIMPLE_TYPE = "simpleType";
   private static final String NL_ELEMENT = "element";
   private static final String NL_TOP_LEVEL_ELEMENT = "topLevelElement";
   private static final String NL_GROUP = "group";
   private static final String NL_T = "t";

   /**
    * Xerces property whose value is a space-separated list of namespace and location pairs, filled
    * by setSchemaLocations.
    */
   private static final String NL_EXT_SCHEMA = "http://apache.org/xml/properties/schema/external-schemaLocation";
   /**
    * Xerces feature set from honourAllSchemaLocations each time a loader is created.
    */
   private static final String NL_HONOUR_ALL = "http://apache.org/xml/features/honour-all-schemaLocations";
   
   /**
    * Not final. setDefaultTextValue replaces it for every caller, and null is read as an empty
    * string.
    */
   private static String DEFAULT_STRING_VALUE = "text";   
   private static final String NL_FALSE = "false";

   /**
    * Maximum depth of elements added to tree.  If -1 then the 
    * depth is unlimited.
    */
   public static final int IGNORE_DEPTH = -1;

   /**
    * Element nesting level of the generation in progress. It is class-wide state shared by every
    * caller. It is raised only around createElement in addChildren(Element, XSParticle, boolean)
    * and lowered right after.
    */
   private static int curDepth = 0;

   /**
    * Maximum depth of tree.  If equal to -1 then there will 
    * be no maximum depth.
    */
   private static int maxDepth = IGNORE_DEPTH;

   // honour all schema locations when creating a schema loader
   public static boolean honourAllSchemaLocations = false;

   /**
    * Adds attributes and children to parent of type type.  See 
    * addChildren(Element, XSParticle, boolean).
    * 
    * @param type type to add children to parent from
    * @param parent parent parent
    * @param skipUnnecessaryParticles false to add all optional
    * elements
    * @param depth maximum depth of children to add or IGNORE_DEPTH 
    * to add all children
    * @see #addChildren(Element, XSParticle, boolean)
    */
   public static void addChildren(XSTypeDefinition type, Element parent,
      boolean skipUnnecessaryParticles, int depth) {
      // The limit holds only for this call and is then cleared, so the other overloads run without
      // a limit. Starting from curDepth 0 with depth 2, two levels of elements are built below
      // parent. The second level still gets attributes and simple text but none of its child
      // elements. With depth 0, no child elements are built at all.
      maxDepth = depth;
      addChildren(type, parent, skipUnnecessaryParticles);
      maxDepth = IGNORE_DEPTH;
   }

   /**
    * @see #addChildren(Element, XSParticle, boolean)
    */
   public static void addChildren(XSTypeDefinition type, Element parent) {
      // Optional particles are skipped by default.
      addChildren(type, parent, true);
   }

   /**
    * Adds attributes and children to parent of type type.  See 
    * addChildren(Element, XSParticle, boolean).
    * 
    * @param type type to add children to parent from
    * @param parent parent parent
    * @param skipUnnecessaryParticles false to add all optional
    * elements
    * @see #addChildren(Element, XSParticle, boolean)
    */
   public static void addChildren(XSTypeDefinition type, Element parent,
      boolean skipUnnecessaryParticles) {
     
         // Complex types expand their content model; any other type contributes only a text value.
         if (type instanceof XSComplexTypeDefinition) {
            XSComplexTypeDefinition complex = (XSComplexTypeDefinition) type;

            // <xsd:complexType name="topLevelElement">
            // doc: a schema element decalaration, a reference, or top level
            //    element definition must be present
            // code: define this rule as a new element
            if (StringUtil.equals(type.getNamespace(), NL_URI_XML_SCHEMA)
               && StringUtil.equals(type.getName(), NL_TOP_LEVEL_ELEMENT)) {
               // The new xsd:element is left empty; the topLevelElement content model is not
               // expanded.
               Element child = 
                  parent.getOwnerDocument().createElementNS(NL_URI_XML_SCHEMA,
                     NL_ELEMENT);
               parent.appendChild(child);
            } else {
               
               XSParticle particle = complex.getParticle();

               // Child elements come from the content model; text is added only when there is no
               // content model.
               if (particle != null) {
                  addChildren(parent, particle, skipUnnecessaryParticles);
               } else {
                  // if complexType has no parts, then its
                  // bassed on an simple type -- so, add value for simple type
                  XSSimpleTypeDefinition sim = complex.getSimpleType();
                  // A complex type with empty content has no simple type, so qn is null and parent
                  // gets no text.
                  QName qn = getSimpleType(sim);
                  if (qn != null) {
                     parent.appendChild(
                        parent.getOwnerDocument().createTextNode(
                           getDefaultValueForSimpleType(qn)));
                  }
               }
            }
         } else {  // if simpleType, then add value for it
            // A named simple type is used by its own name; an anonymous one by the name of its
            // nearest named base type.
            QName qName = getSimpleType(type);
            if (qName != null) {
               String value = getDefaultValueForSimpleType(qName);
               parent.appendChild(
                  parent.getOwnerDocument().createTextNode(value));
            }
         }
   }

   /**
    * see addChildren(Element, XSParticle, boolean)
    */
   public static void addChildren(Element parent, XSParticle particle) {
      addChildren(parent, particle, true);
   }

   /**
    * This method appends child elements to parent for particle.
    * 
    * @param parent parent to append elements and text nodes into.
    * @param particle particle defining the type of elements
    * to add to parent.
    * @param skipUnnecessaryParticles true to skip adding optional elements
    * to parent; false to add optional elements
    */
   public static void addChildren(Element parent, XSParticle particle,
       boolean skipUnnecessaryParticles) {
      // If maxDepth is set to IGNORE_DEPTH, then we can
      // create an unlimited depth, else we must make sure
      // that we do not exceed the specified maxDepth.
      if ((maxDepth != IGNORE_DEPTH) && (curDepth >= maxDepth)) {
         return;
      }

      
      // A null particle adds nothing. With skipping on, minOccurs 0 drops the whole particle, so
      // an optional sequence or choice is skipped with everything inside it.
      if (particle == null) {
         return;
      } else if (skipUnnecessaryParticles&& particle.getMinOccurs() == 0) {
         /* skip optional elements */
         return;
      }

      // Only XSParticleDecl is walked; wildcard terms and any other particle implementation add
      // nothing.
      if (particle instanceof XSParticleDecl) {
         XSParticleDecl pd = (XSParticleDecl) particle;
         if (pd.getTerm() instanceof XSElementDeclaration)
         {
            // Only element terms count toward the depth limit; model groups do not raise curDepth.
            curDepth++;
            /* we are on an element now */
            XSElementDeclaration elementDecl =
               (XSElementDeclaration) pd.getTerm();
            createElement(elementDecl, parent, skipUnnecessaryParticles);
            curDepth--;
         } else if (pd.getTerm() instanceof XSModelGroup) {
            XSModelGroup group = (XSModelGroup) pd.getTerm();
            XSObjectList particles = group.getParticles();

            // Only the first alternative of a choice is built. If that alternative is optional and
            // skipping is on, the choice contributes nothing even when a later alternative is
            // required.
            if (group.getCompositor() == XSModelGroup.COMPOSITOR_CHOICE) {
               if (particles.getLength() > 0) {
                  XSParticle subParticle = (XSParticle) particles.item(0);
                  addChildren(parent, subParticle,skipUnnecessaryParticles);
               }
            } else {
               /* group we are on isnt a choice so go recursively down for each child 
                * particle */
               for (int i = 0; i < particles.getLength(); i++) {
                  // Each particle is built once; maxOccurs is never read, so a repeating element
                  // appears a single time.
                  XSParticle subParticle = (XSParticle) particles.item(i);
                  addChildren(parent, subParticle,skipUnnecessaryParticles);
               }
            }
         }
      }
   }

   /**
    * Adds all required or fixed attibutes for the type element to element parent.
    * 
    * e.g., schema has the following:
    * <xs:element name="positive-integer">
    *   <xs:complexType>
    *     <xs:simpleContent>
    *        <xs:extension base="xs:integer">
    *            <xs:attribute name="unit" type="xs:string" use="required" />
    *         </xs:extension>
    *       </xs:simpleContent>
    *   </xs:complexType>  
    * </xs:element>
    * 
    * addAttributes for 'positive-integer' element type would create:
    * <positive-integer unit="STRING-VALUE" />
    * 
    * @param type may be null
    * @param parent parent
    */
   public static void addAttributes(XSTypeDefinition type, Element parent) {
      // Null and simple types carry no attribute uses, so parent is left unchanged.
      if (type instanceof XSComplexTypeDefinition) {
         XSComplexTypeDefinition complex = (XSComplexTypeDefinition) type;
         XSObjectList list = complex.getAttributeUses();

         if (list != null) {
            for (int i = 0; i < list.getLength(); i++) {
               XSAttributeUse attributeUse = (XSAttributeUse) list.item(i);
               XSAttributeDeclaration att = attributeUse.getAttrDeclaration();
               // A required attribute gets its fixed value, or else the placeholder for its simple
               // type, and is left out when neither is available.
               if (attributeUse.getRequired()) {

                  QName qName = getSimpleType(att.getTypeDefinition());
                  if (attributeUse.getConstraintValue() != null) {
                     parent.setAttribute(att.getName(), attributeUse.getConstraintValue());
                  } else if (qName != null) {
                     // Only the local name is used, so the attribute is created without a
                     // namespace.
                     parent.setAttribute(att.getName(), getDefaultValueForSimpleType(qName));
                  }
               } else {
                  // if there is a constraint the value is fixed, so set it
                  if (attributeUse.getConstraintValue() != null) {
                     parent.setAttribute(att.getName(), 
                        attributeUse.getConstraintValue()); 
                  }
               }
            }
         }
      }
   }

   /**
    * see createElement(XSElementDeclaration, Element, boolean)
    */
   public static Element createElement(XSElementDeclaration elDecl, Element parent) {
      return createElement(elDecl, parent, true);
   }
   /**
    * createElements creates an element of type elDecl and adds it to
    * the parent Element.  This method also adds attributes to the newly
    * created element.
    * 
    * @param elDecl element declaration for element to create
    * @param parent existing parent to add to
    * @param skipOptionalParticles true for skipping optional particles
    * @return Element newly created element; never null.
    */
   public static Element createElement(XSElementDeclaration elDecl, Element parent,
         boolean skipOptionalParticles) {

	  String ns = null;
      String locName = null;
      // A declaration with no target namespace is created in the empty namespace.
      if (elDecl.getNamespace() != null)
      {
         ns = elDecl.getNamespace().toString();
      } else {
         ns = "";
      }
      locName = elDecl.getName().toString();

      // getStringForQName decides between a plain local name and a prefixed name for this parent.
      String qname = getStringForQName(new QName(ns, locName), parent);
      Element result =
         parent.getOwnerDocument().createElementNS(ns, qname);
      // The element joins parent before its attributes and children are built, so nested elements
      // are created while it is already in the tree.
      parent.appendChild(result);
      // Attributes are set before child content is added.
      addAttributes(elDecl.getTypeDefinition(), result);
      addChildren(elDecl.getTypeDefinition(), result,skipOptionalParticles);
      return result;
   }

   /**
    * see createElement(XSTypeDefinition, Element, QName, boolean)
    */
   public static Element createElement(XSTypeDefinition type,
                                       Element parent,
                                       QName elementName) {
      return createElement(type,parent,elementName,true);
   }

   /**
    * Creates an element of type type and names it elementName.
    * 
    * @param type
    *           type type definition for element
    * @param parent
    *           parent node
    * @param elementName
    *           element to create
    * @param skipOptionalParticles
    *           true to not add optional elements; false to add optional element
    * @return Element always non-null.  This does not add the element directly to
    * parent.
    */
   public static Element createElement(XSTypeDefinition type,
                                       Element parent,
                                       QName elementName,
                                       boolean skipOptionalParticles) {

      // parent supplies only the owner document and the context for choosing the name; the caller
      // must append the result.
      String qname = getStringForQName(elementName, parent);
      Element result = parent.getOwnerDocument().createElementNS(
         elementName.getNamespaceURI(), qname);

      // Same order as the declaration-based overload: attributes first, then content.
      addAttributes(type, result);
      addChildren(type, result, skipOptionalParticles);
      return result;
   }

   /**
    * Find the element tied to XSObject.  In short, this does this:
    * 
    * /{xsd:uri}schema/{xsd:uri}elementName[@name = obj.getName ]
    * 
    * @param schemaElement the schema element that contains the defintion 
    *   for object obj
    * @return element from schemaElement that defines obj; or null when 
    *    obj is not a XSComplexDefinition, XSSimpleTypeDefinition, 
    *    XSElementDeclaration or XSModelGroupDefinition
    */
   public static Element getElement(Element schemaElement, XSObject obj) {
      String nodeName = null;
      
      if (obj instanceof XSComplexTypeDefinition) {
         nodeName = NL_COMPLEX_TYPE;
      } else if (obj instanceof XSSimpleTypeDefinition) {
         nodeName = NL_SIMPLE_TYPE;
      } else if (obj instanceof XSElementDeclaration)  {
         nodeName = NL_ELEMENT;
      } else if (obj instanceof XSModelGroupDefinition) {
         nodeName = NL_GROUP;
      } else {
         return null;
      }
      
      // The definition is looked up by obj's name in schemaElement's own namespace, not in obj's
      // namespace.
      return XMLUtil.findDescendant(schemaElement, 
               schemaElement.getNamespaceURI(), nodeName, obj.getName());
   }
   
   
   /**
    * Get the text value that should be used for the
    * QName parameter.
    * @param parent element where QName will be used as value
    */
   private static String getStringForQName(QName qname, Element parent) {
      String ns1 = parent.getNamespaceURI();
      if (ns1 == null) ns1 = "";
      String ns2 = qname.getNamespaceURI();
      if (ns2 == null) ns2 = "";
      String result = null;
      // A local name is enough when the name is unqualified, or when it shares parent's namespace
      // and parent has no prefix, so the default namespace carries over. Under an unprefixed
      // {urn:a}order, {urn:a}item becomes "item". Under a:order the name goes through XMLUtil.
      if (ns2.length() == 0 ||  // if namespace is empty, then is unqualified
      (ns1.equals(ns2) && parent.getPrefix() == null))  // same namespace
      {
         result = qname.getLocalPart();
      } else {
         // find prefix for qname 
         result = XMLUtil.getStringForQName(qname, parent);
      }
      
      return result;
   }

   /**
    * Find the type definition for element.
    * 
    * @param model a XSModel
    * @param element a schema defintion element
    * @return the type definition for element in model; or null when
    *    not found
    */
   public static XSTypeDefinition findTypeDefinition(XSModel model, Element element) {
      if (model == null || element == null) {
         return null;
      }

      // A global declaration is tried first, by local name and namespace.
      XSElementDeclaration elementDecl = model.getElementDeclaration(
         element.getLocalName(), element.getNamespaceURI());
         
      XSTypeDefinition type = null;
      
      if (elementDecl == null) {
         // Without a global declaration, the parent's content model is searched first. If that
         // finds nothing, the type name is guessed as "t" plus the local name with its first
         // letter upper-cased, in the element's namespace: test-element gives tTest-element.
         if (type == null) {
            /* try the parent type */                    
            Node parent = element.getParentNode();
            // A parent that is not an Element, such as the Document, ends the recursive climb.
            if (parent instanceof Element) {
               XSTypeDefinition parentType = findTypeDefinition(model,(Element)parent);
               if (parentType instanceof XSComplexTypeDefinition) {
                  XSComplexTypeDefinition ct = (XSComplexTypeDefinition)parentType;
                  XSParticle part = ct.getParticle();
                 
                  if (part != null) {
                     // Matches by local name only, so a same-named element in another namespace is
                     // also accepted.
                     XSTerm term = part.getTerm();
                     /* check Elements in group particle for name match */
                     type = findTypeDefinition(term, element);
                     if (type != null) {
                        return type;
                     }
                  }
               }
            }
            
            /*
             * try to find type name by parsing like following example shows:
             *   <test-element jms-message-type="mapMessage">
             *   File: Test.xsd
             *  <xsd:complexType name="tTestElement">      
             *  <xsd:attribute 
             *     name="jms-message-type" 
             *     type="combine:properRequest_tJmsMessageType" use="required" />
       	        * </xsd:complexType> 
             */
                
            type = model.getTypeDefinition("t" + Character.toUpperCase(element.getLocalName().charAt(0)) + 
               element.getLocalName().substring(1),
               element.getNamespaceURI());           
         }                
      } else {
         type = elementDecl.getTypeDefinition();
      }
      
      return type;
   }

   /**
    * Find the type definition for element by looking in term.
    * 
    * @param term term particle to find element type in
    * @param element element to find type of
    * @return XSTypeDefinition type of element defined in schema model; or 
    * null if not found.
    */
   private static XSTypeDefinition findTypeDefinition(XSTerm term, Element element) {
      // Groups are searched in particle order, and the first element whose local name matches
      // wins. Namespaces are not compared. Nested groups are searched to any depth.
      if (term instanceof XSModelGroup) {
         // check the members of the list
         XSModelGroup group = (XSModelGroup) term;
         XSObjectList parts = group.getParticles();
         for (int i = 0; i < parts.getLength(); i++) {
            XSParticle part = (XSParticle)parts.item(i);

            term = part.getTerm();

            if (term instanceof XSModelGroup) {
               group = (XSModelGroup)term;
               XSObjectList childParts = group.getParticles();

               for (int j = 0; j < childParts.getLength(); j++) {
                  XSTerm childTerm = ((XSParticle)childParts.item(j)).getTerm();

                  // check content of childTerm with group
                  XSTypeDefinition type = findTypeDefinition(childTerm, element);
                  if (type != null) {
                     return type;
                  }
               }
            } else if (term instanceof XSElementDeclaration) {
               XSElementDeclaration ed = (XSElementDeclaration) term;
               if (ed.getName().equals(element.getLocalName())) {
                  return ed.getTypeDefinition();
               }
            }
         }
         
         // A group with no matching element yields null.
         return null;
      } else if (term instanceof XSElementDeclaration) {
         XSElementDeclaration ed = (XSElementDeclaration) term;
         if (ed.getName().equals(element.getLocalName())) {
            return ed.getTypeDefinition();
         }
      }

      return null;
   }
   
   
   /**
    * Gets all possible elements for type of parent.
    * @param model a XSModel
    * @param parent parent
    * @return Set of XSElementDeclaration; never null.
    * @see #getPossibleChildElements(XSTypeDefinition)
    */
   public static Set getPossibleChildElements(XSModel model, Element parent) {
      
      // An unresolved type gives the empty set.
      return SchemaUtil.getPossibleChildElements(
         findTypeDefinition(model, parent));
   }

   /**
    * Get all possible XSElementDeclaration children of type.
    * @param type a complex type definition to find child element 
    *   declarations in
    * @return Set of XSElementDeclaration; never null.
    */
   public static Set getPossibleChildElements(XSTypeDefinition type) {

      // Complex types get a fresh, modifiable set, and the HashSet drops duplicate declarations.
      // Anything else gets the shared immutable empty set, which callers must not modify.
      if (type instanceof XSComplexTypeDefinition) {
         XSComplexTypeDefinition complex =  (XSComplexTypeDefinition) type;
         XSParticle particle = complex.getParticle();
         Set bin = new HashSet();
         collectElementDeclarations(particle, bin);
         return bin;
      } else {
         return Collections.EMPTY_SET;
      }
   }
   
   /**
    * Get all possible XSElementDeclaration children of type.
    * @param type a complex type definition to find child element 
    *   declarations in
    * @return List of XSElementDeclaration; never null.
    */
   public static List getChildElements(XSTypeDefinition type) {

      // The list keeps content-model order and duplicates. Non-complex types get the shared
      // immutable empty list.
      if (type instanceof XSComplexTypeDefinition) {
         XSComplexTypeDefinition complex =  (XSComplexTypeDefinition) type;
         XSParticle particle = complex.getParticle();
         List bin = new Vector();
         collectElementDeclarations(particle, bin);
         return bin;
      } else {
         return Collections.EMPTY_LIST;
      }
   }

   /**
    * Get the string representation of the default for simple types
    * matching type.
    * 
    * @param type type to get default String value for
    * @return value for type; this will never be null; will return
    * DEFAULT_STRING_VALUE for non-int, boolean, etc types
    * @see #setDefaultTextValue(String)
    */
   public static String getDefaultValueForSimpleType(QName type) {
      // A null default string becomes "".
      String content = 
         (DEFAULT_STRING_VALUE == null) ? "" : DEFAULT_STRING_VALUE;

      // Matching is by exact QName: int, integer and long give "0", boolean "false", float, double
      // and decimal "0.0". Every other type, including other built-in numeric types, gets the
      // default string.
      if (type != null) {
         if (type.equals(NL_XSD_INT) || 
            type.equals(NL_XSD_INTEGER) || type.equals(NL_XSD_LONG)) {
            content = "0";
         } else if (type.equals(NL_XSD_BOOLEAN)) {
            content = NL_FALSE;
         } else if (type.equals(NL_XSD_FLOAT) 
            || type.equals(NL_XSD_DOUBLE)
            || type.equals(NL_XSD_DECIMAL)) {
            content = "0.0";
         }
      }
      return content;
   }
   
   /**
    * Collects all XSElementDeclaration based on particle and collects 
    * them in bin.
    * @param particle XSParticle with collection of XSElementDeclaration 
    * (if it contains any).  This may be null.
    * @param bin Set to add all XSElementDeclaration objects onto
    */
   public static void collectElementDeclarations(XSParticle particle, Collection bin){
      
      // Unlike addChildren, this takes optional particles and every choice alternative, and has no
      // depth limit. A null particle or one that is not an XSParticleDecl adds nothing.
      if (particle instanceof XSParticleDecl) {
         XSParticleDecl pd = (XSParticleDecl) particle;
         if (pd.getTerm() instanceof XSElementDeclaration)
         {
            /* we are on an element now */
            XSElementDeclaration elementDecl =
               (XSElementDeclaration) pd.getTerm();
            bin.add(elementDecl);
         } else if (pd.getTerm() instanceof XSModelGroup) {
            XSModelGroup group = (XSModelGroup) pd.getTerm();
            XSObjectList particles = group.getParticles();

            /* go recursively down for each child particle */
            for (int i = 0; i < particles.getLength(); i++) {
               XSParticle subParticle = (XSParticle) particles.item(i);
               collectElementDeclarations(subParticle, bin);
            }
         }
      }
   }

   /**
    * Get the type definition.  If component is
    * XSTypeDefinition then this returns the object.
    * If component is XSElementDeclaration then this returns
    * the type definition.  For all other cases, this returns
    * null.
    * @param component component to get TypeDefinition for
    * @return TypeDefinition for component; this may be null
    * depending on the type of component
    */
   public static XSTypeDefinition getTypeDefinition(XSObject component) {
         
      if (component instanceof XSTypeDefinition) {
         return (XSTypeDefinition)component;
      } else if (component instanceof XSElementDeclaration) {
         return ((XSElementDeclaration)component).getTypeDefinition();
      }
      
      return null;
   }

   
   /**
    * Create XSModel for XSD definition called uri.
    * @param uri uri identifying schema
    * @return XSModel for uri; never null
    * @throws IOException if schema location is empty and does not find uri  
    */
   public static XSModel createXSModelByURI(String uri) throws IOException {
      // A null location makes this fail with IOException instead of returning null.
      String schemaLocation = XMLUtil.getLocation(uri);
      if (schemaLocation != null) {
        return createXSModelBySchemaLocation(schemaLocation);
      } 
      else {
        throw new IOException("No schema location is set for " + uri);
      }
   }
   
   /**
    * Create XSModel for XSD located at schemaLocation.
    * @param schemaLocation schema location to load to create
    * @return XSModel from schemaLocation
    * @throws IOException schema location is set properly, but does 
    * not actual exist or is broken.
    */
   public static XSModel createXSModelBySchemaLocation(String schemaLocation) throws IOException {
      // A new loader is built per call, so the current provider map and honourAllSchemaLocations
      // are read at load time.
      XMLSchemaLoader loader = createXMLSchemaLoader();
      return loader.loadURI(schemaLocation);
   }
   
    /**
     * Create the XMLSchemaLoader object configured for 
     * use in this application.
     * @return XMLSchemaLoader object.
     */
    public static XMLSchemaLoader createXMLSchemaLoader() {
       XMLSchemaLoader loader = new XMLSchemaLoader(); 
       // Read when the loader is built; later changes affect only loaders created afterwards.
       loader.getConfig().setParameter( NL_HONOUR_ALL,
          new Boolean(honourAllSchemaLocations));

       setSchemaLocations(loader);
       XMLErrorHandler errorHandler = new SchemaErrorHandler();
       loader.setErrorHandler(errorHandler);

       return loader;
    } 
    
   private static void setSchemaLocations(XMLSchemaLoader loader) {
      SchemaLocationProvider provider = SchemaLocationProviderUtil.getProvider();
      if (provider != null) {
         // The property lists namespace and location pairs separated by spaces, e.g. "urn:a a.xsd
         // urn:b b.xsd" for two mapped namespaces. Namespaces with a null or empty location are
         // left out.
         StringBuilder nsa = new StringBuilder();
         GroupMap map = provider.getSchemaMap();
         for (Iterator it = map.keySet().iterator(); it.hasNext();) {
            String namespace = (String) it.next();
            String location = (String) map.get(namespace);
            if (nsa.length() > 0) {
               nsa.append(" ");
            }
            if (location != null && location.length() > 0) {
              nsa.append(namespace + " " + location);
            }
         }
         // With no usable pair the property is not set at all.
         if (nsa.length() > 0) {
            loader.setProperty(NL_EXT_SCHEMA, nsa.toString());
         }
      }
    }

   /*
    * Get the simple type of the parameter type.  
    */
   private static QName getSimpleType(XSTypeDefinition type) {
      if (type == null) {
         return null;
      }
                  
      String namespace = type.getNamespace();
      String typeName = type.getName();
      
      // Anonymous types have no name, so the nearest named type of the base chain supplies both
      // name and namespace.
      if (typeName == null) {
         XSTypeDefinition base = type.getBaseType();
         if (base != null) {
            while (base.getName() == null && base.getBaseType() != null) {
               base = base.getBaseType();
            }
            typeName = base.getName();
            namespace = base.getNamespace();
         }
      }
      // Null when neither the type nor its base chain gives a name; callers then add no value.
      if (typeName == null) {
         return null;
      }
      QName qn = new QName(namespace, typeName);
      return qn;
   }
   
   /**
    * Set the value to use for XML simple string elements.
    * @param defaultValue new default value that is use ONLY if 
    * the schema simple type is not an int, boolean, float or
    * double.
    * @see #getDefaultValueForSimpleType(QName)
    */
   public static void setDefaultTextValue(String defaultValue) {
      // Affects all later calls class-wide; null makes getDefaultValueForSimpleType use "".
      DEFAULT_STRING_VALUE = defaultValue;
   }
}
