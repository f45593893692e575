package com.ellelia.stub.db.sql;

import com.ellelia.stub.db.sql.SqlParser.SqlLexer;
import com.ellelia.stub.db.sql.SqlParser.Token;
import com.ellelia.stub.db.sql.SqlParser.TokenType;
import com.ellelia.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public final class SqlStatementParser {
	private SqlStatementParser() {
	}
	
	/**
	 * Only ";" tokens the lexer reports as OTHER_DELIMITER split the input. Blank pieces are
	 * dropped and the others are trimmed, so "a; ;b" gives ["a", "b"].
	 */
	public static List<String> splitBySemicolon(String sql) {
		List<String> statements = new ArrayList<String>();
		SqlLexer lexer = new SqlLexer(sql);
		List<Token> tokens = lexer.createTokens();
		int start = 0;
		for (Token t : tokens) {
			if (t.getTokenType() == TokenType.OTHER_DELIMITER && ";".equals(t.getLexeme())) {
				//if t is immediately following the last statement, skip it
				if (start != t.getScanLeftIndex()) {
					String statement = sql.substring(start, t.getScanLeftIndex());
					if (!StringUtil.isWhitespace(statement)) {
						statements.add(statement.trim());
					}
				}
				// Skips past the semicolon so the next statement starts after it.
				start = t.getScanRightIndex();
			}
		}
		// Text after the last semicolon, or the whole input if there is none, becomes the final
		// statement.
		if (start < sql.length()) {
			String statement = sql.substring(start);
			if (!StringUtil.isWhitespace(statement)) {
				statements.add(statement.trim());
			}
		}
		return statements;
	}
	
	/**
	 * all space characters (e.g., spaces, tabs, and newline characters) will be 
	 * removed around the magic token when generating sql statements
	 * @param sql
	 * @param magicToken case insensitive
	 */
	public static List<String> splitByMagicToken(String sql, String magicToken) {
		magicToken = magicToken.trim();
		List<String> statements = new ArrayList<String>();
		List<Token> tokens = new ArrayList<Token>();
		// This synthetic newline, with scan index -1, lets a magic token on the first line count
		// as standing on its own line.
		tokens.add(new Token(TokenType.WHITESPACE, "\n", -1));
		tokens.addAll(new SqlLexer(sql).createTokens());
		int i = 0;
		int n = tokens.size();
		int startTokenIndex = 0;
		while (i < n) {
			Token t = tokens.get(i);
			/*
			 * the magic token separates statements when it stands alone on its own line
			 */
			if (t.getTokenType() == TokenType.WHITESPACE && t.getLexeme().endsWith("\n")) {
				StringBuilder possibleMagic = new StringBuilder();
				int j = i + 1;
				// Joins lexemes until they reach the magic token's length or a newline appears.
				// For magic "GO", the input "a\nGO\nb" collects "GO".
				while (possibleMagic.length() < magicToken.length() && j < n) {
					t = tokens.get(j);
					if (t.getTokenType() == TokenType.WHITESPACE && t.getLexeme().contains("\n")) {
						break;
					}
					possibleMagic.append(t.getLexeme());
					j++;
				}
				boolean shouldCheck = true;
				//the magic token must be followed by a new line or the end of input
				if (j < n) {
					t = tokens.get(j);
					shouldCheck = t.getTokenType() == TokenType.WHITESPACE 
							&& t.getLexeme().contains("\n");
				}
				if (shouldCheck && possibleMagic.toString().equalsIgnoreCase(magicToken)) {
					int start = tokens.get(startTokenIndex).getScanLeftIndex();
					//start is -1 for the generated first token
					if (start < 0) {
						start = 0;
					}
					// The statement ends at the newline before the magic line, so the magic token
					// itself is never included.
					String statement = sql.substring(start, tokens.get(i).getScanRightIndex());
					if (!StringUtil.isWhitespace(statement)) {
						statements.add(statement.trim());
					}
					//continue from the new line following the magic token
					i = j - 1;
					startTokenIndex = i + 1;
				}
			}
			i++;
		}
		// One leftover token, such as the newline after a trailing magic line, does not make a
		// statement.
		if (startTokenIndex < n - 1) {
			int start = tokens.get(startTokenIndex).getScanLeftIndex();
			if (start < 0) {
				start = 0;
			}
			String statement = sql.substring(start);
			if (!StringUtil.isWhitespace(statement)) {
				statements.add(statement.trim());
			}
		}
		return statements;
	}
}
