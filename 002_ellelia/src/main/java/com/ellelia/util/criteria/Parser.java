package com.ellelia.util.criteria;

import com.ellelia.util.criteria.ComparisonExpression.ComparisonOperator;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Parser implementation for <i>Criteria</i> expressions.  The parser does not read the input
 * sequentially.  It uses a shift/reduce algorithm to find "terminal" expressions (e.g.,
 * comparison and regexp expressions).  It stitches the terminal expressions together with
 * logical operators by following precedence rules (e.g., 'or' has a lower precedence than
 * 'and').
 * <p>
 * Parser is currently not reusable.  A new instance must be used to parse each block of input
 * text.
 */
public class Parser implements CriteriaParser {

    /** Lexeme indicating that the expression has begun. */
    private static final String EXPRESSION_START_ESCAPE_TOKEN = "[";
    /** Lexeme indicating that the expression has ended. */
    private static final String EXPRESSION_END_ESCAPE_TOKEN = "]";

    /** Equals operator. */
    private static final String EQUALS_OPERATOR = "==";

    /** Operator that indicates that everything matches. */
    private static final String MAGIC_MATCH_ANY_OPERATOR = "*";
    /** Expression that indicates that everything matches. */
    private static final String MATCH_ANY_EXPRESSION =
            String.format("%s%s%s", EXPRESSION_START_ESCAPE_TOKEN, MAGIC_MATCH_ANY_OPERATOR,
                    EXPRESSION_END_ESCAPE_TOKEN);

    /** The input expression text. */
    private final String _expressionText;

    /** A queue of tokens to process. */
    private LinkedList<Token> _tokenQueue;

    /** A stack used to perform the parsing algorithm. */
    private ArrayList<Object> _nodeStack;

    /** A list of tokens that have been moved off the queue and onto the node stack. */
    private ArrayList<Token> _usedTokens;

    /** Indicates whether or not the last call to {@link #reduce} replaced some item(s) in the stack. */
    private boolean _reducedSomething = false;

    /** Token types recognized by this parser. */
    private enum TokenType {
        /**
         * Order matters: the lexer takes the first type, in declaration order, whose pattern
         * matches at the current position.
         */
        WHITESPACE("\\s+"),

        /**
         * The two-character operators come before "<" and ">" in the alternation, so "<=" lexes as
         * one token rather than "<" followed by a stray "=". A new operator here also needs a case
         * in createComparisonOperatorFromToken.
         */
        COMPARISON_OPERATOR("<=|" + Pattern.quote("==") + "|>=|!=|<|>"),
        REGEX_OPERATOR("=~"),
        LIKE_OPERATOR("like"),

        OR_OPERATOR("or"),
        AND_OPERATOR("and"),

        /**
         * Double-quoted text in which a backslash always takes the next character with it, so \"
         * does not end the string. The possessive quantifiers stop the matcher from backtracking.
         */
        STRING("\"([^\"\\\\]++|\\\\.)*+\""),
        /**
         * Slash-delimited pattern with the same escaping rule, so \/ can appear inside.
         * createRegexFromToken strips the slashes and turns \/ back into /.
         */
        REGEX("/([^/\\\\]++|\\\\.)*+/"),
        /**
         * Optional sign, then digits, then an optional fraction and exponent. It matches 3, -2.5,
         * 7. and 1e-3.
         */
        NUMBER("[+-]?\\d+(\\.?\\d*)?([eE][+-]?\\d+)?"),

        LEFT_PAREN(Pattern.quote("(")),
        RIGHT_PAREN(Pattern.quote(")")),

        EXPR_START(Pattern.quote(EXPRESSION_START_ESCAPE_TOKEN)),
        EXPR_END(Pattern.quote(EXPRESSION_END_ESCAPE_TOKEN)),

        MATCH_ANY_OPERATOR(Pattern.quote(MAGIC_MATCH_ANY_OPERATOR));

        private final Pattern _pattern;

        private TokenType(String regex) {
            // Compiled once per type when the enum is initialized and shared by every lexer.
            _pattern = Pattern.compile(regex);
        }

        public Pattern getPattern() {
            return _pattern;
        }
    }

    /**
     * Constructor, which takes a <i>Criteria</i> expression to evaluate.
     *
     * @param expressionText Input text to be evaluated at a later stage.
     */
    public Parser(String expressionText) {
        _expressionText = expressionText;
    }

    /**
     * Parse the <i>Criteria</i> expression text given in the {@link #Parser(String)}
     * constructor.
     *
     * @return An object that holds the input text and the expression parsed from it.
     * @throws ParseException if the input text cannot be parsed.
     */
    @Override
    public ParsedExpression parse() throws ParseException {
        CriteriaExpression expr = null;
        // Only text starting with "[" is lexed. Anything else, including text with brackets
        // further in, is taken whole as the right side of an equality test, so plain text never
        // raises a parse error.
        if (!_expressionText.startsWith(EXPRESSION_START_ESCAPE_TOKEN)) {
            // Treat this case as the equivalent of: [ == <input> ]
            expr = new ComparisonExpression(ComparisonExpression.ComparisonOperator.EQUALS,
                                            new StringValue(_expressionText));
        } else {
            // Tokenize the input.
            _tokenQueue = new Lexer(_expressionText).tokenize();
            // Parse an expression with [ ] delimiters.
            expr = parseDelimitedExpression();
        }
        return new ParsedExpression(_expressionText, expr);
    }

    /**
     * Attempt to parse an expression that should begin with <code>[</code> and end with
     * <code>]</code>.
     *
     * @return A {@code CriteriaExpression} object that represents an expression that had the text
     *      '[' at the beginning and ']' at the end (if successful, otherwise an exception is
     *      raised).
     * @throws ParseException if the input text cannot be parsed or does not begin and end with
     *      the expression delimiters.
     */
    private CriteriaExpression parseDelimitedExpression() throws ParseException {
        //$ASSERTION$: parseDelimitedExpression should only be called when the parser is 
        //$ASSERTION$: currently at the start of a criteria expression.
        
        // Verify that the last token is a ] indicating the end of an expression.
        if (_tokenQueue.getLast().getTokenType() != TokenType.EXPR_END) {
            // The queue is never empty here, because the text starts with "[" and the lexer either
            // produced that token or threw. The end is checked first, so "[== 1" reports missing
            // delimiters at the end of the text.
            throw new ParseException(
                    CriteriaConstants.get("parse.error.missing.expression.delimiters",
                                          EXPRESSION_START_ESCAPE_TOKEN,
                                          EXPRESSION_END_ESCAPE_TOKEN, _expressionText),
                    _expressionText.length());
        }

        // At least the '[' and ']' tokens must be present.
        if (_tokenQueue.size() < 2) {
            throw new ParseException(
                    CriteriaConstants.get("parse.error.unparseable.input", _expressionText), 0);
        }

        // Verify that the first token is a [ indicating the start of an expression.
        if (_tokenQueue.getFirst().getTokenType() != TokenType.EXPR_START) {
            // The check for '[' should have already been performed by parse(), so this
            // code is really just a sanity check.
            throw new ParseException(
                    CriteriaConstants.get("parse.error.unparseable.input", _expressionText), 0);
        }

        // Pop the '[' and ']' off the beginning and end of the list.  This allows parseExpression
        // to work with the contents of the expression only.
        _tokenQueue.removeFirst(); // pop '['
        _tokenQueue.removeLast(); // pop ']'

        CriteriaExpression expr;
        // Empty brackets and a lone "*" both match everything. A "*" next to anything else is
        // never reduced and is rejected as unacceptable input.
        if (_tokenQueue.isEmpty()) {
            // [ ]
            expr = new MatchAnyExpression();
        } else if (_tokenQueue.size() == 1
                && _tokenQueue.peek().getTokenType() == TokenType.MATCH_ANY_OPERATOR) {
            // [ * ]
            expr = new MatchAnyExpression();
        } else {
            // An expression between [ and ].
            expr = parseExpression();
        }

        return expr;
    }

    /**
     * Parse the given token string as a <i>Criteria</i> expression.  Parsing of an expression
     * is done in two phases: <i>shift</i> and <i>reduce</i>.
     * <p>
     * <i>Shift</i> and <i>reduce</i> are methods for moving tokens through a parser.  In fact,
     * a <i>shift</i> is simply the movement of a token from one place to another.  In this case,
     * a <i>shift</i> moves a token from the token queue to the node stack.
     * <p>
     * When some number of nodes in the node stack meet a certain set of criteria, they can be
     * replaced by another node.  This replacement is a <i>reduce</i>.
     *
     * @return A {@code CriteriaExpression} object that represents the contents of the expression.
     * @throws ParseException if the input could not be parsed successfully.
     */
    private CriteriaExpression parseExpression() throws ParseException {
        // A fresh stack and used-token list are made for this run. The token queue is consumed and
        // not restored.
        _nodeStack = new ArrayList<Object>();
        _usedTokens = new ArrayList<Token>(_tokenQueue.size());

        // Process the input as a shift/reduce parser.
        boolean accepted = false;
        // Example, [== "a" or < 3 and > 1]: after 3 the stack holds == "a", or, < 3 with "and"
        // next, so the or waits. Then > 1 reduces with < 3 to an And, and the or finally gives
        // Or(== "a", And(< 3, > 1)).
        while (!accepted) {
            // Perform as many reducing actions as possible.
            do {
                // Reduce runs after every single shift, so each operator is checked against the
                // one token that follows it before anything else is shifted.
                reduce();
            } while (_reducedSomething);

            // If the input queue isn't empty, perform a shift.  Otherwise, if
            // the input queue IS empty, then we have reached the accept state.
            if (_tokenQueue.isEmpty()) {
                // Accept only when every token is consumed and everything has folded into one
                // expression. Leftover tokens, or two adjacent expressions such as [< 1 > 2], are
                // rejected.
                accepted = _nodeStack.size() == 1 && _nodeStack.get(0) instanceof CriteriaExpression;
                // If the input is not acceptable, then the stack will not contain a valid
                // CriteriaExpression at this point.
                if (!accepted) {
                    throw createUnacceptableInputException();
                }
            } else {
                shift();
            }
        }

        return (CriteriaExpression) _nodeStack.get(0);
    }

    /**
     * Perform a <i>shift</i> action.  This method moves a token from the token queue to the
     * node stack.
     */
    private void shift() {
        // Tokens come off the front, so both the stack and _usedTokens keep input order.
        Token next = _tokenQueue.remove();
        _nodeStack.add(next);
        // Add the token to the list of tokens that have been used by the parser (for error
        // reporting).
        _usedTokens.add(next);
    }

    /**
     * Perform a <i>reduce</i> action.  This method determines whether one of the current "rules"
     * applies to the top of the node stack.  If so, it replaces the nodes in the stack with a new
     * node that represents that the rule was applied.
     */
    private void reduce() throws ParseException {
        // Cleared first so that the do/while loop in parseExpression stops once no rule fires.
        _reducedSomething = false;

        // The top 3 nodes in the node stack.
        Object z = getNodeFromStack(0);
        // Missing positions come back null, which hasTokenType and instanceof treat as no match,
        // so rules needing three nodes stay quiet on a short stack.
        Object y = getNodeFromStack(1);
        Object x = getNodeFromStack(2);

        // Lookahead for the or/and precedence check; null at end of input.
        Token peek = _tokenQueue.peek();
        // A comparison operator is unary: it compares the input value with the token right after
        // it, e.g. [< 3]. Because reduce runs after each shift, z is the token shifted right after
        // y, and anything but a string or number there fails at once.
        if (hasTokenType(y, TokenType.COMPARISON_OPERATOR)) {
            if (hasTokenType(z, TokenType.STRING, TokenType.NUMBER)) {
                Token opToken = (Token) y;
                Token valToken = (Token) z;

                ComparisonExpression.ComparisonOperator operator =
                    createComparisonOperatorFromToken(opToken);
                Value v = createValueFromToken(valToken);

                reduceToStack(new ComparisonExpression(operator, v), 2);
            } else {
                throw createUnexpectedTokenException((Token) y, (Token) z);
            }
        } else if (hasTokenType(y, TokenType.LIKE_OPERATOR)) {
            if (hasTokenType(z, TokenType.STRING, TokenType.NUMBER)) {
                Token valToken = (Token) z;
                Value v = createValueFromToken(valToken);
                reduceToStack(new LikeExpression(v), 2);
            } else {
                throw createUnexpectedTokenException((Token) y, (Token) z);
            }
        } else if (hasTokenType(y, TokenType.REGEX_OPERATOR)) {
            // The regex operator takes only a /.../ literal, not a quoted string.
            if (hasTokenType(z, TokenType.REGEX)) {
                Regex re = createRegexFromToken((Token) z);
                reduceToStack(new RegexExpression(re), 2);
            } else {
                throw createUnexpectedTokenException((Token) y, (Token) z);
            }
        } else if (hasTokenType(y, TokenType.AND_OPERATOR)
                   && x instanceof CriteriaExpression
                   && z instanceof CriteriaExpression) {
            // And reduces as soon as both sides are expressions, so a and b and c groups to the
            // left: And(And(a, b), c).
            CriteriaExpression leftExpr = (CriteriaExpression) x;
            CriteriaExpression rightExpr = (CriteriaExpression) z;
            reduceToStack(new AndExpression(leftExpr, rightExpr), 3);
        } else if (hasTokenType(y, TokenType.OR_OPERATOR)
                   && x instanceof CriteriaExpression
                   && z instanceof CriteriaExpression
                   // Or has lower precedence than And.  If the next token
                   // is an And, then this Or shouldn't be reduced (until after
                   // the next token's expression is reduced).
                   && !hasTokenType(peek, TokenType.AND_OPERATOR)) {
            CriteriaExpression leftExpr = (CriteriaExpression) x;
            CriteriaExpression rightExpr = (CriteriaExpression) z;
            reduceToStack(new OrExpression(leftExpr, rightExpr), 3);
        } else if (hasTokenType(x, TokenType.LEFT_PAREN)
                   && y instanceof CriteriaExpression
                   && hasTokenType(z, TokenType.RIGHT_PAREN)) {
            // The parentheses are dropped: the inner expression replaces all three nodes and
            // leaves no node for them in the tree. A paren that never pairs stays on the stack and
            // is later reported as unmatched.
            reduceToStack(y, 3);
        }
    }

    /**
     * Retrieve a node from the stack.  The <tt>indexFromHead</tt> is the distance from the node
     * at the top of the stack.  Note that the node will <i>not</i> be removed from the stack.
     *
     * @param indexFromHead The distance from the top of the stack.
     *
     * @return The node at the given position (<tt>null</tt> if there is no node at that
     *      position).
     */
    private Object getNodeFromStack(int indexFromHead) {
        Object node = null;
        int nodeCount = _nodeStack.size();

        // With stack [a, b, c], index 0 is c and index 2 is a; index 3 gives null.
        if (indexFromHead < nodeCount) {
            node = _nodeStack.get(nodeCount - indexFromHead - 1);
        }

        return node;
    }

    /**
     * Replace some number of nodes in the stack with a new node.
     *
     * @param newNode The new node that will replace the old nodes.
     * @param replacedNodeCount The number of nodes that will be replaced.
     */
    private void reduceToStack(Object newNode, int replacedNodeCount) {
        // Pops from the end, which is the top. Callers pass 2 or 3 only after checking that many
        // nodes matched.
        for (int i = 0; i < replacedNodeCount; i++) {
            _nodeStack.remove(_nodeStack.size() - 1);
        }
        _nodeStack.add(newNode);
        _reducedSomething = true;
    }

    /**
     * Determines whether the given node is a Token with a specific type.
     *
     * @param node A node that may be a Token.
     * @param tts The types of token that are allowed at this location.
     *
     * @return <tt>true</tt> if the node is a Token and its TokenType is one of the given valid
     *      token types.
     */
    private static boolean hasTokenType(Object node, TokenType... tts) {
        boolean result = false;

        // Non-token nodes, including reduced expressions and null, never match.
        if (node instanceof Token) {
            TokenType nodeTokenType = ((Token) node).getTokenType();
            for (TokenType tt : tts) {
                if (nodeTokenType == tt) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Create a comparison operator from a comparison operator token.
     *
     * @param t The comparison operator token.
     *
     * @return A <tt>ComparisonOperator</tt> that matches the given token.
     */
    private static ComparisonOperator createComparisonOperatorFromToken(Token t)
        throws ParseException {

        // These lexemes must stay in step with the COMPARISON_OPERATOR pattern. A lexeme the
        // pattern allows but this chain lacks ends in the exception below.
        ComparisonOperator op = null;
        String operator = t.getLexeme();

        if ("<".equals(operator)) {
            op = ComparisonOperator.LESS_THAN;
        } else if ("<=".equals(operator)) {
            op = ComparisonOperator.LESS_THAN_OR_EQUALS;
        } else if (EQUALS_OPERATOR.equals(operator)) {
            op = ComparisonOperator.EQUALS;
        } else if (">=".equals(operator)) {
            op = ComparisonOperator.GREATER_THAN_OR_EQUALS;
        } else if (">".equals(operator)) {
            op = ComparisonOperator.GREATER_THAN;
        } else if ("!=".equals(operator)) {
            op = ComparisonOperator.NOT_EQUALS;
        }

        // The lexeme is not a recognized comparison operator.
        if (op == null) {
            throw new ParseException(
                    CriteriaConstants.get("parse.error.unrecognized.comparison.operator",
                                          operator), t.getLeftScanIndex());
        }

        return op;
    }

    /**
     * Create a {@code Value} object from a {@code Token} object.
     *
     * @param t A {@code Token} object that is associated with a
     *      comparison value.
     *
     * @return A {@code Value} object that represents t.
     */
    private static Value createValueFromToken(Token t) throws ParseException {
        Value v = null;
        TokenType tt = t.getTokenType();

        if (tt == TokenType.NUMBER) {
            v = ValueUtil.createNumberValueIfPossible(t.getLexeme());
        } else if ( tt == TokenType.STRING) {
            // Strip the surrounding quotes; the STRING pattern guarantees both are present.
            String escaped = t.getLexeme().substring(1, t.getLexeme().length() - 1);
            try {
                String unescaped = unescapeChars(escaped);
                v = new StringValue(unescaped);
            } catch (ParseException e) {
                // Shift the offset from the content back to the full text: token start, plus one
                // for the opening quote, plus the position inside. For "a\q" at index 4, \q sits
                // at content index 1, giving 6.
                throw new ParseException(CriteriaConstants.get("parse.error.unparseable.string",
                                                               escaped, e.getMessage()),
                                         t.getLeftScanIndex() + 1 + e.getErrorOffset());
            }
        }
        if (v == null) {
            throw new ParseException(CriteriaConstants.get("parse.error.cannot.create.value",
                                                           t.getLexeme()), t.getLeftScanIndex());
        }
        return v;
    }

    /**
     * Replace backslash escape sequences in string literal content with the characters they
     * stand for.
     */
    private static String unescapeChars(String escaped) throws ParseException {
        int length = escaped.length();
        StringBuilder buffer = new StringBuilder(length);

        for (int i = 0; i < length; i++) {
            char c = escaped.charAt(i);

            // A backslash as the very last character is copied as is. STRING lexemes never end
            // that way, because the pattern always pairs a backslash with the next character.
            if (c == '\\' && i < length - 1) {
                char next = escaped.charAt(i + 1);

                switch (next) {
                  case '\'' :
                      buffer.append('\'');
                      break;
                  case '"' :
                      buffer.append('"');
                      break;
                  case '\\' :
                      buffer.append('\\');
                      break;
                  case 'b' :
                      buffer.append('\b');
                      break;
                  case 'f' :
                      buffer.append('\f');
                      break;
                  case 'n' :
                      buffer.append('\n');
                      break;
                  case 'r' :
                      buffer.append('\r');
                      break;
                  case 't' :
                      buffer.append('\t');
                      break;
                  default :
                      throw new ParseException(
                              CriteriaConstants.get("parse.error.invalid.escape.sequence",
                                                    escaped.substring(i, i + 2)), i);
                }
                ++i; // Move past the next character, which has been "consumed".
            } else {
                buffer.append(c);
            }
        }

        return buffer.toString();
    }

    /**
     * Creates a {@code Regex} object from a {@code Token} object.  The
     * {@code Token} must represent a valid Java Regular Expression for this call
     * to succeed.
     *
     * @param regexToken A {@code Token} whose type is {@code TokenType.REGEX}.
     *
     * @return A {@code Regex} object that is created from the given
     *      {@code Token}.
     * @throws ParseException if the input is not the string representation of a Regular Expression.
     */
    private static Regex createRegexFromToken(Token regexToken) throws ParseException {
        String lexeme = regexToken.getLexeme();
        // Only \/ is unescaped. Every other backslash passes to Pattern untouched, so /a\/b\d/
        // becomes a/b\d.
        String escaped = lexeme.substring(1, lexeme.length() - 1);
        String unescaped = escaped.replaceAll("\\\\/", "/");
        Regex re = new Regex(unescaped);
        // Attempt an early compile of the regular expression to perform basic validation.
        try {
            // RegexExpression.evaluate turns a syntax error into false, so compiling here is what
            // makes a bad pattern a parse error at the regex's offset.
            re.compile();
        } catch (PatternSyntaxException e) {
            ParseException parseEx =
                new ParseException(CriteriaConstants.get("parse.error.regex", e.getPattern(),
                                                         e.getDescription(), e.getIndex()),
                                   regexToken.getLeftScanIndex());
            parseEx.initCause(e);
            throw parseEx;
        }
        return re;
    }

    /**
     * Creates an exception that is raised when the criteria string could not be parsed.  This
     * method attempts to find the problem area to pass to a new Exception.  If the problem area
     * cannot be found, it will default to an "unparseable input" exception.
     *
     * @return A {@code ParseException} that contains a message and an index that represent where
     *      the input is "unacceptable."
     */
    private ParseException createUnacceptableInputException() {
        ParseException ex = null;
        int nodeCount = _nodeStack.size();

        // The stack is scanned bottom-up and the first problem found is reported.
        for (int i = 0; i < nodeCount && ex == null; i++) {
            Object node = _nodeStack.get(i);

            // A logical operator followed by a raw token means its right operand never became an
            // expression, as in "and )".
            if (hasTokenType(node, TokenType.AND_OPERATOR, TokenType.OR_OPERATOR)
                    && i < nodeCount - 1 && _nodeStack.get(i + 1) instanceof Token) {
                Token bad = (Token) _nodeStack.get(i + 1);
                ex = createUnexpectedTokenException((Token) node, bad);
            } else if (hasTokenType(node, TokenType.LEFT_PAREN, TokenType.RIGHT_PAREN)) {
                Token bad = (Token) node;
                ex = new ParseException(
                        CriteriaConstants.get("parse.error.unmatched.paren", bad.getLexeme()),
                        bad.getLeftScanIndex());
            } else if (node instanceof Token) {
                Token t = (Token) node;
                // indexOf finds this exact instance, since Token does not override equals.
                int tokenIndex = _usedTokens.indexOf(t);

                // Index 0 is the first token of the input, which has no predecessor to name.
                if (tokenIndex != 0) {
                    Token previous = _usedTokens.get(tokenIndex - 1);
                    ex = createUnexpectedTokenException(previous, t);
                } else {
                    ex =
                        new ParseException(CriteriaConstants
                                .get("parse.error.unexpected.token.without.considering.previous", 
                                     t.getLexeme()), t.getLeftScanIndex());
                }

            }
        }

        // If this statement is reached, something odd is going wrong with the parser.
        if (ex == null) {
            // Reached when the stack holds only expressions, e.g. [< 1 > 2]. _usedTokens is not
            // empty, because parseExpression always shifts at least once before it can fail.
            ex = new ParseException(
                    CriteriaConstants.get("parse.error.unparseable.input", _expressionText),
                    _usedTokens.get(0).getLeftScanIndex());
        }

        return ex;
    }

    /**
     * Creates a ParseException object with a specific message and an index based upon the
     * unexpected token.
     *
     * @param previousToken Token that appears in the input sequence before the unexpected token.
     * @param unexpectedToken Token that defines the unexpected lexeme.
     *
     * @return A <tt>ParseException</tt> object that represents the unexpected error message.
     */
    private ParseException createUnexpectedTokenException(Token previousToken,
                                                          Token unexpectedToken) {
        // Falls back to a generic message at offset 0 when either side is missing.
        if (previousToken == null || unexpectedToken == null) {
            return
                new ParseException(CriteriaConstants.get("parse.error.unparseable.input",
                                                         _expressionText), 0);
        }

        return
            new ParseException(CriteriaConstants.get("parse.error.unexpected.following.token",
                                                     unexpectedToken.getLexeme(),
                                                     previousToken.getLexeme()),
                               unexpectedToken.getLeftScanIndex());
    }

    /**
     * Lexical analyzer implementation (tokenizer) for <i>Criteria</i> expressions.
     */
    private static class Lexer {
        /** The expression text to tokenize. */
        private final String _expressionText;

        /**
         * Constructor, which takes an expression to tokenize.
         *
         * @param expressionText Input text to be divided into a stream of
         *      tokens at a later stage.
         */
        public Lexer(String expressionText) {
            _expressionText = expressionText;
        }

        /**
         * Tokenize the text given in the {@link #Lexer(String)} constructor.
         *
         * @return A <tt>LinkedList</tt> of Tokens.
         * @throws ParseException if the expression text cannot be parsed.
         */
        public LinkedList<Token> tokenize() throws ParseException  {
            LinkedList<Token> tokens = new LinkedList<Token>();

            int i = 0;
            int inputLength = _expressionText.length();
            // Each pass consumes one token or one run of whitespace from the start of the
            // remaining text. Text that no type matches aborts with its offset.
            while (i < inputLength) {
                String currentInput = _expressionText.substring(i);
                boolean foundToken = false;
                for (TokenType tt : TokenType.values()) {
                    Matcher matcher = tt.getPattern().matcher(currentInput);
                    if (matcher.lookingAt()) {
                        foundToken = true;
                        // Whitespace only separates tokens and is dropped.
                        if (tt != TokenType.WHITESPACE) {
                            String lexeme = matcher.group();
                            Token t = new Token(tt, lexeme, i);
                            tokens.add(t);
                        }
                        // matcher.end() is relative to currentInput, so it is added to i and token
                        // offsets stay absolute in the full text. For "[ == 3]" the tokens start
                        // at 0, 2, 5 and 6.
                        i += matcher.end();
                        break;
                    }
                }

                if (!foundToken) {
                    throw new ParseException(
                            CriteriaConstants.get("parse.error.unparseable.text.starting.here",
                                                  currentInput), i);
                }
            }

            return tokens;
        }
    }

    /**
     * Indicates one lexical element.  For example, lexeme <tt>2.3</tt> matches the token type
     * <tt>TokenType.NUMBER</tt>.
     */
    private static class Token {
        private final TokenType _tokenType;
        private final String _lexeme;
        /**
         * Offset of the lexeme's first character in the full expression text, used as the
         * ParseException offset.
         */
        private final int _leftScanIndex;

        public Token(TokenType tokenType, String lexeme, int leftScanIndex) {
            _tokenType = tokenType;
            _lexeme = lexeme;
            _leftScanIndex = leftScanIndex;
        }

        public TokenType getTokenType() {
            return _tokenType;
        }

        public String getLexeme() {
            return _lexeme;
        }

        public int getLeftScanIndex() {
            return _leftScanIndex;
        }

        @Override
        public String toString() {
            return Arrays.asList(new Comparable[] {_tokenType, _lexeme, _leftScanIndex}).toString();
        }
    }

    /**
     * Converts the given literal string into *criteria* value string (the value that
     * can be used with this {@code Parser}).  For example, the value
     * {@code [apple]} will result in the string "{@code [== "[apple]"]}".  A value
     * that does not begin with {@code [} is returned unchanged.
     *
     * @param literalValue A literal value that should be treated as a value
     *      equality comparison.
     *
     * @return A valid <i>Criteria</i> text string that represent the given
     *      literal value.
     */
    public static String createExpressionTextFromLiteralString(String literalValue) {
        String exprText;
        // Text without a leading "[" goes through unchanged, because parse already treats it as a
        // literal. Only bracketed text needs wrapping so that it is not lexed as an expression.
        if (!literalValue.startsWith(EXPRESSION_START_ESCAPE_TOKEN)) {
            // Text without a leading '[' is already parsed as a literal equality comparison.
            exprText = literalValue;
        } else {
            String escaped = escapeLiteralString(literalValue);
            // The value is quoted after escaping, so unescapeChars restores the exact text when
            // this is parsed.
            exprText = String.format("%s%s \"%s\"%s", EXPRESSION_START_ESCAPE_TOKEN, 
                                     EQUALS_OPERATOR, escaped, EXPRESSION_END_ESCAPE_TOKEN);
        }

        return exprText;
    }

    /**
     * Escape literal string data for use in an expression.
     *
     * @param literalString String literal to be escaped.
     *
     * @return The string with any invalid characters escaped.
     */
    private static String escapeLiteralString(String literalString)  {
        // Order matters: backslashes must be doubled first. Run later, that step would also double
        // the backslashes added by the other steps, turning a tab into \\t instead of \t.
        String s = literalString;

        // Escape '\'
        s = s.replaceAll("\\\\", "\\\\\\\\");
        // Escape '\b'
        s = s.replaceAll("\b", "\\\\b");
        // Escape '\t'
        s = s.replaceAll("\t", "\\\\t");
        // Escape '\n'
        s = s.replaceAll("\n", "\\\\n");
        // Escape '\f'
        s = s.replaceAll("\f", "\\\\f");
        // Escape '\r'
        s = s.replaceAll("\r", "\\\\r");
        // Escape '\"'
        s = s.replaceAll("\"", "\\\\\"");

        return s;
    }

    /**
     * Creates a parsed <i>Criteria</i> expression that matches anything.  It is equivalent
     * to parsing the text "[*]".
     *
     * @return A ParsedExpression that will evaluate "true" for anything.
     */
    public static ParsedExpression createMatchAnyExpression() {
        return new ParsedExpression(MATCH_ANY_EXPRESSION, new MatchAnyExpression());
    }
}
