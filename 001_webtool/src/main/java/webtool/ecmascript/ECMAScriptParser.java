package webtool.ecmascript;

import com.ellelia.java.javacc.ParseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Vector;

import webtool.ecmascript.node.*;

/**
 * Parses JavaScript (ECMAScript 3) into the node tree of webtool.ecmascript.node. Program
 * returns the top level statements. Parentheses are kept as ParenExpr, strings, numbers and
 * regular expressions as written. Semicolons may be left out where ECMAScript inserts them. The
 * statements that the node tree has no type for are read as their nearest form: a try statement
 * gives its blocks, one after another, and "throw e" gives the expression statement "e". action
 * is called with the value of every string literal, so subclasses can look at them (for links,
 * for example).
 */
public class ECMAScriptParser
{
    private static final int EOF = 0;
    private static final int NAME = 1;
    private static final int NUMBER = 2;
    private static final int STRING = 3;
    private static final int REGEXP = 4;
    private static final int PUNCT = 5;

    private static final String[] PUNCTUATORS = {
        ">>>=", "===", "!==", ">>>", "<<=", ">>=", "==", "!=", "<=", ">=", "&&", "||", "++", "--",
        "+=", "-=", "*=", "/=", "%=", "&=", "|=", "^=", "<<", ">>", "{", "}", "(", ")", "[", "]",
        ";", ",", "<", ">", "+", "-", "*", "/", "%", "&", "|", "^", "!", "~", "?", ":", "=", "."
    };

    private final Reader reader;
    private String text;
    private int pos;
    private int line;

    // the current token
    private int kind;
    private String image;
    private int tokenLine;
    private boolean newlineBefore;
    private int previousKind = PUNCT;
    private String previousImage = "(";

    public ECMAScriptParser(Reader reader)
    {
        this.reader = reader;
    }

    public ECMAScriptParser(InputStream stream)
    {
        this(new InputStreamReader(stream));
    }

    /**
     * Called with the value of each string literal, quotes and escapes resolved. Does nothing
     * here.
     */
    public void action(String s)
    {
    }

    /**
     * Parses the whole input.
     *
     * @return the top level statements and function declarations, as Nodes
     */
    public Vector Program() throws ParseException
    {
        try
        {
            StringBuilder buf = new StringBuilder();
            char[] chars = new char[8192];
            int n;
            while ((n = reader.read(chars)) > 0)
                buf.append(chars, 0, n);
            text = buf.toString();
        }
        catch (IOException e)
        {
            throw new ParseException(e.getMessage());
        }
        pos = 0;
        line = 1;
        next();
        Vector<Node> program = new Vector<Node>();
        while (kind != EOF)
            program.add(sourceElement());
        return program;
    }

    // ------------------------------------------------------------------ statements

    private Node sourceElement() throws ParseException
    {
        if (isName("function"))
        {
            int l = tokenLine;
            next();
            String name = expectName();
            return function(name, l);
        }
        return statement();
    }

    private Node function(String name, int l) throws ParseException
    {
        expect("(");
        Vector<Node> parms = new Vector<Node>();
        if (!is(")"))
        {
            do
            {
                int pl = tokenLine;
                parms.add(new VarRef(expectName(), pl));
            }
            while (accept(","));
        }
        expect(")");
        Node body = block();
        return (name != null) ? new FunctionDecl(name, l, parms, body) : new FunctionDecl(l, parms, body);
    }

    private BlockStmt block() throws ParseException
    {
        int l = tokenLine;
        expect("{");
        Vector<Node> body = new Vector<Node>();
        while (!is("}"))
        {
            if (kind == EOF)
                throw error("}");
            body.add(sourceElement());
        }
        int end = tokenLine;
        next();
        return new BlockStmt(body, l, end);
    }

    private Node statement() throws ParseException
    {
        int l = tokenLine;
        if (is("{"))
            return block();
        if (is(";"))
        {
            next();
            return new CompoundStmt(null, l);
        }
        if (kind == NAME)
        {
            String word = image;
            if (word.equals("var"))
            {
                next();
                Vector<Node> vars = variables(true);
                semicolon();
                return new VarStmt(vars, l);
            }
            if (word.equals("if"))
            {
                next();
                expect("(");
                Node cond = expression(true);
                expect(")");
                Node then = statement();
                Node otherwise = null;
                if (isName("else"))
                {
                    next();
                    otherwise = statement();
                }
                return new IfStmt(cond, then, otherwise, l);
            }
            if (word.equals("while"))
            {
                next();
                expect("(");
                Node cond = expression(true);
                expect(")");
                return new WhileStmt(cond, statement(), l);
            }
            if (word.equals("do"))
            {
                next();
                Node body = statement();
                expectName("while");
                expect("(");
                Node cond = new ParenExpr(expression(true), l);
                expect(")");
                accept(";");
                return new DoWhileStmt(cond, body, l);
            }
            if (word.equals("for"))
                return forStatement(l);
            if (word.equals("continue") || word.equals("break"))
            {
                next();
                String label = null;
                if (kind == NAME && !newlineBefore)
                {
                    label = image;
                    next();
                }
                semicolon();
                if (word.equals("break"))
                    return (label != null) ? new BreakStmt(label, l) : new BreakStmt(l);
                return (label != null) ? new ContinueStmt(label, l) : new ContinueStmt(l);
            }
            if (word.equals("return"))
            {
                next();
                Node value = null;
                if (!is(";") && !is("}") && kind != EOF && !newlineBefore)
                    value = expression(true);
                semicolon();
                return new ReturnStmt(value, l);
            }
            if (word.equals("with"))
            {
                next();
                expect("(");
                Node expr = expression(true);
                expect(")");
                return new WithStmt(expr, statement(), l);
            }
            if (word.equals("switch"))
                return switchStatement(l);
            if (word.equals("throw"))
            {
                next();
                Node value = expression(true);
                semicolon();
                return new CompoundStmt(value, l);
            }
            if (word.equals("try"))
                return tryStatement(l);
            if (word.equals("function"))
            {
                next();
                return function(expectName(), l);
            }
            // a labelled statement
            if (!isKeyword(word) && peekIs(":"))
            {
                next();
                next();
                return new LabelStmt(new TextLabel(word), statement(), l);
            }
        }
        Node expr = expression(true);
        semicolon();
        return new CompoundStmt(expr, l);
    }

    private Vector<Node> variables(boolean allowIn) throws ParseException
    {
        Vector<Node> vars = new Vector<Node>();
        do
        {
            int vl = tokenLine;
            String name = expectName();
            Node initial = null;
            if (accept("="))
                initial = assignment(allowIn);
            vars.add(new VarDecl(name, initial, vl));
        }
        while (accept(","));
        return vars;
    }

    private Node forStatement(int l) throws ParseException
    {
        next();
        expect("(");
        Node init = null;
        if (isName("var"))
        {
            int vl = tokenLine;
            next();
            Vector<Node> vars = variables(false);
            init = new VarStmt(vars, vl);
            if (vars.size() == 1 && isName("in"))
            {
                next();
                Node object = expression(true);
                expect(")");
                return new ForInStmt(init, object, statement(), l);
            }
        }
        else if (!is(";"))
        {
            init = expression(false);
            if (isName("in"))
            {
                next();
                Node object = expression(true);
                expect(")");
                return new ForInStmt(init, object, statement(), l);
            }
        }
        expect(";");
        Node test = is(";") ? null : expression(true);
        expect(";");
        Node update = is(")") ? null : expression(true);
        expect(")");
        return new ForStmt(init, test, update, statement(), l);
    }

    private Node switchStatement(int l) throws ParseException
    {
        next();
        expect("(");
        Node index = expression(true);
        expect(")");
        int bl = tokenLine;
        expect("{");
        Vector<Node> body = new Vector<Node>();
        while (!is("}"))
        {
            if (kind == EOF)
                throw error("}");
            body.add(caseClause());
            while (!is("}") && !isName("case") && !isName("default"))
            {
                if (kind == EOF)
                    throw error("}");
                body.add(sourceElement());
            }
        }
        int end = tokenLine;
        next();
        return new SwitchStmt(index, new BlockStmt(body, bl, end), l);
    }

    /**
     * A case or default label with the statement after it; labels in a row nest.
     */
    private Node caseClause() throws ParseException
    {
        int l = tokenLine;
        Label label;
        if (isName("case"))
        {
            next();
            label = new CaseLabel(expression(true));
        }
        else
        {
            expectName("default");
            label = new DefaultLabel();
        }
        expect(":");
        Node stmt;
        if (isName("case") || isName("default"))
            stmt = caseClause();
        else if (is("}"))
            stmt = new CompoundStmt(null, tokenLine);
        else
            stmt = sourceElement();
        return new LabelStmt(label, stmt, l);
    }

    private Node tryStatement(int l) throws ParseException
    {
        next();
        Vector<Node> blocks = new Vector<Node>();
        blocks.add(block());
        if (isName("catch"))
        {
            next();
            expect("(");
            expectName();
            expect(")");
            blocks.add(block());
        }
        if (isName("finally"))
        {
            next();
            blocks.add(block());
        }
        return new BlockStmt(blocks, l, l);
    }

    private void semicolon() throws ParseException
    {
        if (accept(";"))
            return;
        if (is("}") || kind == EOF || newlineBefore)
            return;
        throw error(";");
    }

    // ------------------------------------------------------------------ expressions

    private Node expression(boolean allowIn) throws ParseException
    {
        Node left = assignment(allowIn);
        while (is(","))
        {
            int l = tokenLine;
            next();
            left = new CompoundExpr(left, assignment(allowIn), l);
        }
        return left;
    }

    private Node assignment(boolean allowIn) throws ParseException
    {
        Node left = conditional(allowIn);
        if (kind != PUNCT)
            return left;
        int l = tokenLine;
        String op = image;
        if (op.equals("=")) { next(); return new ModifyExpr(left, assignment(allowIn), l); }
        if (op.equals("+=")) { next(); return new PlusModifyExpr(left, assignment(allowIn), l); }
        if (op.equals("-=")) { next(); return new MinusModifyExpr(left, assignment(allowIn), l); }
        if (op.equals("*=")) { next(); return new MultModifyExpr(left, assignment(allowIn), l); }
        if (op.equals("/=")) { next(); return new DivModifyExpr(left, assignment(allowIn), l); }
        if (op.equals("%=")) { next(); return new ModModifyExpr(left, assignment(allowIn), l); }
        if (op.equals("<<=")) { next(); return new LShiftModifyExpr(left, assignment(allowIn), l); }
        if (op.equals(">>=")) { next(); return new RShiftModifyExpr(left, assignment(allowIn), l); }
        if (op.equals(">>>=")) { next(); return new ZeroRShiftModifyExpr(left, assignment(allowIn), l); }
        if (op.equals("&=")) { next(); return new AndModifyExpr(left, assignment(allowIn), l); }
        if (op.equals("|=")) { next(); return new IorModifyExpr(left, assignment(allowIn), l); }
        if (op.equals("^=")) { next(); return new XorModifyExpr(left, assignment(allowIn), l); }
        return left;
    }

    private Node conditional(boolean allowIn) throws ParseException
    {
        Node cond = binary(0, allowIn);
        if (!is("?"))
            return cond;
        int l = tokenLine;
        next();
        Node then = assignment(true);
        expect(":");
        return new CondExpr(cond, then, assignment(allowIn), l);
    }

    /** The binary operators by level, loosest first. */
    private static final String[][] LEVELS = {
        { "||" }, { "&&" }, { "|" }, { "^" }, { "&" }, { "==", "!=", "===", "!==" },
        { "<", ">", "<=", ">=", "instanceof", "in" }, { "<<", ">>", ">>>" }, { "+", "-" },
        { "*", "/", "%" }
    };

    private Node binary(int level, boolean allowIn) throws ParseException
    {
        if (level == LEVELS.length)
            return unary();
        Node left = binary(level + 1, allowIn);
        while (true)
        {
            String op = binaryOperator(level, allowIn);
            if (op == null)
                return left;
            int l = tokenLine;
            next();
            Node right = binary(level + 1, allowIn);
            left = makeBinary(op, left, right, l);
        }
    }

    private String binaryOperator(int level, boolean allowIn)
    {
        if (kind != PUNCT && kind != NAME)
            return null;
        for (String op : LEVELS[level])
        {
            if (op.equals(image) && (kind == PUNCT) == !Character.isLetter(op.charAt(0)))
            {
                if (op.equals("in") && !allowIn)
                    return null;
                return op;
            }
        }
        return null;
    }

    private Node makeBinary(String op, Node a, Node b, int l)
    {
        switch (op)
        {
        case "||": return new TruthOrExpr(a, b, l);
        case "&&": return new TruthAndExpr(a, b, l);
        case "|": return new BitIorExpr(a, b, l);
        case "^": return new BitXorExpr(a, b, l);
        case "&": return new BitAndExpr(a, b, l);
        case "==": return new EQExpr(a, b, l);
        case "!=": return new NEExpr(a, b, l);
        case "===": return new EEQExpr(a, b, l);
        case "!==": return new NEEExpr(a, b, l);
        case "<": return new LTExpr(a, b, l);
        case ">": return new GTExpr(a, b, l);
        case "<=": return new LEExpr(a, b, l);
        case ">=": return new GEExpr(a, b, l);
        case "instanceof": return new InstanceofExpr(a, b, l);
        case "in": return new InExpr(a, b, l);
        case "<<": return new LShiftExpr(a, b, l);
        case ">>": return new RShiftExpr(a, b, l);
        case ">>>": return new ZeroRShiftExpr(a, b, l);
        case "+": return new PlusExpr(a, b, l);
        case "-": return new MinusExpr(a, b, l);
        case "*": return new MultExpr(a, b, l);
        case "/": return new DivExpr(a, b, l);
        default: return new ModExpr(a, b, l);
        }
    }

    private Node unary() throws ParseException
    {
        int l = tokenLine;
        if (kind == NAME)
        {
            if (image.equals("delete")) { next(); return new DeleteExpr(unary(), l); }
            if (image.equals("void")) { next(); return new VoidExpr(unary(), l); }
            if (image.equals("typeof")) { next(); return new TypeofExpr(unary(), l); }
        }
        else if (kind == PUNCT)
        {
            if (image.equals("++")) { next(); return new PreIncrementExpr(unary(), l); }
            if (image.equals("--")) { next(); return new PreDecrementExpr(unary(), l); }
            if (image.equals("+")) { next(); return new UnaryPlusExpr(unary(), l); }
            if (image.equals("-")) { next(); return new NegateExpr(unary(), l); }
            if (image.equals("~")) { next(); return new BitNotExpr(unary(), l); }
            if (image.equals("!")) { next(); return new TruthNotExpr(unary(), l); }
        }
        Node expr = leftHandSide();
        if (kind == PUNCT && !newlineBefore)
        {
            if (image.equals("++")) { next(); return new PostIncrementExpr(expr, l); }
            if (image.equals("--")) { next(); return new PostDecrementExpr(expr, l); }
        }
        return expr;
    }

    private Node leftHandSide() throws ParseException
    {
        Node expr;
        int l = tokenLine;
        if (isName("new"))
        {
            next();
            Node type = memberOnly();
            Vector<Node> args = null;
            if (is("("))
                args = arguments();
            expr = new NewExpr(type, args, l);
        }
        else
        {
            expr = primary();
        }
        return suffixes(expr, true);
    }

    /**
     * The constructor part of a new expression: a primary with member accesses, no calls.
     */
    private Node memberOnly() throws ParseException
    {
        Node expr;
        int l = tokenLine;
        if (isName("new"))
        {
            next();
            Node type = memberOnly();
            Vector<Node> args = null;
            if (is("("))
                args = arguments();
            expr = new NewExpr(type, args, l);
        }
        else
        {
            expr = primary();
        }
        return suffixes(expr, false);
    }

    private Node suffixes(Node expr, boolean calls) throws ParseException
    {
        while (true)
        {
            int l = tokenLine;
            if (is("."))
            {
                next();
                int nl = tokenLine;
                String name = expectAnyName();
                expr = new ComponentRef(expr, new VarRef(name, nl), l);
            }
            else if (is("["))
            {
                next();
                Node index = expression(true);
                expect("]");
                expr = new ArrayRef(expr, index, l);
            }
            else if (calls && is("("))
            {
                expr = new CallExpr(expr, arguments(), l);
            }
            else
            {
                return expr;
            }
        }
    }

    private Vector<Node> arguments() throws ParseException
    {
        expect("(");
        Vector<Node> args = new Vector<Node>();
        if (!is(")"))
        {
            do
            {
                args.add(assignment(true));
            }
            while (accept(","));
        }
        expect(")");
        return args;
    }

    private Node primary() throws ParseException
    {
        int l = tokenLine;
        String img = image;
        switch (kind)
        {
        case NUMBER:
            next();
            return new NumberConstant(img, l);
        case STRING:
            action(unquote(img));
            next();
            return new StringConstant(img, l);
        case REGEXP:
            next();
            return new RegexpConstant(img, l);
        case NAME:
            if (img.equals("this")) { next(); return new ThisDecl(l); }
            if (img.equals("null")) { next(); return new NullConstant(l); }
            if (img.equals("true")) { next(); return new TrueConstant(l); }
            if (img.equals("false")) { next(); return new FalseConstant(l); }
            if (img.equals("function"))
            {
                next();
                String name = null;
                if (kind == NAME)
                {
                    name = image;
                    next();
                }
                return function(name, l);
            }
            if (isKeyword(img))
                throw error("an expression");
            next();
            return new VarRef(img, l);
        case PUNCT:
            if (img.equals("("))
            {
                next();
                Node inner = expression(true);
                expect(")");
                return new ParenExpr(inner, l);
            }
            if (img.equals("["))
                return arrayLiteral(l);
            if (img.equals("{"))
                return objectLiteral(l);
            break;
        default:
            break;
        }
        throw error("an expression");
    }

    private Node arrayLiteral(int l) throws ParseException
    {
        expect("[");
        Vector<Node> elements = new Vector<Node>();
        while (!is("]"))
        {
            if (is(","))
            {
                // an elision stands for an undefined element
                elements.add(new VarRef("undefined", tokenLine));
                next();
                continue;
            }
            elements.add(assignment(true));
            if (!is("]"))
                expect(",");
        }
        next();
        return new ArrayLiteral(elements, l);
    }

    private Node objectLiteral(int l) throws ParseException
    {
        expect("{");
        Vector<ObjectProperty> properties = new Vector<ObjectProperty>();
        while (!is("}"))
        {
            String name;
            if (kind == NAME || kind == STRING || kind == NUMBER)
            {
                name = image;
                if (kind == STRING)
                    action(unquote(image));
                next();
            }
            else
            {
                throw error("a property name");
            }
            expect(":");
            properties.add(new ObjectProperty(name, assignment(true)));
            if (!is("}"))
            {
                expect(",");
            }
        }
        next();
        return new ObjectLiteral(properties, l);
    }

    // ------------------------------------------------------------------ tokens

    private boolean is(String punct)
    {
        return kind == PUNCT && image.equals(punct);
    }

    private boolean isName(String word)
    {
        return kind == NAME && image.equals(word);
    }

    private boolean accept(String punct) throws ParseException
    {
        if (is(punct))
        {
            next();
            return true;
        }
        return false;
    }

    private void expect(String punct) throws ParseException
    {
        if (!is(punct))
            throw error(punct);
        next();
    }

    private void expectName(String word) throws ParseException
    {
        if (!isName(word))
            throw error(word);
        next();
    }

    private String expectName() throws ParseException
    {
        if (kind != NAME || isKeyword(image))
            throw error("a name");
        String name = image;
        next();
        return name;
    }

    /**
     * A property name after '.', where keywords are allowed too.
     */
    private String expectAnyName() throws ParseException
    {
        if (kind != NAME)
            throw error("a name");
        String name = image;
        next();
        return name;
    }

    private static final String[] KEYWORDS = {
        "break", "case", "catch", "continue", "default", "delete", "do", "else", "finally", "for",
        "function", "if", "in", "instanceof", "new", "return", "switch", "this", "throw", "try",
        "typeof", "var", "void", "while", "with"
    };

    private static boolean isKeyword(String word)
    {
        for (String k : KEYWORDS)
            if (k.equals(word))
                return true;
        return false;
    }

    private ParseException error(String expected)
    {
        String found = (kind == EOF) ? "end of input" : "\"" + image + "\"";
        return new ParseException("Line " + tokenLine + ": expected " + expected + " but found " + found);
    }

    /**
     * @return true when the token after the current one is the given punctuator
     */
    private boolean peekIs(String punct) throws ParseException
    {
        int p = pos;
        int ln = line;
        int k = kind;
        String img = image;
        int tl = tokenLine;
        boolean nl = newlineBefore;
        int pk = previousKind;
        String pi = previousImage;
        next();
        boolean ret = is(punct);
        pos = p;
        line = ln;
        kind = k;
        image = img;
        tokenLine = tl;
        newlineBefore = nl;
        previousKind = pk;
        previousImage = pi;
        return ret;
    }

    private void next() throws ParseException
    {
        if (kind != EOF || image != null)
        {
            previousKind = kind;
            previousImage = image;
        }
        newlineBefore = false;
        skipSpace();
        tokenLine = line;
        int len = text.length();
        if (pos >= len)
        {
            kind = EOF;
            image = "";
            return;
        }
        char c = text.charAt(pos);
        int start = pos;
        if (Character.isJavaIdentifierStart(c))
        {
            while (pos < len && Character.isJavaIdentifierPart(text.charAt(pos)))
                pos++;
            kind = NAME;
            image = text.substring(start, pos);
            return;
        }
        if (Character.isDigit(c) || (c == '.' && pos + 1 < len && Character.isDigit(text.charAt(pos + 1))))
        {
            readNumber();
            kind = NUMBER;
            image = text.substring(start, pos);
            return;
        }
        if (c == '"' || c == '\'')
        {
            pos++;
            while (pos < len && text.charAt(pos) != c)
            {
                char s = text.charAt(pos);
                if (s == '\\')
                    pos++;
                else if (s == '\n')
                    throw new ParseException("Line " + line + ": unterminated string");
                pos++;
            }
            if (pos >= len)
                throw new ParseException("Line " + tokenLine + ": unterminated string");
            pos++;
            kind = STRING;
            image = text.substring(start, pos);
            return;
        }
        if (c == '/' && regexpAllowed())
        {
            readRegexp();
            kind = REGEXP;
            image = text.substring(start, pos);
            return;
        }
        for (String p : PUNCTUATORS)
        {
            if (text.startsWith(p, pos))
            {
                pos += p.length();
                kind = PUNCT;
                image = p;
                return;
            }
        }
        throw new ParseException("Line " + line + ": unexpected character '" + c + "'");
    }

    private boolean regexpAllowed()
    {
        if (previousKind == NUMBER || previousKind == STRING || previousKind == REGEXP)
            return false;
        if (previousKind == NAME)
            return isKeyword(previousImage) && !previousImage.equals("this");
        return !(previousImage.equals(")") || previousImage.equals("]") || previousImage.equals("}"));
    }

    private void readNumber()
    {
        int len = text.length();
        if (text.charAt(pos) == '0' && pos + 1 < len && (text.charAt(pos + 1) == 'x' || text.charAt(pos + 1) == 'X'))
        {
            pos += 2;
            while (pos < len && Character.digit(text.charAt(pos), 16) >= 0)
                pos++;
            return;
        }
        while (pos < len && Character.isDigit(text.charAt(pos)))
            pos++;
        if (pos < len && text.charAt(pos) == '.')
        {
            pos++;
            while (pos < len && Character.isDigit(text.charAt(pos)))
                pos++;
        }
        if (pos < len && (text.charAt(pos) == 'e' || text.charAt(pos) == 'E'))
        {
            int p = pos + 1;
            if (p < len && (text.charAt(p) == '+' || text.charAt(p) == '-'))
                p++;
            if (p < len && Character.isDigit(text.charAt(p)))
            {
                pos = p;
                while (pos < len && Character.isDigit(text.charAt(pos)))
                    pos++;
            }
        }
    }

    private void readRegexp() throws ParseException
    {
        int len = text.length();
        pos++;
        boolean inClass = false;
        while (true)
        {
            if (pos >= len || text.charAt(pos) == '\n')
                throw new ParseException("Line " + line + ": unterminated regular expression");
            char c = text.charAt(pos);
            if (c == '\\')
                pos++;
            else if (c == '[')
                inClass = true;
            else if (c == ']')
                inClass = false;
            else if (c == '/' && !inClass)
                break;
            pos++;
        }
        pos++;
        while (pos < len && Character.isJavaIdentifierPart(text.charAt(pos)))
            pos++;
    }

    /**
     * Skips whitespace and comments, also the HTML comment marks that hide scripts from old
     * browsers ("<!--" and "-->" at the start of a line).
     */
    private void skipSpace()
    {
        int len = text.length();
        while (pos < len)
        {
            char c = text.charAt(pos);
            if (c == '\n')
            {
                line++;
                newlineBefore = true;
                pos++;
            }
            else if (Character.isWhitespace(c) || c == '\u00a0' || c == '\ufeff')
            {
                pos++;
            }
            else if (text.startsWith("//", pos) || text.startsWith("<!--", pos)
                || (text.startsWith("-->", pos) && (newlineBefore || atStart())))
            {
                while (pos < len && text.charAt(pos) != '\n')
                    pos++;
            }
            else if (text.startsWith("/*", pos))
            {
                int end = text.indexOf("*/", pos + 2);
                if (end < 0)
                    end = len - 2;
                for (int i = pos; i < end; i++)
                {
                    if (text.charAt(i) == '\n')
                    {
                        line++;
                        newlineBefore = true;
                    }
                }
                pos = end + 2;
            }
            else
            {
                return;
            }
        }
    }

    private boolean atStart()
    {
        for (int i = pos - 1; i >= 0; i--)
        {
            char c = text.charAt(i);
            if (c == '\n')
                return true;
            if (!Character.isWhitespace(c))
                return false;
        }
        return true;
    }

    /**
     * @return the value of a string literal: the quotes taken away and the escapes resolved
     */
    static String unquote(String literal)
    {
        StringBuilder buf = new StringBuilder(literal.length());
        int end = literal.length() - 1;
        for (int i = 1; i < end; i++)
        {
            char c = literal.charAt(i);
            if (c != '\\' || i + 1 >= end)
            {
                buf.append(c);
                continue;
            }
            char e = literal.charAt(++i);
            switch (e)
            {
            case 'n': buf.append('\n'); break;
            case 't': buf.append('\t'); break;
            case 'r': buf.append('\r'); break;
            case 'b': buf.append('\b'); break;
            case 'f': buf.append('\f'); break;
            case 'v': buf.append('\u000b'); break;
            case '0': buf.append('\0'); break;
            case 'x':
                if (i + 2 < end + 1)
                {
                    try
                    {
                        buf.append((char) Integer.parseInt(literal.substring(i + 1, i + 3), 16));
                        i += 2;
                        break;
                    }
                    catch (NumberFormatException ex)
                    {
                        // not a hex escape: keep the letter
                    }
                }
                buf.append(e);
                break;
            case 'u':
                if (i + 4 < end + 1)
                {
                    try
                    {
                        buf.append((char) Integer.parseInt(literal.substring(i + 1, i + 5), 16));
                        i += 4;
                        break;
                    }
                    catch (NumberFormatException ex)
                    {
                        // not a unicode escape: keep the letter
                    }
                }
                buf.append(e);
                break;
            case '\n':
                break;
            default:
                buf.append(e);
            }
        }
        return buf.toString();
    }
}
