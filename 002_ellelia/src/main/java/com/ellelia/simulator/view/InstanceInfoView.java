/*
 * Panel that edits the host, port and high-throughput flag of one simulator instance and writes
 * them back into that instance's SimulatorConfiguration. Host edits are applied as soon as the
 * host field loses focus or Enter is pressed; other edits wait for a call to apply. canApply
 * repairs bad input by restoring stored values rather than reporting an error. apply resolves
 * host-name clashes through the configuration's name provider before renaming. A nested network
 * configuration view is rebuilt by refresh and follows this panel's lock state.
 */
package com.ellelia.simulator.view;

import com.ellelia.app.Lockable;
import com.ellelia.gui.WholeNumberField;
import com.ellelia.simulator.InstanceInfo;
import com.ellelia.simulator.Scenario;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.SimulatorConfigurationException;
import com.ellelia.simulator.api.ExecutionMode;
import com.ellelia.simulator.ip.view.InstanceInfoNetworkConfigView;
import com.ellelia.simulator.logger.Log;
import com.ellelia.util.UniqueNameProvider;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class InstanceInfoView extends ApplyableView implements Lockable {
	private static final String STR_MACHINE_PROPS=ResourceBundleManager.getString("machine.properties");

    protected javax.swing.JTextField host;
    protected WholeNumberField port;
    protected javax.swing.JTextField numAgents;
    protected javax.swing.JCheckBox highThroughputMode;
    protected InstanceInfoNetworkConfigView inConfigView;

    protected InstanceInfo instanceInfo;
    protected Scenario scenario;

    /**
     * Port accepted by the last canApply run.
     */
    protected int checkedPort;
    protected int checkedNumAgents;

    /**
     * init runs at once, so instanceInfo must be non-null and already hold a host, port and
     * execution mode.
     */
    public InstanceInfoView(InstanceInfo instanceInfo,Scenario scenario) {
        this.instanceInfo = instanceInfo;
        this.scenario=scenario;
        init();
    }

    public void init() {
        setLayout(new java.awt.BorderLayout());
        javax.swing.JPanel hostPortPanel = new JPanel();
        java.awt.GridBagLayout bag;
        java.awt.GridBagConstraints c;
        // set up the connection panel
        bag=new java.awt.GridBagLayout();
        c=new java.awt.GridBagConstraints();
        hostPortPanel.setLayout(bag);
        c.insets.left=2;
        c.insets.right=2;
        c.insets.top=2;
        c.insets.bottom=2;
        c.gridx=0;
        c.gridy=0;
        c.gridwidth=java.awt.GridBagConstraints.RELATIVE;
        c.anchor=java.awt.GridBagConstraints.WEST;
        JLabel l=new javax.swing.JLabel(ResourceBundleManager.getString("host"));
        bag.setConstraints(l,c);
        hostPortPanel.add(l);
        c.gridy++;
        l=new javax.swing.JLabel(ResourceBundleManager.getString("port"));
        bag.setConstraints(l,c);
        hostPortPanel.add(l);
        c.gridy=0;
        c.gridx=1;
        c.weightx=1.0;
        c.fill=GridBagConstraints.HORIZONTAL;
        c.gridwidth=c.REMAINDER;
        host=new javax.swing.JTextField(30);
        host.setText(instanceInfo.getHost());
        bag.setConstraints(host,c);
        hostPortPanel.add(host);
        c.gridy++;
        // Field built with bounds 0 and 65535; canApply separately narrows a usable port to 1
        // through 65535 while the host is editable.
        port=new WholeNumberField(instanceInfo.getPort(),0,65535,null);
        bag.setConstraints(port,c);
        hostPortPanel.add(port);
        // add the 'high throughput mode' label
        c.gridy++;
        c.gridx=0;
        // add checkbox
        javax.swing.JPanel p=new JPanel(new FlowLayout(FlowLayout.LEFT));
        p.add(new JLabel(ResourceBundleManager.getString("high.throughput.mode")));
        highThroughputMode=new javax.swing.JCheckBox();
        p.add(highThroughputMode);
        p.add(new JLabel(ResourceBundleManager.getString("test.response.verification.disabled")));
        bag.setConstraints(p,c);
        hostPortPanel.add(p);
        // The box is ticked only when the execution mode value is 1, the same value apply writes
        // for a ticked box.
        highThroughputMode.setSelected(instanceInfo.getExecMode().getValue()==1);
        // A master instance keeps its host and port fixed; unlock leaves them disabled for it too.
        if(instanceInfo.isMasterInstance()) {
            host.setEnabled(false);
            port.setEnabled(false);
        }

       	// Host changes commit on focus loss as well as on Enter, so leaving the field runs a full
       	// apply, including port and mode.
       	host.addFocusListener(new FocusListener(){
       		public void focusGained(FocusEvent e){}
       		public void focusLost(FocusEvent e){
       			apply();
       		}
       	});
       	host.addActionListener(new ActionListener(){
       		public void actionPerformed(ActionEvent e){
       			apply();
       		}
       	});

       	hostPortPanel.setBorder(new TitledBorder(STR_MACHINE_PROPS));
        add(hostPortPanel,BorderLayout.NORTH);
        refresh();
    }

    /**
     * refresh the view
     *
     */
    public void refresh() {
        // Replaces any previous network view, so repeated refresh calls leave only one in the
        // centre.
        if(inConfigView!=null) {
            remove(inConfigView);
        }
        inConfigView=new InstanceInfoNetworkConfigView(this);
        add(inConfigView,BorderLayout.CENTER);
    }

    /**
     * Get the instance info network config view (for updating)
     *
     */
    public InstanceInfoNetworkConfigView getInstanceInfoNetworkConfigView() {
        return inConfigView;
    }

    public InstanceInfo getInstanceInfo() {
        return instanceInfo;
    }

    /**
     * Never reports an error: invalid input is reverted in place and null is returned. A blank
     * host goes back to the stored host; a port that is not a number, or lies outside 1 to 65535
     * while the host field is enabled, goes back to the stored port. Example: typing 70000 on a
     * non-master instance restores the stored port, while a master instance accepts 0 and stores
     * it in checkedPort.
     */
    public String canApply() {
        String error=null;

        if(host.getText().trim().length() == 0) {
            host.setText(instanceInfo.getHost());
        }

        try {
            int p=Integer.parseInt(port.getText());
            if(((p<1) || (p>65535)) && (host.isEnabled())) {
                throw new NumberFormatException();
            }
            checkedPort=p;
        }
        catch (java.lang.NumberFormatException e) {
            port.setText(String.valueOf(instanceInfo.getPort()));
        }

        return error;
    }

    public void apply() {
        try {
            String error=canApply();
            if(error!=null) {
                throw new SimulatorConfigurationException(error);
            }
            String newHostCandidate=host.getText();
            int newPort=0;
            // If the text still fails to parse, newPort stays 0 and the problem is only logged.
            try{
            	newPort=Integer.parseInt(port.getText());
            }catch(NumberFormatException e){
            	final String NL_ERR="Port not an integer "+ port.getText();
            	Log.general().error(NL_ERR);
            }
            SimulatorConfiguration config=instanceInfo.getConfiguration();
            // A temporary instance with the proposed host and port is compared against the current
            // one; only a real change leads to a rename.
            InstanceInfo probeInst=new InstanceInfo(newHostCandidate,newPort);
           	if(!instanceInfo.equals(probeInst)) {
            	String newHost=null;
            	// If no instance has the proposed ID the host is used as typed; otherwise the name
            	// provider derives a unique host name from it.
            	if(config.getInstance(probeInst.getID())==null) {
            		newHost=newHostCandidate;
            	}
            	else {
            		UniqueNameProvider nameProvider=config.getInstanceNameProvider();
            		newHost=nameProvider.getUniqueName(newHostCandidate,instanceInfo);
            	}
               	// The configuration is given the old instanceInfo together with the new host and
               	// port before the instance itself is updated.
               	config.attemptRenameInstance(instanceInfo,newHost,newPort);
               	instanceInfo.set(newHost,newPort);
            }
            // The execution mode is rewritten on every apply, even when only the host changed.
            int mode= (highThroughputMode.isSelected()) ? 1 : 0;
            instanceInfo.setExecMode(new ExecutionMode(mode));

            config.updateInstanceProperties(instanceInfo);
        }
        catch(SimulatorConfigurationException e) {
        	Log.general().error(e.getMessage());
        }
        // Always shows the stored host afterwards, so a host that was made unique is visible to
        // the user.
        host.setText(instanceInfo.getHost());
    }

    /**
     * Also locks the nested network view, which must already exist; init ensures this through
     * refresh.
     */
    public void lock() {
        host.setEnabled(false);
        port.setEnabled(false);
        highThroughputMode.setEnabled(false);
        inConfigView.lock();
    }
    
    public void unlock() {
    	if(!instanceInfo.isMasterInstance()) {
    		host.setEnabled(true);
            port.setEnabled(true);
    	}
    	highThroughputMode.setEnabled(true);
        inConfigView.unlock();
    }
}
