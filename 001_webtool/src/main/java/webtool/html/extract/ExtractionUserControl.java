/*
 * A Swing panel for editing a list of Extraction objects that belong to an ExtractionUser: a JList
 * holds them, Add, Rename and Delete buttons edit the list, and an ExtractionControl below shows
 * the selected entry. Selecting an entry feeds it to the ExtractionControl and enables the
 * controls that need a selection. List edits stay in the list model until apply runs. Apply either
 * replaces the user's extractions, when the panel was built from the user's own list, or adds each
 * entry to them, and then forwards the same call to an optional listener. An optional
 * DataChooserControl switches the user's data source and refreshes the column names in the
 * ExtractionControl.
 */
package webtool.html.extract;

import com.ellelia.app.Lockable;
import com.ellelia.data.DataSource;
import com.ellelia.data.DataSourceUtil;
import com.ellelia.gui.Applyable;
import com.ellelia.gui.DataChooserControl;
import com.ellelia.gui.DataChooserControlUser;
import com.ellelia.gui.OkCancelDialog;
import com.ellelia.gui.ToolControl;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.Util;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import webtool.app.WebtoolConstants;

/**
 * Allows grouping and maintenance of multiple extractions associated with one ExtractionUser.
 *
 */
public class ExtractionUserControl extends JPanel
implements Applyable, Lockable, DataChooserControlUser, Branch, ExtractionOwner, DocumentListener
{
	private static final String STR_PROVIDE_NAME = WebtoolConstants.get("provide.a.name");
	private static final String STR_NEW_NAME = WebtoolConstants.get("new.name");

	/**
	 * The owner whose extractions fill the list and receive the results of apply.
	 */
	protected ExtractionUser user;
	
	private JList list; // contains Extraction objects
	private JButton deleteButton;
	private JButton addButton;
	private JButton renameButton;
	private ExtractionControl extractionControl;
	private DataChooserControl dataChooser;
	private Branch parent;
	private ExtractionOwner listener;
	/**
	 * True when the given vector matches the user's full list; apply then replaces the user's
	 * extractions instead of adding to them.
	 */
	private boolean showingAllUserExtractions;

	/**
	 * Everything shares the same list of extractions.
	 */
	public ExtractionUserControl( ExtractionUser user )
	{
		this( user, user.getExtractions() );
	}

	/**
	 * Elements in 'extractions' may be any subclass of 'Extraction'.
	 */
	public ExtractionUserControl( ExtractionUser user, Vector<? extends Extraction> extractions )
	{
		this(user, extractions, null);
	}
	
	public ExtractionUserControl( ExtractionUser user, Vector<? extends Extraction> extractions,
								  Branch parent )
	{
		this.user = user;
		// parent is set before initComponents because shouldShowDataChooserControl walks the
		// branch chain during setup.
		this.parent = parent;
		
		// layoutComponents adds the components created here, including dataChooser, so the order
		// of these two calls matters.
		initComponents( extractions );
		layoutComponents();
		showingAllUserExtractions = Util.equals( extractions, user.getExtractions() );
	}

	@SuppressWarnings("unchecked")
	private void initComponents( Vector<? extends Extraction> extractions )
	{
		// Create the list
		final DefaultListModel model = new DefaultListModel();
		if ( extractions != null )
		{
			for ( Iterator i = extractions.iterator(); i.hasNext(); )
			{
				model.addElement( i.next() );
			}
		}
		list = new JList( model );
		
		list.addListSelectionListener( new ListSelectionListener()
		{
			public void valueChanged( ListSelectionEvent e )
			{
				// update extraction setting
				Extraction extraction = (Extraction)list.getSelectedValue();
				// extractionControl is assigned later in initComponents, but this listener first
				// fires from selectIndex(0), which runs after that assignment.
				extractionControl.update( extraction );
				
				// update button state
				boolean enable = (extraction != null);
				deleteButton.setEnabled( enable );
				renameButton.setEnabled( enable );
				extractionControl.setEnabled( enable );
			}
		});
		
		// Create the Delete button
		deleteButton = new JButton( WebtoolConstants.get( "delete2" ) ); //$NON-NLS-1$
		deleteButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e )
			{
				// JList returns selected indices in ascending order; removing from the highest
				// down keeps the lower indices pointing at the right elements.
				int [] indices = list.getSelectedIndices();
				int len = indices.length;
				for (int i = len - 1; i >= 0; i--)
				{
					model.removeElementAt( indices[i] );
				}
				if ( len > 0 ) // set selection
				{
					// This selects the element that followed the last deleted one. Example:
					// deleting [2, 5] moves former index 6 to 6 - 2 = 4, which is 5 - 1.
					// selectIndex clamps the index when the deletion was at the end.
					selectIndex( indices[len - 1] - (len - 1) );
				}
			}
		});
		deleteButton.setEnabled( false );
		
		// Create the Add button
		addButton = new JButton( WebtoolConstants.get( "add2" ) ); //$NON-NLS-1$
		addButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e )
			{
				// Add the new value
				NewExtractionNameDialog dialog = new NewExtractionNameDialog( null );
				if ( dialog.isOk() )
				{
					Extraction extraction = user.getExtractionCreator().createEmptyExtraction();
					extraction.setName( dialog.getName() );
					// The new extraction is appended, so selecting the last index selects it.
					addExtraction( extraction, null );
					// Select the value
					list.setSelectedIndex( list.getModel().getSize() - 1 );
				}
			}
		});

		// Create rename button
		renameButton = new JButton( WebtoolConstants.get( "rename" ) ); //$NON-NLS-1$
		renameButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				renameSelectedExtraction();
			}
		});
		renameButton.setEnabled( false );
		
		list.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent me)
			{
				int clicks = me.getClickCount();
				// A double-click is a shortcut for the Rename button.
				if (clicks==2)
				{
					renameSelectedExtraction();
				}
			}
		});
		
		// Init extraction settings control
		extractionControl = getExtractionControl( true );
		extractionControl.addListener(this);
		
		// Create the DataChooser
		if ( DataSourceUtil.hasDataSources( user ) && shouldShowDataChooserControl() )
		{
			String []allDataSourceNames = getAllDataSourceNames();
			String dataSourceName = user.getDataSourceName();
			
			// If the user's ds name is not set, then display the first datasource.
			if (dataSourceName == null && allDataSourceNames.length > 0)
			{
				// When no name is set yet, the user is defaulted to the first data source.
				user.setDataSourceName( allDataSourceNames[0] );
			}
			dataChooser = new DataChooserControl( allDataSourceNames, this );
		}
		
		// Select the first element
		selectIndex( 0 );
	}
	
	private void selectIndex( int idx )
	{
		ListModel model = list.getModel();
		int modelSize = model.getSize();
		if ( modelSize > 0 )
		{
			// Indices past the end are clamped to the last element; an empty list keeps no
			// selection.
			idx = idx >= modelSize ? modelSize - 1 : idx;
			list.setSelectedIndex( idx );
		}
	}
	
	private void layoutComponents()
	{
		// Layout the components
		setLayout( new GridBagLayout() );
		GridBagConstraints cons = new GridBagConstraints();
	
		cons.gridy = 0;
		cons.insets = new Insets( 10, 10, 5, 10 );
		
		// Add the DataChooser
		if ( DataSourceUtil.hasDataSources( user ) && shouldShowDataChooserControl() )
		{
		    cons.weighty = 0;
		    int anchor = cons.anchor;
		    cons.anchor = GridBagConstraints.EAST;
		    add( dataChooser, cons );
		    cons.gridy++;
		    cons.anchor = anchor;
		    // The insets object is shared with later rows, so this lowers the top gap for the list
		    // row as well.
		    cons.insets.top = 5;
		}
		
		// Add the list
		JPanel topPanel = new JPanel( new GridBagLayout() );
		topPanel.setBorder( new CompoundBorder( new TitledBorder( WebtoolConstants.get( "html.element.values.to.validate.or.send" ) ),
												new EmptyBorder( 5, 5, 5, 5 ) ) );

		GridBagConstraints topCons = new GridBagConstraints();
		topCons.gridx = 0;
		topCons.fill = GridBagConstraints.BOTH;
		topCons.weightx = 1.0;
		topCons.weighty = 1.0;
		JScrollPane pane = new JScrollPane( list );
		topPanel.add( pane, topCons );
		
		// Add the buttons
		topCons.gridx++;
		topCons.weightx = 0.0;
		topCons.weighty = 0.0;
	    topCons.fill = GridBagConstraints.NONE;
	    topCons.insets.left = 10;
		// The button column sits to the right of the list and is anchored to its bottom edge.
		topCons.anchor = GridBagConstraints.SOUTH;
	  
	    JPanel buttonsPanel = new JPanel(new GridBagLayout());
	    GridBagConstraints buttonsConstraints = new GridBagConstraints();
	    buttonsConstraints.gridx = 0;
	    buttonsConstraints.fill = GridBagConstraints.BOTH;
	    buttonsConstraints.weightx = 1.0;
	    buttonsConstraints.weighty = 1.0;
	    
	    buttonsPanel.add(addButton,buttonsConstraints);
	    buttonsPanel.add(renameButton,buttonsConstraints);
	    buttonsPanel.add(deleteButton,buttonsConstraints);
	    
	    topPanel.add(buttonsPanel,topCons);
	
		// Add the topPanel
		cons.fill = GridBagConstraints.BOTH;
		cons.weightx = 1.0;
		cons.weighty = 1.0;
		add( topPanel, cons );
		
		// add extraction setting control
		cons.gridy++;
		cons.insets.top = 10;
		cons.insets.bottom = 10;
		cons.fill = GridBagConstraints.BOTH;
		cons.weightx = 1.0;
		cons.weighty = 1.0;
		add( extractionControl, cons );
	}
	
	public void apply()
	{
		// apply extraction settings
		extractionControl.apply();
		
		// Get the values from the list
		Vector<Extraction> v = new Vector<Extraction>();
		ListModel model = list.getModel();
		for ( int i = 0; i < model.getSize(); i++ )
		{
			v.add( (Extraction)model.getElementAt( i ) );
		}
		
		if ( !showingAllUserExtractions )
		{
			for ( Extraction extraction : v )
			{
				// Partial lists are added to the user one by one with no data source name.
				user.addExtraction( extraction, null );
				if ( listener != null )
				{
					listener.addExtraction( extraction, null );
				}
			}
		}
		else
		{
			user.setExtractions( v );
			if ( listener != null )
			{
				listener.setExtractions( v );
			}
		}
	}
	
	public void setEnabled( boolean enable )
	{
		super.setEnabled( enable );
		if ( dataChooser != null )
		{
			dataChooser.setEnabled( enable );
		}
		list.setEnabled( enable );
		addButton.setEnabled( enable );
		
		// Delete, Rename and the settings control depend on a selection, so they stay disabled
		// when nothing is selected, even while the panel itself is being enabled.
		boolean enableOnlyIfSelected = enable && list.getSelectedIndex() > -1 ;
		deleteButton.setEnabled( enableOnlyIfSelected );
		renameButton.setEnabled( enableOnlyIfSelected );
		extractionControl.setEnabled( enableOnlyIfSelected );
	}
	
	public void lock()
	{
		setEnabled( false );
	}
	
	public void unlock()
	{
		setEnabled( true );
	}

	public void addExtraction(Extraction extraction, String dataSourceName)
	{
	    // Add the new value
		(( DefaultListModel )list.getModel()).addElement( extraction );
	}

	public void setExtractions( Vector<? extends Extraction> extractions )
	{
		DefaultListModel model = ( DefaultListModel )list.getModel();
		// Refills the list; a null vector leaves it empty.
		model.removeAllElements();
		
		// Refill the list
		if ( extractions != null )
		{
			for ( Extraction extraction : extractions )
			{
				model.addElement( extraction );
			}
		}
	}
	
	public Vector<? extends Extraction> getExtractions()
	{
		// This panel never reports extractions this way; the call is logged and an empty vector is
		// returned.
		AppLogger.firewall( "getExtractions() is unsupported" );
		return new Vector<Extraction>();
	}
	
	public Vector getDataSourceNames()
	{
		// The result is a one-element vector with the user's data source name, or null when there
		// is no user or no name.
		Vector<String> ret = null;
		if (user != null)
		{
			String dataSourceName = user.getDataSourceName();
			
			if (dataSourceName != null)
			{
				ret = new Vector<String>();
				ret.add(dataSourceName);
			}
		}
		return ret;
	}
	
	public void setDataSourceNames(List<String> names)
	{
	}
	
	public void dataSourceChanged() 
	{
	    // Column names are refreshed and the name stored only when the chosen source is found.
	    DataSource source = DataSourceUtil.getDataSource( user,
															dataChooser.getSelectedDataSourceName() );
	       
		if ( source != null && extractionControl != null )
		{
			updateColumnNames( source );
			user.setDataSourceName( source.getName() );
		}
	}
	
	public void updateColumnNames( DataSource source )
	{
		extractionControl.updateColumnNames( source );
	}
	
	private String []getAllDataSourceNames()
	{
		return DataSourceUtil.getAllDataSourceNames( user );
	}
	
	public boolean allowMultipleDataSources() 
	{ 
		return false;
	}

	public boolean shouldShowDataChooserControl() 
	{ 
		boolean ret = true;
		
		// The chooser is hidden whenever BranchUtil finds a ToolControl branch starting from this
		// panel.
		ToolControl tc = (ToolControl)BranchUtil.getBranch((Branch)this, ToolControl.class);
		if (tc != null)
		{
			ret = false;
		}
		
		return ret;
	}
	
	public Branch getParentBranch()
	{
		return parent;
	}
	
	protected ExtractionControl getExtractionControl( boolean allowEditProperty )
	{
		return new ExtractionControl( user, true, allowEditProperty );
	}
	
	public void setExtractionAddedListener( ExtractionOwner listener )
	{
		this.listener = listener;
	}

	public void changedUpdate( DocumentEvent e )
	{
		// All three document events route to propertyNameChanged.
		propertyNameChanged();
	}
	
	public void insertUpdate( DocumentEvent e )
	{
		propertyNameChanged();
	}
	
	public void removeUpdate( DocumentEvent e )
	{
		propertyNameChanged();
	}
	
	private void propertyNameChanged()
	{
		Extraction selectedExtraction = (Extraction)list.getSelectedValue();
		if ( selectedExtraction != null && extractionControl != null )
		{
			// The control's current property value is copied into the selected extraction at once,
			// not deferred to apply.
			selectedExtraction.setPropertyName( extractionControl.getPropertyValue() );
		}
	}
	
	private void renameSelectedExtraction()
	{
		Extraction extraction = (Extraction)list.getSelectedValue();
		if ( extraction == null )
		{
			return;
		}
		// The dialog is prefilled with the current name; repaint is needed because the list model
		// is not told of the name change.
		NewExtractionNameDialog dialog = new NewExtractionNameDialog( extraction.getName() );
		if ( dialog.isOk() )
		{
			extraction.setName( dialog.getName() );
			repaint();
		}
	}

	private class NewExtractionNameDialog extends OkCancelDialog
	{
		private JTextField name;
		private boolean isOk;
		
		public NewExtractionNameDialog( String oldName )
		{
			super( STR_PROVIDE_NAME, true );
			
			GridBagLayout bag = new GridBagLayout();
			GridBagConstraints c = new GridBagConstraints();
			JPanel p = new JPanel( bag );
			
			c.insets = new Insets( 4, 4, 4, 4 );
			c.gridx = 0;
			c.gridy = 0;
			c.anchor = GridBagConstraints.WEST;
			
			// OK starts disabled for a new extraction (null name) and stays disabled while the
			// field is empty.
			okButton.setEnabled( oldName==null ? false : oldName.length() > 0 );
			
			JLabel label = new JLabel( STR_NEW_NAME );
			bag.setConstraints( label, c );
			p.add( label );
			
			c.gridx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 1;
			name = new JTextField( oldName, 30 );
			name.getDocument().addDocumentListener( new DocumentListener(){
				public void changedUpdate(DocumentEvent e)
				{
					textChanged();
				}
				public void insertUpdate(DocumentEvent e)
				{
					textChanged();
				}
				public void removeUpdate(DocumentEvent e)
				{
					textChanged();
				}});
			label.setLabelFor( name );
			bag.setConstraints( name, c );
			p.add( name );
			
			addContent( p );
			display();
		}
		
		public void onOk()
		{
			// The flag is set before the dialog closes, so isOk is true only when the user
			// confirmed.
			isOk = true;
			super.onOk();
		}
		
		public boolean isOk()
		{
			return isOk;
		}
		
		public String getName()
		{
			return name.getText();
		}
		
		private void textChanged()
		{
			String text = name.getText();
			// Each edit re-checks the text, so OK is enabled only for a non-empty name.
			okButton.setEnabled( text==null ? false : text.length() > 0 );
		}
	}
}
