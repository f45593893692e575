package webtool.file;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The state of a load in progress (a project, a site or a test suite being read). It is
 * registered as an application feature while the file is read, holds named data for the
 * readers, and collects the work (Load) to be done when reading ends.
 */
public class Loader
{
    private final Hashtable<String, Object> data = new Hashtable<String, Object>();
    private final Vector<Load> loads = new Vector<Load>();

    public Loader()
    {
    }

    /**
     * Stores a value under a name; a null value removes the name.
     */
    public void putData(String name, Object value)
    {
        if (value == null)
            data.remove(name);
        else
            data.put(name, value);
    }

    /**
     * @return the value stored under the name, or null
     */
    public Object getData(String name)
    {
        return data.get(name);
    }

    /**
     * Adds work to be done when the load finishes.
     */
    public void add(Load load)
    {
        loads.add(load);
    }

    /**
     * Runs the added work, in the order it was added. Work added while finishing is run too.
     */
    public void finish()
    {
        for (int i = 0; i < loads.size(); i++)
            loads.elementAt(i).finish(this);
        loads.clear();
    }
}
