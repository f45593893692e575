/*
 * Builds a fixed HTML index page in memory as a DOM tree and lets callers fill in its title and
 * its main index area before turning it into markup. The constructor runs init, which creates
 * every node once, from the html root down. It keeps references to the title element and to the
 * span with id "index". Later calls reach those two through getElementTitle and getElementIndex,
 * or change their text through setTextTitle and setTextIndex. getFirstText and clearNode are
 * static helpers that work on any element, and getElementsByName finds the named navigation
 * anchors by the NAME_ constants. toString serializes the whole document with the Xerces HTML
 * serializer at the moment it is called, so edits show up only in output produced after them.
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
import org.w3c.dom.html.HTMLHtmlElement;
import org.w3c.dom.html.HTMLTableCellElement;
import org.w3c.dom.html.HTMLTableElement;
import org.w3c.dom.html.HTMLTableRowElement;
import org.w3c.dom.html.HTMLTitleElement;

public class IndexAll
implements DocPage
{

     /**
      * Owning document for every node of the page, created once in init and handed out by
      * getDocument; by the DOM rules, nodes created by another document cannot be appended into
      * this one.
      */
     protected HTMLDocumentImpl doc;

     /**
      * Reference to the only title element, set once in init, so the title is reached without
      * searching the tree.
      */
     private HTMLTitleElement ID_title;
     /**
      * Reference to the span that sits between the two horizontal rules; it starts with a single
      * line-break Text node, which setTextIndex overwrites.
      */
     private HTMLElement ID_index;   // <span id="index">

     // tag:<a> attr:<name> value:"navbar_top"
     public static final String NAME_navbar_top = "navbar_top";
     /**
      * init writes each of the four NAME_ values into the name attribute of exactly one anchor, so
      * getElementsByName with any of them returns a list holding that single anchor.
      */
     public static final String NAME_navbar_top_firstrow = "navbar_top_firstrow";
     public static final String NAME_navbar_bottom = "navbar_bottom";
     public static final String NAME_navbar_bottom_firstrow = "navbar_bottom_firstrow";

     // tag:<td> attr:<class> value:"NavBarCell1"
     public static final String CLASS_NavBarCell1 = "NavBarCell1";

     // tag:<font> attr:<class> value:"NavBarFont1"
     public static final String CLASS_NavBarFont1 = "NavBarFont1";

     // tag:<td> attr:<class> value:"NavBarCell1Rev"
     public static final String CLASS_NavBarCell1Rev = "NavBarCell1Rev";

     // tag:<font> attr:<class> value:"NavBarFont1Rev"
     public static final String CLASS_NavBarFont1Rev = "NavBarFont1Rev";

     // tag:<td> attr:<class> value:"NavBarCell2"
     public static final String CLASS_NavBarCell2 = "NavBarCell2";


     /**
      * Builds the full tree right away, so a fresh instance already serializes to the complete
      * page and both element references are set.
      */
     public IndexAll()
     {
        // Must run before any getter or setter; until it does, doc, ID_title and ID_index are
        // still null.
        init();
     }

     /**
      * Creates the page top-down, appending each element to its parent before giving it attributes
      * or children. The order of the appendChild calls is the order of the output. The literal
      * Text nodes holding line breaks and spaces are real children that give the serialized markup
      * its line layout. Removing or moving them changes the output spacing and can change which
      * Text node getFirstText finds first.
      */
     private void init()
     {
        // A new document per instance, so two IndexAll objects never share nodes and can be edited
        // independently.
        doc = new HTMLDocumentImpl();

        // Each cast assumes HTMLDocumentImpl returns the HTML interface that matches the tag name;
        // a tag mapped to another type would fail at the cast with ClassCastException.
        HTMLHtmlElement       html = (HTMLHtmlElement) doc.createElement("html");
                     // As the first and only element appended to doc, html becomes the document
                     // element that the serializer writes out.
                     doc.appendChild(html);
                    // Line-break Text right after html opens, so head starts on its own line in
                    // the output.
                    html.appendChild(createTextNode("\r\n"));

        HTMLHeadElement       head = (HTMLHeadElement) doc.createElement("head");
                    html.appendChild(head);
                    head.appendChild(createTextNode("\r\n"));

        HTMLTitleElement     title = (HTMLTitleElement) doc.createElement("title");
                    head.appendChild(title);
                // Stored before the title's text is added; the reference stays valid as children
                // are appended later.
                ID_title = title;
                    title.setAttribute("id", "title");
                    // This is the title's only Text node and so the first one getFirstText finds;
                    // setTextTitle replaces its whole data, the line breaks included.
                    title.appendChild(createTextNode("\r\nAcme Sources: Index\r\n"));
                    head.appendChild(createTextNode("\r\n"));

        HTMLBodyElement       body = (HTMLBodyElement) doc.createElement("body");
                    html.appendChild(body);
                    body.setAttribute("bgcolor", "white");
                    body.appendChild(createTextNode("\r\n\r\n"));

                    // Two adjacent Text nodes stay separate in the tree but serialize as one run
                    // of line breaks.
                    body.appendChild(createTextNode("\r\n"));

        // Named anchor at the very top of the body, found again through
        // getElementsByName(NAME_navbar_top).
        HTMLAnchorElement      topA= (HTMLAnchorElement) doc.createElement("a");
                    body.appendChild(topA);
                    topA.setAttribute("name", NAME_navbar_top);

                    body.appendChild(createTextNode("\r\n"));

        // Outer navigation table. Its first row holds the link bar and a right-aligned label cell.
        // Its second row holds the PREV/NEXT text and the frame links.
        HTMLTableElement    topTab = (HTMLTableElement) doc.createElement("table");
                    body.appendChild(topTab);
                    topTab.setAttribute("border", "0");
                    topTab.setAttribute("width", "100%");
                    topTab.setAttribute("cellpadding", "1");
                    topTab.setAttribute("cellspacing", "0");
                    topTab.appendChild(createTextNode("\r\n"));

        HTMLTableRowElement tr = (HTMLTableRowElement) doc.createElement("tr");
                    topTab.appendChild(tr);
                    tr.appendChild(createTextNode("\r\n"));

        // Spans two columns and wraps a nested table, so the five navigation cells can sit side by
        // side inside one cell.
        HTMLTableCellElement td = (HTMLTableCellElement) doc.createElement("td");
                    tr.appendChild(td);
                    td.setAttribute("colspan", "2");
                    td.setAttribute("bgcolor", "#EEEEFF");
                    td.setAttribute("class", CLASS_NavBarCell1);
                    td.appendChild(createTextNode("\r\n"));

        HTMLAnchorElement   topA2 = (HTMLAnchorElement) doc.createElement("a");
                    td.appendChild(topA2);
                    topA2.setAttribute("name", NAME_navbar_top_firstrow);
                    td.appendChild(createTextNode("\r\n"));

        // Nested table holding the single row of five navigation cells.
        HTMLTableElement    topTab2 = (HTMLTableElement) doc.createElement("table");
                    td.appendChild(topTab2);
                    topTab2.setAttribute("border", "0");
                    topTab2.setAttribute("cellpadding", "0");
                    topTab2.setAttribute("cellspacing", "3");
                    topTab2.appendChild(createTextNode("\r\n  "));

        HTMLTableRowElement tr2 = (HTMLTableRowElement) doc.createElement("tr");
                    topTab2.appendChild(tr2);
                    tr2.setAttribute("align", "center");
                    tr2.setAttribute("valign", "top");
                    tr2.appendChild(createTextNode("\r\n  "));

        // Link cells follow one pattern: leading spaces, an anchor wrapping a NavBarFont1 font and
        // a bold label, then the separator Text inside the cell. Class and Index break this
        // pattern.
        HTMLTableCellElement td2 = (HTMLTableCellElement) doc.createElement("td");
                    tr2.appendChild(td2);
                    td2.setAttribute("bgcolor", "#EEEEFF");
                    td2.setAttribute("class", CLASS_NavBarCell1);
                    td2.appendChild(createTextNode("    "));

        HTMLAnchorElement topA3 = (HTMLAnchorElement) doc.createElement("a");
                    td2.appendChild(topA3);
                    topA3.setAttribute("href", "overview-summary.html");

        HTMLFontElement font1 = (HTMLFontElement) doc.createElement("font");
                    topA3.appendChild(font1);
                    font1.setAttribute("class", CLASS_NavBarFont1);

        HTMLElement        b1 = (HTMLElement) doc.createElement("b");
                    font1.appendChild(b1);

                    b1.appendChild(createTextNode("Overview"));
                    // Separator Text goes after the anchor but still inside td2, ahead of the line
                    // break that is appended to the row.
                    td2.appendChild(createTextNode("\u00c2\u00a0"));
                    tr2.appendChild(createTextNode("\r\n  "));

        HTMLTableCellElement td3 = (HTMLTableCellElement) doc.createElement("td");
                    tr2.appendChild(td3);
                    td3.setAttribute("bgcolor", "#EEEEFF");
                    td3.setAttribute("class", CLASS_NavBarCell1);
                    td3.appendChild(createTextNode("    "));

        // The Class cell has no anchor and no bold element, only a font holding the label, so it
        // is not a link.
        HTMLFontElement font2 = (HTMLFontElement) doc.createElement("font");
                    td3.appendChild(font2);
                    font2.setAttribute("class", CLASS_NavBarFont1);
                    font2.appendChild(createTextNode("Class"));
                    td3.appendChild(createTextNode("\u00c2\u00a0"));
                    tr2.appendChild(createTextNode("\r\n  "));

        HTMLTableCellElement td4 = (HTMLTableCellElement) doc.createElement("td");
                    tr2.appendChild(td4);
                    td4.setAttribute("bgcolor", "#EEEEFF");
                    td4.setAttribute("class", CLASS_NavBarCell1);
                    td4.appendChild(createTextNode("    "));

        HTMLAnchorElement topA4 = (HTMLAnchorElement) doc.createElement("a");
                    td4.appendChild(topA4);
                    topA4.setAttribute("href", "overview-tree.html");
        HTMLFontElement font3 = (HTMLFontElement) doc.createElement("font");
                    topA4.appendChild(font3);
                    font3.setAttribute("class", CLASS_NavBarFont1);

        HTMLElement b2 = (HTMLElement) doc.createElement("b");
                    font3.appendChild(b2);
                    b2.appendChild(createTextNode("Tree"));
                    td4.appendChild(createTextNode("\u00c2\u00a0"));
                    tr2.appendChild(createTextNode("\r\n  "));

        // Unlike the linked cells, this one uses the Rev classes, a white background and no
        // anchor, and its label reads Index, matching this page's title text.
        HTMLTableCellElement td5 = (HTMLTableCellElement) doc.createElement("td");
                    tr2.appendChild(td5);
                    td5.setAttribute("bgcolor", "#FFFFFF");
                    td5.setAttribute("class", CLASS_NavBarCell1Rev);
                    td5.appendChild(createTextNode(" \u00c2\u00a0"));

        HTMLFontElement font4 = (HTMLFontElement) doc.createElement("font");
                    td5.appendChild(font4);
                    font4.setAttribute("class", CLASS_NavBarFont1Rev);

        HTMLElement b3 = (HTMLElement) doc.createElement("b");
                    font4.appendChild(b3);
                    b3.appendChild(createTextNode("Index"));
                    td5.appendChild(createTextNode("\u00c2\u00a0"));
                    tr2.appendChild(createTextNode("\r\n  "));

        HTMLTableCellElement td6 = (HTMLTableCellElement) doc.createElement("td");
                    tr2.appendChild(td6);
                    td6.setAttribute("bgcolor", "#EEEEFF");
                    td6.setAttribute("class", CLASS_NavBarCell1);
                    td6.appendChild(createTextNode("    "));

        HTMLAnchorElement topA5 = (HTMLAnchorElement) doc.createElement("a");
                    td6.appendChild(topA5);
                    topA5.setAttribute("href", "help-doc.html");

        HTMLFontElement font5 = (HTMLFontElement) doc.createElement("font");
                    topA5.appendChild(font5);
                    font5.setAttribute("class", CLASS_NavBarFont1);

        HTMLElement b4 = (HTMLElement) doc.createElement("b");
                    font5.appendChild(b4);
                    b4.appendChild(createTextNode("Help"));
                    td6.appendChild(createTextNode("\u00c2\u00a0"));
                    tr2.appendChild(createTextNode("\r\n  "));

                    // These closing Text nodes are appended only after the nested rows are
                    // complete, so in the output they follow those rows and put the closing tags
                    // on their own lines.
                    topTab2.appendChild(createTextNode("\r\n"));
                    td.appendChild(createTextNode("\r\n"));
                    tr.appendChild(createTextNode("\r\n"));

        // Second cell of the first outer row, aligned right and top.
        HTMLTableCellElement td7 = (HTMLTableCellElement) doc.createElement("td");
                    tr.appendChild(td7);
                    td7.setAttribute("align", "right");
                    td7.setAttribute("valign", "top");
                    td7.setAttribute("rowspan", "3");


        HTMLElement em = (HTMLElement) doc.createElement("em");
                    td7.appendChild(em);

                    // The leading line break is part of the em's own Text, so it is rendered
                    // inside the emphasis.
                    em.appendChild(createTextNode("\r\nJavaScript DOM"));
                    td7.appendChild(createTextNode("\r\n"));
                    tr.appendChild(createTextNode("\r\n"));
                    topTab.appendChild(createTextNode("\r\n\r\n"));

        // Second row of the outer table: previous/next text on the left, frame links on the right.
        HTMLTableRowElement tr3 = (HTMLTableRowElement) doc.createElement("tr");
                    topTab.appendChild(tr3);
                    tr3.appendChild(createTextNode("\r\n"));

        HTMLTableCellElement td8 = (HTMLTableCellElement) doc.createElement("td");
                    tr3.appendChild(td8);
                    td8.setAttribute("bgcolor", "white");
                    td8.setAttribute("class", CLASS_NavBarCell2);

        HTMLFontElement font6 = (HTMLFontElement) doc.createElement("font");
                    td8.appendChild(font6);
                    font6.setAttribute("size", "-2");
                    // PREV and NEXT are plain text in a single Text node, with no links.
                    font6.appendChild(createTextNode("\r\n\u00c2\u00a0PREV\u00c2\u00a0\r\n\u00c2\u00a0NEXT"));
                    tr3.appendChild(createTextNode("\r\n"));

        HTMLTableCellElement td9 = (HTMLTableCellElement) doc.createElement("td");
                    tr3.appendChild(td9);
                    td9.setAttribute("bgcolor", "white");
                    td9.setAttribute("class", CLASS_NavBarCell2);

        HTMLFontElement font7 = (HTMLFontElement) doc.createElement("font");
                    td9.appendChild(font7);
                    font7.setAttribute("size", "-2");

                    font7.appendChild(createTextNode("\r\n  "));

        // target _top loads index.html into the whole browser window, replacing any frameset,
        // rather than into the current frame.
        HTMLAnchorElement topA6 = (HTMLAnchorElement) doc.createElement("a");
                    font7.appendChild(topA6);
                    topA6.setAttribute("href", "index.html");
                    topA6.setAttribute("target", "_top");

        HTMLElement b5 = (HTMLElement) doc.createElement("b");
                    topA6.appendChild(b5);
                    b5.appendChild(createTextNode("FRAMES"));
                    // Separator Text between the two frame links, inside the same font element.
                    font7.appendChild(createTextNode("  \u00c2\u00a0\r\n\u00c2\u00a0"));

        // NO FRAMES points at index-all.html, also loaded with target _top.
        HTMLAnchorElement topA7 = (HTMLAnchorElement) doc.createElement("a");
                    font7.appendChild(topA7);
                    topA7.setAttribute("href", "index-all.html");
                    topA7.setAttribute("target", "_top");

        HTMLElement b6 = (HTMLElement) doc.createElement("b");
                    topA7.appendChild(b6);
                    b6.appendChild(createTextNode("NO FRAMES"));
                    tr3.appendChild(createTextNode("\r\n"));
                    topTab.appendChild(createTextNode("\r\n"));
                    body.appendChild(createTextNode("\r\n"));
                    body.appendChild(createTextNode("\r\n\r\n"));

        // Top letter bar: one anchor per letter A to Z, each pointing at a fragment of the form
        // #_X_ on this page. Nothing built in init carries those names. A letter link lands
        // somewhere only if content placed in the index span provides an anchor with the matching
        // name.
        HTMLAnchorElement topA_A = (HTMLAnchorElement) doc.createElement("a");
                    body.appendChild(topA_A);
                    topA_A.setAttribute("href", "#_A_");
                    topA_A.appendChild(createTextNode("A"));
                    // A single space Text after each letter anchor separates the links within one
                    // rendered line.
                    body.appendChild(createTextNode(" "));


        HTMLAnchorElement topB_B = (HTMLAnchorElement) doc.createElement("a");
                    body.appendChild(topB_B);
                    topB_B.setAttribute("href", "#_B_");
                    topB_B.appendChild(createTextNode("B"));
                    body.appendChild(createTextNode(" "));


        HTMLAnchorElement topC_C = (HTMLAnchorElement) doc.createElement("a");
                    body.appendChild(topC_C);
                    topC_C.setAttribute("href", "#_C_");
                    topC_C.appendChild(createTextNode("C"));
                    body.appendChild(createTextNode(" "));


        HTMLAnchorElement topD_D = (HTMLAnchorElement) doc.createElement("a");
                    body.appendChild(topD_D);
                    topD_D.setAttribute("href", "#_D_");
                    topD_D.appendChild(createTextNode("D"));
                    body.appendChild(createTextNode(" "));


        HTMLAnchorElement topE_E = (HTMLAnchorElement) doc.createElement("a");
                    body.appendChild(topE_E);
                    topE_E.setAttribute("href", "#_E_");
                    topE_E.appendChild(createTextNode("E"));
                    body.appendChild(createTextNode(" "));


        HTMLAnchorElement topF_F = (HTMLAnchorElement) doc.createElement("a");
                    body.appendChild(topF_F);
                    topF_F.setAttribute("href", "#_F_");
                    topF_F.appendChild(createTextNode("F"));
                    body.appendChild(createTextNode(" "));


        HTMLAnchorElement topG_G = (HTMLAnchorElement) doc.createElement("a");
                    body.appendChild(topG_G);
                    topG_G.setAttribute("href", "#_G_");
                    topG_G.appendChild(createTextNode("G"));
                    body.appendChild(createTextNode(" "));


        HTMLAnchorElement topH_H = (HTMLAnchorElement) doc.createElement("a");
                    body.appendChild(topH_H);
                    topH_H.setAttribute("href", "#_H_");
                    topH_H.appendChild(createTextNode("H"));
                    body.appendChild(createTextNode(" "));


        HTMLAnchorElement topI_I = (HTMLAnchorElement) doc.createElement("a");
                    body.appendChild(topI_I);
                    topI_I.setAttribute("href", "#_I_");
                    topI_I.appendChild(createTextNode("I"));
                    body.appendChild(createTextNode(" "));


        HTMLAnchorElement topJ_J = (HTMLAnchorElement) doc.createElement("a");
                    body.appendChild(topJ_J);
                    topJ_J.setAttribute("href", "#_J_");
                    topJ_J.appendChild(createTextNode("J"));
                    body.appendChild(createTextNode(" "));


        HTMLAnchorElement topK_K = (HTMLAnchorElement) doc.createElement("a");
                    body.appendChild(topK_K);
                    topK_K.setAttribute("href", "#_K_");
                    topK_K.appendChild(createTextNode("K"));
                    body.appendChild(createTextNode(" "));


        HTMLAnchorElement topL_L = (HTMLAnchorElement) doc.createElement("a");
                    body.appendChild(topL_L);
                    topL_L.setAttribute("href", "#_L_");
                    topL_L.appendChild(createTextNode("L"));
                    body.appendChild(createTextNode(" "));


        HTMLAnchorElement topM_M = (HTMLAnchorElement) doc.createElement("a");
                    body.appendChild(topM_M);
                    topM_M.setAttribute("href", "#_M_");
                    topM_M.appendChild(createTextNode("M"));
                    body.appendChild(createTextNode(" "));


        HTMLAnchorElement topN_N = (HTMLAnchorElement) doc.createElement("a");
                    body.appendChild(topN_N);
                    topN_N.setAttribute("href", "#_N_");
                    topN_N.appendChild(createTextNode("N"));
                    body.appendChild(createTextNode(" "));


        HTMLAnchorElement topO_O = (HTMLAnchorElement) doc.createElement("a");
                    body.appendChild(topO_O);
                    topO_O.setAttribute("href", "#_O_");
                    topO_O.appendChild(createTextNode("O"));
                    body.appendChild(createTextNode(" "));


        HTMLAnchorElement topP_P = (HTMLAnchorElement) doc.createElement("a");
                    body.appendChild(topP_P);
                    topP_P.setAttribute("href", "#_P_");
                    topP_P.appendChild(createTextNode("P"));
                    body.appendChild(createTextNode(" "));


        HTMLAnchorElement topQ_Q = (HTMLAnchorElement) doc.createElement("a");
                    body.appendChild(topQ_Q);
                    topQ_Q.setAttribute("href", "#_Q_");
                    topQ_Q.appendChild(createTextNode("Q"));
                    body.appendChild(createTextNode(" "));


        HTMLAnchorElement topR_R = (HTMLAnchorElement) doc.createElement("a");
                    body.appendChild(topR_R);
                    topR_R.setAttribute("href", "#_R_");
                    topR_R.appendChild(createTextNode("R"));
                    body.appendChild(createTextNode(" "));


        HTMLAnchorElement topS_S = (HTMLAnchorElement) doc.createElement("a");
                    body.appendChild(topS_S);
                    topS_S.setAttribute("href", "#_S_");
                    topS_S.appendChild(createTextNode("S"));
                    body.appendChild(createTextNode(" "));


        HTMLAnchorElement topT_T = (HTMLAnchorElement) doc.createElement("a");
                    body.appendChild(topT_T);
                    topT_T.setAttribute("href", "#_T_");
                    topT_T.appendChild(createTextNode("T"));
                    body.appendChild(createTextNode(" "));


        HTMLAnchorElement topU_U = (HTMLAnchorElement) doc.createElement("a");
                    body.appendChild(topU_U);
                    topU_U.setAttribute("href", "#_U_");
                    topU_U.appendChild(createTextNode("U"));
                    body.appendChild(createTextNode(" "));


        HTMLAnchorElement topV_V = (HTMLAnchorElement) doc.createElement("a");
                    body.appendChild(topV_V);
                    topV_V.setAttribute("href", "#_V_");
                    topV_V.appendChild(createTextNode("V"));
                    body.appendChild(createTextNode(" "));


        HTMLAnchorElement topW_W = (HTMLAnchorElement) doc.createElement("a");
                    body.appendChild(topW_W);
                    topW_W.setAttribute("href", "#_W_");
                    topW_W.appendChild(createTextNode("W"));
                    body.appendChild(createTextNode(" "));


        HTMLAnchorElement topX_X = (HTMLAnchorElement) doc.createElement("a");
                    body.appendChild(topX_X);
                    topX_X.setAttribute("href", "#_X_");
                    topX_X.appendChild(createTextNode("X"));
                    body.appendChild(createTextNode(" "));


        HTMLAnchorElement topY_Y = (HTMLAnchorElement) doc.createElement("a");
                    body.appendChild(topY_Y);
                    topY_Y.setAttribute("href", "#_Y_");
                    topY_Y.appendChild(createTextNode("Y"));
                    body.appendChild(createTextNode(" "));


        // Z closes the top bar; its trailing space is followed directly by the first rule.
        HTMLAnchorElement topZ_Z = (HTMLAnchorElement) doc.createElement("a");
                    body.appendChild(topZ_Z);
                    topZ_Z.setAttribute("href", "#_Z_");
                    topZ_Z.appendChild(createTextNode("Z"));
                    body.appendChild(createTextNode(" "));



        // First horizontal rule, between the top letter bar and the index area.
        HTMLHRElement       hr = (HTMLHRElement) doc.createElement("hr");
                    body.appendChild(hr);

                    body.appendChild(createTextNode("\r\n\r\n"));

        // The index area, a span holding only one line-break Text. Callers can append entry nodes
        // to getElementIndex(), or replace that Text through setTextIndex. Text set through
        // setData is stored as character data and is not parsed into elements.
        HTMLElement complete = (HTMLElement) doc.createElement("span");
                    body.appendChild(complete);
                ID_index = complete;
                    complete.setAttribute("id", "index");
                    complete.appendChild(createTextNode("\r\n"));
                    // Text appended to body after the span, so it stays outside the index area and
                    // is untouched by setTextIndex.
                    body.appendChild(createTextNode("\r\n"));

                    body.appendChild(createTextNode("\r\n\r\n"));

                    // The hr variable is reused for the second rule, so from here on it no longer
                    // refers to the first one; the first rule stays in the tree through body.
                    body.appendChild(hr=(HTMLHRElement) doc.createElement("hr"));
                    body.appendChild(createTextNode("\r\n"));

        // Bottom letter bar, repeating the same A to Z fragment links with new anchor nodes.
        HTMLAnchorElement botA_A = (HTMLAnchorElement) doc.createElement("a");
                    body.appendChild(botA_A);
                    botA_A.setAttribute("href", "#_A_");
                    botA_A.appendChild(createTextNode("A"));
                    body.appendChild(createTextNode(" "));


        HTMLAnchorElement botB_B = (HTMLAnchorElement) doc.createElement("a");
                    body.appendChild(botB_B);
                    botB_B.setAttribute("href", "#_B_");
                    botB_B.appendChild(createTextNode("B"));
                    body.appendChild(createTextNode(" "));


        HTMLAnchorElement botC_C = (HTMLAnchorElement) doc.createElement("a");
                    body.appendChild(botC_C);
                    botC_C.setAttribute("href", "#_C_");
                    botC_C.appendChild(createTextNode("C"));
                    body.appendChild(createTextNode(" "));


        HTMLAnchorElement botD_D = (HTMLAnchorElement) doc.createElement("a");
                    body.appendChild(botD_D);
                    botD_D.setAttribute("href", "#_D_");
                    botD_D.appendChild(createTextNode("D"));
                    body.appendChild(createTextNode(" "));


        HTMLAnchorElement botE_E = (HTMLAnchorElement) doc.createElement("a");
                    body.appendChild(botE_E);
                    botE_E.setAttribute("href", "#_E_");
                    botE_E.appendChild(createTextNode("E"));
                    body.appendChild(createTextNode(" "));


        HTMLAnchorElement botF_F = (HTMLAnchorElement) doc.createElement("a");
                    body.appendChild(botF_F);
                    botF_F.setAttribute("href", "#_F_");
                    botF_F.appendChild(createTextNode("F"));
                    body.appendChild(createTextNode(" "));


        HTMLAnchorElement botG_G = (HTMLAnchorElement) doc.createElement("a");
                    body.appendChild(botG_G);
                    botG_G.setAttribute("href", "#_G_");
                    botG_G.appendChild(createTextNode("G"));
                    body.appendChild(createTextNode(" "));


        HTMLAnchorElement botH_H = (HTMLAnchorElement) doc.createElement("a");
                    body.appendChild(botH_H);
                    botH_H.setAttribute("href", "#_H_");
                    botH_H.appendChild(createTextNode("H"));
                    body.appendChild(createTextNode(" "));


        HTMLAnchorElement botI_I = (HTMLAnchorElement) doc.createElement("a");
                    body.appendChild(botI_I);
                    botI_I.setAttribute("href", "#_I_");
                    botI_I.appendChild(createTextNode("I"));
                    body.appendChild(createTextNode(" "));


        HTMLAnchorElement botJ_J = (HTMLAnchorElement) doc.createElement("a");
                    body.appendChild(botJ_J);
                    botJ_J.setAttribute("href", "#_J_");
                    botJ_J.appendChild(createTextNode("J"));
                    body.appendChild(createTextNode(" "));


        HTMLAnchorElement botK_K = (HTMLAnchorElement) doc.createElement("a");
                    body.appendChild(botK_K);
                    botK_K.setAttribute("href", "#_K_");
                    botK_K.appendChild(createTextNode("K"));
                    body.appendChild(createTextNode(" "));


        HTMLAnchorElement botL_L = (HTMLAnchorElement) doc.createElement("a");
                    body.appendChild(botL_L);
                    botL_L.setAttribute("href", "#_L_");
                    botL_L.appendChild(createTextNode("L"));
                    body.appendChild(createTextNode(" "));


        HTMLAnchorElement botM_M = (HTMLAnchorElement) doc.createElement("a");
                    body.appendChild(botM_M);
                    botM_M.setAttribute("href", "#_M_");
                    botM_M.appendChild(createTextNode("M"));
                    body.appendChild(createTextNode(" "));


        HTMLAnchorElement botN_N = (HTMLAnchorElement) doc.createElement("a");
                    body.appendChild(botN_N);
                    botN_N.setAttribute("href", "#_N_");
                    botN_N.appendChild(createTextNode("N"));
                    body.appendChild(createTextNode(" "));


        HTMLAnchorElement botO_O = (HTMLAnchorElement) doc.createElement("a");
                    body.appendChild(botO_O);
                    botO_O.setAttribute("href", "#_O_");
                    botO_O.appendChild(createTextNode("O"));
                    body.appendChild(createTextNode(" "));


        HTMLAnchorElement botP_P = (HTMLAnchorElement) doc.createElement("a");
                    body.appendChild(botP_P);
                    botP_P.setAttribute("href", "#_P_");
                    botP_P.appendChild(createTextNode("P"));
                    body.appendChild(createTextNode(" "));


        HTMLAnchorElement botQ_Q = (HTMLAnchorElement) doc.createElement("a");
                    body.appendChild(botQ_Q);
                    botQ_Q.setAttribute("href", "#_Q_");
                    botQ_Q.appendChild(createTextNode("Q"));
                    body.appendChild(createTextNode(" "));


        HTMLAnchorElement botR_R = (HTMLAnchorElement) doc.createElement("a");
                    body.appendChild(botR_R);
                    botR_R.setAttribute("href", "#_R_");
                    botR_R.appendChild(createTextNode("R"));
                    body.appendChild(createTextNode(" "));


        HTMLAnchorElement botS_S = (HTMLAnchorElement) doc.createElement("a");
                    body.appendChild(botS_S);
                    botS_S.setAttribute("href", "#_S_");
                    botS_S.appendChild(createTextNode("S"));
                    body.appendChild(createTextNode(" "));


        HTMLAnchorElement botT_T = (HTMLAnchorElement) doc.createElement("a");
                    body.appendChild(botT_T);
                    botT_T.setAttribute("href", "#_T_");
                    botT_T.appendChild(createTextNode("T"));
                    body.appendChild(createTextNode(" "));


        HTMLAnchorElement botU_U = (HTMLAnchorElement) doc.createElement("a");
                    body.appendChild(botU_U);
                    botU_U.setAttribute("href", "#_U_");
                    botU_U.appendChild(createTextNode("U"));
                    body.appendChild(createTextNode(" "));


        HTMLAnchorElement botV_V = (HTMLAnchorElement) doc.createElement("a");
                    body.appendChild(botV_V);
                    botV_V.setAttribute("href", "#_V_");
                    botV_V.appendChild(createTextNode("V"));
                    body.appendChild(createTextNode(" "));


        HTMLAnchorElement botW_W = (HTMLAnchorElement) doc.createElement("a");
                    body.appendChild(botW_W);
                    botW_W.setAttribute("href", "#_W_");
                    botW_W.appendChild(createTextNode("W"));
                    body.appendChild(createTextNode(" "));


        HTMLAnchorElement botX_X = (HTMLAnchorElement) doc.createElement("a");
                    body.appendChild(botX_X);
                    botX_X.setAttribute("href", "#_X_");
                    botX_X.appendChild(createTextNode("X"));
                    body.appendChild(createTextNode(" "));


        HTMLAnchorElement botY_Y = (HTMLAnchorElement) doc.createElement("a");
                    body.appendChild(botY_Y);
                    botY_Y.setAttribute("href", "#_Y_");
                    botY_Y.appendChild(createTextNode("Y"));
                    body.appendChild(createTextNode(" "));


        HTMLAnchorElement botZ_Z = (HTMLAnchorElement) doc.createElement("a");
                    body.appendChild(botZ_Z);
                    botZ_Z.setAttribute("href", "#_Z_");
                    // Unlike the other letters, Z gets no separate space Text; its trailing space
                    // is the start of the next Text, which also carries the line breaks.
                    botZ_Z.appendChild(createTextNode("Z"));

                    body.appendChild(createTextNode(" \r\n\r\n"));
                    body.appendChild(createTextNode("\r\n"));

        // Named anchor before the bottom navigation table, found through
        // getElementsByName(NAME_navbar_bottom).
        HTMLAnchorElement botA2 = (HTMLAnchorElement) doc.createElement("a");
                    body.appendChild(botA2);
                    botA2.setAttribute("name", NAME_navbar_bottom);
                    body.appendChild(createTextNode("\r\n"));

        // The bottom navigation table copies the top one cell for cell but with freshly created
        // nodes, because a DOM node has a single parent and cannot appear in both bars.
        HTMLTableElement botTab = (HTMLTableElement) doc.createElement("table");
                    body.appendChild(botTab);
                    botTab.setAttribute("border", "0");
                    botTab.setAttribute("width", "100%");
                    botTab.setAttribute("cellpadding", "1");
                    botTab.setAttribute("cellspacing", "0");
                    botTab.appendChild(createTextNode("\r\n"));

        HTMLTableRowElement tr4 = (HTMLTableRowElement) doc.createElement("tr");
                    botTab.appendChild(tr4);
                    tr4.appendChild(createTextNode("\r\n"));

        HTMLTableCellElement td10 = (HTMLTableCellElement) doc.createElement("td");
                    tr4.appendChild(td10);
                    td10.setAttribute("colspan", "2");
                    td10.setAttribute("bgcolor", "#EEEEFF");
                    td10.setAttribute("class", CLASS_NavBarCell1);
                    td10.appendChild(createTextNode("\r\n"));

        // Marks the bottom bar's first row under the name NAME_navbar_bottom_firstrow.
        HTMLAnchorElement topA8 = (HTMLAnchorElement) doc.createElement("a");
                    td10.appendChild(topA8);
                    topA8.setAttribute("name", NAME_navbar_bottom_firstrow);
                    td10.appendChild(createTextNode("\r\n"));

        HTMLTableElement topTab3 = (HTMLTableElement) doc.createElement("table");
                    td10.appendChild(topTab3);
                    topTab3.setAttribute("border", "0");
                    topTab3.setAttribute("cellpadding", "0");
                    topTab3.setAttribute("cellspacing", "3");
                    topTab3.appendChild(createTextNode("\r\n  "));

        HTMLTableRowElement tr5 = (HTMLTableRowElement) doc.createElement("tr");
                    topTab3.appendChild(tr5);
                    tr5.setAttribute("align", "center");
                    tr5.setAttribute("valign", "top");
                    tr5.appendChild(createTextNode("\r\n  "));

        // Same five-cell pattern as the top bar: Overview, Class, Tree and Help use NavBarCell1,
        // and Index uses the Rev classes with no link.
        HTMLTableCellElement td11 = (HTMLTableCellElement) doc.createElement("td");
                    tr5.appendChild(td11);
                    td11.setAttribute("bgcolor", "#EEEEFF");
                    td11.setAttribute("class", CLASS_NavBarCell1);
                    td11.appendChild(createTextNode("    "));

        HTMLAnchorElement topA9 = (HTMLAnchorElement) doc.createElement("a");
                    td11.appendChild(topA9);
                    topA9.setAttribute("href", "overview-summary.html");

        HTMLFontElement font8 = (HTMLFontElement) doc.createElement("font");
                    topA9.appendChild(font8);
                    font8.setAttribute("class", CLASS_NavBarFont1);

        HTMLElement b7 = (HTMLElement) doc.createElement("b");
                    font8.appendChild(b7);
                    b7.appendChild(createTextNode("Overview"));
                    td11.appendChild(createTextNode("\u00c2\u00a0"));
                    tr5.appendChild(createTextNode("\r\n  "));

        HTMLTableCellElement td12 = (HTMLTableCellElement) doc.createElement("td");
                    tr5.appendChild(td12);
                    td12.setAttribute("bgcolor", "#EEEEFF");
                    td12.setAttribute("class", CLASS_NavBarCell1);
                    td12.appendChild(createTextNode("    "));

        HTMLFontElement font9 = (HTMLFontElement) doc.createElement("font");
                    td12.appendChild(font9);
                    font9.setAttribute("class", CLASS_NavBarFont1);
                    font9.appendChild(createTextNode("Class"));
                    td12.appendChild(createTextNode("\u00c2\u00a0"));
                    tr5.appendChild(createTextNode("\r\n  "));

        HTMLTableCellElement td13 = (HTMLTableCellElement) doc.createElement("td");
                    tr5.appendChild(td13);
                    td13.setAttribute("bgcolor", "#EEEEFF");
                    td13.setAttribute("class", CLASS_NavBarCell1);
                    td13.appendChild(createTextNode("    "));

        HTMLAnchorElement topA10 = (HTMLAnchorElement) doc.createElement("a");
                    td13.appendChild(topA10);
                    topA10.setAttribute("href", "overview-tree.html");

        HTMLFontElement font10 = (HTMLFontElement) doc.createElement("font");
                    topA10.appendChild(font10);
                    font10.setAttribute("class", CLASS_NavBarFont1);

        HTMLElement b8 = (HTMLElement) doc.createElement("b");
                    font10.appendChild(b8);
                    b8.appendChild(createTextNode("Tree"));
                    td13.appendChild(createTextNode("\u00c2\u00a0"));
                    tr5.appendChild(createTextNode("\r\n  "));

        HTMLTableCellElement td14 = (HTMLTableCellElement) doc.createElement("td");
                    tr5.appendChild(td14);
                    td14.setAttribute("bgcolor", "#FFFFFF");
                    td14.setAttribute("class", CLASS_NavBarCell1Rev);
                    td14.appendChild(createTextNode(" \u00c2\u00a0"));

        HTMLFontElement font11 = (HTMLFontElement) doc.createElement("font");
                    td14.appendChild(font11);
                    font11.setAttribute("class", CLASS_NavBarFont1Rev);

        HTMLElement b9 = (HTMLElement) doc.createElement("b");
                    font11.appendChild(b9);
                    b9.appendChild(createTextNode("Index"));
                    td14.appendChild(createTextNode("\u00c2\u00a0"));
                    tr5.appendChild(createTextNode("\r\n  "));

        HTMLTableCellElement td15 = (HTMLTableCellElement) doc.createElement("td");
                    tr5.appendChild(td15);
                    td15.setAttribute("bgcolor", "#EEEEFF");
                    td15.setAttribute("class", CLASS_NavBarCell1);
                    td15.appendChild(createTextNode("    "));

        HTMLAnchorElement topA11 = (HTMLAnchorElement) doc.createElement("a");
                    td15.appendChild(topA11);
                    topA11.setAttribute("href", "help-doc.html");

        HTMLFontElement font12 = (HTMLFontElement) doc.createElement("font");
                    topA11.appendChild(font12);
                    font12.setAttribute("class", CLASS_NavBarFont1);

        HTMLElement b10 = (HTMLElement) doc.createElement("b");
                    font12.appendChild(b10);
                    b10.appendChild(createTextNode("Help"));
                    td15.appendChild(createTextNode("\u00c2\u00a0"));
                    tr5.appendChild(createTextNode("\r\n  "));
                    topTab3.appendChild(createTextNode("\r\n"));
                    td10.appendChild(createTextNode("\r\n"));
                    tr4.appendChild(createTextNode("\r\n"));

        // Right-aligned label cell of the bottom bar's first row, matching td7 in the top bar.
        HTMLTableCellElement td16 = (HTMLTableCellElement) doc.createElement("td");
                    tr4.appendChild(td16);
                    td16.setAttribute("align", "right");
                    td16.setAttribute("valign", "top");
                    td16.setAttribute("rowspan", "3");

        HTMLElement em2 = (HTMLElement) doc.createElement("em");
                    td16.appendChild(em2);

                    em2.appendChild(createTextNode("\r\nJavaScript DOM"));
                    td16.appendChild(createTextNode("\r\n"));
                    tr4.appendChild(createTextNode("\r\n"));
                    botTab.appendChild(createTextNode("\r\n\r\n"));

        HTMLTableRowElement tr6 = (HTMLTableRowElement) doc.createElement("tr");
                    botTab.appendChild(tr6);
                    tr6.appendChild(createTextNode("\r\n"));

        HTMLTableCellElement td17 = (HTMLTableCellElement) doc.createElement("td");
                    tr6.appendChild(td17);
                    td17.setAttribute("bgcolor", "white");
                    td17.setAttribute("class", CLASS_NavBarCell2);

        HTMLFontElement font13 = (HTMLFontElement) doc.createElement("font");
                    td17.appendChild(font13);
                    font13.setAttribute("size", "-2");
                    // Same unlinked PREV/NEXT text as the top bar, held in one Text node.
                    font13.appendChild(createTextNode("\r\n\u00c2\u00a0PREV\u00c2\u00a0\r\n\u00c2\u00a0NEXT"));
                    tr6.appendChild(createTextNode("\r\n"));

        HTMLTableCellElement td18 = (HTMLTableCellElement) doc.createElement("td");
                    tr6.appendChild(td18);
                    td18.setAttribute("bgcolor", "white");
                    td18.setAttribute("class", CLASS_NavBarCell2);

        HTMLFontElement font14 = (HTMLFontElement) doc.createElement("font");
                    td18.appendChild(font14);
                    font14.setAttribute("size", "-2");

                    font14.appendChild(createTextNode("\r\n  "));

        // Frame links repeated for the bottom bar with the same href and _top target values as the
        // top ones.
        HTMLAnchorElement topA12 = (HTMLAnchorElement) doc.createElement("a");
                    font14.appendChild(topA12);
                    topA12.setAttribute("href", "index.html");
                    topA12.setAttribute("target", "_top");

        HTMLElement b11 = (HTMLElement) doc.createElement("b");
                    topA12.appendChild(b11);
                    b11.appendChild(createTextNode("FRAMES"));
                    font14.appendChild(createTextNode("  \u00c2\u00a0\r\n\u00c2\u00a0"));

        HTMLAnchorElement topA13 = (HTMLAnchorElement) doc.createElement("a");
                    font14.appendChild(topA13);
                    topA13.setAttribute("href", "index-all.html");
                    topA13.setAttribute("target", "_top");

        HTMLElement b12 = (HTMLElement) doc.createElement("b");
                    topA13.appendChild(b12);
                    b12.appendChild(createTextNode("NO FRAMES"));
                    tr6.appendChild(createTextNode("\r\n"));
                    botTab.appendChild(createTextNode("\r\n"));
                    body.appendChild(createTextNode("\r\n"));
                    body.appendChild(createTextNode("\r\n\r\n"));

                    // Final rule after the bottom navigation table; hr is reassigned once more,
                    // and the earlier rules stay reachable only through body.
                    body.appendChild(hr=(HTMLHRElement) doc.createElement("hr"));
                    body.appendChild(createTextNode("\r\n\r\n"));
                    // Trailing line break after body, still inside html, so the closing html tag
                    // starts on its own line.
                    html.appendChild(createTextNode("\r\n"));
     }

     /**
      * Every Text node in the page is created here, so all of them belong to doc; the method
      * delegates to the document to satisfy DocPage.
      */
     @Override
     public Text createTextNode(String text)
     {
        return doc.createTextNode(text);
     }

     /**
      * Depth-first search in document order for the first Text node under e. A direct Text child
      * is returned at once; otherwise each element child is searched fully before moving to its
      * next sibling. Returns null when e has no Text at any depth, including when e has no
      * children. Example: for the title it returns the one Text child; for body it returns the
      * leading line-break Text, not any label.
      */
     public static Text getFirstText(Element e)
     {
        Node n = e.getFirstChild();
        while( n!=null )
        {
           // Other node kinds that are neither Text nor Element, such as comments, match neither
           // test and are passed over.
           if( n instanceof Text )
              return (Text) n;
           if( n instanceof Element )
           {
              // Recursion depth follows the nesting depth of the tree; the first hit is returned
              // straight up, ending the whole search.
              Text t = getFirstText((Element) n);
              if( t!=null )
                return t;
           }
           n = n.getNextSibling();
        }
        return null;
     }

     /**
      * Removes every child of e while keeping e in place with its attributes; an element that is
      * already empty is left unchanged.
      */
     public static void clearNode(Element e)
     {
        Node n = e.getFirstChild();
        while( n!=null )
        {
           // The first child is read again after each removal because a removed node no longer
           // links to its former siblings, so walking getNextSibling from it would stop after one
           // node.
           e.removeChild(n);
           n = e.getFirstChild();
        }
     }

     /**
      * Returns the live document held in doc, so changes made through it appear in later toString
      * output.
      */
     @Override
     public HTMLDocumentImpl getDocument()
     {
        return doc;
     }

     /**
      * Searches the whole document by name attribute. For example, NAME_navbar_top yields the
      * single top anchor, while a name used nowhere yields an empty list.
      */
     public NodeList getElementsByName(String name)
     {
        return doc.getElementsByName(name);
     }

     /**
      * HTML Element: title
      **/
     public HTMLTitleElement getElementTitle()
     {
        // Returns the reference stored in init rather than looking it up, so it does not depend on
        // the id attribute staying "title".
        return ID_title;
     }
     /**
      * Overwrites the data of the title's first Text node, which drops the surrounding line
      * breaks. The title must still hold a Text node at some depth: after
      * clearNode(getElementTitle()), getFirstText returns null and setData throws
      * NullPointerException.
      */
     public void setTextTitle(String text)
     {
        getFirstText(getElementTitle()).setData(text);
     }

     /**
      * HTML Element: index
      **/
     public HTMLElement getElementIndex()
     {
        // Returns the span stored in init; callers may append nodes to it, and those nodes appear
        // between the two rules.
        return ID_index;
     }
     /**
      * Replaces the first Text found under the span. Appended children land after the initial
      * line-break Text, so that Text stays first while it exists. If the span is cleared and
      * elements are appended, the first Text in document order may lie inside one of them. If none
      * is left, this throws NullPointerException.
      */
     public void setTextIndex(String text)
     {
        getFirstText(getElementIndex()).setData(text);
     }

     /**
      * Serializes the current tree into an in-memory byte buffer, passing no output format, and
      * decodes the bytes with the platform default charset. Returns null instead of markup when
      * serialization throws IOException.
      */
     @Override
     public String toString()
     {
        try
        {
           ByteArrayOutputStream out = new ByteArrayOutputStream();
           HTMLSerializer serializer = new HTMLSerializer(out,null);
           serializer.serialize(doc);
           // Closing a ByteArrayOutputStream has no effect on its buffer, so the bytes can still
           // be read afterwards.
           out.close();
           return out.toString();
        }
        catch(IOException io)
        {
           // The exception detail is dropped, so callers must be ready for null.
           return null;
        }
     }

     /**
      * Builds the page with its default title and empty index and prints the markup to standard
      * output; it prints null if serialization fails.
      */
     public static void main(String[] args)
     {
        IndexAll test = new IndexAll();

        System.out.println(test.toString());
     }

}
