/*
 * Presents several data sources as one table whose columns are named "source: column". A map from
 * source name to DataSource drives every query. Lookups by name split the qualified name at its
 * last colon to pick the source and the column. Lookups by index walk the sources in map order.
 * The row count is the smallest of the sources' counts and the column count is their sum. Each
 * source's current data is fetched again on every call rather than kept here.
 */
package com.ellelia.data;

import com.ellelia.gui.GuiConstants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AggregateData extends Data
{
    Map<String, DataSource> dataSourceMappings;

    /**
     * Defaults to a TreeMap, so sources are visited in name order.
     */
    public AggregateData()
    {
        this(new TreeMap());
    }

    public AggregateData(Map<String, DataSource> dataSourceMappings)
    {
        this.dataSourceMappings = dataSourceMappings;
    }

    @Override
    protected DataValue getDataValue(String sourceName, int row, String columnName) throws DataSourceException
    {
        if(columnName == null)
        {
            throw new DataSourceException(GuiConstants.get("no.column.specified") + ".");
        }
        // For "Sales: amount" the source is "Sales" and the column is "amount"; an unknown source
        // fails with a message naming it.
        String dataSourceName = getDataSourceName(columnName);
        DataSource ds = dataSourceMappings.get(dataSourceName);
        if(ds != null)
        {
            return ds.getDataValue(row, getColumnName(columnName));
        }
        else
        {
            throw new DataSourceException(GuiConstants.get("the.data.source") + " \"" + dataSourceName + "\" " +
                    GuiConstants.get("does.not.exist"));
        }
    }

    @Override
    protected String getValue(String sourceName, int row, String columnName) throws DataSourceException
    {
        return getDataValue(sourceName, row, columnName).getValueAsString();
    }


    @Override
    public DataColumn getColumn(String name)
    {
        String columnName = getColumnName(name);
            //Get the Data Source's Data and get it from there.
        Data data = getData(name);
        if(data != null)
        {
            return data.getColumn(columnName);
        }
        return null;
    }

    @Override
    public DataColumn getColumn(int col)
    {
        DataColumn dc = null;
        // Treats the sources as laid side by side in map order: with A holding 3 columns and B
        // holding 4, col 5 skips A (col becomes 2) and returns B's column 2; an index past the
        // last source returns null.
        for(Map.Entry<String, DataSource> entry : dataSourceMappings.entrySet())
        {
            DataSource ds = entry.getValue();
            Data data = ds.getCurrentData();
            int columnCount = data.getColumnCount();
            if(columnCount > col)
            {
                dc = data.getColumn(col);
                break;
            }
            else
            {
                col -= columnCount;
            }
        }
        return dc;
    }

    @Override
    public int getRowCount()
    {
        Iterator<Data> it = getData();
        // Starts at -1 as a marker for no source seen yet, so the first source's count always
        // replaces it; with no sources the result is 0. Sources of 10 and 7 rows give 7.
        int minCount = it.hasNext() ? -1 : 0;
        while(it.hasNext())
        {
            Data data = it.next();
            int rowCount = data.getRowCount();
            if(rowCount < minCount || minCount == -1)
            {
                minCount = rowCount;
            }
        }
        return minCount;
    }

    @Override
    public int getColumnCount()
    {
        int columnCount = 0;
        Iterator<Data> it = getData();
        while(it.hasNext())
        {
            Data data = it.next();
            columnCount += data.getColumnCount();
        }
        return columnCount;
    }

    @Override
    public List<String> getColumnNames()
    {
        List<String> ret = new ArrayList<String>();
        for(DataSource ds : dataSourceMappings.values())
        {
                String keyName = ds.getName();
                Data data = ds.getCurrentData();
                Iterator<String> columnNameIterator = data.getColumnNames().iterator();
                while(columnNameIterator.hasNext())
                {
                    // Builds the same "name: column" form that getDataSourceName and getColumnName
                    // take apart.
                    ret.add(keyName + ": " + columnNameIterator.next());
                }
        }
        return ret;
    }

    private Iterator<Data> getData()
    {
        // Iterates the keys and looks up each source to yield its current data; removal is
        // refused, so the map can't be changed through this iterator.
        final Iterator<String> it = dataSourceMappings.keySet().iterator();
        return new Iterator<Data>()
        {
            @Override
            public boolean hasNext()
            {
                return it.hasNext();
            }

            @Override
            public Data next()
            {
                String keyName = it.next();
                DataSource ds = dataSourceMappings.get(keyName);
                return ds.getCurrentData();
            }

            @Override
            public void remove()
            {
                throw new UnsupportedOperationException();
            }
        };
    }

    /**
     * This method will check to see if the aggregate source has any data.  If the row count is zero
     * it will throw an exception whose message lists the DataSources being used.
     *
     * @param name the name given to this DataSource
     * @return false if there is data, else will throw an exception.
     * @throws DataSourceException thrown if there is no data.
     */
    @Override
    public boolean checkContents(String name) throws DataSourceException
    {
        // Only an empty aggregate is reported; the message then names each source whose own data
        // returns true from checkContents for this name.
        if(getRowCount() == 0)
        {
            StringBuilder msg = new StringBuilder();
            msg.append(GuiConstants.get("the.aggregate.data.source"));
            msg.append(" \"").append(name).append("\" ");
            msg.append(GuiConstants.get("is.missing.data")).append(":\n");
            for(DataSource ds: dataSourceMappings.values())
            {
                Data data = ds.getCurrentData();
                if(data != null && data.checkContents(name))
                {
                    msg.append(GuiConstants.get("the.data.source"));
                    msg.append(" \"").append(ds.getName()).append("\" ");
                    msg.append(GuiConstants.get("contains.no.data")).append(".");
                }
            }
            throw new DataSourceException(msg.toString());
        }
        return false;
    }

    private String getDataSourceName(String name)
    {
        String ret = name;
        // Without a colon the whole name is taken as the source name.
        int index = name.lastIndexOf(":");
        if(index != -1)
        {
            ret = name.substring(0, index);
        }
        return ret;
    }

    private String getColumnName(String name)
    {
        int index = name.lastIndexOf(":");
        // Skips the colon and the space after it, matching the ": " separator used by
        // getColumnNames.
        return name.substring(index + 2);
    }

    private Data getData(String name)
    {
        String dataSourceName = getDataSourceName(name);
        DataSource ds = dataSourceMappings.get(dataSourceName);
        if(ds != null)
        {
            return ds.getCurrentData();
        }
        return null;
    }
}
