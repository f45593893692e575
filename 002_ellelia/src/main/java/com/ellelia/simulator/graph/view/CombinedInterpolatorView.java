/*
 * Shows the key sets of several interpolators as editable curves on one load graph. It draws their
 * sum as a gray curve and holds the combined load within a license limit. syncForward copies each
 * visible interpolator's keys into the per-profile point vectors that the base graph draws and
 * edits. syncBack writes the edited points back into those key sets and mirrors the first
 * profile's keys into every invisible interpolator. After a drag, pointMoved syncs back, checks
 * the limit, undoes the last move using the data saved by setRollbackData, and notifies
 * dependents.
 */
package com.ellelia.simulator.graph.view;

import com.ellelia.gui.AbstractLoadGraph;
import com.ellelia.gui.GraphPointUtil;
import com.ellelia.gui.PieChart;
import com.ellelia.simulator.License;
import com.ellelia.simulator.Scenario;
import com.ellelia.simulator.Simulator;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.graph.Interpolator;
import com.ellelia.simulator.graph.Key;
import com.ellelia.simulator.graph.KeySet;
import com.ellelia.simulator.graph.LinearInterpolator;
import com.ellelia.simulator.logger.Log;
import com.ellelia.simulator.observer.Dependency;
import com.ellelia.simulator.observer.DependencyImpl;
import com.ellelia.simulator.observer.Dependent;
import com.ellelia.simulator.view.GraphPointEditor;
import com.ellelia.simulator.view.PointEditorListener;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.simulator.view.TwoPhaseApplyable;
import com.ellelia.util.AppLogger;
import com.ellelia.util.GraphPoint;
import com.ellelia.util.SortableVector;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * <code>CombinedInterpolatorView</code>
 * Draws a summation of several affiliated customized Panels
 */

public class CombinedInterpolatorView extends AbstractLoadGraph implements TwoPhaseApplyable, Dependency, PointEditorListener
{
    public static final String NL_NAME = "CombinedInterpolatorView";

    /**
     * Both message strings are looked up once, when the class is initialised, and reused by every
     * violation dialog.
     */
    private static final String INSUFFICIENT_LICENSE = ResourceBundleManager.getString("insufficient.license");
    private static final String STR_CHANGES_WERE_ROLLED_BACK = ResourceBundleManager.getString("changes.were.rolled.back");

    /**
     * The constructor registers this view as the editor's listener, so values typed into the
     * editor arrive through pointChanged.
     */
    protected GraphPointEditor pointEditor = new GraphPointEditor();
    /**
     * Visible profiles; position in this vector is the profile (j) index into the points array
     * that syncForward builds in the same order.
     */
    protected Vector interpolators = new Vector();
    /**
     * Interpolators that are never drawn: syncBack refills them with copies of profile 0's keys,
     * and setPositiveXLimit rescales them together with the visible ones.
     */
    protected Vector invisible = new Vector();
    protected double maxX;
    protected boolean isActive = false;

    /* Dependency manager for this container */
    protected DependencyImpl dc = new DependencyImpl();
    /**
     * Point index within the profile, recorded by setRollbackData; stays -1 until a point has been
     * recorded.
     */
    protected int lastMovediindex = -1;
    /**
     * Profile index of the last recorded move, matching the index into interpolators and points.
     */
    protected int lastMovedjindex = -1;
    /**
     * Copies of the selected point, and for a line also the next point, taken before the move so
     * that a rollback can restore them.
     */
    protected GraphPoint lastGraphPoint = null;
    protected GraphPoint lastGraphPoint2 = null;
    /**
     * Keys that syncBack created for the moved point or line; rollbackLicenseViolations finds them
     * by reference because syncBack replaces every Key on each call.
     */
    protected Key lastKeyMoved = null;
    protected Key lastKeyMoved2 = null;

    // for license check (starts)
    private int maxLicenseParameter; //max agents or hits/sec, depending on license
    private int controlParameter; //Agents or hits/sec, depending on control mode
    /**
     * pointMoved divides the combined maximum by 60, 3600 or 86400 for modes 1, 2 and 3; mode 0
     * compares it unchanged.
     */
    private int invocationMode; //// valid values: 0,1,2,3
    // for license check (ends)
    
    /** Creates a new instance of CombinedInterpolatorView */
    public CombinedInterpolatorView() {

        // for license check (starts)
        refreshScenarioSettings(); //sets maxLicenseParameter based on simulator.
        // for license check (ends)

        
        pointEditor.addListener(this);

        setPreferredSize(new Dimension(400, preferredHeight));
        setName(NL_NAME);
    }

    public void setYTitle(String yTitle) {
        this.yTitle = yTitle;
    }

    public double getMaxX() {
        return maxX;
    }

    public double getMaxY() {
        return maxY;
    }

    public void setActive(boolean state) {
        isActive = state;
    }

    public boolean getActive() {
        return isActive;
    }

    /**
     * Besides returning the chart, marks as hidden each column whose schedule viewConfig reports
     * as disabled, then sets the chart's values to 0.0.
     */
    public PieChart getPieChart() {
        super.getPieChart(); //create pc if it's null.

        syncHiddenProfiles(); //sets the hidden columns in pie chart.

        return pc;
    }

    public void setPositiveXLimit(double x) {

        // Rounds x up to whole minutes: x=90 gives mins=1, 60<90 raises it to 2, so x becomes 120;
        // x=120 stays 120.
        int mins = (int)(x / 60.0d);
        if (mins * 60 < x) {
            mins++;
        }
        x = mins * 60;
        
        double oldMaxX = maxX;
        // While no positive limit is set (initially 0), the old limit is taken as the new one, so
        // the ratio below is 1 and nothing is divided by zero.
        if (!(oldMaxX > 0)) {
            oldMaxX = x;
        }

        maxX = x;

        Enumeration enumr = interpolators.elements();
        while (enumr.hasMoreElements()) {
            Interpolator interpol = (Interpolator) enumr.nextElement();
            KeySet keySet = interpol.getKeySet();
            // Stretches every key's arg by new/old limit; going from 600 to 1200 doubles each arg,
            // so 300 becomes 600.
            keySet.scaleArg((float)(maxX / oldMaxX));
        }

        enumr = invisible.elements();
        while (enumr.hasMoreElements()) {
            Interpolator interpol = (Interpolator) enumr.nextElement();
            KeySet keySet = interpol.getKeySet();
            keySet.scaleArg((float)(maxX / oldMaxX));
        }
        
        // Rebuilds the drawn points from the rescaled keys; the limits that syncForward returns
        // are not used here.
        syncForward();
        repaint();
    }

    public void updateControls() {
        setMaxY(getMaxValue());
        repaint();
    }

    public void removeAllInterpolators() {
        // Only empties the list; the points array stays as it is until refresh or addInterpolator
        // rebuilds it.
        interpolators.removeAllElements();
    }

    public void addInterpolator(Interpolator interpol) {
        interpolators.add(interpol);
        // Rebuilding covers every profile, and the returned value (the largest rounded key value,
        // at least 0) becomes the Y scale.
        Key limits = syncForward();
        maxY = limits.getValue();
        repaint();
    }

    public void removeAllInvisible() {
        invisible.removeAllElements();
    }

    public void addInvisible(Interpolator interpol) {
        // Invisible interpolators get no keys here; they are filled at the next syncBack.
        invisible.add(interpol);
    }

    public void refresh() {
        syncForward();
    }

    /**
     * Builds a new points array on each call, passing it to the pie chart if one exists, and
     * inserts each key through the sorter so that every vector is ordered. Returns Key(maxArg,
     * maxValue) from rounded key values, with arg at least 60 and value at least 0; for example,
     * keys (30, 12.6) and (90, 4) give Key(90, 13).
     */
    protected Key syncForward() {

        points = new SortableVector[interpolators.size()];
        if (pc != null) {
            pc.setPoints(points);
        }

        Enumeration enumr = interpolators.elements();
        int count = 0;

        int maxValue = 0;
        int maxArg = 60;
        while (enumr.hasMoreElements()) {
            points[count] = new SortableVector();
            Interpolator interpol = (Interpolator) enumr.nextElement();
            Iterator iter = interpol.getKeySet().getIterator();

            while (iter.hasNext()) {
                Key key = (Key) iter.next();
                points[count].insert(sorter,  new GraphPoint(key.getArg(), key.getValue()));
                maxValue = Math.max(maxValue, Math.round(key.getValue()));
                maxArg = Math.max(maxArg, Math.round(key.getArg()));
            }

            count++;
        }

        return new Key(maxArg, maxValue);
    }

    protected void syncBack() {

        // Writes back only when there is one point vector per interpolator; otherwise the key sets
        // are left as they were and an error is logged.
        if (points.length == interpolators.size()) {
            for (int i = 0; i < points.length; i++) {
                KeySet keys = ((Interpolator) interpolators.elementAt(i)).getKeySet();
                keys.removeAllKeys();

                // Invisible key sets are cleared once, before profile 0, so they end up holding
                // exactly profile 0's keys.
                if (i == 0) {
                    clearInvisible();
                }

                GraphPoint gpPrev;  // Adding offset when need be for X-values.
                for (int j = 0; j < points[i].size(); j++) {
                    GraphPoint gp = (GraphPoint) points[i].elementAt(j);


                    //move slightly if two pts have same X val.
                    if (j > 0) {
                        gpPrev = (GraphPoint) points[i].elementAt(j-1);

                        // When a point's x equals the previous one, it is pushed right by 0.01,
                        // and the GraphPoint in points changes too: points at 60 and 60 become 60
                        // and 60.01.
                        if (GraphPointUtil.equal(gpPrev.x, gp.x)) {
                            gp.x += 0.01;
                        }
                    }

                    Key newKey = new Key(gp.x, gp.y);

                    if (movingPoint || movingLine) {

                        // The loop's i is the profile and j the point, so the recorded point index
                        // is compared with j and the profile index with i; the matching new Keys
                        // are kept for rollback.
                        if (lastMovediindex == j && lastMovedjindex == i) {
                            lastKeyMoved = newKey; // last moved point.
                        } else if (movingLine && lastMovediindex + 1 == j
                                && lastMovedjindex == i) {
                            // second point of the last moved line.
                            lastKeyMoved2 = newKey;
                        }
                    }

                    keys.addKey(newKey);
                    if (i == 0) {
                        // Each invisible interpolator gets its own copy of the key, so the visible
                        // and invisible key sets share no Key objects.
                        addKeyToInvisible(new Key(gp.x, gp.y));
                    }
                }

            }
        } else {
            Log.general().error("Data out of sync. in TimeLinearInterpolatorView.");
        }
    }

    /**
     * Uses pc without a null check; it is called from getPieChart only after the base call has
     * created the chart.
     */
    private void syncHiddenProfiles() {

        if (viewConfig != null) {
            for (int i = 0; i < interpolators.size(); i++) {
                pc.updateHiddenData(i,
                    !viewConfig.isScheduleEnabled(((Interpolator) interpolators.elementAt(i)).getID()));
            }
        }

        pc.setValues(0.0);
    }

    protected void addKeyToInvisible(Key key) {

        for (int i = 0; i < invisible.size(); i++) {
            Interpolator interpol = (Interpolator) invisible.elementAt(i);
            KeySet keys = interpol.getKeySet();

            keys.addKey(new Key(key.getArg(), key.getValue()));
        }
    }

    protected void clearInvisible() {

        for (int i = 0; i < invisible.size(); i++) {
            Interpolator interpol = (Interpolator) invisible.elementAt(i);
            KeySet keys = interpol.getKeySet();

            keys.removeAllKeys();
        }
    }

    /**
     *  After every operation except pointMoved()
     */
    public void scaleData(double factor, int n) {
        super.scaleData(factor, n);
        apply();
    }

    public void scaleData(double factor) {
        super.scaleData(factor);
        apply();
    }

    public void scale(double factor) {
        super.scale(factor);
        apply();
    }

    protected void pointMoved() {

        // Writes the drag into the key sets first, so that the combined maximum below sees the new
        // values.
        syncBack();

        // The license check runs only while the simulator state equals 30; in any other state a
        // move is never rolled back.
        if (Simulator.instance().getState() == 30) {

            int combinedMaximum = Interpolator.getCombinedMaximum(interpolators);

            if (invocationMode == 1) //Minute
            {
                // Integer division truncates: a combined 119 in minute mode becomes 1 before it is
                // compared with the license.
                combinedMaximum = (int)(combinedMaximum / 60L);
            } else if (invocationMode == 2) //Hour
            {
                combinedMaximum = (int)(combinedMaximum / 3600L);
            } else if (invocationMode == 3) //Day
            {
                combinedMaximum = (int)(combinedMaximum / 86400L);
            }

            // Only a total above the license maximum undoes the move; dependents are notified
            // either way, after any rollback.
            if (combinedMaximum > maxLicenseParameter) {
                rollbackLicenseViolations();
                showLicenseViolationMessage(combinedMaximum);
            }
        }

        notifyDependents(this, null);
    }

    /**
     * With no current configuration, every field keeps its earlier value; with no scenario, the
     * control parameter and mode keep theirs, and on a new view they start at 0, i.e. agents.
     */
    public void refreshScenarioSettings() {
        SimulatorConfiguration sc = SimulatorConfiguration.getCurrentConfiguration();
        if (sc != null) {
            License license = sc.getLicense();
            Scenario scenario = sc.getCurrentScenario();
            if (scenario != null) {
                controlParameter = scenario.getControlledParameter();
                invocationMode = scenario.getInvocationMode();
            }

            // Now set maximum agent number or hits/sec based on license, depending on controlParameter
            maxLicenseParameter = -1;
            // A control parameter other than 0 or 1 is logged and leaves the maximum at -1.
            if (controlParameter == 0) //agents
            {
                maxLicenseParameter = license.getMaxAgents();
            } else if (controlParameter == 1) //hits/sec
            {
                maxLicenseParameter = license.getMaxHitsPerSecond();
            } else {
                AppLogger.firewall("Unknown SimulatorConfiguration control parameter "
                        + controlParameter);
            }
        }
    }

    /**
     * Needs lastMovedjindex set by setRollbackData; it restores the saved value onto each key that
     * is the same object as a recorded key, and puts the saved point back into points at the
     * recorded index.
     */
    private void rollbackLicenseViolations() {
        Interpolator interpol = (Interpolator) interpolators.get(lastMovedjindex);
        KeySet set = interpol.getKeySet();
        Iterator itr = set.getIterator();

        while (itr.hasNext()) {
            Key key = (Key) itr.next();

            if (key == lastKeyMoved) {
                key.setValue((float)(lastGraphPoint.y));
                points[lastMovedjindex].setElementAt(lastGraphPoint, lastMovediindex);
                repaint();
            } else if (movingLine && key == lastKeyMoved2) {
                key.setValue((float)(lastGraphPoint2.y));
                points[lastMovedjindex].setElementAt(lastGraphPoint2, lastMovediindex + 1);
                repaint();
            }
        }
    }

    private void showLicenseViolationMessage(int combinedMaximum) {
        Object[] maxLicenseValue = {Integer.toString(maxLicenseParameter)};
        Object[] combineMaximumValue = {Integer.toString(combinedMaximum)};
        String detailsString;
        // Any control parameter other than 0 gets the hits-per-second wording.
        if (controlParameter == 0) //agents
        {
            detailsString = ResourceBundleManager.getString("your.licence.maximum.virtual.users",
                    maxLicenseValue)
                    + "\n"
                    + ResourceBundleManager.getString("attempted.total.number.of.virtual.users",
                    combineMaximumValue)
                    + "\n" + STR_CHANGES_WERE_ROLLED_BACK;
        } else //hits/sec
        {
            detailsString = ResourceBundleManager.getString("your.licence.maximum.hits.per.second",
                    maxLicenseValue)
                    + "\n"
                    + ResourceBundleManager.getString("attempted.total.hit.per.second.rate",
                    combineMaximumValue)
                    + "\n" + STR_CHANGES_WERE_ROLLED_BACK;
        }
        JOptionPane.showMessageDialog(this, detailsString, INSUFFICIENT_LICENSE,
                JOptionPane.ERROR_MESSAGE);

    }

    /**
     * Called before a move; it records the selected point only when both indices lie inside
     * points. For a line it also saves the following point, unless the selection is the last
     * point. When it records nothing, the earlier rollback data stays.
     */
    protected void setRollbackData() {
        if (iindex >= 0 && jindex >= 0 && points.length > jindex
                && points[jindex].size() > iindex) {

            GraphPoint point = (GraphPoint) points[jindex].get(iindex);
            lastGraphPoint = new GraphPoint(point.x, point.y);
            lastMovediindex = iindex;
            lastMovedjindex = jindex;

            if (movingLine && iindex < points[jindex].size() - 1) {
                GraphPoint point2 = (GraphPoint) points[jindex].get(iindex + 1);
                lastGraphPoint2 = new GraphPoint(point2.x, point2.y);
            }
        }
    }

    protected void drawTotalPoints(Graphics g) {
        SortableVector totalPoints = new SortableVector();
        totalPoints.removeAllElements();

        // Merges the first enabled profile with each later enabled one; when no profile is
        // enabled, an empty gray curve is drawn.
        if (interpolators.size() > 0) {
            int startPos = getFirstEnabledProfileIndex();

            if (startPos >= 0) {
                LinearInterpolator mergedInterpol = (LinearInterpolator) interpolators.elementAt(startPos);

                for (int i = startPos + 1; i < interpolators.size(); i++) {
                    String profileID = ((LinearInterpolator) interpolators.elementAt(i)).getID();

                    if (viewConfig == null || viewConfig.isScheduleEnabled(profileID)) {
                        mergedInterpol = LinearInterpolator.merge(mergedInterpol, (LinearInterpolator) interpolators.elementAt(i));
                    }
                }

                if (mergedInterpol != null) {
                    Iterator iter = mergedInterpol.getKeySet().getIterator();
                    while (iter.hasNext()) {
                        Key key = (Key) iter.next();
                        totalPoints.add(new GraphPoint(key.getArg(), key.getValue()));
                    }
                }
            }
        }
        g.setColor(Color.gray);
        drawPoints(totalPoints.elements(), g, false);
    }

    /**
     * Without a view configuration every profile counts as enabled, so 0 is returned; otherwise -1
     * means none is enabled.
     */
    private int getFirstEnabledProfileIndex() {
        if (viewConfig == null) {
            return 0;
        } else {
            for (int i = 0; i < interpolators.size(); i++) {
                String profileID = ((LinearInterpolator) interpolators.elementAt(i)).getID();

                if (viewConfig.isScheduleEnabled(profileID)) {
                    return i;
                }
            }
        }

        return -1;
    }
    /**
     * Opens the numeric editor for the given profile and coordinates, telling it whether the
     * selection is the first or last point.
     */
    protected void editPoint(
        int jindex, long x, int y) {
        String profileID = ((LinearInterpolator) interpolators.elementAt(jindex)).getID();
        boolean isFirst = selectedFirst();
        boolean isLast = selectedLast();
        pointEditor.init(profileID, x, y, isFirst, isLast);
        pointEditor.setVisible(true);
    }


    /**
     *  Start editting (first) point on specified profile.
     * @param jindex Index of profile on which start editting.
     */
    public void editGraphPoints(int jindex) {
        // Selects the profile's first point and moves the on-screen cursor to it; the editor opens
        // only if the key set has a leftmost key.
        iindex = 0;
        this.jindex = jindex;
        currentX = getX(getXAt(iindex, jindex));
        currentY = getY(getYAt(iindex, jindex));
        repaint();
        LinearInterpolator interpol = (LinearInterpolator) interpolators.elementAt(jindex);
        String graphID = interpol.getID();

        Key firstKey = interpol.getKeySet().getLeftmostKey();
        if (firstKey != null) {
            boolean isFirst = selectedFirst();
            boolean isLast = selectedLast();
            pointEditor.init(graphID, Math.round(firstKey.getArg()), Math.round(firstKey.getValue()), isFirst, isLast);
            pointEditor.setVisible(true);
        }
    }

    /**
     * After the base class moves the selection, the open editor is reset to the new point, with x
     * rounded and y truncated: x 59.6 becomes 60, y 12.9 becomes 12.
     */
    public void doSelectNext() {
        selectNext();
        long x = Math.round(getXAt(iindex, jindex));
        int y = (int) getYAt(iindex, jindex);
        boolean isFirst = selectedFirst();
        boolean isLast = selectedLast();

        pointEditor.reset(x, y, isFirst, isLast);
    }

    public void doSelectPrevious() {
        selectPrevious();
        long x = Math.round(getXAt(iindex, jindex));
        int y = (int) getYAt(iindex, jindex);
        boolean isFirst = selectedFirst();
        boolean isLast = selectedLast();

        pointEditor.reset(x, y, isFirst, isLast);
    }

    /**
     * Editor callback: unlike pointMoved, it neither checks the license nor notifies dependents;
     * apply does the notifying.
     */
    public void pointChanged(long newTime, int newYVal) {
        adjustPoint(newTime, newYVal, false);
        syncBack();
    }

    /**
     * Always returns null, i.e. this view never refuses an apply.
     */
    public String canApply() {
        return null;
    }

    /**
     *  After point-moved or point edit operation is finished.
     */
    public void apply() {
        syncBack();
        notifyDependents(this, null);
    }

    public void lock() {
        // While active, only the locked flag changes and the base class's lock behaviour is
        // bypassed.
        if (isActive) {
            locked = true;
        } else {
            super.lock();
        }
    }

    public void unlock() {
        if (isActive) {
            locked = false;
        } else {
            super.unlock();
        }
    }

    // Dependency Implementation
    public void addDependent(Dependent dt) {
        dc.addDependent(dt);
    }

    public void removeDependent(Dependent dt) {
        dc.removeDependent(dt);
    }

    public void clearDependents() {
        dc.clearDependents();
    }

    public void notifyDependents(Dependency dep, Object arg) {
        dc.notifyDependents(dep, arg);
    }

    /**
     * True only if every visible interpolator's rightmost key arg equals x exactly; an empty key
     * set counts as -2.0, and an empty interpolator list gives false.
     */
    public boolean verifyMaxXForJUnit(double x){
        boolean result = false;

        Iterator interpols = interpolators.iterator();
        while(interpols.hasNext()){
            Interpolator interpolator = (Interpolator) interpols.next();
            KeySet keySet = interpolator.getKeySet();
            Key key = keySet.getRightmostKey();
            double arg = -2.0;
            if(key != null){
                arg = key.getArg();
            }
            if(Double.compare(x, arg) == 0){
                result = true;
            } else {
                result = false;
                break;
            }
        }

        return result;
    }
}
