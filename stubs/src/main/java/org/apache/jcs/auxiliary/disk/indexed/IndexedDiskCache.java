// Stand-in: shadows org.apache.jcs.auxiliary.disk.indexed.IndexedDiskCache of the served jcs 1.3
// with the later API the project calls: a constructor taking an IElementSerializer, and
// setCacheEventLogger (webtool.util.ObjectCache). Written from the callers, not from JCS code.
package org.apache.jcs.auxiliary.disk.indexed;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.jcs.auxiliary.AuxiliaryCacheAttributes;
import org.apache.jcs.auxiliary.disk.AbstractDiskCache;
import org.apache.jcs.engine.behavior.ICacheElement;
import org.apache.jcs.engine.behavior.IElementSerializer;
import org.apache.jcs.engine.control.group.GroupAttrName;
import org.apache.jcs.engine.logging.behavior.ICacheEvent;
import org.apache.jcs.engine.logging.behavior.ICacheEventLogger;

/**
 * A disk cache: the elements, serialized, are appended to one data file in the disk path, and
 * an index in memory gives each key's position. Space of removed elements is reused when a new
 * element fits in it.
 */
public class IndexedDiskCache extends AbstractDiskCache
{
    private static final long serialVersionUID = 1L;

    private final IndexedDiskCacheAttributes attributes;

    private final IElementSerializer serializer;

    private ICacheEventLogger eventLogger;

    /** Key to position of the element in the data file. */
    private final Map<Serializable, long[]> index = new HashMap<Serializable, long[]>();

    /** Free slots of the data file: position and length. */
    private final Set<long[]> free = new HashSet<long[]>();

    private final File dataFile;

    private RandomAccessFile data;

    /** A disk cache that serializes elements with Java serialization. */
    public IndexedDiskCache(IndexedDiskCacheAttributes attributes)
    {
        this(attributes, null);
    }

    /** A disk cache that serializes elements with serializer. */
    public IndexedDiskCache(IndexedDiskCacheAttributes attributes, IElementSerializer serializer)
    {
        super(attributes);
        this.attributes = attributes;
        this.serializer = serializer;
        String path = attributes.getDiskPath();
        File dir = new File(path == null ? System.getProperty("java.io.tmpdir") : path);
        dir.mkdirs();
        String name = attributes.getCacheName() == null ? "cache" : attributes.getCacheName();
        dataFile = new File(dir, name.replaceAll("[^A-Za-z0-9._-]", "_") + ".data");
        try {
            data = new RandomAccessFile(dataFile, "rw");
            // Truncating the data file on opening means nothing stored survives a restart in this
            // stub, and there is no key file at all. JCS's IndexedDiskCache keeps a key file next
            // to the data file and reloads the stored elements from it at start.
            data.setLength(0);
            alive = true;
        } catch (IOException e) {
            logError("init", e);
            alive = false;
        }
    }

    /** Events of this cache go to logger from now on. */
    public void setCacheEventLogger(ICacheEventLogger logger)
    {
        eventLogger = logger;
    }

    private void logEvent(String eventName, Serializable key)
    {
        ICacheEventLogger l = eventLogger;
        if (l != null) {
            ICacheEvent event = l.createICacheEvent("IndexedDiskCache", getCacheName(), eventName,
                dataFile.getPath(), key);
            l.logICacheEvent(event);
        }
    }

    private void logError(String eventName, Exception e)
    {
        ICacheEventLogger l = eventLogger;
        if (l != null) {
            l.logError("IndexedDiskCache", eventName, e.toString());
        }
    }

    private byte[] toBytes(ICacheElement element) throws IOException
    {
        if (serializer != null) {
            return serializer.serialize(element);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(element);
        out.close();
        return bytes.toByteArray();
    }

    private ICacheElement fromBytes(byte[] bytes) throws IOException, ClassNotFoundException
    {
        if (serializer != null) {
            return (ICacheElement) serializer.deSerialize(bytes);
        }
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
        try {
            return (ICacheElement) in.readObject();
        } finally {
            in.close();
        }
    }

    protected synchronized ICacheElement doGet(Serializable key)
    {
        long[] pos = index.get(key);
        if (pos == null || !alive) {
            return null;
        }
        try {
            byte[] bytes = new byte[(int) pos[1]];
            data.seek(pos[0]);
            data.readFully(bytes);
            logEvent("get", key);
            return fromBytes(bytes);
        } catch (IOException e) {
            logError("get", e);
        } catch (ClassNotFoundException e) {
            logError("get", e);
        }
        return null;
    }

    protected synchronized void doUpdate(ICacheElement element)
    {
        if (!alive) {
            return;
        }
        try {
            byte[] bytes = toBytes(element);
            release(index.remove(element.getKey()));
            long[] slot = null;
            for (Iterator<long[]> it = free.iterator(); it.hasNext();) {
                long[] f = it.next();
                if (f[1] >= bytes.length) {
                    slot = f;
                    it.remove();
                    break;
                }
            }
            long at = slot != null ? slot[0] : data.length();
            if (slot != null && slot[1] > bytes.length) {
                free.add(new long[] { at + bytes.length, slot[1] - bytes.length });
            }
            data.seek(at);
            data.write(bytes);
            index.put(element.getKey(), new long[] { at, bytes.length });
            logEvent("update", element.getKey());
        } catch (IOException e) {
            logError("update", e);
        }
    }

    private void release(long[] pos)
    {
        if (pos != null) {
            free.add(pos);
        }
    }

    /**
     * Removes the key; a key ending with the name delimiter (a String) removes every key that
     * starts with it, and a group key removes every element of the group.
     */
    protected synchronized boolean doRemove(Serializable key)
    {
        boolean removed = false;
        if (key instanceof String && ((String) key).endsWith(org.apache.jcs.engine.CacheConstants.NAME_COMPONENT_DELIMITER)) {
            for (Iterator<Serializable> it = index.keySet().iterator(); it.hasNext();) {
                Serializable k = it.next();
                if (k instanceof String && ((String) k).startsWith((String) key)) {
                    release(index.get(k));
                    it.remove();
                    removed = true;
                }
            }
        } else if (key instanceof GroupAttrName && ((GroupAttrName) key).attrName == null) {
            for (Iterator<Serializable> it = index.keySet().iterator(); it.hasNext();) {
                Serializable k = it.next();
                if (k instanceof GroupAttrName && ((GroupAttrName) k).groupId.equals(((GroupAttrName) key).groupId)) {
                    release(index.get(k));
                    it.remove();
                    removed = true;
                }
            }
        } else {
            long[] pos = index.remove(key);
            release(pos);
            removed = pos != null;
        }
        if (removed) {
            logEvent("remove", key);
        }
        return removed;
    }

    protected synchronized void doRemoveAll()
    {
        index.clear();
        free.clear();
        try {
            data.setLength(0);
        } catch (IOException e) {
            logError("removeAll", e);
        }
        logEvent("removeAll", null);
    }

    protected synchronized void doDispose()
    {
        alive = false;
        index.clear();
        free.clear();
        try {
            data.close();
        } catch (IOException e) {
            logError("dispose", e);
        }
        // Deleting the data file here differs from JCS. Its dispose writes the keys out to the key
        // file and keeps both files for the next start.
        dataFile.delete();
        logEvent("dispose", null);
    }

    /** The attribute names of the elements of a group held on disk. */
    public synchronized Set getGroupKeys(String groupName)
    {
        Set<Object> keys = new HashSet<Object>();
        for (Serializable k : index.keySet()) {
            if (k instanceof GroupAttrName && groupName.equals(((GroupAttrName) k).groupId.groupName)) {
                keys.add(((GroupAttrName) k).attrName);
            }
        }
        return keys;
    }

    public synchronized int getSize()
    {
        return index.size();
    }

    public AuxiliaryCacheAttributes getAuxiliaryCacheAttributes()
    {
        return attributes;
    }
}
