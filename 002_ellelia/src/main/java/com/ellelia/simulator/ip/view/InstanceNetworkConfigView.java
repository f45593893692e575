package com.ellelia.simulator.ip.view;

import com.ellelia.app.Lockable;
import com.ellelia.simulator.Instance;
import com.ellelia.simulator.InstanceInfo;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.ip.InstanceNetworkConfig;
import com.ellelia.simulator.ip.NetworkInterfaceConfig;
import com.ellelia.simulator.logger.Log;
import com.ellelia.simulator.view.InstanceInfoView;
import com.ellelia.simulator.view.ResourceBundleManager;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * InstanceNetworkConfigView is used to edit network configuration options
 * for a single instance
 * 
 */
public class InstanceNetworkConfigView extends JPanel implements Lockable
{
    private static final String STR_MACHINE_IP_CONFIG = ResourceBundleManager.getString("machine.ip.config");
    private static final String STR_DEFAULT = ResourceBundleManager.getString("default");
    private static final String STR_DEFAULT_DESC = ResourceBundleManager.getString("vus.will.use.default.ips");
    private static final String STR_CUSTOM = ResourceBundleManager.getString("custom");
    private static final String STR_CUSTOM_DESC = ResourceBundleManager.getString("select.network.interface");
    private static final String STR_NO_INTERFACES_VERIFY_MACHINE = ResourceBundleManager.getString("no.network.interfaces.verify.machine");
    private static final String STR_NO_INTERFACES_MACHINE_UNAVAILABLE = ResourceBundleManager.getString("no.network.interfaces.machine.unavailable");
    private static final String STR_NETWORK_INTERFACE = ResourceBundleManager.getString("network.interface");
    
    protected InstanceInfoView iiView;
    protected InstanceNetworkConfig liveInstNetConfig;
    protected InstanceNetworkConfig savedInstNetConfig;
    protected NetworkInterfaceConfigView niConfigView;
    protected JPanel configPanel;
    protected JRadioButton defaultConfigOption;
    protected JRadioButton customConfigOption;
    protected JComboBox interfaceSelector;
    protected JPanel customPanel;
    
// ---------------------------------------------------------------------------

    /**
     * Creates a new instance of instance network configuration view
     * 
     * @param iiView the instance info view whose network configuration we wish
     *      to edit
     * @param liveInstNetConfig the network configuration of the live
     *      instance (i.e. the one defined on the VUS machine). We can obtain
     *      extra information regarding the available IP addresses from it
     * @param savedInstNetConfig the saved network configuration that is edited
     */
    public InstanceNetworkConfigView(InstanceInfoView iiView, InstanceNetworkConfig liveInstNetConfig, InstanceNetworkConfig savedInstNetConfig)    
    {
        this.iiView = iiView;
        this.liveInstNetConfig = liveInstNetConfig;
        this.savedInstNetConfig = savedInstNetConfig;
        
        init();
    }

    /**
     * The initial panel follows the saved use-default flag; savedInstNetConfig must be non-null by
     * this point.
     */
    protected void init()
    {
        setLayout(new BorderLayout());
        
        // default option
        defaultConfigOption = new JRadioButton(STR_DEFAULT); 
        defaultConfigOption.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                defaultSelected();
            }
        });
        
        // custom option
        customConfigOption = new JRadioButton(STR_CUSTOM);
        customConfigOption.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                customSelected();
            }
        });
        
        // Grouping makes the default and custom options mutually exclusive.
        ButtonGroup modeSelectionGroup = new ButtonGroup();
        modeSelectionGroup.add(defaultConfigOption);
        modeSelectionGroup.add(customConfigOption);
        
        JPanel modeSelectionPanel = new JPanel();
        modeSelectionPanel.add(defaultConfigOption);
        modeSelectionPanel.add(customConfigOption);

        // setSelected fires no action listeners, so the matching panel is built directly here
        // rather than through defaultSelected or customSelected.
        if (savedInstNetConfig.getUseDefault())
        {
            defaultConfigOption.setSelected(true);
            setDefaultPanel();
        }
        else
        {
            customConfigOption.setSelected(true);
            setCustomPanel();
        }
        
        add(modeSelectionPanel, BorderLayout.NORTH);
        setBorder(new TitledBorder(STR_MACHINE_IP_CONFIG));
    }
    
    /**
     * The choice is written to the saved config before the panel is swapped, so the saved flag
     * always matches the shown mode.
     */
    protected void defaultSelected()
    {
        savedInstNetConfig.setUseDefault(true);
        setDefaultPanel();
    }
    
    protected void customSelected()
    {
        savedInstNetConfig.setUseDefault(false);
        setCustomPanel();
    }
    
    protected void setDefaultPanel()
    {
        JPanel defaultPanel = new JPanel(new BorderLayout());
        defaultPanel.add(new JLabel(STR_DEFAULT_DESC, JLabel.CENTER), BorderLayout.NORTH);
        
        // Only one config panel may sit in CENTER, so the previous one is removed first; on the
        // first call there is none.
        if (configPanel != null)
        {
            remove(configPanel);
        }
        configPanel = defaultPanel;
        add(configPanel, BorderLayout.CENTER);
        
        // Needed because components change after the panel may already be on screen.
        revalidate();
        repaint();
    }
    
    /**
     * Rebuilds the custom panel on every call; with no live interfaces it shows a message instead
     * of a selector.
     */
    protected void setCustomPanel()
    {
        // create a display component for the user to select which network
        // interface will be used to run the simulation
        customPanel = new JPanel(new BorderLayout());
   
        // add a header describing the view
        JLabel customLabel = new JLabel(STR_CUSTOM_DESC, JLabel.CENTER);
        customLabel.setBorder(new EmptyBorder(5, 5, 5, 5));
        customPanel.add(customLabel, BorderLayout.NORTH);

        // if no interfaces have been retrieved yet then the machine is either offline or
        // doesn't have any networking capabilities. if this instance is ONLINE, let the 
        // user know to check the machine. otherwise let the user know the machine must be
        // ONLINE for configuration (as defaults are being assumed during simulation anyway
        // and configuration is just for expert users)
        if (liveInstNetConfig.getInterfaces().size() <= 0)
        {
            // check to see if the instance is online
            InstanceInfo ii = iiView.getInstanceInfo();
            // The lookup uses the current global configuration; a missing instance logs an error
            // and shows the machine-unavailable message.
            Vector<Instance> instances = SimulatorConfiguration.getCurrentConfiguration().getAllInstances();
            
            Instance thisInstance = null;
            for(Instance i: instances)
            {
                if(i.getInfo().equals(ii))
                {
                    thisInstance = i;
                    break;
                }
            }
            
            JLabel l = null;
            // state 0 is offline
            if(thisInstance != null && thisInstance.getState() != 0)
            {
                // instance was online, indicate that it may not be responding to our
                // requests
                l = new JLabel(STR_NO_INTERFACES_VERIFY_MACHINE, JLabel.CENTER);
            }
            else
            {
                // the machine was offline or the instance was not found in the configuration
                // if it was offline then the machine didn't have any valid network cards? 
                // if it wasn't found in the configuration then something must be messed up
                if(thisInstance == null)
                {
                    final String NL_ERR = "Instance not found ";
                    Log.general().error(NL_ERR + ii);
                }
                l = new JLabel(STR_NO_INTERFACES_MACHINE_UNAVAILABLE, JLabel.CENTER);
            }
            customPanel.add(l, BorderLayout.CENTER);
        }
        else
        {
            // show interface selection list
            interfaceSelector = new JComboBox(liveInstNetConfig.getInterfaces());
            // The listener is attached before the saved selection is applied, so setSelectedItem
            // below may already run interfaceSelected.
            interfaceSelector.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e) 
                {
                    interfaceSelected();
                }
            });
            
            // if there is a selected interface then make it current
            savedInstNetConfig.alignWith(liveInstNetConfig);
            // The saved selection is read only after aligning with the live config;
            // setSelectedItem changes nothing unless an equal item is in the live list.
            NetworkInterfaceConfig niConfig = (NetworkInterfaceConfig)savedInstNetConfig.getSelectedInterface();
            if(niConfig != null)
            {
                interfaceSelector.setSelectedItem(niConfig);
            }
                       
            JPanel headerPanel = new JPanel(new BorderLayout());
            headerPanel.add(new JLabel(STR_CUSTOM_DESC, JLabel.CENTER), BorderLayout.NORTH);      
            JPanel interfaceSelectorWrapper = new JPanel();
            interfaceSelectorWrapper.add(new JLabel(STR_NETWORK_INTERFACE));
            interfaceSelectorWrapper.add(interfaceSelector);  
            headerPanel.add(interfaceSelectorWrapper, BorderLayout.CENTER);  
            customPanel.add(headerPanel, BorderLayout.NORTH);
            
            // show ip selection
            setIpSelectionView(((NetworkInterfaceConfig)interfaceSelector.getSelectedItem()).getInterfaceName(), customPanel);
        }
        
        if (configPanel != null)
        {
            remove(configPanel);
        }
        configPanel = customPanel;    
        add(configPanel, BorderLayout.CENTER);
        
        revalidate();
        repaint();
    }
    
    /**
     * Runs on every action event of the selector, including programmatic setSelectedItem calls;
     * the IP view is rebuilt before the saved config records the choice.
     */
    protected void interfaceSelected()
    {
        NetworkInterfaceConfig curInterface = (NetworkInterfaceConfig)interfaceSelector.getSelectedItem();
        
        // replace the old interface view if it exists
        setIpSelectionView(curInterface.getInterfaceName(), customPanel);
        
        savedInstNetConfig.selectInterface(curInterface);
    }
    
    /**
     * Both configs are looked up by the same interface name; the old view is removed first so only
     * one IP view occupies the parent's CENTER.
     */
    protected void setIpSelectionView(String networkInterfaceName, JPanel parentPanel)
    {
        if (niConfigView != null)
        {
            parentPanel.remove(niConfigView);
        }
          
        // set the new IP select view
        niConfigView = new NetworkInterfaceConfigView(liveInstNetConfig.getInterface(networkInterfaceName), savedInstNetConfig.getInterface(networkInterfaceName));
        parentPanel.add(niConfigView, BorderLayout.CENTER);
        
        revalidate();
        repaint();
    }
    
    /**
     * Selects the default options (no network configuration will
     * be performed by the VUS).
     */
    public void selectDefault()
    {
        // select default options
        defaultConfigOption.setSelected(true);
        // setSelected fires no listeners, so defaultSelected must be called explicitly to update
        // the saved config and panel.
        customConfigOption.setSelected(false);
        
        // notify our handlers
        defaultSelected();
    }
    
    /**
     * Selects the custom options (the VUS will configure its network
     * parameters according to user settings).
     */
    public void selectCustom()
    {
        // As in selectDefault, the handler is called explicitly because setSelected does not
        // notify listeners.
        defaultConfigOption.setSelected(false);
        customConfigOption.setSelected(true);
        
        customSelected();
    }
    
    /**
     * Selects a specific interface. The current instance must be
     * configured to the custom network settings before making this call.
     */
    public void selectInterface(NetworkInterfaceConfig niConfig)
    {
        // interfaceSelector exists only after a custom panel has been built with at least one live
        // interface; a changed selection runs interfaceSelected.
        interfaceSelector.setSelectedItem(niConfig);
    }

// ***************************************************************************

    public void lock()
    // -----------------------------------------------------------------------
    {
        defaultConfigOption.setEnabled(false);
        customConfigOption.setEnabled(false);
        
        // interfaceSelector and niConfigView stay null until a custom panel with interfaces has
        // been shown.
        if(interfaceSelector != null)
        {
            interfaceSelector.setEnabled(false);
        }
        
        if(niConfigView != null)
        {
            niConfigView.lock();
        }
    }

// ***************************************************************************

    public void unlock()
    // -----------------------------------------------------------------------
    {
        defaultConfigOption.setEnabled(true);
        customConfigOption.setEnabled(true);

        // Same null guards as lock, for the same reason.
        if(interfaceSelector != null)
        {
            interfaceSelector.setEnabled(true);
        }

        if(niConfigView != null)
        {
            niConfigView.unlock();
        }
    }
}
