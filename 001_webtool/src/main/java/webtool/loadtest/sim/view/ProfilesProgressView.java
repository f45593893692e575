/*
 * Shows a load test's progress as a graph of execution rate against elapsed time, with one series
 * per profile, and a combo box for picking a parameter name. The names come from every progress
 * view in every container of the enclosing load test view. Each observed snapshot is handed to the
 * Swing thread. There the current parameter's key is looked up across those views, and its value
 * is pushed into one extra graph per combo entry.
 */
package webtool.loadtest.sim.view;

import com.ellelia.simulator.graph.Key;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.swing.SwingUtil;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Observable;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import webtool.app.WebtoolConstants;
import webtool.loadtest.sim.LoadTestSnapshot;

public class ProfilesProgressView extends AbstractProgressView {

    private static final String STR_PROFILES = 
        WebtoolConstants.get("profiles");
    private static final String NL_ELAPSED_TIME_SECONDS = 
        "elapsed.time.seconds";
    private static final String NL_EXECUTION_RATE_RUNS = 
        "execution.rate.runs.second";

    /**
     * Holds one LoadTestGraph per combo entry, in the same order as paramNames, so index i in
     * update reaches the graph built for entry i.
     */
    protected Vector graphs = new Vector();
    protected String[] profileNames;
    /**
     * Starts as the first parameter name found, is changed by combo selection, and is read on the
     * Swing thread when a snapshot is plotted.
     */
    protected String curParamName;
    
    public ProfilesProgressView(String[] proNames, ProgressViewContainer container) {
        super(container, null);

        profileNames = proNames;

        setLayout(new BorderLayout());

        progressGraph = new LoadTestGraph(this, profileNames, 100);
        progressGraph.setDrawDots(false);
        progressGraph.setXLabel(ResourceBundleManager.getString(NL_ELAPSED_TIME_SECONDS));
        progressGraph.setYLabel(ResourceBundleManager.getString(NL_EXECUTION_RATE_RUNS));
        add(BorderLayout.CENTER, progressGraph);
        
        // Every profile series starts out visible in the legend.
        boolean[] displays = new boolean[profileNames.length];
        for (int i = 0; i < profileNames.length; i++)
            displays[i] = true;
        JPanel paramsLegend = progressGraph.activeLegend(profileNames, displays);
        paramsLegend.setBorder(new TitledBorder(STR_PROFILES));
        
        //
        // Construct the choice list.
        //
        final JComboBox paramChoice = new JComboBox();
        paramChoice.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                curParamName = paramChoice.getSelectedItem().toString();
            }
        });
        LoadTestView ltView = container.getContainer();
        Iterator containers = ltView.getViews();
        // Names are added in container order, then view order, and are not deduplicated, so a name
        // reported by two views shows up twice in the combo box.
        while(containers.hasNext()) {
            ProgressViewContainer pvc = (ProgressViewContainer)containers.next();
            Iterator views = pvc.getViews();
            while(views.hasNext()) {
                AbstractProgressView apView = (AbstractProgressView)views.next();
                Enumeration enumr = apView.getParameters().keys();
                while(enumr.hasMoreElements()) {
                    String paramName = enumr.nextElement().toString();
                    paramChoice.addItem(paramName);
                    // If no view reports any parameter, curParamName stays null and the combo box
                    // is empty.
                    if(curParamName == null)
                        curParamName = paramName;
                }
            }
        }
        
        //
        // Determine all of the parameter names for the choice.
        // After doing so, construct a set of graphs -- each
        // correspond to each item in the choice.
        //
        paramNames = new String[paramChoice.getItemCount()];
        for(int i = 0; i < paramChoice.getItemCount(); i++) {
            paramNames[i] = paramChoice.getItemAt(i).toString();
            LoadTestGraph ltg = new LoadTestGraph(this, profileNames, 100);
            graphs.add(ltg);
        }
        
        GridBagLayout bag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        // Leaves a five-pixel gap on every side of both legend cells.
        c.insets.left = 5;
        c.insets.right = 5;
        c.insets.top = 5;
        c.insets.bottom = 5;
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;

        JPanel legend = new JPanel(bag);
        bag.setConstraints(paramsLegend, c);
        legend.add(paramsLegend);
        // Puts the combo box in the next column of the same row, to the right of the profile
        // legend.
        c.gridx++;
        bag.setConstraints(paramChoice, c);
        legend.add(paramChoice);
        
        JPanel inner = new JPanel(new BorderLayout());
        inner.add(legend, BorderLayout.WEST);
        add(inner, BorderLayout.SOUTH);
    }

    // 
    // Snapshots update the graphs on the Swing thread.
    //
    public void update(Observable o, Object arg) {
        // Observer notifications that carry anything other than a snapshot are ignored.
        if (arg instanceof LoadTestSnapshot) {
            final LoadTestSnapshot os = (LoadTestSnapshot)arg;
            Runnable r = new Runnable() {
                public void run() {
                    // The name is read when the runnable runs, not when the snapshot arrived, so a
                    // selection made in between is what gets plotted.
                    Key key = getKey(os, curParamName);
                    if (key != null) {
                        for(int i = 0; i < paramNames.length; i++) {
                            LoadTestGraph ltg = (LoadTestGraph)graphs.elementAt(i);
                            // With three combo entries, graph 0 gets the point as index 0, graph 1
                            // as index 1 and graph 2 as index 2, all with the same arg and value.
                            ltg.updateGraph(i, key.getArg(), key.getValue());
                        }
                    }   
                }
            };

            SwingUtil.invokeSoonest(r);
        }
    }

    /**
     * Returns the key from the first view, in container then view order, that contains the
     * parameter. Returns null if none does, and update then plots nothing.
     */
    public Key getKey(LoadTestSnapshot os, String paramName) {
        LoadTestView ltView = container.getContainer();
        Iterator containers = ltView.getViews();
        while(containers.hasNext()) {
            ProgressViewContainer pvc = (ProgressViewContainer)containers.next();
            Iterator views = pvc.getViews();
            while(views.hasNext()) {
                AbstractProgressView appView = (AbstractProgressView)views.next();
                if(appView.containsParameter(paramName))
                    return appView.getKey(os, paramName);
            }
        }
        return null;
    }
}
