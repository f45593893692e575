/*
 * Wraps a control source id so items can be compared, hashed and displayed by that id alone.
 */
package webtool.diff;

public class ControlSourceItem
{
    // Id of the control source.
    private int sourceId = -1;

    /**
     * Constructor
     * @param source the control source id
     */
    public ControlSourceItem(int source)
    {
        this.sourceId = source;
    }

    public int getSource()
    {
        return sourceId;
    }

    public boolean equals(Object o)
    {
        if(this == o)
            return true;

        if(o instanceof ControlSourceItem)
        {
            ControlSourceItem other = (ControlSourceItem)o;

            // Equality rests only on the id; a null argument fails the instanceof test and gives
            // false.
            if((other.sourceId == this.sourceId))
                return true;
            else
                return false;
        }
        else
            return false;
    }

    public int hashCode()
    {
        // The id itself serves as hash, so equal items share one.
        return sourceId;
    }

    public String toString()
    {
        // Shows the id's description from ControlSource rather than the bare number.
        return ControlSource.getDescription(sourceId);
    }
}
