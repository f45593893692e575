package com.ellelia.data;

import java.util.List;

/**
 * Sheet data whose array-style handling and reference resolution are delegated to an
 * ArrayDataSourceData bound to this sheet.
 */
public class ExcelSheetData extends Data {
	String name;
 	/**
 	 * Set by readSheetInfo from the reader's last row, not from the column data.
 	 */
 	int rows;

 	private ArrayDataSourceData _arrayDataSourceData;
	
	public ExcelSheetData(String name) {
		this.name = name;
		_arrayDataSourceData = new ArrayDataSourceData(this);
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * Check if this ExcelSheetData is an ArrayDataSource
	 */
	protected boolean isArrayDataSource() {
		return _arrayDataSourceData.isArrayDataSource();
	}
	
	/**
	 * Collect all expression value as DataSourceData references
	 * such as <DataSourceName>.<ColumnName>
	 * @return List of String. 
	 */
	protected List<String> getDataSourceReferences() {
		return _arrayDataSourceData.getDataSourceReferences();
	}
	
	/**
	 * Replace expression as DataSourceData references with concrete values
	 * by looking up other ExcelDataSource in the DataTable.
	 * @param self - current ExcelSheetData
	 * @param context - the context used to look up the referenced data
	 */
	protected void resolveReferences(ExcelSheetData self, ArrayDataSourceDataContext context) {
		_arrayDataSourceData.resolveReferences(self, context);
	}
	
	/**
	 * Update all key to data mapping after the data has been loaded.
	 */
	protected void postProcess() {
		_arrayDataSourceData.postProcess();
	}
	
	/**
	 * Add column data to key_data_map
	 */
	@Override
	protected void addColumn(String name) {
		// The column is registered with the helper before the base class adds it.
		_arrayDataSourceData.addColumn(name);
		super.addColumn(name);
	}

	
   	/**
   	 * Prints the sheet name, then each column's name, row count and values, to standard output.
   	 */
   	public void debug(){
   		String NL_NAME = "name = ";
   		String NL_GETNAME = "  dc.getName() = ";
   		String NL_SIZE = ", size: ";
   		System.out.println(NL_NAME+name);
   		for(int col=0;col<getColumnCount();col++){
   			DataColumn dc = getColumn(col);
   			System.out.println(NL_GETNAME + dc.getName() + NL_SIZE + dc.getRowCount());
   			for(int row=0;row<dc.getRowCount();row++){
   				DataValue dv = dc.getDataValue(row);
   	   			dv.debug("  ");
   			}
  			
   		}
   	}
}
