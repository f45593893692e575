/*
 * Lists the node kinds of a query template, each with its own rule for when two node values count
 * as the same. TemplateNode.matches calls this rule only after both node types are found equal.
 * Every kind ignores case except STRING_LITERAL.
 */
package com.ellelia.stub.db.sql;

import com.ellelia.util.StringUtil;

enum TemplateNodeType {
	/*
	 * Only STRING_LITERAL values are compared case-sensitively.
	 */
	SYMBOL {
		@Override
		public boolean nodeValueMatches(String expectedValue, String nodeValue) {
			return StringUtil.equalsIgnoreCase(expectedValue, nodeValue);
		}
	},
	NUMBER_LITERAL {
		@Override
		public boolean nodeValueMatches(String expectedValue, String nodeValue) {
			return StringUtil.equalsIgnoreCase(expectedValue, nodeValue);
		}
	},
	STRING_LITERAL {
		@Override
		public boolean nodeValueMatches(String expectedValue, String nodeValue) {
			return StringUtil.equals(expectedValue, nodeValue);
		}
	},
	NUMBER_PARAMETER {
		@Override
		public boolean nodeValueMatches(String expectedValue, String nodeValue) {
			return StringUtil.equalsIgnoreCase(expectedValue, nodeValue);
		}
	},
	STRING_PARAMETER {
		@Override
		public boolean nodeValueMatches(String expectedValue, String nodeValue) {
			return StringUtil.equalsIgnoreCase(expectedValue, nodeValue);
		}
	};

	/**
	 * Every constant overrides this method; its arguments are the receiving node's value first and
	 * the other node's value second.
	 */
	public abstract boolean nodeValueMatches(String expectedValue, String nodeValue);

}
