// Stand-in: replaces net.sourceforge.chart2d.Chart2DProperties (the Chart2D library, which no registry serves).
// Written from the callers (webtool.test.report.ChartProvider); charts are drawn with Java2D.
package net.sourceforge.chart2d;

/**
 * Properties common to charts.
 */
public class Chart2DProperties
{
    private int chartDataLabelsPrecision;

    /**
     * The precision of the numbers shown: n &gt; 0 shows n decimals; 0 and negative values show
     * whole numbers (negative: rounded to a multiple of 10^(-n-1), so -1 keeps units, -2 tens).
     */
    public void setChartDataLabelsPrecision(int precision)
    {
        chartDataLabelsPrecision = precision;
    }

    public int getChartDataLabelsPrecision()
    {
        return chartDataLabelsPrecision;
    }

    /** A number formatted with the precision. */
    String format(float value)
    {
        int p = chartDataLabelsPrecision;
        if (p > 0) {
            return String.format(java.util.Locale.ROOT, "%." + p + "f", Float.valueOf(value));
        }
        double unit = p < 0 ? Math.pow(10, -p - 1) : 1;
        if (unit > 1 && Math.abs(value) < unit) {
            unit = 1;
        }
        return Long.toString(Math.round(value / unit) * (long) unit);
    }
}
