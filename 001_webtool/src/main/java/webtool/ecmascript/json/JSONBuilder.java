/*
 * Holds one parsed JSON value and keeps a tree model in step with it for display. Text comes in
 * through setContent, which parses it with JSONValueFactory and, only on success, swaps the value
 * and the model's root. Text goes out through serialize, which works on a copy of the value
 * whenever copying succeeds. readFrom and writeOn store the value in a versioned stream with a
 * presence flag, and readFrom creates the named class by reflection, so a subclass needs a public
 * no-argument constructor. The model and the editable and tree-only flags are transient and are
 * not written.
 */
package webtool.ecmascript.json;

import FESI.Exceptions.EcmaScriptException;

import com.ellelia.data.DataSourceException;
import com.ellelia.util.CopyFailedException;
import com.ellelia.util.CopyUtil;
import com.ellelia.util.SearchField;
import com.ellelia.util.Searchable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;
import com.ellelia.xtest.common.ui.application.UUIApplication;
import com.ellelia.xtest.common.ui.dialogs.AnswersList;
import com.ellelia.xtest.common.ui.dialogs.DialogAnswer;
import com.ellelia.xtest.common.ui.dialogs.IXQuestionDialog;

import java.io.IOException;
import java.util.List;
import java.util.Set;

import webtool.app.WebtoolConstants;
import webtool.ecmascript.json.gui.JSONTreeModel;
import webtool.ecmascript.json.gui.JSONTreeNodeFactory;
import webtool.errview.MiscError;
import webtool.tool.ErrorOutputBatchContext;

public class JSONBuilder implements Searchable{
	
	/**
	 * Format written by writeExternal; readExternal also accepts 1, which has no presence flag.
	 */
	private static final int VERSION = 2;
	private static final String NL_EMPTY = "";
	
	/**
	 * Stays null when no text has parsed yet; for example, constructor text that is not valid JSON
	 * leaves it unset.
	 */
	private AbstractJSONValue _value;
	
	/**
	 * Rebuilt by initTreeModel or lazily by getTreeModel, since it is not serialized.
	 */
	private transient JSONTreeModel _model;
	private transient boolean _showTreeOnly;
	private transient boolean _isEditable;
	
	public JSONBuilder(){
		this("");
	}
	
	public JSONBuilder(String text){
		this(text, true);
	}
	
	public JSONBuilder(String text, boolean isEditable){
		// A parse failure is ignored here: no dialog is shown and the builder keeps a null value.
		setContent(text);
		_isEditable = isEditable;
	}

	/**
	 * Reinitializes builder using the given JSON text. If content is not valid JSON, nothing happens and 
	 * the method returns false, else, returns true to say that view can be changed.
	 */
	public boolean setContent(String newContent) {
		return setContent(newContent, false);
	}
	
	/**
	 * Null is parsed as empty text. On a parse failure without a dialog, it returns false and
	 * keeps the old value and model. With a dialog, it logs the error, asks yes or no, and returns
	 * true on yes even though the value was not replaced.
	 */
	public boolean setContent(String newContent, boolean showErrorDialog) {
		boolean shouldChangeView = true;
		if(newContent == null){
			newContent = NL_EMPTY;
		}
		try{
			_value = JSONValueFactory.createValue(newContent);
			// Runs only after a successful parse, so a failed parse leaves the previous tree
			// shown.
			initTreeModel();
		}catch(EcmaScriptException e) {
			if(!showErrorDialog) {
				return false;
			}
			Logger.getLogger().error(e.getMessage(), e);
			IXQuestionDialog dialog = UUIApplication.get().getXDialogsFactory().createQuestionDialog(AnswersList.createYesNo());
			dialog.setTitle(WebtoolConstants.get("warn.json.not.well.formed.title"));
			dialog.setMessage(e.getMessage()+WebtoolConstants.get("double.return")+WebtoolConstants.get("warn.review.code"));
			DialogAnswer answer = dialog.open();
			shouldChangeView = answer.is(DialogAnswer.YES);
		}
		return shouldChangeView;
	}
	
	public String serialize(){
		return serialize(null);
	}
	
	/**
	 * Serializes the JSON object in text
	 * @param eobc An ErrorOutputBatchContext for error handling (optional, may be null)
	 * @return String containing the JSON object described by this JSONBuilder
	 */
	public String serialize(ErrorOutputBatchContext eobc){
		// Returned unchanged when the value is null or serialization throws.
		String ret = NL_EMPTY;
		AbstractJSONValue copy = _value;
		try {
			if(copy != null) {
				// If copying fails, the exception is logged and copy still points at _value, so
				// the original itself is serialized.
				copy = (AbstractJSONValue)CopyUtil.copy(copy);
			}else {
				Logger.getLogger().warn("JSONBuilder value is null");
			}
		} catch (CopyFailedException e) {
			Logger.getLogger().error(e.getMessage(), e);
		}
		try{//serialize the copy, not the original value
			if(copy != null) {
				ret = copy.serialize(eobc);
			}
		}catch(DataSourceException dse){
			if(eobc != null){
				// Errors are reported only when a context is given, with the exception's fatal
				// flag. Without a context, the empty string is returned silently.
				eobc.report(new MiscError(null, -1, dse.getMessage(), null, dse.getDetails(), null), dse.isFatal());
			}
		}
		return ret;
	}
	
	/**
	 * Keeps the same model object when one exists, so holders of an earlier getTreeModel result
	 * see the new root.
	 */
	private void initTreeModel(){
		if(_model != null){
			_model.setRoot(JSONTreeNodeFactory.createNode(_value));
		}else{
			_model = new JSONTreeModel(JSONTreeNodeFactory.createNode(_value));
		}
	}
	
	/**
	 * Covers cases where initTreeModel never ran, such as a version-2 read with no value. In that
	 * case the node is built from a null value.
	 */
	public JSONTreeModel getTreeModel(){
		//Should never be null, just for safety reason
		if(_model == null){
			_model = new JSONTreeModel(JSONTreeNodeFactory.createNode(_value));
		}
		return _model;
	}

	public boolean isEditable(){
		return _isEditable;
	}
	
	public void setIsEditable(boolean isEditable){
		_isEditable = isEditable;
	}
	
	public boolean getShowTreeOnly() {
		return _showTreeOnly;
	}

	public void setShowTreeOnly(boolean showTreeOnly) {
		_showTreeOnly = showTreeOnly;
	}

	public boolean isUsingDataSource(Set<String> columns, String prefix){
		// Delegates to the value, so a value must be present.
		return _value.isUsingDataSource(columns, prefix);
	}

	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof JSONBuilder)){
			return false;
		}
		JSONBuilder other = (JSONBuilder)obj;
		// Only the JSON values decide equality; the flags and the model are ignored.
		return Util.equals(_value, other._value);
	}
	
	@Override
	public List<SearchField> getSearchFields() {
		return _value.getSearchFields();
	}
	
	/**
	 * The class name comes from the stream. The no-argument constructor first parses empty text,
	 * and readExternal then fills the value. Reflection failures become IOException carrying only
	 * the message.
	 */
	public static JSONBuilder readFrom(SerializationInput in) throws IOException, ClassNotFoundException {
		in.startClass();
		String name = in.readClassName();
		try {
			@SuppressWarnings("unchecked")
			Class<JSONBuilder> builderClass = (Class<JSONBuilder>) Class.forName(name); 
			JSONBuilder builder = builderClass.newInstance();
			builder.readExternal(in);
			in.endClass();
			return builder;
		}catch(InstantiationException e) {
			throw new IOException(e.getMessage());
		}catch(IllegalAccessException e){
			throw new IOException(e.getMessage());
		}
	}
	

	protected void readExternal(SerializationInput in) throws IOException,
			ClassNotFoundException {
		final int version = in.readByteVersion();
		if(version > VERSION || version < 1) {
			throw new UnsupportedVersion(version);
		}
		switch(version){
			case 1:
				// Version 1 always stored a value.
				_value = AbstractJSONValue.readFrom(in);
				initTreeModel();
			break;
			case 2:
				if(in.readBoolean("hasValue")){
					_value = AbstractJSONValue.readFrom(in);
					initTreeModel();
				}
			break;
			default:
				throw new UnsupportedVersion(version);
		}
	}
	
	public void writeOn(SerializationOutput out)throws IOException{
		out.startClass(this);
		out.writeClassName();
		writeExternal(out);
		out.endClass();
	}

	protected void writeExternal(SerializationOutput out) throws IOException {
		out.writeByteVersion(VERSION);
		// The flag precedes the value so that version-2 reading knows whether a value follows.
		out.writeBoolean(_value != null, "hasValue");
		if(_value != null){
			_value.writeOn(out);
		}
	}
}
