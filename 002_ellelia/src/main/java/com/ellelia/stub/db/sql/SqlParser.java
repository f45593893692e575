package com.ellelia.stub.db.sql;

import com.ellelia.util.UniqueNameProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SqlParser assumes the SQL will be SELECT statements.  The parser takes
 * an input SQL string and outputs an SQL template and a list of parameter
 * values.  The output template expresses the SQL string in a minimal fashion,
 * with string and number literals in the WHERE and HAVING clauses being
 * replaced with parameter nodes.  The original string and number values from
 * the input sql are returned in the output parameter values.
 */
class SqlParser {
	/**
	 * Default base parameter name used when parameterizing literal value
	 * nodes.  If the literal value has a preceding comparison operator,
	 * an attempt is made to use the value of the token before the operator
	 * as the base parameter name.  Otherwise, if the literal value is
	 * followed by a comparison operator, the same is attempted with the
	 * token after the operator.  If no base parameter name can be found
	 * successfully, this default is used.  The name
	 * com.ellelia.util.UniqueNameProvider is then used to select a unique
	 * name.
	 */
	private static final String DEFAULT_BASE_PARAMETER_NAME = "param"; //$NON-NLS-1$
	
	/**
	 * SQL being parsed.
	 */
	private final String _sql;
	
	/**
	 * Working list of Token instances that typically shrinks as the parsing
	 * operations progress.
	 */
	private LinkedList<Token> _tokens;
	
	/**
	 * List of Token instances representing significant whitespace and
	 * comments found in the SQL.  Whitespace and comments are generally
	 * not significant during the parsing operations.  The tokens in this
	 * list are saved and used to generate the output SQL template with
	 * significant whitespace and comments added back into the built output
	 * SQL template string.  The tokens in this list are typically shifted
	 * out as the parsing operations progress.
	 */
	private LinkedList<Token> _whitespaceAndCommentTokens;
	
	/**
	 * Working list of ParseNode instances constructed from the tokens.
	 */
	private ArrayList<ParseNode> _nodes;
	
	/**
	 * SqlQueryTemplate nodes found working from left to right through the
	 * parse nodes.  The types of output nodes are either symbols or
	 * literal values or parameter values.  Typically, the output from the
	 * SqlParser is a SqlQueryTemplate object containing the output nodes.
	 */
	private List<TemplateNode> _templateNodes;
	
	/**
	 * Parameter values found as literals in the SQL.  Each parameter is
	 * represented in the template string by the expression "${name}",
	 * where name is a unique name of the parameter.
	 */
	private List<SqlParameterValue> _parameterValues;
	
	/**
	 * List of unique names of the parameters in this._parameterValues.
	 */
	private List<String> _parameterNames;
	
	/**
	 * StringBuilder that will be eventually used to supply the SQL template
	 * string in the output.
	 */
	private StringBuilder _templateStringBuffer;
	
	/**
	 * Constructor that takes an input string of SQL to process.
	 */
	public SqlParser(String sql) {
		_sql = sql;
	}
	
	/**
	 * Parses this._sql and returns the templatized version along with the
	 * parameters.
	 * @return SqlParserOutput instance containing the parsed input SQL.
	 */
	public SqlParserOutput parse() {
		// Reduce SQL to tokens.
        createTokens();
        
        // Remove whitespace and comments.
        removeWhitespaceAndComments();
        
        // Reduce literal values to StringLiteralNode and NumberLiteralNode.
        reduceLiteralValues();
		
        // Examine the tokens and create the template and parameter list
        //   outputs.
        generateTemplateAndParameters();
        
		// Generate SqlQueryTemplate instance.
		SqlQueryTemplate queryTemplate =
			new SqlQueryTemplate(_templateNodes,
								 _templateStringBuffer.toString());
        
		return new SqlParserOutput(queryTemplate, _parameterValues);
	}
	
	/**
	 * Separates the original SQL into tokens.
	 */
	private void createTokens() {
		SqlLexer lexer = new SqlLexer(_sql);
		_tokens = lexer.createTokens();
	}

	/**
	 * Maintains the whitespace and comment tokens outside of the working
	 * tokens list.  Output makes it possible to create readable templates.
	 */
	private void removeWhitespaceAndComments() {
		_whitespaceAndCommentTokens = new LinkedList<Token>();
		
		Iterator<Token> it = _tokens.iterator();
		while (it.hasNext()) {
			Token t = it.next();
			// These are kept in source order. appendTemplateSubstring restores from them by scan
			// index.
			if (hasTokenType(t, TokenType.WHITESPACE,
							 TokenType.BRACKETED_COMMENT,
							 TokenType.SIMPLE_COMMENT)) {
				_whitespaceAndCommentTokens.add(t);
				it.remove();
			}
		}
	}
	
	/**
	 * Converts string literals, optionally prefixed by an "N" character set
	 * token, into StringLiteralNode instances.  Converts integer or number
	 * literals, including those with a signed exponent or a leading sign,
	 * into NumberLiteralNode instances.
	 */
	private void reduceLiteralValues() {
		_nodes = new ArrayList<ParseNode>(_tokens.size());
		
		while (!_tokens.isEmpty()) {
			Token token = _tokens.remove();
			Token peek = _tokens.peek();
			ParseNode previous =
				_nodes.isEmpty() ? null : _nodes.get(_nodes.size() - 1);
			
			// Look for upcoming literal string token to combine with
			//   a token that indicates a character set.
			boolean handled = false;
			if (peek != null) {
				// Joins a national character prefix such as N'abc' into one string node.
				if (token.getTokenType() == TokenType.POTENTIAL_IDENTIFIER &&
					"N".equalsIgnoreCase(token.getLexeme()) && //$NON-NLS-1$
					peek.getTokenType() == TokenType.STRING_LITERAL) {
					handled = true;
					_tokens.remove(); // Remove string literal
					_nodes.add(new StringLiteralNode(token, peek));
					handled = true;
				} else if (token.getTokenType() == TokenType.SIGN &&
						   peek.getTokenType() ==
						   	TokenType.UNSIGNED_INTEGER_LITERAL &&
						   hasTokenType(previous,
								   	TokenType.PARTIAL_UNSIGNED_INEXACT_NUMBER_LITERAL)) {
					handled = true;
					_tokens.remove(); // Remove signed integer
					// Replace previous token with combined node.
					_nodes.set(_nodes.size() - 1,
							   new NumberLiteralNode((Token) previous,
									   				 token,
									   				 peek));
				}
			}
			
			if (!handled) {
				ParseNode n = token;
				if (hasTokenType(token, TokenType.STRING_LITERAL)) {
					n = new StringLiteralNode(token);
				} else if (isNumberToken(token)) {
					n = new NumberLiteralNode(token);
				}
				_nodes.add(n);
			}
			
			// This runs after every node is added, so signs merge as soon as their number appears
			// and before the next token is looked at.
			reduceSignedNumberIfNecessary();
		}
	}
	
	/**
	 * Examines the latest node in this._nodes to see if it is a number
	 * preceded by a SIGN token.  If so, and the node before the sign does
	 * not look like the end of an operand, the sign and number are combined
	 * into a NumberLiteralNode.  For example, if "+" is followed by "114",
	 * a NumberLiteralNode is created for +114.  If the "+" follows a right
	 * parenthesis or some symbol, like an identifier, it is an operator
	 * and is left as is.
	 */
	private void reduceSignedNumberIfNecessary() {
		int nodeCount = _nodes.size();
		if (_nodes.get(nodeCount - 1) instanceof NumberLiteralNode &&
			nodeCount > 1) {
			ParseNode beforeNumber = _nodes.get(nodeCount - 2);
			ParseNode potentialEndOfExpression =
				nodeCount > 2 ? _nodes.get(nodeCount - 3) : null;
			if (hasTokenType(beforeNumber, TokenType.SIGN) &&
				!isProbablyEndOfExpression(potentialEndOfExpression)) {
				NumberLiteralNode signedNode =
					new NumberLiteralNode(beforeNumber,
										  _nodes.get(nodeCount - 1));
				_nodes.remove(_nodes.size() - 1); // Remove number.
				_nodes.remove(_nodes.size() - 1); // Remove sign.
				_nodes.add(signedNode);
			}
		}
	}
	
	/**
	 * A null node, meaning nothing precedes the sign, counts as the start of an expression.
	 */
	private static boolean isProbablyEndOfExpression(ParseNode node) {
		if (node instanceof StringLiteralNode ||
			node instanceof NumberLiteralNode ||
			hasTokenType(node, TokenType.RIGHT_PAREN,
						 TokenType.POTENTIAL_IDENTIFIER,
						 TokenType.OTHER_TOKEN)) {
			return true;
		}
		return false;
	}

	/**
	 * Examines the working list of parse nodes and creates the
	 * SqlQueryTemplate and output parameter list.
	 */
	private void generateTemplateAndParameters() {
		int nodeCount = _nodes.size();
		_templateNodes = new ArrayList<TemplateNode>(nodeCount);
		_parameterValues = new ArrayList<SqlParameterValue>();
		_parameterNames = new ArrayList<String>();
		_templateStringBuffer = new StringBuilder();
		
		// Everything up to and including SELECT is emitted as it stands. Without SELECT the walk
		// has already emitted every node, so the template is the whole SQL and there are no
		// parameters.
		int index = findTokenNodeAndGenerateOutput(0, TokenType.SELECT);
		if (index >= nodeCount) {
			// No SELECT
			return;
		}
		index = findTokenNodeAndGenerateOutput(index + 1, TokenType.WHERE,
											   TokenType.HAVING);
		if (index >= nodeCount) {
			// No WHERE or HAVING
			return;
		}
		
		// Pointing at WHERE or HAVING.
		for (index = index + 1; index < nodeCount; index++) {
			createOutputForPossibleParameter(index);
		}
	}
	
	private void createOutputForPossibleParameter(int index) {
		ParseNode n = _nodes.get(index);
		
		// Store expected parameter node type
		TemplateNodeType paramNodeType = null;
		SqlValueType valueType = null;
		if (n instanceof StringLiteralNode) {
			paramNodeType = TemplateNodeType.STRING_PARAMETER;
			valueType = SqlValueType.STRING;
		} else if (n instanceof NumberLiteralNode) {
			paramNodeType = TemplateNodeType.NUMBER_PARAMETER;
			valueType = SqlValueType.NUMBER;
		}
		if (paramNodeType != null) {
			// Look for base parameter name, preceded by comparison operator.
			ParseNode possibleNameProvider = null;
			// Requiring index > 1 keeps index - 2 in range. With "price >= 10" the base name is
			// "price".
			if (index > 1) {
				ParseNode possibleComparator = _nodes.get(index - 1);
				if (isComparator(possibleComparator)) {
					possibleNameProvider = _nodes.get(index - 2);
				}
			}
			// The bound keeps index + 2 in range. With "10 < price" the base name is "price", and
			// LIKE counts as a comparator too.
			if (possibleNameProvider == null && index < _nodes.size() - 2) {
				// Look for base parameter name, followed by comparison
				//   operator.
				ParseNode possibleComparator = _nodes.get(index + 1);
				if (isComparator(possibleComparator)) {
					possibleNameProvider = _nodes.get(index + 2);
				}
			}
			String baseParameterName;
			if (hasTokenType(possibleNameProvider,
							 TokenType.DELIMITED_IDENTIFIER)) {
				// getValue strips the quotes and undoubles inner quotes, so "\"Order Id\"" gives
				// the base name Order Id.
				baseParameterName = possibleNameProvider.getValue();
			} else if (hasTokenType(possibleNameProvider,
									TokenType.POTENTIAL_IDENTIFIER)) {
				baseParameterName = possibleNameProvider.getValue();
			} else {
				// Generic parameter name
				baseParameterName = DEFAULT_BASE_PARAMETER_NAME;
			}
			
			// The name must be unique among the names already issued in this parse, because each
			// one becomes a distinct "${name}" placeholder.
			String parameterName =
				UniqueNameProvider.getUniqueName(baseParameterName,
												 _parameterNames, "_", false); //$NON-NLS-1$
			
			// Update internal list of parameter names.
			_parameterNames.add(parameterName);
			
			// Create output parameter.
			_parameterValues.add(
				new SqlParameterValue(parameterName,
									  valueType, n.getValue()));
			
			TemplateNode paramNode =
				new TemplateNode(paramNodeType, parameterName);
			_templateNodes.add(paramNode);
			// A signed number's scan index is that of its sign, so whitespace before the sign is
			// restored.
			appendTemplateSubstring(createParameterDisplayString(parameterName),
									n.getScanLeftIndex());
		} else {
			generateOutputFromParseNode(n);
		}
	}
	
	/**
	 * Creates a parameter placeholder string for a given parameter name.
	 * @param parameterName Parameter name.
	 * @return Parameter placeholder string corresponding to input
	 *   parameter name.
	 */
	private static String createParameterDisplayString(String parameterName) {
		// For "price", this gives "${price}".
		return String.format("${%s}", parameterName); //$NON-NLS-1$
	}
	
	/**
	 * Examines the next significant whitespace or comment token in order to
	 * add any significant whitespace strings found in the input SQL to the
	 * output SQL template string.
	 * @param templateSubstring The output SQL template string substring
	 *   being added to the built SQL template string output.
	 * @param scanLeftIndex The left position scan index of the
	 *   templateSubstring.
	 */
	private void appendTemplateSubstring(String templateSubstring,
										 int scanLeftIndex) {
		int insignificantScanRightIndex = 0;
		Token insignificant = null;
		// Tokens are consumed in source order until one ends after this substring's start. That
		// token is left for a later substring, so the ordering of _whitespaceAndCommentTokens must
		// match the SQL.
		while (!_whitespaceAndCommentTokens.isEmpty() &&
			   insignificantScanRightIndex <= scanLeftIndex) {
			// Consume Token from list.
			Token peek = _whitespaceAndCommentTokens.peek();
			insignificantScanRightIndex = peek.getScanRightIndex();
			
			// Consume the token only if its right scan index is less than
			//   or equal to the scan left index of this appended
			//   template substring since the token may be associated
			//   with a later substring and should included later.  The
			//   following substring that is about to be appended might
			//   actually be a subsequent substring added for a preceding
			//   parameter node.  Holding on to the insignificant token
			//   until the correct substring is appended will keep things
			//   in order.
			if (insignificantScanRightIndex <= scanLeftIndex) {
				insignificant = _whitespaceAndCommentTokens.remove();
			}
		}
		
		if (insignificant != null &&
			insignificant.getScanRightIndex() == scanLeftIndex) {
			// Only pass through significant whitespace, where a
			//   potential token-like prematch has occurred.
			switch (insignificant.getTokenType()) {
				case WHITESPACE:
					// Include whitespace exactly.
					_templateStringBuffer.append(insignificant.getLexeme());
					break;
				case BRACKETED_COMMENT:
					// Replace bracketed comments with a single space.
					_templateStringBuffer.append(' ');
					break;
				default:
					// Don't include simple comments when generating output.
					break;
			}
		}
		
		// Append the next substring node.
		_templateStringBuffer.append(templateSubstring);
	}
	
	/**
	 * Walks the working parse nodes, starting at a given index and ending
	 * when parse node is found whose corresponding token type is determined
	 * to be one of a set of allowed types.  If no match is found, the
	 * walk simply ends at the end of the sequence of parse nodes.
	 * @param startIndex The node index to begin walking the parse nodes.
	 * @param tokenTypes The allowed token types that will terminate the walk.
	 * @return The index of the token node found that matched one of the given
	 *   token types or the end index.
	 */
	private int findTokenNodeAndGenerateOutput(int startIndex,
											   TokenType ... tokenTypes) {
		int nodeCount = _nodes.size();
		int i;
		for (i = startIndex; i < nodeCount; i++) {
			ParseNode n = _nodes.get(i);
			
			generateOutputFromParseNode(n);
			
			// The terminating node is emitted before the loop breaks, so callers resume at the
			// returned index + 1. If nothing matches, the result is the node count.
			if (hasTokenType(n, tokenTypes)) {
				break;
			}
		}
		return i;
	}
	
	/**
	 * Converts the given ParseNode into a TemplateNode and appends it to
	 * the internal output.
	 * @param n The ParseNode to convert and append
	 */
	private void generateOutputFromParseNode(ParseNode n) {
		TemplateNode tn;
		if (n instanceof StringLiteralNode) {
			tn = new TemplateNode(TemplateNodeType.STRING_LITERAL, n.getValue());
		} else if (n instanceof NumberLiteralNode) {
			tn = new TemplateNode(TemplateNodeType.NUMBER_LITERAL, n.getValue());
		} else {
			tn = new TemplateNode(TemplateNodeType.SYMBOL, n.getValue());
		}
		_templateNodes.add(tn);
		appendTemplateSubstring(n.getTemplateString(), n.getScanLeftIndex());
	}
	
	/**
	 * Generalized utility for finding if a parse node matches any of a set
	 * of token types.
	 * @param n The ParseNode to check
	 * @param types The possible token types of the given ParseNode.
	 * @return True if the given ParseNode is of a token type that matches
	 * any of the given token types.
	 */
	private static boolean hasTokenType(ParseNode n, TokenType ... types) {
		if (n instanceof Token) {
			TokenType type = ((Token) n).getTokenType();
			for (int i = 0; i < types.length; i++) {
				if (type == types[i]) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns true if the given token is one containing integer or number
	 * characters only.
	 */
	private static boolean isNumberToken(Token t) {
		return hasTokenType(t, TokenType.UNSIGNED_INTEGER_LITERAL,
							TokenType.UNSIGNED_EXACT_NUMBER_LITERAL,
							TokenType.UNSIGNED_INEXACT_NUMBER_LITERAL);
	}
	
	private static boolean isComparator(ParseNode n) {
		return hasTokenType(n, TokenType.COMPARISON_OPERATOR, TokenType.LIKE);
	}
	
	/**
	 * Number literal composed of one or more tokens, such as a sign,
	 * mantissa and exponent.
	 */
	private static class NumberLiteralNode implements ParseNode {
		private List<Token> _tokens = new ArrayList<Token>();
		
		/**
		 * Nested NumberLiteralNodes are flattened into their tokens, so combining a sign with an
		 * already combined mantissa and exponent keeps all lexemes in order.
		 */
		public NumberLiteralNode(ParseNode ... nodes) {
			for (ParseNode pn : nodes) {
				if (pn instanceof NumberLiteralNode) {
					_tokens.addAll(((NumberLiteralNode) pn)._tokens);
				} else if (pn instanceof Token) {
					_tokens.add((Token) pn);
				} else {
					Logger.getLogger().warn(
						"Tried to create number from node " + pn.toString()); //$NON-NLS-1$
				}
			}
		}
		
		public String getValue() {
			StringBuilder buffer = new StringBuilder();
			for (Token t : _tokens) {
				buffer.append(t.getLexeme());
			}
			// Drops "+" and uppercases, so "+5" gives "5" and "1e+3" gives "1E3". The template
			// shows this normalized text, not the original lexemes.
			return buffer.toString().replace("+", "").toUpperCase(); //$NON-NLS-1$//$NON-NLS-2$
		}
		
		public String getTemplateString() {
			return getValue();
		}
		
		public int getScanLeftIndex() {
			// A node always holds at least one token here, and the first token gives the leftmost
			// position.
			return _tokens.get(0).getScanLeftIndex();
		}
	}
	
	private static interface ParseNode {
		String getValue();
		String getTemplateString();
		int getScanLeftIndex();
	}
	
	static class SqlLexer {
		private final String _sql;
		
		private LinkedList<Object> _intermediateInput;
		private int _partialInputStartIndex;
		private int _nextPartialInputStartIndex;
		private LinkedList<Object> _intermediateOutput;
		
		/**
		 * Constructor.
		 * @param sql The SQL string to convert into tokens.
		 */
		public SqlLexer(String sql) {
			_sql = sql;
		}
		
		/**
		 * Tokens from the previous pass go straight to output. Only String fragments are returned
		 * for further splitting, and _partialInputStartIndex is set to the fragment's absolute
		 * start in _sql.
		 */
		private String getNextPartialInput() {
			String nextPartialInput = null;
			_partialInputStartIndex = _nextPartialInputStartIndex;
			while (!_intermediateInput.isEmpty() && nextPartialInput == null) {
				Object next = _intermediateInput.remove();
				if (next instanceof Token) {
					_partialInputStartIndex =
						((Token) next).getScanRightIndex();
					addOutput(next);
				} else {
					nextPartialInput = (String) next;
					_nextPartialInputStartIndex =
						_partialInputStartIndex + nextPartialInput.length();
				}
			}
			return nextPartialInput;
		}
		
		private int getPartialInputStartIndex() {
			return _partialInputStartIndex;
		}
		
		private void startScanOfPartialInputs() {
			_partialInputStartIndex = 0;
			_nextPartialInputStartIndex = 0;
			// Each pass takes the previous pass's mixed Token/String output as its input and
			// splits only the remaining Strings.
			_intermediateInput = _intermediateOutput;
			_intermediateOutput = new LinkedList<Object>();
		}
		
		private void addOutput(Object obj) {
			_intermediateOutput.add(obj);
		}
		
		public LinkedList<Token> createTokens() {
			scanForStatefulTokens();
			
			// Order matters. WHITESPACE goes first, so later fragments contain no spaces. "<=" is
			// listed before "<" in COMPARISON_OPERATOR. START_END_PERIOD goes last, so interior
			// periods stay in "t.col" and "1.5".
			for (TokenType tokenType :
				TokenType.DELIMITER_TOKEN_TYPES_IN_SCAN_ATTEMPT_ORDER) {
				scanForDelimiterTokens(tokenType);
			}
			
			scanForNonDelimiterTokens();
			
			LinkedList<Token> tokens = new LinkedList<Token>();
			for (Object obj : _intermediateOutput) {
				if (obj instanceof Token) {
					tokens.add((Token)obj);
				} else {
					Logger.getLogger().warn(
						String.format(
							"Did not tokenize '%s' from this SQL: %s", //$NON-NLS-1$
							obj.toString(), _sql));
				}
			}
			
			return tokens;
		}
		
		private void scanForStatefulTokens() {
			_intermediateOutput = new LinkedList<Object>();
			
			String input = _sql;
			int inputLength = input.length();
			int index = 0;
			int searchStartIndex = 0;
			String currentInput = input;
			// At each position the anchored comment, string and delimited-identifier patterns are
			// tried first. This keeps delimiters inside them intact, so "'a = b'" stays one string
			// literal. Text between matches is output as a raw String for the later passes.
			while (index < inputLength) {
				Token token = null;
				for (TokenType type : TokenType.STATEFUL_TOKEN_TYPES) {
					Matcher matcher =
						type.getStatefulPattern().matcher(currentInput);
					if (matcher.find()) {
						if (searchStartIndex < index) {
							addOutput(input.substring(searchStartIndex, index));
						}
						String lexeme = matcher.group();
						// index is absolute in _sql, so the scan indexes of later tokens can be
						// compared with those of the whitespace and comment tokens.
						token = new Token(type, lexeme, index);
						addOutput(token);
						index += matcher.end();
						searchStartIndex = index;
						break;
					}
				}
				if (token == null) {
					++index;
				}
				
				if (index < inputLength) {
					currentInput = input.substring(index);
				}
			}
			if (searchStartIndex < index) {
				addOutput(input.substring(searchStartIndex, inputLength));
			}
		}
		
		private void scanForDelimiterTokens(TokenType tokenType) {
			startScanOfPartialInputs();
			
			for (String input = getNextPartialInput();
				 input != null;
				 input = getNextPartialInput()) {
				int searchStartIndex = 0;
				Matcher matcher = tokenType.getPattern().matcher(input);
				while (matcher.find()) {
					if (searchStartIndex < matcher.start()) {
						addOutput(input.substring(searchStartIndex,
												  matcher.start()));
					}
					searchStartIndex = matcher.end();
					addOutput(new Token(tokenType, matcher.group(),
								 matcher.start() + getPartialInputStartIndex()));
				}
				if (searchStartIndex < input.length()) {
					addOutput(input.substring(searchStartIndex));
				}
			}
		}
		
		private void scanForNonDelimiterTokens() {
			startScanOfPartialInputs();
			
			for (String input = getNextPartialInput();
				 input != null;
				 input = getNextPartialInput()) {
				Object output = input;
				
				// matches() needs the whole fragment to fit. Number types are tried from longest
				// form to shortest, and keywords before POTENTIAL_IDENTIFIER, so "where" becomes
				// WHERE rather than an identifier. OTHER_TOKEN catches any other non-whitespace
				// fragment.
				for (TokenType tokenType :
					TokenType.NON_DELIMITER_TOKEN_TYPES) {
					if (tokenType.getPattern().matcher(input).matches()) {
						output =
							new Token(tokenType, input,
									  getPartialInputStartIndex());
						break;
					}
				}
				
				addOutput(output);
			}
		}
	}
	
	/**
	 * String literal with an optional character set prefix token.
	 */
	private static class StringLiteralNode implements ParseNode {
		private Token _prefix;
		private Token _literalString;
		
		public StringLiteralNode(Token prefix, Token literalString) {
			_prefix = prefix;
			_literalString = literalString;
		}
		
		public StringLiteralNode(Token literalString) {
			this(null, literalString);
		}
		
		public String getValue() {
			return _literalString.getValue();
		}
		
		public String getTemplateString() {
			// The template keeps the quotes and any "N" prefix. getValue returns only the unquoted
			// text.
			return _prefix == null ? _literalString.getLexeme() :
				_prefix.getLexeme() + _literalString.getLexeme();
		}
		
		public int getScanLeftIndex() {
			return _prefix != null ? _prefix.getScanLeftIndex() :
				_literalString.getScanLeftIndex();
		}
	}
	
	/**
	 * Lexeme of a given token type found at a position in the SQL.
	 */
	static class Token implements ParseNode {
		private final TokenType _tokenType;
		private final String _lexeme;
		private final int _scanLeftIndex;
		private String _value;
		
		public Token(TokenType tokenType, String lexeme, int scanLeftIndex) {
			_tokenType = tokenType;
			_lexeme = lexeme;
			_scanLeftIndex = scanLeftIndex;
		}
		
		public TokenType getTokenType() {
			return _tokenType;
		}
		
		public String getLexeme() {
			return _lexeme;
		}
		
		public String getValue() {
			if (_value == null) {
				// The value is computed once and cached. For STRING_LITERAL, "'it''s'" gives it's.
				_value = _tokenType.createValue(_lexeme);
			}
			return _value;
		}
		
		public int getScanLeftIndex() {
			return _scanLeftIndex;
		}
		
		public int getScanRightIndex() {
			return _scanLeftIndex + _lexeme.length();
		}
		
		public String getTemplateString() {
			return _lexeme;
		}
		
		public String toString() {
			return _tokenType.name() + ": \"" + _lexeme + "\"";
		}
	}
	
	/**
	 * Token types with the regular expressions used to recognize them.
	 */
	enum TokenType {
		BRACKETED_COMMENT("(?s)/\\*.*?\\*/"),
		/**
		 * With MULTILINE, the lazy match stops at the first line end, and the line break is left
		 * as whitespace.
		 */
		SIMPLE_COMMENT("--.*?$"),
		/**
		 * A doubled quote is part of the literal, so "'a''b'" is one token. [^'] also matches line
		 * breaks.
		 */
		STRING_LITERAL("'([^']|'')*'") {
			public String createValue(String lexeme) {
				return lexeme.substring(1, lexeme.length() - 1).
					   replace("''", "'"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		},
		DELIMITED_IDENTIFIER("\"([^\"]|\"\")+\"") { //$NON-NLS-1$
			public String createValue(String lexeme) {
				return lexeme.substring(1, lexeme.length() - 1).
					   replace("\"\"", "\""); //$NON-NLS-1$ //$NON-NLS-2$
			}
		},
		WHITESPACE("\\s+"), //$NON-NLS-1$
		COMPARISON_OPERATOR("<=|>=|<>|<|>|="), //$NON-NLS-1$
		SIGN("[+\\-]"), //$NON-NLS-1$
		LEFT_PAREN("\\("), //$NON-NLS-1$
		RIGHT_PAREN("\\)"), //$NON-NLS-1$
		OTHER_DELIMITER("\\|\\||[%&*,/:;?{}\\[\\]^|]"), //$NON-NLS-1$
		START_END_PERIOD("(^\\.)|(\\.$)"), //$NON-NLS-1$
		UNSIGNED_INEXACT_NUMBER_LITERAL("\\d+(\\.\\d*)?([eE]\\d+)"), //$NON-NLS-1$
		PARTIAL_UNSIGNED_INEXACT_NUMBER_LITERAL("\\d+(\\.\\d*)?[eE]"), //$NON-NLS-1$
		UNSIGNED_EXACT_NUMBER_LITERAL("\\d+(\\.\\d*)"), //$NON-NLS-1$
		UNSIGNED_INTEGER_LITERAL("\\d+"), //$NON-NLS-1$
		SELECT("SELECT"), //$NON-NLS-1$
		WHERE("WHERE"), //$NON-NLS-1$
		HAVING("HAVING"), //$NON-NLS-1$
		LIKE("LIKE"), //$NON-NLS-1$
		OTHER_KEYWORD("FROM|BETWEEN|AND|OR|NULL|IS|NOT|INNER|OUTER|FULL|" + //$NON-NLS-1$
					  "JOIN|LEFT|RIGHT|ON|IN|ORDER|BY|SOME|ANY|ALL|" + //$NON-NLS-1$
					  "EXISTS|UNIQUE|TRUE|FALSE|ORDER"), //$NON-NLS-1$
		POTENTIAL_IDENTIFIER("\\p{L}([\\p{L}\\d_.])*"), //$NON-NLS-1$
		OTHER_TOKEN("\\S+"); //$NON-NLS-1$
		
		static List<TokenType> STATEFUL_TOKEN_TYPES =
			Arrays.asList(new TokenType [] { BRACKETED_COMMENT,
											 SIMPLE_COMMENT, STRING_LITERAL,
											 DELIMITED_IDENTIFIER });
		static List<TokenType> DELIMITER_TOKEN_TYPES_IN_SCAN_ATTEMPT_ORDER =
			Arrays.asList(new TokenType [] { WHITESPACE, COMPARISON_OPERATOR,
											 SIGN, LEFT_PAREN, RIGHT_PAREN,
											 OTHER_DELIMITER,
											 START_END_PERIOD });
		static List<TokenType> NON_DELIMITER_TOKEN_TYPES =
			Arrays.asList(new TokenType [] {
							UNSIGNED_INEXACT_NUMBER_LITERAL,
							PARTIAL_UNSIGNED_INEXACT_NUMBER_LITERAL,
							UNSIGNED_EXACT_NUMBER_LITERAL,
							UNSIGNED_INTEGER_LITERAL,
							SELECT, WHERE, HAVING, LIKE, OTHER_KEYWORD,
							POTENTIAL_IDENTIFIER, OTHER_TOKEN });
		
		private final String _regex;
		private Pattern _pattern;
		private Pattern _statefulPattern;
		
		TokenType(String regex) {
			_regex = regex;
			_pattern = null;
			_statefulPattern = null;
		}
		
		public Pattern getPattern() {
			if (_pattern == null) {
				_pattern =
					Pattern.compile(_regex,
									Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
			}
			return _pattern;
		}
		
		public Pattern getStatefulPattern() {
			if (_statefulPattern == null) {
				_statefulPattern =
					Pattern.compile("\\A(" + _regex + ")", //$NON-NLS-1$//$NON-NLS-2$
									Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
			}
			return _statefulPattern;
		}
		
		public String createValue(String lexeme) {
			return lexeme;
		}
	}
}
