// Stand-in: replaces net.sourceforge.chart2d.LegendProperties (the Chart2D library, which no registry serves).
// Written from the callers (webtool.test.report.ChartProvider); charts are drawn with Java2D.
package net.sourceforge.chart2d;

/**
 * The legend: one label per data set.
 */
public class LegendProperties
{
    private String[] legendLabelsTexts = new String[0];

    private boolean legendBorderExistence = true;

    private boolean legendExistence = true;

    public void setLegendLabelsTexts(String[] texts)
    {
        legendLabelsTexts = texts == null ? new String[0] : texts.clone();
    }

    public String[] getLegendLabelsTexts()
    {
        return legendLabelsTexts.clone();
    }

    public void setLegendBorderExistence(boolean existence)
    {
        legendBorderExistence = existence;
    }

    public boolean getLegendBorderExistence()
    {
        return legendBorderExistence;
    }

    public void setLegendExistence(boolean existence)
    {
        legendExistence = existence;
    }

    public boolean getLegendExistence()
    {
        return legendExistence;
    }
}
