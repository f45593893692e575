// Stand-in: replaces net.sourceforge.chart2d.Object2DProperties (the Chart2D library, which no registry serves).
// Written from the callers (webtool.test.report.ChartProvider); charts are drawn with Java2D.
package net.sourceforge.chart2d;

import java.awt.Color;

/**
 * The frame of a chart: background, border and title.
 */
public class Object2DProperties
{
    private Color objectBackgroundColor = Color.white;

    private boolean objectBorderExistence = true;

    private String objectTitleText = "";

    public void setObjectBackgroundColor(Color color)
    {
        objectBackgroundColor = color;
    }

    public Color getObjectBackgroundColor()
    {
        return objectBackgroundColor;
    }

    public void setObjectBorderExistence(boolean existence)
    {
        objectBorderExistence = existence;
    }

    public boolean getObjectBorderExistence()
    {
        return objectBorderExistence;
    }

    public void setObjectTitleText(String text)
    {
        objectTitleText = text == null ? "" : text;
    }

    public String getObjectTitleText()
    {
        return objectTitleText;
    }
}
