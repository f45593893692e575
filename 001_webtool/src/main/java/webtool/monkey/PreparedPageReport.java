package webtool.monkey;

/**
 * The figures of one page in a load test report (hits, sizes, times...),
 * indexed by report column type.
 */
public class PreparedPageReport
{
    private final String name;
    private final long[] data;

    public PreparedPageReport(String name, long[] data)
    {
        this.name = name;
        this.data = data;
    }

    public String getName()
    {
        return name;
    }

    /** @return the figure of a column type */
    public long getData(int type)
    {
        return data[type];
    }

    /** @return every figure, indexed by column type */
    public long[] getData()
    {
        return data;
    }
}
