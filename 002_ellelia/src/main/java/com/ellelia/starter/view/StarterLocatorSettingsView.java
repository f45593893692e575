/*
 * Edits the listener port settings of a StarterLocator. A combo box chooses adaptive or fixed
 * allocation, writes that mode to the locator at once and flips a CardLayout between a
 * low/high/step panel and a single-port panel. The port numbers are parsed and written to the
 * locator only in canApply, which returns null on success or an error message, so apply has
 * nothing left to do. The constructor calls init, which builds the components and loads their
 * starting values from the locator.
 */
package com.ellelia.starter.view;

import com.ellelia.simulator.view.ApplyableView;
import com.ellelia.starter.StarterLocator;
import com.ellelia.starter.StarterLocatorException;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * This is a view for getting server port numbers to the user.
 * 
 */
public class StarterLocatorSettingsView extends ApplyableView {
    /**
     * The combo items double as CardLayout card names, so a selected item can be passed straight
     * to CardLayout.show.
     */
    private static final String STR_ADAPTIVE = StarterViewResources.getString("adaptive");//NON-NLS-1$
    private static final String STR_FIXED = StarterViewResources.getString("fixed");//NON-NLS-1$
    private static final String STR_LISTENER_PORT = StarterViewResources.getString("listener.port");//NON-NLS-1$
    private static final String STR_PORT_ALLOCATION = StarterViewResources.getString("port.allocation");//NON-NLS-1$
    private static final String STR_PORT_SELECTION = StarterViewResources.getString("port.selection");//NON-NLS-1$
    private static final String STR_SET_DEFAULT = StarterViewResources.getString("set.default");//NON-NLS-1$
    private static final String STR_PORT = StarterViewResources.getString("port");//NON-NLS-1$
    private static final String STR_LOW = StarterViewResources.getString("low");//NON-NLS-1$
    private static final String STR_HIGH = StarterViewResources.getString("high");//NON-NLS-1$
    private static final String STR_STEP = StarterViewResources.getString("step");//NON-NLS-1$
    
    /**
     * Changed in place: the combo listener sets its allocation mode, and canApply sets its ports.
     */
    protected StarterLocator locator;
    
    // Components used for choicing port selection options
    protected JComboBox portAllocationType =
            new JComboBox(new Object[]{STR_ADAPTIVE, STR_FIXED});
    protected JButton setDefaultPortsBtn = new JButton(STR_SET_DEFAULT);
    
    // Components used to specify the server port settings
    protected JTextField fixedPortText = new JTextField(5);
    /**
     * A width of 5 columns sets only the preferred width; it does not limit how many characters
     * can be typed.
     */
    protected JTextField lowPortText = new JTextField(5);
    protected JTextField highPortText = new JTextField(5);
    protected JTextField portStepText = new JTextField(5);
    
    /**
     * Constructor
     */
    public StarterLocatorSettingsView(StarterLocator locator) {
        // The locator must be assigned before init runs, because init reads the starting values
        // from it.
        this.locator = locator;
        init();
    }
    
    public void init() {
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        this.setBorder(BorderFactory.createTitledBorder(STR_LISTENER_PORT));
        
        // wrap select port with titled border panel
        final JPanel portSelectionPanel = new JPanel(new CardLayout());
        // The cards are added below under STR_ADAPTIVE and STR_FIXED. CardLayout shows the first
        // added, adaptive, until the combo listener switches it.
        TitledBorder titledBorder = new TitledBorder(STR_PORT_SELECTION);
        portSelectionPanel.setBorder(titledBorder);
        
        // control port allocation feature
        JPanel portAllocationPanel = new JPanel();
        portAllocationPanel.setLayout(new BoxLayout(portAllocationPanel, BoxLayout.X_AXIS));
        portAllocationPanel.add(Box.createRigidArea(new Dimension(5, 0)));
        portAllocationPanel.add(new JLabel(STR_PORT_ALLOCATION + " ")); //NON-NLS-1
        portAllocationPanel.add(Box.createRigidArea(new Dimension(5, 0)));
        portAllocationPanel.add(portAllocationType);
        portAllocationPanel.add(Box.createRigidArea(new Dimension(5, 0)));
        
        // JComboBox fires action events from setSelectedItem as well, so this listener also runs
        // for the selection made at the end of init; that call sets the starting card.
        portAllocationType.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String selection =
                        portAllocationType.getSelectedItem().toString();
                
                // Only the two known strings are in the combo, so the locator is never left
                // unchanged by a real selection.
                if (selection.equals(STR_ADAPTIVE)) {
                    locator.setAdaptivePortAlloc(true);
                } else if (selection.equals(STR_FIXED)) {
                    locator.setAdaptivePortAlloc(false);
                }

                CardLayout layout = (CardLayout)portSelectionPanel.getLayout();
                // The selected string is the card name, so this shows the panel matching the
                // chosen mode.
                layout.show(portSelectionPanel, selection);
            }
        }); 
        
        // register action listener for the set default listener port numbers 
        // button to set default server port numbers.
        setDefaultPortsBtn.addActionListener(new ActionListener() {
            // Fills only the three adaptive fields, leaving the fixed port field as it was. The
            // values reach the locator only when canApply parses them.
            public void actionPerformed(ActionEvent e) {
                lowPortText.setText(
                        String.valueOf(6769));
                highPortText.setText(
                        String.valueOf(65535));
                portStepText.setText(
                        String.valueOf(1));
            }
        });
        
        JPanel fixedPanel = new JPanel(new BorderLayout());
        JPanel fixedPanelContents = new JPanel();
        fixedPanelContents.add(new JLabel(STR_PORT));
        fixedPanelContents.add(fixedPortText);
        
        fixedPanel.add(new JLabel(""), BorderLayout.NORTH);
        fixedPanel.add(fixedPanelContents, BorderLayout.CENTER);
       
        // set up fields for port selection options
        JPanel adaptivePanel = new JPanel();
        // The grid is filled row by row: (filler, low), (filler, high), (default button, step), so
        // the port fields form the right-hand column.
        adaptivePanel.setLayout(new GridLayout(3 , 2));
        
        JPanel def = new JPanel();
        JPanel filler_1 = new JPanel();
        JPanel low = new JPanel();
        JPanel high = new JPanel();
        JPanel step = new JPanel();
        JPanel filler_2 = new JPanel();
        def.add(setDefaultPortsBtn);
        low.add(new JLabel(STR_LOW + " ")); //NON-NLS-1
        low.add(lowPortText);
        high.add(new JLabel(STR_HIGH +" ")); //NON-NLS-1
        high.add(highPortText);
        step.add(new JLabel(STR_STEP+ " ")); //NON-NLS-1
        step.add(portStepText);
        
        adaptivePanel.add(filler_1);
        adaptivePanel.add(low);
        adaptivePanel.add(filler_2);
        adaptivePanel.add(high);
        adaptivePanel.add(def);
        adaptivePanel.add(step);
        
        JPanel wrapper = new JPanel();
        // The default FlowLayout of the wrapper keeps the grid at its preferred size instead of
        // stretching it over the whole card.
        wrapper.add(adaptivePanel);
        
        portSelectionPanel.add(wrapper, STR_ADAPTIVE);
        portSelectionPanel.add(fixedPanel, STR_FIXED);
        
        // Add to view.
        add(portAllocationPanel);
        add(Box.createRigidArea(new Dimension(0, 5)));
        add(portSelectionPanel);
        
        // Set initial states
        if (locator.getAdaptivePortAlloc()) {
            // Triggers the combo listener, which writes the same mode back to the locator and
            // shows the matching card.
            portAllocationType.setSelectedItem(STR_ADAPTIVE);
        } else {
            portAllocationType.setSelectedItem(STR_FIXED);
        }
        
        // All four fields are loaded whatever the mode, so switching cards shows the locator's
        // current values.
        lowPortText.setText(String.valueOf(locator.getLowerServerPort()));
        highPortText.setText(String.valueOf(locator.getUpperServerPort()));
        portStepText.setText(String.valueOf(locator.getServerPortStep()));
        fixedPortText.setText(String.valueOf(locator.getServerPort()));
    }
    
    /*
     * @see com.ellelia.simulator.view.ApplyableView#canApply()
     */
    public String canApply() {
        try {
            // The mode is read from the locator, which the combo listener keeps in step. In
            // adaptive mode with automatic selection on, no field is parsed and nothing is
            // written.
            if (locator.getAdaptivePortAlloc()) {
                if (!locator.getAutoPortSelect()) {
                    // Empty or non-numeric text makes parseInt throw NumberFormatException, and
                    // its message becomes the returned error. All three fields are parsed before
                    // setServerPorts, so a bad step value leaves the locator untouched.
                    int lowPort = Integer.parseInt(lowPortText.getText());
                    int highPort = Integer.parseInt(highPortText.getText());
                    int portStep = Integer.parseInt(portStepText.getText());
                
                    // Any range checking is left to the locator; a rejected value comes back here
                    // as a StarterLocatorException whose message is returned.
                    locator.setServerPorts(lowPort, highPort, portStep);
                }
            } else {
                int fixedPort = Integer.parseInt(fixedPortText.getText());
                
                locator.setServerPort(fixedPort);
            }
            
            // A null result means the values were valid and are already stored in the locator.
            return null;
        } catch (NumberFormatException nfe) {
            return nfe.getMessage();
        } catch (StarterLocatorException sle) {
            return sle.getMessage();
        }
    }
    
    /*
     * @see com.ellelia.simulator.view.ApplyableView#apply()
     */
    public void apply() {
        // the values were validated and already set in canApply(),
        // so there is nothing left to be done here
    }
}
