/*
 * Keeps a scripting context's named values in a key-sorted map and lets lookups climb a chain of
 * parent contexts. It also writes those values to, and reads them back from, the library's
 * serialization streams. The flagged get and put send the call to the outermost TestSuite in the
 * nearest run of suites above this context. writeOn frames the data with the class name for
 * readFrom, which rebuilds the object reflectively, attaches its parent and only then loads the
 * entries through readExternal.
 */
package webtool.scripting;

import com.ellelia.api.Context;
import com.ellelia.file.FileUtil;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.DeserializationListener;
import com.ellelia.util.DeserializationListenerProvider;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import webtool.test.TestSuite;

public abstract class DefaultContext implements Context, RelocatableBranch,
        ParasoftExternalizable
{
    /**
     * isSerializable writes a value only when its class sits in a package whose name starts with
     * this prefix.
     */
    private static final String NL_JAVA = "java.";
    /**
     * readFrom swaps this stored class name for the next one and expects one extra version byte
     * equal to 1 after it.
     */
    private static final String NL_WEBTOOL_TEST_TTOP = "webtool.test.ToolTestOutputProvider";
    private static final String NL_WEBTOOL_TEST_TT = "webtool.test.ToolTest";
    /**
     * Written by writeExternal; readExternal accepts format 1 as well as this one.
     */
    private static final int VERSION = 2;
    protected TreeMap<String, Object> map = new TreeMap<String, Object>();
    /**
     * Transient, so it is never part of the written data; readFrom sets it before loading entries.
     */
    protected transient Branch parentBranch;

    public void clear()
    {
        map.clear();
    }

    /**
     * With fromProject, the walk starts at the parent and stops at the first TestSuite whose own
     * parent is not a TestSuite. For this -> A(suite) -> B(suite) -> C(not a suite), A is passed
     * because B is a suite, and the search stops at B, so B.get(key) is returned.
     */
    public Object get(String key, boolean fromProject) {
		if (fromProject) {
        	Context context = getParentContext();
        	if (context != null) {
        		Context parent = context.getParentContext();
        		while (!(context instanceof TestSuite) || parent instanceof TestSuite) {
        			context = context.getParentContext();
        			if (context == null) {
        				parent = null;
        				break;
        			}
        			parent = context.getParentContext();
        		} 
        		// A null context means the chain ended without a qualifying suite, so the lookup
        		// falls back to this context's own map.
        		if(context != null)
        			return context.get(key);
        	}
		}
    	return this.get(key);
	}
    

    public Object get(String key)
    {
        return map.get(key);
    }

    public Branch getParentBranch()
    {
        return parentBranch;
    }

    /**
     * Finds the target with the same suite search as get(key, true) and returns the value the key
     * held before. If no suite qualifies, the value goes into this context.
     */
    public Object put(String key, Object value, boolean inProject) {
    	if (inProject) {
        	Context context = getParentContext();
        	if (context != null) {
        		Context parent = context.getParentContext();
        		while ((!(context instanceof TestSuite) || parent instanceof TestSuite) && context != null) {
        			context = context.getParentContext();
        			if (context == null) {
        				break;
        			}
        			parent = context.getParentContext();
        		} 
        		if(context != null)
        			return context.put(key, value);
        	}
    	}
		return this.put(key, value);
	}
    

    /**
     * A null value removes the key rather than storing null, so the map never holds null values.
     * Either branch returns the previous value, or null if there was none.
     */
    public Object put(String key, Object value)
    {
        Object result = null;

        if (value == null)
        {
            result = map.get(key);
            map.remove(key);
        } else
        {
            result = map.put(key, value);
        }
        return result;
    }

    public Object remove(String key)
    {
        return map.remove(key);
    }

    /**
     * Checks this context's type, then its ancestors' types, and returns null when the chain runs
     * out. getContextType() is dereferenced here, so it must not return null.
     */
    public Context getContext(String type)
    {
        if (getContextType().equals(type))
        {
            return this;
        } else
        {
            if (hasParentContext())
            {
                return getParentContext().getContext(type);
            } else
            {
                return null;
            }
        }
    }

    public boolean hasParentContext()
    {
        if (getParentContext() != null)
        {
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Same upward search as getContext, but it matches on getContextName().
     */
    public Context getNamedContext(String name)
    {
        if (getContextName().equals(name))
        {
            return this;
        } else
        {
            if (hasParentContext())
            {
                return getParentContext().getNamedContext(name);
            } else
            {
                return null;
            }
        }
    }

    /**
     * The leading version byte picks the format. Each entry goes through put, so a stored null
     * removes its key. A value whose class cannot be found is logged and skipped, and the
     * remaining entries still load.
     */
    public void readExternal(SerializationInput in) throws IOException,
            ClassNotFoundException
    {
        int version = in.readByteVersion();
        switch (version)
        {
        case 1:
            // old data archive format
            final int size = in.readInt("serializableDataSize");
            for (int i = 0; i < size; i++)
            {
                String key = in.readUTF("key");
                try
                {
                    Object value = in.readObject("value");
                    put(key, value);
                } catch (ClassNotFoundException e)
                {
                    AppLogger.logException(e);
                }
            }
            break;
        // Format 2 wraps the entries in a named list with per-item markers, and the list must be
        // closed with endList.
        case 2:
            // new data archive format
            final int size2 = in.startList("serializableData");
            for (int i = 0; i < size2; i++)
            {
                in.prepareForListItem();
                final String key = in.readUTF("key");
                try
                {
                    final Object value = in.readObject("value");
                    put(key, value);
                } catch (ClassNotFoundException e)
                {
                    AppLogger.logException(e);
                }
            }
            in.endList();
            break;
        default:
            throw new UnsupportedVersion(version);
        }
    }

    /**
     * Returns false for null. Map values are checked but map keys are not. Collections and object
     * arrays must have every element pass, and a null element fails the whole value. Arrays of
     * primitives always pass.
     */
    protected static boolean isSerializable(Object obj)
    {

        if (obj == null)
            return false;

        if (obj instanceof Map)
        {
            for (Object o : ((Map<?, ?>) obj).values())
            {
                if (!isSerializable(o))
                    return false;
            }
        }

        if (obj instanceof Collection)
        {
            Collection<?> coll = (Collection<?>) obj;
            for (Object o : coll)
            {
                if (!isSerializable(o))
                    return false;
            }
        }

        Class<?> cls = obj.getClass();

        if (cls.isArray())
        {
            if (cls.getComponentType().isPrimitive())
                return true;
            Object[] array = (Object[]) obj;
            for (int i = 0; i < array.length; i++)
            {
                if (!isSerializable(array[i]))
                    return false;
            }
            // All array elements were tested and are serializable
            return true;
        }

        // Container contents alone are not enough: an ArrayList of Strings passes because
        // java.util.ArrayList is Serializable, but a Serializable class outside the "java."
        // packages is rejected.
        if (cls.getPackage() != null
                && cls.getPackage().getName() != null
                && cls.getPackage().getName().startsWith(
                        NL_JAVA) == true
                && (obj instanceof Serializable) == true)
            return true;

        return false;
    }

    /**
     * The parent is set and the deserialization listener is told about the new object before
     * readExternal runs, so the listener sees it while it is still empty. The class needs an
     * accessible no-argument constructor. Instantiation failures become IOExceptions that carry
     * only the message.
     */
    public static DefaultContext readFrom(SerializationInput in, Branch parent)
            throws IOException, ClassNotFoundException
    {
        in.startClass();
        String className = in.readClassName();
        if (className.equals(NL_WEBTOOL_TEST_TTOP))
        {
            className = NL_WEBTOOL_TEST_TT;
            int v = in.readByteVersion();
            if (v != 1)
            {
                throw new UnsupportedVersion(v);
            }
        }

        try
        {
            // A class that is not a DefaultContext fails with a ClassCastException, which is not
            // caught here.
            DefaultContext context = (DefaultContext) (Class.forName(className)
                    .newInstance());
            context.setParentBranch(parent);
            if (in instanceof DeserializationListenerProvider)
            {
                DeserializationListenerProvider provider = (DeserializationListenerProvider) in;
                DeserializationListener listener = provider
                        .getDeserializationListener();
                if (listener != null)
                {
                    listener.createdObject(context);
                }
            }
            context.readExternal(in);
            in.endClass();
            return context;
        } catch (InstantiationException e)
        {
            throw new IOException(e.getMessage());
        } catch (IllegalAccessException e)
        {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Works on a shallow clone so the live map keeps every entry. Values that fail isSerializable
     * are dropped silently, and the list size is counted after they are removed.
     */
    public void writeExternal(SerializationOutput out) throws IOException
    {

        out.writeByteVersion(VERSION);

        TreeMap<String, Object> serializable = (TreeMap<String, Object>) map.clone();
        // The keys are copied to an array first, so entries can be removed from the clone without
        // breaking an iteration over it.
        Object[] keys = serializable.keySet().toArray();

        for (int i = 0; i < keys.length; i++)
        {
            Object theValue = serializable.get(keys[i]);
            if (!isSerializable(theValue))
                serializable.remove(keys[i]);
        }

        out.startList("serializableData", serializable.size());

        for (Iterator it = serializable.entrySet().iterator(); it.hasNext();)
        {
            out.prepareForListItem();
            Map.Entry<String, Object> entry = (Map.Entry<String, Object>) it.next();
            String key = (String) entry.getKey();
            Object value = entry.getValue();
            FileUtil.writeUTF(out, key, "key");
            out.writeObject(value, "value");
        }
        out.endList();
    }

    /**
     * Mirrors readFrom: class framing and name come first, then the data, and final keeps this
     * order fixed for subclasses.
     */
    public final void writeOn(SerializationOutput out) throws IOException
    {
        out.startClass(this);
        out.writeClassName();
        writeExternal(out);
        out.endClass();
    }

    public String toString()
    {
        return getContextName();
    }

    /**
     * Returns the nearest context, starting with this one, whose own map has a value under name.
     */
    public Context getContextContaining(String name)
    {
        if (get(name) != null)
            return this;
        else
        {
            if (hasParentContext())
            {
                return getParentContext().getContextContaining(name);
            } else
            {
                return null;
            }
        }
    }

    /**
     * The iterator walks the live key set in sorted order, and removing through it removes the
     * entry from the map.
     */
    public Iterator<String> getKeys()
    {
        return map.keySet().iterator();
    }

    /**
     * Sets the parentBranch of this Branch to parent.
     */
    public void setParentBranch(Branch parent)
    {
        parentBranch = parent;
    }

}
