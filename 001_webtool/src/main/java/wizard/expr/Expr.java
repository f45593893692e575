/*
 * Parses an expression once in the constructor, by recursive descent, into a tree of Double
 * constants, Variable objects and operator arrays. It evaluates that tree on demand against the
 * variables' current values. Each parse level handles one precedence tier and calls the next
 * tighter one, and all levels share the cursor pos. Variables are created while parsing and kept
 * both by name and in first-appearance order. Callers set their values before calling getValue.
 */
package wizard.expr;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import wizard.expr.op.Variable;

/**
 * A numeric expression of a rule, such as "$$ &gt; 3 &amp;&amp; $$ &lt; count". Operators, by rising
 * precedence: ||, &amp;&amp;, == != &lt; &lt;= &gt; &gt;=, + -, * / %, unary - and !. Comparisons and
 * logic give 1 or 0. Names are variables; an expression whose variables have no value has no
 * value. The empty expression and the text "NoValue" are kept as they are.
 */
public class Expr {

    private final String text;
    private final Hashtable<String, Variable> variables = new Hashtable<String, Variable>();
    private final Vector<Variable> order = new Vector<Variable>();
    /**
     * Stays null for the empty text and for "NoValue", so hasValue is false and getValue throws.
     */
    private final Object tree;

    public Expr(String text) {
        this.text = text == null ? "" : text.trim();
        Object t = null;
        if (this.text.length() > 0 && !this.text.equals("NoValue")) {
            pos = 0;
            t = parseOr();
            skip();
            // Text left after a full parse is an error. For example, "1 2" parses 1, stops at '2',
            // and throws "Unexpected '2'".
            if (pos < this.text.length()) {
                throw new IllegalArgumentException("Unexpected '" + this.text.charAt(pos) + "' in " + this.text);
            }
        }
        tree = t;
    }

    public boolean isEmpty() {
        return text.length() == 0;
    }

    /**
     * Each name appears once, in order of first use. "$$ > 3 && $$ < count" gives $$ and then
     * count.
     */
    public Enumeration<Variable> getVariables() {
        return order.elements();
    }

    /** Whether evaluation gives a value: the expression parses and all its variables are set. */
    public boolean hasValue() {
        if (tree == null) {
            return false;
        }
        for (Variable v : order) {
            if (v.getValue() == null) {
                return false;
            }
        }
        return true;
    }

    public double getValue() throws NullExprException {
        if (tree == null) {
            throw new NullExprException(text);
        }
        return eval(tree);
    }

    public String toString() {
        return text;
    }

    // ---- evaluation: a node is Double, Variable or Object[] {op, left, right}

    private double eval(Object node) throws NullExprException {
        if (node instanceof Double) {
            return ((Double)node).doubleValue();
        }
        if (node instanceof Variable) {
            Double d = ((Variable)node).getValue();
            if (d == null) {
                throw new NullExprException(((Variable)node).getName());
            }
            return d.doubleValue();
        }
        Object[] n = (Object[])node;
        String op = (String)n[0];
        if (op.equals("neg")) {
            return -eval(n[1]);
        }
        if (op.equals("!")) {
            return eval(n[1]) == 0.0 ? 1.0 : 0.0;
        }
        double a = eval(n[1]);
        // The right side is evaluated only when needed, so an unset variable there does not throw
        // when the left side is already nonzero. The same holds for && when the left side is zero.
        if (op.equals("||")) {
            return (a != 0.0 || eval(n[2]) != 0.0) ? 1.0 : 0.0;
        }
        if (op.equals("&&")) {
            return (a != 0.0 && eval(n[2]) != 0.0) ? 1.0 : 0.0;
        }
        double b = eval(n[2]);
        switch (op) {
            case "+": return a + b;
            case "-": return a - b;
            case "*": return a * b;
            // This is double arithmetic, so dividing by zero gives Infinity or NaN rather than an
            // exception.
            case "/": return a / b;
            case "%": return a % b;
            case "==": return a == b ? 1.0 : 0.0;
            case "!=": return a != b ? 1.0 : 0.0;
            case "<": return a < b ? 1.0 : 0.0;
            case "<=": return a <= b ? 1.0 : 0.0;
            case ">": return a > b ? 1.0 : 0.0;
            case ">=": return a >= b ? 1.0 : 0.0;
            default: throw new IllegalStateException(op);
        }
    }

    // ---- parsing

    private int pos;

    private void skip() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    private boolean eat(String op) {
        skip();
        // The "!" check keeps unary not from taking the first half of "!=".
        if (text.startsWith(op, pos)) {
            // "<" must not take the first half of "<=", nor "=" of "==".
            if ((op.equals("<") || op.equals(">") || op.equals("!")) && text.startsWith(op + "=", pos)) {
                return false;
            }
            pos += op.length();
            return true;
        }
        return false;
    }

    private Object parseOr() {
        Object left = parseAnd();
        while (eat("||")) {
            // Builds left-associative trees: "a || b || c" becomes {"||", {"||", a, b}, c}.
            left = new Object[] {"||", left, parseAnd()};
        }
        return left;
    }

    private Object parseAnd() {
        Object left = parseCompare();
        while (eat("&&")) {
            left = new Object[] {"&&", left, parseCompare()};
        }
        return left;
    }

    /**
     * Two-character operators are tried before their one-character prefixes.
     */
    private static final String[] COMPARE = {"==", "!=", "<=", ">=", "<", ">"};

    private Object parseCompare() {
        Object left = parseSum();
        boolean more = true;
        // Comparisons chain from the left: "1 < 2 < 3" is (1<2)=1, then 1<3, giving 1.
        while (more) {
            more = false;
            for (String op : COMPARE) {
                if (eat(op)) {
                    left = new Object[] {op, left, parseSum()};
                    more = true;
                    break;
                }
            }
        }
        return left;
    }

    private Object parseSum() {
        Object left = parseProduct();
        while (true) {
            // "5 - 2 - 1" becomes (5-2)-1 = 2.
            if (eat("+")) {
                left = new Object[] {"+", left, parseProduct()};
            } else if (eat("-")) {
                left = new Object[] {"-", left, parseProduct()};
            } else {
                return left;
            }
        }
    }

    private Object parseProduct() {
        Object left = parseUnary();
        while (true) {
            if (eat("*")) {
                left = new Object[] {"*", left, parseUnary()};
            } else if (eat("/")) {
                left = new Object[] {"/", left, parseUnary()};
            } else if (eat("%")) {
                left = new Object[] {"%", left, parseUnary()};
            } else {
                return left;
            }
        }
    }

    private Object parseUnary() {
        // Unary operators bind tighter than *: "-2*3" is (neg 2)*3. They also nest, as in "--x".
        if (eat("-")) {
            return new Object[] {"neg", parseUnary()};
        }
        if (eat("!")) {
            return new Object[] {"!", parseUnary()};
        }
        return parsePrimary();
    }

    private Object parsePrimary() {
        skip();
        if (eat("(")) {
            Object inner = parseOr();
            if (!eat(")")) {
                throw new IllegalArgumentException("')' expected in " + text);
            }
            return inner;
        }
        int start = pos;
        // A run of digits and dots is read as one number. Double.valueOf throws
        // NumberFormatException for a run such as "1.2.3".
        if (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
            while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
                pos++;
            }
            return Double.valueOf(text.substring(start, pos));
        }
        while (pos < text.length()) {
            char c = text.charAt(pos);
            if (Character.isLetterOrDigit(c) || c == '$' || c == '_' || c == '.') {
                pos++;
            } else {
                break;
            }
        }
        // A missing operand stops here. For example, "3 +" reaches the end of the text and throws
        // "Value expected".
        if (start == pos) {
            throw new IllegalArgumentException("Value expected in " + text);
        }
        String name = text.substring(start, pos);
        // Repeated names share one Variable, so setting its value once covers every occurrence.
        Variable v = variables.get(name);
        if (v == null) {
            v = new Variable(name);
            variables.put(name, v);
            order.add(v);
        }
        return v;
    }
}
