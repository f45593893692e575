/*
 * Tests a number property of the parent's node with an expression. Only the property name and the
 * expression text are serialized. The parsed Expr is a transient cache: setExpression fills it at
 * once, getExpr rebuilds it on demand, and readFields clears it so stale parses are never
 * returned.
 */
package wizard.rule;

import java.io.IOException;
import java.util.Enumeration;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import wizard.expr.Expr;
import wizard.expr.op.Variable;
import wizard.node.NodeDictionary;

/**
 * Tests a number property of the parent's node with an expression in which $$ is the value.
 */
public class NumberComponent extends RuleComponent {

    static final String KIND = "Number";

    private String property = "";
    private String expression = "";
    private transient Expr expr;

    public NumberComponent(RuleComponent parent) {
        super(parent);
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property == null ? "" : property;
        changed();
    }

    public String getExpression() {
        return expression;
    }

    /** Sets the expression text; it must parse. */
    public void setExpression(String expression) {
        // Parsing comes first, so if it throws, both expression and expr keep their previous
        // values.
        Expr e = new Expr(expression);
        // The stored text is the parsed expression's toString, so writeFields saves that form
        // rather than the caller's original text.
        this.expression = e.toString();
        this.expr = e;
        changed();
    }

    /** The parsed expression, made on first request. */
    public Expr getExpr() {
        // expr is transient and cleared by readFields, so it is rebuilt here from the stored text.
        if (expr == null) {
            expr = new Expr(expression);
        }
        return expr;
    }

    public Enumeration<Variable> getVariables() {
        return getExpr().getVariables();
    }

    public Object accept(RuleVisitor visitor) {
        return visitor.visit(this);
    }

    protected String getKind() {
        return KIND;
    }

    protected void writeFields(SerializationOutput out) throws IOException {
        out.writeUTF(property, "property");
        out.writeUTF(expression, "expression");
    }

    protected void readFields(SerializationInput in, NodeDictionary dictionary) throws IOException {
        property = in.readUTF("property");
        expression = in.readUTF("expression");
        // Clearing the cache makes the next getExpr parse the newly read text instead of returning
        // the old expression.
        expr = null;
    }
}
