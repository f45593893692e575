package com.ellelia.db;

import com.ellelia.gui.Applyable;
import com.ellelia.property.PropertyInstanceControl;
import com.ellelia.property.PropertyUser;

import java.awt.GridLayout;

import javax.swing.JPanel;

/** The panel for choosing property instances of <code>DbAccount</code>. */
public class DbPropertyAwarePanel extends JPanel
	implements Applyable 
{
	private PropertyInstanceControl accountPropertyPanel;

	// ########################################################################
	// PUBLIC METHODS
	// ########################################################################
	/** Constructor for editing an existing property instance. */
	public DbPropertyAwarePanel( PropertyInstanceControl control )
	{
		// A 1x1 GridLayout makes the wrapped control fill the whole panel.
		setLayout( new GridLayout(1,1));

		accountPropertyPanel = control;

		add( accountPropertyPanel );
	}

	/** Gets the account that is initialized by this panel. */
	public DbAccount getAccount()
	{
		// Assumes the wrapped control's component is a DbAccountPanel. Any other type throws
		// ClassCastException.
		return ((DbAccountPanel) accountPropertyPanel.getControl()).getAccount();
	}

	public void updatePropertyUser( PropertyUser user )
	{
		accountPropertyPanel.updatePropertyUser( user );
	}

	// ########################################################################
	// PUBLIC INSTANCE METHODS - Apply
	// ########################################################################
	@Override
	public void apply()
	{
		// All apply and query calls are passed straight to the wrapped property control.
		accountPropertyPanel.apply();
	}

	public int getShareMode()
	{
		return accountPropertyPanel.getShareMode();
	}

	public String getPropertyName()
	{
		return accountPropertyPanel.getPropertyName();
	}

	public PropertyUser getPropertyUser()
	{
		return accountPropertyPanel.getPropertyUser();
	}

} // END - file: DbPropertyAwarePanel.java
