package com.ellelia.simulator.view;

import java.util.Hashtable;

import javax.swing.JPopupMenu;

/**
 * Interface allows construction of a
 * ordered chain of popup menus (the
 * last popup menu in the chain has null
 * as a parent)
 *
 */
public interface PopupMenuChainLink {

	/**
	 * Builds this link's popup menu from the given context parameters.
	 */
	public JPopupMenu getPopupMenu(Hashtable contextPopupParameters);
	/**
	 * Set the parent link in the chain.
	 */
	public void setParentPopupMenuLink(PopupMenuChainLink link);
	
	
}
