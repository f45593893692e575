/*
 * Backs an aggregate data source that combines other data sources by name. It keeps a map from
 * source name to DataSource, resolved against the owning DataSourceOwner when built, copied or
 * asked for its sources. Reading data wraps the freshly resolved sources in an AggregateData that
 * is kept in the inherited data field. Serialization stores only the source names and the column
 * names. After reading, the map holds names mapped to null until it is resolved again.
 */
package com.ellelia.data;

import com.ellelia.file.WriteContext;
import com.ellelia.tool.TopBatchContext;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.TestPathCreator;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.resources.ResourceVisitor;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class AggregateDataSourceImpl extends DataSourceImpl implements DataSourceUser
{
    private static final String NL_RESOURCE_TEST_PATH = "<Resource testPath=\"";

    /**
     * Version written by writeExternal; readExternal accepts 1 and 2.
     */
    private static final int VERSION = 2;

    private DataSourceOwner owner;
    private Map<String, DataSource> dataSourceMappings;

    AggregateDataSourceImpl()
    {
    }

    AggregateDataSourceImpl(Map<String, DataSource> dataSourceMappings, DataSourceOwner owner)
    {
        this.dataSourceMappings = DataSourceUtil.resolveSources(dataSourceMappings, owner);
        this.owner = owner;
    }

    @Override
    public DataSourceImpl createCopy()
    {
        // The copy is built through the constructor, so the mappings are resolved again against
        // the same owner.
        return new AggregateDataSourceImpl(dataSourceMappings, owner);
    }

    public Map<String, DataSource> getResolvedDataSources()
    {
        // Stores the resolved map so that later calls such as writeConfiguration see the sources
        // rather than null entries.
        dataSourceMappings = DataSourceUtil.resolveSources(dataSourceMappings, owner);
        return dataSourceMappings;
    }

    public void setResolvedDataSources(Map<String, DataSource> dataSourceMappings)
    {
        this.dataSourceMappings = dataSourceMappings;
    }

    @Override
    public String getType()
    {
        return DataSourceControl.AGGREGATE;
    }

    @Override
    public boolean isReady()
    {
        return super.isReady();
    }

    //
    ///////////////////////////////////////////////////////////////////////////
    // DataSourceUser implementation

    @Override
    public void dataSourceNameChanged(String oldName, String newName)
    {
        // Moves the source to the new key and keeps its DataSource; names not in the map are
        // ignored.
        if(oldName != null && dataSourceMappings.containsKey(oldName))
        {
            DataSource obj = dataSourceMappings.remove(oldName);
            dataSourceMappings.put(newName, obj);
        }
    }

    @Override
    public void addDataSources(TopBatchContext context)
    {
    }

    @Override
    public boolean directlyUsesDataSource(String name)
    {

        for (String dataSourceName : dataSourceMappings.keySet())
        {
            if (StringUtil.equals(name, dataSourceName))
            {
                return true;
            }
        }

        return false;
    }

    @Override
    protected Data readData(RowSpecifier specifier) throws DataSourceException
    {
        // The row specifier plays no part here; the result replaces the inherited data field and
        // is also returned.
        data = new AggregateData(DataSourceUtil.resolveRefreshedSources(dataSourceMappings, owner));

        return data;
    }

    @Override
    protected void writeExternal(SerializationOutput out) throws IOException
     {
        // Order is version byte, superclass state, source names, then column names; readExternal
        // reads in the same order.
        out.writeByteVersion(VERSION); 
         super.writeExternal(out); 
         out.writeUTF(dataSourceMappings.keySet(), "dataSourceName");

         writeColumnNames(data, out); 
     }
 
     @Override
     protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
     { 
        int version = in.readByteVersion();
        if(version >= 1 && version <= 2)
        {
            // The owner comes from the parent branch, so that branch must be set before reading.
            owner = (DataSourceOwner)BranchUtil.getBranch(parentBranch, DataSourceOwner.class);
            dataSourceMappings = new TreeMap<String, DataSource>(); 
            super.readExternal(in); 
            switch(version)
            {
                default: 
                    throw new UnsupportedVersion(version); 
                case 1:
                    // For upgrading V1 exports 
                    break; 
                case 2: 
                    List<String> names = new ArrayList<String>(); 
                    in.readUTF("dataSourceName", names); 
                     for (String dataSourceName : names) 
                     { 
                        // Names are stored with null sources; getResolvedDataSources fills them in
                        // later.
                        dataSourceMappings.put(dataSourceName, null);
                    }
                    break;
            }
            if(version < 2)
            { 
                // Version 1 streams keep the names as a byte count followed by each name.
                int size = in.readByte("dataSourceMappingsSize"); 
                 for(int i = 0; i < size; i++) 
                 { 
                    String dataSourceName = in.readUTF("dataSourceName"); 
                    dataSourceMappings.put(dataSourceName, null); 
                }
            }
            data = readColumnNames(in);
        }
        else 
        { 
            throw new UnsupportedVersion(version); 
         }
     }

    @Override
    protected Collection<DataSource> getPrimitiveDataSources()
    {
        return getResolvedDataSources().values();
    }

    @Override
    AdvancedOptions createAdvancedOptions()
    {
        // Replaces the options only when they are not already aggregate options, so repeated calls
        // return the same instance.
        if (!(advancedOptions instanceof AggregateAdvancedOptions))
        {
            advancedOptions = new AggregateAdvancedOptions();
        }
        return advancedOptions;
    }

    @Override
    public void acceptVisitor(DataSourceUserVisitor visitor)
    {
        visitor.visit(this);
    }

    @Override
    public void addReferencedColumnNames(Set<String> columnNames)
    {

    }

    @Override
    public void writeConfiguration(Writer out, WriteContext wc, DataSource specifier) throws IOException
    {
        out.write("<Configuration>");
        for (Map.Entry<String,DataSource> entry : dataSourceMappings.entrySet())
        {
            DataSource source = entry.getValue();
            if(source != null)
            {
                out.write(NL_RESOURCE_TEST_PATH);
                // The testPath attribute holds the parent branch's full name when that branch is a
                // TestPathCreator and is left empty otherwise; unresolved (null) sources are
                // skipped.
                if (source.getParentBranch() instanceof TestPathCreator)
                {
                    out.write(((TestPathCreator) source.getParentBranch()).getFullName());
                }
                out.write("\">");
                out.write(source.toString());
                out.write("</Resource>");
            }
        }
        out.write("</Configuration>");
    }

    @Override
    public void accept(ResourceVisitor visitor) {
        // Nothing to do
    }
}
