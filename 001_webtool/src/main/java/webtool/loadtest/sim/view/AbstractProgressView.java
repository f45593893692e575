/*
 * Provides the shared base for a Swing panel that draws a progress graph of named parameters for
 * one simulator. It takes its view configuration from the simulator. The constructor does not
 * assign paramNames or progressGraph, so the methods that read them need both set first. Position
 * i in paramNames is used as graph index i throughout. saveConfiguration copies the graph's
 * displayed curves and custom colors into the view config, and restoreProgressColors pushes stored
 * colors back into the graph. Every legend change triggers a save.
 */
package webtool.loadtest.sim.view;

import com.ellelia.gui.LegendListener;
import com.ellelia.gui.ProgressGraph;
import com.ellelia.simulator.Simulator;
import com.ellelia.simulator.graph.Key;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Observer;

import javax.swing.JPanel;

import webtool.loadtest.sim.LoadTestSnapshot;

public abstract class AbstractProgressView extends JPanel implements Observer, LegendListener
{
	protected ProgressGraph progressGraph;
	protected ProgressViewContainer container;
	
	protected String[] paramNames;  
	protected String yAxisTitle = "";

	protected LoadTestViewConfig ltViewConfig;
	protected Simulator sim;
	
	public AbstractProgressView(ProgressViewContainer container, Simulator sim)
	{
		if (sim == null)
		{
			throw new IllegalArgumentException();
		}
		this.sim = sim;
		this.container = container;
		// The cast needs the simulator's view config to be a LoadTestViewConfig, or construction
		// fails with a ClassCastException.
		ltViewConfig = (LoadTestViewConfig)sim.getConfiguration().getViewConfig();
	}

	public ProgressGraph getProgressGraph()
	{
		return progressGraph;
	}

	public String[] getParamNames()
	{
		return paramNames;
	}

	/**
	 * Every parameter name maps to the same yAxisTitle, and duplicate names collapse into one key.
	 */
	public Hashtable getParameters() 
	{
		Hashtable params = new Hashtable();
		for (int i = 0; i < paramNames.length; ++i)
		{
		    params.put(paramNames[i], yAxisTitle);
		}
		return params;
	}

	public abstract Key getKey(LoadTestSnapshot lts, String paramName);

	public boolean containsParameter(String paramName)
	{
		for (int i = 0; i < paramNames.length; ++i)
		{
		    if (paramName.equals(paramNames[i]))
		    {
		    	return true;
		    }
		}
		return false;
	}

	/**
	 * Unknown names give null, and all known names share the single y-axis title.
	 */
	public String getParamDimension(String paramName)
	{
		if (containsParameter(paramName))
		{
			return yAxisTitle;
		}
		return null;
	}

	public void setConfiguration(LoadTestViewConfig ltViewConfig)
	{
		this.ltViewConfig = ltViewConfig;
	}
	
	public void saveConfiguration()
	{
		boolean[] graphselection = progressGraph.getDisplayedGraphs();
		int i;
		// Unselecting every parameter first means only the graphs displayed now remain selected;
		// for example, with names {a,b} and displayed {false,true}, a ends unselected and b
		// selected.
		for (i = 0; i < paramNames.length; ++i)
		{
		    ltViewConfig.unselectGraph(paramNames[i]);
		}
		for (i = 0; i < graphselection.length; ++i)
		{
		    if (graphselection[i] == true)
		    {
		    	ltViewConfig.selectGraph(paramNames[i]);
		    }
		}
		saveProgressColors(ltViewConfig.getProgressColors());
	}

	/**
	 * Only colors the user customised are written, so entries for default-colored parameters stay
	 * as they were in the container.
	 */
	protected void saveProgressColors(ColorContainer cc)
	{
		for (int i = 0; i < paramNames.length; ++i)
		{
		    if (progressGraph.isCustomColor(i))
		    {
		    	cc.setColor(paramNames[i], progressGraph.getColor(i));
		    }
		}
	}

	/**
	 * Names with no stored color keep the graph's current color, and nothing reaches the graph
	 * while progressGraph is null.
	 */
	protected void restoreProgressColors(ColorContainer cc)
	{
		for (int i = 0; i < paramNames.length; ++i)
		{
		    Color color = cc.getColor(paramNames[i]);
		    if (color != null)
		    {
		    	if (progressGraph != null)
		    	   progressGraph.setColor(i, color);
		    }
		}		
	}

    public boolean legendStateChanged()
    {
        // Persists the new legend state at once; the false result is what LegendListener receives.
        saveConfiguration();
        return false; 
    }

    
    public void modifyGraphSelection()
    {
    }
    
    
	public void stop()
	{
		// Does nothing when no graph exists yet.
		if (progressGraph != null)
		{
			progressGraph.stopTimer();
		}
	}

}
