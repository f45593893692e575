// Stand-in: replaces net.sourceforge.chart2d.PieChart2DProperties (the Chart2D library, which no registry serves).
// Written from the callers (webtool.test.report.ChartProvider); charts are drawn with Java2D.
package net.sourceforge.chart2d;

/**
 * Properties of pie charts.
 */
public class PieChart2DProperties
{
    /** Sector labels show the values. */
    public static final int RAW = 0;

    /** Sector labels show the percentages. */
    public static final int PERCENT = 1;

    /** Sector labels show the values and the percentages. */
    public static final int RAW_PLUS_PERCENT = 2;

    private int pieLabelsType = RAW;

    private boolean pieLabelsLinesExistence = true;

    private boolean chartBetweenPieLabelsAndPieGapExistence = true;

    private boolean pieLabelsBetweenLabelsGapExistence = true;

    private boolean pieSectorsOutlineExistence = true;

    /** RAW, PERCENT or RAW_PLUS_PERCENT. */
    public void setPieLabelsType(int type)
    {
        pieLabelsType = type;
    }

    public int getPieLabelsType()
    {
        return pieLabelsType;
    }

    /** Whether lines join the labels to their sectors. */
    public void setPieLabelsLinesExistence(boolean existence)
    {
        pieLabelsLinesExistence = existence;
    }

    public boolean getPieLabelsLinesExistence()
    {
        return pieLabelsLinesExistence;
    }

    /** Whether a gap separates the labels from the pie. */
    public void setChartBetweenPieLabelsAndPieGapExistence(boolean existence)
    {
        chartBetweenPieLabelsAndPieGapExistence = existence;
    }

    public boolean getChartBetweenPieLabelsAndPieGapExistence()
    {
        return chartBetweenPieLabelsAndPieGapExistence;
    }

    /** Whether gaps separate the labels from each other. */
    public void setPieLabelsBetweenLabelsGapExistence(boolean existence)
    {
        pieLabelsBetweenLabelsGapExistence = existence;
    }

    public boolean getPieLabelsBetweenLabelsGapExistence()
    {
        return pieLabelsBetweenLabelsGapExistence;
    }

    /** Whether sectors are outlined. */
    public void setPieSectorsOutlineExistence(boolean existence)
    {
        pieSectorsOutlineExistence = existence;
    }

    public boolean getPieSectorsOutlineExistence()
    {
        return pieSectorsOutlineExistence;
    }
}
