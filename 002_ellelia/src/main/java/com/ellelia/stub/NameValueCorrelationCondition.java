/*
 * Holds an ordered, editable list of name/value pairs for a correlation condition and exposes it
 * as a two-column table, as XML, as a display string and as search fields. Binary serialization
 * writes a version byte, then the superclass data, then the pairs as a named list. Reading accepts
 * version 1, which uses a plain count and no list markers, and version 2.
 */
package com.ellelia.stub;

import com.ellelia.file.FileUtil;
import com.ellelia.util.Branch;
import com.ellelia.util.SearchField;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.xml.XMLUtil;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class NameValueCorrelationCondition extends CorrelationCondition
{
    
    /**
     * Order is kept: row indexes, serialization, XML and the string form all follow insertion
     * order, and addCondition can create duplicate names.
     */
    protected List<UrlNameValuePair> nameValuePairs = new ArrayList<UrlNameValuePair>();

    // for serialization
    // changelog:
    //      version 2 writes the pairs as a list
    private static final int VERSION = 2;
    
    public NameValueCorrelationCondition()
    {
        this(null);
    }
    
    public NameValueCorrelationCondition(Branch node)
    {
        super(node);
    }
    
    public void clearCondition()
    {
        nameValuePairs.clear();
    }
    
    public int getCount()
    {
        return nameValuePairs.size();
    }
    
    /**
     * Column 0 reads the name and any other column reads the value; a row at or past the end
     * returns null.
     */
    public String getValueAt(int row, int column)
    {
        String ret = null;
        if(row < nameValuePairs.size())
        {
            UrlNameValuePair nvp = nameValuePairs.get(row);
            if(column == 0)
                ret = nvp.getName();
            else
                ret = nvp.getValue();
        }
        return ret;
    }
    
    /**
     * Uses the same column rule as getValueAt; writes to a row at or past the end are silently
     * ignored.
     */
    public void setValueAt(String value, int row, int column)
    {
        if(row < nameValuePairs.size())
        {
            UrlNameValuePair nvp = nameValuePairs.get(row);
            if(column == 0)
                nvp.setName(value);
            else
                nvp.setValue(value);
        }
    }
    
    public void addCondition()
    {
        addCondition("", "");
    }
    
    public void addCondition(String propName, String expression)
    {
        nameValuePairs.add(new UrlNameValuePair(propName, expression));
    }
    
    /**
     * Updates the value of the first pair whose name matches through StringUtil.equals, otherwise
     * appends a new pair; later duplicates are left unchanged.
     */
    public void setCondition(String propName, String propValue)
    {
        // see if propName already exists - if so, overwrite it
        Iterator<UrlNameValuePair> i = nameValuePairs.iterator();
        UrlNameValuePair nvp = null;
        while(i.hasNext())
        {
            nvp = i.next();
            if(StringUtil.equals(nvp.getName(), propName))
            {
                nvp.setValue(propValue);
                return;
            }
        }
        addCondition(propName, propValue);
    }

    /**
     * An index past the end is ignored; a removal shifts later rows up by one.
     */
    public void removeCondition(int index)
    {
        if(index < this.nameValuePairs.size())
        {
            this.nameValuePairs.remove(index);
        }
    }
    
    /**
     * The write order of version byte, superclass fields, then list must match readExternal
     * exactly.
     */
    public void writeExternal(SerializationOutput out)
        throws IOException
    {
        // to change this format, check all readers
        out.writeByteVersion(VERSION);
        super.writeExternal(out);

        // from version 2
        int size = nameValuePairs.size();
        out.startList("nameValuePair", size);
        for (int i = 0; i < size; i++)
        {
            out.prepareForListItem();
            UrlNameValuePair nvp = this.nameValuePairs.get(i);
            FileUtil.writeUTF(out, nvp.getName(), "name"); //$NON-NLS-1$
            FileUtil.writeUTF(out, nvp.getValue(), "value"); //$NON-NLS-1$
        }
        out.endList();
    }
    
    public void readExternal(SerializationInput in)
        throws IOException, ClassNotFoundException
    {
        // Versions outside 1 to 2 fail before any superclass data is read.
        int version = in.readByteVersion();
        if (version > VERSION || version < 1)
        {
            throw new UnsupportedVersion(version);
        }
        super.readExternal(in);

        // Pairs read from the stream are appended to the current list, which is not cleared first.
        switch (version)
        {
            case 1:
                readExternalV1(in);
                break;

            // from version 2
            case 2:
                int size = in.startList("nameValuePair");
                for (int i = 0; i < size; i++)
                {
                    in.prepareForListItem();
                    String name = (String) FileUtil.readUTF(in, "name"); //$NON-NLS-1$
                    String value = (String) FileUtil.readUTF(in, "value"); //$NON-NLS-1$
                    UrlNameValuePair nvp = new UrlNameValuePair(name, value);
                    nameValuePairs.add(nvp);
                }
                in.endList();
            break;

            default:
                throw new UnsupportedVersion(version);
        }
    }
    
    /**
     * Reads superclass data and then the version 1 pair layout without reading a version byte, so
     * the caller must already have consumed it.
     */
    protected final void readExternalV1withSuper(SerializationInput in)
        throws IOException, ClassNotFoundException
     {
        super.readExternal(in);
        readExternalV1(in);
     }

    
    /**
     * Version 1 layout is an int count named nameValuePairsSize followed by that many name and
     * value strings, with no list item markers.
     */
    private void readExternalV1(SerializationInput in)
        throws IOException
    {
        int size = in.readInt("nameValuePairsSize"); //$NON-NLS-1$
        for (int i = 0; i < size; i++)
        {
            String name = (String) FileUtil.readUTF(in, "name"); //$NON-NLS-1$
            String value = (String) FileUtil.readUTF(in, "value"); //$NON-NLS-1$
            UrlNameValuePair nvp = new UrlNameValuePair(name, value);
            nameValuePairs.add(nvp);
        }
    }
    
    /**
     * Enabled state is written first, then one Entry element per pair, with the name as the factor
     * attribute and the value passed through XMLUtil.toXML as element text.
     */
    public void writeXML(Writer out)
        throws IOException
    {
        writeEnabledXML(out);
        Iterator<UrlNameValuePair> i = this.nameValuePairs.iterator();
        while(i.hasNext())
        {
            UrlNameValuePair nvp = i.next();
            out.write("<Entry"); //$NON-NLS-1$
            out.write(XMLUtil.getAttribute("factor", nvp.getName())); //$NON-NLS-1$
            out.write(">"); //$NON-NLS-1$
            out.write(XMLUtil.toXML(nvp.getValue(), false));
            out.write("</Entry>"); //$NON-NLS-1$
        }
    }
    
    /**
     * Pairs are joined as name=value separated by ";", e.g. (a,1) and (b,2) give "a=1;b=2"; an
     * empty list gives an empty string.
     */
    public String getConditionAsString()
    {
        StringBuilder sb = new StringBuilder();
        Iterator<UrlNameValuePair> i = this.nameValuePairs.iterator();
        while(i.hasNext())
        {
            UrlNameValuePair nvp = i.next();
            sb.append(nvp.getName()).append("=").append(nvp.getValue()); //$NON-NLS-1$
            if(i.hasNext())
                sb.append(";"); //$NON-NLS-1$
        }
        return sb.toString();
    }
    
    /**
     * Adds two fields per pair, the first bound to its name and the second to its value; both
     * carry the same group and label, and setValue writes straight back into the pair.
     */
    protected List<SearchField> getSearchFields(String displayGroup, String displayName)
    {
        final List<SearchField> searchFields = new ArrayList<SearchField>();
        Iterator<UrlNameValuePair> i = nameValuePairs.iterator();
        while(i.hasNext())
        {
            final UrlNameValuePair nvp = i.next();
            searchFields.add(new SearchField(displayGroup, displayName + ": " + displayGroup) {
                public String getValue() { return nvp.getName(); }
                
                public void setValue(String value) { nvp.setName(value); }
            });
            searchFields.add(new SearchField(displayGroup, displayName + ": " + displayGroup) {
                public String getValue() { return nvp.getValue(); }
                
                public void setValue(String value) { nvp.setValue(value); }
            });
        }
        return searchFields;
    }

}
