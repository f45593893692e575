// Stand-in: replaces net.sourceforge.chart2d.GraphChart2DProperties (the Chart2D library, which no registry serves).
// Written from the callers (webtool.test.report.ChartProvider); charts are drawn with Java2D.
package net.sourceforge.chart2d;

/**
 * Properties of the axes of graph charts.
 */
public class GraphChart2DProperties
{
    private int numbersAxisNumLabels = 5;

    private String[] labelsAxisLabelsTexts = new String[0];

    /** The number of labels on the numbers axis, ends included (at least 2). */
    public void setNumbersAxisNumLabels(int num)
    {
        numbersAxisNumLabels = num;
    }

    public int getNumbersAxisNumLabels()
    {
        return numbersAxisNumLabels;
    }

    /** The label of each category on the labels axis. */
    public void setLabelsAxisLabelsTexts(String[] texts)
    {
        labelsAxisLabelsTexts = texts == null ? new String[0] : texts.clone();
    }

    public String[] getLabelsAxisLabelsTexts()
    {
        return labelsAxisLabelsTexts.clone();
    }
}
