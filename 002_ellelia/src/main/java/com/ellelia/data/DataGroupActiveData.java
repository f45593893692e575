package com.ellelia.data;

import com.ellelia.gui.GuiConstants;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/** 
 * <code>DataGroupImpl</code>과 함께 사용하기 위한 <code>Data</code>의 특수한 구현입니다.
 * <code>getColumn</code>, <code>getRowCount</code>와 <code>getDataValue</code>는
 * 활성 데이터소스에서 값을 가져옵니다.
 * <code>getColumnNames</code>와 <code>getColumnCount</code>는 사용 가능한 모든
 * 데이터소스에 공통인 컬럼을 기반으로 합니다.
 * <code>getValue</code>는 <code>getDataValue</code>의 값을 문자열로 반환합니다.
 */
public class DataGroupActiveData extends Data
{
	/** 활성 <code>DataSource</code> */
    private DataSource active;
    /** 이름으로 참조되는 사용 가능한 모든 <code>DataSource</code> */
    private Map<String, DataSource> available;
    
    /** 사용 가능한 모든 데이터소스에 공통인 컬럼 */
    private Vector<String> commonColumns;

    /**
     * 사용 가능한 데이터소스와 활성 데이터소스로 초기화합니다.
     */
    public DataGroupActiveData(Map<String, DataSource> available, 
                               DataSource active)
    {
        // Column names are not computed here; they are derived from all available sources on the
        // first getColumnNames call.
        this.active = active;
        this.available = available;
    }

    /**
     * 활성 <code>DataSource</code>의 이름.
     * <code>DataSource</code>의 이름은 <code>available</code>.
     */
    public void setActive(String name)
    {
        // A name not in available leaves the current active source in place, so this never sets
        // active to null.
        DataSource ds = available.get(name);
        if (ds != null) active = ds;
    }

    /**
     * 활성 <code>DataSource</code>에서 지정된 로우와 컬럼의 값을 반환합니다.
     * <code>sourceName</code>은 사용되지 않습니다.
     */
    protected DataValue getDataValue(String sourceName, int row, String columnName) 
        throws DataSourceException
    {
        // sourceName is ignored; every lookup goes to whichever source is active at call time.
        return active.getDataValue(row, columnName);
    }

    /**
     * 부모의 <code>DataSource</code>가 속한 식별자에 대한 <code>sourceName</code> 및 
     * <code>row name</code>과 <code>column</code>의 현재 데이터 값을 반환합니다.
     * 
     * @param columnName 원하는 값의 컬럼 이름
     * @param row 원하는 값의 로우 번호
     * @return java.lang.String
     */
    protected String getValue(String sourceName, int row, String columnName)
        throws DataSourceException
    {
        return getDataValue(sourceName, row, columnName).getValueAsString();
    }
    /**
     * 지정된 이름의 컬럼을 가져옵니다.
     * 
     * @param name 원하는 컬럼의 이름
     */
    public DataColumn getColumn(String name)
    {
        return active.getCurrentData().getColumn(name);
    }
    /**
     * 지정된 위치의 컬럼을 가져옵니다.
     * 
     * @param col 원하는 컬럼의 위치
     */
    public DataColumn getColumn(int col)
    {
        Vector<String> names = getColumnNames();
        if (names == null) return active.getCurrentData().getColumn(col);
        return active.getCurrentData().getColumn(names.get(col));
    }
    /**
     * 이 데이터의 이 총 컬럼을 가져옵니다.
     */
    public int getColumnCount()
    {
        // Counts the columns shared by all available sources, not those of the active source, so
        // it can be smaller than the active data's column count.
        return getColumnNames().size();
    }

    /**
     * 이 객체는 이 모든 사용 가능한 데이터소스가 일반 컬럼을 가지고 있지 않을 때, 빈 <code>Vector</code>를 
     * 반환합니다.   
     * 
     * @return Vector<java.lang.String>
     */
    public Vector<String> getColumnNames()
    {
        initCommonColumns();
        return commonColumns;
    }
    
    /**
     * 사용 가능한 모든 데이터소스를 반복하여, 모두에 공통인 컬럼을 한 번만 계산합니다.
     */
    private void initCommonColumns()
    {
        // Computed once and cached, so later changes to the available sources or their data are
        // not reflected. With no sources nothing is cached, and getColumnNames returns null.
        if(commonColumns != null || available == null || available.isEmpty())
        {
            return;
        }
        Vector<String> common = null;
        Iterator<DataSource> iter = available.values().iterator();
        while(iter.hasNext())
        {
            DataSource next = iter.next();
            if(next == null)
            {
                continue;
            }
            Data data = next.getCurrentData();
            if(data == null)
            {
                continue;
            }
            List<String> columnNames = data.getColumnNames();
            // Sources without data or without columns are skipped rather than emptying the
            // intersection.
            if(columnNames == null || columnNames.isEmpty())
            {
                continue;
            }
            if(common == null)
            {
                // The first source with columns seeds the result, so column order follows that
                // source; the map's iteration order decides which source that is.
                common = new Vector<String>(columnNames);
            }
            else
            {
                // Example: {a, b, c} retained against {b, c, d} leaves {b, c}.
                common.retainAll(columnNames);
            }
        }
        commonColumns = common==null ? new Vector<String>() : common;
    }

    /**
     * 활성 데이터소스의 로우 수를 반환합니다.
     */
    public int getRowCount()
    {
        return active.getRowCount();
    }
    /**
     * 이 데이터소스에서 데이터컨텐츠를 확인합니다. 만일, 컨텐트가 없다면 메소드는 <code>DataSourceException</code>을 던집니다.
     * 그렇지 않으면 <code>false</code>를 반환합니다.
     * 
     * @param name 사용되지 않음
     * @return boolean
     */
    public boolean checkContents(String name)
        throws DataSourceException
    {
        // Only an empty active source fails; otherwise the result is always false.
        if (getRowCount() == 0)
        {
            StringBuilder msg = new StringBuilder();
            msg.append(GuiConstants.get("the.data.source"));//$NON-NLS-1$           
            // The message reads as the "the.data.source" text, the quoted source name, then the
            // "contains.no.data" text and a period.
            msg.append(new StringBuilder(" \"").append(active.getName()).append("\" ").toString()); //$NON-NLS-1$ //$NON-NLS-2$
            msg.append(new StringBuilder(String.valueOf(GuiConstants.get("contains.no.data"))).append(".").toString()); //$NON-NLS-1$ //$NON-NLS-2$

            throw new DataSourceException(msg.toString());
        }
        return false;
    }
}
