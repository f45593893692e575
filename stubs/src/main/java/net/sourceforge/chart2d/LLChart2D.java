// Stand-in: replaces net.sourceforge.chart2d.LLChart2D (the Chart2D library, which no registry serves).
// Written from the callers (webtool.test.report.ChartProvider); charts are drawn with Java2D.
package net.sourceforge.chart2d;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

/**
 * A bar chart with labels along the bottom and numbers up the left. Each added dataset is drawn
 * with the graph and color properties added with it; within a category the sets' bars overlap
 * from the last set to the first, so stacked data (Dataset.doConvertToStacked) shows as stacks.
 */
public class LLChart2D extends Chart2D
{
    private GraphChart2DProperties graphChart2DProperties = new GraphChart2DProperties();

    private final List<GraphProperties> graphProperties = new ArrayList<GraphProperties>();

    private final List<MultiColorsProperties> multiColorsProperties = new ArrayList<MultiColorsProperties>();

    private final List<Dataset> datasets = new ArrayList<Dataset>();

    public void setGraphChart2DProperties(GraphChart2DProperties props)
    {
        graphChart2DProperties = props;
    }

    public GraphChart2DProperties getGraphChart2DProperties()
    {
        return graphChart2DProperties;
    }

    public void addGraphProperties(GraphProperties props)
    {
        graphProperties.add(props);
    }

    public void addMultiColorsProperties(MultiColorsProperties props)
    {
        multiColorsProperties.add(props);
    }

    public void addDataset(Dataset dataset)
    {
        datasets.add(dataset);
    }

    String validateChart()
    {
        if (datasets.isEmpty()) {
            return "no data";
        }
        if (graphProperties.size() < datasets.size() || multiColorsProperties.size() < datasets.size()) {
            return "each dataset needs graph and color properties";
        }
        int cats = datasets.get(0).getNumCats();
        for (Dataset d : datasets) {
            if (d.getNumCats() != cats) {
                return "datasets differ in categories";
            }
        }
        String[] labels = graphChart2DProperties.getLabelsAxisLabelsTexts();
        if (labels.length != 0 && labels.length != cats) {
            return "labels do not match categories";
        }
        return null;
    }

    Color setColor(int i)
    {
        return multiColorsProperties.isEmpty() ? Color.gray : multiColorsProperties.get(0).color(i);
    }

    int numSets()
    {
        return datasets.isEmpty() ? 0 : datasets.get(0).getNumSets();
    }

    void paintChart(Graphics2D g, Rectangle area)
    {
        if (datasets.isEmpty()) {
            return;
        }
        FontMetrics fm = g.getFontMetrics();
        float max = 0;
        for (Dataset d : datasets) {
            max = Math.max(max, d.max());
        }
        if (max <= 0) {
            max = 1;
        }
        int numLabels = Math.max(graphChart2DProperties.getNumbersAxisNumLabels(), 2);
        Chart2DProperties p = getChart2DProperties();
        int numWidth = 0;
        for (int i = 0; i < numLabels; i++) {
            numWidth = Math.max(numWidth, fm.stringWidth(p.format(max * i / (numLabels - 1))));
        }
        Rectangle graph = new Rectangle(area.x + numWidth + 6, area.y + fm.getAscent() / 2,
            area.width - numWidth - 8, area.height - fm.getHeight() - 6 - fm.getAscent() / 2);
        if (graph.width <= 0 || graph.height <= 0) {
            return;
        }
        g.setColor(Color.black);
        for (int i = 0; i < numLabels; i++) {
            int y = graph.y + graph.height - graph.height * i / (numLabels - 1);
            String t = p.format(max * i / (numLabels - 1));
            g.drawString(t, graph.x - 4 - fm.stringWidth(t), y + fm.getAscent() / 2 - 1);
            g.setColor(Color.lightGray);
            g.drawLine(graph.x, y, graph.x + graph.width, y);
            g.setColor(Color.black);
        }
        int cats = datasets.get(0).getNumCats();
        String[] labels = graphChart2DProperties.getLabelsAxisLabelsTexts();
        float catWidth = cats == 0 ? 0 : (float) graph.width / cats;
        for (int di = 0; di < datasets.size(); di++) {
            Dataset d = datasets.get(di);
            GraphProperties gp = graphProperties.get(Math.min(di, graphProperties.size() - 1));
            MultiColorsProperties mc = multiColorsProperties.get(Math.min(di, multiColorsProperties.size() - 1));
            int items = Math.max(d.getNumItems(), 1);
            float barWidth = catWidth / (items + 1) * (1 + gp.getGraphBarsExcessSpaceFeedbackRatio() / items);
            barWidth = Math.min(barWidth, catWidth / items);
            int arc = Math.round(barWidth * gp.getGraphBarsRoundingRatio());
            for (int c = 0; c < cats; c++) {
                float catX = graph.x + c * catWidth + (catWidth - barWidth * items) / 2;
                for (int it = 0; it < d.getNumItems(); it++) {
                    int x = Math.round(catX + it * barWidth);
                    for (int s = d.getNumSets() - 1; s >= 0; s--) {
                        int h = Math.round(graph.height * d.get(s, c, it) / max);
                        if (h <= 0) {
                            continue;
                        }
                        int y = graph.y + graph.height - h;
                        g.setColor(mc.color(s));
                        g.fillRoundRect(x, y, Math.max(Math.round(barWidth) - 1, 1), h, arc, arc);
                        if (gp.getGraphOutlineComponentsExistence()) {
                            g.setColor(Color.darkGray);
                            g.drawRoundRect(x, y, Math.max(Math.round(barWidth) - 1, 1), h, arc, arc);
                        }
                    }
                }
            }
        }
        g.setColor(Color.black);
        g.drawLine(graph.x, graph.y + graph.height, graph.x + graph.width, graph.y + graph.height);
        g.drawLine(graph.x, graph.y, graph.x, graph.y + graph.height);
        for (int c = 0; c < cats && c < labels.length; c++) {
            String t = labels[c];
            int maxW = Math.round(catWidth) - 2;
            while (t.length() > 1 && fm.stringWidth(t) > maxW) {
                t = t.substring(0, t.length() - 1);
            }
            int x = Math.round(graph.x + c * catWidth + (catWidth - fm.stringWidth(t)) / 2);
            g.drawString(t, x, graph.y + graph.height + 3 + fm.getAscent());
        }
    }
}
