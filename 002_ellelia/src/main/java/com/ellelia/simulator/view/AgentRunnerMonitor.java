/*
 * Shows a live line chart of a FlexThreadsAgentRunner's total threads, working threads and queue
 * size. display builds the three-series graph and its legend, shows the frame, and starts a
 * background thread. That thread samples the runner about once a second, forever, and posts each
 * sample to the Swing event thread. Each point's x value is whole seconds since plotting began,
 * and the x-axis label shows the current date and time.
 */
package com.ellelia.simulator.view;

import com.ellelia.gui.ProgressGraph;
import com.ellelia.simulator.FlexThreadsAgentRunner;
import com.ellelia.swing.SwingUtil;
import com.ellelia.util.ThreadUtil;

import java.awt.BorderLayout;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * A Graphical Monitor for FlexThreadsAgentRunner.
 * 
 * @see FlexThreadsAgentRunner
 */
public class AgentRunnerMonitor extends JFrame {

    private static final String NL_MM_DD_YYYY = "MM/dd/yyyy  HH:mm:ss"; //$NON-NLS-1$

    private static final String NL_AGENT_RUNNER_PROFILE = "Agent Runner profile"; //$NON-NLS-1$

    private static final String NL_TOTAL_THREADS = "Total Threads"; //$NON-NLS-1$

    private static final String NL_WORKING_THREADS = "Working Threads"; //$NON-NLS-1$

    private static final String NL_QUEUE_SIZE = "Queue Size"; //$NON-NLS-1$

    protected ProgressGraph graph;

    protected FlexThreadsAgentRunner agentRunner;

    /**
     * This is read only when display builds the graph, so changing it afterwards has no effect on
     * an existing chart.
     */
    protected int maxPoints = 300;

    public AgentRunnerMonitor(FlexThreadsAgentRunner agentRunner) {
        super(NL_AGENT_RUNNER_PROFILE);
        this.agentRunner = agentRunner;
    }

    public void display() {
        // Three series, in the same order as the legend names below: 0 is total threads, 1 is
        // working threads, 2 is queue size. plot relies on these indices.
        graph = new ProgressGraph(3, maxPoints);
        graph.setBrightness(0.5f);
        graph.setThickLine(true);
        graph.setShowGrid(true);
        graph.setRightTicks(true);
        graph.setLockMinY(true, 0.0);
        JPanel graphPanel = graph.createGraph(600, 500);
        JPanel legendPanel = graph.activeLegend(new String[] { NL_TOTAL_THREADS,
                NL_WORKING_THREADS, NL_QUEUE_SIZE });

        setLayout(new BorderLayout());
        add(graphPanel, BorderLayout.CENTER);
        add(legendPanel, BorderLayout.SOUTH);
        graph.setYLabel(""); //$NON-NLS-1$
        graph.setDrawDots(false);

        pack();
        setVisible(true);
        // plot never returns, so it runs on its own thread to keep display from blocking its
        // caller.
        Thread th = new Thread() {
            public void run() {
                plot();
            }
        };
        th.start();
    }

    /**
     * Plots the graph. Blocks execution.
     */
    protected void plot() {
        // Time delay between data points on chart (in
        // milliseconds)
        final int delay = 1000; // delay between points, in milliseconds
        final SimpleDateFormat format = new SimpleDateFormat(NL_MM_DD_YYYY);
        final long startTime = System.currentTimeMillis();

        // Loop to collect live data
        while (true) {
            // The sleep comes before each sample, so the first point appears about one second
            // after plotting starts.
            ThreadUtil.sleep(delay);
            SwingUtil.invokeSoonest(new Runnable() {
                public void run() {
                    long now = System.currentTimeMillis();
                    // Integer division truncates, so a sample taken 2,999 ms after start is
                    // plotted at t = 2.
                    long t = (now - startTime) / 1000L; // elapsed seconds
                    graph.setXLabel(format.format(new Date()));
                    graph.updateGraph(0, t, agentRunner.getTotalThreadCount());
                    graph.updateGraph(1, t, agentRunner.getWorkingThreadCount());
                    graph.updateGraph(2, t, agentRunner.getQueueSize());
                }
            });
        }
    }

    public static void main(String[] args) throws Exception {
        // The monitor is opened with no runner attached. The endless timed wait below keeps the
        // main thread from returning.
        AgentRunnerMonitor monitor = new AgentRunnerMonitor(null);
        monitor.display();
        // Don't let Main exit...
        Object wait = new Object();
        synchronized (wait) {
            while (true) {
                try {
                    wait.wait(1000);
                }
                catch (InterruptedException ignore) {
                    // do nothing
                }
            }
        }
    }
}
