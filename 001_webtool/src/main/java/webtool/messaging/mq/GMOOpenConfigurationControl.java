/*
 * Presents a queue open-options integer, used when opening for gets, as one browse checkbox, three
 * mutually exclusive input-mode radio buttons and two further checkboxes, and writes the selection
 * back on apply. The constructor reads the value once through getInt. Then apply rebuilds it from
 * zero and stores it with setInt, so any bit without a control is dropped. A ButtonGroup limits
 * the input mode to one choice.
 */
package webtool.messaging.mq;

import com.ellelia.gui.Applyable;
import com.ellelia.gui.ApplyableIntConfiguration;
import com.ellelia.swing.SwingUtil;
import com.ellelia.util.Branch;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * A panel for showing the queue open options used for getting messages.
 */
public class GMOOpenConfigurationControl extends JPanel
	implements Applyable, Branch
{
	/**
	 * Shown verbatim as the heading label text.
	 */
	private static final String NL_LABEL = "Queue open options for MQQueue.access()";

	/**
	 * Option integer, read once at construction and replaced by apply.
	 */
	private ApplyableIntConfiguration mqooGetOpenOptions;
  private Branch parent;

	private JLabel labelMQOO_getOpenOptions;
  private JCheckBox boxMQOO_BROWSE;
  private JRadioButton boxMQOO_INPUT_AS_Q_DEF;
  private JRadioButton boxMQOO_INPUT_SHARED;
  private JRadioButton boxMQOO_INPUT_EXCLUSIVE;

  private JCheckBox boxMQOO_ALTERNATE_USER_AUTHORITYget;
  private JCheckBox boxMQOO_FAIL_IF_QUIESCINGget;




	/**
	 * Create a new get options open control.
	 * @param mqooGetOpenOptions The get options open option.
	 * @param parent The parent configuration
	 */
  public GMOOpenConfigurationControl(ApplyableIntConfiguration mqooGetOpenOptions, Branch parent) {
		super();
		this.mqooGetOpenOptions = mqooGetOpenOptions;
		this.parent = parent;

		GridBagConstraints c = new GridBagConstraints();
		GridBagLayout g = new GridBagLayout();
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;

		setLayout(g);

    labelMQOO_getOpenOptions = new JLabel(NL_LABEL);

    // Example: 0x2009 starts with browse (0x8), input as queue definition (0x1) and
    // fail-if-quiescing (0x2000) selected.
    int mqoo = mqooGetOpenOptions.getInt();

    boxMQOO_BROWSE = new JCheckBox("MQOO_BROWSE", isOn(mqoo, 0x8));
    boxMQOO_INPUT_AS_Q_DEF = new JRadioButton("MQOO_INPUT_AS_Q_DEF", isOn(mqoo, 0x1));
    boxMQOO_INPUT_SHARED = new JRadioButton("MQOO_INPUT_SHARED", isOn(mqoo, 0x2));
    boxMQOO_INPUT_EXCLUSIVE = new JRadioButton("MQOO_INPUT_EXCLUSIVE", isOn(mqoo, 0x4));
    boxMQOO_ALTERNATE_USER_AUTHORITYget = new JCheckBox("MQOO_ALTERNATE_USER_AUTHORITY", isOn(mqoo, 0x1000));
    boxMQOO_FAIL_IF_QUIESCINGget = new JCheckBox("MQOO_FAIL_IF_QUIESCING", isOn(mqoo, 0x2000));

    // Grouping makes the three input modes exclusive. If the stored value sets more than one input
    // bit, ButtonGroup.add deselects each already-selected button added after the first, so 0x3
    // keeps only MQOO_INPUT_AS_Q_DEF. If no input bit is set, no radio starts selected, and once
    // one is picked, clicking cannot return the group to none.
    ButtonGroup bg = new ButtonGroup();
    bg.add(boxMQOO_INPUT_AS_Q_DEF);
    bg.add(boxMQOO_INPUT_SHARED);
    bg.add(boxMQOO_INPUT_EXCLUSIVE);


		int row = 0;

		// The heading gets a deeper top inset than the rows below it.
		c.insets = new Insets(10, 2, 5, 2);
		SwingUtil.addComponent(this, labelMQOO_getOpenOptions, g, c, row, 0, 2, 1);
		c.insets = new Insets(2, 2, 2, 2);

    row++;
    SwingUtil.addComponent(this, boxMQOO_BROWSE, g, c, row, 0, 2, 1);

		row++;
    // Each input mode gets its own row in the left column.
    SwingUtil.addComponent(this, boxMQOO_INPUT_AS_Q_DEF, g, c, row, 0, 1, 1);

		row++;
    SwingUtil.addComponent(this, boxMQOO_INPUT_SHARED, g, c, row, 0, 1, 1);

		row++;
    SwingUtil.addComponent(this, boxMQOO_INPUT_EXCLUSIVE, g, c, row, 0, 1, 1);

		row++;
    SwingUtil.addComponent(this, boxMQOO_ALTERNATE_USER_AUTHORITYget, g, c, row, 0, 1, 1);
    SwingUtil.addComponent(this, boxMQOO_FAIL_IF_QUIESCINGget, g, c, row, 1, 1, 1);


		// Filler row.

		++row;
		// The filler cell absorbs spare vertical space so the controls stay packed at the top.
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.gridx = 0;
		c.gridy = row;
		c.gridwidth = 2;
		c.gridheight = GridBagConstraints.REMAINDER;
		c.fill = GridBagConstraints.BOTH;

		JPanel filler = new JPanel();
		g.setConstraints(filler, c);
		add(filler);
	}

	/**
	 * Each selected control sets its bit, and since at most one radio is selected, at most one of
	 * 0x1, 0x2 and 0x4 appears. Browse plus shared input gives 0x8 | 0x2 = 0xA.
	 */
	public void apply()
	{
    int options = 0;
		
    options |= (boxMQOO_BROWSE.isSelected()) ?  0x8 : 0x0;
    options |= (boxMQOO_INPUT_AS_Q_DEF.isSelected()) ? 0x1 : 0x0;
    options |= (boxMQOO_INPUT_SHARED.isSelected()) ? 0x2 : 0x0;
    options |= (boxMQOO_INPUT_EXCLUSIVE.isSelected()) ? 0x4 : 0x0;
    options |= (boxMQOO_ALTERNATE_USER_AUTHORITYget.isSelected()) ? 0x1000 : 0x0;
    options |= (boxMQOO_FAIL_IF_QUIESCINGget.isSelected()) ? 0x2000 : 0x0;

    mqooGetOpenOptions.setInt(options);
	}

  /**
   * Passes the flag to the label and to every control.
   */
  public void setEnabled(boolean enabled)
	{
		labelMQOO_getOpenOptions.setEnabled(enabled);
		boxMQOO_BROWSE.setEnabled(enabled);
		boxMQOO_INPUT_AS_Q_DEF.setEnabled(enabled);
		boxMQOO_INPUT_SHARED.setEnabled(enabled);
		boxMQOO_INPUT_EXCLUSIVE.setEnabled(enabled);
    boxMQOO_ALTERNATE_USER_AUTHORITYget.setEnabled(enabled);
    boxMQOO_FAIL_IF_QUIESCINGget.setEnabled(enabled);
	}

	/**
	 * True when every bit of constant is present in options.
	 */
	private boolean isOn(int options, int constant)
	{
		if ((options & constant) == constant) return true;

		return false;
	}
	
	

	/**
	 * Get the parent branch.
	 * @return The parent
	 */
	public Branch getParentBranch()
	{
		return parent;
	}
}
