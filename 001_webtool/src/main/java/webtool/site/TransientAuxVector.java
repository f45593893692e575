package webtool.site;

/**
 * An AuxDataVector that is never saved. Since it is never written, it may
 * also hold objects that are not AuxData, such as per-page report entries.
 */
public class TransientAuxVector extends AuxDataVector
{
    public TransientAuxVector()
    {
    }

    /**
     * Adds any object; the list is never written, so its elements need not be AuxData.
     */
    @SuppressWarnings("unchecked")
    public synchronized void add(Object data)
    {
        ((java.util.Vector) vector).addElement(data);
    }

    public boolean isTransient()
    {
        return true;
    }
}
