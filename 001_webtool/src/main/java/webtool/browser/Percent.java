package webtool.browser;

/**
 * A size given in percent in a FRAMESET's rows or cols.
 */
class Percent
{
    final int i;

    Percent(int i)
    {
        this.i = i;
    }

    public String toString()
    {
        return i + "%";
    }
}
