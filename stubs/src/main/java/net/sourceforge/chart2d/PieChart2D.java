// Stand-in: replaces net.sourceforge.chart2d.PieChart2D (the Chart2D library, which no registry serves).
// Written from the callers (webtool.test.report.ChartProvider); charts are drawn with Java2D.
package net.sourceforge.chart2d;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Arc2D;

/**
 * A pie chart: one sector per data set, sized by the set's total.
 */
public class PieChart2D extends Chart2D
{
    private MultiColorsProperties multiColorsProperties = new MultiColorsProperties();

    private PieChart2DProperties pieChart2DProperties = new PieChart2DProperties();

    private Dataset dataset;

    public void setMultiColorsProperties(MultiColorsProperties props)
    {
        multiColorsProperties = props;
    }

    public void setPieChart2DProperties(PieChart2DProperties props)
    {
        pieChart2DProperties = props;
    }

    public void setDataset(Dataset dataset)
    {
        this.dataset = dataset;
    }

    public Dataset getDataset()
    {
        return dataset;
    }

    String validateChart()
    {
        if (dataset == null || dataset.getNumSets() == 0) {
            return "no data";
        }
        if (multiColorsProperties == null || pieChart2DProperties == null) {
            return "missing properties";
        }
        for (int s = 0; s < dataset.getNumSets(); s++) {
            if (dataset.setTotal(s) < 0) {
                return "negative data";
            }
        }
        return null;
    }

    Color setColor(int i)
    {
        return multiColorsProperties.color(i);
    }

    int numSets()
    {
        return dataset == null ? 0 : dataset.getNumSets();
    }

    void paintChart(Graphics2D g, Rectangle area)
    {
        if (dataset == null) {
            return;
        }
        int n = dataset.getNumSets();
        float total = 0;
        for (int s = 0; s < n; s++) {
            total += dataset.setTotal(s);
        }
        FontMetrics fm = g.getFontMetrics();
        int gap = pieChart2DProperties.getChartBetweenPieLabelsAndPieGapExistence() ? 6 : 2;
        int labelRoom = fm.getHeight() + gap;
        int d = Math.max(Math.min(area.width - 2 * labelRoom - 40, area.height - 2 * labelRoom), 10);
        int cx = area.x + area.width / 2;
        int cy = area.y + area.height / 2;
        double start = 90;
        for (int s = 0; s < n && total > 0; s++) {
            float v = dataset.setTotal(s);
            double extent = -360.0 * v / total;
            Arc2D arc = new Arc2D.Double(cx - d / 2.0, cy - d / 2.0, d, d, start, extent, Arc2D.PIE);
            g.setColor(setColor(s));
            g.fill(arc);
            if (pieChart2DProperties.getPieSectorsOutlineExistence()) {
                g.setColor(Color.darkGray);
                g.draw(arc);
            }
            if (v > 0) {
                paintLabel(g, fm, label(v, total), cx, cy, d, start + extent / 2, gap);
            }
            start += extent;
        }
    }

    private String label(float v, float total)
    {
        Chart2DProperties p = getChart2DProperties();
        String raw = p.format(v);
        String percent = Math.round(100.0 * v / total) + "%";
        switch (pieChart2DProperties.getPieLabelsType()) {
            case PieChart2DProperties.PERCENT:
                return percent;
            case PieChart2DProperties.RAW_PLUS_PERCENT:
                return raw + " (" + percent + ")";
            default:
                return raw;
        }
    }

    private void paintLabel(Graphics2D g, FontMetrics fm, String text, int cx, int cy, int d, double angle, int gap)
    {
        double rad = Math.toRadians(angle);
        int ex = cx + (int) Math.round(Math.cos(rad) * d / 2);
        int ey = cy - (int) Math.round(Math.sin(rad) * d / 2);
        int lx = cx + (int) Math.round(Math.cos(rad) * (d / 2 + gap + 4));
        int ly = cy - (int) Math.round(Math.sin(rad) * (d / 2 + gap + 4));
        g.setColor(Color.black);
        if (pieChart2DProperties.getPieLabelsLinesExistence()) {
            g.drawLine(ex, ey, lx, ly);
        }
        int w = fm.stringWidth(text);
        int tx = Math.cos(rad) >= 0 ? lx + 2 : lx - w - 2;
        int ty = ly + fm.getAscent() / 2;
        g.drawString(text, tx, ty);
    }
}
