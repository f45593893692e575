/*
 * A node of the output tree: it may carry one test output, holds child nodes, and has its own cell
 * renderer. The visible rows are a depth-first listing, each parent before its children, that
 * skips everything below a collapsed node. Row numbers therefore shift whenever a node is expanded
 * or collapsed. getNodeAt and getVisibleNodeCount rebuild this listing on every call, and sort
 * reorders the children in place, recursively.
 */
package com.ellelia.simulator.output.view.treetable;

import com.ellelia.simulator.api.output.CommonTestOutput;
import com.ellelia.simulator.output.SimRunnableOutputSorter;
import com.ellelia.util.SortableVector;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.table.TableCellRenderer;

public class OutputTreeTableNode {
	private int index = 1;
	private String name = "";
	private CommonTestOutput out;
	/**
	 * Nodes start expanded, so a freshly built tree shows all of its rows.
	 */
	private boolean expanded = true;
	private TableCellRenderer renderer;
	private OutputTreeTableNode parentNode;
	private SortableVector<OutputTreeTableNode> childNodes = new SortableVector<OutputTreeTableNode>();
		
	public OutputTreeTableNode(CommonTestOutput out, int index, String name, OutputTreeTableNode parentNode) {
		this.out = out;
		this.index = index;
		this.name = name;
		this.parentNode = parentNode;
		this.renderer = new OutputTreeTableCellRenderer();
	}
	
	public CommonTestOutput getOutput() {
		return out;
	}
	
	public void setOutput(CommonTestOutput out) {
		this.out = out;
	}
	
	public void addChildNode(OutputTreeTableNode node) {
		childNodes.add(node);
	}
	
	public TableCellRenderer getRenderer() {
		return renderer;
	}
	
	public void toggleExpand() {
		expanded = !expanded;
	}
	
	public void expand(boolean state) {
		this.expanded = state;
	}
	
	public boolean isExpanded() {
		return this.expanded;
	}
	
	public OutputTreeTableNode getParentNode() {
		return parentNode;
	}
	
	/**
	 * Returns the live child list, so changes made through it change the tree.
	 */
	public Vector<OutputTreeTableNode> getChildNodes() {
		return childNodes;
	}
	
	public boolean isLeaf() {
		if (childNodes.size() == 0) return true;
		return false;
	}
	
	public int getLevel() {
		// The root has level 0, and each ancestor above a node adds one.
		int level = 0;
		OutputTreeTableNode parent = parentNode;
		while (parent != null) {
			++level;
			parent = parent.getParentNode();
		}
		return level;
	}
	
	public int getVisibleNodeCount()
	{
		Vector<OutputTreeTableNode> nodes = new Vector<OutputTreeTableNode>();
		getVisibleNodes(nodes);
		return nodes.size();
	}
	
	public void getVisibleNodes(Vector<OutputTreeTableNode> nodes)
	{
		// Example: a root with children A (collapsed, holding C) and B lists as root, A, B.
		nodes.add(this);
		if (expanded) {
			Iterator<OutputTreeTableNode> i = childNodes.iterator();
			while (i.hasNext()) {
				OutputTreeTableNode node = (OutputTreeTableNode)i.next();	
				node.getVisibleNodes(nodes);																			
			}										
		}
	}
	
	public OutputTreeTableNode getNodeAt(int row)
	{
		OutputTreeTableNode node = null;
		Vector<OutputTreeTableNode> nodes = new Vector<OutputTreeTableNode>();
		getVisibleNodes(nodes);
		// An out-of-range row, negative ones included, yields null rather than an exception.
		if (row >= 0 && row < nodes.size())
		{
			node = (OutputTreeTableNode)nodes.elementAt(row);
		}
		return node;
	}
	
	public void sort(SimRunnableOutputSorter sorter)
	{
		// One child needs no reordering, but its own children are still sorted by the loop below.
		if (childNodes.size() > 1)
		{
			// Output nodes should always be the last nodes in the list
			if (sorter instanceof TreeTableOutputSorter)
			{
				SortableVector<OutputTreeTableNode> outputNodes = new SortableVector<OutputTreeTableNode>();
				for (Iterator<OutputTreeTableNode> i = childNodes.iterator(); i.hasNext(); )
				{
					OutputTreeTableNode node = (OutputTreeTableNode)i.next();
					if (node.getOutput() != null) 
					{
						i.remove();
						outputNodes.add(node);
					}
				}
				outputNodes.sort(sorter);
				for (Iterator<OutputTreeTableNode> i = outputNodes.iterator(); i.hasNext(); )
				{
					OutputTreeTableNode outputNode = (OutputTreeTableNode)i.next();
					childNodes.add(outputNode);
				}
			}
			else
			{
				childNodes.sort(sorter);
			}
		}
		for (Iterator<OutputTreeTableNode> i = childNodes.iterator(); i.hasNext(); )
		{
			OutputTreeTableNode node = (OutputTreeTableNode)i.next();
			node.sort(sorter); // Sort children
		}
	}
	
	public String getIndentedName(String indentation)
	{
		StringBuilder indented = new StringBuilder();
		
		int level = getLevel();
		for (int i = 0; i < level; ++i) indented.append(indentation);
		indented.append(getName());
		return indented.toString();
	}
	
	public String getName() {
		return name;
	}
	
	public int getIndex() 
	{
		// When an output is present, its index takes precedence over the index stored in the node.
		return out != null ? out.getIndex() : index;
	}
	
	public String toString() {
		return getName();
	}
}
