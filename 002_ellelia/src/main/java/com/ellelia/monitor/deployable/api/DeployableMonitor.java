package com.ellelia.monitor.deployable.api;

import com.ellelia.monitor.deployable.api.state.MonitorState;

import java.util.Collection;
import java.util.Map;

/**
 * Main deployable monitor class.
 * Implement this class to introduce new monitor resource types.
 * 
 * Deployable monitors are the main implementation interface for monitor resources.
 *
 * @see Channel
 */
public interface DeployableMonitor
{
    /**
     * Initialize the monitor.
     * Called when the monitor is allocated.
     *
     * @param logger Monitor logger instance for convenience logging.
     * @param connectionDetails User connection settings.
     *
     * @throws DeployableMonitorException If initialization failed.
     */
    public void init(MonitorLogger logger, Map<String, String> connectionDetails) throws DeployableMonitorException;

    /**
     * Connect the monitor.
     * Connect to the monitored resource upon request.
     * May try to retrieve some data from the remote resource
     * to assure the particular resource is available.
     *
     * @throws DeployableMonitorException If connection failed.
     */
    public void connect() throws DeployableMonitorException;

    /**
     * Disconnect the monitor.
     * Disconnect from the monitored resource upon request.
     *
     * @throws DeployableMonitorException If disconnection failed.
     */
    public void disconnect() throws DeployableMonitorException;

    /**
     * Get the monitor name.
     * Monitor name is a description for easier monitor management
     * such as host name, URL, display name, etc.
     *
     * @return Monitor Name.
     */
    public String getName();

    /**
     * Get the monitor state.
     *
     * @return Monitor state.
     */
    public MonitorState getState();

    /**
     * Get the channel provider for this monitor.
     *
     * @return The root channel provider.
     */
    public ChannelProvider getChannelProvider();

    /**
     * Get monitor property names. Monitor properties refer
     * to monitor settings available to the tool user to
     * configure the monitor. Property values are shown on
     * the Monitor Properties panel in the tool preferences and
     * stored after the user logs off.
     * For example:
     *   <pre>
     *   Collection<String> getPropertyNames(){
     *       Collection<String> props = new LinkedList();
     *       props.add("Host");
     *       props.add("Port");
     *       props.add("EnablePassword");
     *       return props;
     *   }
     *   </pre>
     *
     * @return Collection of property names used by this monitor.
     *
     * @see #init
     */
    public Collection<String> getPropertyNames();
    
    /**
     * Get values of selected monitor channels. Selected channels are set by the user and represent
     * information that should be recorded to test/performance reports. This method
     * will be called periodically to collect values for the selected channels during a recording session.
     * 
     * @return Selected channel values.  If there are no selected channels an empty collection is returned.
     * @throws DeployableMonitorException 
     */
    public Collection<ChannelValue> getChannelValues() throws DeployableMonitorException;
    
    /**
     * Returns the channel selection settings for this monitor.
     * Monitor implementations should use this channel selection to determine which
     * channels data should be recorded for.
     * 
     * @return The user selected channels.
     */    
    public ChannelSelection getChannelSelection(); 
}
