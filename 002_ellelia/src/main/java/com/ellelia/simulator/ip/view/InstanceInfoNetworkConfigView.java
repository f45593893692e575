/*
 * Builds a panel showing the network settings of one instance by finding, among all instances of
 * the instance info's simulator configuration, the one whose info equals it. For that match, the
 * instance's live network config and the config saved in the instance info are both passed to an
 * InstanceNetworkConfigView placed in the center. Lock and unlock are forwarded to that inner
 * view.
 */
package com.ellelia.simulator.ip.view;

import com.ellelia.app.Lockable;
import com.ellelia.simulator.Instance;
import com.ellelia.simulator.InstanceInfo;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.ip.InstanceNetworkConfig;
import com.ellelia.simulator.view.InstanceInfoView;

import java.awt.BorderLayout;
import java.util.Iterator;

import javax.swing.JPanel;

public class InstanceInfoNetworkConfigView extends JPanel implements Lockable
// ***************************************************************************
{
    /**
     * Stays null when the configuration is null or no instance matches.
     */
    protected InstanceNetworkConfigView inConfigView;
    
// ***************************************************************************

    public InstanceInfoNetworkConfigView(InstanceInfoView iiView)
    // -----------------------------------------------------------------------
    {
        init(iiView);
    }

// ***************************************************************************
    
    protected void init(InstanceInfoView iiView)
    // -----------------------------------------------------------------------
    {
        // BorderLayout is needed so the inner view can be added with the CENTER constraint.
        setLayout(new BorderLayout());
        InstanceInfo ii = iiView.getInstanceInfo();

        Instance inst;
        InstanceNetworkConfig liveInstNetConfig;
        InstanceNetworkConfig savedInstNetConfig;
        // When the configuration is null, nothing is added and the panel stays empty.
        SimulatorConfiguration config = ii.getConfiguration();

        // inConfigView is set only when a matching instance is found here; lock and unlock use it
        // only when it is set.
        if(config != null)
        {
            for(Iterator<Instance> i = config.getAllInstances().iterator(); i.hasNext();)
            {
                inst = i.next();

                // If several instances match, each later match replaces the field, and
                // BorderLayout keeps only the last component added at CENTER.
                if(inst.getInfo().equals(ii))
                {
                    liveInstNetConfig = new InstanceNetworkConfig();
                    // live addresses
                    liveInstNetConfig = inst.getInstanceNetworkConfig();

                    // saved addresses
                    savedInstNetConfig = ii.getInstanceNetworkConfig();
                    // The live config holds the instance's current addresses, and the saved config
                    // holds the stored selection.
                    inConfigView = new InstanceNetworkConfigView(iiView, liveInstNetConfig, savedInstNetConfig);
                    add(inConfigView, BorderLayout.CENTER);
                }
            }
        }
    }

// ***************************************************************************
    
    public InstanceNetworkConfigView getInstanceNetworkConfigView()
    {
        // Returns null when init found no matching instance, so callers must check.
        return inConfigView;
    }

// ***************************************************************************

    public void lock()
    // -----------------------------------------------------------------------
    {
        if(inConfigView != null) inConfigView.lock();
    }

// ***************************************************************************

    public void unlock()
    // -----------------------------------------------------------------------
    {
        if(inConfigView != null) inConfigView.unlock();
    }

} // end InstanceInfoNetworkConfigView class
