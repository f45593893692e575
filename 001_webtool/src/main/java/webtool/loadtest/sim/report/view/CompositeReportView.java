/*
 * Editor panel for one ReportComposite: a top bar holds a name field, a view selector and a
 * relative-path checkbox, and a CardLayout area below switches between the info view and the graph
 * view. Choosing a view reloads it before its card is shown. A rename is committed on Enter or on
 * focus loss through updateName, which takes a unique name from the reports node and notifies that
 * node. Changes are written to the composite as soon as they are made, so canApply and apply have
 * nothing to do.
 */
package webtool.loadtest.sim.report.view;

import com.ellelia.simulator.view.ApplyableView;
import com.ellelia.util.UniqueNameProvider;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

import webtool.app.WebtoolConstants;
import webtool.loadtest.ReportCompositeNode;
import webtool.loadtest.sim.report.ReportComposite;
import webtool.loadtest.sim.view.tree.LoadTestReportsNode;

/**
 * Main view that contains the graph and info panes.
 */
public class CompositeReportView extends ApplyableView
{
	private static final String STR_INFORMATION = WebtoolConstants.get("information");
	private static final String STR_GRAPH = WebtoolConstants.get("graph");
	private static final String STR_NAME = WebtoolConstants.get("name2");
	private static final String STR_VIEWS = WebtoolConstants.get("views");
	private static final String STR_PERSIST_AS_RELATIVE = WebtoolConstants.get("persist.as.relative.path");


	/**
	 * These strings are both the selector items and the CardLayout card names, so a value given to
	 * showPanel must equal one of them.
	 */
	public static final String INFO_PANEL = STR_INFORMATION;
	public static final String GRAPH_PANEL = STR_GRAPH;
	
	
	protected ReportComposite composite;
	/**
	 * Supplies the provider of unique composite names and is told when a composite is renamed.
	 */
	protected LoadTestReportsNode reportsNode;
	protected ReportCompositeNode compositeNode;
	protected CompositeReportInfoView infoView;
	protected CompositeReportGraphView graphView;
	protected JComboBox viewSelector;
	protected JTextField nameField;
	protected JCheckBox relPathCheck;
	protected JPanel centerPanel;


	/**
	 * The fields must be set before init, which reads the composite's name and relative-path flag.
	 */
	public CompositeReportView( ReportComposite composite, ReportCompositeNode compositeNode, LoadTestReportsNode reportsNode
		)
	{
		this.composite = composite;
		this.compositeNode = compositeNode;
		this.reportsNode = reportsNode;
		init();
	}
	
	protected void init()
	{
		JPanel northPanel = new JPanel( new BorderLayout() );
		// Items are added before the item listener exists; the first addItem selects the info
		// item, and a listener running then would meet a null centerPanel.
		viewSelector = new JComboBox();
		viewSelector.addItem( INFO_PANEL );
		viewSelector.addItem( GRAPH_PANEL );
		JPanel controlPanel = new JPanel();
		
		GridBagLayout bag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		// The insets are 5 pixels on every side, and gridx moves right once per component, so
		// label, field, label and combo sit in one row.
		c.insets.left = 5;
		c.insets.right = 5;
		c.insets.top = 5;
		c.insets.bottom = 5;
		
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		controlPanel.setLayout( bag );
		
		JLabel l = new JLabel( STR_NAME );
		bag.setConstraints(l,c);
		controlPanel.add(l);
		c.gridx++;
		nameField = new JTextField(30);
		nameField.setText(composite.getName());
		bag.setConstraints(nameField,c);
		controlPanel.add(nameField);
		// Calling updateName on both focus loss and Enter commits the typed name whichever way the
		// user leaves the field.
		nameField.addFocusListener( new FocusListener()
			{
				public void focusLost( FocusEvent e )
				{
					updateName();
				}
				public void focusGained(FocusEvent e){}
			} );
		nameField.addActionListener( new ActionListener()
			{
				public void actionPerformed(ActionEvent e){updateName();}
			} );
		
		c.gridx++;
		l = new JLabel( STR_VIEWS );
		bag.setConstraints(l,c);
		controlPanel.add(l);
		c.gridx++;
		bag.setConstraints(viewSelector, c );
		controlPanel.add(viewSelector);
		viewSelector.addItemListener( new  ItemListener()
			{
				public void itemStateChanged( ItemEvent e )
				{
					// we only care about selections.
					if( e.getStateChange() != ItemEvent.SELECTED )
					{
						return;
					}
					// The selected item text doubles as the name of the card to show.
					String panelName = CompositeReportView.this.viewSelector.getSelectedItem().toString();
					CardLayout cards = (CardLayout)CompositeReportView.this.centerPanel.getLayout();

					// The chosen view is reloaded before it is shown so it reflects the
					// composite's current sources.
					if( panelName.equals(INFO_PANEL))
					{
						CompositeReportView.this.infoView.reload();
					}
					else if( panelName.equals( GRAPH_PANEL ))
					{
						CompositeReportView.this.graphView.reload();
					}
					
					cards.show( CompositeReportView.this.centerPanel, panelName);
					CompositeReportView.this.centerPanel.repaint();
				}
			}
		);
		
		JPanel relPathPanel = new JPanel();
		l = new JLabel( STR_PERSIST_AS_RELATIVE );
		relPathCheck = new JCheckBox();
		// The flag goes straight into the composite; the info view is then reloaded so its first
		// column switches between stored IDs and relative paths.
		relPathCheck.addActionListener( new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					CompositeReportView.this.composite.setIsRelativePath(CompositeReportView.this.relPathCheck.isSelected());
					CompositeReportView.this.infoView.reload();
				}
			} );
		// The box is set after its listener is attached; setSelected fires no ActionEvent, so this
		// does not write the flag back.
		relPathCheck.setSelected( composite.getIsRelativePath() );
		relPathPanel.add(l);
		relPathPanel.add(relPathCheck);

		northPanel.add( controlPanel, BorderLayout.WEST );
		northPanel.add( relPathPanel, BorderLayout.EAST );

		infoView = new CompositeReportInfoView(composite, compositeNode);
		// The window and the graph view refer to each other, so the window is built with null and
		// linked once the view exists.
		CompositeReportGraphWindow graphWindow = new CompositeReportGraphWindow(null);
		graphView = new CompositeReportGraphView( composite, graphWindow );
		graphWindow.setCompositeGraphView(graphView);

		// The info card is added first, so it shows at start, matching the selector's first item.
		centerPanel = new JPanel( new CardLayout() );
		centerPanel.add(infoView, INFO_PANEL );
		centerPanel.add(graphView, GRAPH_PANEL );
		
		centerPanel.setBorder( new EtchedBorder( EtchedBorder.LOWERED ) );
		
		setLayout( new BorderLayout() );
		add( northPanel, BorderLayout.NORTH );
		add( centerPanel, BorderLayout.CENTER );
	}

	public CompositeReportInfoView getInfoView()
	{
		return this.infoView;
	}
	
	public CompositeReportGraphView getGraphView()
	{
		return this.graphView;
	}

	/**
	 * Sets the panel that will be displayed. 
	 * @see #INFO_PANEL
	 * @see #GRAPH_PANEL
	 */
	public void showPanel( String panelName )
	{
		// The selection goes through the combo box so that its item listener performs the reload
		// and the card switch.
		viewSelector.setSelectedItem(panelName);
	}
	public void updateName()
	{
		String nameCandidate = nameField.getText();
		// Nothing happens if the text equals the current name. Otherwise the provider may return a
		// name other than the one typed, and that name is written back to the field.
		if( !nameCandidate.equals( composite.getName()))
		{
			UniqueNameProvider nameProvider = reportsNode.getCompositeNameProvider();
			String uniqueName = nameProvider.getUniqueName( nameCandidate, composite );
	
			composite.setName( uniqueName );
			nameField.setText(uniqueName);
	
			reportsNode.compositeChanged(composite);
		}
	}

	/**
	 * Returns null and apply is empty, because the listeners have already written every change to
	 * the composite.
	 */
	public String canApply()
	{
		return null;
	}
	
	public void apply()
	{
		
	}
	
	/**
	 * Cause the info and graph panel to synchronize with the composite they reference.
	 */
	public void reload()
	{
		// Both views are reloaded whichever card is visible.
		infoView.reload();
		graphView.reload();
	}

}// end CompositeReportView
