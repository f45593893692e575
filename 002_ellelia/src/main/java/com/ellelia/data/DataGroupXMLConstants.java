package com.ellelia.data;

/**
 * Names used for data group content in XML. Interface fields are implicitly public static final.
 */
public interface DataGroupXMLConstants 
{
    /** 데이터 그룹 목록 요소의 이름 */
    public String DATA_GROUPS = "dataGroups"; //$NON-NLS-1$
    /** 데이터 그룹 요소의 이름 */
    public String DATA_GROUP = "dataGroup"; //$NON-NLS-1$
    /** 데이터 그룹의 이름 */
    public String DATA_GROUP_NAME = "dataGroupName"; //$NON-NLS-1$
    /** 현재 활성 데이터 소스의 이름 */
    public String ACTIVE_DATA_SOURCE_NAME = "activeDataSourceName"; //$NON-NLS-1$
}
