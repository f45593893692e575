/*
 * Gives subclasses a pre-order walk over the CSS node tree to hook into. Each visit method first
 * calls action with the node, then calls node.visit(this), which hands this same traversal back to
 * the node so the walk goes on through whatever the node passes to it. Because action receives
 * every node kind as a CSSNode, overriding it alone covers the whole tree. Overriding one visit
 * method instead lets a subclass act only on that kind, before or after calling super.
 */
package webtool.css;

import webtool.css.node.Angle;
import webtool.css.node.AttributeOpRestriction;
import webtool.css.node.AttributeRestriction;
import webtool.css.node.CharSetRule;
import webtool.css.node.ClassRestriction;
import webtool.css.node.ComboSelector;
import webtool.css.node.CommaExpr;
import webtool.css.node.DivExpr;
import webtool.css.node.EqualsExpr;
import webtool.css.node.FontFaceRule;
import webtool.css.node.Freq;
import webtool.css.node.FunctionExpr;
import webtool.css.node.HexColor;
import webtool.css.node.IDRestriction;
import webtool.css.node.Identifier;
import webtool.css.node.ImportRule;
import webtool.css.node.Length;
import webtool.css.node.MediaRule;
import webtool.css.node.MinusExpr;
import webtool.css.node.NoOpExpr;
import webtool.css.node.NumberValue;
import webtool.css.node.PageRule;
import webtool.css.node.Percentage;
import webtool.css.node.PlusExpr;
import webtool.css.node.PseudoClassRestriction;
import webtool.css.node.PseudoFunctionRestriction;
import webtool.css.node.RGBValue;
import webtool.css.node.RuleSet;
import webtool.css.node.SimpleDeclaration;
import webtool.css.node.SimpleSelector;
import webtool.css.node.StringValue;
import webtool.css.node.Time;
import webtool.css.node.URIValue;
import webtool.css.node.UnicodeRange;
import webtool.css.node.UnknownAtRule;
import webtool.css.node.UnknownDeclaration;
import webtool.css.node.UnknownSelector;
import webtool.css.node.CSSNode;

/**
 * Walks a whole CSS tree: every node is first passed to action, then its children are walked.
 * Subclasses override action, or a visit method to act around the walk of a node's children.
 */
public class CSSTraversal implements CSSVisitor {

    /**
     * Called once for each node, before its children are walked. Does nothing here.
     */
    public void action(CSSNode node) {
    }

    /**
     * At-rule kinds: the rule reaches action before anything the node passes back through
     * node.visit.
     */
    public void visit(CharSetRule node) {
        action(node);
        // Without this call the walk stops at this node, so an override that skips super prunes
        // the node's subtree as well as its action call.
        node.visit(this);
    }

    public void visit(FontFaceRule node) {
        action(node);
        node.visit(this);
    }

    public void visit(ImportRule node) {
        action(node);
        node.visit(this);
    }

    public void visit(MediaRule node) {
        action(node);
        node.visit(this);
    }

    public void visit(PageRule node) {
        action(node);
        node.visit(this);
    }

    public void visit(UnknownAtRule node) {
        action(node);
        node.visit(this);
    }

    /**
     * A rule set goes through action first, so work done there is in place before any of its parts
     * is reached.
     */
    public void visit(RuleSet node) {
        action(node);
        node.visit(this);
    }

    /**
     * Well-formed and unknown declarations go through the same two steps, so action sees both.
     */
    public void visit(SimpleDeclaration node) {
        action(node);
        node.visit(this);
    }

    public void visit(UnknownDeclaration node) {
        action(node);
        node.visit(this);
    }

    /**
     * Selector kinds, including selectors that were not recognized.
     */
    public void visit(SimpleSelector node) {
        action(node);
        node.visit(this);
    }

    public void visit(ComboSelector node) {
        action(node);
        node.visit(this);
    }

    public void visit(UnknownSelector node) {
        action(node);
        node.visit(this);
    }

    /**
     * Restriction kinds: attribute, class, ID and pseudo forms each have their own method, so a
     * subclass can override just one of them.
     */
    public void visit(AttributeRestriction node) {
        action(node);
        node.visit(this);
    }

    public void visit(AttributeOpRestriction node) {
        action(node);
        node.visit(this);
    }

    public void visit(ClassRestriction node) {
        action(node);
        node.visit(this);
    }

    public void visit(IDRestriction node) {
        action(node);
        node.visit(this);
    }

    public void visit(PseudoClassRestriction node) {
        action(node);
        node.visit(this);
    }

    public void visit(PseudoFunctionRestriction node) {
        action(node);
        node.visit(this);
    }

    /**
     * Expression kinds, one method per operator form, all following the same action-then-descend
     * order.
     */
    public void visit(FunctionExpr node) {
        action(node);
        node.visit(this);
    }

    public void visit(CommaExpr node) {
        action(node);
        node.visit(this);
    }

    public void visit(DivExpr node) {
        action(node);
        node.visit(this);
    }

    public void visit(EqualsExpr node) {
        action(node);
        node.visit(this);
    }

    public void visit(NoOpExpr node) {
        action(node);
        node.visit(this);
    }

    public void visit(MinusExpr node) {
        action(node);
        node.visit(this);
    }

    public void visit(PlusExpr node) {
        action(node);
        node.visit(this);
    }

    /**
     * Value kinds; whether anything lies below them depends on each node's own visit method.
     */
    public void visit(Angle node) {
        action(node);
        node.visit(this);
    }

    public void visit(Freq node) {
        action(node);
        node.visit(this);
    }

    public void visit(HexColor node) {
        action(node);
        node.visit(this);
    }

    public void visit(Identifier node) {
        action(node);
        node.visit(this);
    }

    public void visit(Length node) {
        action(node);
        node.visit(this);
    }

    public void visit(NumberValue node) {
        action(node);
        node.visit(this);
    }

    public void visit(Percentage node) {
        action(node);
        node.visit(this);
    }

    public void visit(RGBValue node) {
        action(node);
        node.visit(this);
    }

    public void visit(StringValue node) {
        action(node);
        node.visit(this);
    }

    public void visit(Time node) {
        action(node);
        node.visit(this);
    }

    public void visit(UnicodeRange node) {
        action(node);
        node.visit(this);
    }

    public void visit(URIValue node) {
        action(node);
        node.visit(this);
    }
}
