/*
 * Tree node grouping monitor settings. init reads the os.name property to set perfmonEnabled and
 * creates ten MonitorsTypeNode instances, one per monitor kind, exposed through getters. Five of
 * them share JMXAgent as their type and differ only by label. The popup menu offers a new-item
 * entry and, when the node has children, a verify entry. That entry expands this node and each
 * MonitorsTypeNode child in the tree, then runs a MonitorCheckAction that getVerifyAction builds
 * over every monitor in the config's monitor container.
 */
package webtool.loadtest;

import com.ellelia.monitor.custom.CustomMonitor;
import com.ellelia.monitor.deployable.DeployableMonitorWrapper;
import com.ellelia.monitor.jmx.JMXAgent;
import com.ellelia.monitor.pdh.PdhPerfMon;
import com.ellelia.monitor.rstat.RstatAgent;
import com.ellelia.monitor.snmp.SNMPAgent;
import com.ellelia.starter.view.HostProgressView;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.loadtest.sim.MonitorCheckAction;
import webtool.loadtest.sim.view.tree.LoadTestConfigNode;
import webtool.monkey.gui.ProjectNode;

/**
 * MonitorsNode is a higher level node in the Load Test tree.
 * It doesn't have an associated view as ActiveMutableTreeNode.
 * MonitorsNode holds sub-monitor type nodes and allows to
 * create and verify monitors under it's sub-nodes.
 * 
 */
public class MonitorsNode extends SettingsNode {

    private static final String STR_VERIFY = WebtoolConstants.get("verify");
    private static final String STR_VERIFYING_MONITORS = WebtoolConstants.get("verifying.monitors");
    
    // node labels
    private static final String NL_WIN = "win";
    private static final String NL_OS_NAME = "os.name";
    private static final String NL_SNMP = "SNMP";
    private static final String NL_WINDOWS = "Windows";
    private static final String NL_WEB_SPHERE = "WebSphere";
    private static final String NL_WEB_LOGIC = "WebLogic";
    private static final String NL_JBOSS = "JBoss";
    private static final String NL_TOMCAT = "Tomcat";
    private static final String NL_REMOTE_JVM = "Remote JVM";
    private static final String NL_RSTAT = "rstat";
    private static final String NL_CUSTOM = "Custom";
    private static final String NL_DEPLOYED = "Deployed";
    
    protected MonitorsTypeNode snmpAgentsNode;
    protected MonitorsTypeNode winPerfmonsNode;
    protected MonitorsTypeNode jmxWebSphereNode;
    protected MonitorsTypeNode jmxWebLogicNode;
    protected MonitorsTypeNode jmxJBossNode;
    protected MonitorsTypeNode jmxTomcatNode;
    protected MonitorsTypeNode jmxRemoteJvmNode;
    protected MonitorsTypeNode rstatAgentsNode;
    protected MonitorsTypeNode customMonitorsNode;
    protected MonitorsTypeNode deployedMonitorsNode;
    
    /**
     * Set to true by init only when the first three characters of os.name equal "win" ignoring
     * case; this class never sets it back to false.
     */
    protected boolean perfmonEnabled = false;
    
    public MonitorsNode(final Class type, final String description) {
        this(type, description, null);
    }
    
    /**
     * init runs inside this constructor, so a subclass that overrides init has it run before its
     * own field initializers.
     */
    public MonitorsNode(final Class type, final String description, final String meta) {
        super(type, description);
        init();
    }
    
    protected void init() {
        final String win = NL_WIN;
        final String osName = NL_OS_NAME;
        String osNameSys = System.getProperty(osName);
        // Keeps as many leading characters as "win" has: "Windows 10" becomes "Win", which matches
        // ignoring case, while "Linux" becomes "Lin", which does not.
        osNameSys = osNameSys.substring(0, win.length());
        if (osNameSys.equalsIgnoreCase(win)) {
            perfmonEnabled  = true;
        }
        // The second argument is the label shown in the tree; the WebSphere, WebLogic, JBoss,
        // Tomcat and Remote JVM nodes share the JMXAgent class and differ only by this label.
        snmpAgentsNode = new MonitorsTypeNode(SNMPAgent.class, NL_SNMP);
        winPerfmonsNode = new MonitorsTypeNode(PdhPerfMon.class, NL_WINDOWS);
        jmxWebSphereNode = new MonitorsTypeNode(JMXAgent.class, NL_WEB_SPHERE);
        jmxWebLogicNode = new MonitorsTypeNode(JMXAgent.class, NL_WEB_LOGIC);
        jmxJBossNode = new MonitorsTypeNode(JMXAgent.class, NL_JBOSS);
        jmxTomcatNode = new MonitorsTypeNode(JMXAgent.class, NL_TOMCAT);
        jmxRemoteJvmNode = new MonitorsTypeNode(JMXAgent.class, NL_REMOTE_JVM);
        rstatAgentsNode = new MonitorsTypeNode(RstatAgent.class, NL_RSTAT);
        customMonitorsNode = new MonitorsTypeNode(CustomMonitor.class, NL_CUSTOM);
        deployedMonitorsNode = new MonitorsTypeNode(DeployableMonitorWrapper.class, NL_DEPLOYED);
    }
    
    public MonitorsTypeNode getSNMPNode() {
        return snmpAgentsNode;
    }
    
    public MonitorsTypeNode getPerfmonsNode() {
        return winPerfmonsNode;
    }
    
    public MonitorsTypeNode getWebLogicNode() {
        return jmxWebLogicNode;
    }
    
    public MonitorsTypeNode getWebSphereNode() {
        return jmxWebSphereNode;
    }
    
    public MonitorsTypeNode getJBossTypeNode() {
        return jmxJBossNode;        
    }
    
    public MonitorsTypeNode getTomcatTypeNode() {
        return jmxTomcatNode;        
    }
    
    public MonitorsTypeNode getRemoteJvmTypeNode() {
        return jmxRemoteJvmNode;        
    }
    
    public MonitorsTypeNode getRstatNode(){
        return rstatAgentsNode;
    }

    public MonitorsTypeNode getCustomNode() {
        return customMonitorsNode;        
    }

    public MonitorsTypeNode getDeployedNode() {
    	return deployedMonitorsNode;
    }
    
    public JPopupMenu getPopupMenu() {
        JPopupMenu popup = new JPopupMenu();
        popup.add(getNewMenu());
        // Verify is offered only when this node has at least one child.
        if (getChildCount() > 0) { // verify all
            JMenuItem verifyItem = new JMenuItem(STR_VERIFY);
            verifyItem.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    // expand all sub-nodes
                    LoadTestNode node = getLoadTestNode();
                    // Without an owning LoadTestNode there is no tree to expand, and the handler
                    // returns before any verification starts.
                    if (node != null) {
                        node.getTree().expandPath(new TreePath(getPath()));
                        // expand sub children
                        int childCount = getChildCount();
                        TreeNode child = null;
                        // Only MonitorsTypeNode children are expanded; any other child is skipped.
                        for (int i = 0; i < childCount; i++) {
                            child = getChildAt(i);
                            if (child instanceof MonitorsTypeNode) {
                                LoadTestNode ltNode = getLoadTestNode();
                                if (ltNode != null) {
                                    ltNode.getTree().expandPath(new TreePath(((MonitorsTypeNode) child).getPath()));
                                }
                            }
                        }
                    } else {
                        return;
                    }
                    MonitorCheckAction action = getVerifyAction(STR_VERIFYING_MONITORS);
                    // getVerifyAction returns null when the config has no monitors, so nothing
                    // starts in that case.
                    if (action != null) {
                        action.start(WebtoolApp.getWebtoolApp().getConsole().getContentPane());
                    }
                    
                }
            });
            popup.addSeparator();
            popup.add(verifyItem);
            // A locked node shows the verify item disabled.
            verifyItem.setEnabled(!isLocked());
        }
        return popup;
    }
    
    protected MonitorCheckAction getVerifyAction(String title) {
        LoadTestConfigNode configNode = null;
        LoadTestNode ltNode = getLoadTestNode();
        // A ProjectNode supplies its config node; any other LoadTestNode, or null, is used as the
        // config node itself.
        if (ltNode instanceof ProjectNode) {
            configNode = ((ProjectNode) ltNode).getLoadTestConfigNode();
        } else {
        	configNode = (LoadTestConfigNode) ltNode;
        }
        // Monitors are copied from the iterator into a Vector because the progress range needs
        // their count and MonitorCheckAction takes the whole collection.
        Vector monitors = new Vector();
        if (configNode != null) {
            Iterator iter = configNode.getConfig().getMonitorContainer().getMonitors();
        	while (iter.hasNext()) {
        		monitors.add(iter.next());
        	}
        }
        MonitorCheckAction action = null;
        // With no monitors no action is built and null is returned.
        if (monitors.size() > 0) {
            HostProgressView progressView = new HostProgressView();
            // Two progress steps per monitor: 4 monitors give a range of 0 to 8.
            progressView.init(0, monitors.size() * 2);
            action = new MonitorCheckAction(null, 
                    progressView,
                    title,
                    monitors);
        }
        return action;
    }
    
    /**
     * Test if a node is a child of the MonitorsNode.
     */
    protected boolean isNodeInTree(SettingsNode node) {
        // Compares by identity and checks direct children only, so a node nested deeper under a
        // type node is not found.
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {           
            if (getChildAt(i) == node) {
                return true;
            }
        }
        return false;
    }
    
}
