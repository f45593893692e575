/*
 * Edit view for a loss metric. It lays out a "loss" label, an operator box, a 0–100 threshold
 * field and a "%" label in a titled parameter panel, followed by the inherited filter and notes
 * split. Any change to the operator or threshold calls apply, which stores both, plus name and
 * notes, in the metric and refreshes the tooltip. As in the latency view, init runs after the
 * superclass constructor and ends with apply.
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

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import webtool.loadtest.sim.qos.OperatorConstants;
import webtool.loadtest.sim.qos.metric.LossMetric;
import webtool.loadtest.sim.qos.view.OperatorBox;

/**
 * LossMetricView.
 * 
 */
public class LossMetricView extends FilterableMetricView implements OperatorConstants {

	//------------------------------------------
	//
	// CONSTANTS
	//
	//------------------------------------------
	
	private static final String STR_LOSS_PARAMETERS = ResourceBundleManager.getString("loss.parameters"); //$NON-NLS-1$
	
	//------------------------------------------
	//
	// VARIABLES
	//
	//------------------------------------------
	
	private OperatorBox operatorBox;
	private WholeNumberField thresholdFld;

	private JLabel lossLbl;
	private JLabel percentLbl;
	
	//------------------------------------------
	//
	// CONSTRUCTOR
	//
	//------------------------------------------
	
	/**
	 * Constructs a new LossMetricView with a specified metric and parent branch.
	 * 
	 * @param metric  loss metric
	 * @param parent  parent branch
	 */
	public LossMetricView( LossMetric metric, Branch parent ) {
		super(metric, parent);
		this.metric = metric;
		init();
	}
	
	//------------------------------------------
	//
	// PRIVATE METHODS
	//
	//------------------------------------------
		
	private void init() {		
		setup();
				
		GridBagLayout bag1 = new GridBagLayout();
		GridBagConstraints c1 = new GridBagConstraints();
		c1.insets.top = 4;
		c1.insets.bottom = 6;
		c1.insets.left = 4;
		c1.insets.right = 4;
		
		c1.gridx = 0;
		c1.gridy = 0;
		c1.anchor = GridBagConstraints.WEST;
		
		JPanel lossPanel = new JPanel();
		lossPanel.setLayout( bag1 );
		
		//------------------------------------------		
		// LOSS 
		//------------------------------------------
		
		c1.gridx ++;
		
		lossLbl = new JLabel( ResourceBundleManager.getString("loss") );
		bag1.setConstraints( lossLbl, c1 );
		lossPanel.add( lossLbl, c1 );
			
		//------------------------------------------		
		// OPERATOR BOX
		//------------------------------------------
	
		c1.gridx++;		
		
		initOperatorBox();
		bag1.setConstraints( operatorBox, c1 );
		lossPanel.add( operatorBox, c1 );
			
		//------------------------------------------
		// THRESHOLD TEXT FIELD
		//------------------------------------------
		
		c1.gridx++;
		c1.insets.left = 0;
		
		// The threshold is limited to 0–100 because it is shown as a percentage.
		thresholdFld = new WholeNumberField( metric().getThreshold(), 0, 100, null );
		thresholdFld.setPreferredSize( operatorBox.getPreferredSize() );	
		thresholdFld.addCustomListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) { apply(); } 
		} );
		bag1.setConstraints( thresholdFld, c1 );
		lossPanel.add( thresholdFld, c1 );
		
		//------------------------------------------		
		// % PERCENT
		//------------------------------------------
		
		c1.gridx++;
		
		percentLbl = new JLabel( "%" );
		bag1.setConstraints( percentLbl, c1 );
		lossPanel.add( percentLbl, c1 );
		
		//------------------------------------------		
		// CONSTRUCT LAYOUT
		//------------------------------------------
		
		c.gridx = 0;
		// The parameter panel takes the next outer row with no vertical weight, leaving growth to
		// the notes row that addNotesComponents adds.
		c.gridy += 1;
		c.weighty = 0;
		c.insets.left = 0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		
		c1.gridx = 0;
		c1.gridy = 0;
		c1.weightx = 1;
		paramPanel.setLayout( bag1 );		
		addPopupListenerToComponent( paramPanel );
		paramPanel.setBorder( new TitledBorder( STR_LOSS_PARAMETERS )  );		
		SwingUtil.addComponent( paramPanel, lossPanel, bag1, c1, 1, 0, 1, 1 );
		layout.setConstraints( paramPanel, c );
		add( paramPanel, c );
		
		addNotesComponents( layout, c );
		
		endSetup();
		
		// Initial apply writes the starting operator and threshold into the metric and sets the
		// first tooltip.
		apply();
	}	
	
	private void initOperatorBox() {
		operatorBox = new OperatorBox();			
		operatorBox.setSelectedItem( metric().getOperator() );
		// itemStateChanged fires for both deselection and selection, so each operator change runs
		// apply twice with the same result.
		operatorBox.addItemListener( new ItemListener() {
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
		metric.setName( nameFld.getText() );
		metric.setNotes( notesArea.getText() );
		
		metric().setOperator( (String)operatorBox.getSelectedItem() );
		metric().setThreshold( thresholdFld.getValue() );
		
		setToolTipText();
	}
		
	protected String generateToolTipText() {
		String tip = "<html><b>&nbsp;"; //$NON-NLS-1$
		tip += XMLUtil.toXML(metric.getDescription(), false) +"&nbsp;"; //$NON-NLS-1$
		tip += "</b>"; //$NON-NLS-1$		
		// Unlike the latency view, a line break puts the filter table below the bold description.
		tip += "<br>"+generateFilterTip(); //$NON-NLS-1$
		tip += "</html>"; //$NON-NLS-1$
		return tip;
	}
	
	public void setEnabled( boolean b ) {
		// Enabling has effect only when the metric can be removed; both controls then follow
		// isEnabled rather than b.
		super.setEnabled( b && metric.canRemove() );
		operatorBox.setEnabled( isEnabled() );
		thresholdFld.setEnabled( isEnabled() );
	}
	
	private LossMetric metric() {
		return (LossMetric)metric;
	}
}
