/*
 * A batch tool that reads its input as text, stores it as the current JSON, and runs each
 * configured extraction on it. Each result is written into the writable column at the same index
 * of its virtual data source. beginBatch resets the writable data sources in use. endBatch, when
 * no extraction ran, adds empty virtual positions for mode-1 columns and then finishes the
 * context. Extractions and writable columns are two parallel lists that the add and remove methods
 * change separately, so callers keep them aligned by index. State is written versioned: the base
 * tool, the column creator, the extractions, then the JSON text.
 */
package webtool.ecmascript.json;

import FESI.Exceptions.EcmaScriptException;

import com.ellelia.api.Context;
import com.ellelia.data.DataSourceException;
import com.ellelia.data.VirtualDataSourceCreator;
import com.ellelia.data.VirtualDataSourceCreatorProvider;
import com.ellelia.file.FileUtil;
import com.ellelia.gui.ToolControl;
import com.ellelia.reporting.Test;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.BatchUsable;
import com.ellelia.tool.ToolUsable;
import com.ellelia.util.AppLogger;
import com.ellelia.util.IReplaceableConstants;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.Replaceable;
import com.ellelia.util.SearchField;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import webtool.app.WebtoolConstants;
import webtool.data.VirtualDataSourceCreatorImpl;
import webtool.data.WritableColumn;
import webtool.ecmascript.json.gui.JSONDataBankControl;
import webtool.errview.ExceptionError;
import webtool.errview.MiscError;
import webtool.mime.DefaultMIMETypeProvider;
import webtool.mime.MIMEType;
import webtool.tool.DataBankUtil;
import webtool.tool.ErrorOutputBatchContext;
import webtool.tool.WebTool;
import webtool.xml.TextToDataSourceContext;

public class JSONDataBank extends WebTool implements RelocatableBranch, VirtualDataSourceCreatorProvider, DefaultMIMETypeProvider, Replaceable {

	private static final int VERSION = 1;
	private static final String STR_COULD_NOT_EXTRACT_VALUE = WebtoolConstants.get("could.not.extract.value");
	private static final String NL_JSON_DATA_BANK = "JSON Data Bank";
	
	private static final String NLJSONDATABANK = "JSONDataBank"; // for the icon
	public static final String DEFAULT_ICON = NLJSONDATABANK;
	/**
	 * Entry i is paired with writable column i of virtualDSCreatorImpl, both in
	 * processJSONExtractions and in endBatch.
	 */
	private Vector<JSONExtraction> extractions;
	private String jsonObject;

	/**
	 * Replaced wholesale by readExternal.
	 */
	protected VirtualDataSourceCreatorImpl virtualDSCreatorImpl = new VirtualDataSourceCreatorImpl(this);

	public JSONDataBank() {
		this(NL_JSON_DATA_BANK);
	}

	public JSONDataBank(String namePar){
		super(namePar, NLJSONDATABANK);
		extractions = new Vector<JSONExtraction>();
		jsonObject = "";
	}

	@Override
    public BatchContext beginBatch(BatchUsable batch, boolean isRecursive, int setupFlags, Context context, Test test, BatchContext parent) 
	throws InterruptedException{

		BatchContext bc = super.beginBatch(batch, isRecursive, setupFlags, context, test, parent);

		// Only data sources this tool's columns use are reset, one call per name.
		Vector<String> names = DataBankUtil.getUsedWritableDataSourceNames(virtualDSCreatorImpl);

		try {
			for (String name : names) {
				DataBankUtil.resetStandardModeWritableDataSources(bc, name);
			}
		}
		catch (DataSourceException dse) {
			// The DataSourceException is converted, keeping only its message.
			throw new InterruptedException(dse.getMessage());
		}

		return bc;
	}

	protected BatchContext createBatchContext(BatchUsable batch, boolean isRecursive, int setupFlags, Context context, Test test, BatchContext parent) throws InterruptedException{
		// doApply, processJSONExtractions and endBatch all cast to TextToDataSourceContext, so an
		// override must keep returning that type.
		return new TextToDataSourceContext(isRecursive, context, test, parent, this);
	}

	public boolean endBatch(BatchContext b, Context context, boolean success) throws InterruptedException{
		TextToDataSourceContext bc = (TextToDataSourceContext)b;
		// Applied is set only by processJSONExtractions, so this branch covers batches where no
		// extraction ran, for example blank input.
		if(!bc.getApplied()){
			//Add to fill empty spaces with blanks or placed position values
			for (int i = 0; i < extractions.size(); i++){
				// The loop runs once per extraction, so there must be at least as many writable
				// columns as extractions.
				WritableColumn column = (WritableColumn)(getWritableColumn(i));
				if (column.getMode() == 1)
					bc.addVirtualPosition(column.getCustomName(), null);
			}
		}
		// finish's result is ANDed in, and endBatches runs even when success is already false.
		success &= bc.finish();
		if(!bc.endBatches(context, success)){
			success = false;
		}
		return success;
	} 

	public Object getWritableColumn(int index) {
		return virtualDSCreatorImpl.getWritableColumn(index);
	}

	public Iterator<WritableColumn> getWritableColumns() {
		return virtualDSCreatorImpl.getWritableColumns();
	}

	@Override
	protected boolean doApply(ToolUsable inputToolApply, BatchContext batchContextApply, Context contextApply)
			throws InterruptedException {
		ErrorOutputBatchContext bc = (ErrorOutputBatchContext)batchContextApply;
		boolean success = true;
		String inputAsString = "";
		try {
			// On a read failure, the text stays "" and the blank check below skips extraction.
			inputAsString = WebTool.readString(inputToolApply, bc);
		} catch (IOException e) {
			Logger.getLogger().info(new StringBuilder("Exception trying to read from file: ").append(e.getMessage()).toString());
		}
		// Stored even when empty, replacing the previous JSON.
		setJsonObject(inputAsString);
		// With blank text or no extractions, nothing is extracted and the method returns true.
		if(jsonObject!= null && jsonObject.trim().length() > 0 && extractions.size() > 0){
			try {
				// DataSource and IO errors are reported as fatal but leave success true. An
				// EcmaScriptException escaping the call is dropped and also leaves success true.
				success = processJSONExtractions(bc, contextApply, inputAsString);
			}catch (DataSourceException dse) {
				bc.report(new MiscError(null, -1, dse.getMessage(), null, dse.getDetails(), null), true);
			}catch(IOException e){
				bc.report(new ExceptionError(null, e), true);
			} catch (EcmaScriptException e) {
				//ignored
			}
		}

		return success;
	}

	protected boolean processJSONExtractions(ErrorOutputBatchContext bc, Context ctx, String jsonTxt) throws InterruptedException, DataSourceException, IOException, EcmaScriptException {
		TextToDataSourceContext dsc =  (TextToDataSourceContext) bc;
		// Marking the context as applied keeps endBatch from adding empty virtual positions.
		dsc.setApplied(true);
		boolean success = true;
		Iterator<JSONExtraction> extractionsIt = extractions.iterator();
		for(int i = 0; extractionsIt.hasNext(); i++){
			JSONExtraction extraction = extractionsIt.next();
			WritableColumn column = (WritableColumn)(getWritableColumn(i));
			String value = "";
			try {
				// On failure the error is reported and "" is still written for this column, and
				// the loop moves on to the next extraction.
				value = JSONUtil.evaluateToString(jsonTxt, extraction);
			} catch (EcmaScriptException e) {
				bc.report(new MiscError(null, -1, STR_COULD_NOT_EXTRACT_VALUE, e.getMessage(), null), true);
				success = false;
			}
			// The column is written even when the extraction failed, so every column gets a value
			// on each run.
			DataBankUtil.writeValue(column, value, (TextToDataSourceContext) bc, virtualDSCreatorImpl);
		}
		return success;
	} 

	public ToolControl getNewControl(){
		return new JSONDataBankControl(this);
	}

	/**
	 * Compares name, JSON text (null-aware) and extractions; writable columns are not compared.
	 */
	public boolean equals(Object obj){
		if (obj == this) return true;
		if (!(obj instanceof JSONDataBank)) return false;

		JSONDataBank other = (JSONDataBank) obj;

		if (!name.equals(other.name)) return false;
		if (!( (jsonObject != null && jsonObject.equals(other.jsonObject)) || (jsonObject == null && other.jsonObject == null)) ) return false;
		if (!extractions.equals(other.extractions)) return false;

		return true;
	}

	/**
	 * Returns a hash code value for this object which has the same 
	 * hash code of the name of this object
	 * @return  A hash code value for this object.
	 */
	public int hashCode(){
		// Consistent with equals, since objects that are equal share a name.
		return getName().hashCode();
	}

	public int hasErrorOutput() {
		return 0;    
	}

	public boolean hasNonErrorOutput(){
		return false;
	}

	/**
	 * Returns the live vector, so changes made by callers affect extraction directly.
	 */
	public Vector<JSONExtraction> getExtractions() {
		return extractions;
	}

	public String getJsonObject() {
		return jsonObject;
	}

	public void setJsonObject(String jSONObject) {
		this.jsonObject = jSONObject;
	}

	public void setExtractions(Vector<JSONExtraction> extractions) {
		this.extractions = extractions;
	}

	public void addWritableColumn(WritableColumn writableColumn){
		virtualDSCreatorImpl.addWritableColumn(writableColumn);
	}

	protected void writeExternal(SerializationOutput out) throws IOException {
		out.writeByteVersion(VERSION);

		super.writeExternal(out);
		virtualDSCreatorImpl.writeOn(out);
		// The count comes first so that readExternal knows how many extractions to read.
		out.writeInt(extractions.size(), "extractionsSize");
		Iterator<JSONExtraction> it = extractions.iterator();
		while(it.hasNext()){
			JSONExtraction extraction = it.next();
			extraction.writeOn(out);
		}
		FileUtil.writeUTF(out, jsonObject, "jsonObject");
	} 

	protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {

		byte version = in.readByteVersion();
		// The version is checked before the base class reads its own part.
		if ((version > VERSION) || (version < 1)) throw new UnsupportedVersion(version);

		super.readExternal(in);

		switch(version){

		case 1:
		{ 
			virtualDSCreatorImpl = VirtualDataSourceCreatorImpl.readFrom(in, this);
			int size = in.readInt("extractionsSize"); 
			for (int i = 0; i < size; i++){
				// Appends to the current list, which is empty on a newly constructed instance.
				extractions.add(JSONExtraction.readFrom(in));
			}
			jsonObject = FileUtil.readUTF(in, "jsonObject");
			break;
		}

		default:
			throw new UnsupportedVersion(version);
		}

	}

	/**
	 * Removes only the extraction; removeWritableColumn with the same index keeps both lists
	 * aligned.
	 */
	public void removeSelectedExtract(int minIndex) {
		extractions.remove(minIndex);
	}

	public void removeWritableColumn(int minIndex) {
		virtualDSCreatorImpl.removeWritableColumn(minIndex);
	}

	/**
	 * A duplicate is detected by its display statement. The user is told, nothing is added, and
	 * false is returned.
	 */
	public boolean addSelectedExtract(JSONExtraction selected) {
		Iterator<JSONExtraction> it = extractions.iterator();
		while(it.hasNext()){
			JSONExtraction sxp = it.next();
			if(StringUtil.equals(sxp.getJsonStatementToDisplay(), selected.getJsonStatementToDisplay())){
				AppLogger.showMessage(WebtoolConstants.get("already.selected.compound", selected.getJsonStatementToDisplay()));
				return false;
			}
		}
		extractions.add(selected);
		return true;
	}

	public void addWritableColumn(JSONExtraction selected, String selectedName) {

		// With no name given, the extraction's display statement is used. That name goes through
		// createUniqueColumnName with a space argument before the column is added.
		if (selectedName == null) selectedName = selected.getJsonStatementToDisplay();
		String columnName = virtualDSCreatorImpl.createUniqueColumnName(selectedName, " ");

		addWritableColumn(new WritableColumn(columnName));
	}

	public int getExtrationsSize() {
		return extractions.size();
	}

	@Override
	public VirtualDataSourceCreator getVirtualDataSourceCreator() {
		return virtualDSCreatorImpl;
	}

	public String getDataSourcePrefix() {
		return virtualDSCreatorImpl.getPrefix();
	}

	public String getSafeDataSourcePrefix() {
		return virtualDSCreatorImpl.getSafePrefix();
	}

	public List<String> getExistingVirtualDataSourceColumnNames() {
		return virtualDSCreatorImpl.getExistingVirtualDataSourceColumnNames();
	}

	@Override
	public MIMEType getDefaultMIMEType() {
		return MIMEType.APPLICATION_JSON;
	}
	
	// Replaceable
	@Override
	public List<SearchField> getSearchFields() {
		// Gathers the fields of each extraction in list order; with no extractions the list is
		// empty.
		List<SearchField> fields = new ArrayList<SearchField>();
		for(JSONExtraction extraction : extractions){
			fields.addAll(extraction.getSearchFields());
		}
		return fields;
	}
	
	@Override
	public String getReplaceableName() {
		return NL_JSON_DATA_BANK;
	}
	
	@Override
	public boolean isDataSource() {
		return false;
	}
	
	@Override
	public List<String> getReplaceHistory() {
		return null;
	}

	public List<String> getSearchFieldNames() {
		// This tool exposes a single search field name.
		return Arrays.asList(new String[]{IReplaceableConstants.EXTRACTED_PROPERTY});
	}
}
