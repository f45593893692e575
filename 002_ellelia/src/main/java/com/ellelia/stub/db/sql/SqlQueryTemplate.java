/*
 * Holds a parsed SQL query as an ordered list of typed nodes plus the text shown for it, and
 * offers two ways to compare. matches applies each node type's own value rule, while equals and
 * hashCode need identical nodes and display text. writeOn wraps writeExternal in an outer header
 * with the class name. readFrom reads that header, creates the named class through its no-argument
 * constructor, then lets readExternal fill the fields. Two version numbers are kept: one for the
 * outer header and one for the field layout.
 */
package com.ellelia.stub.db.sql;

import com.ellelia.util.EnumUtil;
import com.ellelia.util.HashCodeUtil;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SqlQueryTemplate {
	private static final int VERSION = 2;
	private static final TemplateNodeType DEFAULT_NODE_TYPE = TemplateNodeType.SYMBOL;

	/**
	 * Set only by the protected constructor or by readExternal; the no-argument constructor leaves
	 * it null until readExternal runs.
	 */
	private List<TemplateNode> _nodes;
	private String _displayString = "";
	
	SqlQueryTemplate() {
	}
	
	protected SqlQueryTemplate(List<TemplateNode> templateNodes, String displayString) {
		_nodes = templateNodes;
		_displayString = displayString;
	}
	
	public String getDisplayString() {
		return _displayString;
	}
	
	/**
	 * Checks the sizes first, then compares pairs with TemplateNode.matches and stops at the first
	 * miss. Example: [SYMBOL select, STRING_LITERAL 'A'] against [SYMBOL SELECT, STRING_LITERAL
	 * 'a'] matches on the first pair but not the second, so the result is false.
	 */
	public boolean matches(SqlQueryTemplate other) {
		boolean result = false;
		if (_nodes.size() == other._nodes.size()) {
			Iterator<TemplateNode> thisNodes = _nodes.iterator();
			Iterator<TemplateNode> otherNodes = other._nodes.iterator();
			boolean matched = true;
			while (matched && thisNodes.hasNext()) {
				TemplateNode thisNode = thisNodes.next();
				TemplateNode otherNode = otherNodes.next();
				matched = thisNode.matches(otherNode);
			}
			result = matched;
		}
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (obj instanceof SqlQueryTemplate) {
			SqlQueryTemplate other = (SqlQueryTemplate) obj;
			result = _nodes.equals(other._nodes) && _displayString.equals(other._displayString);
		}
		return result;
	}
	
	@Override
	public int hashCode() {
		return HashCodeUtil.hash(_nodes.hashCode(), _displayString);
	}
	
	@Override
	public String toString() {
		return getDisplayString();
	}
	
	public void writeOn(SerializationOutput out) throws IOException{
		out.startClass(this);
		out.writeIntVersion(VERSION_FOR_SERIALIZATION);
		out.writeClassName();
		writeExternal(out);
		out.endClass();
	}
	
	public void writeExternal(SerializationOutput out) throws IOException{
		out.writeIntVersion(VERSION);
		final int nodeCount = _nodes.size();
		out.startList("nodes", nodeCount);
		for (TemplateNode node : _nodes) {
			out.prepareForListItem();
			// SYMBOL is passed as the default both here and when reading, so writer and reader
			// agree on the type of a node whose type entry is absent.
			out.writeString(node.getNodeType().name(), "type", DEFAULT_NODE_TYPE.name());
			out.writeString(node.getValue(), "value");
		}
		out.endList();
		out.writeString(_displayString, "displayString");
	}
	
	public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException{
		final int version = in.readIntVersion();
		switch (version) {
		// Version 0 stored only the raw SQL, which is read to move past it and then dropped,
		// leaving an empty template that matches only another template with zero nodes.
		case 0:
			/*the load of the sql statement actually is not necessary*/
			in.readString("sql");
			Logger.getLogger().warn("You should not have version 0 in production code.");
			_nodes = new ArrayList<TemplateNode>();
			_displayString = "";
			break;
		case 1:
		case VERSION:
			// Version 1 stored a plain nodeCount integer with no list markers; version 2 wraps the
			// nodes in a named list, so prepareForListItem and endList are called only for it.
			final int nodeCount = version < VERSION ? in.readInt("nodeCount") : in.startList("nodes");
			_nodes = new ArrayList<TemplateNode>(nodeCount);
			for (int i = 0; i < nodeCount; i++) {
				if (version >= VERSION) {
					in.prepareForListItem();
				}
				TemplateNodeType nodeType = EnumUtil.valueOf(TemplateNodeType.class,
						in.readString("type", DEFAULT_NODE_TYPE.name()), DEFAULT_NODE_TYPE);
				String nodeValue = in.readString("value");
				TemplateNode node = new TemplateNode(nodeType, nodeValue);
				_nodes.add(node);
			}
			if (version >= VERSION) {
				in.endList();
			}
			_displayString = in.readString("displayString");
			break;
		default:
			throw new UnsupportedVersion(version);
		}
	}

	public static SqlQueryTemplate readFrom(SerializationInput in) throws IOException,
	ClassNotFoundException{
		SqlQueryTemplate container = null;
		in.startClass();
		final int version = in.readIntVersion();
		switch (version){
		case VERSION_FOR_SERIALIZATION:
			final String className = in.readClassName();
			try{
				// Any failure to load or create the named class is rethrown as an IOException that
				// carries only the original message.
				container = (SqlQueryTemplate)Class.forName(className).newInstance();
			}catch (Exception e) {
				throw new IOException(e.getMessage());
			}
			container.readExternal(in);
			break;
		default:
			throw new UnsupportedVersion(version);
		}
		in.endClass();
		return container;
	}
	
	private static final int VERSION_FOR_SERIALIZATION = 1;
}
