/*
 * Builds a grid of Swing controls for editing a monkey test profile, seeded from a MonkeyProfile
 * when constructed and written back to it only when apply() is called. All layout goes through one
 * shared GridBagConstraints whose gridy each add helper advances, so the helpers must run in the
 * order addControls calls them to give one row per setting. setMode records the test type and
 * enables only the controls that type uses. setEnabled, lock and unlock combine that with an
 * on/off state for the whole panel, re-running setMode on enable. The machine combo box exists
 * only when the info holds more than one machine profile, so every use of it checks for null.
 */
package webtool.monkey.gui;

import com.ellelia.app.Lockable;
import com.ellelia.gui.TextFieldPanel;
import com.ellelia.swing.IntegerTextField;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import webtool.app.WebtoolConstants;
import webtool.monkey.MachineProfile;
import webtool.monkey.MonkeyInfo;
import webtool.monkey.MonkeyProfile;

/**
 * Implements Lockable by routing lock and unlock through the overridden setEnabled.
 */
public class MonkeyChoicePanel extends JPanel implements Lockable {
	
	private static final String STR_CHANCE_EXIT  = WebtoolConstants.get("chance.of.exit2");  //$NON-NLS-1$
	private static final String STR_CHANCE_BACK_BUTTON  = WebtoolConstants.get("chance.of.back.button2");  //$NON-NLS-1$
	private static final String STR_MAX_NUMBER_CLICKS  = WebtoolConstants.get("max.number.of.clicks2");  //$NON-NLS-1$
	private static final String STR_MAX_NUMBER_LOOPS  = WebtoolConstants.get("max.number.of.loops");  //$NON-NLS-1$
	private static final String STR_AVERAGE_DELAY_SECONDS  = WebtoolConstants.get("average.delay.seconds");  //$NON-NLS-1$
	private static final String STR_INCLUDE_ANCHORS_AS  = WebtoolConstants.get("include.anchors.as.start");  //$NON-NLS-1$
	private static final String STR_DO_NOT_PARSE  = WebtoolConstants.get("do.not.parse.html");  //$NON-NLS-1$
	private static final String STR_ALLOW_MULTIPLE_INSTANCES  = WebtoolConstants.get("allow.multiple.instances");  //$NON-NLS-1$
	private static final String STR_RUN_SINGLE_INSTANCE  = WebtoolConstants.get("run.single.instance.on");  //$NON-NLS-1$
	private static final String STR_SCRIPT = WebtoolConstants.get("script");  //$NON-NLS-1$
	private static final String STR_CHOOSE_SCRIPT = WebtoolConstants.get("choose.script");  //$NON-NLS-1$
	private static final String STR_UNLIMITED  = WebtoolConstants.get("unlimited");  //$NON-NLS-1$

	private static final String NL_LOCALHOST  = "localhost"; //$NON-NLS-1$

	public MonkeyChoicePanel(MonkeyProfilePanel profilePanel, MonkeyInfo info, MonkeyProfile profile) {
		super(new GridBagLayout());
		this.profilePanel = profilePanel;
		this.profile = profile;
		this.info = info;
		// This is the same layout object passed to super, cast back so per-component constraints
		// can be set on it.
		bag = (GridBagLayout)getLayout();
		constraints = new GridBagConstraints();
		
		// These 2-pixel insets apply to every component added later, because the one constraints
		// object is reused throughout.
		int lr = 2; 
		int ud = 2;
		constraints.insets.left = lr;
		constraints.insets.right = lr;
		constraints.insets.top = ud;
		constraints.insets.bottom = ud;
		
		// The delay row uses row 0 without incrementing it, while each later row first increments
		// gridy.
		constraints.gridy = 0;
		// profilePanel, profile and info must already be assigned here, because addControls reads
		// all three.
		addControls();
	}

	protected MonkeyProfilePanel profilePanel;
	
	protected MonkeyProfile profile;
	protected MonkeyInfo info;
	
    JSlider chanceOfExitSlider;
    JSlider chanceOfBackSlider;
    JCheckBox useAnchors;
    JCheckBox unique;
    JCheckBox rawMode;
    JLabel machinesLabel;
    JComboBox machines;
    /**
     * GridBagLayout.setConstraints stores a copy, so changing these fields after a component is
     * added does not move that component.
     */
    GridBagConstraints constraints;
    GridBagLayout bag;
    
    SliderText chanceOfExit;
    SliderText chanceOfBack;
    IntegerTextField averageDelay;
    CheckBoxText maxClicks;
    CheckBoxText maxLoops;
    TextFieldPanel script;

	protected void addControls() {
		addAverageDelay();
		maxLoops = addTextLimitControl(STR_MAX_NUMBER_LOOPS, profile.getNumberOfLoops());
		maxClicks = addTextLimitControl(STR_MAX_NUMBER_CLICKS, profile.getMaxSteps());
		// Both sliders run from 0 to 50, so the tick math in addControl gives major ticks every 5
		// and minor ticks every 1.
		chanceOfExitSlider = new JSlider(0, 50, profile.getChanceOfExit());
		chanceOfBackSlider = new JSlider(0, 50, profile.getChanceOfBackButton());
		chanceOfExit = addControl(STR_CHANCE_EXIT, chanceOfExitSlider);
		chanceOfBack = addControl(STR_CHANCE_BACK_BUTTON, chanceOfBackSlider);
    	
        useAnchors = new JCheckBox(STR_INCLUDE_ANCHORS_AS, profile.useAnchors());
        constraints.gridx = 0;
        constraints.gridy++;
        constraints.gridheight = 1; 
        constraints.gridwidth = 2;
        constraints.weighty = 0.0;
        constraints.weightx = 0.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        bag.setConstraints(useAnchors, constraints);
        add(useAnchors);

        // rawMode shares the anchors row, in column 2 after the anchors box spans columns 0 and 1.
        constraints.gridx+=2;
        constraints.gridwidth=1;
        rawMode = new JCheckBox(STR_DO_NOT_PARSE, profile.getRawMode());
        rawMode.addActionListener(new ActionListener() 
        	{
				public void actionPerformed(ActionEvent e) {
					// Raw mode is pushed to profilePanel at once, while every other control
					// reaches the profile only in apply.
					profilePanel.setRawMode(rawMode.isSelected());
				}
        	});
        bag.setConstraints(rawMode, constraints);
        add(rawMode);
        
        constraints.gridx = 0;
        constraints.gridy++;
        constraints.gridwidth = 4;
        JPanel machinePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
        // The box shows the inverse of the profile's unique flag: checked means unique is false,
        // and apply inverts it back.
        unique = new JCheckBox(STR_ALLOW_MULTIPLE_INSTANCES, !profile.getUnique());
        
        unique.addActionListener(new ActionListener() 
        	{
				public void actionPerformed(ActionEvent e) {
					// A machine choice matters only when a single instance is required, so it is
					// enabled only while the box is unchecked.
					if (machines != null) machines.setEnabled(!unique.isSelected());
					if (machinesLabel != null) machinesLabel.setEnabled(!unique.isSelected());
				}
        	});
        machinePanel.add(unique);
        int count = info.getMachineProfilesCount();
        // With zero or one machine profile no selector is built, and apply then stores the
        // localhost label.
        if (count > 1) {
        	machinesLabel = new JLabel(STR_RUN_SINGLE_INSTANCE+" "); //$NON-NLS-1$
        	machinesLabel.setEnabled(!unique.isSelected());
        	machinePanel.add(machinesLabel);
        	Vector labels = new Vector();
        	for (Enumeration elements=info.getMachineProfiles(); elements.hasMoreElements(); ) {
        		MachineProfile mp = (MachineProfile)elements.nextElement();
        		labels.add(mp.getLabel());
        	}
        	machines = new JComboBox(labels);
        	String sel = profile.getMachineLabel();
        	// If the stored label matches no item, the combo keeps its default selection, which is
        	// the first item of the non-empty list.
        	if (sel != null) {
        		for (int i=0; i<machines.getItemCount(); i++) {
        			String item = (String)machines.getItemAt(i);
        			if (sel.equals(item)) {
        				machines.setSelectedIndex(i);
        				break;
        			}
        		}
        	}
        	machines.setEnabled(!unique.isSelected());
        	machinePanel.add(machines);
        }
        bag.setConstraints(machinePanel, constraints);
        add(machinePanel);

        constraints.gridy++;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        script = new TextFieldPanel(STR_SCRIPT, profile.getScript(), STR_CHOOSE_SCRIPT);
        bag.setConstraints(script, constraints);
        add(script);
        
        // Type-based enabling runs last, because setMode touches controls that must all exist by
        // then.
        setMode(profile.getType());
	}

	private void addAverageDelay() {
		JLabel label = new JLabel(STR_AVERAGE_DELAY_SECONDS);
		averageDelay = new IntegerTextField();
		averageDelay.setAllowsZero(true);
		// The profile holds milliseconds but the field shows whole seconds, so 2500 shows as 2 and
		// apply writes back 2000.
		averageDelay.setText((int)(profile.getDelay()/1000));
		averageDelay.setColumns(10);
		
		constraints.gridx = 0; 
		constraints.gridheight = 1; 
		constraints.gridwidth = 1;
		constraints.anchor = GridBagConstraints.WEST;
        bag.setConstraints(label, constraints);
        add(label);
		
        constraints.gridx = 1;
        constraints.gridheight = 1; 
        // Spanning columns 1 to 3 lines the value field up with the limit fields and sliders below
        // it.
        constraints.gridwidth = 3;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        bag.setConstraints(averageDelay, constraints);
        add(averageDelay);
	}

	private CheckBoxText addTextLimitControl(String label, int startValue) {
		JCheckBox box = new JCheckBox(label);
		// A start value of zero or less shows as an unchecked box with the unlimited text, while a
		// positive value shows checked with its number.
		boolean selected = startValue > 0;
		box.setSelected(selected);
		
		final IntegerTextField value = new IntegerTextField();
		value.setText(selected ? String.valueOf(startValue) : STR_UNLIMITED);
		value.setColumns(10);
		value.setEnabled(selected);
		final JCheckBox box_f = box;
		box.addActionListener(new ActionListener() 
			{
				public void actionPerformed(ActionEvent e) {
					boolean selected = box_f.isSelected();
					// Checking the box clears the field for new input, and unchecking it restores
					// the unlimited text and disables the field.
					if (selected) value.setText("");
					else value.setText(STR_UNLIMITED);
					value.setEnabled(selected);
				}
			});
		CheckBoxText limitControl = new CheckBoxText(box, value);
        
		constraints.gridx = 0;
		constraints.gridy++;
		constraints.gridheight = 1; 
		constraints.gridwidth = 1;
		constraints.anchor = GridBagConstraints.WEST;
        bag.setConstraints(box, constraints);
        add(box);
		
        constraints.gridx = 1;
        constraints.gridheight = 1; 
        constraints.gridwidth = 3;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        bag.setConstraints(value, constraints);
        add(value);
        
        return limitControl;
	}

	protected SliderText addControl(String title, final JSlider slider) {
    	final JTextField textField = new JTextField(10);
    	SliderText sliderText = new SliderText(textField, slider);
    	
        textField.setText(String.valueOf(slider.getValue()));
    	
        constraints.gridx = 0;
        constraints.gridy++;
        constraints.gridheight = 1; 
        constraints.gridwidth = 1;
        constraints.weighty = 0.0;
        constraints.weightx = 0.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        JLabel label = new JLabel(title);
        sliderText.label = label;
        bag.setConstraints(label, constraints);
        add(label);

        constraints.gridx = 1;
        // The slider spans two rows, the label row and the text-field row below it, so the label
        // and field stack on the left beside it.
        constraints.gridheight = 2; 
        constraints.gridwidth = 3;
        constraints.weighty = 0.0;
        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // For the 0 to 50 range this gives 50/10 = 5 for major ticks and max(1, 5/5) = 1 for minor
        // ticks.
        int majorTics = (slider.getMaximum()-slider.getMinimum())/10;
        int minorTics = Math.max(1, majorTics/5);
        slider.setMajorTickSpacing(majorTics);
        slider.setMinorTickSpacing(minorTics);
        slider.setPaintTicks(true);
        slider.setPaintLabels(true);
        slider.addChangeListener(new ChangeListener() 
        	{
				public void stateChanged(ChangeEvent e) {
					// Slider moves are mirrored into the text field. The key listener below
					// handles the other direction.
					textField.setText(String.valueOf(slider.getValue()));
				}
        	});
        bag.setConstraints(slider, constraints);
        add(slider);

        constraints.gridx = 0;
        constraints.gridy++;
        constraints.gridheight = 1; 
        constraints.gridwidth = 1;
        constraints.weighty = 0.0;
        constraints.weightx = 0.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        textField.addKeyListener(new KeyAdapter() 
        	{
				public void keyReleased(KeyEvent eventObject) {
					try {
						// Empty text is left alone so the user can clear the field before typing,
						// and the unlimited text maps to the slider minimum.
						if (textField.getText().length() == 0) return;
						if (textField.getText().equals(STR_UNLIMITED)) {
							slider.setValue(slider.getMinimum());
							return;
						}
						int value = Integer.parseInt(textField.getText()); 
						// An out-of-range value is handled like an unparsable one: typing 75 while
						// the slider is at 10 resets the field to 10.
						if (value < slider.getMinimum() || value > slider.getMaximum()) throw new NumberFormatException();
						slider.setValue(value);
					}
					catch (NumberFormatException e) {
						textField.setText(String.valueOf(slider.getValue()));
					}
				}
        	});
        textField.addFocusListener(new FocusAdapter() 
        	{
				public void focusLost(FocusEvent eventObject) {
					// On focus loss the field is rewritten from the slider, which drops any empty
					// or partial entry.
					textField.setText(String.valueOf(slider.getValue()));
				}
        	});
        bag.setConstraints(textField, constraints);
        add(textField);
        
        return sliderText;
    }

    /**
     * The sliders are read directly rather than their text fields, because the fields only feed
     * the sliders.
     */
    void apply() {
    	profile.setChanceOfExit(chanceOfExitSlider.getValue());
    	profile.setChanceOfBackButton(chanceOfBackSlider.getValue());
    	profile.setMaxSteps(maxClicks.value.getInt());
    	profile.setNumberOfLoops(maxLoops.value.getInt());
    	// Seconds are converted back to milliseconds, with the long cast before the multiply so
    	// large entries do not overflow int.
    	profile.setDelay(((long)averageDelay.getInt())*1000L);
    	profile.useAnchors(useAnchors.isSelected());
    	profile.setRawMode(rawMode.isSelected());
    	profile.setUnique(!unique.isSelected());
    	// When multiple instances are allowed, the machine label is cleared. Otherwise it is the
    	// combo selection, or localhost when there is no combo.
    	if (unique.isSelected()) profile.setMachineLabel(null);
    	else {
    		String sel = (machines == null? null : (String)machines.getSelectedItem());
    		if (sel == null) sel = NL_LOCALHOST;
    		profile.setMachineLabel(sel);
    	}
    	profile.setScript(script.getText());
    }

    int mode;

	// test type: 0 enables the smart-mode controls, 1 raw mode, 3 script
	void setMode(int mode) {
		// The mode is stored so that setEnabled(true) can restore the same type-specific enabling
		// later.
		this.mode = mode;
		
		// maxLoops and averageDelay are not set here, so their state depends only on setEnabled
		// and not on the type.
		chanceOfExit.setEnabled(mode==0);
		chanceOfBack.setEnabled(mode==0);
		maxClicks.setEnabled(mode==0);
		useAnchors.setEnabled(mode==0);
		
		rawMode.setEnabled(mode==1);
		
		script.setEnabled(mode==3);
	}

	/* (non-Javadoc)
	 * @see com.ellelia.app.Lockable#lock()
	 */
	public void lock() {
		// Both lock and unlock go through the overridden setEnabled, so the child controls follow
		// as well.
		setEnabled(false);
	}

	/* (non-Javadoc)
	 * @see com.ellelia.app.Lockable#unlock()
	 */
	public void unlock() {
		setEnabled(true);
	}

	/* (non-Javadoc)
	 * @see java.awt.Component#setEnabled(boolean)
	 */
	public void setEnabled(boolean b) {
		// The super call toggles only the panel itself, so each child control is set one by one
		// below.
		super.setEnabled(b);
		
		maxLoops.setEnabled(b);
		
		averageDelay.setEnabled(b);
		
		unique.setEnabled(b);
		// On enable, the machine controls follow the checkbox and the type controls follow the
		// stored mode, rather than all turning on at once.
		if (b) {
			if (machines != null) machines.setEnabled(!unique.isSelected());
			if (machinesLabel != null) machinesLabel.setEnabled(!unique.isSelected());
			setMode(mode);
		}
		else {
			if (machines != null) machines.setEnabled(false);
			if (machinesLabel != null) machinesLabel.setEnabled(false);
			chanceOfExit.setEnabled(false);
			chanceOfBack.setEnabled(false);
			maxClicks.setEnabled(false);
			useAnchors.setEnabled(false);
			rawMode.setEnabled(false);
			script.setEnabled(false);
		}
	}

}
