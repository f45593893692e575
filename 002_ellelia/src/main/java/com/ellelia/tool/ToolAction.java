/*
 * Swing action named after a Tool that runs it through BatchExecutor, forwards drag-and-drop and
 * icon-name queries to it, and supplies the tool's icon on demand.
 */
package com.ellelia.tool;

import com.ellelia.gui.BatchExecutor;
import com.ellelia.gui.DropSite;
import com.ellelia.gui.IconNameProvider;

import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Swing action that runs a Tool and forwards drops and icons to it.
 */
public class ToolAction
	extends AbstractAction
	implements DropSite, IconNameProvider
{
	protected Tool tool;

	public ToolAction ( Tool tool )
	{
		super( tool.getName( ) );
		this.tool = tool;
	}

	public void actionPerformed(ActionEvent e)
	{
		BatchExecutor.doActionPerformed( tool, e );
	}
	
	public Tool getTool( )
	{
		return tool;
	}
	
	public Object getValue( String key )
	{
		Object obj = super.getValue( key );
		// Falls back to the tool's icon only for the small-icon key and only when no value was
		// stored on the action.
		if ( obj == null && !NAME.equals( key ) && SMALL_ICON.equals( key ) )
			obj = tool.getIcon( );
		
		return obj;
	}
	
	public String toString( )
	{
		return tool.toString( );
	}

	// DropSite api
	public boolean acceptsDrop(Point p, Object obj)
	{
		return tool.acceptsDrop( p, obj );
	}

	public void acceptDrop(Point p, Object obj)
	{
		// Drops the tool rejects are ignored rather than passed on.
		if ( tool.acceptsDrop( p, obj ) )
			tool.acceptDrop( p, obj );
	}

	public String getIconName( ) {
		return tool.getIconName( );
	}
}
