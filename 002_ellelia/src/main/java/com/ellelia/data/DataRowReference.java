package com.ellelia.data;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

/**
 * 데이터소스 이름과 로우 번호로 데이터소스의 한 로우를 참조합니다.
 * 참조는 데이터소스 이름, 로우 번호 순으로 비교됩니다.
 */
public class DataRowReference implements Comparable
{
    /**
     * Version of the readExternal and writeExternal layout; the envelope written by writeOn
     * carries its own version 1.
     */
    private static final byte VERSION = 2;
    
    /**
     * 이 데이터는 어느 로우도 가리키지 않는 상수입니다.
     * 이 행번호는 '-1'이며, 데이터소스의 이름은 ""입니다.
     * <code>toString</code> 메소드는 "-1"를 반환할 것이며, <code>getDisplayDescription</code> 메소드는 ""를 반환할 것입니다.
     */
    public static DataRowReference NO_ROW = new DataRowReference(-1, "");
  
    private int row = -1;
    private String dsName;
    
    /**
     * These defaults also stand when reading version 1 data, which carries no position flags.
     */
    private boolean first = true;
    private boolean last = false;
    
    private boolean recordColumnValue = true;

    /**
     * 기본생성자는 로우번호가 -1이고, 데이터소스 이름이 없는 레퍼런스를 초기화합니다.
     */
    public DataRowReference()
    {
        super();    
    }
    
    /**
     * 주어진 로우 번호와 데이터소스 이름으로 <code>DataRowReference</code>를 초기화합니다.
     * @param rowNumber 로우의 번호
     * @param dataSourceName 이 레퍼런스의 데이터소스 이름
     */
    public DataRowReference(int rowNumber, String dataSourceName)
    {
        super();    
        row = rowNumber;
        dsName = dataSourceName;
    }

    /**
     * 이 레퍼런스의 데이터소스 이름을 반환합니다.
     * @return 데이터소스 이름
     */
    public String getDataSourceName()
    {
        return dsName;  
    }
    
    /**
     * 지정된 로우 번호로 현재의 로우 번호를 설정합니다.
     * @param rowNumber 로우의 새 번호
     */
    public void setRow(int rowNumber)
    {
        row = rowNumber;
    }
    
    /**
     * 현재의 로우 번호를 반환합니다.
     * @return 현재의 로우 번호
     */
    public int getRow()
    {
        return row;
    }
    
    public boolean recordColumnValue()
    {
        return recordColumnValue;
    }
    
    public void setRecordColumnValue(boolean recordColumnValue)
    {
        this.recordColumnValue = recordColumnValue;
    }
    
    public boolean isFirstPosition()
    {
        return first;
    }
    
    public void setFirstPosition(boolean firstPosition)
    {
        this.first = firstPosition;
    }
    
    public boolean isLastPosition()
    {
        return last;
    }
    
    public void setLastPosition(boolean lastPosition)
    {
        this.last = lastPosition;
    }
    

    /**
     * 현재의 데이터소스를 설정합니다.
     * @param dsName 데이터파일 관리자에서 이 로우에 대한 내부 데이터파일 이름
     */
    public void setDataSourceName(String dsName)
    {
        this.dsName = dsName;
    }
    
    /**
     * 이것이 로우의 참조 대상과 동일한 로우인지 결정합니다.
     * <code>compareTo</code>가 0을 반환하면 <code>true</code>입니다.
     * @param obj
     * @return true 또는 false
     */
    public boolean equals(Object obj)
    {
        // Equality follows compareTo, so two references are equal when both name and row match.
        if(this.compareTo(obj) == 0)
        {
            return true;
        }
        return false;
    }

    public int hashCode()
    {
        return (dsName == null ? 0 : dsName.hashCode()) * 31 + row;
    }
    /**
     * 로우가 동일한지 판단하기 위해 이것과 입력 객체 사이를 비교합니다.
     * @return 0 : (입력 객체가 현재 객체와 동일한 데이터소스 및 로우를 가리키면 => 동일한 객체)
     * 음수 : (현재 객체에 대해서 작은 것)
     * 양수 : 큰 값 
     * 
     * @param obj
     */
    public int compareTo(Object obj)
    {
        if (this == obj)
        {
            return 0;
        }
        if (obj instanceof DataRowReference)
    {
            DataRowReference other = (DataRowReference)obj;
            // Orders by data source name, then by row. ("A", 5) is before ("A", 7), and ("B", 1)
            // is after ("A", 9). Any other object type compares as smaller.
            int comp = dsName.compareTo(other.dsName);
            if(comp == 0)
            {
                return row > other.row ? 1 : 
                       row == other.row ? 0 : -1;  
            }
            return comp;
        }
        return 1;
    }
    
    /**
     * 행에 대한 문자열 표현을 반환합니다.
     * 데이터소스 이름이 비어 있으면(예: <code>NO_ROW</code>) 로우 번호만 반환합니다.
     * 그 외에는 데이터소스 이름, <code>DataRow.ROWSTRING</code>, 로우 번호와 ")"로 구성됩니다.
     * @return 문자열
     */
    public String toString() 
    {
        // Example: name "ds" and row 3 give "ds" + DataRow.ROWSTRING + "3)".
        if (dsName.length() > 0)
        {
            return dsName + DataRow.ROWSTRING + row + ")";  //$NON-NLS-1$
        }
        else
        {
            return Integer.toString(row);
        }
    }
    
    /**
     * 사용자에게 보여질 수 있는 로우의 설명을 만듭니다. 
     * <code>NO_ROW</code>에 대해 이 메소드는 "" 문자열을 반환합니다.
     * 
     * @return 로우의 표시 설명
     */
    public String getDisplayDescription()
    {
        // Identity check: only the NO_ROW instance yields "". Another reference with row -1 gives
        // "-1. ", and row 3 gives "3. ".
        return this == NO_ROW ? "" : //$NON-NLS-1$
            row + ". "; //$NON-NLS-1$
    }
    
    /***
     * 직렬화된 데이터에서 클래스 이름을 읽어 해당 <code>DataRowReference</code>를 생성하고,
     * 그 내용을 읽어옵니다.
     * 
     * @param in
     * @return 표현되는 객체
     */
    public static DataRowReference readFrom(SerializationInput in)
            throws IOException, ClassNotFoundException
    {
      // This version belongs to the envelope; readExternal then reads its own version.
      in.startClass();
      final int version = in.readByteVersion();
      switch(version) 
        {
          case 1:
          {
              DataRowReference controlRow = null;
              String name = in.readClassName();
              try 
              {
                  // The stored class is instantiated reflectively, so it needs an accessible
                  // no-argument constructor. Only the message of an instantiation error is kept in
                  // the IOException.
                  Class controlRowClass = Class.forName(name);
                  controlRow = 
                          (DataRowReference)controlRowClass.newInstance();
              } 
              catch (InstantiationException e) 
              {
                  throw new IOException(e.getMessage());
              } 
              catch (IllegalAccessException e) 
              {
                  throw new IOException(e.getMessage());
              }
              controlRow.readExternal(in);
              in.endClass();
              return controlRow;
          }
          default:
              // 버전 오류.
              throw new UnsupportedVersion(version);
      }
    }

    public void writeOn(final SerializationOutput out) throws IOException {
        // Layout: start marker, envelope version 1, class name, fields, end marker. readFrom reads
        // them in the same order.
        out.startClass(this);
        out.writeByteVersion(1);
        out.writeClassName();
        writeExternal(out);
        out.endClass();
    }
        
    protected void readExternal(SerializationInput in) 
        throws IOException, ClassNotFoundException
    {
        int version = in.readByteVersion();
        if(version > VERSION || version < 1) 
        {
            throw new UnsupportedVersion(version);
        }
        
        switch (version)
        {
            // Version 2 adds the position flags and falls through to the shared fields. Version 1
            // data keeps the defaults.
            case 2:
                first = in.readBoolean("first", true); 
                last = in.readBoolean("last"); 
            case 1:
            break;
            default:
                throw new UnsupportedVersion(version);
        }
        
        // Read order must match writeExternal.
        String dataSourceName = in.readUTF("dataSourceName"); 
        setDataSourceName(dataSourceName);
        int rowNum = in.readInt("row", -1); 
        setRow(rowNum);
    }

    protected void writeExternal(SerializationOutput out) throws IOException
    {
        out.writeByteVersion(VERSION);
        out.writeBoolean(first, "first", true); 
        out.writeBoolean(last, "last"); 
        out.writeUTF(dsName, "dataSourceName"); 
        out.writeInt(row, "row", -1); //$NON-NLS-1$
    }
    
    public boolean recordDataRetrieved(String columnName)
    {
        // Returns true for every column, so DataRetrievedRecorder records each row of this class.
        return true;
    }
}
