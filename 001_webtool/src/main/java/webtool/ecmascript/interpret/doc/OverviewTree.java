/*
 * Builds a fixed HTML page for a class hierarchy in memory with the Apache HTML DOM, then writes
 * it back out as markup. The constructor calls init once. init creates every element, links them
 * into one tree, and keeps direct references to the title and the hierarchy list. Callers change
 * those two through the accessors, which overwrite their first text node found by getFirstText.
 * The static helpers getFirstText and clearNode work on any element and share no state. toString
 * serializes the tree as it stands at that moment, so edits made before it appear in the output.
 */
package webtool.ecmascript.interpret.doc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.html.dom.HTMLDocumentImpl;
import org.apache.xml.serialize.HTMLSerializer;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.w3c.dom.html.HTMLAnchorElement;
import org.w3c.dom.html.HTMLBodyElement;
import org.w3c.dom.html.HTMLElement;
import org.w3c.dom.html.HTMLFontElement;
import org.w3c.dom.html.HTMLHRElement;
import org.w3c.dom.html.HTMLHeadElement;
import org.w3c.dom.html.HTMLHeadingElement;
import org.w3c.dom.html.HTMLHtmlElement;
import org.w3c.dom.html.HTMLTableCellElement;
import org.w3c.dom.html.HTMLTableElement;
import org.w3c.dom.html.HTMLTableRowElement;
import org.w3c.dom.html.HTMLTitleElement;
import org.w3c.dom.html.HTMLUListElement;

/**
 * Builds the HTML document of the class hierarchy overview page,
 * with navigation bars at the top and bottom and an unordered
 * list that holds the hierarchy.
 */
public class OverviewTree
{
    /**
     * Owns the whole page, and every node below is created by this document. The DOM refuses to
     * append a node created by another document, so new content has to come from here. It is
     * protected, so subclasses can reach the tree directly.
     */
    protected HTMLDocumentImpl  doc;
    /* -- HEAD -- */
    private HTMLTitleElement	   ID_title;
    
    /* -- BODY - LIST -- */
    private HTMLUListElement       ID_hierarchy;
    
    
    // Named data for the navigation bars.
    public final static String NAME_navbar_top     		  = "navbar_top";
    /**
     * Each NAME_ value becomes the name attribute of one anchor. The top and bottom bars use
     * different names, so getElementsByName with any one of them finds one anchor in this page.
     */
    public final static String NAME_navbar_top_firstrow	  = "navbar_top_firstrow";
    public final static String NAME_navbar_bottom		  = "navbar_bottom";
    public final static String NAME_navbar_bottom_firstrow = "navbar_bottom_firstrow";
    // Class information for the navigation bars.
    public final static String CLASS_NavBarCell1    = "NavBarCell1";
    /**
     * These values go into class attributes. The Rev pair is used only on the Tree cell, and
     * CLASS_NavBarCell2 is used on the two cells of each bar's second row.
     */
    public final static String CLASS_NavBarFont1    = "NavBarFont1";
    public final static String CLASS_NavBarCell1Rev = "NavBarCell1Rev";
    public final static String CLASS_NavBarFont1Rev = "NavBarFont1Rev";
    public final static String CLASS_NavBarCell2    = "NavBarCell2";
    
    /**
     * Each instance builds its own complete document, so two OverviewTree objects never share
     * nodes.
     */
    public OverviewTree()
    {
        init();
    }
    
    /**
     * Builds the page in document order: html; head with title; then body with an anchor, the top
     * navigation table, heading, hierarchy list, rule, anchor, bottom navigation table and closing
     * rule. The line-break and space text nodes between elements only lay out the serialized
     * markup on separate lines. Removing them changes the output text but not the element
     * structure. However, the title and list text nodes added here are the ones the setText
     * methods later overwrite, so those must stay.
     */
    private void init()
    {
        
        // The casts below rely on HTMLDocumentImpl.createElement returning the HTML element type
        // that matches each tag name. A tag name that does not fit its cast fails with
        // ClassCastException.
        doc = new HTMLDocumentImpl();
        
        HTMLHtmlElement elementHTML = (HTMLHtmlElement)doc.createElement("html");
        doc.appendChild(elementHTML);
        elementHTML.appendChild(createTextNode("\r\n"));
        
        HTMLHeadElement elementHEAD = (HTMLHeadElement)doc.createElement("head");
        elementHTML.appendChild(elementHEAD);
        elementHEAD.appendChild(createTextNode("\r\n"));
        
        HTMLTitleElement elementTITLE = (HTMLTitleElement)doc.createElement("title");
        elementHEAD.appendChild(elementTITLE);
        // Keeping the reference means getElementTitle needs no lookup by id. The id attribute set
        // next only gives the same element an id in the markup.
        ID_title = elementTITLE;
        elementTITLE.setAttribute("id", "title");                   // See ID_title above
        // This node is the first Text under the title, so setTextTitle replaces exactly this
        // string, line breaks included.
        elementTITLE.appendChild(createTextNode("\r\nSampleware Sources: Class Hierarchy\r\n"));
        elementHEAD.appendChild(createTextNode("\r\n"));
        
        HTMLBodyElement elementBODY = (HTMLBodyElement)doc.createElement("body");
        elementHTML.appendChild(elementBODY);
        elementBODY.setAttribute("bgcolor", "white");
        elementBODY.appendChild(createTextNode("\r\n\r\n"));
        elementBODY.appendChild(createTextNode("\r\n"));
        
        // TABLE - TOP
        HTMLAnchorElement elementA = (HTMLAnchorElement)doc.createElement("a");
        // A named anchor placed before the table lets links jump to the top bar by
        // NAME_navbar_top.
        elementBODY.appendChild(elementA);
        elementA.setAttribute("name", NAME_navbar_top);
        elementBODY.appendChild(createTextNode("\r\n"));
        
        // Outer table of the top bar. Its first row holds a colspan 2 cell with the nested link
        // table, plus a right-hand label cell. Its second row holds the PREV/NEXT cell and the
        // FRAMES cell.
        HTMLTableElement elementTABLE = (HTMLTableElement)doc.createElement("table");
        elementBODY.appendChild(elementTABLE);
        elementTABLE.setAttribute("border", "0");
        elementTABLE.setAttribute("width", "100%");
        elementTABLE.setAttribute("cellpadding", "1");
        elementTABLE.setAttribute("cellspacing", "0");
        elementTABLE.appendChild(createTextNode("\r\n"));
        
        HTMLTableRowElement elementTR = (HTMLTableRowElement)doc.createElement("tr");
        elementTABLE.appendChild(elementTR);
        elementTR.appendChild(createTextNode("\r\n"));
        
        HTMLTableCellElement elementTD = (HTMLTableCellElement)doc.createElement("td");
        elementTR.appendChild(elementTD);
        // colspan 2 makes this cell as wide as the two cells of the second row below.
        elementTD.setAttribute("colspan", "2");
        elementTD.setAttribute("bgcolor", "#EEEEFF");
        // This literal equals CLASS_NavBarCell1, as do the other NavBarCell1 literals in both
        // bars. Editing that constant alone does not change these cells.
        elementTD.setAttribute("class", "NavBarCell1");
        elementTD.appendChild(createTextNode("\r\n"));
        
        HTMLAnchorElement elementA_0 = (HTMLAnchorElement)doc.createElement("a");
        elementTD.appendChild(elementA_0);
        elementA_0.setAttribute("name", NAME_navbar_top_firstrow);
        elementTD.appendChild(createTextNode("\r\n"));
        
        // Nested table with one row of five cells, in this order: Overview, Class, Tree, Index,
        // Help.
        HTMLTableElement elementTABLE_0 = (HTMLTableElement)doc.createElement("table");
        elementTD.appendChild(elementTABLE_0);
        elementTABLE_0.setAttribute("border", "0");
        elementTABLE_0.setAttribute("cellpadding", "0");
        elementTABLE_0.setAttribute("cellspacing", "3");
        elementTABLE_0.appendChild(createTextNode("\r\n  "));
        
        HTMLTableRowElement elementTR_0 = (HTMLTableRowElement)doc.createElement("tr");
        elementTABLE_0.appendChild(elementTR_0);
        elementTR_0.setAttribute("align", "center");
        elementTR_0.setAttribute("valign", "top");
        elementTR_0.appendChild(createTextNode("\r\n  "));
        
        HTMLTableCellElement elementTD_0 = (HTMLTableCellElement)doc.createElement("td");
        elementTR_0.appendChild(elementTD_0);
        elementTD_0.setAttribute("bgcolor", "#EEEEFF");
        elementTD_0.setAttribute("class", "NavBarCell1");
        elementTD_0.appendChild(createTextNode("    "));
        
        // Overview links to overview-summary.html; its label is bold inside a font element
        // carrying the NavBarFont1 class.
        HTMLAnchorElement elementA_null = (HTMLAnchorElement)doc.createElement("a");
        elementTD_0.appendChild(elementA_null);
        elementA_null.setAttribute("href", "overview-summary.html");
        HTMLFontElement elementFONT = (HTMLFontElement)doc.createElement("font");
        elementA_null.appendChild(elementFONT);
        elementFONT.setAttribute("class", CLASS_NavBarFont1);
        HTMLElement elementB = (HTMLElement)doc.createElement("b");
        elementFONT.appendChild(elementB);
        elementB.appendChild(createTextNode("Overview"));
        elementTD_0.appendChild(createTextNode("\u00c2\u00a0"));
        
        elementTR_0.appendChild(createTextNode("\r\n  "));
        
        HTMLTableCellElement elementTD_1 = (HTMLTableCellElement)doc.createElement("td");
        elementTR_0.appendChild(elementTD_1);
        elementTD_1.setAttribute("bgcolor", "#EEEEFF");
        elementTD_1.setAttribute("class", "NavBarCell1");
        elementTD_1.appendChild(createTextNode("    "));
        
        // Class gets neither an anchor nor a bold element, so it shows as plain text and cannot be
        // clicked.
        HTMLFontElement elementFONT_0 = (HTMLFontElement)doc.createElement("font");
        elementTD_1.appendChild(elementFONT_0);
        elementFONT_0.setAttribute("class", CLASS_NavBarFont1);
        elementFONT_0.appendChild(createTextNode("Class"));
        elementTD_1.appendChild(createTextNode("\u00c2\u00a0"));
        
        elementTR_0.appendChild(createTextNode("\r\n  "));
        
        HTMLTableCellElement elementTD_2 = (HTMLTableCellElement)doc.createElement("td");
        elementTR_0.appendChild(elementTD_2);
        // The Tree cell is set apart from its neighbours: white background, the Rev cell and font
        // classes, and no link.
        elementTD_2.setAttribute("bgcolor", "#FFFFFF");
        elementTD_2.setAttribute("class", CLASS_NavBarCell1Rev);
        elementTD_2.appendChild(createTextNode(" \u00c2\u00a0"));
        
        HTMLFontElement elementFONT_1 = (HTMLFontElement)doc.createElement("font");
        elementTD_2.appendChild(elementFONT_1);
        elementFONT_1.setAttribute("class", CLASS_NavBarFont1Rev);
        HTMLElement elementB_0 = (HTMLElement)doc.createElement("b");
        elementFONT_1.appendChild(elementB_0);
        elementB_0.appendChild(createTextNode("Tree"));
        elementTD_2.appendChild(createTextNode("\u00c2\u00a0"));
        
        elementTR_0.appendChild(createTextNode("\r\n  "));
        
        HTMLTableCellElement elementTD_3 = (HTMLTableCellElement)doc.createElement("td");
        elementTR_0.appendChild(elementTD_3);
        elementTD_3.setAttribute("bgcolor", "#EEEEFF");
        elementTD_3.setAttribute("class", "NavBarCell1");
        elementTD_3.appendChild(createTextNode("    "));
        
        // Index links to index-all.html and Help, next, to help-doc.html, built the same way as
        // Overview.
        HTMLAnchorElement elementA_0_0 = (HTMLAnchorElement)doc.createElement("a");
        elementTD_3.appendChild(elementA_0_0);
        elementA_0_0.setAttribute("href", "index-all.html");
        HTMLFontElement elementFONT_2 = (HTMLFontElement)doc.createElement("font");
        elementA_0_0.appendChild(elementFONT_2);
        elementFONT_2.setAttribute("class", CLASS_NavBarFont1);
        HTMLElement elementB_1 = (HTMLElement)doc.createElement("b");
        elementFONT_2.appendChild(elementB_1);
        elementB_1.appendChild(createTextNode("Index"));
        elementTD_3.appendChild(createTextNode("\u00c2\u00a0"));
        
        elementTR_0.appendChild(createTextNode("\r\n  "));
        
        HTMLTableCellElement elementTD_4 = (HTMLTableCellElement)doc.createElement("td");
        elementTR_0.appendChild(elementTD_4);
        elementTD_4.setAttribute("bgcolor", "#EEEEFF");
        elementTD_4.setAttribute("class", "NavBarCell1");
        elementTD_4.appendChild(createTextNode("    "));
        
        HTMLAnchorElement elementA_0_1 = (HTMLAnchorElement)doc.createElement("a");
        elementTD_4.appendChild(elementA_0_1);
        elementA_0_1.setAttribute("href", "help-doc.html");
        HTMLFontElement elementFONT_3 = (HTMLFontElement)doc.createElement("font");
        elementA_0_1.appendChild(elementFONT_3);
        elementFONT_3.setAttribute("class", CLASS_NavBarFont1);
        HTMLElement elementB_2 = (HTMLElement)doc.createElement("b");
        elementFONT_3.appendChild(elementB_2);
        elementB_2.appendChild(createTextNode("Help"));
        elementTD_4.appendChild(createTextNode("\u00c2\u00a0"));
        
        // After a parent's last child, trailing whitespace is appended to each enclosing parent
        // from the inside out. This puts the end tags of the row, nested table and cell on their
        // own lines when serialized.
        elementTR_0.appendChild(createTextNode("\r\n  "));
        elementTABLE_0.appendChild(createTextNode("\r\n"));
        elementTD.appendChild(createTextNode("\r\n"));
        elementTR.appendChild(createTextNode("\r\n"));
        
        // Right-hand cell of the first row, with rowspan 3, holding the italic label.
        HTMLTableCellElement elementTD_5 = (HTMLTableCellElement)doc.createElement("td");
        elementTR.appendChild(elementTD_5);
        elementTD_5.setAttribute("align", "right");
        elementTD_5.setAttribute("valign", "top");
        elementTD_5.setAttribute("rowspan", "3");
        HTMLElement elementEM = (HTMLElement)doc.createElement("em");
        elementTD_5.appendChild(elementEM);
        elementEM.appendChild(createTextNode("\r\nJavaScript DOM"));
        elementTD_5.appendChild(createTextNode("\r\n"));
        elementTR.appendChild(createTextNode("\r\n"));
        elementTABLE.appendChild(createTextNode("\r\n\r\n"));
        
        // Second row, with two cells that sit under the colspan 2 cell above.
        HTMLTableRowElement elementTR_1 = (HTMLTableRowElement)doc.createElement("tr");
        elementTABLE.appendChild(elementTR_1);
        elementTR_1.appendChild(createTextNode("\r\n"));
        
        HTMLTableCellElement elementTD_6 = (HTMLTableCellElement)doc.createElement("td");
        elementTR_1.appendChild(elementTD_6);
        elementTD_6.setAttribute("bgcolor", "white");
        elementTD_6.setAttribute("class", CLASS_NavBarCell2);
        
        HTMLFontElement elementFONT_4 = (HTMLFontElement)doc.createElement("font");
        elementTD_6.appendChild(elementFONT_4);
        elementFONT_4.setAttribute("size", "-2");
        // PREV and NEXT are plain text in a single text node, not links.
        elementFONT_4.appendChild(createTextNode("\r\n\u00c2\u00a0PREV\u00c2\u00a0\r\n\u00c2\u00a0NEXT"));
        
        elementTR_1.appendChild(createTextNode("\r\n"));
        
        HTMLTableCellElement elementTD_7 = (HTMLTableCellElement)doc.createElement("td");
        elementTR_1.appendChild(elementTD_7);
        elementTD_7.setAttribute("bgcolor", "white");
        elementTD_7.setAttribute("class", CLASS_NavBarCell2);
        
        HTMLFontElement elementFONT_5 = (HTMLFontElement)doc.createElement("font");
        elementTD_7.appendChild(elementFONT_5);
        elementFONT_5.setAttribute("size", "-2");
        elementFONT_5.appendChild(createTextNode("\r\n  "));
        
        // FRAMES opens index.html and NO FRAMES opens overview-tree.html. Both use target _top, so
        // they replace the whole window rather than a single frame.
        HTMLAnchorElement elementA_0_2 = (HTMLAnchorElement)doc.createElement("a");
        elementFONT_5.appendChild(elementA_0_2);
        elementA_0_2.setAttribute("href",   "index.html");
        elementA_0_2.setAttribute("target", "_top");
        HTMLElement elementB_3 = (HTMLElement)doc.createElement("b");
        elementA_0_2.appendChild(elementB_3);
        elementB_3.appendChild(createTextNode("FRAMES"));
        elementFONT_5.appendChild(createTextNode("  \u00c2\u00a0\r\n\u00c2\u00a0"));
        HTMLAnchorElement elementA_0_3 = (HTMLAnchorElement)doc.createElement("a");
        elementFONT_5.appendChild(elementA_0_3);
        elementA_0_3.setAttribute("href",   "overview-tree.html");
        elementA_0_3.setAttribute("target", "_top");
        HTMLElement elementB_4 = (HTMLElement)doc.createElement("b");
        elementA_0_3.appendChild(elementB_4);
        elementB_4.appendChild(createTextNode("NO FRAMES"));
        
        elementTR_1.appendChild(createTextNode("\r\n"));
        elementTABLE.appendChild(createTextNode("\r\n"));
        elementBODY.appendChild(createTextNode("\r\n"));
        elementBODY.appendChild(createTextNode("\r\n\r\n"));
        
        // Page heading that sits between the top bar and the hierarchy list.
        HTMLHeadingElement elementH2 = (HTMLHeadingElement)doc.createElement("h2");
        elementBODY.appendChild(elementH2);
        elementH2.appendChild(createTextNode("\r\nClass Hierarchy\r\n"));
        elementBODY.appendChild(createTextNode("\r\n"));
        
        // The list starts with two text nodes and no li items, and nothing in this code adds list
        // items. setTextHierarchy overwrites the first of the two nodes; other content is added
        // through getElementHierarchy.
        HTMLUListElement elementUL = (HTMLUListElement)doc.createElement("ul");
        elementBODY.appendChild(elementUL);
        // Same pattern as the title: a direct reference for the accessor, plus an id attribute for
        // the markup.
        ID_hierarchy = elementUL;
        elementUL.setAttribute("id", "hierarchy");      // See ID_hierarchy above
        elementUL.appendChild(createTextNode("\r\n"));
        elementUL.appendChild(createTextNode("\r\n"));
        elementBODY.appendChild(createTextNode("\r\n"));
        elementBODY.appendChild(createTextNode("\r\n\r\n"));
        
        HTMLHRElement elementHR = (HTMLHRElement)doc.createElement("hr");
        elementBODY.appendChild(elementHR);
        elementBODY.appendChild(createTextNode("\r\n\r\n"));
        
        // TABLE - BOTTOM
        elementBODY.appendChild(createTextNode("\r\n"));
        
        // The bottom bar repeats the top bar node for node, except for the anchor names
        // NAME_navbar_bottom and NAME_navbar_bottom_firstrow. A change made to one bar has to be
        // repeated in the other to keep them alike.
        HTMLAnchorElement elementA_1 = (HTMLAnchorElement)doc.createElement("a");
        elementBODY.appendChild(elementA_1);
        elementA_1.setAttribute("name", NAME_navbar_bottom);
        elementBODY.appendChild(createTextNode("\r\n"));
        
        HTMLTableElement elementTABLE_1 = (HTMLTableElement)doc.createElement("table");
        elementBODY.appendChild(elementTABLE_1);
        elementTABLE_1.setAttribute("border", "0");
        elementTABLE_1.setAttribute("width", "100%");
        elementTABLE_1.setAttribute("cellpadding", "1");
        elementTABLE_1.setAttribute("cellspacing", "0");
        elementTABLE_1.appendChild(createTextNode("\r\n"));
        
        HTMLTableRowElement elementTR_2 = (HTMLTableRowElement)doc.createElement("tr");
        elementTABLE_1.appendChild(elementTR_2);
        elementTR_2.appendChild(createTextNode("\r\n"));
        
        HTMLTableCellElement elementTD_8 = (HTMLTableCellElement)doc.createElement("td");
        elementTR_2.appendChild(elementTD_8);
        elementTD_8.setAttribute("colspan", "2");
        elementTD_8.setAttribute("bgcolor", "#EEEEFF");
        elementTD_8.setAttribute("class", "NavBarCell1");
        elementTD_8.appendChild(createTextNode("\r\n"));
        
        HTMLAnchorElement elementA_0_4 = (HTMLAnchorElement)doc.createElement("a");
        elementTD_8.appendChild(elementA_0_4);
        // The bottom bar's first-row anchor, looked up with NAME_navbar_bottom_firstrow.
        elementA_0_4.setAttribute("name", NAME_navbar_bottom_firstrow);
        elementTD_8.appendChild(createTextNode("\r\n"));
        
        HTMLTableElement elementTABLE_2 = (HTMLTableElement)doc.createElement("table");
        elementTD_8.appendChild(elementTABLE_2);
        elementTABLE_2.setAttribute("border", "0");
        elementTABLE_2.setAttribute("cellpadding", "0");
        elementTABLE_2.setAttribute("cellspacing", "3");
        elementTABLE_2.appendChild(createTextNode("\r\n  "));
        
        HTMLTableRowElement elementTR_0_0 = (HTMLTableRowElement)doc.createElement("tr");
        elementTABLE_2.appendChild(elementTR_0_0);
        elementTR_0_0.setAttribute("align", "center");
        elementTR_0_0.setAttribute("valign", "top");
        elementTR_0_0.appendChild(createTextNode("\r\n  "));
        
        HTMLTableCellElement elementTD_0_0 = (HTMLTableCellElement)doc.createElement("td");
        elementTR_0_0.appendChild(elementTD_0_0);
        elementTD_0_0.setAttribute("bgcolor", "#EEEEFF");
        elementTD_0_0.setAttribute("class", "NavBarCell1");
        elementTD_0_0.appendChild(createTextNode("    "));
        
        HTMLAnchorElement elementA_null_0 = (HTMLAnchorElement)doc.createElement("a");
        elementTD_0_0.appendChild(elementA_null_0);
        elementA_null_0.setAttribute("href", "overview-summary.html");
        HTMLFontElement elementFONT_0_0 = (HTMLFontElement)doc.createElement("font");
        elementA_null_0.appendChild(elementFONT_0_0);
        elementFONT_0_0.setAttribute("class", CLASS_NavBarFont1);
        HTMLElement elementB_0_0 = (HTMLElement)doc.createElement("b");
        elementFONT_0_0.appendChild(elementB_0_0);
        elementB_0_0.appendChild(createTextNode("Overview"));
        elementTD_0_0.appendChild(createTextNode("\u00c2\u00a0"));
        
        elementTR_0_0.appendChild(createTextNode("\r\n  "));
        
        HTMLTableCellElement elementTD_1_0 = (HTMLTableCellElement)doc.createElement("td");
        elementTR_0_0.appendChild(elementTD_1_0);
        elementTD_1_0.setAttribute("bgcolor", "#EEEEFF");
        elementTD_1_0.setAttribute("class", "NavBarCell1");
        elementTD_1_0.appendChild(createTextNode("    "));
        
        HTMLFontElement elementFONT_1_0 = (HTMLFontElement)doc.createElement("font");
        elementTD_1_0.appendChild(elementFONT_1_0);
        elementFONT_1_0.setAttribute("class", CLASS_NavBarFont1);
        elementFONT_1_0.appendChild(createTextNode("Class"));
        elementTD_1_0.appendChild(createTextNode("\u00c2\u00a0"));
        
        elementTR_0_0.appendChild(createTextNode("\r\n  "));
        
        HTMLTableCellElement elementTD_2_0 = (HTMLTableCellElement)doc.createElement("td");
        elementTR_0_0.appendChild(elementTD_2_0);
        elementTD_2_0.setAttribute("bgcolor", "#FFFFFF");
        elementTD_2_0.setAttribute("class", CLASS_NavBarCell1Rev);
        elementTD_2_0.appendChild(createTextNode(" \u00c2\u00a0"));
        
        HTMLFontElement elementFONT_2_0 = (HTMLFontElement)doc.createElement("font");
        elementTD_2_0.appendChild(elementFONT_2_0);
        elementFONT_2_0.setAttribute("class", CLASS_NavBarFont1Rev);
        HTMLElement elementB_1_0 = (HTMLElement)doc.createElement("b");
        elementFONT_2_0.appendChild(elementB_1_0);
        elementB_1_0.appendChild(createTextNode("Tree"));
        elementTD_2_0.appendChild(createTextNode("\u00c2\u00a0"));
        
        elementTR_0_0.appendChild(createTextNode("\r\n  "));
        
        HTMLTableCellElement elementTD_3_0 = (HTMLTableCellElement)doc.createElement("td");
        elementTR_0_0.appendChild(elementTD_3_0);
        elementTD_3_0.setAttribute("bgcolor", "#EEEEFF");
        elementTD_3_0.setAttribute("class", "NavBarCell1");
        elementTD_3_0.appendChild(createTextNode("    "));
        
        // The variable names of the Index and Help anchors here are swapped compared with the top
        // bar. The cell order and the href values still match it: index-all.html first, then
        // help-doc.html.
        HTMLAnchorElement elementA_0_1_0 = (HTMLAnchorElement)doc.createElement("a");
        elementTD_3_0.appendChild(elementA_0_1_0);
        elementA_0_1_0.setAttribute("href", "index-all.html");
        HTMLFontElement elementFONT_2_1 = (HTMLFontElement)doc.createElement("font");
        elementA_0_1_0.appendChild(elementFONT_2_1);
        elementFONT_2_1.setAttribute("class", CLASS_NavBarFont1);
        HTMLElement elementB_2_0 = (HTMLElement)doc.createElement("b");
        elementFONT_2_1.appendChild(elementB_2_0);
        elementB_2_0.appendChild(createTextNode("Index"));
        elementTD_3_0.appendChild(createTextNode("\u00c2\u00a0"));
        
        elementTR_0_0.appendChild(createTextNode("\r\n  "));
        
        HTMLTableCellElement elementTD_4_0 = (HTMLTableCellElement)doc.createElement("td");
        elementTR_0_0.appendChild(elementTD_4_0);
        elementTD_4_0.setAttribute("bgcolor", "#EEEEFF");
        elementTD_4_0.setAttribute("class", "NavBarCell1");
        elementTD_4_0.appendChild(createTextNode("    "));
        
        HTMLAnchorElement elementA_0_0_0 = (HTMLAnchorElement)doc.createElement("a");
        elementTD_4_0.appendChild(elementA_0_0_0);
        elementA_0_0_0.setAttribute("href", "help-doc.html");
        HTMLFontElement elementFONT_3_0 = (HTMLFontElement)doc.createElement("font");
        elementA_0_0_0.appendChild(elementFONT_3_0);
        elementFONT_3_0.setAttribute("class", CLASS_NavBarFont1);
        HTMLElement elementB_3_0 = (HTMLElement)doc.createElement("b");
        elementFONT_3_0.appendChild(elementB_3_0);
        elementB_3_0.appendChild(createTextNode("Help"));
        elementTD_4_0.appendChild(createTextNode("\u00c2\u00a0"));
        
        elementTR_0_0.appendChild(createTextNode("\r\n  "));
        elementTABLE_2.appendChild(createTextNode("\r\n"));
        elementTD_8.appendChild(createTextNode("\r\n"));
        elementTR_2.appendChild(createTextNode("\r\n"));
        
        HTMLTableCellElement elementTD_5_0 = (HTMLTableCellElement)doc.createElement("td");
        elementTR_2.appendChild(elementTD_5_0);
        elementTD_5_0.setAttribute("align", "right");
        elementTD_5_0.setAttribute("valign", "top");
        // Right-hand label cell of the bottom bar, with the same rowspan 3 as the top one.
        elementTD_5_0.setAttribute("rowspan", "3");
        HTMLElement elementEM_0 = (HTMLElement)doc.createElement("em");
        elementTD_5_0.appendChild(elementEM_0);
        elementEM_0.appendChild(createTextNode("\r\nJavaScript DOM"));
        elementTD_5_0.appendChild(createTextNode("\r\n"));
        elementTR_2.appendChild(createTextNode("\r\n"));
        elementTABLE_1.appendChild(createTextNode("\r\n\r\n"));
        
        HTMLTableRowElement elementTR_0_1 = (HTMLTableRowElement)doc.createElement("tr");
        elementTABLE_1.appendChild(elementTR_0_1);
        elementTR_0_1.appendChild(createTextNode("\r\n"));
        
        HTMLTableCellElement elementTD_6_0 = (HTMLTableCellElement)doc.createElement("td");
        elementTR_0_1.appendChild(elementTD_6_0);
        elementTD_6_0.setAttribute("bgcolor", "white");
        elementTD_6_0.setAttribute("class", CLASS_NavBarCell2);
        
        HTMLFontElement elementFONT_4_0 = (HTMLFontElement)doc.createElement("font");
        elementTD_6_0.appendChild(elementFONT_4_0);
        elementFONT_4_0.setAttribute("size", "-2");
        elementFONT_4_0.appendChild(createTextNode("\r\n\u00c2\u00a0PREV\u00c2\u00a0\r\n\u00c2\u00a0NEXT"));
        
        elementTR_0_1.appendChild(createTextNode("\r\n"));
        
        HTMLTableCellElement elementTD_7_0 = (HTMLTableCellElement)doc.createElement("td");
        elementTR_0_1.appendChild(elementTD_7_0);
        elementTD_7_0.setAttribute("bgcolor", "white");
        elementTD_7_0.setAttribute("class", CLASS_NavBarCell2);
        
        HTMLFontElement elementFONT_5_0 = (HTMLFontElement)doc.createElement("font");
        elementTD_7_0.appendChild(elementFONT_5_0);
        elementFONT_5_0.setAttribute("size", "-2");
        elementFONT_5_0.appendChild(createTextNode("\r\n  "));
        
        HTMLAnchorElement elementA_0_2_0 = (HTMLAnchorElement)doc.createElement("a");
        elementFONT_5_0.appendChild(elementA_0_2_0);
        elementA_0_2_0.setAttribute("href",   "index.html");
        elementA_0_2_0.setAttribute("target", "_top");
        HTMLElement elementB_4_0 = (HTMLElement)doc.createElement("b");
        elementA_0_2_0.appendChild(elementB_4_0);
        elementB_4_0.appendChild(createTextNode("FRAMES"));
        elementFONT_5_0.appendChild(createTextNode("  \u00c2\u00a0\r\n\u00c2\u00a0"));
        HTMLAnchorElement elementA_0_3_0 = (HTMLAnchorElement)doc.createElement("a");
        elementFONT_5_0.appendChild(elementA_0_3_0);
        elementA_0_3_0.setAttribute("href",   "overview-tree.html");
        elementA_0_3_0.setAttribute("target", "_top");
        HTMLElement elementB_5 = (HTMLElement)doc.createElement("b");
        elementA_0_3_0.appendChild(elementB_5);
        elementB_5.appendChild(createTextNode("NO FRAMES"));
        
        elementTR_0_1.appendChild(createTextNode("\r\n"));
        elementTABLE_1.appendChild(createTextNode("\r\n"));
        elementBODY.appendChild(createTextNode("\r\n"));
        elementBODY.appendChild(createTextNode("\r\n\r\n"));
        
        // Closing rule after the bottom bar.
        HTMLHRElement elementHR_0 = (HTMLHRElement)doc.createElement("hr");
        elementBODY.appendChild(elementHR_0);
        elementBODY.appendChild(createTextNode("\r\n\r\n"));
        // Final line break inside html after body, so the closing tags are laid out on separate
        // lines.
        elementHTML.appendChild(createTextNode("\r\n"));
    }
    
    /**
     * Creates text nodes from doc, so the DOM accepts them when they are appended anywhere in this
     * page.
     */
    public Text createTextNode(String text) {
        return doc.createTextNode(text);
    }
    
    /* Utility functions */
    public static Text getFirstText(Element e)
    {
        // Depth-first, pre-order search: children are visited left to right, and an element child
        // is searched fully before its next sibling. The result is the first Text met, or null if
        // the subtree holds none. For the title this is the node holding the title string. For the
        // hierarchy list it is the first of its two line-break nodes.
        Text t = null;
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
        {
            // A direct Text child is returned before any text inside a later element sibling.
            if (n instanceof Text) return (Text)n;
            // t takes each recursive result. A null result lets the loop go on to the next
            // sibling, and a found node ends the loop and is returned below.
            if (n instanceof Element) if ((t = getFirstText((Element)n)) != null) break;
        }
        return t;
    }
    
    public static void clearNode(Element e)
    {
        // Removes every child of e, leaving it empty. Each pass reads the first child again
        // instead of following getNextSibling, because a removed node no longer has siblings.
        // Clearing the title or the list also removes the text node the setText methods need.
        // After that, getFirstText returns null and those methods throw NullPointerException.
        for (Node n = e.getFirstChild(); n != null; n = e.getFirstChild()) e.removeChild(n);
    }
    
    /* Access methods */
    public HTMLDocumentImpl getDocument() { return doc; }
    
    /**
     * Matches on the name attribute, so passing a NAME_ constant finds the anchor that init named
     * with it.
     */
    public NodeList getElementsByName(String name) { return doc.getElementsByName(name); }
    
    /**
     * Returns the element kept by init rather than a lookup, so it still works if the id attribute
     * is changed.
     */
    public HTMLTitleElement getElementTitle() { return ID_title; }
    
    /**
     * Replaces the data of the title's first text node. For example, setTextTitle("X") turns the
     * line-break-wrapped title text into just X. The title must still contain a text node;
     * otherwise getFirstText returns null and setData throws NullPointerException.
     */
    public void setTextTitle(String text) { getFirstText(getElementTitle()).setData(text); }
    
    public HTMLUListElement getElementHierarchy() { return ID_hierarchy; }
    
    /**
     * The whole string becomes the data of one existing text node, so markup characters in it are
     * written out as escaped text, not as tags. The second line-break node in the list stays after
     * it.
     */
    public void setTextHierarchy(String text) { getFirstText(getElementHierarchy()).setData(text); }
    
    /* General functions */
    public String toString() {
        // Serializes the whole document with a null OutputFormat, so the serializer's defaults
        // apply. ByteArrayOutputStream.toString decodes the bytes with the platform default
        // charset. Any IOException makes this method return null instead of text.
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            HTMLSerializer ser = new HTMLSerializer(out, null);
            ser.serialize(doc);
            // Closing a ByteArrayOutputStream has no effect; its bytes stay readable on the next
            // line.
            out.close();
            return out.toString();
        } catch (IOException io) { return null; }
    }
    
    /* Main test method */
    public static void main(String[] args)
    {
        // Prints the page exactly as init built it, with no title or hierarchy changes. If
        // serialization failed, println prints the word null.
        OverviewTree test = new OverviewTree();
        
        System.out.println(test.toString());
    }
}
