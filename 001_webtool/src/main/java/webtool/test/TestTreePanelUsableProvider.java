/*
 * Adapts a TestTreePanel to the application's editor, save, close and undo interfaces, and builds
 * its edit menu. Each save, save-as and close request first asks insideProject whether the panel's
 * test sits directly under a WebProject. If it does, the request goes to the project-wide SiteTree
 * or application calls; otherwise it goes to the panel itself. Menu items send undo and redo to
 * the application's shared invoker, and send the clipboard and delete actions to the panel.
 */
package webtool.test;

import com.ellelia.app.App;
import com.ellelia.app.Invoker;
import com.ellelia.gui.Closeable;
import com.ellelia.gui.Editor;
import com.ellelia.gui.HelpfulPanel;
import com.ellelia.gui.Saveable;
import com.ellelia.tool.Usable;
import com.ellelia.tool.UsableProvider;
import com.ellelia.util.BaseLocation;

import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.gui.SiteTree;
import webtool.project.WebProject;

public class TestTreePanelUsableProvider extends HelpfulPanel implements UsableProvider, Closeable, Saveable, Editor 
{
	private static final String STR_UNDO
		= WebtoolConstants.get("undo"); 
	private static final String STR_REDO
		= WebtoolConstants.get("redo"); 
	private static final String STR_CUT
		= WebtoolConstants.get("cut"); 
	private static final String STR_COPY
		= WebtoolConstants.get("copy"); 
	private static final String STR_PASTE 
		= WebtoolConstants.get("paste"); 
	private static final String STR_DELETE
		= WebtoolConstants.get("delete"); 

	/**
	 * Panel this provider wraps; it is also passed to the superclass and supplies the tree, the
	 * test and the clipboard actions used below.
	 */
	private TestTreePanel panel;
	
	public TestTreePanelUsableProvider(LayoutManager l, TestTreePanel p) 
	{
		super(l, p);
		panel = p;
	}
	
	/* (non-Javadoc)
	 * @see com.ellelia.tool.UsableProvider#getSelectedUsable()
	 */
	public Usable getSelectedUsable() 
	{
		// Delegates to the panel's tree, so the result follows the current tree selection.
		return panel.getTree().getSelectedUsable();
	}
	
	/**
	 * @return the panel
	 */
	public TestTreePanel getPanel() 
	{
		return panel;
	}
	
	/**
	 * True only when a test is loaded and its parent branch is a WebProject; a null test or any
	 * other parent counts as standalone.
	 */
	private boolean insideProject()
	{
		Test test = panel.getTest();
		if ( test != null &&
			 test.getParentBranch() instanceof WebProject ) {
			return true;
		}
		return false;
	}

	public void close()
	{
		// A test inside a project is not closed alone: the whole project is closed through the
		// application, passing true to closeProject.
		if ( insideProject() ) {
			WebtoolApp app = WebtoolApp.getWebtoolApp();
			app.closeProject( true );
		}
		else {
			panel.close();
		}
	}
	
	private static final String PROJECT
		= WebtoolConstants.get("project");

	public String getCloseableName()
	{
		return PROJECT;
	}
	
	public boolean allowSave() 
	{
		// Standalone tests allow saving only when a test is loaded and already has a file.
		if ( insideProject() ) { 
			return SiteTree._allowSave();
		}
		else {
			if ( panel.getTest() != null ) {
				if ( panel.getTest().getFile() != null ) {
					return true;
				}
				else {
					return false;
				}	
			}
			else {
				return false;
			}	
		}
	}

	public void save()
	{
		if ( insideProject() ) { 
			SiteTree.save( false );
		}
		else {
			BaseLocation file = null;
			if ( panel.getTest() != null ) {
				file = panel.getTest().getFile();
			}
			// A loaded test with no file, or no test at all, goes to saveAs so the panel can pick
			// a location; only a test with a known file is saved in place.
			if ( file == null ) {
				panel.saveAs();
			}
			else {
				panel.save();
			}
		}
	}

	public void saveAs()
	{
		if ( insideProject() ) { 
			// Project save-as passes true to SiteTree.save, where plain save passes false.
			SiteTree.save( true );
		}
		else {
			panel.saveAs();
		}
	}

	public void addMenuItems(JMenu menu)
	{
		final String NL_CONTROL_Z = "control Z";
		final String NL_CONTROL_Y = "control Y";
		final String NL_CONTROL_X = "control X";
		final String NL_CONTROL_C = "control C";
		final String NL_CONTROL_V = "control V";
		final String NL_DELETE = "DELETE";

		// Enabled states are read once from the shared invoker when the menu is built, so they
		// reflect undo and redo availability at that moment.
		Invoker invoker = App.getApp().getInvoker(); 
		// The second JMenuItem argument is the item's mnemonic key code.
		JMenuItem item = new JMenuItem( STR_UNDO, 85 );
		item.setEnabled( invoker.canUndo() );
		item.setAccelerator(
			KeyStroke.getKeyStroke(NL_CONTROL_Z)
		);
		// The listener looks the invoker up again when fired instead of reusing the local one.
		item.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				App.getApp().getInvoker().undo();
			}
		});
		menu.add( item );
		item = new JMenuItem( STR_REDO, 82 );
		item.setEnabled( invoker.canRedo() );
		item.setAccelerator(
			KeyStroke.getKeyStroke(NL_CONTROL_Y)
		);
		item.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				App.getApp().getInvoker().redo();
			}
		});
		menu.add( item );
		menu.addSeparator();
		// Unlike undo and redo, the clipboard and delete items get their accelerators through
		// initItemAccelerator.
		item = new JMenuItem( STR_CUT, 84 );
		initItemAccelerator(item,
			KeyStroke.getKeyStroke(NL_CONTROL_X));
		item.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				panel.cutSelection();
			}
		});
		menu.add( item );
		item = new JMenuItem( STR_COPY, 67 );
		initItemAccelerator(item,
			KeyStroke.getKeyStroke(NL_CONTROL_C));
		item.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				panel.copySelection();
			}
		});
		menu.add( item );
		item = new JMenuItem( STR_PASTE, 80 );
		initItemAccelerator(item,
			KeyStroke.getKeyStroke(NL_CONTROL_V));
		item.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				panel.pasteSelection();
			}
		});
		menu.add( item );
		menu.addSeparator();
		item = new JMenuItem( STR_DELETE, 68 );
		initItemAccelerator(item,
			KeyStroke.getKeyStroke(NL_DELETE));
		item.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				panel.deleteSelection();
			}
		});
		menu.add( item );
	}
	

	/**
	 * Sets the key as the item's accelerator and also binds it in the item's
	 * WHEN_IN_FOCUSED_WINDOW input map to an action name whose action does nothing.
	 */
	private void initItemAccelerator(JMenuItem item, KeyStroke key)
	{
		final String NL_MKEY = "doNothing";
		Action doNothing = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				/* Do nothing. */
			}
		};
		item.setAccelerator( key );
		// The input map and action map are linked only by the name, so both put calls are needed
		// for the keystroke to reach the no-op action.
		item.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
			key, NL_MKEY
		);
		item.getActionMap().put( NL_MKEY, doNothing );
	}

	/**
	 * The provider instance itself serves as the undo key.
	 */
	public Object getUndoKey()
	{
		return this;
	}
}
