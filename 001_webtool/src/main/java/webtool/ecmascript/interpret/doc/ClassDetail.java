/*
 * Builds one fixed HTML documentation page as an in-memory DOM and serializes it back to markup.
 * The constructor calls init once. init creates every node in document order and stores fourteen
 * of them in the ID_ fields. Callers reach those regions through the getElement accessors. They
 * can overwrite a region's first text node with a setText method, or empty the region with
 * clearNode and then add new content. toString serializes the current tree, so any edit made
 * through these references appears in its output.
 */
package webtool.ecmascript.interpret.doc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.html.dom.HTMLDocumentImpl;
import org.apache.xml.serialize.HTMLSerializer;
import org.w3c.dom.html.HTMLAnchorElement;
import org.w3c.dom.html.HTMLBodyElement;
import org.w3c.dom.html.HTMLDListElement;
import org.w3c.dom.html.HTMLElement;
import org.w3c.dom.html.HTMLFontElement;
import org.w3c.dom.html.HTMLHRElement;
import org.w3c.dom.html.HTMLHeadElement;
import org.w3c.dom.html.HTMLHeadingElement;
import org.w3c.dom.html.HTMLHtmlElement;
import org.w3c.dom.html.HTMLParagraphElement;
import org.w3c.dom.html.HTMLPreElement;
import org.w3c.dom.html.HTMLTableCellElement;
import org.w3c.dom.html.HTMLTableElement;
import org.w3c.dom.html.HTMLTableRowElement;
import org.w3c.dom.html.HTMLTitleElement;

/**
 * Each instance owns one document, and every element reference it hands out lives in that
 * document. Nodes to be inserted into those elements should come from the same document, through
 * getDocument or createTextNode, because DOM appendChild rejects nodes owned by another document.
 */
public class ClassDetail implements DocPage {

    /**
     * This is the owner of every node on the page. It is protected, so subclasses in the hierarchy
     * can reach it, and only init assigns it.
     */
    protected HTMLDocumentImpl doc;

    /**
     * init stores the element that carries the matching id attribute here, so later lookups need
     * no search of the tree. None of the ID_ fields is reassigned after construction.
     */
    private HTMLTitleElement ID_title;
    private HTMLElement ID_interfaceName;
    private HTMLDListElement ID_heirarchy;
    private HTMLDListElement ID_children;
    private HTMLElement ID_subclasses;
    private HTMLDListElement ID_tags;
    private HTMLElement ID_tagList;
    private HTMLElement ID_classDescription;
    private HTMLElement ID_fields;
    private HTMLTableElement ID_fieldSummary;
    private HTMLElement ID_placeInheritedFields;
    private HTMLElement ID_methods;
    private HTMLTableElement ID_methodSummary;
    private HTMLElement ID_placeInheritedMethods;

    /**
     * These are the values of the name attributes that init places on anchors, for use with
     * getElementsByName. prev, next and selflink are each set on two anchors, one in the top bar
     * and one in the bottom bar, so looking one up yields two nodes, while navbar_top yields one.
     */
    public static final String NAME_navbar_top = "navbar_top";
    public static final String NAME_navbar_top_firstrow = "navbar_top_firstrow";
    public static final String NAME_prev = "prev";
    public static final String NAME_next = "next";
    public static final String NAME_selflink = "selflink";
    public static final String NAME_field_summary = "field_summary";
    public static final String NAME_method_summary = "method_summary";
    public static final String NAME_method_detail = "method_detail";
    public static final String NAME_navbar_bottom = "navbar_bottom";
    public static final String NAME_navbar_bottom_firstrow =
        "navbar_bottom_firstrow";

    /**
     * These are the class attribute values that init writes on navigation cells, fonts and table
     * heading rows, and the Rev pair marks the highlighted Class entry. init writes the same
     * strings as literals rather than through these constants, so changing a constant here does
     * not change the generated page.
     */
    public static final String CLASS_NavBarCell1 = "NavBarCell1";
    public static final String CLASS_NavBarFont1 = "NavBarFont1";
    public static final String CLASS_NavBarCell1Rev = "NavBarCell1Rev";
    public static final String CLASS_NavBarFont1Rev = "NavBarFont1Rev";
    public static final String CLASS_NavBarCell2 = "NavBarCell2";
    public static final String CLASS_TableHeadingColor = "TableHeadingColor";

    /**
     * The whole tree is built eagerly, so a new instance already serializes to a complete page,
     * and every getElement accessor returns a non-null element.
     */
    public ClassDetail() {

        init();
    }

    /**
     * Builds the tree top-down, appending each element to its parent before filling it. The
     * whitespace text nodes between elements reproduce the line breaks and indentation of the
     * serialized markup. They are also the first text node of several regions, which decides what
     * the setText methods overwrite. The local variables are reused for one element after another,
     * so each ID_ field has to be assigned right after its element is created, before the variable
     * points somewhere else.
     */
    private void init() {

        // Every createElement call below goes through this HTML document implementation, which
        // returns element objects typed by tag name. That is what lets the casts to
        // HTMLTitleElement, HTMLTableElement and the others succeed.
        this.doc = new HTMLDocumentImpl();
        HTMLHtmlElement e0;
        HTMLElement e1, e2;
        HTMLBodyElement body;
        HTMLTableElement table, table1;
        HTMLTableRowElement tr, tr1;
        HTMLTableCellElement td, td1;
        HTMLElement elem;

        // The root html element is attached directly to the document, and head and body are then
        // appended to it in that order.
        e0 = (HTMLHtmlElement) doc.createElement("html");
        doc.appendChild(e0);
        e0.appendChild(createTextNode("\n"));
        e1 = (HTMLHeadElement) doc.createElement("head");
        e0.appendChild(e1);
        e1.appendChild(createTextNode("\n"));
        // The text node appended to the title below is the title's only child, so it is the node
        // setTextTitle overwrites.
        e2 = (HTMLTitleElement) doc.createElement("title");
        e1.appendChild(e2);
        ID_title = (HTMLTitleElement) e2;
        e2.setAttribute("id", "title");
        e2.appendChild(createTextNode("\nXerces 1.3.1 API: Interface " +
            " HTMLFrameElement\n"));
        e1.appendChild(createTextNode("\n"));
        // From here on, everything visible is appended to body in display order.
        body = (HTMLBodyElement) doc.createElement("body");
        e0.appendChild(body);
        body.setAttribute("bgcolor", "white");
        body.appendChild(createTextNode("\n\n"));
        body.appendChild(createTextNode("\n"));
        // This named anchor marks the top of the page for in-page links. e1 can be reused because
        // the head element needs no further children.
        e1 = (HTMLAnchorElement) doc.createElement("a");
        body.appendChild(e1);
        e1.setAttribute("name", "navbar_top");
        body.appendChild(createTextNode("\n"));
        // This is the top navigation bar, an outer full-width table. Its first row holds a
        // two-column cell with the link strip and a right-aligned cell. Its second row holds the
        // previous/next links and the frames links.
        table = (HTMLTableElement) doc.createElement("table");
        body.appendChild(table);
        table.setAttribute("border", "0");
        table.setAttribute("width", "100%");
        table.setAttribute("cellpadding", "1");
        table.setAttribute("cellspacing", "0");
        table.appendChild(createTextNode("\n"));
        tr = (HTMLTableRowElement) doc.createElement("tr");
        table.appendChild(tr);
        tr.appendChild(createTextNode("\n"));
        td = (HTMLTableCellElement) doc.createElement("td");
        tr.appendChild(td);
        td.setAttribute("colspan", "2");
        td.setAttribute("bgcolor", "#EEEEFF");
        td.setAttribute("class", "NavBarCell1");
        td.appendChild(createTextNode("\n"));
        e1 = (HTMLAnchorElement) doc.createElement("a");
        td.appendChild(e1);
        e1.setAttribute("name", "navbar_top_firstrow");
        td.appendChild(createTextNode("\n"));
        // The inner table is a single centred row of five cells: Overview, Class, Tree, Index and
        // Help.
        table1 = (HTMLTableElement) doc.createElement("table");
        td.appendChild(table1);
        table1.setAttribute("border", "0");
        table1.setAttribute("cellpadding", "0");
        table1.setAttribute("cellspacing", "3");
        table1.appendChild(createTextNode("\n  "));
        tr1 = (HTMLTableRowElement) doc.createElement("tr");
        table1.appendChild(tr1);
        tr1.setAttribute("align", "center");
        tr1.setAttribute("valign", "top");
        tr1.appendChild(createTextNode("\n  "));
        td1 = (HTMLTableCellElement) doc.createElement("td");
        tr1.appendChild(td1);
        td1.setAttribute("bgcolor", "#EEEEFF");
        td1.setAttribute("class", "NavBarCell1");
        td1.appendChild(createTextNode("    "));
        // Each linked cell nests a, font and b in that order. e2 first holds the anchor and is
        // then reused for the bold element, so the anchor's attributes have to be set before e2 is
        // reassigned.
        e2 = (HTMLAnchorElement) doc.createElement("a");
        td1.appendChild(e2);
        // The links are bare relative file names, so they resolve only when this page sits in the
        // same directory as the index pages they name.
        e2.setAttribute("href", "overview-summary.html");
        elem = (HTMLFontElement) doc.createElement("font");
        e2.appendChild(elem);
        elem.setAttribute("class", "NavBarFont1");
        e2 = (HTMLElement) doc.createElement("b");
        elem.appendChild(e2);
        e2.appendChild(createTextNode("Overview"));
        // A non-breaking space after each entry keeps a visible gap between cells, because
        // ordinary whitespace nodes collapse when HTML is rendered.
        td1.appendChild(createTextNode("\u00a0"));
        tr1.appendChild(createTextNode("\n  "));
        // The Class cell stands for the current page, so it gets the Rev classes and a white
        // background, and it has no anchor.
        td1 = (HTMLTableCellElement) doc.createElement("td");
        tr1.appendChild(td1);
        td1.setAttribute("bgcolor", "#FFFFFF");
        td1.setAttribute("class", "NavBarCell1Rev");
        td1.appendChild(createTextNode(" \u00a0"));
        elem = (HTMLFontElement) doc.createElement("font");
        td1.appendChild(elem);
        elem.setAttribute("class", "NavBarFont1Rev");
        e2 = (HTMLElement) doc.createElement("b");
        elem.appendChild(e2);
        e2.appendChild(createTextNode("Class"));
        td1.appendChild(createTextNode("\u00a0"));
        tr1.appendChild(createTextNode("\n  "));
        td1 = (HTMLTableCellElement) doc.createElement("td");
        tr1.appendChild(td1);
        td1.setAttribute("bgcolor", "#EEEEFF");
        td1.setAttribute("class", "NavBarCell1");
        td1.appendChild(createTextNode("    "));
        e2 = (HTMLAnchorElement) doc.createElement("a");
        td1.appendChild(e2);
        e2.setAttribute("href", "overview-tree.html");
        elem = (HTMLFontElement) doc.createElement("font");
        e2.appendChild(elem);
        elem.setAttribute("class", "NavBarFont1");
        e2 = (HTMLElement) doc.createElement("b");
        elem.appendChild(e2);
        e2.appendChild(createTextNode("Tree"));
        td1.appendChild(createTextNode("\u00a0"));
        tr1.appendChild(createTextNode("\n  "));
        td1 = (HTMLTableCellElement) doc.createElement("td");
        tr1.appendChild(td1);
        td1.setAttribute("bgcolor", "#EEEEFF");
        td1.setAttribute("class", "NavBarCell1");
        td1.appendChild(createTextNode("    "));
        e2 = (HTMLAnchorElement) doc.createElement("a");
        td1.appendChild(e2);
        e2.setAttribute("href", "index-all.html");
        elem = (HTMLFontElement) doc.createElement("font");
        e2.appendChild(elem);
        elem.setAttribute("class", "NavBarFont1");
        e2 = (HTMLElement) doc.createElement("b");
        elem.appendChild(e2);
        e2.appendChild(createTextNode("Index"));
        td1.appendChild(createTextNode("\u00a0"));
        tr1.appendChild(createTextNode("\n  "));
        td1 = (HTMLTableCellElement) doc.createElement("td");
        tr1.appendChild(td1);
        td1.setAttribute("bgcolor", "#EEEEFF");
        td1.setAttribute("class", "NavBarCell1");
        td1.appendChild(createTextNode("    "));
        e2 = (HTMLAnchorElement) doc.createElement("a");
        td1.appendChild(e2);
        e2.setAttribute("href", "help-doc.html");
        elem = (HTMLFontElement) doc.createElement("font");
        e2.appendChild(elem);
        elem.setAttribute("class", "NavBarFont1");
        e2 = (HTMLElement) doc.createElement("b");
        elem.appendChild(e2);
        e2.appendChild(createTextNode("Help"));
        td1.appendChild(createTextNode("\u00a0"));
        tr1.appendChild(createTextNode("\n  "));
        table1.appendChild(createTextNode("\n"));
        td.appendChild(createTextNode("\n"));
        tr.appendChild(createTextNode("\n"));
        // This is the right-hand cell of the first row. Its rowspan lets it extend down beside the
        // following row.
        td = (HTMLTableCellElement) doc.createElement("td");
        tr.appendChild(td);
        td.setAttribute("align", "right");
        td.setAttribute("valign", "top");
        td.setAttribute("rowspan", "3");
        elem = (HTMLElement) doc.createElement("em");
        td.appendChild(elem);
        elem.appendChild(createTextNode("\nJavaScript DOM"));
        td.appendChild(createTextNode("\n"));
        tr.appendChild(createTextNode("\n"));
        table.appendChild(createTextNode("\n\n"));
        // In the second row, the left cell links to the neighbouring class pages and the right
        // cell switches between the framed index and this page alone.
        tr = (HTMLTableRowElement) doc.createElement("tr");
        table.appendChild(tr);
        tr.appendChild(createTextNode("\n"));
        td = (HTMLTableCellElement) doc.createElement("td");
        tr.appendChild(td);
        td.setAttribute("bgcolor", "white");
        td.setAttribute("class", "NavBarCell2");
        elem = (HTMLFontElement) doc.createElement("font");
        td.appendChild(elem);
        // Font size -2 makes these links smaller than the rest of the bar.
        elem.setAttribute("size", "-2");
        elem.appendChild(createTextNode("\n\u00a0"));
        // These anchors carry both a name and an href, so they are links and can also be found
        // with getElementsByName.
        e2 = (HTMLAnchorElement) doc.createElement("a");
        elem.appendChild(e2);
        e2.setAttribute("name", "prev");
        // Four ../ steps climb four directories from the page's own location, then descend into
        // org/w3c/dom/html.
        e2.setAttribute("href",
            "../../../../org/w3c/dom/html/HTMLFormElement.html");
        e1 = (HTMLElement) doc.createElement("b");
        e2.appendChild(e1);
        e1.appendChild(createTextNode("PREV CLASS"));
        elem.appendChild(createTextNode("\u00a0\n\u00a0"));
        e2 = (HTMLAnchorElement) doc.createElement("a");
        elem.appendChild(e2);
        e2.setAttribute("name", "next");
        e2.setAttribute("href",
            "../../../../org/w3c/dom/html/HTMLFrameSetElement.html");
        e1 = (HTMLElement) doc.createElement("b");
        e2.appendChild(e1);
        e1.appendChild(createTextNode("NEXT CLASS"));
        tr.appendChild(createTextNode("\n"));
        td = (HTMLTableCellElement) doc.createElement("td");
        tr.appendChild(td);
        td.setAttribute("bgcolor", "white");
        td.setAttribute("class", "NavBarCell2");
        elem = (HTMLFontElement) doc.createElement("font");
        td.appendChild(elem);
        elem.setAttribute("size", "-2");
        elem.appendChild(createTextNode("\n  "));
        e2 = (HTMLAnchorElement) doc.createElement("a");
        elem.appendChild(e2);
        // target _top makes the link replace the whole browser window rather than a single frame.
        e2.setAttribute("href", "index.html");
        e2.setAttribute("target", "_top");
        e1 = (HTMLElement) doc.createElement("b");
        e2.appendChild(e1);
        e1.appendChild(createTextNode("FRAMES"));
        elem.appendChild(createTextNode("  \u00a0\n\u00a0"));
        e2 = (HTMLAnchorElement) doc.createElement("a");
        elem.appendChild(e2);
        e2.setAttribute("name", "selflink");
        e2.setAttribute("href", "HTMLFrameElement.html");
        e2.setAttribute("target", "_top");
        e1 = (HTMLElement) doc.createElement("b");
        e2.appendChild(e1);
        e1.appendChild(createTextNode("NO FRAMES"));
        tr.appendChild(createTextNode("\n"));
        table.appendChild(createTextNode("\n"));
        body.appendChild(createTextNode("\n"));
        body.appendChild(createTextNode("\n\n"));
        // This rule separates the navigation bar from the class heading.
        e1 = (HTMLHRElement) doc.createElement("hr");
        body.appendChild(e1);
        body.appendChild(createTextNode("\n"));
        body.appendChild(createTextNode("\n"));
        e1 = (HTMLHeadingElement) doc.createElement("h2");
        body.appendChild(e1);
        e1.appendChild(createTextNode("\n"));
        // The span inside h2 holds the interface name as its only text node, which
        // setTextInterfaceName replaces directly.
        elem = (HTMLElement) doc.createElement("span");
        e1.appendChild(elem);
        ID_interfaceName = (HTMLElement) elem;
        elem.setAttribute("id", "interfaceName");
        elem.appendChild(createTextNode("HTMLFrameElement"));
        body.appendChild(createTextNode("\n"));
        // The list's first child is the whitespace text appended right after it. That is the node
        // setTextHeirarchy rewrites, not the text inside the pre block.
        e1 = (HTMLDListElement) doc.createElement("dl");
        body.appendChild(e1);
        ID_heirarchy = (HTMLDListElement) e1;
        e1.setAttribute("id", "heirarchy");
        e1.appendChild(createTextNode("\n\n"));
        // pre keeps the spacing of the ancestry diagram. Each deeper level is indented six more
        // columns, two spaces before the first +-- and eight before the second, so any added level
        // needs the same step to stay aligned.
        e2 = (HTMLPreElement) doc.createElement("pre");
        e1.appendChild(e2);
        e2.appendChild(createTextNode("\n"));
        elem = (HTMLAnchorElement) doc.createElement("a");
        e2.appendChild(elem);
        elem.setAttribute("href", "../../java/lang/Object.html");
        elem.appendChild(createTextNode("java.lang.Object"));
        e2.appendChild(createTextNode("\n  |\n  +--"));
        elem = (HTMLAnchorElement) doc.createElement("a");
        e2.appendChild(elem);
        elem.setAttribute("href", "../../java/util/AbstractCollection.html");
        elem.appendChild(createTextNode("java.util.AbstractCollection"));
        e2.appendChild(createTextNode("\n        |\n        +--"));
        // The last entry is bold and unlinked, unlike the ancestors above it.
        elem = (HTMLElement) doc.createElement("b");
        e2.appendChild(elem);
        elem.appendChild(createTextNode("java.util.AbstractSet"));
        e2.appendChild(createTextNode("\n"));
        e1.appendChild(createTextNode("\n\n"));
        // This dd lists three interface links separated by comma text nodes.
        elem = (HTMLElement) doc.createElement("dd");
        e1.appendChild(elem);
        e2 = (HTMLAnchorElement) doc.createElement("a");
        elem.appendChild(e2);
        e2.setAttribute("href", "../../../../org/w3c/dom/Element.html");
        e2.appendChild(createTextNode("Element"));
        elem.appendChild(createTextNode(", "));
        e2 = (HTMLAnchorElement) doc.createElement("a");
        elem.appendChild(e2);
        e2.setAttribute("href",
            "../../../../org/w3c/dom/html/HTMLElement.html");
        e2.appendChild(createTextNode("HTMLElement"));
        elem.appendChild(createTextNode(", "));
        e2 = (HTMLAnchorElement) doc.createElement("a");
        elem.appendChild(e2);
        e2.setAttribute("href", "../../../../org/w3c/dom/Node.html");
        e2.appendChild(createTextNode("Node"));
        e1.appendChild(createTextNode("\n\n"));
        body.appendChild(createTextNode("\n"));
        // This list also starts with a whitespace text node, so setTextChildren changes that node
        // and leaves the heading label and the links alone.
        e1 = (HTMLDListElement) doc.createElement("dl");
        body.appendChild(e1);
        ID_children = (HTMLDListElement) e1;
        e1.setAttribute("id", "children");
        e1.appendChild(createTextNode("\n"));
        elem = (HTMLElement) doc.createElement("dt");
        e1.appendChild(elem);
        e2 = (HTMLElement) doc.createElement("b");
        elem.appendChild(e2);
        e2.appendChild(createTextNode("Direct Known Subclasses:"));
        elem.appendChild(createTextNode(" "));
        // The dd's first child is an anchor, so getFirstText recurses into it.
        // setTextSubclasses("X") therefore changes the visible link text to X while the href still
        // names the old page.
        elem = (HTMLElement) doc.createElement("dd");
        e1.appendChild(elem);
        ID_subclasses = (HTMLElement) elem;
        elem.setAttribute("id", "subclasses");
        e2 = (HTMLAnchorElement) doc.createElement("a");
        elem.appendChild(e2);
        e2.setAttribute("href",
            "../../../../org/apache/html/dom/HTMLFrameElementImpl.html");
        e2.appendChild(createTextNode("HTMLFrameElementImpl"));
        e1.appendChild(createTextNode("\n"));
        body.appendChild(createTextNode("\n\n"));
        // This list has the same shape as the children list. setTextTags reaches only the leading
        // newline, while the tag names sit in the dd captured below.
        e1 = (HTMLDListElement) doc.createElement("dl");
        body.appendChild(e1);
        ID_tags = (HTMLDListElement) e1;
        e1.setAttribute("id", "tags");
        e1.appendChild(createTextNode("\n"));
        elem = (HTMLElement) doc.createElement("dt");
        e1.appendChild(elem);
        e2 = (HTMLElement) doc.createElement("b");
        elem.appendChild(e2);
        e2.appendChild(createTextNode("Represented Tags:"));
        elem.appendChild(createTextNode(" "));
        elem = (HTMLElement) doc.createElement("dd");
        e1.appendChild(elem);
        // The text node is the dd's only child, so setTextTagList("A, B") replaces "IMG, FOO" with
        // "A, B" in place.
        ID_tagList = (HTMLElement) elem;
        elem.setAttribute("id", "tagList");
        elem.appendChild(createTextNode("IMG, FOO"));
        e1.appendChild(createTextNode("\n"));
        body.appendChild(createTextNode("\n\n"));
        // This span wraps a paragraph that holds a single space. getFirstText descends into the
        // paragraph, so setTextClassDescription replaces that space and the new text ends up
        // inside the p.
        elem = (HTMLElement) doc.createElement("span");
        body.appendChild(elem);
        ID_classDescription = (HTMLElement) elem;
        elem.setAttribute("id", "classDescription");
        e2 = (HTMLParagraphElement) doc.createElement("p");
        elem.appendChild(e2);
        e2.appendChild(createTextNode(" "));
        body.appendChild(createTextNode("\n"));
        body.appendChild(createTextNode("\n"));
        e1 = (HTMLHRElement) doc.createElement("hr");
        body.appendChild(e1);
        body.appendChild(createTextNode("\n\n\n"));
        body.appendChild(createTextNode("\n\n"));
        body.appendChild(createTextNode("\n\n"));
        // The fields region is a named anchor followed by a bordered table whose only row is the
        // heading. Rows appended to the table later follow its trailing whitespace nodes.
        elem = (HTMLElement) doc.createElement("span");
        body.appendChild(elem);
        ID_fields = (HTMLElement) elem;
        elem.setAttribute("id", "fields");
        elem.appendChild(createTextNode("\n"));
        e2 = (HTMLAnchorElement) doc.createElement("a");
        elem.appendChild(e2);
        e2.setAttribute("name", "field_summary");
        elem.appendChild(createTextNode("\n"));
        e2 = (HTMLTableElement) doc.createElement("table");
        elem.appendChild(e2);
        // A border of 1 with zero cell spacing draws the summary as a ruled grid across the full
        // page width.
        e2.setAttribute("border", "1");
        e2.setAttribute("cellpadding", "3");
        e2.setAttribute("cellspacing", "0");
        e2.setAttribute("width", "100%");
        ID_fieldSummary = (HTMLTableElement) e2;
        e2.setAttribute("id", "fieldSummary");
        e2.appendChild(createTextNode("\n"));
        // The heading row carries the TableHeadingColor class and a single cell spanning two
        // columns.
        tr = (HTMLTableRowElement) doc.createElement("tr");
        e2.appendChild(tr);
        tr.setAttribute("bgcolor", "#CCCCFF");
        tr.setAttribute("class", "TableHeadingColor");
        tr.appendChild(createTextNode("\n"));
        td = (HTMLTableCellElement) doc.createElement("td");
        tr.appendChild(td);
        td.setAttribute("colspan", "2");
        elem = (HTMLFontElement) doc.createElement("font");
        td.appendChild(elem);
        // The heading text is enlarged and bold, with the same markup as the Methods heading
        // further down.
        elem.setAttribute("size", "+2");
        elem.appendChild(createTextNode("\n"));
        e2 = (HTMLElement) doc.createElement("b");
        elem.appendChild(e2);
        e2.appendChild(createTextNode("Fields"));
        tr.appendChild(createTextNode("\n"));
        // ID_fieldSummary and e2 refer to the same table here. These whitespace nodes come after
        // the heading row in the serialized output.
        ID_fieldSummary.appendChild(createTextNode("\n\n"));
        ID_fieldSummary.appendChild(createTextNode("\n\n"));
        // The non-breaking space after the table keeps visible space before the next section,
        // because a plain newline would collapse.
        ID_fields.appendChild(createTextNode("\n\u00a0\n"));
        body.appendChild(createTextNode("\n\n"));
        // This span holds only a newline. setTextPlaceInheritedFields rewrites that newline, and
        // children appended to the span follow it.
        elem = (HTMLElement) doc.createElement("span");
        body.appendChild(elem);
        ID_placeInheritedFields = (HTMLElement) elem;
        elem.setAttribute("id", "placeInheritedFields");
        elem.appendChild(createTextNode("\n"));
        body.appendChild(createTextNode("\n\n"));
        body.appendChild(createTextNode("\n\n"));
        // The methods region mirrors the fields region, but it has two named anchors,
        // method_summary and method_detail. Both sit before the table, so links to either name
        // land on the same spot.
        elem = (HTMLElement) doc.createElement("span");
        body.appendChild(elem);
        ID_methods = (HTMLElement) elem;
        elem.setAttribute("id", "methods");
        elem.appendChild(createTextNode("\n"));
        e2 = (HTMLAnchorElement) doc.createElement("a");
        elem.appendChild(e2);
        e2.setAttribute("name", "method_summary");
        elem.appendChild(createTextNode("\n"));
        e2 = (HTMLAnchorElement) doc.createElement("a");
        elem.appendChild(e2);
        e2.setAttribute("name", "method_detail");
        elem.appendChild(createTextNode("\n"));
        e2 = (HTMLTableElement) doc.createElement("table");
        elem.appendChild(e2);
        e2.setAttribute("border", "1");
        e2.setAttribute("cellpadding", "3");
        e2.setAttribute("cellspacing", "0");
        e2.setAttribute("width", "100%");
        // This reference is stored before the id attribute is set. Either order gives the same
        // element, because setAttribute changes the existing node.
        ID_methodSummary = (HTMLTableElement) e2;
        e2.setAttribute("id", "methodSummary");
        e2.appendChild(createTextNode("\n"));
        tr = (HTMLTableRowElement) doc.createElement("tr");
        e2.appendChild(tr);
        tr.setAttribute("bgcolor", "#CCCCFF");
        tr.setAttribute("class", "TableHeadingColor");
        tr.appendChild(createTextNode("\n"));
        td = (HTMLTableCellElement) doc.createElement("td");
        tr.appendChild(td);
        td.setAttribute("colspan", "2");
        elem = (HTMLFontElement) doc.createElement("font");
        td.appendChild(elem);
        elem.setAttribute("size", "+2");
        elem.appendChild(createTextNode("\n"));
        e2 = (HTMLElement) doc.createElement("b");
        elem.appendChild(e2);
        e2.appendChild(createTextNode("Methods"));
        tr.appendChild(createTextNode("\n"));
        // These whitespace nodes follow the Methods heading row, and any rows appended later come
        // after them.
        ID_methodSummary.appendChild(createTextNode("\n\n"));
        ID_methodSummary.appendChild(createTextNode("\n"));
        ID_methods.appendChild(createTextNode("\n\u00a0\n"));
        body.appendChild(createTextNode("\n\n"));
        body.appendChild(createTextNode("\n\n"));
        // Like the inherited-fields span, this holds a single newline, which
        // setTextPlaceInheritedMethods overwrites.
        elem = (HTMLElement) doc.createElement("span");
        body.appendChild(elem);
        ID_placeInheritedMethods = (HTMLElement) elem;
        elem.setAttribute("id", "placeInheritedMethods");
        elem.appendChild(createTextNode("\n"));
        body.appendChild(createTextNode("\n\n"));
        body.appendChild(createTextNode("\n\n"));
        body.appendChild(createTextNode("\n\n"));
        body.appendChild(createTextNode("\n\n"));
        body.appendChild(createTextNode("\n"));
        // This rule closes the content area before the bottom navigation bar.
        e1 = (HTMLHRElement) doc.createElement("hr");
        body.appendChild(e1);
        body.appendChild(createTextNode("\n\n"));
        body.appendChild(createTextNode("\n"));
        e1 = (HTMLAnchorElement) doc.createElement("a");
        body.appendChild(e1);
        e1.setAttribute("name", "navbar_bottom");
        body.appendChild(createTextNode("\n"));
        // The bottom bar repeats the top bar node for node, including the prev, next and selflink
        // names. Only the anchors are named navbar_bottom and navbar_bottom_firstrow instead. An
        // edit to one bar has to be repeated in the other to keep them matching.
        table = (HTMLTableElement) doc.createElement("table");
        body.appendChild(table);
        table.setAttribute("border", "0");
        table.setAttribute("width", "100%");
        table.setAttribute("cellpadding", "1");
        table.setAttribute("cellspacing", "0");
        table.appendChild(createTextNode("\n"));
        tr = (HTMLTableRowElement) doc.createElement("tr");
        table.appendChild(tr);
        tr.appendChild(createTextNode("\n"));
        td = (HTMLTableCellElement) doc.createElement("td");
        tr.appendChild(td);
        td.setAttribute("colspan", "2");
        td.setAttribute("bgcolor", "#EEEEFF");
        td.setAttribute("class", "NavBarCell1");
        td.appendChild(createTextNode("\n"));
        e1 = (HTMLAnchorElement) doc.createElement("a");
        td.appendChild(e1);
        e1.setAttribute("name", "navbar_bottom_firstrow");
        td.appendChild(createTextNode("\n"));
        table1 = (HTMLTableElement) doc.createElement("table");
        td.appendChild(table1);
        table1.setAttribute("border", "0");
        table1.setAttribute("cellpadding", "0");
        table1.setAttribute("cellspacing", "3");
        table1.appendChild(createTextNode("\n  "));
        tr1 = (HTMLTableRowElement) doc.createElement("tr");
        table1.appendChild(tr1);
        tr1.setAttribute("align", "center");
        tr1.setAttribute("valign", "top");
        tr1.appendChild(createTextNode("\n  "));
        td1 = (HTMLTableCellElement) doc.createElement("td");
        tr1.appendChild(td1);
        td1.setAttribute("bgcolor", "#EEEEFF");
        td1.setAttribute("class", "NavBarCell1");
        td1.appendChild(createTextNode("    "));
        e2 = (HTMLAnchorElement) doc.createElement("a");
        td1.appendChild(e2);
        e2.setAttribute("href", "overview-summary.html");
        elem = (HTMLFontElement) doc.createElement("font");
        e2.appendChild(elem);
        elem.setAttribute("class", "NavBarFont1");
        e2 = (HTMLElement) doc.createElement("b");
        elem.appendChild(e2);
        e2.appendChild(createTextNode("Overview"));
        td1.appendChild(createTextNode("\u00a0"));
        tr1.appendChild(createTextNode("\n  "));
        td1 = (HTMLTableCellElement) doc.createElement("td");
        tr1.appendChild(td1);
        td1.setAttribute("bgcolor", "#FFFFFF");
        td1.setAttribute("class", "NavBarCell1Rev");
        td1.appendChild(createTextNode(" \u00a0"));
        elem = (HTMLFontElement) doc.createElement("font");
        td1.appendChild(elem);
        elem.setAttribute("class", "NavBarFont1Rev");
        e2 = (HTMLElement) doc.createElement("b");
        elem.appendChild(e2);
        e2.appendChild(createTextNode("Class"));
        td1.appendChild(createTextNode("\u00a0"));
        tr1.appendChild(createTextNode("\n  "));
        td1 = (HTMLTableCellElement) doc.createElement("td");
        tr1.appendChild(td1);
        td1.setAttribute("bgcolor", "#EEEEFF");
        td1.setAttribute("class", "NavBarCell1");
        td1.appendChild(createTextNode("    "));
        e2 = (HTMLAnchorElement) doc.createElement("a");
        td1.appendChild(e2);
        e2.setAttribute("href", "overview-tree.html");
        elem = (HTMLFontElement) doc.createElement("font");
        e2.appendChild(elem);
        elem.setAttribute("class", "NavBarFont1");
        e2 = (HTMLElement) doc.createElement("b");
        elem.appendChild(e2);
        e2.appendChild(createTextNode("Tree"));
        td1.appendChild(createTextNode("\u00a0"));
        tr1.appendChild(createTextNode("\n  "));
        td1 = (HTMLTableCellElement) doc.createElement("td");
        tr1.appendChild(td1);
        td1.setAttribute("bgcolor", "#EEEEFF");
        td1.setAttribute("class", "NavBarCell1");
        td1.appendChild(createTextNode("    "));
        e2 = (HTMLAnchorElement) doc.createElement("a");
        td1.appendChild(e2);
        e2.setAttribute("href", "index-all.html");
        elem = (HTMLFontElement) doc.createElement("font");
        e2.appendChild(elem);
        elem.setAttribute("class", "NavBarFont1");
        e2 = (HTMLElement) doc.createElement("b");
        elem.appendChild(e2);
        e2.appendChild(createTextNode("Index"));
        td1.appendChild(createTextNode("\u00a0"));
        tr1.appendChild(createTextNode("\n  "));
        td1 = (HTMLTableCellElement) doc.createElement("td");
        tr1.appendChild(td1);
        td1.setAttribute("bgcolor", "#EEEEFF");
        td1.setAttribute("class", "NavBarCell1");
        td1.appendChild(createTextNode("    "));
        e2 = (HTMLAnchorElement) doc.createElement("a");
        td1.appendChild(e2);
        e2.setAttribute("href", "help-doc.html");
        elem = (HTMLFontElement) doc.createElement("font");
        e2.appendChild(elem);
        elem.setAttribute("class", "NavBarFont1");
        e2 = (HTMLElement) doc.createElement("b");
        elem.appendChild(e2);
        e2.appendChild(createTextNode("Help"));
        td1.appendChild(createTextNode("\u00a0"));
        tr1.appendChild(createTextNode("\n  "));
        table1.appendChild(createTextNode("\n"));
        td.appendChild(createTextNode("\n"));
        tr.appendChild(createTextNode("\n"));
        td = (HTMLTableCellElement) doc.createElement("td");
        tr.appendChild(td);
        td.setAttribute("align", "right");
        td.setAttribute("valign", "top");
        td.setAttribute("rowspan", "3");
        elem = (HTMLElement) doc.createElement("em");
        td.appendChild(elem);
        elem.appendChild(createTextNode("\nJavaScript DOM"));
        td.appendChild(createTextNode("\n"));
        tr.appendChild(createTextNode("\n"));
        table.appendChild(createTextNode("\n\n"));
        tr = (HTMLTableRowElement) doc.createElement("tr");
        table.appendChild(tr);
        tr.appendChild(createTextNode("\n"));
        td = (HTMLTableCellElement) doc.createElement("td");
        tr.appendChild(td);
        td.setAttribute("bgcolor", "white");
        td.setAttribute("class", "NavBarCell2");
        elem = (HTMLFontElement) doc.createElement("font");
        td.appendChild(elem);
        elem.setAttribute("size", "-2");
        elem.appendChild(createTextNode("\n\u00a0"));
        e2 = (HTMLAnchorElement) doc.createElement("a");
        elem.appendChild(e2);
        e2.setAttribute("name", "prev");
        e2.setAttribute("href",
            "../../../../org/w3c/dom/html/HTMLFormElement.html");
        e1 = (HTMLElement) doc.createElement("b");
        e2.appendChild(e1);
        e1.appendChild(createTextNode("PREV CLASS"));
        elem.appendChild(createTextNode("\u00a0\n\u00a0"));
        e2 = (HTMLAnchorElement) doc.createElement("a");
        elem.appendChild(e2);
        e2.setAttribute("name", "next");
        e2.setAttribute("href",
            "../../../../org/w3c/dom/html/HTMLFrameSetElement.html");
        e1 = (HTMLElement) doc.createElement("b");
        e2.appendChild(e1);
        e1.appendChild(createTextNode("NEXT CLASS"));
        tr.appendChild(createTextNode("\n"));
        td = (HTMLTableCellElement) doc.createElement("td");
        tr.appendChild(td);
        td.setAttribute("bgcolor", "white");
        td.setAttribute("class", "NavBarCell2");
        elem = (HTMLFontElement) doc.createElement("font");
        td.appendChild(elem);
        elem.setAttribute("size", "-2");
        elem.appendChild(createTextNode("\n  "));
        e2 = (HTMLAnchorElement) doc.createElement("a");
        elem.appendChild(e2);
        e2.setAttribute("href", "index.html");
        e2.setAttribute("target", "_top");
        e1 = (HTMLElement) doc.createElement("b");
        e2.appendChild(e1);
        e1.appendChild(createTextNode("FRAMES"));
        elem.appendChild(createTextNode("  \u00a0\n\u00a0"));
        e2 = (HTMLAnchorElement) doc.createElement("a");
        elem.appendChild(e2);
        e2.setAttribute("name", "selflink");
        e2.setAttribute("href", "HTMLFrameElement.html");
        e2.setAttribute("target", "_top");
        e1 = (HTMLElement) doc.createElement("b");
        e2.appendChild(e1);
        e1.appendChild(createTextNode("NO FRAMES"));
        tr.appendChild(createTextNode("\n"));
        // This closes the bottom table. The remaining nodes are only the final rule and the
        // whitespace around it.
        table.appendChild(createTextNode("\n\n"));
        body.appendChild(createTextNode("\n"));
        body.appendChild(createTextNode("\n\n"));
        e1 = (HTMLHRElement) doc.createElement("hr");
        body.appendChild(e1);
        body.appendChild(createTextNode("\n\n"));
        // The trailing newline is the html element's last child, placed after body.
        e0.appendChild(createTextNode("\n"));
    }

    /**
     * Every text node comes from doc, so it can be appended to any element on this page. It is
     * public so that callers filling the regions use the same owner document.
     */
    public org.w3c.dom.Text createTextNode(java.lang.String data) {

        return this.doc.createTextNode(data);
    }

    /**
     * Searches depth-first in document order. It checks each child in turn, returns the child if
     * it is text, and searches inside it if it is an element, moving to the next sibling when that
     * search finds nothing. Other node types are skipped. It returns null when the subtree holds
     * no text, for example after clearNode. Whitespace-only nodes count as text, so for dd>a>"X"
     * the result is X, but for a list that starts with a newline node the result is that newline.
     */
    public static org.w3c.dom.Text getFirstText(org.w3c.dom.Element e) {

        for (org.w3c.dom.Node n = e.getFirstChild();
                n != null; n = n.getNextSibling()) {
            if (n instanceof org.w3c.dom.Text) {
                return (org.w3c.dom.Text) n;
            } else if (n instanceof org.w3c.dom.Element) {
                org.w3c.dom.Text t = getFirstText((org.w3c.dom.Element) n);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /**
     * Takes the first child again after each removal, because removing a child shifts the rest
     * forward; the loop stops when the element is empty. After this, the matching setText method
     * throws NullPointerException, since getFirstText returns null, until new text is added under
     * the element.
     */
    public static void clearNode(org.w3c.dom.Element e) {

        for (org.w3c.dom.Node n = e.getFirstChild();
                n != null; n = e.getFirstChild()) {
            e.removeChild(n);
        }
    }

    /**
     * Returns the live document, so changes made through it show up in toString.
     */
    public org.apache.html.dom.HTMLDocumentImpl getDocument() {

        return doc;
    }

    /**
     * Delegates to the document's lookup by name attribute. With this page's anchors, "prev"
     * yields two elements, one from each navigation bar, and "field_summary" yields one.
     */
    public org.w3c.dom.NodeList getElementsByName(java.lang.String name) {

        return this.doc.getElementsByName(name);
    }

    /**
     * Returns the same element on every call. It stays attached to the page unless a caller
     * removes it.
     */
    public HTMLTitleElement getElementTitle() {

        return ID_title;
    }

    /**
     * Replaces the string of the title's first text node and keeps the node itself. It throws
     * NullPointerException if the title holds no text.
     */
    public void setTextTitle(java.lang.String data) {

        getFirstText(getElementTitle()).setData(data);
    }

    public HTMLElement getElementInterfaceName() {

        return ID_interfaceName;
    }

    /**
     * setTextInterfaceName("Foo") makes the heading span read Foo, since the span has no other
     * text.
     */
    public void setTextInterfaceName(java.lang.String data) {

        getFirstText(getElementInterfaceName()).setData(data);
    }

    public HTMLDListElement getElementHeirarchy() {

        return ID_heirarchy;
    }

    /**
     * The list's first text is the whitespace node before the pre block, so setTextHeirarchy("X")
     * puts X above the diagram and leaves the ancestry listing unchanged.
     */
    public void setTextHeirarchy(java.lang.String data) {

        getFirstText(getElementHeirarchy()).setData(data);
    }

    public HTMLDListElement getElementChildren() {

        return ID_children;
    }

    /**
     * This targets the newline before the dt, so the Direct Known Subclasses label and the links
     * stay, and the new text appears ahead of them.
     */
    public void setTextChildren(java.lang.String data) {

        getFirstText(getElementChildren()).setData(data);
    }

    public HTMLElement getElementSubclasses() {

        return ID_subclasses;
    }

    /**
     * Changes only the visible name of the first subclass link and leaves its href attribute as it
     * was.
     */
    public void setTextSubclasses(java.lang.String data) {

        getFirstText(getElementSubclasses()).setData(data);
    }

    public HTMLDListElement getElementTags() {

        return ID_tags;
    }

    public void setTextTags(java.lang.String data) {

        // Writes into the leading newline of the tags list, ahead of the Represented Tags label.
        getFirstText(getElementTags()).setData(data);
    }

    public HTMLElement getElementTagList() {

        return ID_tagList;
    }

    public void setTextTagList(java.lang.String data) {

        // The dd's single text node is replaced in place, and it is the only text the tag-list
        // element holds.
        getFirstText(getElementTagList()).setData(data);
    }

    public HTMLElement getElementClassDescription() {

        return ID_classDescription;
    }

    public void setTextClassDescription(java.lang.String data) {

        // Descends into the paragraph and replaces its single space, so the description renders
        // inside the p.
        getFirstText(getElementClassDescription()).setData(data);
    }

    public HTMLElement getElementFields() {

        return ID_fields;
    }

    public void setTextFields(java.lang.String data) {

        // The first text here is the newline before the field_summary anchor, so the new text
        // appears above the anchor and the table.
        getFirstText(getElementFields()).setData(data);
    }

    public HTMLTableElement getElementFieldSummary() {

        return ID_fieldSummary;
    }

    public void setTextFieldSummary(java.lang.String data) {

        // This hits the newline placed directly inside the table before the heading row, not any
        // cell text.
        getFirstText(getElementFieldSummary()).setData(data);
    }

    public HTMLElement getElementPlaceInheritedFields() {

        return ID_placeInheritedFields;
    }

    public void setTextPlaceInheritedFields(java.lang.String data) {

        // Rewrites the span's only newline. Elements appended earlier stay after it.
        getFirstText(getElementPlaceInheritedFields()).setData(data);
    }

    public HTMLElement getElementMethods() {

        return ID_methods;
    }

    public void setTextMethods(java.lang.String data) {

        // This targets the newline ahead of the method_summary anchor, so the text appears before
        // both anchors and the table.
        getFirstText(getElementMethods()).setData(data);
    }

    public HTMLTableElement getElementMethodSummary() {

        return ID_methodSummary;
    }

    public void setTextMethodSummary(java.lang.String data) {

        // As with the field summary, this overwrites the table's leading newline, which sits
        // before the heading row.
        getFirstText(getElementMethodSummary()).setData(data);
    }

    public HTMLElement getElementPlaceInheritedMethods() {

        return ID_placeInheritedMethods;
    }

    public void setTextPlaceInheritedMethods(java.lang.String data) {

        // Rewrites the span's single newline, the only text it holds until content is appended.
        getFirstText(getElementPlaceInheritedMethods()).setData(data);
    }

    /**
     * Each call returns a new InheritedFields built with this page's document, the same one that
     * owns the elements the accessors return.
     */
    public InheritedFields createFragmentInheritedFields() {

        return new InheritedFields(this.doc);
    }

    /**
     * Each call returns a new Field built with this page's document.
     */
    public Field createFragmentField() {

        return new Field(this.doc);
    }

    /**
     * Each call returns a new Method built with this page's document.
     */
    public Method createFragmentMethod() {

        return new Method(this.doc);
    }

    /**
     * Serializes the whole current tree, edits included, with a null output format, which leaves
     * the serializer's defaults in place. ByteArrayOutputStream.toString decodes the bytes with
     * the platform default charset, and closing that stream has no effect. If serialization throws
     * IOException, the method returns null rather than throwing, so callers must handle null.
     */
    public String toString() {

        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            HTMLSerializer ser = new HTMLSerializer(out, null);
            ser.serialize(this.doc);
            out.close();
            return out.toString();
        } catch (IOException io) {
            return null;
        }
    }

    /**
     * Prints the page as init builds it, with no edits applied, to show the markup the template
     * produces.
     */
    public static void main(String args[]) {

        ClassDetail test = new ClassDetail();
        System.out.println(test.toString());
    }
}
