/*
 * Initializes every monitor in a container according to its concrete type, reporting failures to
 * the user instead of letting them stop the loop. Monitors of type PdhPerfMon are gathered into
 * one PdhMonitorGroup created up front, and their init is retried up to three times with about a
 * second between tries. The other handled types are initialized once, and deployable wrappers are
 * also connected. A Throwable raised for one monitor is shown with that monitor's host and its
 * stack trace is printed, then the next monitor is handled. After each monitor, if the group holds
 * any PDH monitor, the group's prepare step is retried in the same way.
 */
package com.ellelia.monitor;

import com.ellelia.monitor.deployable.DeployableMonitorWrapper;
import com.ellelia.monitor.jmx.JMXAgent;
import com.ellelia.monitor.jmx.JMXMonitor;
import com.ellelia.monitor.pdh.PdhMonitorGroup;
import com.ellelia.monitor.pdh.PdhPerfMon;
import com.ellelia.monitor.rstat.RstatAgent;
import com.ellelia.monitor.snmp.SNMPAgent;
import com.ellelia.simulator.MonitorContainer;
import com.ellelia.util.AppLogger;

import java.util.Iterator;

public class MonitorUtil {
    public static void verifyMonitorsCmd(MonitorContainer monitors) {
        // One group for the whole call, so PDH monitors accumulate in it across iterations and the
        // prepare step below sees all of those added so far.
        PdhMonitorGroup pdhGroup = new PdhMonitorGroup();
        
        Iterator iter = monitors.getMonitors();
        while(iter.hasNext()) {
            Monitor mon = (Monitor)iter.next();
            
            try {
                if(mon instanceof PdhPerfMon) {
                    final int MAX_ATTEMPTS = 3;
                    int attempts = 0;
                    PdhPerfMon pdhMon = (PdhPerfMon)mon;
                    // The monitor joins the group before init, so it stays in the group even when
                    // every init attempt fails.
                    pdhGroup.addMonitor(pdhMon);
    
                    // attempts counts failures only: success breaks out, while the first two
                    // failures each pause and retry. Example: fail, pause, fail, pause, fail makes
                    // attempts 3, and the exception is rethrown.
                    for (; attempts < MAX_ATTEMPTS; ) {
                        try {
                            pdhMon.init();
                            break;
                        }
                        catch(MonitorException e) {
                            ++attempts;
                            if (attempts < MAX_ATTEMPTS) {
                                // Nothing ever notifies this freshly created local object, so the
                                // wait is simply a pause of about one second; an interrupt ends it
                                // early and is ignored.
                                Object wait = new Object();
                                synchronized (wait) {
                                    try {
                                        wait.wait(1000);
                                    }
                                    catch (InterruptedException e2) {}
                                }
                            }
                            else {
                                // The third failure is rethrown to the Throwable handler below,
                                // which reports the host and the message.
                                throw e;
                            }
                        }
                    }
                }
                else if(mon instanceof SNMPAgent) {
                    SNMPAgent snmpAgent = (SNMPAgent)mon;
                    snmpAgent.init();
                    // State code 3 is compared as a raw number; when it matches, the agent's own
                    // state text is shown next to the host.
                    if (snmpAgent.getState() == 3) {
                        AppLogger.showMessage(mon.getHost() + ": " + snmpAgent.getStateAsString());
                    }
                }
                else if(mon instanceof JMXAgent) {
                    ((JMXAgent)mon).init();
                }
                else if(mon instanceof JMXMonitor) {
                    ((JMXMonitor)mon).init();
                }
                else if(mon instanceof RstatAgent) {
                    ((RstatAgent)mon).init();
                }
                else if(mon instanceof DeployableMonitorWrapper) { 
                    ((DeployableMonitorWrapper)mon).init();
                    ((DeployableMonitorWrapper)mon).connect();
                }
            }
            catch (Throwable e) {
                // Catching Throwable, not only MonitorException, means any error from one monitor
                // is reported and the loop continues.
                AppLogger.showMessage(mon.getHost() + ": " + e.getMessage());
                e.printStackTrace();
            }
            
            if (pdhGroup.size() > 0) {
                try {
                    final int MAX_ATTEMPTS = 3; 
                    int attempts = 0;
                    for (; attempts < MAX_ATTEMPTS; ) {
                        try {
                            pdhGroup.prepare();
                            break;
                        }
                        catch(MonitorException e) {
                            ++attempts;
                            if (attempts < MAX_ATTEMPTS) {
                                Object wait = new Object();
                                synchronized (wait) {
                                    try {
                                        wait.wait(1000);
                                    }
                                    catch (InterruptedException e2) {}
                                }
                            }
                            else {
                                throw e;
                            }
                        }
                    }
                }                    
                catch (MonitorException e) {
                    // Only a MonitorException from the third failed prepare is caught here. It is
                    // reported with the host of the monitor just processed, which need not be a
                    // PDH monitor.
                    AppLogger.showMessage(mon.getHost() + ". " + e.getMessage());
                }
            }
        }
    }
}
