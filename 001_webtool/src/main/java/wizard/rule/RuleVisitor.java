package wizard.rule;

/**
 * Visits the components of a rule.
 */
public interface RuleVisitor {

    Object visit(RuleFragment c);

    Object visit(NodeComponent c);

    Object visit(OutputComponent c);

    Object visit(CodeComponent c);

    Object visit(NumberComponent c);
}
