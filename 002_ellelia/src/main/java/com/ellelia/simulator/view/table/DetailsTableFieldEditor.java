/*
 * Edits one time/value pair from the detail table inside a dialog. The constructor copies the
 * field's current time, then builds a two-row form with a time selector and a whole-number value
 * input. Time changes arrive through timeValueChanged and are held in currentTime until apply.
 * canApply checks the held time against the neighbouring fields and the scenario duration. apply
 * writes both inputs into the field, hands the field to the table view, then asks the view to
 * apply the whole table.
 */
package com.ellelia.simulator.view.table;

import com.ellelia.gui.WholeNumberField;
import com.ellelia.simulator.Scenario;
import com.ellelia.simulator.view.ApplyableView;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.simulator.view.TextTimeSelector;
import com.ellelia.simulator.view.TimeSelectorListener;
import com.ellelia.simulator.view.TimeString;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class DetailsTableFieldEditor extends ApplyableView 
implements TimeSelectorListener
{
	private static final String STR_TIME = ResourceBundleManager.getString("time2");
	private static final String STR_VALUE = ResourceBundleManager.getString("value2");
	private static final String STR_TIME_VALUE= ResourceBundleManager.getString("time.value");
	 
	private WholeNumberField valueInput;
	private TextTimeSelector timeInput;
	private DetailsTableField tableField;
	
	private ApplyableTableView tableView;
	private Scenario scenario;

	/**
	 * Latest time in seconds from the selector; it is seeded in the constructor, so a time left
	 * untouched is written back unchanged by apply.
	 */
	private long currentTime;
	
	public DetailsTableFieldEditor(final DetailsTableField tableField, final ApplyableTableView tableView, final Scenario scenario)
	{
		this.tableField = tableField; 
		this.tableView = tableView;
		this.scenario = scenario;
		this.currentTime = tableField.getTime().getTimeSeconds();
		init();
	}
	
	protected void init()
	{
		GridBagConstraints c = new GridBagConstraints();
		GridBagLayout bag = new GridBagLayout();
		
		setLayout(bag);
		
		valueInput = new WholeNumberField(tableField.getValue(), 0, 1000, null);
		timeInput = new TextTimeSelector("", tableField.getTime().getTimeSeconds());
		// The first field's time cannot be edited, only its value.
		timeInput.setEnabled(!tableField.isFirstField());
		// Registering here routes every selector change into timeValueChanged, which is the only
		// path that updates currentTime.
		timeInput.addListener(this);
		
		//add time field
		c.gridx = 0;
		c.gridy = 0;
		c.insets.left = 2;
		c.insets.right = 2;
		c.insets.top = 2;
		c.insets.bottom = 2;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		JLabel timeLabel = new JLabel(STR_TIME, JLabel.RIGHT);
		bag.setConstraints(timeLabel, c);
		add(timeLabel);
		
		c.gridx++;
		bag.setConstraints(timeInput, c);
		add(timeInput);
		
		//add value field
		c.gridx = 0;
		c.gridy++;
		JLabel valueLabel = new JLabel(STR_VALUE, JLabel.RIGHT);
		bag.setConstraints(valueLabel, c);
		add(valueLabel);
		
		c.gridx++;
		
		JPanel valueInputPanel = new JPanel(new BorderLayout());
		// The left padding offsets the value input, and placing it WEST keeps it at its preferred
		// width instead of stretching it across the cell.
		valueInputPanel.setBorder(new EmptyBorder(0, 6, 0, 0));
		valueInputPanel.add(valueInput, BorderLayout.WEST);
		c.gridwidth = GridBagConstraints.RELATIVE;
		bag.setConstraints(valueInputPanel, c);
		add(valueInputPanel);
		
		TitledBorder title = new TitledBorder(STR_TIME_VALUE);
		EmptyBorder margin = new EmptyBorder(5, 5, 5, 5);
		setBorder(new CompoundBorder(title, margin));
	}

	public void timeValueChanged(long newValue) 
	{
		this.currentTime = newValue;
	}

	public void apply() 
	{
		// Order matters: the field is updated first, setTableField copies it into the table model,
		// and only then does the view's apply rebuild the scenario keys from that model.
		this.tableField.setTime(new TimeString(currentTime));
		this.tableField.setValue(new Integer(valueInput.getValue()));
		tableView.setTableField(tableField); 
		tableView.apply();
	}

	public String canApply() 
	{
		// Null means the time is acceptable; each failing check overwrites the message, so the
		// last failing check decides what is reported.
		String error = null;
		
		//check if current time is correct
		DetailsTableField leftField = tableField.getLeftField();
		if (leftField != null)
		{
			TimeString time = leftField.getTime();
			// The time must be strictly greater than the left neighbour's: a left time of 60 s
			// rejects 60 and accepts 61. A neighbour with no time is skipped.
			if (time != null && time.getTimeSeconds() >= currentTime)
			{
				error = ResourceBundleManager.getString("time.should.be.greater", new Object[]{time});
			}
		}
		DetailsTableField rightField = tableField.getRightField();
		if (rightField != null)
		{
			TimeString time = rightField.getTime();
			// Upper bound to match: with the right neighbour at 120 s, 120 is rejected and 119 is
			// accepted.
			if (time != null && time.getTimeSeconds() <= currentTime)
			{
				error = ResourceBundleManager.getString("time.should.be.less", new Object[]{time});
			}
		} 
		
		//check if current time > scenario duration
		long scenarioDuration = scenario.getDurationSec();
		// A time equal to the scenario duration is still allowed.
		if (currentTime > scenarioDuration)
		{
			error = ResourceBundleManager.getString("time.should.not.exceed.scenario");
		}
		
		return error;
	}
}
