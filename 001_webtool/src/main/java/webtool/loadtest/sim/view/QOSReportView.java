/*
 * Wraps a QOSView in a report tab and keeps each registered QOSReportAdapter in step with the
 * output descriptor's metrics vector. The constructor subscribes to that vector and then builds
 * the QOSView. Each change notification pushes the whole metrics vector to every adapter. Popup
 * menus are delegated up the chain to the parent link when one is set.
 */
package webtool.loadtest.sim.view;

import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.simulator.output.view.QOSOutputView;
import com.ellelia.simulator.view.PopupMenuChainLink;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.util.Branch;
import com.ellelia.util.VectorObservable;
import com.ellelia.util.VectorObserver;

import java.awt.BorderLayout;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPopupMenu;

import webtool.loadtest.sim.QOSReportAdapter;
import webtool.loadtest.sim.qos.view.QOSView;

public class QOSReportView extends QOSOutputView implements PopupMenuChainLink, VectorObserver, Branch {
    private static final String STR_QOS_REPORT = 
        ResourceBundleManager.getString("qos.report");
    
    private PopupMenuChainLink parentPopupMenuLink;
    private Vector metrics;
    private Vector adapters = new Vector();
    private QOSView view = null;
    private LoadTestReportView parentView;
    
    public QOSReportView(SimulationOutput output, LoadTestReportView parentView) {
        super(output);
        this.parentView = parentView;
        // Metrics are taken from parentView's output. The vector is cast through Object to
        // VectorObservable so this view can observe it, and a vector of another type would throw
        // ClassCastException here.
        metrics = parentView.getOutput().getDescriptor().
            getMetrics();
        ((VectorObservable)(Object)metrics).addObserver(this);
        init();
    }

    public String getTitle() {
        return STR_QOS_REPORT;
    }
    
    private void init(){
        //Important! must be done before make contact with metrics 
        //or before add gui components
        this.removeAll();
        this.setLayout(new BorderLayout());

        view = new QOSView(metrics, parentView, true);
        view.setParentPopupMenuLink(this); 
        this.add(view, BorderLayout.CENTER);
        this.revalidate();
        this.repaint();
    }

    public QOSView getQOSView() {
        return view;
    }

    public Branch getParentBranch() {
        return parentView;
    }

    
    public void addAdapter(QOSReportAdapter adapter) {
        // Adapters equal to one already held are ignored and get no second push. A new adapter is
        // synced at once with the current metrics.
        if (!adapters.contains(adapter)) {
            adapters.addElement(adapter);
            adapter.updateMetrics(metrics);
        }
    }
    
    private void updateAdapters(){
     // Pushes the full metrics vector to each adapter in registration order.
     for (int i = 0; i < adapters.size(); i++ ){
        ((QOSReportAdapter)(adapters.elementAt(i))).updateMetrics(metrics);
    }   
    }
    public JPopupMenu getPopupMenu(Hashtable args){
        JPopupMenu popup = null;

        // With no parent link an empty menu is returned; this view adds no entries of its own.
        if (parentPopupMenuLink != null)
            popup = parentPopupMenuLink.getPopupMenu(args);
        else
            popup = new JPopupMenu();
        return popup;
    }

    public void setParentPopupMenuLink(PopupMenuChainLink parentLink) {
        this.parentPopupMenuLink = parentLink;
    }
    
    public void apply() {
        // The superclass applies first, then the embedded QOSView.
        super.apply();
        view.apply();
    }
    
    public void update(VectorObservable o, Object arg) {
        // Any change to the metrics vector refreshes every adapter, whatever arg holds.
        updateAdapters();
    }
    
}
