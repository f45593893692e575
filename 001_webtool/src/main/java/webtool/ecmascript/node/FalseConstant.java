/*
 * Constant node without a value field; visit dispatches to the FalseConstant overload.
 */
package webtool.ecmascript.node;

public class FalseConstant extends ConstantNode {
    public FalseConstant(int line) {
        super(line);
    }
    
    public void visit(NodeVisitor v) {
        v.visit(this);
    }
}
