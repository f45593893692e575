/*
 * Declares one visit overload per concrete node type, grouped as expressions, statements,
 * declarations and constants. Each node's visit(NodeVisitor) calls v.visit(this), and because this
 * has the node's own static type the compiler picks the matching overload, giving double dispatch
 * without instanceof checks. A new node type needs a new overload here and an implementation in
 * every visitor class; without one, its v.visit(this) call has no matching method.
 */
package webtool.ecmascript.node;

public interface NodeVisitor {
	public void visit(ParenExpr visitable);
	public void visit(UnaryPlusExpr visitable);
	public void visit(NegateExpr visitable);
	public void visit(BitNotExpr visitable);
	public void visit(TruthNotExpr visitable);
	public void visit(PreDecrementExpr visitable);
	public void visit(PreIncrementExpr visitable);
	public void visit(PostDecrementExpr visitable);
	public void visit(PostIncrementExpr visitable);
	public void visit(TruthAndExpr visitable);
	public void visit(TruthOrExpr visitable);
	public void visit(LTExpr visitable);
	public void visit(LEExpr visitable);
	public void visit(GTExpr visitable);
	public void visit(GEExpr visitable);
	public void visit(InstanceofExpr visitable);
	public void visit(InExpr visitable);
	public void visit(EQExpr visitable);
	public void visit(NEExpr visitable);
	public void visit(EEQExpr visitable);
	public void visit(NEEExpr visitable);
	public void visit(CompoundExpr visitable);
	public void visit(BitAndExpr visitable);
	public void visit(BitXorExpr visitable);
	public void visit(BitIorExpr visitable);
	public void visit(PlusExpr visitable);
	public void visit(MinusExpr visitable);
	public void visit(MultExpr visitable);
	public void visit(DivExpr visitable);
	public void visit(ModExpr visitable);
	public void visit(LShiftExpr visitable);
	public void visit(RShiftExpr visitable);
	public void visit(ZeroRShiftExpr visitable);
	public void visit(ModifyExpr visitable);
	public void visit(PlusModifyExpr visitable);
	public void visit(MinusModifyExpr visitable);
	public void visit(MultModifyExpr visitable);
	public void visit(DivModifyExpr visitable);
	public void visit(ModModifyExpr visitable);
	public void visit(AndModifyExpr visitable);
	public void visit(XorModifyExpr visitable);
	public void visit(IorModifyExpr visitable);
	public void visit(LShiftModifyExpr visitable);
	public void visit(RShiftModifyExpr visitable);
	public void visit(ZeroRShiftModifyExpr visitable);
	public void visit(NewExpr visitable);
	public void visit(VarRef visitable);
	public void visit(ArrayRef visitable);
	public void visit(ComponentRef visitable);
	public void visit(CallExpr visitable);
	public void visit(DeleteExpr visitable);
	public void visit(VoidExpr visitable);
	public void visit(TypeofExpr visitable);
	public void visit(CondExpr visitable);

	/**
	 * Statement nodes.
	 */
	public void visit(IfStmt visitable);
	public void visit(LabelStmt visitable);
	public void visit(SwitchStmt visitable);
	public void visit(BlockStmt visitable);
	public void visit(WhileStmt visitable);
	public void visit(ReturnStmt visitable);
	public void visit(CompoundStmt visitable);
	public void visit(DoWhileStmt visitable);
	public void visit(BreakStmt visitable);
	public void visit(ContinueStmt visitable);
	public void visit(WithStmt visitable);
	public void visit(VarStmt visitable);
	public void visit(ForStmt visitable);
	public void visit(ForInStmt visitable);
	
	/**
	 * Declaration nodes, including the implicit this declaration.
	 */
	public void visit(VarDecl visitable);
	public void visit(FunctionDecl visitable);
	public void visit(ThisDecl visitable);

	/**
	 * Literal and constant nodes. ObjectProperty has no overload, so visitors reach property
	 * values through ObjectLiteral.getBody.
	 */
	public void visit(NullConstant visitable);
	public void visit(TrueConstant visitable);
	public void visit(FalseConstant visitable);
	public void visit(StringConstant visitable);
	public void visit(NumberConstant visitable);
	public void visit(ObjectLiteral visitable);
	public void visit(ArrayLiteral visitable);
	public void visit(RegexpConstant visitable);
}
