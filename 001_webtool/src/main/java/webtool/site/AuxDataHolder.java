package webtool.site;

/**
 * An object that holds keyed AuxData.
 */
public interface AuxDataHolder
{
    /** Attaches contextual data under a key. */
    void putData(String key, AuxData data);

    /** @return the data stored under a key, or null */
    Object getData(String key);

    /** Removes the data stored under a key. */
    void clearData(String key);
}
