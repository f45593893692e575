/*
 * One element of a query template: a node type and its text. matches compares through the type's
 * own value rule, so case may be ignored, while equals and hashCode need the same type and text
 * that match case-sensitively.
 */
package com.ellelia.stub.db.sql;

import com.ellelia.util.HashCodeUtil;

class TemplateNode {
	private final TemplateNodeType _nodeType;
	private final String _value;

	TemplateNode(TemplateNodeType nodeType, String value) {
		_nodeType = nodeType;
		_value = value;
	}

	public TemplateNodeType getNodeType() {
		return _nodeType;
	}

	public String getValue() {
		return _value;
	}

	/**
	 * The types must be identical before values are compared. For example, SYMBOL "from" matches
	 * SYMBOL "FROM", but a SYMBOL never matches a NUMBER_LITERAL.
	 */
	public boolean matches(TemplateNode other) {
		if (_nodeType == other._nodeType) {
			if (_nodeType.nodeValueMatches(_value, other._value)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (obj instanceof TemplateNode) {
			TemplateNode other = (TemplateNode) obj;
			result = _nodeType == other._nodeType && _value.equals(other._value);
		}
		return result;
	}

	@Override
	public int hashCode() {
		return HashCodeUtil.hash(_nodeType, _value);
	}

	@Override
	public String toString() {
		return String.format("%s: %s", _nodeType.name(), _value);
	}
}
