package webtool.path.log;

/**
 * A string with a number: a log line with the index of the log it came
 * from, or a path with its count.
 */
class StringAndInt
{
    final String s;
    int i;

    StringAndInt(String s, int i)
    {
        this.s = s;
        this.i = i;
    }

    /** Two entries are the same page when their strings are equal, whatever their counts. */
    public boolean equals(Object o)
    {
        return (o instanceof StringAndInt) && (s == null ? ((StringAndInt) o).s == null : s.equals(((StringAndInt) o).s));
    }

    public int hashCode()
    {
        return (s == null) ? 0 : s.hashCode();
    }

    public String toString()
    {
        return s + " (" + i + ")";
    }
}
