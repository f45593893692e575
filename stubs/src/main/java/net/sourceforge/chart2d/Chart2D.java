// Stand-in: replaces net.sourceforge.chart2d.Chart2D (the Chart2D library, which no registry serves).
// Written from the callers (webtool.test.report.ChartProvider); charts are drawn with Java2D.
package net.sourceforge.chart2d;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * A chart drawn into an image: a frame with a title, the chart itself, and a legend at the
 * right. Subclasses draw the chart.
 */
public abstract class Chart2D
{
    private Object2DProperties object2DProperties = new Object2DProperties();

    private Chart2DProperties chart2DProperties = new Chart2DProperties();

    private LegendProperties legendProperties = new LegendProperties();

    private int width = 300;

    private int height = 200;

    public void setObject2DProperties(Object2DProperties props)
    {
        object2DProperties = props;
    }

    public Object2DProperties getObject2DProperties()
    {
        return object2DProperties;
    }

    public void setChart2DProperties(Chart2DProperties props)
    {
        chart2DProperties = props;
    }

    public Chart2DProperties getChart2DProperties()
    {
        return chart2DProperties;
    }

    public void setLegendProperties(LegendProperties props)
    {
        legendProperties = props;
    }

    public LegendProperties getLegendProperties()
    {
        return legendProperties;
    }

    /** The size of the image in pixels. */
    public void setSize(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    /**
     * Checks that the chart has what it needs to be drawn (properties, data, a size); with debug
     * the problems found are printed to System.err.
     */
    public boolean validate(boolean debug)
    {
        String problem = null;
        if (object2DProperties == null || chart2DProperties == null || legendProperties == null) {
            problem = "missing properties";
        } else if (width <= 0 || height <= 0) {
            problem = "no size";
        } else {
            problem = validateChart();
        }
        if (problem != null && debug) {
            System.err.println(getClass().getName() + ": " + problem);
        }
        return problem == null;
    }

    /** A problem of the chart's own data, or null. */
    abstract String validateChart();

    /** The color of data set i. */
    abstract Color setColor(int i);

    /** The number of data sets. */
    abstract int numSets();

    /** Draws the chart into the area. */
    abstract void paintChart(Graphics2D g, Rectangle area);

    /** The chart drawn into a new image of the chart's size. */
    public BufferedImage getImage()
    {
        BufferedImage image = new BufferedImage(Math.max(width, 1), Math.max(height, 1), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        try {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setColor(object2DProperties.getObjectBackgroundColor());
            g.fillRect(0, 0, width, height);
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 10));
            Rectangle area = new Rectangle(4, 4, width - 8, height - 8);
            if (object2DProperties.getObjectBorderExistence()) {
                g.setColor(Color.gray);
                g.drawRect(0, 0, width - 1, height - 1);
            }
            String title = object2DProperties.getObjectTitleText();
            if (title.length() > 0) {
                g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 12));
                FontMetrics fm = g.getFontMetrics();
                g.setColor(Color.black);
                g.drawString(title, (width - fm.stringWidth(title)) / 2, area.y + fm.getAscent());
                area.y += fm.getHeight() + 2;
                area.height -= fm.getHeight() + 2;
                g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 10));
            }
            if (legendProperties.getLegendExistence()) {
                paintLegend(g, area);
            }
            paintChart(g, area);
        } finally {
            g.dispose();
        }
        return image;
    }

    /** Draws the legend at the right of the area and takes its room from the area. */
    private void paintLegend(Graphics2D g, Rectangle area)
    {
        String[] labels = legendProperties.getLegendLabelsTexts();
        int n = Math.min(labels.length, numSets());
        if (n == 0) {
            return;
        }
        FontMetrics fm = g.getFontMetrics();
        int box = fm.getAscent();
        int textWidth = 0;
        for (int i = 0; i < n; i++) {
            textWidth = Math.max(textWidth, fm.stringWidth(labels[i]));
        }
        int w = box + 4 + textWidth + 8;
        int h = n * (fm.getHeight() + 2) + 6;
        int x = area.x + area.width - w;
        int y = area.y + (area.height - h) / 2;
        for (int i = 0; i < n; i++) {
            int ly = y + 4 + i * (fm.getHeight() + 2);
            g.setColor(setColor(i));
            g.fillRect(x + 4, ly, box, box);
            g.setColor(Color.black);
            g.drawString(labels[i], x + 4 + box + 4, ly + fm.getAscent() - 1);
        }
        if (legendProperties.getLegendBorderExistence()) {
            g.setColor(Color.gray);
            g.setStroke(new BasicStroke(1f));
            g.drawRect(x, y, w - 1, h);
        }
        area.width -= w + 6;
    }
}
