/*
 * Swing panel that edits one composite HTML report graph option: its title, the x and y parameters
 * and the log-scale flag. The constructor lays out label and control rows on a grid, fills both
 * combo boxes from the parameter lists of the parent view's own parent, and resets stored indices
 * that fall outside those lists. Title edits are written to the option at once and the parent list
 * is refreshed; the other controls reach the option only when apply() runs.
 */
package webtool.loadtest.sim.report.view;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import webtool.app.WebtoolConstants;
import webtool.loadtest.sim.report.HTMLCompositeReportOption;

public class CompositeHTMLReportOptionView extends ReportOptionView
{

	private static final String STR_GRAPH_TITLE = WebtoolConstants.get("graph.title");
	private static final String STR_X_AXIS = WebtoolConstants.get("x.axis2");
	private static final String STR_Y_AXIS = WebtoolConstants.get("y.axis");
	private static final String STR_LOG_SCALE = WebtoolConstants.get("log.scale");
	private static final String STR_GRAPH_OPTIONS = WebtoolConstants.get("graph.options");
	
	
	/**
	 * Shared with the parent view, which lists it by name; both the title listeners and apply()
	 * change it.
	 */
	protected HTMLCompositeReportOption option;

	protected JTextField graphTitle;
	protected JComboBox xParamSelection;
	protected JComboBox yParamSelection;
	protected JCheckBox logScale;

	/**
	 * May be null, in which case both combo boxes stay empty.
	 */
	protected CompositeHTMLReportOptionsView parentView;	

	public CompositeHTMLReportOptionView(final CompositeHTMLReportOptionsView parentView, HTMLCompositeReportOption option)
	{
		this.option = option;
		this.parentView = parentView;
		
		GridBagLayout bag = new GridBagLayout();
		setLayout(bag);
		
		GridBagConstraints c = new GridBagConstraints(); 
		c.insets.left = 5;
		c.insets.right = 5;
		c.insets.top = 2;
		c.insets.bottom = 2;
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;

		JLabel l = new JLabel(STR_GRAPH_TITLE);
		bag.setConstraints(l, c);
		add(l);
		c.gridx++;
		graphTitle = new JTextField(10);
		graphTitle.setText(option.getName());
		bag.setConstraints(graphTitle, c);
		// Focus loss and key release both copy the title into the option and refresh the parent
		// list, so the list shows the new name while the user types.
		graphTitle.addFocusListener(new FocusListener() 
		{
			public void focusGained(FocusEvent e) { }
			public void focusLost(FocusEvent e) 
			{ 
				CompositeHTMLReportOptionView.this.option.setName(graphTitle.getText());
				CompositeHTMLReportOptionView.this.parentView.refreshList();
			}			
		});
		graphTitle.addKeyListener(new KeyListener() 
		{
			public void keyPressed(KeyEvent e) { }
			public void keyReleased(KeyEvent e) 
			{ 
				CompositeHTMLReportOptionView.this.option.setName(graphTitle.getText());
				CompositeHTMLReportOptionView.this.parentView.refreshList();
			}
			public void keyTyped(KeyEvent e) { }
		});
		add(graphTitle);

		// Empty defaults give valid, empty combo boxes when there is no parent chain.
		String [] xParams = new String [0];
		String [] yParams = new String [0];
		if (parentView != null && parentView.getParentView() != null)
		{
			// The cast throws ClassCastException if the parent's parent is not a
			// CompositeReportGraphView.
			xParams = ((CompositeReportGraphView)parentView.getParentView()).getXParams();
			yParams = ((CompositeReportGraphView)parentView.getParentView()).getYParams();
		}

		c.gridx = 0;
		c.gridy++;
		l = new JLabel(STR_X_AXIS);
		bag.setConstraints(l, c);
		add(l);
		c.gridx++;
		xParamSelection = new JComboBox(xParams);
		
		bag.setConstraints(xParamSelection, c);
		add(xParamSelection);
		
		// Stored indices outside the list are reset to 0; for example, index 5 with 3 items
		// becomes 0. This reset also happens when the list is empty.
		int optIndexX = option.getXParamIndex();
		if (optIndexX < xParamSelection.getItemCount() && optIndexX >= 0)
		{			
		}
		else
		{
			option.setXParamIndex(0);
		}
		// Skipped for an empty list, because selecting index 0 in an empty combo box throws.
		if (xParamSelection.getItemCount() > 0)
			xParamSelection.setSelectedIndex(option.getXParamIndex());

		c.gridx = 0;
		c.gridy++;
		l = new JLabel(STR_Y_AXIS);
		bag.setConstraints(l, c);
		add(l);
		c.gridx++;
		yParamSelection = new JComboBox(yParams);
		bag.setConstraints(yParamSelection, c);
		add(yParamSelection);

		int optIndexY = option.getYParamIndex();
		if (optIndexY < yParamSelection.getItemCount() && optIndexY >= 0)
		{
			
		}
		else
		{
			option.setYParamIndex(0);
		}
		if (yParamSelection.getItemCount() > 0)
			yParamSelection.setSelectedIndex( option.getYParamIndex() );

		c.gridx = 0;
		c.gridy++;
		logScale = new JCheckBox(STR_LOG_SCALE, false);
		bag.setConstraints(logScale, c);
		add(logScale);
		// The box starts unchecked and then takes the option's stored flag.
		logScale.setSelected(option.getLogScale());
		
		setBorder(new TitledBorder(STR_GRAPH_OPTIONS));
	}

	public HTMLCompositeReportOption getOption()
	{
		return option;
	}

	public void selectTab(int i)
	{

	}

	/**
	 * Returns null for every state of the controls.
	 */
	public String canApply()
	{
		return null;
	}

	/**
	 * For an empty combo box, getSelectedIndex gives -1, so -1 is stored as the index.
	 */
	public void apply()
	{
		option.setName(graphTitle.getText());
		option.setLogScale(logScale.isSelected());
		option.setXParamIndex(xParamSelection.getSelectedIndex());
		option.setYParamIndex(yParamSelection.getSelectedIndex());
	}
}
