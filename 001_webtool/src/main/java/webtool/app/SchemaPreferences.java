/*
 * Holds three user settings for XML schemas: catalog locations, a namespace-to-location map kept
 * in insertion order, and a list of namespaces not validated. readFrom and writeOn persist them as
 * a version, then for each setting a count followed by its entries, and both methods keep that
 * order. getCompleteSchemaMap adds the program's default schemas to a copy, so the stored map
 * keeps only what the user entered.
 */
package webtool.app;

import com.ellelia.preferences.SchemaPreferenceProvider;
import com.ellelia.util.GroupMap;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * The XML schema settings: the XML catalogs, the schema location given for each namespace, and
 * the namespaces whose validation is skipped. The complete schema map adds the schemas that come
 * with the program to the user's.
 */
public class SchemaPreferences implements SchemaPreferenceProvider
{
    private static final int VERSION = 1;

    private Vector<Object> catalogLocations = new Vector<Object>();
    private Map<Object, Object> schemaMap = new LinkedHashMap<Object, Object>();
    private Vector<Object> namespacesToSkip = new Vector<Object>();

    public SchemaPreferences()
    {
    }

    public Vector<Object> getCatalogLocations()
    {
        return catalogLocations;
    }

    /**
     * Replaces the list with the array's elements; a null array gives an empty list.
     */
    public void setCatalogLocations(Object[] catLocs)
    {
        catalogLocations = toVector(catLocs);
    }

    /**
     * @return the user's schema locations, then the program's for the other namespaces
     */
    public GroupMap<Object> getCompleteSchemaMap()
    {
        // A copy of the user's map is wrapped, so the defaults added next never reach the stored
        // map or the file written by writeOn.
        GroupMap<Object> map = new GroupMap<Object>(null, new LinkedHashMap<Object, Object>(schemaMap), false);
        SchemaPreferenceUtil.addDefaultSchemas(map);
        return map;
    }

    public Map<Object, Object> getImmediateSchemaMap()
    {
        return schemaMap;
    }

    public Vector<Object> getNamespacesToSkipValidation()
    {
        return namespacesToSkip;
    }

    public void setNamespacesToSkipValidation(Object[] nsToSkipLocs)
    {
        namespacesToSkip = toVector(nsToSkipLocs);
    }

    public void addNamespaceToSkipValidation(String namespace)
    {
        // Adding a namespace already in the list does nothing, so no namespace is stored twice.
        if (!namespacesToSkip.contains(namespace))
            namespacesToSkip.add(namespace);
    }

    public void putSchemaLocationPairs(Object ns, Object loc)
    {
        // Putting a namespace again replaces its location but keeps its first position in the map.
        schemaMap.put(ns, loc);
    }

    private static Vector<Object> toVector(Object[] array)
    {
        Vector<Object> v = new Vector<Object>();
        if (array != null)
            for (Object o : array)
                v.add(o);
        return v;
    }

    public static SchemaPreferences readFrom(SerializationInput in) throws IOException
    {
        SchemaPreferences prefs = new SchemaPreferences();
        int version = in.readIntVersion();
        if (version != VERSION)
            throw new UnsupportedVersion(version);
        for (int n = in.readInt("catalogs"); n > 0; n--) //$NON-NLS-1$
            prefs.catalogLocations.add(in.readUTF("catalog")); //$NON-NLS-1$
        // Each schema entry is read as a namespace followed by its location; if a namespace is
        // read twice, the later location wins.
        for (int n = in.readInt("schemas"); n > 0; n--) { //$NON-NLS-1$
            String ns = in.readUTF("namespace"); //$NON-NLS-1$
            prefs.schemaMap.put(ns, in.readUTF("location")); //$NON-NLS-1$
        }
        for (int n = in.readInt("skipped"); n > 0; n--) //$NON-NLS-1$
            prefs.namespacesToSkip.add(in.readUTF("namespace")); //$NON-NLS-1$
        return prefs;
    }

    public void writeOn(SerializationOutput out) throws IOException
    {
        out.writeIntVersion(VERSION);
        out.writeInt(catalogLocations.size(), "catalogs"); //$NON-NLS-1$
        // Entries are written through String.valueOf, so non-string objects are stored as text and
        // come back as strings, and a null comes back as the string "null".
        for (Object o : catalogLocations)
            out.writeUTF(String.valueOf(o), "catalog"); //$NON-NLS-1$
        out.writeInt(schemaMap.size(), "schemas"); //$NON-NLS-1$
        for (Map.Entry<Object, Object> e : schemaMap.entrySet()) {
            out.writeUTF(String.valueOf(e.getKey()), "namespace"); //$NON-NLS-1$
            out.writeUTF(String.valueOf(e.getValue()), "location"); //$NON-NLS-1$
        }
        out.writeInt(namespacesToSkip.size(), "skipped"); //$NON-NLS-1$
        for (Object o : namespacesToSkip)
            out.writeUTF(String.valueOf(o), "namespace"); //$NON-NLS-1$
    }
}
