/*
 * Builds in memory a fixed HTML page for a frame: a bold title, an "All Classes" link, then a
 * "Packages" heading with one link per package, each link aimed at the frame named packageFrame.
 * The constructor runs init once to fill the document held in doc. getDocument hands out that same
 * tree, and toString serializes it with the Xerces HTMLSerializer, so edits made through
 * getDocument show up in later output. Two static helpers work on any element: one finds its first
 * descendant text node, the other removes all of its children.
 */
package webtool.ecmascript.interpret.doc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.html.dom.HTMLDocumentImpl;
import org.apache.xml.serialize.HTMLSerializer;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.w3c.dom.html.HTMLAnchorElement;
import org.w3c.dom.html.HTMLBRElement;
import org.w3c.dom.html.HTMLBodyElement;
import org.w3c.dom.html.HTMLDocument;
import org.w3c.dom.html.HTMLElement;
import org.w3c.dom.html.HTMLFontElement;
import org.w3c.dom.html.HTMLHeadElement;
import org.w3c.dom.html.HTMLHtmlElement;
import org.w3c.dom.html.HTMLParagraphElement;
import org.w3c.dom.html.HTMLTableCellElement;
import org.w3c.dom.html.HTMLTableElement;
import org.w3c.dom.html.HTMLTableRowElement;
import org.w3c.dom.html.HTMLTitleElement;

/** An HTML DOM <code>Document</code> containing a Xerces package list */
public class OverviewFrame {
  
  /**
   * Set once by init, which the constructor calls. getDocument returns this reference, not a copy.
   */
  protected HTMLDocument doc;
  
  // Style Sheet Class Names
  
  public static final String CLASS_FrameTitleFont = "FrameTitleFont";
  /**
   * Written as the class attribute of the font element around the "All Classes" link and around
   * each package link; the title font gets CLASS_FrameTitleFont instead.
   */
  public static final String CLASS_FrameItemFont = "FrameItemFont";
  /**
   * Used only on the font element that wraps the "Packages" label inside the paragraph.
   */
  public static final String CLASS_FrameHeadingFont = "FrameHeadingFont";
  
  /** Main constructor */
  public OverviewFrame() {
    // Runs in the constructor, so every instance holds a complete tree before getDocument or
    // toString can be called.
    init();
  }
  
  /** Construct and initialize our internal HTML Document */
  private void init() {
    // <html>
    doc = new HTMLDocumentImpl();
    // HTMLDocumentImpl.createElement returns HTML-specific element classes for known tag names,
    // and the cast relies on that; an unexpected type would throw ClassCastException here.
    HTMLHtmlElement eHTML = (HTMLHtmlElement)doc.createElement("html");
    // Becomes the document element; head and body below are attached to it, not to doc.
    doc.appendChild(eHTML);
    
    // <head>
    HTMLHeadElement eHead = (HTMLHeadElement)doc.createElement("head");
    eHTML.appendChild(eHead);
    
    HTMLTitleElement eTitle = (HTMLTitleElement)doc.createElement("title");
    eHead.appendChild(eTitle);
    // The trailing newline is part of the title text and is serialized inside the title element.
    Text tt = doc.createTextNode("Xerces 1.3.1 API: Overview\n");
    eTitle.appendChild(tt);
    
    // <body>
    HTMLBodyElement eBody = (HTMLBodyElement)doc.createElement("body");
    eHTML.appendChild(eBody);
    // Attributes are built as separate Attr nodes and attached with setAttributeNode rather than
    // set by name with setAttribute.
    Attr aBody = doc.createAttribute("bgcolor");
    aBody.setValue("white");
    eBody.setAttributeNode(aBody);
    
    // First table: one row with one cell holding the bold title text.
    HTMLTableElement eTable1 = (HTMLTableElement)doc.createElement("table");
    eBody.appendChild(eTable1);
	  Attr aBorder =  doc.createAttribute("border");
    aBorder.setValue("0");
	  eTable1.setAttributeNode(aBorder);
	  // A new Attr is created each time rather than reusing the one just attached. Under the DOM
	  // rules, an Attr already owned by one element cannot be attached to another
	  // (INUSE_ATTRIBUTE_ERR). setAttributeNode replaces only an attribute with the same name, so
	  // border and width both stay.
	  aBorder =  doc.createAttribute("width");
    aBorder.setValue("100%");
	  eTable1.setAttributeNode(aBorder);
	  
	  HTMLTableRowElement eTR = (HTMLTableRowElement)doc.
                              createElement("tr");
    eTable1.appendChild(eTR);
    
    HTMLTableCellElement eTD = (HTMLTableCellElement)doc.
                               createElement("td");
    eTR.appendChild(eTD);
	  // nowrap is written with the string value "true", not as a bare attribute.
	  aBorder =  doc.createAttribute("nowrap");
    aBorder.setValue("true");
	  eTD.setAttributeNode(aBorder);
	  
    HTMLFontElement eFont = (HTMLFontElement)doc.
                                 createElement("font");
    eTD.appendChild(eFont);
	  aBorder =  doc.createAttribute("size");
    // "+1" is a relative font size, one step above the base size.
    aBorder.setValue("+1");
	  eFont.setAttributeNode(aBorder);
    aBorder =  doc.createAttribute("class");
    aBorder.setValue(CLASS_FrameTitleFont);
    eFont.setAttributeNode(aBorder);
    
    HTMLElement eB = (HTMLElement)doc.createElement("b");
    eFont.appendChild(eB);
    Text tXerces = doc.createTextNode("Xerces 1.3.1");
  	eB.appendChild(tXerces);
    
    // Appended to the row, not the cell, so this newline is serialized after the closing td but
    // inside the tr.
    Text t2 = doc.createTextNode("\n");
    eTR.appendChild(t2);
    
    // Second table: its single cell eTD2 holds the "All Classes" link and, below it, the paragraph
    // with the package list.
    HTMLTableElement eTable2 = (HTMLTableElement)doc.createElement("table");
    eBody.appendChild(eTable2);
	  Attr aBorder2 =  doc.createAttribute("border");
    aBorder2.setValue("0");
	  eTable2.setAttributeNode(aBorder2);
	  aBorder2 =  doc.createAttribute("width");
    aBorder2.setValue("100%");
	  eTable2.setAttributeNode(aBorder2);
	  
	  HTMLTableRowElement eTR2 = (HTMLTableRowElement)doc.
                              createElement("tr");
    eTable2.appendChild(eTR2);
    
    HTMLTableCellElement eTD2 = (HTMLTableCellElement)doc.
                               createElement("td");
    eTR2.appendChild(eTD2);
	  aBorder2 =  doc.createAttribute("nowrap");
    aBorder2.setValue("true");
	  eTD2.setAttributeNode(aBorder2);
	  
    HTMLFontElement eFont2 = (HTMLFontElement)doc.
                                 createElement("font");
    eTD2.appendChild(eFont2);
    aBorder2 =  doc.createAttribute("class");
    aBorder2.setValue(CLASS_FrameItemFont);
    eFont2.setAttributeNode(aBorder2);
    
    HTMLAnchorElement eHref = (HTMLAnchorElement)doc.
                               createElement("a");
    eFont2.appendChild(eHref);
    aBorder2 =  doc.createAttribute("href");
    // Relative link, resolved against wherever this page is served from.
    aBorder2.setValue("allclasses-frame.html");
    eHref.setAttributeNode(aBorder2);
    aBorder2 =  doc.createAttribute("target");
    // The target names the frame that loads the page, so the overview itself stays in place; every
    // package link below uses the same target.
    aBorder2.setValue("packageFrame");
    eHref.setAttributeNode(aBorder2);
    
    Text allTxt = doc.createTextNode("All Classes");
    eHref.appendChild(allTxt);
    
    // Added to the cell after the font element, so it follows the link rather than sitting inside
    // it.
    Text t3 = doc.createTextNode("\n");
    eTD2.appendChild(t3);
    
    // eP collects everything that follows: the heading, every package entry, a closing br and a
    // nested paragraph.
    HTMLParagraphElement eP = (HTMLParagraphElement)doc.
                                 createElement("p");
    eTD2.appendChild(eP);
    
    HTMLFontElement eFH = (HTMLFontElement)doc.
                                 createElement("font");
    eP.appendChild(eFH);
	  // Same relative size as the title font, but with the heading class rather than the title
	  // class.
	  aBorder2 =  doc.createAttribute("size");
    aBorder2.setValue("+1");
	  eFH.setAttributeNode(aBorder2);
    aBorder2 =  doc.createAttribute("class");
    aBorder2.setValue(CLASS_FrameHeadingFont);
	  eFH.setAttributeNode(aBorder2);
    
    Text pTxt = doc.createTextNode("Packages");
	  eFH.appendChild(pTxt);
    
    Text t4 = doc.createTextNode("\n");
    // Newline after the heading, before the first entry's br, keeps each entry on its own line in
    // the serialized text.
    eP.appendChild(t4);
    
    // for each package
    {
      // br
      HTMLBRElement br = (HTMLBRElement)doc.createElement("br");
      eP.appendChild(br);

      // font
      HTMLFontElement font = (HTMLFontElement)doc.createElement("font");
      eP.appendChild(font);
      Attr a =  doc.createAttribute("class");
      a.setValue(CLASS_FrameItemFont);
      // The font is appended to eP before its attribute and child are added. A DOM node can be
      // filled in after it is attached, so this order has no effect on the result.
      font.setAttributeNode(a);

      // a 
      HTMLAnchorElement link = (HTMLAnchorElement)doc.
                                createElement("a");
      font.appendChild(link);
      a =  doc.createAttribute("href");
      // The href is the package name with dots turned into slashes plus "/package-frame.html":
      // javax.xml.parsers becomes javax/xml/parsers/package-frame.html.
      a.setValue("javax/xml/parsers/package-frame.html");
      link.setAttributeNode(a);
      a =  doc.createAttribute("target");
      a.setValue("packageFrame");
      link.setAttributeNode(a);

      // text
      Text t = doc.createTextNode("javax.xml.parsers");
      // The link text is the dotted package name, the same string the href was derived from.
      link.appendChild(t);

      // text
      t = doc.createTextNode("\n");
      // Added to eP, not to the link, so the newline falls after the closing a and font tags.
      eP.appendChild(t);
    }
    
    // for each package
    {
      // br
      HTMLBRElement br = (HTMLBRElement)doc.createElement("br");
      eP.appendChild(br);

      // font
      HTMLFontElement font = (HTMLFontElement)doc.createElement("font");
      eP.appendChild(font);
      Attr a =  doc.createAttribute("class");
      a.setValue(CLASS_FrameItemFont);
      font.setAttributeNode(a);

      // a 
      HTMLAnchorElement link = (HTMLAnchorElement)doc.
                                createElement("a");
      font.appendChild(link);
      a =  doc.createAttribute("href");
      // Follows the same rule: org.apache.html.dom maps to org/apache/html/dom/package-frame.html.
      a.setValue("org/apache/html/dom/package-frame.html");
      link.setAttributeNode(a);
      a =  doc.createAttribute("target");
      a.setValue("packageFrame");
      link.setAttributeNode(a);

      // text
      Text t = doc.createTextNode("org.apache.html.dom");
      link.appendChild(t);

      // text
      t = doc.createTextNode("\n");
      eP.appendChild(t);
    }
    
    // for each package
    {
      // br
      HTMLBRElement br = (HTMLBRElement)doc.createElement("br");
      eP.appendChild(br);

      // font
      HTMLFontElement font = (HTMLFontElement)doc.createElement("font");
      eP.appendChild(font);
      Attr a =  doc.createAttribute("class");
      a.setValue(CLASS_FrameItemFont);
      font.setAttributeNode(a);

      // a 
      HTMLAnchorElement link = (HTMLAnchorElement)doc.
                                createElement("a");
      font.appendChild(link);
      a =  doc.createAttribute("href");
      // org.apache.wml comes before org.apache.wml.dom because a name sorts ahead of any name it
      // is a prefix of.
      a.setValue("org/apache/wml/package-frame.html");
      link.setAttributeNode(a);
      a =  doc.createAttribute("target");
      a.setValue("packageFrame");
      link.setAttributeNode(a);

      // text
      Text t = doc.createTextNode("org.apache.wml");
      link.appendChild(t);

      // text
      t = doc.createTextNode("\n");
      eP.appendChild(t);
    }
    
    // for each package
    {
      // br
      HTMLBRElement br = (HTMLBRElement)doc.createElement("br");
      eP.appendChild(br);

      // font
      HTMLFontElement font = (HTMLFontElement)doc.createElement("font");
      eP.appendChild(font);
      Attr a =  doc.createAttribute("class");
      a.setValue(CLASS_FrameItemFont);
      font.setAttributeNode(a);

      // a 
      HTMLAnchorElement link = (HTMLAnchorElement)doc.
                                createElement("a");
      font.appendChild(link);
      a =  doc.createAttribute("href");
      a.setValue("org/apache/wml/dom/package-frame.html");
      link.setAttributeNode(a);
      a =  doc.createAttribute("target");
      a.setValue("packageFrame");
      link.setAttributeNode(a);

      // text
      Text t = doc.createTextNode("org.apache.wml.dom");
      link.appendChild(t);

      // text
      t = doc.createTextNode("\n");
      eP.appendChild(t);
    }
    
    // for each package
    {
      // br
      HTMLBRElement br = (HTMLBRElement)doc.createElement("br");
      eP.appendChild(br);

      // font
      HTMLFontElement font = (HTMLFontElement)doc.createElement("font");
      eP.appendChild(font);
      Attr a =  doc.createAttribute("class");
      a.setValue(CLASS_FrameItemFont);
      font.setAttributeNode(a);

      // a 
      HTMLAnchorElement link = (HTMLAnchorElement)doc.
                                createElement("a");
      font.appendChild(link);
      a =  doc.createAttribute("href");
      // Of the four xerces entries, dom and dom.events come before framework and parsers,
      // following the sort order.
      a.setValue("org/apache/xerces/dom/package-frame.html");
      link.setAttributeNode(a);
      a =  doc.createAttribute("target");
      a.setValue("packageFrame");
      link.setAttributeNode(a);

      // text
      Text t = doc.createTextNode("org.apache.xerces.dom");
      link.appendChild(t);

      // text
      t = doc.createTextNode("\n");
      eP.appendChild(t);
    }
    
    // for each package
    {
      // br
      HTMLBRElement br = (HTMLBRElement)doc.createElement("br");
      eP.appendChild(br);

      // font
      HTMLFontElement font = (HTMLFontElement)doc.createElement("font");
      eP.appendChild(font);
      Attr a =  doc.createAttribute("class");
      a.setValue(CLASS_FrameItemFont);
      font.setAttributeNode(a);

      // a 
      HTMLAnchorElement link = (HTMLAnchorElement)doc.
                                createElement("a");
      font.appendChild(link);
      a =  doc.createAttribute("href");
      // The nested package adds one more path segment: org.apache.xerces.dom.events maps to
      // org/apache/xerces/dom/events/package-frame.html.
      a.setValue("org/apache/xerces/dom/events/package-frame.html");
      link.setAttributeNode(a);
      a =  doc.createAttribute("target");
      a.setValue("packageFrame");
      link.setAttributeNode(a);

      // text
      Text t = doc.createTextNode("org.apache.xerces.dom.events");
      link.appendChild(t);

      // text
      t = doc.createTextNode("\n");
      eP.appendChild(t);
    }
    
    // for each package
    {
      // br
      HTMLBRElement br = (HTMLBRElement)doc.createElement("br");
      eP.appendChild(br);

      // font
      HTMLFontElement font = (HTMLFontElement)doc.createElement("font");
      eP.appendChild(font);
      Attr a =  doc.createAttribute("class");
      a.setValue(CLASS_FrameItemFont);
      font.setAttributeNode(a);

      // a 
      HTMLAnchorElement link = (HTMLAnchorElement)doc.
                                createElement("a");
      font.appendChild(link);
      a =  doc.createAttribute("href");
      a.setValue("org/apache/xerces/framework/package-frame.html");
      link.setAttributeNode(a);
      a =  doc.createAttribute("target");
      a.setValue("packageFrame");
      link.setAttributeNode(a);

      // text
      Text t = doc.createTextNode("org.apache.xerces.framework");
      link.appendChild(t);

      // text
      t = doc.createTextNode("\n");
      eP.appendChild(t);
    }
    
    // for each package
    {
      // br
      HTMLBRElement br = (HTMLBRElement)doc.createElement("br");
      eP.appendChild(br);

      // font
      HTMLFontElement font = (HTMLFontElement)doc.createElement("font");
      eP.appendChild(font);
      Attr a =  doc.createAttribute("class");
      a.setValue(CLASS_FrameItemFont);
      font.setAttributeNode(a);

      // a 
      HTMLAnchorElement link = (HTMLAnchorElement)doc.
                                createElement("a");
      font.appendChild(link);
      a =  doc.createAttribute("href");
      a.setValue("org/apache/xerces/parsers/package-frame.html");
      link.setAttributeNode(a);
      a =  doc.createAttribute("target");
      a.setValue("packageFrame");
      link.setAttributeNode(a);

      // text
      Text t = doc.createTextNode("org.apache.xerces.parsers");
      link.appendChild(t);

      // text
      t = doc.createTextNode("\n");
      eP.appendChild(t);
    }
    
    // for each package
    {
      // br
      HTMLBRElement br = (HTMLBRElement)doc.createElement("br");
      eP.appendChild(br);

      // font
      HTMLFontElement font = (HTMLFontElement)doc.createElement("font");
      eP.appendChild(font);
      Attr a =  doc.createAttribute("class");
      a.setValue(CLASS_FrameItemFont);
      font.setAttributeNode(a);

      // a 
      HTMLAnchorElement link = (HTMLAnchorElement)doc.
                                createElement("a");
      font.appendChild(link);
      a =  doc.createAttribute("href");
      // Last org.apache entry; the org.w3c block starts right after it.
      a.setValue("org/apache/xml/serialize/package-frame.html");
      link.setAttributeNode(a);
      a =  doc.createAttribute("target");
      a.setValue("packageFrame");
      link.setAttributeNode(a);

      // text
      Text t = doc.createTextNode("org.apache.xml.serialize");
      link.appendChild(t);

      // text
      t = doc.createTextNode("\n");
      eP.appendChild(t);
    }
    
    // for each package
    {
      // br
      HTMLBRElement br = (HTMLBRElement)doc.createElement("br");
      eP.appendChild(br);

      // font
      HTMLFontElement font = (HTMLFontElement)doc.createElement("font");
      eP.appendChild(font);
      Attr a =  doc.createAttribute("class");
      a.setValue(CLASS_FrameItemFont);
      font.setAttributeNode(a);

      // a 
      HTMLAnchorElement link = (HTMLAnchorElement)doc.
                                createElement("a");
      font.appendChild(link);
      a =  doc.createAttribute("href");
      // The parent package org.w3c.dom is listed ahead of events, html, ranges and traversal.
      a.setValue("org/w3c/dom/package-frame.html");
      link.setAttributeNode(a);
      a =  doc.createAttribute("target");
      a.setValue("packageFrame");
      link.setAttributeNode(a);

      // text
      Text t = doc.createTextNode("org.w3c.dom");
      link.appendChild(t);

      // text
      t = doc.createTextNode("\n");
      eP.appendChild(t);
    }
    
    // for each package
    {
      // br
      HTMLBRElement br = (HTMLBRElement)doc.createElement("br");
      eP.appendChild(br);

      // font
      HTMLFontElement font = (HTMLFontElement)doc.createElement("font");
      eP.appendChild(font);
      Attr a =  doc.createAttribute("class");
      a.setValue(CLASS_FrameItemFont);
      font.setAttributeNode(a);

      // a 
      HTMLAnchorElement link = (HTMLAnchorElement)doc.
                                createElement("a");
      font.appendChild(link);
      a =  doc.createAttribute("href");
      a.setValue("org/w3c/dom/events/package-frame.html");
      link.setAttributeNode(a);
      a =  doc.createAttribute("target");
      a.setValue("packageFrame");
      link.setAttributeNode(a);

      // text
      Text t = doc.createTextNode("org.w3c.dom.events");
      link.appendChild(t);

      // text
      t = doc.createTextNode("\n");
      eP.appendChild(t);
    }
    
    // for each package
    {
      // br
      HTMLBRElement br = (HTMLBRElement)doc.createElement("br");
      eP.appendChild(br);

      // font
      HTMLFontElement font = (HTMLFontElement)doc.createElement("font");
      eP.appendChild(font);
      Attr a =  doc.createAttribute("class");
      a.setValue(CLASS_FrameItemFont);
      font.setAttributeNode(a);

      // a 
      HTMLAnchorElement link = (HTMLAnchorElement)doc.
                                createElement("a");
      font.appendChild(link);
      a =  doc.createAttribute("href");
      a.setValue("org/w3c/dom/html/package-frame.html");
      link.setAttributeNode(a);
      a =  doc.createAttribute("target");
      a.setValue("packageFrame");
      link.setAttributeNode(a);

      // text
      Text t = doc.createTextNode("org.w3c.dom.html");
      link.appendChild(t);

      // text
      t = doc.createTextNode("\n");
      eP.appendChild(t);
    }
    
    // for each package
    {
      // br
      HTMLBRElement br = (HTMLBRElement)doc.createElement("br");
      eP.appendChild(br);

      // font
      HTMLFontElement font = (HTMLFontElement)doc.createElement("font");
      eP.appendChild(font);
      Attr a =  doc.createAttribute("class");
      a.setValue(CLASS_FrameItemFont);
      font.setAttributeNode(a);

      // a 
      HTMLAnchorElement link = (HTMLAnchorElement)doc.
                                createElement("a");
      font.appendChild(link);
      a =  doc.createAttribute("href");
      // Same shape as every other block: only the href and the link text differ.
      a.setValue("org/w3c/dom/ranges/package-frame.html");
      link.setAttributeNode(a);
      a =  doc.createAttribute("target");
      a.setValue("packageFrame");
      link.setAttributeNode(a);

      // text
      Text t = doc.createTextNode("org.w3c.dom.ranges");
      link.appendChild(t);

      // text
      t = doc.createTextNode("\n");
      eP.appendChild(t);
    }
    
    // for each package
    {
      // br
      HTMLBRElement br = (HTMLBRElement)doc.createElement("br");
      eP.appendChild(br);

      // font
      HTMLFontElement font = (HTMLFontElement)doc.createElement("font");
      eP.appendChild(font);
      Attr a =  doc.createAttribute("class");
      a.setValue(CLASS_FrameItemFont);
      font.setAttributeNode(a);

      // a 
      HTMLAnchorElement link = (HTMLAnchorElement)doc.
                                createElement("a");
      font.appendChild(link);
      a =  doc.createAttribute("href");
      a.setValue("org/w3c/dom/traversal/package-frame.html");
      link.setAttributeNode(a);
      a =  doc.createAttribute("target");
      a.setValue("packageFrame");
      link.setAttributeNode(a);

      // text
      Text t = doc.createTextNode("org.w3c.dom.traversal");
      link.appendChild(t);

      // text
      t = doc.createTextNode("\n");
      eP.appendChild(t);
    }
    
    // for each package
    {
      // br
      HTMLBRElement br = (HTMLBRElement)doc.createElement("br");
      eP.appendChild(br);

      // font
      HTMLFontElement font = (HTMLFontElement)doc.createElement("font");
      eP.appendChild(font);
      Attr a =  doc.createAttribute("class");
      a.setValue(CLASS_FrameItemFont);
      font.setAttributeNode(a);

      // a 
      HTMLAnchorElement link = (HTMLAnchorElement)doc.
                                createElement("a");
      font.appendChild(link);
      a =  doc.createAttribute("href");
      // Start of the org.xml.sax group: base package first, then ext and helpers.
      a.setValue("org/xml/sax/package-frame.html");
      link.setAttributeNode(a);
      a =  doc.createAttribute("target");
      a.setValue("packageFrame");
      link.setAttributeNode(a);

      // text
      Text t = doc.createTextNode("org.xml.sax");
      link.appendChild(t);

      // text
      t = doc.createTextNode("\n");
      eP.appendChild(t);
    }
    
    // for each package
    {
      // br
      HTMLBRElement br = (HTMLBRElement)doc.createElement("br");
      eP.appendChild(br);

      // font
      HTMLFontElement font = (HTMLFontElement)doc.createElement("font");
      eP.appendChild(font);
      Attr a =  doc.createAttribute("class");
      a.setValue(CLASS_FrameItemFont);
      font.setAttributeNode(a);

      // a 
      HTMLAnchorElement link = (HTMLAnchorElement)doc.
                                createElement("a");
      font.appendChild(link);
      a =  doc.createAttribute("href");
      a.setValue("org/xml/sax/ext/package-frame.html");
      link.setAttributeNode(a);
      a =  doc.createAttribute("target");
      a.setValue("packageFrame");
      link.setAttributeNode(a);

      // text
      Text t = doc.createTextNode("org.xml.sax.ext");
      link.appendChild(t);

      // text
      t = doc.createTextNode("\n");
      eP.appendChild(t);
    }
    
    // for each package
    {
      // br
      HTMLBRElement br = (HTMLBRElement)doc.createElement("br");
      eP.appendChild(br);

      // font
      HTMLFontElement font = (HTMLFontElement)doc.createElement("font");
      eP.appendChild(font);
      Attr a =  doc.createAttribute("class");
      a.setValue(CLASS_FrameItemFont);
      font.setAttributeNode(a);

      // a 
      HTMLAnchorElement link = (HTMLAnchorElement)doc.
                                createElement("a");
      font.appendChild(link);
      a =  doc.createAttribute("href");
      // Last entry; the closing br after this block ends the list.
      a.setValue("org/xml/sax/helpers/package-frame.html");
      link.setAttributeNode(a);
      a =  doc.createAttribute("target");
      a.setValue("packageFrame");
      link.setAttributeNode(a);

      // text
      Text t = doc.createTextNode("org.xml.sax.helpers");
      link.appendChild(t);

      // text
      t = doc.createTextNode("\n");
      eP.appendChild(t);
    }
    
    // Declared outside any block, so it does not clash with the br locals inside the braces; it
    // ends the last entry's line.
    HTMLBRElement br = (HTMLBRElement)doc.createElement("br");
    eP.appendChild(br);
    
    HTMLParagraphElement ePue = (HTMLParagraphElement)doc.
                                 createElement("p");
    // Appended to eP, so it sits inside the package paragraph rather than directly in the body.
    eP.appendChild(ePue);
    
    // non-breaking space; the serializer writes it as the entity
    Text nbsp = doc.createTextNode("\u00A0\n");
    // This text is the only content of ePue, so the nested paragraph holds just a non-breaking
    // space and a newline.
    ePue.appendChild(nbsp);
  }
  
  // utilities
  
  /** Get the specified element's first Text element */
  public static Text getFirstText(Element e) {
    // A depth-first search that returns the first Text node in document order below e, checking
    // each child before that child's later siblings. For eTD2 it returns "All Classes": the search
    // goes through font, then a, to that text, which comes before the cell's newline node.
    // Whitespace-only text counts, and so does a CDATASection, since it extends Text. Comments and
    // other non-element nodes are skipped without being searched. The recursion goes as deep as
    // the elements are nested.
    Node n = e.getFirstChild();
    while (n != null) {
      if (n instanceof Text) {
        return (Text)n;
      }
      else if (n instanceof Element) {
        // A null result only means this subtree has no text, so the loop moves on to the next
        // sibling instead of returning null.
        Text t = getFirstText((Element)n);
        if (t != null) {
          return t;
        }
      }
      n = n.getNextSibling();
    }
    // Reached when e has no children or no text anywhere below it.
    return null;
  }

  /** Remove all child nodes of the supplied <code>Element</code> */
  public static void clearNode(Element e) {
    // Attributes are left alone; only child nodes are removed. On an element with no children the
    // loop does not run.
    Node n = e.getFirstChild();
    while (n != null) {
      e.removeChild(n);
      // The loop reads the first child again after each removal instead of calling getNextSibling.
      // A removed node has no siblings, so stepping from it would end the loop after one removal.
      n = e.getFirstChild();
    }
  }

  /** Return the DOM <code>Document</code> that this object controls */
  public Document getDocument() {
    // The live tree: changes made through this reference show up in the next toString call.
    return doc;
  }

  /** Serialize the DOM <code>Document</code> to a string */
  @Override
  public String toString() {
    try {
      // Serialization writes bytes, which are turned into a String at the end.
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // A null format leaves the choice of output format to the serializer.
      HTMLSerializer serializer = new HTMLSerializer(out, null);
      serializer.serialize(doc);
      // Closing a ByteArrayOutputStream has no effect; its bytes can still be read afterwards.
      out.close();
      // Decodes the bytes with the platform default charset, so characters such as the
      // non-breaking space come back only if the serializer's encoding matches.
      return out.toString();
    }
    catch (IOException io) {
    }
    // Reached only when serialization throws IOException; callers then get null instead of text,
    // and println shows the word null.
    return null;
  }
  
  /** For interactive testing */
  public static void main(String[] args) {
    // Builds a fresh page and prints the serialized HTML to standard output, so the page can be
    // checked without a browser.
    OverviewFrame test = new OverviewFrame();
    System.out.println(test.toString());
  }

}
