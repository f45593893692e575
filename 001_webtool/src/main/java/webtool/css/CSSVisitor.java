/*
 * Declares one visit method for each node kind of the parsed CSS tree, so dispatching through a
 * node picks the method by the node's concrete class without casts. CSSTraversal implements every
 * method with a default walk. An implementer must supply all of them, so adding a node kind means
 * adding a method here and in each implementer.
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

/**
 * Visitor over the parsed CSS tree: each node's accept calls the visit method for its own kind.
 * Property and Descriptor arrive as SimpleDeclaration.
 */
public interface CSSVisitor {
    /**
     * At-rules: charset, font-face, import, media, page, and any at-rule not otherwise recognized.
     */
    void visit(CharSetRule node);

    void visit(FontFaceRule node);

    void visit(ImportRule node);

    void visit(MediaRule node);

    void visit(PageRule node);

    void visit(UnknownAtRule node);

    /**
     * A rule set, made of selectors and their declarations.
     */
    void visit(RuleSet node);

    void visit(SimpleDeclaration node);

    /**
     * Unknown declarations, selectors and at-rules have their own methods, so a visitor can skip
     * or report them apart from well-formed ones.
     */
    void visit(UnknownDeclaration node);

    /**
     * Selector kinds, followed by the restriction kinds.
     */
    void visit(SimpleSelector node);

    void visit(ComboSelector node);

    void visit(UnknownSelector node);

    void visit(AttributeRestriction node);

    void visit(AttributeOpRestriction node);

    void visit(ClassRestriction node);

    void visit(IDRestriction node);

    void visit(PseudoClassRestriction node);

    void visit(PseudoFunctionRestriction node);

    /**
     * Expression kinds, one for each operator form.
     */
    void visit(FunctionExpr node);

    void visit(CommaExpr node);

    void visit(DivExpr node);

    void visit(EqualsExpr node);

    void visit(NoOpExpr node);

    void visit(MinusExpr node);

    void visit(PlusExpr node);

    /**
     * Value kinds, one for each unit or literal form.
     */
    void visit(Angle node);

    void visit(Freq node);

    void visit(HexColor node);

    void visit(Identifier node);

    void visit(Length node);

    void visit(NumberValue node);

    void visit(Percentage node);

    void visit(RGBValue node);

    void visit(StringValue node);

    void visit(Time node);

    void visit(UnicodeRange node);

    void visit(URIValue node);
}
