// Stand-in: replaces net.sourceforge.chart2d.GraphProperties (the Chart2D library, which no registry serves).
// Written from the callers (webtool.test.report.ChartProvider); charts are drawn with Java2D.
package net.sourceforge.chart2d;

/**
 * Properties of the bars of a graph.
 */
public class GraphProperties
{
    private boolean graphAllowComponentAlignment;

    private float graphBarsRoundingRatio = 0.75f;

    private boolean graphOutlineComponentsExistence;

    private float graphBarsExcessSpaceFeedbackRatio = 1f;

    /** Whether the graph lines up with the other parts of the chart. */
    public void setGraphAllowComponentAlignment(boolean allow)
    {
        graphAllowComponentAlignment = allow;
    }

    public boolean getGraphAllowComponentAlignment()
    {
        return graphAllowComponentAlignment;
    }

    /** How round the bar corners are: 0 square, 1 fully round. */
    public void setGraphBarsRoundingRatio(float ratio)
    {
        graphBarsRoundingRatio = ratio;
    }

    public float getGraphBarsRoundingRatio()
    {
        return graphBarsRoundingRatio;
    }

    /** Whether bars and graph are outlined. */
    public void setGraphOutlineComponentsExistence(boolean existence)
    {
        graphOutlineComponentsExistence = existence;
    }

    public boolean getGraphOutlineComponentsExistence()
    {
        return graphOutlineComponentsExistence;
    }

    /** The share (0..1) of the free space of a category that widens its bars. */
    public void setGraphBarsExcessSpaceFeedbackRatio(float ratio)
    {
        graphBarsExcessSpaceFeedbackRatio = ratio;
    }

    public float getGraphBarsExcessSpaceFeedbackRatio()
    {
        return graphBarsExcessSpaceFeedbackRatio;
    }
}
