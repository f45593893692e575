// Stand-in: replaces net.sourceforge.chart2d.Dataset (the Chart2D library, which no registry serves).
// Written from the callers (webtool.test.report.ChartProvider); charts are drawn with Java2D.
package net.sourceforge.chart2d;

/**
 * The numbers of a chart: sets (one color each, e.g. passed and failed) by categories (e.g. one
 * bar or sector group each) by items.
 */
public class Dataset
{
    private final float[][][] data;

    public Dataset(int numSets, int numCats, int numItems)
    {
        data = new float[numSets][numCats][numItems];
    }

    public void set(int set, int cat, int item, float value)
    {
        data[set][cat][item] = value;
    }

    public float get(int set, int cat, int item)
    {
        return data[set][cat][item];
    }

    public int getNumSets()
    {
        return data.length;
    }

    public int getNumCats()
    {
        return data.length == 0 ? 0 : data[0].length;
    }

    public int getNumItems()
    {
        return data.length == 0 || data[0].length == 0 ? 0 : data[0][0].length;
    }

    /**
     * Makes each set the running total of itself and the sets before it, so that bars drawn for
     * the sets from last to first stack on each other. Example: sets 70, 30, 0 become 70, 100, 100.
     */
    public void doConvertToStacked()
    {
        for (int s = 1; s < data.length; s++) {
            for (int c = 0; c < data[s].length; c++) {
                for (int i = 0; i < data[s][c].length; i++) {
                    data[s][c][i] += data[s - 1][c][i];
                }
            }
        }
    }

    /** The sum over the categories and items of one set. */
    float setTotal(int set)
    {
        float sum = 0;
        for (int c = 0; c < data[set].length; c++) {
            for (int i = 0; i < data[set][c].length; i++) {
                sum += data[set][c][i];
            }
        }
        return sum;
    }

    /** The largest value. */
    float max()
    {
        float m = 0;
        for (int s = 0; s < data.length; s++) {
            for (int c = 0; c < data[s].length; c++) {
                for (int i = 0; i < data[s][c].length; i++) {
                    m = Math.max(m, data[s][c][i]);
                }
            }
        }
        return m;
    }
}
