/*
 * Double-dispatch callbacks for the three label kinds: text, case and default.
 */
package webtool.ecmascript.node;

public interface LabelVisitor {
    void visit(TextLabel n);
    void visit(CaseLabel n);
    void visit(DefaultLabel n);
}
