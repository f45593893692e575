// Stand-in: replaces net.sourceforge.chart2d.MultiColorsProperties (the Chart2D library, which no registry serves).
// Written from the callers (webtool.test.report.ChartProvider); charts are drawn with Java2D.
package net.sourceforge.chart2d;

import java.awt.Color;

/**
 * The colors of the data sets: custom ones, or a built-in series.
 */
public class MultiColorsProperties
{
    private static final Color[] DEFAULT_COLORS = {
        new Color(0x3366cc), new Color(0xdc3912), new Color(0xff9900), new Color(0x109618),
        new Color(0x990099), new Color(0x0099c6) };

    private Color[] colorsCustom = new Color[0];

    private boolean colorsCustomize;

    public void setColorsCustom(Color[] colors)
    {
        colorsCustom = colors == null ? new Color[0] : colors.clone();
    }

    public Color[] getColorsCustom()
    {
        return colorsCustom.clone();
    }

    /** With true the custom colors are used. */
    public void setColorsCustomize(boolean customize)
    {
        colorsCustomize = customize;
    }

    public boolean getColorsCustomize()
    {
        return colorsCustomize;
    }

    /** The color of data set i. */
    Color color(int i)
    {
        Color[] colors = colorsCustomize && colorsCustom.length > 0 ? colorsCustom : DEFAULT_COLORS;
        return colors[i % colors.length];
    }
}
