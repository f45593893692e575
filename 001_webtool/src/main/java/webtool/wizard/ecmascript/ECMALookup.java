/*
 * Receives ECMAScript syntax-tree nodes through one visit overload per node kind and funnels most
 * kinds into four empty hooks. Unary operators go to visitUnaryExpr; binary operators, assignments
 * and array indexing go to visitBinaryExpr; statements go to visitStatement, with branches and
 * while loops passing through visitCondStmt; declarations go to visitDecl. A subclass can react to
 * a whole family by overriding one hook, or to a single kind by overriding its overload. None of
 * these methods descends into child nodes, and test is the entry point that feeds a Node, or the
 * Node behind a NodeProvider, into this visitor.
 */
package webtool.wizard.ecmascript;

import webtool.ecmascript.node.AndModifyExpr;
import webtool.ecmascript.node.ArrayLiteral;
import webtool.ecmascript.node.ArrayRef;
import webtool.ecmascript.node.BinaryExpr;
import webtool.ecmascript.node.BitAndExpr;
import webtool.ecmascript.node.BitIorExpr;
import webtool.ecmascript.node.BitNotExpr;
import webtool.ecmascript.node.BitXorExpr;
import webtool.ecmascript.node.BlockStmt;
import webtool.ecmascript.node.BreakStmt;
import webtool.ecmascript.node.CallExpr;
import webtool.ecmascript.node.ComponentRef;
import webtool.ecmascript.node.CompoundExpr;
import webtool.ecmascript.node.CompoundStmt;
import webtool.ecmascript.node.CondExpr;
import webtool.ecmascript.node.CondStmt;
import webtool.ecmascript.node.ContinueStmt;
import webtool.ecmascript.node.DeclNode;
import webtool.ecmascript.node.DeleteExpr;
import webtool.ecmascript.node.DivExpr;
import webtool.ecmascript.node.DivModifyExpr;
import webtool.ecmascript.node.DoWhileStmt;
import webtool.ecmascript.node.EEQExpr;
import webtool.ecmascript.node.EQExpr;
import webtool.ecmascript.node.FalseConstant;
import webtool.ecmascript.node.ForInStmt;
import webtool.ecmascript.node.ForStmt;
import webtool.ecmascript.node.FunctionDecl;
import webtool.ecmascript.node.GEExpr;
import webtool.ecmascript.node.GTExpr;
import webtool.ecmascript.node.IfStmt;
import webtool.ecmascript.node.InExpr;
import webtool.ecmascript.node.InstanceofExpr;
import webtool.ecmascript.node.IorModifyExpr;
import webtool.ecmascript.node.LEExpr;
import webtool.ecmascript.node.LShiftExpr;
import webtool.ecmascript.node.LShiftModifyExpr;
import webtool.ecmascript.node.LTExpr;
import webtool.ecmascript.node.LabelStmt;
import webtool.ecmascript.node.MinusExpr;
import webtool.ecmascript.node.MinusModifyExpr;
import webtool.ecmascript.node.ModExpr;
import webtool.ecmascript.node.ModModifyExpr;
import webtool.ecmascript.node.ModifyExpr;
import webtool.ecmascript.node.MultExpr;
import webtool.ecmascript.node.MultModifyExpr;
import webtool.ecmascript.node.NEEExpr;
import webtool.ecmascript.node.NEExpr;
import webtool.ecmascript.node.NegateExpr;
import webtool.ecmascript.node.NewExpr;
import webtool.ecmascript.node.Node;
import webtool.ecmascript.node.NodeVisitor;
import webtool.ecmascript.node.NullConstant;
import webtool.ecmascript.node.NumberConstant;
import webtool.ecmascript.node.ObjectLiteral;
import webtool.ecmascript.node.ParenExpr;
import webtool.ecmascript.node.PlusExpr;
import webtool.ecmascript.node.PlusModifyExpr;
import webtool.ecmascript.node.PostDecrementExpr;
import webtool.ecmascript.node.PostIncrementExpr;
import webtool.ecmascript.node.PreDecrementExpr;
import webtool.ecmascript.node.PreIncrementExpr;
import webtool.ecmascript.node.RShiftExpr;
import webtool.ecmascript.node.RShiftModifyExpr;
import webtool.ecmascript.node.RegexpConstant;
import webtool.ecmascript.node.ReturnStmt;
import webtool.ecmascript.node.StmtNode;
import webtool.ecmascript.node.StringConstant;
import webtool.ecmascript.node.SwitchStmt;
import webtool.ecmascript.node.ThisDecl;
import webtool.ecmascript.node.TrueConstant;
import webtool.ecmascript.node.TruthAndExpr;
import webtool.ecmascript.node.TruthNotExpr;
import webtool.ecmascript.node.TruthOrExpr;
import webtool.ecmascript.node.TypeofExpr;
import webtool.ecmascript.node.UnaryExpr;
import webtool.ecmascript.node.UnaryPlusExpr;
import webtool.ecmascript.node.VarDecl;
import webtool.ecmascript.node.VarRef;
import webtool.ecmascript.node.VarStmt;
import webtool.ecmascript.node.VoidExpr;
import webtool.ecmascript.node.WhileStmt;
import webtool.ecmascript.node.WithStmt;
import webtool.ecmascript.node.XorModifyExpr;
import webtool.ecmascript.node.ZeroRShiftExpr;
import webtool.ecmascript.node.ZeroRShiftModifyExpr;
import webtool.wizard.DefaultLookup;
import webtool.wizard.NodeProvider;

/**
 * This is a simple class which dispatches visited ECMAScript
 * nodes to per-kind visit methods.
 */
public class ECMALookup extends DefaultLookup implements NodeVisitor
{
    /**
     * Common hook for every two-operand kind routed below, including the compound assignments and
     * ArrayRef; it is empty here, so binary nodes are ignored unless a subclass overrides it.
     */
    public void visitBinaryExpr( BinaryExpr n )
    {
    }

    /**
     * Common hook for the one-operand kinds, covering the prefix and postfix increments and
     * decrements, the sign and negation operators, parentheses, delete, void and typeof; empty by
     * default.
     */
    public void visitUnaryExpr( UnaryExpr n )
    {
    }

    /**
     * Parentheses are treated as a unary expression, so an override of visitUnaryExpr also sees
     * every parenthesised subexpression.
     */
    public void visit( webtool.ecmascript.node.ParenExpr n )
    {
        visitUnaryExpr( n );
    }

    public void visit( webtool.ecmascript.node.UnaryPlusExpr n )
    {
        visitUnaryExpr( n );
    }
    public void visit( webtool.ecmascript.node.NegateExpr n )
    {
        visitUnaryExpr( n );
    }
    public void visit( webtool.ecmascript.node.BitNotExpr n )
    {
        visitUnaryExpr( n );
    }

    public void visit( webtool.ecmascript.node.TruthNotExpr n )
    {
        visitUnaryExpr( n );
    }

    public void visit( webtool.ecmascript.node.PreDecrementExpr n )
    {
        visitUnaryExpr( n );
    }
    public void visit( webtool.ecmascript.node.PreIncrementExpr n )
    {
        visitUnaryExpr( n );
    }
    public void visit( webtool.ecmascript.node.PostDecrementExpr n )
    {
        visitUnaryExpr( n );
    }
    public void visit( webtool.ecmascript.node.PostIncrementExpr n )
    {
        visitUnaryExpr( n );
    }

    /**
     * The logical, relational, equality, bitwise, arithmetic and shift operators from here on all
     * share the binary hook, so an override of visitBinaryExpr cannot tell them apart without
     * checking the node's type.
     */
    public void visit( TruthAndExpr n )
    {
        visitBinaryExpr( n );
    }
    public void visit( TruthOrExpr n )
    {
        visitBinaryExpr( n );
    }
    public void visit( LTExpr n )
    {
        visitBinaryExpr( n );
    }
    public void visit( LEExpr n )
    {
        visitBinaryExpr( n );
    }
    public void visit( GTExpr n )
    {
        visitBinaryExpr( n );
    }
    public void visit( GEExpr n )
    {
        visitBinaryExpr( n );
    }
    public void visit( InstanceofExpr n )
    {
        visitBinaryExpr( n );
    }
    public void visit( InExpr n )
    {
        visitBinaryExpr( n );
    }
    public void visit( EQExpr n )
    {
        visitBinaryExpr( n );
    }
    public void visit( NEExpr n )
    {
        visitBinaryExpr( n );
    }
    public void visit( EEQExpr n )
    {
        visitBinaryExpr( n );
    }
    public void visit( NEEExpr n )
    {
        visitBinaryExpr( n );
    }
    public void visit( CompoundExpr n )
    {
        visitBinaryExpr( n );
    }
    public void visit( BitAndExpr n )
    {
        visitBinaryExpr( n );
    }
    public void visit( BitXorExpr n )
    {
        visitBinaryExpr( n );
    }
    public void visit( BitIorExpr n )
    {
        visitBinaryExpr( n );
    }
    public void visit( PlusExpr n )
    {
        visitBinaryExpr( n );
    }
    public void visit( MinusExpr n )
    {
        visitBinaryExpr( n );
    }
    public void visit( MultExpr n )
    {
        visitBinaryExpr( n );
    }
    public void visit( DivExpr n )
    {
        visitBinaryExpr( n );
    }
    public void visit( ModExpr n )
    {
        visitBinaryExpr( n );
    }
    public void visit( LShiftExpr n )
    {
        visitBinaryExpr( n );
    }
    public void visit( RShiftExpr n )
    {
        visitBinaryExpr( n );
    }
    public void visit( ZeroRShiftExpr n )
    {
        visitBinaryExpr( n );
    }
    /**
     * Plain assignment and each of the compound assignments that follow are routed to the binary
     * hook as well, not to a hook of their own.
     */
    public void visit( ModifyExpr n )
    {
        visitBinaryExpr( n );
    }
    public void visit( PlusModifyExpr n )
    {
        visitBinaryExpr( n );
    }
    public void visit( MinusModifyExpr n )
    {
        visitBinaryExpr( n );
    }
    public void visit( MultModifyExpr n )
    {
        visitBinaryExpr( n );
    }
    public void visit( DivModifyExpr n )
    {
        visitBinaryExpr( n );
    }
    public void visit( ModModifyExpr n )
    {
        visitBinaryExpr( n );
    }
    public void visit( AndModifyExpr n )
    {
        visitBinaryExpr( n );
    }
    public void visit( XorModifyExpr n )
    {
        visitBinaryExpr( n );
    }
    public void visit( IorModifyExpr n )
    {
        visitBinaryExpr( n );
    }
    public void visit( LShiftModifyExpr n )
    {
        visitBinaryExpr( n );
    }
    public void visit( RShiftModifyExpr n )
    {
        visitBinaryExpr( n );
    }
    public void visit( ZeroRShiftModifyExpr n )
    {
        visitBinaryExpr( n );
    }
    /**
     * NewExpr, VarRef, ComponentRef and CallExpr have empty bodies that reach no hook, so a
     * subclass must override these overloads directly to act on them.
     */
    public void visit( NewExpr n )
    {
    }
    public void visit( VarRef n )
    {
    }
    /**
     * Indexing such as a[i] counts as binary, with the array and the index as its two operands,
     * while ComponentRef below does not.
     */
    public void visit( ArrayRef n )
    {
        visitBinaryExpr( n );
    }
    public void visit( ComponentRef n )
    {
    }
    public void visit( CallExpr n )
    {
    }
    /**
     * delete, void and typeof join the unary hook alongside the arithmetic unary operators.
     */
    public void visit( DeleteExpr n )
    {
        visitUnaryExpr( n );
    }
    public void visit( VoidExpr n )
    {
        visitUnaryExpr( n );
    }
    public void visit( TypeofExpr n )
    {
        visitUnaryExpr( n );
    }

    /**
     * The conditional ?: expression reaches neither the binary nor the unary hook.
     */
    public void visit( CondExpr n )
    {
    }
    /**
     * Final hook for every statement kind, reached either directly or through visitCondStmt; empty
     * by default.
     */
    public void visitStatement( StmtNode s )
    {
    }
    /**
     * Intermediate hook for IfStmt, SwitchStmt, WhileStmt and DoWhileStmt; it forwards to
     * visitStatement, so overriding it without calling super keeps those statements from reaching
     * the general hook.
     */
    public void visitCondStmt( CondStmt n )
    {
        visitStatement( n );
    }
    public void visit( IfStmt n )
    {
        visitCondStmt( n );
    }
    public void visit( LabelStmt n )
    {
        visitStatement( n );
    }
    public void visit( SwitchStmt n )
    {
        visitCondStmt( n );
    }
    public void visit( BlockStmt n )
    {
        visitStatement( n );
    }
    public void visit( WhileStmt n )
    {
        visitCondStmt( n );
    }
    public void visit( ReturnStmt n )
    {
        visitStatement( n );
    }
    public void visit( CompoundStmt n )
    {
        visitStatement( n );
    }
    public void visit( DoWhileStmt n )
    {
        visitCondStmt( n );
    }
    public void visit( BreakStmt n )
    {
        visitStatement( n );
    }
    public void visit( ContinueStmt n )
    {
        visitStatement( n );
    }
    public void visit( WithStmt n )
    {
        visitStatement( n );
    }
    public void visit( VarStmt n )
    {
        visitStatement( n );
    }
    /**
     * ForStmt and ForInStmt skip visitCondStmt and go straight to visitStatement, unlike the while
     * and do-while loops above.
     */
    public void visit( ForStmt n )
    {
        visitStatement( n );
    }
    public void visit( ForInStmt n )
    {
        visitStatement( n );
    }

    /**
     * Hook for the three declaration kinds below: VarDecl, FunctionDecl and ThisDecl.
     */
    public void visitDecl( DeclNode decl )
    {
    }

    public void visit( VarDecl n )
    {
        visitDecl( n );
    }
    public void visit( FunctionDecl n )
    {
        visitDecl( n );
    }
    public void visit( ThisDecl n )
    {
        visitDecl( n );
    }
    /**
     * The null, true, false, string, regular-expression and number constants, and the object and
     * array literals below, all have empty bodies and reach no hook.
     */
    public void visit( NullConstant n )
    {
    }
    public void visit( TrueConstant n )
    {
    }
    public void visit( FalseConstant n )
    {
    }
    public void visit( StringConstant n )
    {
    }
    public void visit( RegexpConstant n )
    {
    }
    public void visit( NumberConstant n )
    {
    }
    public void visit( ObjectLiteral n )
    {
    }
    public void visit( ArrayLiteral n )
    {
    }

    /**
     * This method will test an incoming object to determine if it
     * is a Node, or something which provides a Node.  If the
     * former is the case, the object is vistied by us.
     * If the latter is true, we recursively call ourselves
     * with the node that the object returns.
     */
    protected void test( Object obj )
    {
        // A Node is handed this lookup as its NodeVisitor. A NodeProvider is unwrapped and its
        // getNode result tested again, so a chain of providers is followed until a Node turns up.
        // A null result, or any object that is neither, is silently ignored.
        if ( obj instanceof Node )
            ((Node)obj).visit( this );
        else if ( obj instanceof NodeProvider )
            test( ((NodeProvider)obj).getNode() );
    }
}
