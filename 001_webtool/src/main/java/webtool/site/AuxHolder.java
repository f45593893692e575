package webtool.site;

import com.ellelia.util.SerializationOutput;

import java.io.IOException;

/**
 * A linked list of keyed data held by a web item or a browser item.
 * Each node holds one key; adding or clearing may return a new head, so
 * callers always keep the returned holder.
 */
public class AuxHolder
{
    private final String key;
    private Object data;
    private AuxHolder next;

    /**
     * Create a node.
     * @param key the key
     * @param data the data, AuxData when it is to be saved
     * @param next the rest of the list, or null
     */
    public AuxHolder(String key, Object data, AuxHolder next)
    {
        this.key = key;
        this.data = data;
        this.next = next;
    }

    /**
     * Stores data under a key, replacing the data already stored under it.
     * @return the head of the list
     */
    public static AuxHolder createOrAddData(String key, Object data, AuxHolder head)
    {
        for (AuxHolder h = head; h != null; h = h.next) {
            if (h.key.equals(key)) {
                h.data = data;
                return head;
            }
        }
        return new AuxHolder(key, data, head);
    }

    /** @return the data stored under a key, or null */
    public Object getData(String key)
    {
        for (AuxHolder h = this; h != null; h = h.next) {
            if (h.key.equals(key)) {
                return h.data;
            }
        }
        return null;
    }

    /**
     * Removes the data stored under a key.
     * @return the head of what remains, null when the list is empty
     */
    public AuxHolder clearData(String key)
    {
        AuxHolder head = this;
        AuxHolder prev = null;
        for (AuxHolder h = this; h != null; h = h.next) {
            if (h.key.equals(key)) {
                if (prev == null) {
                    head = h.next;
                } else {
                    prev.next = h.next;
                }
                break;
            }
            prev = h;
        }
        return head;
    }

    /**
     * Stores data under a key at the end of the list, replacing the data already stored under it.
     */
    public void putDataAtEnd(String key, Object data)
    {
        AuxHolder h = this;
        while (true) {
            if (h.key.equals(key)) {
                h.data = data;
                return;
            }
            if (h.next == null) {
                h.next = new AuxHolder(key, data, null);
                return;
            }
            h = h.next;
        }
    }

    /**
     * Writes the persistent entries: the count, then for each entry its key id
     * (with the key itself for KEY_OTHER) and its data. WebItem.readAuxData reads this back.
     */
    public void writeData(SerializationOutput out, boolean cache) throws IOException
    {
        int count = 0;
        for (AuxHolder h = this; h != null; h = h.next) {
            if (h.isSaved()) {
                count++;
            }
        }
        out.writeInt(count, "dataSize");
        for (AuxHolder h = this; h != null; h = h.next) {
            if (!h.isSaved()) {
                continue;
            }
            int id = WebItem.mapAuxKey(h.key);
            out.writeByte(id, "keyID");
            if (id == WebItem.KEY_OTHER) {
                out.writeUTF(h.key, "key");
            }
            AuxDataHelper.writeOn((AuxData) h.data, out, cache);
        }
    }

    private boolean isSaved()
    {
        return data instanceof AuxData && !((AuxData) data).isTransient();
    }
}
