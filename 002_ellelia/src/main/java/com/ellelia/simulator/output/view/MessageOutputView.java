/*
 * Shows a simulation's messages in a one-column read-only table, opens a message's full text in a
 * dialog on double-click, and offers a popup item that exports all messages to a text file. The
 * constructor copies the collector's messages into a Vector and fills the table model in that same
 * order, so a row index is also an index into the Vector; the details dialog and the export both
 * rely on this. Popup menus start from an optional parent link, with the export item appended
 * after a separator. Export runs in two steps: a save dialog picks the file, then a delimiter
 * dialog whose apply() writes it.
 */
package com.ellelia.simulator.output.view;

import com.ellelia.file.FileUtil;
import com.ellelia.gui.PopupUtil;
import com.ellelia.simulator.logger.Log;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.simulator.util.WorkingDirectoryProvider;
import com.ellelia.simulator.view.ApplyableView;
import com.ellelia.simulator.view.OKCancelDialog;
import com.ellelia.simulator.view.PopupMenuChainLink;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.swing.UneditableTableModel;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BasicMessage;
import com.ellelia.util.ExtensionFileFilter;
import com.ellelia.util.Message;
import com.ellelia.util.MessageCollector;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;

public class MessageOutputView extends ApplyableView
				     implements PopupMenuChainLink	
{
	private static final String STR_MESSAGE = ResourceBundleManager.getString("message"); //$NON-NLS-1$
    private static final String STR_EXPORT_MESSAGES = ResourceBundleManager.getString("export.messages"); //$NON-NLS-1$
    private static final String STR_TEXT_FILES = ResourceBundleManager.getString("text.files"); //$NON-NLS-1$
	private static final String STR_MESSAGE_DETAILS = ResourceBundleManager.getString("message.details"); //$NON-NLS-1$
    private static final String STR_MESSAGE_DELIMITER = ResourceBundleManager.getString("message.delimiter"); //$NON-NLS-1$
    private static final String STR_SET_MESSAGE_DELIMITER = ResourceBundleManager.getString("set.message.delimiter"); //$NON-NLS-1$
	private static final String STR_MESSAGES = ResourceBundleManager.getString("messages"); //$NON-NLS-1$
    
	protected UneditableTableModel model;
	protected JTable table;
	protected JScrollPane scroll;
	/**
	 * Filled once in the constructor; the Vector constructor copies the elements, so messages
	 * added to the collector later do not appear here or in the table.
	 */
	protected Vector messages;
	
	/**
	 * Optional; when set, its popup menu is the base onto which this view appends its own item.
	 */
	protected PopupMenuChainLink parentPopupMenuLink;
    /**
     * Optional; when present it seeds the file chooser's start directory and is updated after each
     * successful export.
     */
    protected WorkingDirectoryProvider workingDirProvider;
    
	public MessageOutputView(SimulationOutput simOutput)
	{
		// Delegates to the collector constructor, so both entry points build the same table.
		this(simOutput.getMessageCollector());
	}

	public MessageOutputView(MessageCollector collector)
	{
		model = new UneditableTableModel(new String[] { STR_MESSAGE }, 0);
		messages = new Vector(collector.getMessages());
		Iterator iter = messages.iterator();
		while(iter.hasNext())
		{
			Message m = (Message)iter.next();
			// BasicMessage rows show only the value looked up under "body", while other messages
			// show toString(); the details dialog always shows toString(), so it may hold more
			// than the row.
			if (m instanceof BasicMessage)
			{
				final String NL_MSG_BODY = "body";
				model.addRow(new Object[] {((BasicMessage)m).lookup(NL_MSG_BODY)});
			} else
			{
				model.addRow(new Object[] {m.toString()});
			}
		}
		
		table = new JTable(model);
		table.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent event)
			{
				// Any click count above one counts as a double-click; getSelectedRow() returns -1
				// when nothing is selected, which the guard below skips.
				if (event.getClickCount() > 1)
				{
					int index = table.getSelectedRow();
					if (index >= 0)
						displayMessageDetails(index);
				}
			}
			
			public void mousePressed(MouseEvent e)
			{
				// Press and release are both checked because platforms differ in which of the two
				// reports the popup trigger.
				processPopup(e, table);
			}
			
			public void mouseReleased(MouseEvent e)
			{
				processPopup(e, table);
			}
		});
		setLayout(new BorderLayout());
		scroll = new JScrollPane(table);
		// The scroll pane also listens, so a right-click on the empty area below the last row
		// still opens the menu.
		scroll.addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				processPopup(e, scroll);
			}
			
			public void mouseReleased(MouseEvent e)
			{
				processPopup(e, scroll);
			} 
		});
		add(scroll, BorderLayout.CENTER);
	}
	
	protected void processPopup(MouseEvent e, Component aim)
	{
		if (e.isPopupTrigger())
		{
			// A parent link may itself return null, so a fresh menu is the fallback; the separator
			// then sits above the export item.
			JPopupMenu popup = getPopupMenu(null);
			if (popup == null)
				popup = new JPopupMenu();
			popup.addSeparator();
            
            JMenuItem exportTableItem = new JMenuItem(STR_EXPORT_MESSAGES);
            exportTableItem.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    exportMessages();
                }
            });
            popup.add(exportTableItem);

			// Coordinates come from the event, whose source is aim, so the menu opens at the click
			// point.
			PopupUtil.show(popup, aim, e.getX(), e.getY());
		}
	}
	
	protected void displayMessageDetails(int index)
	{
		// Read-only view with a no-op apply, so the dialog only displays text.
		ApplyableView view = new ApplyableView()
		{
			public String canApply()
			{						
				return null;
			}
			
			public void apply() {}
		};
		view.setLayout(new BorderLayout());
		// Valid because rows were added in Vector order, so row i shows message i.
		JTextArea textView = new JTextArea(messages.elementAt(index).toString());
		// Puts the caret at the start, so a long message opens scrolled to its top.
		textView.setCaretPosition(0);
		textView.setEditable(false);
		JScrollPane scroll = new JScrollPane(textView);
		scroll.setPreferredSize(new Dimension(300, 200));
		view.add(scroll, BorderLayout.CENTER);
		OKCancelDialog msgDetailsDlg = OKCancelDialog.buildInstance(this, view, STR_MESSAGE_DETAILS);
		msgDetailsDlg.displayCenter(this);
	}

	// PopupMenuLink implementation	

	public void setParentPopupMenuLink(PopupMenuChainLink link)
	{
		this.parentPopupMenuLink = link;
	}
	
	/**
	 * The argument is ignored; with no parent link a new empty menu is returned each call.
	 */
	public JPopupMenu getPopupMenu(Hashtable args)
	{
		JPopupMenu popup = null;
		if (parentPopupMenuLink != null)
			popup = parentPopupMenuLink.getPopupMenu(null);
		else	
			popup = new JPopupMenu();
		
		return popup;
	}
    
    public void setWorkingDirectoryProvider(WorkingDirectoryProvider provider)
    {
        this.workingDirProvider = provider;
    }
	
	public String getTitle() { return STR_MESSAGES; }
	
	// implement this to not have "Table" default apply algorithm used
	public String canApply()
	{
		// can always apply a view
		return null;
	}
	
	public void apply()
	{
		// nothing to apply
	}
    
    //-----------------------Export message--------------------------------------
    
    protected void exportMessages()
    {
        JFileChooser fileChooser;
        // Falls back to the chooser's default directory when there is no provider or it has no
        // directory.
        if (workingDirProvider != null && workingDirProvider.getWorkingDirectory() != null)
            fileChooser = new JFileChooser(workingDirProvider.getWorkingDirectory());
        else
            fileChooser = new JFileChooser();
        final String NL_TXT = "txt";
        fileChooser.setDialogTitle(STR_EXPORT_MESSAGES);
        FileFilter txtFilter = new ExtensionFileFilter(NL_TXT, STR_TEXT_FILES);
        fileChooser.addChoosableFileFilter(txtFilter);
        if (fileChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
        {
            File file = fileChooser.getSelectedFile();
            file = FileUtil.addMissingExtension(file, NL_TXT, false);
            // Nothing is written yet; the delimiter dialog opened here decides whether the file is
            // created.
            exportMessages(file);
        }
    }
    
    public OKCancelDialog exportMessages(final File file)
    {
        // A final StringBuffer lets the anonymous view replace the delimiter's content inside
        // apply(); the text area starts with this default.
        final StringBuffer delimiter = new StringBuffer("================================"); //$NON-NLS-1$
        final JTextArea textArea = new JTextArea(new String(delimiter)); 
        ApplyableView view = new ApplyableView()
        {
            public String canApply()
            {
                return null;
            }
            
            public void apply()
            {
                // Takes the delimiter from the edited text at apply time, so user changes reach
                // the output.
                delimiter.delete(0, delimiter.length());
                delimiter.append(textArea.getText());
                
                PrintStream out = null;
                try
                {
                    // FileOutputStream overwrites an existing file; if it cannot be opened, its
                    // FileNotFoundException is an IOException and is handled below with out still
                    // null.
                    out = new PrintStream(new FileOutputStream(file));
                    
                    for (int i = 0; i < messages.size(); i++)
                    {
                        Object message = messages.elementAt(i);
                        out.println(message.toString());
                        // Delimiters go only between messages: three messages give message,
                        // delimiter, message, delimiter, message; one message gives no delimiter,
                        // and none gives an empty file.
                        if (i < (messages.size() - 1))
                            out.println(delimiter);
                    }
                    // A PrintStream does not throw on write errors, so they are checked here.
                    if (out.checkError())
                        throw new IOException("Error writing " + file);
                    
                    // Reached only if the file was written, so a failed export does not move the
                    // remembered directory.
                    if (workingDirProvider != null) workingDirProvider.setWorkingDirectory(file.getParent());
                } catch(IOException ioe)
                {
                    // Failures are logged and shown to the user.
                    Log.general().error(ioe.getMessage(), ioe);
                    AppLogger.showMessage(ioe.getMessage());
                } finally
                {
                    // Null when opening the file failed, so there is nothing to close.
                    if (out != null)
                    {
                        out.flush();
                        out.close();
                    }
                }
            }
            
            // Fixed size keeps the delimiter dialog from shrinking to the text area's one-line
            // content.
            public Dimension getPreferredSize()
            {
                return new Dimension(300, 200);
            }
        };
        view.setLayout(new BorderLayout(10, 10));
        view.setBorder(new TitledBorder(STR_MESSAGE_DELIMITER));
        view.add(textArea, BorderLayout.CENTER);
        OKCancelDialog dialog = OKCancelDialog.buildInstance(this, view, STR_SET_MESSAGE_DELIMITER);
        dialog.displayCenter(this);
        // Returned to the caller; the chooser-based exportMessages() ignores it.
        return dialog;
    }
}
