/*
 * Shows the output sources of a ReportComposite in a read-only two-column table of source and
 * title. It lets the user add report files, delete the selected rows, or double-click a row to
 * edit that source in a dialog. The table is rebuilt from the composite by reload. Each change to
 * the composite is followed by reload here and by a reload of the tree node, so that both stay in
 * step. Rows are matched back to sources by comparing the first column text with each source's
 * display ID.
 */
package webtool.loadtest.sim.report.view;

import com.ellelia.file.FileUtil;
import com.ellelia.simulator.output.composite.OutputSource;
import com.ellelia.simulator.view.OKCancelDialog;
import com.ellelia.swing.StickyFileChooser;
import com.ellelia.swing.UneditableTableModel;
import com.ellelia.util.AppLogger;
import com.ellelia.util.ExtensionFileFilter;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import webtool.app.WebtoolConstants;
import webtool.loadtest.ReportCompositeNode;
import webtool.loadtest.sim.report.FileOutputLoader;
import webtool.loadtest.sim.report.ReportComposite;

/**
 * Makes a view of the reports contained in the composite. Also manages the button,
 * table, composite synchronization.
 */
public class CompositeReportInfoView extends JPanel
{
	/**
	 * Prefix and suffix of the message logged when a display ID matches no source in the
	 * composite, e.g. "Source X not found."
	 */
	private final static String SOURCE_PREFIX = "Source ";
	private final static String NOT_FOUND_SUFFIX = " not found.";
	
	/**
	 * Header, dialog title and button labels are looked up once, when the class loads.
	 */
	private static final String STR_REPORT_SOURCE = WebtoolConstants.get("report.source");
	private static final String STR_REPORT_TITLE =  WebtoolConstants.get("report.title");
	private static final String STR_MODIFY_REPORT_TITLE =  WebtoolConstants.get("modify.report.title");
	private static final String STR_NEW = WebtoolConstants.get("new2");
	private static final String STR_DELETE = WebtoolConstants.get("delete");
	private static final String STR_REPORT_FILES = WebtoolConstants.get("report.files");
	/**
	 * Only files with this extension are offered by the chooser in addSource.
	 */
	private static final String REPORT_EXTENSION = "rpt";
	

	/**
	 * Tree node that is reloaded after every add or remove so the tree matches the composite.
	 */
	protected ReportCompositeNode compositeNode;
	protected JTable table;
	protected UneditableTableModel model;
	protected ReportComposite composite;
	protected JButton addBtn;
	protected JButton removeBtn;

	
	/**
	 * Both fields must be set before init, because init ends with reload, which reads the
	 * composite.
	 */
	public CompositeReportInfoView( ReportComposite composite, ReportCompositeNode compositeNode )
	{
		this.composite = composite;
		this.compositeNode = compositeNode;
		init();
	}

	/**
	 * getControls creates removeBtn, so it must run before removeBtn is disabled below.
	 */
	protected void init()
	{
		this.setLayout(new BorderLayout());
		
		String[] headers = new String[] { STR_REPORT_SOURCE, STR_REPORT_TITLE };
		model = new UneditableTableModel( headers );
		// Editing is refused here as well as by the model, so a double-click opens the dialog
		// instead of a cell editor.
		table = new JTable( model )
		{
			public boolean isCellEditable( int row, int column )
			{
				return false;
			}
		};
		table.getTableHeader().setReorderingAllowed(false);
		table.addMouseListener( new MouseAdapter()
		{
			public void mouseClicked( MouseEvent event )
			{
				// Only double-clicks act; a single click just selects the row.
				if( event.getClickCount() > 1 )
				{
					int row = table.getSelectedRow();
					if( row >= 0 )
					{
						showModifyDlg( table.getModel().getValueAt(row,0).toString());
					}
				}
			}
		});
		
		ListSelectionModel selModel = table.getSelectionModel();
		selModel.addListSelectionListener( new ListSelectionListener()
		{
			public void valueChanged( ListSelectionEvent e )
			{
				// Intermediate events while a selection is being dragged are skipped; only the
				// final state enables or disables Delete.
				if ( e.getValueIsAdjusting() ) return;
	
				ListSelectionModel lsm = (ListSelectionModel)e.getSource();
				if ( lsm.isSelectionEmpty() )
					removeBtn.setEnabled(false );
				else
					removeBtn.setEnabled(true );
			}
		});
		
		JScrollPane scroll = new JScrollPane( table, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED );
		add( scroll, BorderLayout.CENTER );
		add( getControls(), BorderLayout.SOUTH );
		
		// Start with nothing selected and Delete disabled; the selection listener enables it once
		// a row is picked.
		table.clearSelection();
		removeBtn.setEnabled(false);
		
		reload();
	}

	public ReportCompositeNode getCompositeNode()
	{
		return compositeNode;
	}

	/**
	 * Stops at the first source whose display ID equals the argument; if none matches, it logs
	 * instead of opening a dialog.
	 */
	protected void showModifyDlg( String sourceDisplayID )
	{
		OutputSource source = null;
		Iterator iter = composite.getOutputSources().iterator();
		while(iter.hasNext() && source == null )
		{
			OutputSource s = (OutputSource)iter.next();
			if( s.getDisplayID().equals(sourceDisplayID))
			{
				source = s;
			}
		}
		if( source != null )
		{
			ModifyReportSourceView modView = new ModifyReportSourceView(this, source );
			OKCancelDialog modifyDlg = OKCancelDialog.buildInstance(this, modView, STR_MODIFY_REPORT_TITLE );
	
			modifyDlg.display();
		}
		else
		{
			AppLogger.firewall( SOURCE_PREFIX + sourceDisplayID + NOT_FOUND_SUFFIX );
		}
	}
	
	protected JPanel getControls()
	{
		JPanel controls = new JPanel();
		addBtn = new JButton( STR_NEW);
		addBtn.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				addSource();
			}
		});
		removeBtn = new JButton( STR_DELETE );
		removeBtn.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				// For each selected row, every source is scanned and the last match is removed.
				// Table rows are only rebuilt after the loop, so the indices in sel stay valid
				// throughout.
				int[] sel = table.getSelectedRows();
				for(int i=0; i < sel.length; i++ )
				{
					String sourceID = model.getValueAt(sel[i],0).toString();
					OutputSource theSource = null;
					Iterator iter = composite.getOutputSources().iterator();
					while( iter.hasNext() )
					{
						OutputSource os = (OutputSource)iter.next();
						if( os.getDisplayID().equals( sourceID ))
						{
							theSource = os;
						}
					}
					if( theSource != null )
					{
						composite.removeOutputSource(theSource);
					}
					else
					{
						AppLogger.firewall( SOURCE_PREFIX + sourceID + NOT_FOUND_SUFFIX );
					}
				}
				// One reload after all removals refreshes the table and the tree together.
				reload();
				compositeNode.reload();
			}
		});
		controls.add( addBtn );
		controls.add( removeBtn );
		return controls;
	}
	
	/**
	 * Each chosen file becomes a source with the file's canonical path as its ID and a
	 * FileOutputLoader. Choosing three files adds three sources and reloads both views three
	 * times.
	 */
	public void addSource()
	{
		StickyFileChooser chooser = new StickyFileChooser();
		ExtensionFileFilter filter = new ExtensionFileFilter( new String[] { REPORT_EXTENSION }, STR_REPORT_FILES );
		chooser.setFileFilter( filter );
		chooser.setMultiSelectionEnabled(true);

		int returnVal = chooser.showOpenDialog(CompositeReportInfoView.this);

		if (returnVal == JFileChooser.APPROVE_OPTION)
		{
			File[] reportFiles = chooser.getSelectedFiles();
			
			for( int i=0; i < reportFiles.length; i++ )
			{
				File reportFile = reportFiles[i];

				OutputSource newSource = new OutputSource();
				String fileName = FileUtil.attemptCanonicalPath(reportFile);
				newSource.setID( fileName );
				newSource.setLoader( new FileOutputLoader() );
				composite.addOutputSource( newSource );
				// The title is copied from the display ID after the source has been added to the
				// composite.
				newSource.setTitle( newSource.getDisplayID() );
				reload();
				compositeNode.reload();
			}
		}
	}
	
	/**
	 * Removes the given source from the composite, then refreshes the table and the tree node.
	 */
	public void removeSource( OutputSource source )
	{
		composite.removeOutputSource( source );
		reload();
		compositeNode.reload();
	}

	/**
	 * The row count is captured first and row 0 is removed that many times, because the count
	 * shrinks with each removal; for 3 rows, removeRow(0) runs 3 times.
	 */
	public void reload()
	{
		int rows = model.getRowCount();
		for( int i=0; i < rows; i++ )
		{
			model.removeRow(0);
		}

		Iterator iter = composite.getOutputSources().iterator();
		while( iter.hasNext() )
		{
			OutputSource source = (OutputSource)iter.next();
			String sourceID = source.getID();
			// When the composite uses relative paths, the first column shows the converted ID
			// instead of the stored ID.
			if( composite.getIsRelativePath() )
			{
				sourceID = source.convertToRelative(sourceID);
			}
			model.addRow(new String[] { sourceID, source.getTitle() } );
		}
	}


}
