/*
 * Edit view for a latency metric. It lays out one row reading percent, operator, a 0–100 field,
 * "%", latency, a millisecond field, "ms" and an "or faster"/"or slower" choice inside a titled
 * parameter panel, then adds the inherited filter and notes split beneath it. Every control change
 * calls apply, which writes all values back to the metric and rebuilds the tooltip. init runs
 * after the superclass constructor has built the filter view, and it ends with apply so the metric
 * matches the widgets' initial state.
 */
package webtool.loadtest.sim.qos.metric.view;

import com.ellelia.gui.WholeNumberField;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.swing.SwingUtil;
import com.ellelia.util.Branch;
import com.ellelia.xml.XMLUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import webtool.loadtest.sim.qos.OperatorConstants;
import webtool.loadtest.sim.qos.metric.LatencyMetric;
import webtool.loadtest.sim.qos.view.OperatorBox;

/**
 * LatencyMetricView.
 * 
 */
public class LatencyMetricView extends FilterableMetricView implements OperatorConstants {

	//------------------------------------------
	//
	// CONSTANTS
	//
	//------------------------------------------
	
	private static final String STR_LATENCY_PARAMETERS = ResourceBundleManager.getString("latency.parameters"); //$NON-NLS-1$
	
	private static final String STR_LATENCY = ResourceBundleManager.getString("latency2"); //$NON-NLS-1$
	private static final String STR_PERCENT = ResourceBundleManager.getString("percent"); //$NON-NLS-1$
	private static final String STR_MS = ResourceBundleManager.getString("ms"); //$NON-NLS-1$
		
	//------------------------------------------
	//
	// VARIABLES
	//
	//------------------------------------------
	
	private JLabel latencyLbl;
	private JLabel msLbl;
	private JLabel percentLbl;
	private JLabel percentLbl2;
	
	/**
	 * Both number fields start from the metric's current values and push edits through apply.
	 */
	private WholeNumberField latencyFld;
	private WholeNumberField percentFld;
	
	private OperatorBox operatorBox;
	private JComboBox boundaryBox;
	
	//------------------------------------------
	//
	// CONSTRUCTOR
	//
	//------------------------------------------
	
	/**
	 * Constructs a new LatencyMetricView with the specified metric
	 * and parent Branch.
	 * 
	 * @param metric   latency metric
	 * @param parent   parent branch
	 */
	public LatencyMetricView(LatencyMetric metric, Branch parent ) {
		super(metric, parent);
		this.metric = metric;
		// The no-argument init here is separate from the superclass's init(FilterableMetric); the
		// superclass constructor runs that one first.
		init();
	}
	
	//------------------------------------------
	//
	// PUBLIC METHODS
	//
	//------------------------------------------
		
	/**
	 * Initializes this properties view.
	 */
	public void init() {
		
		// The whole layout is built between setup and endSetup.
		setup();
				
		GridBagLayout bag1 = new GridBagLayout();
		GridBagConstraints c1 = new GridBagConstraints();
		// c1 is reused across the row: gridx advances per control and insets.left is changed per
		// control, so each later control inherits the previous spacing unless reset.
		c1.insets.top = 4;
		c1.insets.bottom = 6;
		c1.insets.left = 4;
		c1.insets.right = 4;		
		
		c1.gridx = 0;
		c1.gridy = 0;		
		c1.anchor = GridBagConstraints.WEST;
		
		JPanel latPanel = new JPanel();
		latPanel.setLayout( bag1 );		
		
		//------------------------------------------
		// PERCENT
		//------------------------------------------
		
		percentLbl = new JLabel( STR_PERCENT );
		bag1.setConstraints( percentLbl, c1 );
		latPanel.add( percentLbl, c1 );
		
		//------------------------------------------
		// OPERATOR BOX
		//------------------------------------------
		
		c1.gridx++;
		
		initOperatorBox();
		bag1.setConstraints( operatorBox, c1 );
		latPanel.add( operatorBox, c1 );
		
		//------------------------------------------
		// PERCENT TEXT FIELD
		//------------------------------------------
		
		c1.gridx++;
		c1.insets.left = 0;
		
		// Bounded to 0–100 as a percentage; it takes the operator box's preferred size so the row
		// has even heights.
		percentFld = new WholeNumberField(metric().getPercent(), 0, 100, null);
		percentFld.setPreferredSize( operatorBox.getPreferredSize() );
		percentFld.addCustomListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				apply();
			}
		} );
		bag1.setConstraints( percentFld, c1 );
		latPanel.add( percentFld, c1 );
		
		//------------------------------------------
		// % label
		//------------------------------------------
		
		c1.gridx++;
		
		percentLbl2 = new JLabel("%");
		bag1.setConstraints( percentLbl2, c1 );
		latPanel.add( percentLbl2, c1 );

		//------------------------------------------		
		// LATENCY
		//------------------------------------------
		
		c1.gridx++;
		c1.insets.left = 14;
		
		latencyLbl = new JLabel( STR_LATENCY );
		bag1.setConstraints( latencyLbl, c1 );
		latPanel.add( latencyLbl, c1 );
		
		//------------------------------------------
		// LATENCY TEXT FIELD
		//------------------------------------------
		
		c1.gridx++;
		c1.insets.left = 4;
		
		// Latency has no upper bound beyond Integer.MAX_VALUE. The later setPreferredSize call
		// fixes the size, so the column count of 7 does not set the width.
		latencyFld = new WholeNumberField(metric().getLatency(), 0, Integer.MAX_VALUE, null);
		latencyFld.setColumns( 7 );
		
		latencyFld.setPreferredSize( operatorBox.getPreferredSize() );
		latencyFld.addCustomListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				apply();
			}
		} );
		bag1.setConstraints( latencyFld, c1 );
		latPanel.add( latencyFld, c1 );
		
		//------------------------------------------
		// LATENCY_MS
		//------------------------------------------
		c1.gridx++;
		c1.insets.left = 0;

		msLbl = new JLabel( STR_MS );
		bag1.setConstraints( msLbl, c1 );
		latPanel.add( msLbl, c1 );
		
		//------------------------------------------
		// BOUNDARY
		//------------------------------------------
		
		c1.gridx++;
		c1.insets.left = 2;
		
		initBoundaryBox();
		bag1.setConstraints( boundaryBox, c1 );
		latPanel.add( boundaryBox, c1 );
		
		//------------------------------------------		
		// construct layout
		//------------------------------------------
			
		c.gridx = 0;
		c.gridy += 1;		
		c.weighty = 0;
		c.insets.left = 0;
		c.gridwidth = GridBagConstraints.REMAINDER;

		c1.gridx = 0;
		c1.gridy = 0;		
		c1.weightx = 1;
		c1.insets.left = 0;
		c1.insets.right = 0;
		
		paramPanel.setLayout( bag1 );		
		addPopupListenerToComponent( paramPanel );
		paramPanel.setBorder( new TitledBorder(STR_LATENCY_PARAMETERS) );
		SwingUtil.addComponent( paramPanel, latPanel, bag1, c1, 1, 0, 1, 1 );
		layout.setConstraints( paramPanel, c );
		add( paramPanel, c );
		
		addNotesComponents( layout, c );
		
		endSetup();
		
		// Initial apply copies the starting widget values, including name and notes, into the
		// metric and sets the first tooltip.
		apply();
	}	
		
	private void initOperatorBox() {
		operatorBox = new OperatorBox();
		operatorBox.setSelectedItem( metric().getOperator() );
		// An ActionListener here means apply runs on action events from the box; the loss view
		// listens for item events instead.
		operatorBox.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				apply();
			}
		});
	}
	
	private void initBoundaryBox() {
		boundaryBox = new JComboBox();
		boundaryBox.addItem( "or faster" );
		boundaryBox.addItem( "or slower" );
		// Because the box is not editable, a stored boundary that matches neither string leaves
		// the first item, "or faster", selected; the next apply writes that value back.
		boundaryBox.setSelectedItem(metric().getBoundary());
		// Item listeners fire for both the deselected and the newly selected item, so one change
		// runs apply twice with the same final values.
		boundaryBox.addItemListener( new ItemListener() {
			public void itemStateChanged( ItemEvent e ) {
				apply();
			}
		});		
	}
	
	//------------------------------------------
	//
	// METRIC VIEW METHODS
	//
	//------------------------------------------
		
	public String canApply() {
		return null;
	}
	
	public void apply()
	{		
		// Every field is written on each call, whichever control triggered it.
		metric.setName( nameFld.getText() );
		metric.setNotes( notesArea.getText() );
		
		metric().setOperator( (String)operatorBox.getSelectedItem() );
		metric().setLatency( latencyFld.getValue() );
		metric().setPercent( percentFld.getValue() );
		metric().setBoundary( (String)boundaryBox.getSelectedItem() );
		
		setToolTipText();
	}
	
	protected String generateToolTipText() {
		String tip = "<html><b>&nbsp;"; //$NON-NLS-1$
		// The description is escaped with XMLUtil.toXML before being put inside the bold HTML, and
		// the filter table follows it directly.
		tip += XMLUtil.toXML(metric.getDescription(), false) +"&nbsp;"; //$NON-NLS-1$
		tip += "</b>"; //$NON-NLS-1$		
		tip += generateFilterTip();
		tip += "</html>"; //$NON-NLS-1$
		return tip;
	}
	
	public void setEnabled( boolean b ) {
		// A metric that cannot be removed stays disabled even when b is true. The child controls
		// follow the resulting isEnabled value, not b.
		super.setEnabled( b && metric.canRemove() );
		latencyFld.setEnabled( isEnabled() );
		percentFld.setEnabled( isEnabled() );
		operatorBox.setEnabled( isEnabled() );	
		boundaryBox.setEnabled( isEnabled() );
	}	
	
	private LatencyMetric metric() {
		return (LatencyMetric)metric;
	}
}
