package com.ellelia.data;

import com.ellelia.file.FileUtil;
import com.ellelia.file.WriteContext;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.RelativeLocation;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.VariableResolverUtil;
import com.ellelia.util.resources.ResourceVisitor;
import com.ellelia.xml.XMLUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.Iterator;
import java.util.Vector;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * The implementation class.
 */
public class ExcelDataSourceImpl extends DataSourceImpl implements ExternalDataSourceImpl {
	
/**
 * The versions of ExcelDataSource that are supported by DataTable.
 */
private static final int VERSION = 5;
/**
 * The Excel file to read the data from.
 */
private RelativeLocation file;

/**
 * The name of the sheet in the workbook chosen
 */

private String sheetName;

/**
 * A flag to determine if empty rows should stop the reading from the excel sheet
 */
private boolean breakOnEmptyRow;

/**
 * The WorkbookData passed in or the sheetInfo that was read in.
 */

protected ExcelWorkbookData workbook;

/**
 * The workbook data read without resolving references; read from the file on first use.
 */
protected ExcelWorkbookData unresolvedWorkbook;

/**
 * Whether the limited set of Excel formats is used when reading from the Excel file.
 */

protected boolean useLimitedExcelFormats;

private ExcelDataReaderImpl _dataReader;

/**
 * Empty constructor used when reading this DataSource from disk.
 */
ExcelDataSourceImpl() {}

/**
 * Create a new ExcelDataSourceImpl.
 * @param file The Excel file.
 * @param sheetName The name of the selected sheet.
 * @param workbook The ExcelWorkbookData to use.
 */
ExcelDataSourceImpl(RelativeLocation file, String sheetName, ExcelWorkbookData workbook) {
	this.file = file;
	this.sheetName = sheetName;
	this.workbook = workbook;
	useLimitedExcelFormats = false;	
	_dataReader=new ExcelDataReaderImpl(this);
}

/**
 * Create a copy of this ExcelDataSourceImpl.  This methods creates a new 
 * instance of ExcelDataSourceImpl that uses the same Data.
 * @return DataSourceImpl the copy of this DataSourceImpl.
 */
public DataSourceImpl createCopy() {
	ExcelDataSourceImpl newImpl = new ExcelDataSourceImpl(file, sheetName, workbook);
	newImpl.setUseLimitedExcelFormats(useLimitedExcelFormats);
	newImpl.setBreakOnEmptyRow(breakOnEmptyRow);
	return newImpl;
}

/**
 * @return the selected workbook's sheet name.
 */
public String getSheetName() {
	return sheetName;
}

/**
 * Set the selected workbook's sheet name.
 * @param name The new name of the sheet.
 */
public void setSheetName(String name) {
	sheetName = name;
}

/**
 * @return whether reading should stop at an empty row.
 */
public boolean getBreakOnEmptyRow() {
	return breakOnEmptyRow;
}

/**
 * Set if reading should stop at an empty row.
 * @param breakOnEmptyRow true if reading should stop at an empty row.
 */
public void setBreakOnEmptyRow(boolean breakOnEmptyRow) {
	this.breakOnEmptyRow = breakOnEmptyRow;
}

/**
 * @return the filename currently configured.
 */
public RelativeLocation getFile() {
	return file;
}

/**
 * Set the file.
 * @param file The new file.
 */
public void setFile(RelativeLocation file) {
	this.file = file;
}

/**
 * Return the type of data source.
 * @return String a constant from DataSourceControl used to type the data source.
 * @see com.ellelia.data.DataSourceControl
 */
public String getType() {
	return DataSourceControl.EXCEL;
}

/**
 * Check if the data source is ready.
 * @return a value of true if it is.
 */
public boolean isReady() {
	if (super.isReady()) {
		if (file != null) {
			return true;
		}
	}
	return false;
}

/**
 * @return the ExcelWorkbookData object used by the wizard to store workbook data.
 */
public ExcelWorkbookData getWorkbookData() {
	return workbook;
}

public ExcelWorkbookData getUnresolvedWorkbookData() throws DataSourceException {
	// This requires file to be set. The result is cached, so later changes to file do not refresh
	// it.
	if(unresolvedWorkbook == null) {
		// Read lazily on first use.
		unresolvedWorkbook = readSheetInfo(file.getFile(VariableResolverUtil.getDefaultResolver()), false);
	}
	return unresolvedWorkbook;
}

/**
 * Read in the workbook information
 * @param file The File to read.
 * @return Object The new WorkbookData object.
 */

public static ExcelWorkbookData readSheetInfo(BaseLocation file) throws DataSourceException {
	return readSheetInfo(file, true);
}

public static ExcelWorkbookData readSheetInfo(BaseLocation file, boolean resolveReferences) throws DataSourceException {
	ExcelWorkbookData workbook = new ExcelWorkbookData();
	// A null file gives an empty workbook rather than an exception.
	if(file==null){
		return workbook;
	}

	try {
		// This throwaway instance exists only to supply a reader; its file, sheet name and
		// workbook are all null.
		ExcelDataSourceImpl excelImpl = new ExcelDataSourceImpl((RelativeLocation) null, null, null);
		InputStream is = file.openInputStream();
		try {
			Workbook wb = WorkbookFactory.create(is);
			// The reader needs the workbook's data format before any sheet is read.
			excelImpl._dataReader.setDataFormat(wb.createDataFormat());
			// loop over each sheet in the workbook
			for (int i=0; i<wb.getNumberOfSheets(); i++) {
			  	Sheet sheet = wb.getSheetAt(i);
			  	workbook.addSheet(excelImpl._dataReader.readData(wb, sheet, wb.getSheetName(i),true, new Vector(), resolveReferences));
			  	ExcelSheetData sheetData = workbook.getSheet(wb.getSheetName(i));
			  	// The sheet is fetched again by name so its row count can be set from the reader's
			  	// last row.
			  	sheetData.rows=excelImpl._dataReader.getLastRow(sheet);
			}
			return workbook;
		} catch (InvalidFormatException e) {
			String msg = e.getMessage();
			if (msg == null) {
				msg = "";
			}
			Logger.getLogger().warn(msg);
			throw new DataSourceException(msg, false /* is file not found */,
					"Encountered an invalid format exception with file: " + file.getName());
		} finally {
			// The stream is closed on success and on failure. An IOException from close is handled
			// by the IOException branch below.
			is.close();
		}
	} catch (DataSourceException e) {
		throw e;
	} catch (IOException e) {
		String msg = e.getMessage();
		String detailedMessage = DataConstants.get("file.not.found.exception", new Object[]{file.getName(), msg});

		// When the exception has no message, the detailed message is used for both texts.
		if (msg == null) {
			msg = detailedMessage;
		}
		throw new DataSourceException(msg, false /* is file not found */, detailedMessage);
	} catch (Exception e) {
		// Any other failure is reported as an unsupported Excel format.
		throw new DataSourceException(DataConstants.get("unsupported.excel.format"),  false /* is file not found */, "");
	}
}

/**
 * Reads data from this data source and returns a representation of the
 * data in a Data object.
 * @param specifier The RowSpecifier that defines which rows are read.
 * @return com.ellelia.data.Data
 * @exception DataSourceException
 */
protected Data readData(RowSpecifier specifier) throws DataSourceException {
	return readData(specifier, true);
}

protected Data readData(RowSpecifier specifier, boolean resolveFileName) throws DataSourceException {
	// With no file configured this returns null rather than empty Data.
	if (file != null) {
		return _dataReader.readData(file.getFile(VariableResolverUtil.getVariableResolver(this)), specifier, sheetName, resolveFileName);
	} else {
		return null;
	}
}


/**
 * Optional setting that will allow the DataTable subsystem to use different
 * underlying logic to determine an ExcelFormatType.
 * @param useLimitedExcelFormats true if the simpler formatting should be used.
 */
public void setUseLimitedExcelFormats(boolean useLimitedExcelFormats) {
	this.useLimitedExcelFormats = useLimitedExcelFormats;
}

/**
 * Check to see if the simpler ExcelFormatType processing should be used.
 * @return true if the simpler ExcelFormatType processing should be used.
 */
public boolean getUseLimitedExcelFormats() {
	return useLimitedExcelFormats;
}

/**
 * Called when the Data Source is being saved.
 * @param out The SerializationOutput being used.
 * @exception IOException
 */
protected void writeExternal(SerializationOutput out) throws IOException {
	// Fields are written newest version first, so readExternal can fall through its switch. A new
	// field goes directly after super.writeExternal, and VERSION goes up by one.
	out.writeByteVersion(VERSION);
	
	super.writeExternal(out);
	
   	//Version 5
   	out.writeBoolean(breakOnEmptyRow, "breakOnEmptyRow");
	
   	//Version 4	
	int size = 0;
	if(workbook != null){
		size=workbook.numberOfSheets();
	}
	out.startList("sheet", size);	
	if(size>0){
		Iterator<ExcelSheetData> it=workbook.getSheets().iterator();
		ExcelSheetData sheetData;
		while(it.hasNext()){
			out.prepareForListItem();
			sheetData=it.next();
			FileUtil.writeUTF(out, sheetData.getName(), "sheetName");
		    writeColumnNames(sheetData, out); 
	    }
	}
	out.endList();
   
	//Version 3
	out.writeBoolean(useLimitedExcelFormats, "useLimitedExcelFormats");   
    
	//Version 2	
	boolean write = (file != null);
	out.writeBoolean(write, "file");
	if (write) {
		file.writeOn(out);
	}

	//Version 1
	FileUtil.writeUTF(out, sheetName, "sheetName");
}

/**
 * Called when the Data Source is being loaded.
 * @param in The SerializationInput being used.
 * @exception IOException
 * @exception ClassNotFoundException
 */
protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
	int version = in.readByteVersion();
	if (version >= 1 && version <= VERSION) {
		super.readExternal(in);
		
		/** Default to old format **/
		useLimitedExcelFormats = true;
		workbook = new ExcelWorkbookData();

		// Each case reads one version's fields and then deliberately falls through to the older
		// cases. A version 5 stream therefore reads breakOnEmptyRow, then the sheet list, then
		// useLimitedExcelFormats, then the file. This must match the newest-first order in
		// writeExternal.
		switch (version) {
			case 5:
				breakOnEmptyRow = in.readBoolean("breakOnEmptyRow");
				
			case 4:
				int size;
				String name;
				for(size = in.startList("sheet"); size > 0; size--) {
					in.prepareForListItem();
					name = FileUtil.readUTF(in, "sheetName");
					workbook.addSheet((ExcelSheetData) readColumnNames(new ExcelSheetData(name), in));
				}				
				in.endList();
								
			case 3:
				useLimitedExcelFormats = in.readBoolean("useLimitedExcelFormats");

			case 2:
			    if (in.readBoolean("file")) {
					file = RelativeLocation.readFrom(in, parentBranch);
			    }

			case 1:
				break;
				
			default:
				throw new UnsupportedVersion(version);
		}

		// Version 1 stored the file in a different form, after the versioned fields and before the
		// sheet name.
		if (version < 2) {
			file = FileUtil.readFileAdaptor(in, parentBranch);
		}
		sheetName = FileUtil.readUTF(in, "sheetName");
		// Before version 4 the sheet list followed the sheet name and was counted by an int
		// "dataSize" instead of a list.
		if (version < 4) {
			int i;
			for(i = in.readInt("dataSize"); i>0; i--) {
				String name = FileUtil.readUTF(in, "dataName");
				workbook.addSheet((ExcelSheetData) readColumnNames(new ExcelSheetData(name), in));
			}
		}	
		
		// The current data is the stored sheet whose name matches sheetName.
		data = workbook.getSheet(sheetName);
		// The empty constructor creates no reader, so one is built only once the fields are
		// loaded.
		_dataReader=new ExcelDataReaderImpl(this);
	} else {
		throw new UnsupportedVersion(version);
	}
	
}

public void writeConfiguration(java.io.Writer out, WriteContext wc, DataSource specifier) throws IOException {
	out.write("<Configuration>");
	out.write("<Resource>");
	// A missing file is written as an empty path, followed by ": " and the sheet name.
	out.write(XMLUtil.toXML(file != null ? file.getPath() : "", false, true));
	out.write(": ");
	out.write(XMLUtil.toXML(StringUtil.getNotNullString(sheetName), false, true));
	out.write("</Resource>");
	out.write("</Configuration>");
}
	
	public void accept(ResourceVisitor visitor) {
		if (file != null) {
			visitor.visit(file);
		}
	}
}
