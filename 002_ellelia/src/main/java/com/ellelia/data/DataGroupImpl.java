package com.ellelia.data;

import com.ellelia.gui.GuiConstants;
import com.ellelia.tool.TopBatchContext;
import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.VariableResolver;
import com.ellelia.util.VariableResolverUtil;
import com.ellelia.util.resources.ResourceVisitor;
import com.ellelia.xtest.common.nls.NLS;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * 여러 데이터소스를 이름으로 묶는 데이터그룹입니다.
 * 이 중 이름(또는 변수)으로 지정된 활성 데이터소스의 값을 제공합니다.
 * <code>DataGroupActiveData</code>를 참고하세요.
 */
public class DataGroupImpl extends DataSourceImpl implements DataSourceUser
{
	/**
     * 직렬화 버전 
     */
    private static final int VERSION = 1;
	/** 이 데이터그룹의 부모 */
    private DataSourceOwner owner;
    /** 사용 가능한 모든 User 데이터소스 */
    private Map<String, DataSource> available;
    /** 사용 가능한 모든 User 데이터소스 중, 활성 데이터소스의 이름 */
    private String active;
    
    DataGroupImpl() 
    {
        // Leaves owner, available and active unset; readExternal fills them in.
        super();
    }
    
    DataGroupImpl(
    	Map<String, DataSource> dataSourceMappings, 
		DataSourceOwner owner) 
    {
        this(dataSourceMappings, owner, null);
    }
    
    DataGroupImpl(
        Map<String, DataSource> dataSourceMappings, 
        DataSourceOwner owner,
        String selected)
    {
        // Sources are resolved against the owner here; active is only a name and may be a variable
        // reference that readData resolves.
        available = DataSourceUtil.resolveSources(dataSourceMappings, owner);
        this.owner = owner;
        active = selected;
    }

    /**
     * User 데이터소스의 이름을 반환합니다.
     * 
     * @return active
     */
    public String getActive()
    {
        return active;
    }

    /**
     * User 데이터소스의 이름을 설정합니다.
     * 
     * @param active 설정할 데이터소스의 이름
     */
    public void setActive(String active)
    {
        this.active = active;
        // The current data is updated in place only when readData built it; a name it does not
        // know leaves its source unchanged.
        if (data != null && data instanceof DataGroupActiveData)
        {
            ((DataGroupActiveData)data).setActive(active);
        }
        // Cached values belong to the previous active source and must be dropped. The lock is the
        // cache object itself.
        synchronized(cache) {
            cache.clear();
        }
    } 

    /**
     * 부모를 반환합니다.
     * 
     * @return 부모
     */
    public DataSourceOwner getOwner() 
    {
        return owner;
    }
    
    /**
     * 현재 데이터소스의 복사본을 만듭니다.
     *   
     * @return 현재의 복사본
     */
    public DataSourceImpl createCopy() 
    {
        // The copy keeps the same active name, so it resolves to the same source or variable.
        return new DataGroupImpl(available, owner, active);
    }
    
    /**
     * 사용 가능한 데이터소스 맵에서 이름이 변경된 데이터소스의 키를 변경합니다.
     * 
     * @param oldName 원래의 데이터소스의 이름
     * @param newName 새 데이터소스의 이름
     */
    public void dataSourceNameChanged(String oldName, String newName)
    {
        DataSource value = available.remove(oldName);
        if(value != null) 
        {
            available.put(newName, value);
            if (active != null && active.equals(oldName))
            {
                active = newName;
            }
        }
    }

    /**
     * 리소스를 위한 주어진 방문자가 방문하는 현재의 데이터그룹입니다.
     * 현재의 구현은 No-op입니다.
     * @param visitor
     */
    public void accept(ResourceVisitor visitor) 
    {
        // nothing to do
    }
    
    /**
     * 이 연산은 No-op입니다.
     * @see com.ellelia.data.DataSource#addDataSources(TopBatchContext)
     */
    @Override
    public void addDataSources(TopBatchContext context) 
    {
        // nothing to do
    }

    /**
     * 이 데이터그룹이 제공된 이름의 데이터소스를 직접적으로 사용하는지 반환합니다.
     * @param name
     * @return true 또는 false
     */
    @Override
    public boolean directlyUsesDataSource(String name)
    {
        return available.containsKey(name);
    }
    
    /**
     * 방문자가 이 데이터소스를 방문하게 합니다.
     * @param visitor
     */
    @Override
    public void acceptVisitor(DataSourceUserVisitor visitor)
    {
        visitor.visit(this);
    }

    /**
     * 이 연산은 No-op입니다.
     * @param columnNames
     */
    public void addReferencedColumnNames(Set<String> columnNames)
    {
        // nothing to do
    }

    /**
     * 데이터소스의 형식을 반환합니다.
     * 
     * @see DataSourceTypeConstants
     */
    public String getType()
    {
        return DataSourceTypeConstants.GROUP;
    }

    private DataSource resolveVariable(
        Object resolver, 
        String envVariable,
        Map<String, DataSource> resolveRefreshedSources)
    {
        // Only a VariableResolver can supply a variable value. The value found is then used as a
        // key into the refreshed sources.
        if(!(resolver instanceof VariableResolver)) 
        {
            return null;
        }
        Object value = 
            ((VariableResolver)resolver).getValue(
                envVariable, 
                getParentBranch()); 
        if(value == null) 
        {
            return null;
        }
        return resolveRefreshedSources.get(value);
    }

    /**
     * 활성 데이터소스를 기반으로 하는 <code>DataGroupActiveData</code>를 반환합니다.
     * 활성 이름이 데이터소스가 아니면 변수로 해석하며, 부모 브랜치를 차례로 확인합니다.
     * 데이터소스를 해석할 수 없으면 <code>null</code>을 반환합니다.
     * <code>RowSpecifier</code>는 현재 무시됩니다.
     * 
     * @param specifier 무시됨
     * @throws DataSourceException 활성 데이터소스를 찾을 수 없을 때
     */
    protected Data readData(RowSpecifier specifier) throws DataSourceException
    {
        Map<String, DataSource> resolveRefreshedSources = 
            DataSourceUtil.resolveRefreshedSources(available, owner);
        // If the sources cannot be refreshed, the result is null rather than an exception.
        if (resolveRefreshedSources == null) 
        {
            return null;
        }
        // Resolution order: active as a source name, then as a single variable on the owner, then
        // on each parent branch in turn.
        DataSource activeDataSource = resolveRefreshedSources.get(active);
        if (activeDataSource == null)
        {
            // Null when active is not a single variable reference; the missing-source error below
            // is then raised.
            String env = VariableResolverUtil.getSingleVariableName(active);
            if (env != null) 
            {
                activeDataSource = 
                    resolveVariable(owner, env, resolveRefreshedSources);
                if ((activeDataSource == null) && 
                    (owner instanceof Branch))
                {
                    Branch parent = (Branch)owner;
                    // The walk stops at the first branch whose variable names a known source, or
                    // when getParentBranch returns null.
                    while (activeDataSource == null && parent != null)
                    {
                        activeDataSource = 
                            resolveVariable(parent, 
                                            env, 
                                            resolveRefreshedSources);
                        parent = parent.getParentBranch();
                    }
                }
            }
        }
        if(activeDataSource == null)
        {
            throw new DataSourceException(
                NLS.getFormatted(
                    GuiConstants.get("data.group.active.missing"), //$NON-NLS-1$
                    new Object[]{active}));
        }
        // The result is also kept in the data field so that setActive can switch its source later.
        data = new DataGroupActiveData(resolveRefreshedSources, activeDataSource);
        return data;
    }
    
    /**
     * 모든 사용 가능한 데이터 소스 맵을 반환합니다.
     * 
     * @return 모든 사용 가능한 데이터소스의 맵
     */
    public Map<String, DataSource> getResolvedDataSources()
    {
    	// Replaces available with the resolved map on every call.
    	available = DataSourceUtil.resolveSources(available, owner);
        return available;
    }
    
    /**
     * 사용 가능한 모든 User 데이터소스에 대한 해석을 설정합니다.
     * 
     * @param dataSourceMappings 제공된 User 데이터소스로 표현되는 맵
     */
    public void setResolvedDataSources(
        Map<String, DataSource> dataSourceMappings)
    {
        available = dataSourceMappings;
    }

    /**
     * <code>SerializationOutput</code>으로 현재 데이터그룹을 작성합니다:
     * - 버전, 상위 클래스의 데이터, 활성 데이터소스 이름, 사용 가능한 데이터소스 이름, 컬럼 이름을 Write합니다.
     */
    protected void writeExternal(SerializationOutput out) throws IOException
    {
        // Field order must match readExternal: version, superclass fields, active name, source
        // names, column names. Only the source names are written, not the sources.
        out.writeByteVersion(VERSION);
        super.writeExternal(out);
        out.writeString(active, "active", "");  //$NON-NLS-1$//$NON-NLS-2$
        out.writeUTF(available.keySet(), "dataSourceName"); //$NON-NLS-1$
        writeColumnNames(data, out);
    }

    /**
     * <code>SerializationInput</code>으로부터 데이터그룹을 읽어옵니다.
     */
    protected void readExternal(SerializationInput in) 
        throws IOException, ClassNotFoundException
    {
        boolean done = false;
        final int version = in.readByteVersion();
        // Accepts versions 1 through VERSION; any other version fails before anything else is
        // read.
        if (version >= 1 && version <= VERSION)
        {
        	// The owner comes from the parent branch, not from the stream.
        	owner = (DataSourceOwner)BranchUtil.getBranch(parentBranch, DataSourceOwner.class);
            available = new TreeMap<String, DataSource>();
            super.readExternal(in);

            // only the names are read; the data sources are resolved later
            switch (version)
            {
                // Falls through to default on purpose; done marks that a known version was read. A
                // new version needs its own case that sets done.
                case 1:
                    active = in.readString("active", "");  //$NON-NLS-1$//$NON-NLS-2$

                    List<String> names = new ArrayList<String>();
                    in.readUTF("dataSourceName", names);
                    for(String dataSourceName : names) 
                    {
                        available.put(dataSourceName, null);
                    }
                    done = true;
                    data = readColumnNames(in);
                default:
            }

            if (!done) 
            {
                throw new UnsupportedVersion(version);
            }
        }
        else
        {
            throw new UnsupportedVersion(version);
        }
    }
}
