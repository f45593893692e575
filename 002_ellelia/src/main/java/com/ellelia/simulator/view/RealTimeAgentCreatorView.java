/*
 * Edits the invocation delay of a RealTimeAgentCreator. The delay type is picked with two radio
 * buttons that write it to the creator at once. The period is shown as minutes, seconds and
 * milliseconds, each a slider paired with a SliderBarText field that follows the slider. init
 * reads the creator's current period to place the sliders, and apply later recombines the three
 * text fields into milliseconds; setEnabled, lock and unlock switch all these controls together.
 */
package com.ellelia.simulator.view;

import com.ellelia.simulator.RealTimeAgentCreator;
import com.ellelia.simulator.logger.Log;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class RealTimeAgentCreatorView extends ApplyableView
{
	/**
	 * Edited in place: the type is written on each radio click, and the period only in apply.
	 */
	protected RealTimeAgentCreator agentCreator;
	protected JSlider minDelaySlider;
	protected JSlider secDelaySlider;
	protected JSlider msDelaySlider;
	protected JLabel delayTypeLabel;
	protected JRadioButton endBeginDelayBtn;
	protected JRadioButton beginBeginDelayBtn;
	protected SliderBarText minDelayText;
	protected SliderBarText secDelayText;
	protected SliderBarText msDelayText;

	protected TitledBorder border;
	
	/**
	 * init runs here, so the creator must already hold the values to show.
	 */
	public RealTimeAgentCreatorView( RealTimeAgentCreator agentCreator )
	{
		this.agentCreator = agentCreator;
		init();
	}
	
	protected void init()
	{	
		// setup the overall view
		border = new TitledBorder(ResourceBundleManager.getString("delay"));
		JPanel delayPanel = new JPanel(new BorderLayout());
		delayPanel.setBorder(border);
		
		// add the delay type radio buttons
		delayTypeLabel = new JLabel(ResourceBundleManager.getString("type"));
		
		endBeginDelayBtn = new JRadioButton(ResourceBundleManager.getString("end.to.begin"));
	    beginBeginDelayBtn = new JRadioButton(ResourceBundleManager.getString("begin.to.begin"));
	    
		// Type 0 selects begin-to-begin and 1 selects end-to-begin; any other value leaves both
		// buttons unselected until the user picks one.
		switch(agentCreator.getInvocationPeriodType())
		{
			case 0:
				endBeginDelayBtn.setSelected(false);
				beginBeginDelayBtn.setSelected(true);
				break;
			case 1:
				endBeginDelayBtn.setSelected(true);
				beginBeginDelayBtn.setSelected(false);
				break;
			default:
				break;
		}
	    
	    // The group makes the two buttons mutually exclusive.
	    ButtonGroup group = new ButtonGroup();
	    group.add(endBeginDelayBtn);
	    group.add(beginBeginDelayBtn);
	    
	    
		// Writes the type as soon as a button is clicked, independent of apply, using the same
		// mapping as the switch above.
		ActionListener radioListener = new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				if(endBeginDelayBtn.isSelected()){
					agentCreator.setInvocationPeriodType(1);	
				}else if(beginBeginDelayBtn.isSelected()){
					agentCreator.setInvocationPeriodType(0);	
				}
			}
		};
		
		endBeginDelayBtn.addActionListener(radioListener);
		beginBeginDelayBtn.addActionListener(radioListener);

		JPanel typePanel = new JPanel();
	    CompoundBorder typeBorder = new CompoundBorder(new TitledBorder(ResourceBundleManager.getString("type")), 
	       new EmptyBorder(5,5,5,5));
	    typePanel.setBorder(typeBorder);
		JPanel typePanelNorth = new JPanel(new GridLayout(2,1));
		typePanelNorth.add(endBeginDelayBtn);
		typePanelNorth.add(beginBeginDelayBtn);
		typePanel.add(typePanelNorth, BorderLayout.NORTH);
	    
		
		// and the delay selection
		JPanel valuePanel = new JPanel(new GridLayout(3,1));
		valuePanel.setBorder(new TitledBorder(ResourceBundleManager.getString("value")));
		//////////////////// Minute selection ///////////////////////
		// minutes delay
		minDelaySlider = new JSlider(JSlider.HORIZONTAL, 0, 60, agentCreator.getInvocationPeriodSec()/60);
		// The minute slider starts at the whole minutes of the period, e.g. 125 s gives 2. Its
		// range is 0 to 60, and JSlider rejects a start value outside its range with
		// IllegalArgumentException, so a period of 61 minutes or more fails there.
		minDelaySlider.setMajorTickSpacing(10);
		minDelaySlider.setMinorTickSpacing(1);
		minDelaySlider.setPaintTicks(true);
		minDelaySlider.setPaintLabels(true);
        // The listener reads minDelayText, which is created just below; it only runs on a later
        // slider change, when the field exists.
        minDelaySlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e)
            {
            	minDelayText.sliderValueChanged(minDelaySlider.getValue());
            }
        });
		minDelayText = new SliderBarText(minDelaySlider);
		JLabel minLabel = new JLabel(ResourceBundleManager.getString("minutes"));
		JPanel minPanel = new JPanel(new BorderLayout());
		JPanel minWest = new JPanel(new BorderLayout());
		JPanel minLabelPanel = new JPanel();
		minLabelPanel.add(minLabel);
		minWest.add(minLabelPanel, BorderLayout.NORTH);
		minWest.add(minDelayText, BorderLayout.SOUTH);
		minPanel.add(minWest, BorderLayout.WEST);
		minPanel.add(minDelaySlider, BorderLayout.CENTER);
		valuePanel.add(minPanel);
		
		//////////////////// Represent period in minute and second//////////
		int invPeriodSec = agentCreator.getInvocationPeriodSec();
		
		//////////////////// Second selection ///////////////////////
		// seconds delay
		secDelaySlider = new JSlider(JSlider.HORIZONTAL, 0, 60, invPeriodSec - 60 * (invPeriodSec/60));
		// The seconds slider starts at the seconds left after the whole minutes, i.e. the period
		// modulo 60: 125 s gives 5.
		secDelaySlider.setMajorTickSpacing(10);
		secDelaySlider.setMinorTickSpacing(1);
		secDelaySlider.setPaintTicks(true);
		secDelaySlider.setPaintLabels(true);
        secDelaySlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e)
            {
            	secDelayText.sliderValueChanged(secDelaySlider.getValue());
            }
        });
		secDelayText = new SliderBarText(secDelaySlider);
		secDelayText.setUpperLimit(59);
		JLabel secLabel = new JLabel(ResourceBundleManager.getString("seconds"));
		JPanel secPanel = new JPanel(new BorderLayout());	
		JPanel secWest = new JPanel(new BorderLayout());
		JPanel secLabelPanel = new JPanel();
		secLabelPanel.add(secLabel);
		secWest.add(secLabelPanel, BorderLayout.NORTH);
		secWest.add(secDelayText, BorderLayout.SOUTH);
		secPanel.add(secWest, BorderLayout.WEST);
		secPanel.add(secDelaySlider, BorderLayout.CENTER);
		valuePanel.add(secPanel);
		
		//////////////////// Millisecond selection ///////////////////////
		int ms = (int)(agentCreator.getInvocationPeriodMs() - agentCreator.getInvocationPeriodSec()*1000);
		msDelaySlider = new JSlider(JSlider.HORIZONTAL, 0, 1000, ms);
		msDelaySlider.setMajorTickSpacing(200);
		msDelaySlider.setMinorTickSpacing(50);
		msDelaySlider.setPaintTicks(true);
		msDelaySlider.setPaintLabels(true);
        msDelaySlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e)
            {
            	msDelayText.sliderValueChanged(msDelaySlider.getValue());
            }
        });
		msDelayText = new SliderBarText(msDelaySlider);
		msDelayText.setUpperLimit(999);
		JLabel msLabel = new JLabel(ResourceBundleManager.getString("milliseconds"));
		JPanel msPanel = new JPanel(new BorderLayout());
		JPanel msWest = new JPanel(new BorderLayout());
		JPanel msLabelPanel = new JPanel();
		msLabelPanel.add(msLabel);
		msWest.add(msLabelPanel, BorderLayout.NORTH);
		msWest.add(msDelayText, BorderLayout.SOUTH);
		msPanel.add(msWest, BorderLayout.WEST);
		msPanel.add(msDelaySlider, BorderLayout.CENTER);
		valuePanel.add(msPanel);
				
		////////////// final setup /////////////////////
		delayPanel.add(typePanel, BorderLayout.WEST);
		delayPanel.add(valuePanel, BorderLayout.CENTER);
		// and add to the screen
		setLayout(new BorderLayout());
		// Placed at the north, so the delay panel keeps its preferred height instead of stretching
		// over the view.
		add(delayPanel, BorderLayout.NORTH);
	}

    /**
     * Besides the view's own state, sets every slider, text field, radio button and the type label
     * to the same state.
     */
    public void setEnabled(boolean enable) 
    {
        super.setEnabled(enable);
        if(enable)
        {
			minDelaySlider.setEnabled(true);
			secDelaySlider.setEnabled(true);
			msDelaySlider.setEnabled(true);
        	delayTypeLabel.setEnabled(true);
        	endBeginDelayBtn.setEnabled(true);
        	beginBeginDelayBtn.setEnabled(true);
			minDelayText.setEnabled(true);
			secDelayText.setEnabled(true);
			msDelayText.setEnabled(true);
        }
        else
        {
			minDelaySlider.setEnabled(false);
			secDelaySlider.setEnabled(false);
			msDelaySlider.setEnabled(false);
        	delayTypeLabel.setEnabled(false);
        	endBeginDelayBtn.setEnabled(false);
        	beginBeginDelayBtn.setEnabled(false);
			minDelayText.setEnabled(false);
			secDelayText.setEnabled(false);
			msDelayText.setEnabled(false);
        }
    }

	/**
	 * Always accepts, so bad text in the fields is only caught and logged in apply.
	 */
	public String canApply() 
	{
		return null;
	}
	
	public void apply() 
	{
        try
        {
        	// Reads the text fields, not the sliders: 2 min, 5 s and 300 ms give 2*60000 + 5*1000
        	// + 300 = 125300.
        	agentCreator.setInvocationPeriodMs( (Integer.parseInt(minDelayText.getText()) * 1000 * 60) +
        								  (Integer.parseInt(secDelayText.getText()) * 1000) +
        								   Integer.parseInt(msDelayText.getText()) );
		} 
		catch (NumberFormatException e)
		{
			// Non-numeric or empty text is logged, and the creator keeps its previous period.
			String NL_ERR = "Invalid delay value: ";
			Log.general().error(NL_ERR + e.getMessage());
		}
	}
	
    /**
     * Disables the same controls as setEnabled(false) but leaves this view's own enabled state
     * unchanged.
     */
    public void lock()
    {
		minDelaySlider.setEnabled(false);
		secDelaySlider.setEnabled(false);
		msDelaySlider.setEnabled(false);
    	delayTypeLabel.setEnabled(false);
    	endBeginDelayBtn.setEnabled(false);
    	beginBeginDelayBtn.setEnabled(false);
		minDelayText.setEnabled(false);
		secDelayText.setEnabled(false);
		msDelayText.setEnabled(false);
    }
	
    /**
     * Re-enables every control, again without touching this view's own enabled state.
     */
    public void unlock()
    {
		minDelaySlider.setEnabled(true);
		secDelaySlider.setEnabled(true);
		msDelaySlider.setEnabled(true);
    	delayTypeLabel.setEnabled(true);
    	endBeginDelayBtn.setEnabled(true);
    	beginBeginDelayBtn.setEnabled(true);
		minDelayText.setEnabled(true);
		secDelayText.setEnabled(true);
		msDelayText.setEnabled(true);
    }
}
