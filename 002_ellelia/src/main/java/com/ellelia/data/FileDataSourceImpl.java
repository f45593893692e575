package com.ellelia.data;

import com.ellelia.file.BaseFile;
import com.ellelia.file.FileUtil;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.RelativeLocation;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.VariableResolverUtil;
import com.ellelia.util.resources.ResourceVisitor;

import java.io.File;
import java.io.IOException;

/**
 * The implementation class for a FileDataSource.
 */

public class FileDataSourceImpl extends TableDataSourceImpl {


	/**
	 * The versions of FileDataSource that are supported by DataTable.
	 */
	private static final short VERSION = 2;
	private static final String NL_NULL_ERROR = "Unexpected null value";


	/**
	 * filesExist checks rows 0 through 5 inclusive. updateSpreadsheetModel looks at rows 0 to 4
	 * before deciding whether to continue.
	 */
	private static final int MAX_ROW_CHECK = 5;

	/**
	 * The absolute base directory.
	 */
	private transient BaseLocation baseFile;

	/**
	 * Last import directory.
	 */
	private RelativeLocation directory;

	/**
	 * Empty constructor used when reading this DataSource from disk.
	 */
	FileDataSourceImpl() {}


	/**
	 * Create a new FileDataSourceImpl from the given spreadsheet model.
	 * @param model The SpreadsheetModel that represents the table of data.
	 * @param directory The last import directory.
	 * @param branch The parent branch.
	 */
	FileDataSourceImpl(SpreadsheetModel model, String directory, Branch branch) {
		super(model);
		parentBranch = branch;

		/**
		 * Get the base file and directory from the parent branch and create a RelativeLocation directory.
		 */
		baseFile = BranchUtil.getBaseLocation(branch);
		data = model.getData();
		this.directory = createDirectoryLocation(directory);
	}

	public DataSourceImpl createCopy() {
		// The copy uses the same model object; its directory from "" is then replaced by this one.
		FileDataSourceImpl newImpl = new FileDataSourceImpl(model, "", parentBranch);
		// copy unique properties
		newImpl.setDirectory(directory);
		return newImpl;
	}



	/**
	 * @return the type of this data source.
	 */
	public String getType() {
		return DataSourceControl.FILE;
	}

	/**
	 * Read in whatever data is applicable for this DataSource.
	 * @param specifier a RowSpecifier that defines how many rows should be read
	 * from the data; never null
	 * @return a Data instance
	 * @exception DataSourceException
	 */
	protected Data readData(RowSpecifier specifier) throws DataSourceException {
		data = new Data();
		int lastCol = model.lastColumnIndex();
		int lastRow = model.lastRowIndex();
		// An empty model gives Data with no columns at all.
		if (lastRow < 0 || lastCol < 0) {
			return data;
		}

		// The model is expected to have four columns. Column 0 holds file names resolved against
		// parentBranch, and columns 1 to 3 hold plain strings.
		data.addColumn(model.getColumnName(0));
		data.addColumn(model.getColumnName(1));
		data.addColumn(model.getColumnName(2));
		data.addColumn(model.getColumnName(3));

		for (int row = 0; row <= lastRow; row++) {

			data.putValue(new FileDataValue((String)model.getValueAt(row, 0), parentBranch), row, 0);
			data.putValue(new DataValue((String)model.getValueAt(row, 1)), row, 1);
			data.putValue(new DataValue((String)model.getValueAt(row, 2)), row, 2);
			data.putValue(new DataValue((String)model.getValueAt(row, 3)), row, 3);
		}

		return data;
	}

	private boolean filesExist() {
		String fileName;
		File file;
		int row;
		int maxRow;
		int lastCol = model.lastColumnIndex();
		int lastRow = model.lastRowIndex();

		if (lastRow < 0 || lastCol < 0) {
			return false;
		}

		// With lastRow 100, only rows 0 to 5 are checked, so later missing files still pass.
		maxRow = Math.min(lastRow, MAX_ROW_CHECK);
		for (row = 0; row <= maxRow; row++) {
			fileName = (String) model.getValueAt(row, 0);
			file = FileUtil.getFileFromString(fileName, parentBranch);
			// A name that yields no file is not treated as missing; only an existing File that is
			// absent fails the check.
			if (file != null && !file.exists()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Check if the data source is ready.
	 * @return a value of true if it is.
	 */
	public boolean isReady() {
		if (super.isReady()) {
			if (filesExist()) return true;
		}

		return false;
	}

	private void updateSpreadsheetModel() {
		String fileName;
		String value;
		BaseLocation file;
		boolean moved;
		int row;
		int lastCol = model.lastColumnIndex();
		int lastRow = model.lastRowIndex();

		if (lastRow < 0 || lastCol < 0) {
			return;
		}

		moved = false;
		for (row = 0; row <= lastRow; row++) {
			// The scan stops after rows 0 to 4 unless one of them changed. For example, with 100
			// rows and row 2 rewritten, all 100 rows are processed.
			if (row == MAX_ROW_CHECK && !moved) {
				break;
			}
			fileName = (String) model.getValueAt(row, 0);
			// Absolute paths are left unchanged. Relative ones are resolved against baseFile and
			// stored relative to it again.
			if (!(new File(fileName)).isAbsolute()) {
				if (baseFile != null) {
					file = baseFile.resolvePath(fileName);
					value = baseFile.getRelativePath(file);
					model.setValueAt(value, row, 0);
					if (!fileName.equals(value)) {
						moved = true;
					}
				} else {
					AppLogger.firewall(NL_NULL_ERROR);
				}
			}
		}
	}

	/**
	 * Replaces backslashes in all cell values with the platform file separator.
	 */
	private void fixFileSeparators() {
		int col;
		int row;
		String fileName;
		String value;
		int lastCol = model.lastColumnIndex();
		int lastRow = model.lastRowIndex();

		if (lastRow < 0 || lastCol < 0) {
			return;
		}

		for (col = 0; col <= lastCol; col++) {
			for (row = 0; row <= lastRow; row++) {
				fileName = (String) model.getValueAt(row, col);
				value = fileName.replace('\\', File.separatorChar);
				model.setValueAt(value, row, col);
			}
		}
	}

	/**
	 * Called when the Data Source is being saved.
	 * @param out The SerializationOutput being used.
	 * @exception IOException
	 */
	protected void writeExternal(SerializationOutput out) throws IOException {
		// Relative paths are normalised before the model is written.
		updateSpreadsheetModel();
		out.startBufferingWrites();
		super.writeExternal(out);
		out.stopBufferingWrites();

		//Version 2
		out.writeShortVersion(VERSION);
		// A location is always written, so an empty one replaces null.
		if (directory == null) {
			directory = new RelativeLocation((BaseLocation) null, parentBranch);
		}
		directory.writeOn(out);
	}

	/**
	 * Called when the Data Source is being loaded.
	 * @param in The SerializationInput being used.
	 * @exception IOException
	 * @exception ClassNotFoundException
	 */
	protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
		int parentVersion = super.readExternal2(in);
		int version;
		// All cells in every column get backslashes replaced, e.g. "a\b.txt" becomes "a/b.txt"
		// where the separator is '/'.
		fixFileSeparators();
		// Older parent versions carry no directory; the default is set below.
		if (parentVersion > 2) {
			version = in.readShortVersion();
			if (version < 2 || version > VERSION) {
				throw new UnsupportedVersion(version);
			}
			switch (version) {
				case 2:
					directory = RelativeLocation.readFrom(in, parentBranch);
					break;
				default:
					throw new UnsupportedVersion(version);
			}
		}

		// baseFile is transient, so it is recomputed from the branch on every load.
		baseFile = BranchUtil.getBaseLocation(parentBranch);
		if (directory == null) {
			directory = new RelativeLocation((BaseLocation) null, parentBranch);
		}
	}

	/**
	 * @return the last import directory, or an empty string if none is known.
	 */
	public String getLastImportDir() {
		String importDir = "";

		if (directory != null) {
			BaseLocation location = directory.getFile(VariableResolverUtil.getVariableResolver(this));
			if(location != null) {
				// A directory persisted as relative is reported relative to baseFile, or as ""
				// when baseFile is null.
				if(directory.getPersistAsRelativePath()) {
					if(baseFile != null) {
						importDir = baseFile.getRelativePath(location);
					}
				} else {
					importDir = location.getIdentifier();
				}
			}
		}
		return importDir;
	}

	/**
	 * Set the last import directory.
	 */
	public void setLastImportDir(String dir) {
		RelativeLocation directory = createDirectoryLocation(dir);
		setDirectory(directory);
	}

	/**
	 * Returns null when baseFile is null. The location is marked relative only when the given path
	 * is not absolute.
	 */
	private RelativeLocation createDirectoryLocation(String directory) {
		RelativeLocation dir = null;
		BaseLocation file;
		boolean relative;

		// Initialize the directory to an absolute location for internal use.
		if (baseFile != null) {
			file = baseFile.resolvePath(directory);
			relative = !(new File(directory).isAbsolute());
			dir = new RelativeLocation(file, parentBranch, relative);
		} else {
			AppLogger.firewall(NL_NULL_ERROR);
		}

		return(dir);
	}

	public RelativeLocation getDirectory() {
		return directory;
	}

	public void setDirectory(RelativeLocation directory) {
		this.directory = directory;
	}

	public void accept(ResourceVisitor visitor) {
		if (directory != null) {
			visitor.visit(directory);
			BaseLocation location =
				directory.getFile(VariableResolverUtil.getVariableResolver(this));
			// Contained files are visited only when the directory resolves to a BaseFile.
			if (location instanceof BaseFile) {
				File dirFile = ((BaseFile) location).getFile();
				File[] files = FileUtil.findFiles(dirFile, null);
				for (File resource : files) {
					visitor.visit(resource);
				}
			}
		}
	}
}
