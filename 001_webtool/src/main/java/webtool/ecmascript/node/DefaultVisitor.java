/*
 * Walks an ECMAScript syntax tree depth-first in pre-order. Every visit overload first calls
 * action on the node and descends into its children only when action returns true. Descent goes
 * through each child's own visit(NodeVisitor) method, which calls back into the overload for that
 * child's runtime type, so one instance steers the whole walk. With the default action every
 * reachable node is reached; a subclass overrides action to inspect nodes and returns false to
 * prune a subtree. The walker keeps no state of its own.
 */
package webtool.ecmascript.node;

import java.util.Enumeration;
import java.util.Vector;

public class DefaultVisitor implements NodeVisitor {
    
    /**
     * Hook run on each node before its children. Returning false skips that node's subtree but not
     * its siblings. The base version accepts everything, so a plain DefaultVisitor walks the
     * entire tree.
     */
    protected boolean action(Node n) {
        return true;
    }
    
    /**
     * Unary pattern, repeated below: the single operand is visited only after action accepts the
     * node. getOp is dereferenced without a null check, so these nodes must carry an operand.
     */
    public void visit(ParenExpr n) {
        if (action(n))
            n.getOp().visit(this);
    }
    
    public void visit(UnaryPlusExpr n) {
        if (action(n))
            n.getOp().visit(this);
    }
    
    public void visit(NegateExpr n) {
        if (action(n))
            n.getOp().visit(this);
    }
    
    public void visit(BitNotExpr n) {
        if (action(n))
            n.getOp().visit(this);
    }
    
    public void visit(TruthNotExpr n) {
        if (action(n))
            n.getOp().visit(this);
    }
    
    public void visit(PreDecrementExpr n) {
        if (action(n))
            n.getOp().visit(this);
    }
    
    public void visit(PreIncrementExpr n) {
        if (action(n))
            n.getOp().visit(this);
    }
    
    public void visit(PostDecrementExpr n) {
        if (action(n))
            n.getOp().visit(this);
    }
    
    public void visit(PostIncrementExpr n) {
        if (action(n))
            n.getOp().visit(this);
    }
    
    /**
     * Binary pattern, repeated below: left operand, then right operand. For a && b the calls run
     * as action on the and-node, then a's subtree, then b's subtree, with nothing visited if
     * action returns false.
     */
    public void visit(TruthAndExpr n) {
        if (action(n)) {
            n.getOp1().visit(this);
            n.getOp2().visit(this);
        }
    }
    
    public void visit(TruthOrExpr n) {
        if (action(n)) {
            n.getOp1().visit(this);
            n.getOp2().visit(this);
        }
    }
    
    public void visit(LTExpr n) {
        if (action(n)) {
            n.getOp1().visit(this);
            n.getOp2().visit(this);
        }
    }
    
    public void visit(LEExpr n) {
        if (action(n)) {
            n.getOp1().visit(this);
            n.getOp2().visit(this);
        }
    }
    
    public void visit(GTExpr n) {
        if (action(n)) {
            n.getOp1().visit(this);
            n.getOp2().visit(this);
        }
    }
    
    public void visit(GEExpr n) {
        if (action(n)) {
            n.getOp1().visit(this);
            n.getOp2().visit(this);
        }
    }
    
    public void visit(InstanceofExpr n) {
        if (action(n)) {
            n.getOp1().visit(this);
            n.getOp2().visit(this);
        }
    }
    
    public void visit(InExpr n) {
        if (action(n)) {
            n.getOp1().visit(this);
            n.getOp2().visit(this);
        }
    }
    
    public void visit(EQExpr n) {
        if (action(n)) {
            n.getOp1().visit(this);
            n.getOp2().visit(this);
        }
    }
    
    public void visit(NEExpr n) {
        if (action(n)) {
            n.getOp1().visit(this);
            n.getOp2().visit(this);
        }
    }
    
    public void visit(EEQExpr n) {
        if (action(n)) {
            n.getOp1().visit(this);
            n.getOp2().visit(this);
        }
    }
    
    public void visit(NEEExpr n) {
        if (action(n)) {
            n.getOp1().visit(this);
            n.getOp2().visit(this);
        }
    }
    
    public void visit(CompoundExpr n) {
        if (action(n)) {
            n.getOp1().visit(this);
            n.getOp2().visit(this);
        }
    }
    
    public void visit(BitAndExpr n) {
        if (action(n)) {
            n.getOp1().visit(this);
            n.getOp2().visit(this);
        }
    }
    
    public void visit(BitXorExpr n) {
        if (action(n)) {
            n.getOp1().visit(this);
            n.getOp2().visit(this);
        }
    }
    
    public void visit(BitIorExpr n) {
        if (action(n)) {
            n.getOp1().visit(this);
            n.getOp2().visit(this);
        }
    }
    
    public void visit(PlusExpr n) {
        if (action(n)) {
            n.getOp1().visit(this);
            n.getOp2().visit(this);
        }
    }
    
    public void visit(MinusExpr n) {
        if (action(n)) {
            n.getOp1().visit(this);
            n.getOp2().visit(this);
        }
    }
    
    public void visit(MultExpr n) {
        if (action(n)) {
            n.getOp1().visit(this);
            n.getOp2().visit(this);
        }
    }
    
    public void visit(DivExpr n) {
        if (action(n)) {
            n.getOp1().visit(this);
            n.getOp2().visit(this);
        }
    }
    
    public void visit(ModExpr n) {
        if (action(n)) {
            n.getOp1().visit(this);
            n.getOp2().visit(this);
        }
    }
    
    public void visit(LShiftExpr n) {
        if (action(n)) {
            n.getOp1().visit(this);
            n.getOp2().visit(this);
        }
    }
    
    public void visit(RShiftExpr n) {
        if (action(n)) {
            n.getOp1().visit(this);
            n.getOp2().visit(this);
        }
    }
    
    public void visit(ZeroRShiftExpr n) {
        if (action(n)) {
            n.getOp1().visit(this);
            n.getOp2().visit(this);
        }
    }
    
    /**
     * For the assignment forms the target, op1, is walked before the assigned value, op2.
     */
    public void visit(ModifyExpr n) {
        if (action(n)) {
            n.getOp1().visit(this);
            n.getOp2().visit(this);
        }
    }
    
    public void visit(PlusModifyExpr n) {
        if (action(n)) {
            n.getOp1().visit(this);
            n.getOp2().visit(this);
        }
    }
    
    public void visit(MinusModifyExpr n) {
        if (action(n)) {
            n.getOp1().visit(this);
            n.getOp2().visit(this);
        }
    }
    
    public void visit(MultModifyExpr n) {
        if (action(n)) {
            n.getOp1().visit(this);
            n.getOp2().visit(this);
        }
    }
    
    public void visit(DivModifyExpr n) {
        if (action(n)) {
            n.getOp1().visit(this);
            n.getOp2().visit(this);
        }
    }
    
    public void visit(ModModifyExpr n) {
        if (action(n)) {
            n.getOp1().visit(this);
            n.getOp2().visit(this);
        }
    }
    
    public void visit(AndModifyExpr n) {
        if (action(n)) {
            n.getOp1().visit(this);
            n.getOp2().visit(this);
        }
    }
    
    public void visit(XorModifyExpr n) {
        if (action(n)) {
            n.getOp1().visit(this);
            n.getOp2().visit(this);
        }
    }
    
    public void visit(IorModifyExpr n) {
        if (action(n)) {
            n.getOp1().visit(this);
            n.getOp2().visit(this);
        }
    }
    
    public void visit(LShiftModifyExpr n) {
        if (action(n)) {
            n.getOp1().visit(this);
            n.getOp2().visit(this);
        }
    }
    
    public void visit(RShiftModifyExpr n) {
        if (action(n)) {
            n.getOp1().visit(this);
            n.getOp2().visit(this);
        }
    }
    
    public void visit(ZeroRShiftModifyExpr n) {
        if (action(n)) {
            n.getOp1().visit(this);
            n.getOp2().visit(this);
        }
    }
    
    /**
     * The constructed type is walked first, then each argument in list order.
     */
    public void visit(NewExpr n) {
        if (action(n)) {
            n.getType().visit(this);
            // A null argument vector is allowed and walks nothing further; an empty one does the
            // same.
            if (n.getArgs() != null) {
                Enumeration enumr = n.getArgs().elements();
                while (enumr.hasMoreElements()) {
                    Node n2 = (Node) enumr.nextElement();
                    n2.visit(this);
                }
            }
        }
    }
    
    /**
     * Leaf node: the result of action is ignored because there are no children to skip.
     */
    public void visit(VarRef n) {
        action(n);
    }
    
    public void visit(ArrayRef n) {
        if (action(n)) {
            n.getOp1().visit(this);
            n.getOp2().visit(this);
        }
    }
    
    public void visit(ComponentRef n) {
        if (action(n)) {
            n.getOp1().visit(this);
            n.getOp2().visit(this);
        }
    }
    
    /**
     * The callee is walked first, then the arguments held in op2's vector.
     */
    public void visit(CallExpr n) {
        if (action(n)) {
            n.getOp1().visit(this);
            // The vector may be null; any element it holds must be a Node or the cast fails.
            Vector v = n.getOp2();
            if (v != null) {
                Enumeration enumr = v.elements();
                while (enumr.hasMoreElements()) {
                    Node n2 = (Node) enumr.nextElement();
                    n2.visit(this);
                }
            }
        }
    }
    
    public void visit(DeleteExpr n) {
        if (action(n))
            n.getOp().visit(this);
    }
    
    public void visit(VoidExpr n) {
        if (action(n))
            n.getOp().visit(this);
    }
    
    public void visit(TypeofExpr n) {
        if (action(n))
            n.getOp().visit(this);
    }
    
    /**
     * All three operands are required and are walked in order: condition, first branch, second
     * branch.
     */
    public void visit(CondExpr n) {
        if (action(n)) {
            n.getOp1().visit(this);
            n.getOp2().visit(this);
            n.getOp3().visit(this);
        }
    }
    
    public void visit(IfStmt n) {
        if (action(n)) {
            n.getCond().visit(this);
            n.getThen().visit(this);
            // The else branch is optional; a null one is skipped.
            if (n.getElse() != null)
                n.getElse().visit(this);
        }
    }
    
    /**
     * The switch expression is walked before the body, which may be null.
     */
    public void visit(SwitchStmt n) {
        if (action(n)) {
            n.getIndex().visit(this);
            if (n.getBody() != null)
                n.getBody().visit(this);
        }
    }
    
    /**
     * Only the labelled statement is walked; getLabel is not consulted.
     */
    public void visit(LabelStmt n) {
        if (action(n))
            n.getStmt().visit(this);
    }
    
    /**
     * Statements are walked in body order. A null body, like an empty one, walks nothing.
     */
    public void visit(BlockStmt n) {
        if (action(n)) {
            if (n.getBody() != null) {
                Enumeration enumr = n.getBody().elements();
                while (enumr.hasMoreElements()) {
                    Node n2 = (Node) enumr.nextElement();
                    n2.visit(this);
                }
            }
        }
    }
    
    /**
     * Condition before body; both must be non-null.
     */
    public void visit(WhileStmt n) {
        if (action(n)) {
            n.getCond().visit(this);
            n.getBody().visit(this);
        }
    }
    
    /**
     * A null body is skipped, leaving only the action call.
     */
    public void visit(ReturnStmt n) {
        if (action(n)) {
            if (n.getBody() != null)
                n.getBody().visit(this);
        }
    }
    
    /**
     * Same shape as ReturnStmt: the single body is optional.
     */
    public void visit(CompoundStmt n) {
        if (action(n)) {
            if (n.getBody() != null)
                n.getBody().visit(this);
        }
    }
    
    /**
     * The body is walked before the condition, the reverse of WhileStmt, following the order the
     * two appear in a do-while loop.
     */
    public void visit(DoWhileStmt n) {
        if (action(n)) {
            n.getBody().visit(this);
            n.getCond().visit(this);
        }
    }
    
    /**
     * Like the other leaves below, break and continue only report to action.
     */
    public void visit(BreakStmt n) {
        action(n);
    }
    
    public void visit(ContinueStmt n) {
        action(n);
    }
    
    /**
     * The with object is walked before the body.
     */
    public void visit(WithStmt n) {
        if (action(n)) {
            n.getWith().visit(this);
            n.getBody().visit(this);
        }
    }
    
    /**
     * getVars is used without a null check, so a VarStmt must hold a list.
     */
    public void visit(VarStmt n) {
        if (action(n)) {
            Enumeration enumr=n.getVars().elements();
            while (enumr.hasMoreElements()) {
                // Each element is cast to VarDecl, so the list must hold only declarations. Each
                // one is then walked through visit(VarDecl).
                VarDecl var=(VarDecl)enumr.nextElement();
                var.visit(this);
            }
        }
    }
    
    /**
     * Any of the init, test and update clauses may be null and is then skipped. The body comes
     * last, after all three.
     */
    public void visit(ForStmt n) {
        if (action(n)) {
            if (n.getE1() != null)
                n.getE1().visit(this);
            if (n.getE2() != null)
                n.getE2().visit(this);
            if (n.getE3() != null)
                n.getE3().visit(this);
            n.getBody().visit(this);
        }
    }
    
    /**
     * The loop variable (e1) and iterated object (e2) are each optional, then the body follows.
     */
    public void visit(ForInStmt n) {
        if (action(n)) {
            if (n.getE1() != null)
                n.getE1().visit(this);
            if (n.getE2() != null)
                n.getE2().visit(this);
            n.getBody().visit(this);
        }
    }
    
    /**
     * Only the initializer is walked, when present.
     */
    public void visit(VarDecl n) {
        if (action(n)) {
            if (n.getInitial() != null)
                n.getInitial().visit(this);
        }
    }
    
    /**
     * Only the body is walked; parameter nodes are not visited by this class.
     */
    public void visit(FunctionDecl n) {
        if (action(n))
            n.getBody().visit(this);
    }
    
    /**
     * The this-node has no children here, so only action runs.
     */
    public void visit(ThisDecl n) {
        action(n);
    }
    
    /**
     * Constants have no children, so only action runs and its result is irrelevant.
     */
    public void visit(NullConstant n) {
        action(n);
    }
    
    public void visit(TrueConstant n) {
        action(n);
    }
    
    public void visit(FalseConstant n) {
        action(n);
    }
    
    public void visit(StringConstant n) {
        action(n);
    }
    
    public void visit(RegexpConstant n) {
        action(n);
    }
    
    public void visit(NumberConstant n) {
        action(n);
    }
    
    /**
     * Array and object literals also stop at action; this class does not walk into their contents.
     */
    public void visit(ArrayLiteral n) {
        action(n);
    }
    
    public void visit(ObjectLiteral n) {
        action(n);
    }
    
}
