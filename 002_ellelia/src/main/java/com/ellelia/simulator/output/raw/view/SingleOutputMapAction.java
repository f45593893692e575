/*
 * Builds a cancellable background action that, for each runnable output in the list (plus what
 * each container returns from getOutputs(1)), collects its matching SingleOutput records from the
 * simulation's raw output. The records are sorted by execution time and stored in outputMap, keyed
 * by the runnable output. The caller's OutputFilter is combined with a test-name map into a
 * SingleOutputFilter, and wrapFilter narrows it per runnable by numeric ID. A TotalProgressView
 * advances once per runnable, and an interrupt stops the loop, leaving the map partly filled.
 */
package com.ellelia.simulator.output.raw.view;

import com.ellelia.simulator.api.output.SimRunnableOutput;
import com.ellelia.simulator.api.output.SimRunnableOutputContainer;
import com.ellelia.simulator.api.output.SingleOutput;
import com.ellelia.simulator.output.OutputFilter;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.simulator.output.raw.RawOutputFilter;
import com.ellelia.simulator.output.raw.SingleOutputFilter;
import com.ellelia.simulator.output.raw.SingleOutputNameResolver;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.starter.view.CancellableAction;
import com.ellelia.starter.view.ObjectRunnable;
import com.ellelia.starter.view.TotalProgressView;
import com.ellelia.util.SortableVector;
import com.ellelia.util.Sorter;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class SingleOutputMapAction
    extends CancellableAction
{
    //
    // Resource strings.
    //
    private static final String STR_PREPARE_STATISTICS =
        ResourceBundleManager.getString("preparing.statistics.please.wait");

    private SimulationOutput so;
    private Vector outputs;
    private SingleOutputFilter filter;
    /**
     * Raw map from each SimRunnableOutput to its sorted SingleOutput array, filled only while the
     * runnable runs.
     */
    private final HashMap outputMap = new HashMap();
    private ObjectRunnable runnable;

    /**
     * Uses a filter that accepts every instance, output and profile ID.
     */
    public SingleOutputMapAction(SimulationOutput so, Vector outputs)
    {
        this(so, outputs, new OutputFilter()
        {
            public boolean acceptInstanceID(String id)
            {
                return true;
            }

            public boolean acceptOutputID(String id)
            {
                return true;
            }

            public boolean acceptProfileID(String id)
            {
                return true;
            }
        });
    }

    public SingleOutputMapAction(SimulationOutput so, Vector outputs, OutputFilter filter)
    {
        this.so = so;
        this.outputs = getAllOutputs(outputs);
        // The name map comes from the merged output and is given to SingleOutputFilter along with
        // the caller's filter.
        Map map = SingleOutputNameResolver.getTestNameMap(so.getMergedOutput());
        this.filter = new SingleOutputFilter(filter, map);
        init();

    }

    /**
     * Each entry is added, followed by whatever its getOutputs(1) returns if it is a container. An
     * output that also appears inside a container can therefore be listed twice.
     */
    private Vector<SimRunnableOutput> getAllOutputs(Vector<SimRunnableOutput> tree)
    {
        Vector<SimRunnableOutput> list = new Vector<SimRunnableOutput>();
        for (SimRunnableOutput out : tree)
        {
            list.add(out);
            if (out instanceof SimRunnableOutputContainer)
            {
                list.addAll(((SimRunnableOutputContainer) out).getOutputs(1));
            }
        }

        return list;
    }

    /**
     * The progress range is the flattened output count, which matches exactly one increment per
     * loop pass in the runner.
     */
    private void init()
    {
        TotalProgressView totalProgress = new TotalProgressView();
        totalProgress.init(0, outputs.size());
        this.runnable = createRunner(totalProgress);

        init(this.runnable, totalProgress, STR_PREPARE_STATISTICS);
    }

    /**
     * Returns the live map itself. Reading it before the runnable finishes, or after an interrupt,
     * gives only the entries stored so far.
     */
    public Map getOutputMap()
    {
        return this.outputMap;
    }

    public ObjectRunnable getRunnable()
    {
        return this.runnable;
    }

    private ObjectRunnable createRunner(final TotalProgressView totalProgress)
    {
        ObjectRunnable run = new ObjectRunnable()
        {
            public void run(Object arg)
            {
                for (int i = 0; i < outputs.size(); i++)
                {
                    // Progress is counted before the work, so an interrupted output still counts
                    // as done in the progress view.
                    totalProgress.incrementProgress();
                    SimRunnableOutput sro = (SimRunnableOutput) outputs.get(i);
                    RawOutputFilter roFilter = wrapFilter(filter, sro);

                    SingleOutput[] hits = getHits(so, roFilter);
                    // getHits restores the interrupt flag when interrupted. This check then stops
                    // without storing that output's empty result.
                    if (Thread.currentThread().isInterrupted())
                    {
                        return;
                    }
                    outputMap.put(sro, hits);
                }
            }
        };

        return run;
    }

    /**
     * Returns an empty array if the raw-output query is interrupted, and sets the thread's
     * interrupt flag again so the caller's loop can see it.
     */
    private SingleOutput[] getHits(SimulationOutput simOutput, RawOutputFilter soFilter)
    {
        SingleOutput[] outputs = new SingleOutput[0];
        try
        {
            Collection hits = simOutput.getRawOutput().getSingleOutputs(soFilter, 0);
            SortableVector sortedHits = new SortableVector(hits);
            sortedHits.sort(new Sorter()
            {
                public int compare(Object a, Object b)
                {
                    SingleOutput sa = (SingleOutput) a;
                    SingleOutput sb = (SingleOutput) b;
                    // Ascending by execution time: with times 30 and 10, 30 - 10 = 20 > 0, so the
                    // record at 10 comes first.
                    return sa.getExeTime() - sb.getExeTime();
                }
            });
            outputs = new SingleOutput[sortedHits.size()];
            sortedHits.toArray(outputs);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
        return outputs;
    }

    /**
     * Runnable-level and ID checks go straight to soFilter. A single record passes only if its ID
     * equals this runnable's numeric ID and soFilter also accepts it.
     */
    private RawOutputFilter wrapFilter(final SingleOutputFilter soFilter, final SimRunnableOutput sro)
    {
        RawOutputFilter filter = new RawOutputFilter()
        {
            public boolean accept(SimRunnableOutput output, String instanceID, String profileID)
            {
                return soFilter.accept(output, instanceID, profileID);
            }

            public boolean accept(SingleOutput output, String instanceID, String profileID)
            {
                if (sro.getNumericID() == output.getID() &&
                    soFilter.accept(output, instanceID, profileID))
                {
                    return true;
                }
                return false;
            }

            public boolean acceptInstanceID(String id)
            {
                return soFilter.acceptInstanceID(id);
            }

            public boolean acceptOutputID(String id)
            {
                return soFilter.acceptOutputID(id);
            }

            public boolean acceptProfileID(String id)
            {
                return soFilter.acceptProfileID(id);
            }

        };
        return filter;
    }
}
