/*
 * Compares a control JSON text from the source with the input item's JSON text by evaluating each
 * as an ECMAScript expression with a FESI Evaluator, then walking both value trees recursively.
 * Along the way it reports type changes, primitive value changes, missing properties and added
 * properties to the DiffContext. A report is suppressed when the ignore list holds an entry whose
 * identifier equals the path and which allows that kind of difference (MODIFY, REMOVE or INSERT).
 * The ignore list and verbose flag are the state shared by the diff, by equals and by the
 * versioned writeExternal/readExternal pair. getPropertiesFromControl lists control paths in the
 * same dotted and bracketed format that the diff matches against ignore identifiers.
 */
package webtool.ecmascript.json;

import FESI.Data.ArrayPrototype;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.ellelia.api.Context;
import com.ellelia.data.ControlKey;
import com.ellelia.file.FileUtil;
import com.ellelia.net.URLUtil;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.ToolUsable;
import com.ellelia.tool.URLUsable;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.DetailedMessageException;
import com.ellelia.util.RelativeLocation;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import webtool.app.WebtoolConstants;
import webtool.diff.AbstractDiffer;
import webtool.diff.AbstractIgnoreControl;
import webtool.diff.DiffCompareInput;
import webtool.diff.DiffContext;
import webtool.diff.DiffToolControl;
import webtool.diff.IgnoredDiff;
import webtool.diff.IgnoredDiffUser;
import webtool.ecmascript.json.gui.JSONDifferControl;
import webtool.ecmascript.json.gui.JSONIgnoreControl;
import webtool.errview.MiscError;
import webtool.mime.MIMEType;
import webtool.site.WebItem;
import webtool.tool.DataProvider;
import webtool.tool.WebTool;
import webtool.tool.WebtoolUtil;
import webtool.util.WebtoolCommonUtil;

public class JSONDiffer extends AbstractDiffer implements IgnoredDiffUser {  
  
  private static final String NL_JSON = "JSON";
  private static final String NL_NULL = "null";
  private static final String NL_UNEXPECTED_ITEM = "Unexpected item: ";
  private static final int VERSION = 1;
  /**
   * Created by both constructors and reused for every parse this differ performs: the control and
   * input in doDiff, and the control in getPropertiesFromControl.
   */
  private Evaluator _evaluator;
  /**
   * May stay null until set or lazily created; allowsDifference and hasIgnoredDiff treat null as
   * an empty ignore list.
   */
  private Vector<IgnoredJSONDiff> _ignoredJSONDiffs;
  /**
   * Only stored, exposed and serialized here; the diff logic shown does not read it.
   */
  private boolean _verbose = false;

  public JSONDiffer() {
    _evaluator = new Evaluator();
  }

  public JSONDiffer(final Branch parent, final RelativeLocation source) {
    super(parent, source, 0);
    _evaluator = new Evaluator();
  }


  /**
   * Reads both texts, optionally records a beautified side-by-side input, then parses both sides
   * and diffs them; any syntax error becomes a single MiscError and a false result.
   */
  public boolean doDiff(final ToolUsable input, final DiffContext diffContext, final Context context) throws InterruptedException, IOException {
    
    // get both the compare input content and source control content
    final String controlString = source.getAsString(input, diffContext);
    final String targetString = getInputString(input, diffContext);
    // The beautified compare input is built only when high performance is not required, so fast
    // runs skip the extra formatting work.
    if (!WebtoolUtil.requireHighPerformance(this)) {
      diffContext.setCompareInput(new DiffCompareInput(JSONUtil.attemptBeautify(controlString), JSONUtil.attemptBeautify(targetString), MIMEType.TEXT_JSON.getDefaultExtension()));
    }
    
    // parse the content from both sides
    final int PRIOR_PROCESSING = -1;
    final int PROCESSED_CONTROL = 0;
    final int PROCESSED_INPUT = 1;
    int stage = PRIOR_PROCESSING;
    try {
      // Wrapping the text in parentheses makes a leading "{" parse as an object literal expression
      // rather than as a block statement.
      ESValue controlValue = _evaluator.evaluate(new StringBuilder("(").append(controlString).append(")").toString());
      stage = PROCESSED_CONTROL;
      ESValue inputValue = _evaluator.evaluate(new StringBuilder("(").append(targetString).append(")").toString());
      stage = PROCESSED_INPUT;
      
      // start diff two JSON keys.
      return diffESValues(controlValue, inputValue, "", diffContext, input);
    } catch (EcmaScriptException e) { // syntax error in either side JSON
      String message = e.getMessage();
      ToolUsable errorSource = input;
      if (stage == PRIOR_PROCESSING) {
        message = WebtoolConstants.get("found.error.in.control", message);
        // A control error is reported against the source's own item rather than the input.
        errorSource = source.getAsToolUsable(input, diffContext);
      } else if (stage == PROCESSED_CONTROL) {
        message = WebtoolConstants.get("found.error.in.input", message);
      }
      diffContext.report(new MiscError(WebTool.getWebItemReference(errorSource), 0, message, null, null), false);
      return false;
    }
  }

  public int getMode() {
    return 3;
  }
  
  public String toString() {
    return NL_JSON;
  }

  public AbstractIgnoreControl createIgnoreControl(final Component includeFiltersControl) {
    return new JSONIgnoreControl(this);
  }

  public Component createControl(final DiffToolControl diffToolControl) {
    return new JSONDifferControl(diffToolControl, this);
  }
  
  /**
   * Equality compares only the source and the ignore list; the verbose flag plays no part.
   */
  public boolean equals(final Object obj) {
    if (obj == this)  { // Shortcut, may help with caches
      return true;
    }
    if (obj instanceof JSONDiffer) {
      final JSONDiffer other = (JSONDiffer)obj;
      return Util.equals(source, other.source) && 
             Util.equals(_ignoredJSONDiffs, other._ignoredJSONDiffs);
    }
    return false;
  }
  
  /**
   * A null argument is replaced with an empty vector so the ignore list can be cleared; any other
   * vector is stored as given, without copying or checking its element types.
   */
  public void setIgnoredDiffs(Vector diffs) {
    if (diffs == null) {	// allow ignored diffs to be cleared out
      diffs = new Vector<IgnoredJSONDiff>();
    }
    _ignoredJSONDiffs = diffs;
  }
  
  protected boolean canIgnoreDiffs() {
    return true;
  }
  
  public void diffTypeSelected(String diffTypeName) {
  }
  
  public boolean isVerbose() {
    return _verbose;
  }

  public void setVerbose(final boolean yes) {
    _verbose = yes;
  }

  public boolean isUsingDataSource(final Set<String> columns) {
    return source.isUsingDataSource(columns);
  }

 /**
  * Returns the live vector, so edits by the caller change what later diffs ignore.
  */
 public Vector<IgnoredJSONDiff> getIgnoredProperties() {
   if (_ignoredJSONDiffs == null) {
     _ignoredJSONDiffs = new Vector<IgnoredJSONDiff>();
   }
   return _ignoredJSONDiffs;
 }
 
  /**
   * Returns true only when a String was stored as the control; a DetailedMessageException is shown
   * to the user and logged, and false is returned.
   */
  public boolean updateControl(final ControlKey controlKey, final Object newControlContent) {
    if (newControlContent instanceof String) {
        final String json = (String)newControlContent;
        try {
          source.setControlContent(controlKey, json);
          return true;
        } catch (DetailedMessageException e) {
          AppLogger.showMessage(WebtoolConstants.get("failed.to.update.control.see"), 0);
          AppLogger.showMessage(e.getMessage());
          AppLogger.showMessage(e.getDetailedMessage());
          AppLogger.logException(e);
        }
    } else {
      // Any non-String content is only logged, naming its class or "null", and the control is left
      // unchanged.
      final String newType = (newControlContent == null) ? NL_NULL : newControlContent.getClass().toString();
      AppLogger.firewall(new StringBuilder("Attempt to set the control of JSONDiffer with ").append(newType).toString());
    }
    return false;
  }
 
  /**
   * If the control fails to evaluate, the message is shown and the returned list is empty. A
   * failure during the walk instead returns the paths collected before it.
   */
  public Vector<String> getPropertiesFromControl() {
    final String jsonCode = getTextControlContent(ControlKey.CURRENT_CONTROL_KEY);
    final Vector<String> properties = new Vector<String>();
    try {
      ESValue controlValue = _evaluator.evaluate(new StringBuilder("(").append(jsonCode).append(")").toString());
      appendValuePropertiesToList(properties, controlValue, "");
    } catch (EcmaScriptException e) { // syntax error in the control JSON
      AppLogger.showMessage(e.getMessage());
    }
    return properties;
  }

/**
 * Walks depth-first and adds each key before its children. For {"a":{"b":[5]}} it yields "a",
 * "a.b", "a.b[0]". Top-level keys get no separator, so the first element of a root array is listed
 * as "0".
 */
private void appendValuePropertiesToList(List<String> theList, ESValue value, String prefix) throws EcmaScriptException {
    if (value instanceof ESObject){
      ESObject obj = (ESObject) value;
      Enumeration<?> keys = obj.getProperties(false);
      while (keys.hasMoreElements()) {
        String key = keys.nextElement().toString();
        String nextPrefix = key;
        if (prefix.length() != 0) {
          nextPrefix = prefix; 
          // For an ESObject that is neither an ObjectPrototype nor an ArrayPrototype, the key is
          // not appended and the child reuses the parent's path.
          if (value instanceof ObjectPrototype) {
            nextPrefix += "." + key;
          } else if (value instanceof ArrayPrototype ) {
            nextPrefix += "[" + key + "]";
          }
        }
        theList.add(nextPrefix);
        appendValuePropertiesToList(theList, obj.getProperty(key, key.hashCode()), nextPrefix);
      }
    }
  }

   /**
   * Compare two JSON values
   * @param controlValue the baseline JSON ESValue
   * @param inputValue   the new JSON ESValue
   * @param currentPath  the current processing JSON path string
   * @param diffContext  receives the reported differences
   * @param usable       the item the differences are reported against
   * @return the diff result
   */
  private boolean diffESValues(final ESValue controlValue, final ESValue inputValue, final String currentPath, final DiffContext diffContext, final ToolUsable usable) throws EcmaScriptException {
    boolean ret = true;
    // The root path is empty and appears as an empty string in messages; any other path is wrapped
    // in double quotes.
    final String currentPathInReport = (currentPath.length() == 0) ? "" : (new StringBuilder("\"").append(currentPath).append("\"").toString());
    
    // diff value type
    if (controlValue.getTypeOf() != inputValue.getTypeOf() && !allowsDifference(currentPath, IgnoredJSONDiff.MODIFY)) {
      final String message = WebtoolConstants.get("the.type.property.changed", currentPathInReport, controlValue.getTypeofString(), inputValue.getTypeofString());
      reportError(message, currentPath, IgnoredJSONDiff.MODIFY, diffContext, usable);
      ret = false;
    }

    // Values are compared or descended into only when no type change was reported at this level.
    if (ret) {
      // diff number, boolean and string
      if ((controlValue.isBooleanValue() || controlValue.isNumberValue() || controlValue.isStringValue()) && 
              !controlValue.toString().equals(inputValue.toString()) && !allowsDifference(currentPath, IgnoredJSONDiff.MODIFY)) {
        final String message = WebtoolConstants.get("the.value.property.changed", currentPathInReport, controlValue.toString(), inputValue.toString());
        reportError(message, currentPath, IgnoredJSONDiff.MODIFY, diffContext, usable);
        ret = false;
      } else if (controlValue instanceof ESObject && inputValue instanceof ESObject) { // process ESObject, which is the container of the other JSON type items

        // diff ESObject children
        ESObject controlObject = (ESObject)controlValue;
        ESObject inputObject = (ESObject)inputValue;
        final Enumeration<?> controlObjectChildKeys = controlObject.getProperties(false);  // get all enumerable property names( array items also included)
        // Because results are combined with &=, every child is visited and reported even after an
        // earlier mismatch.
        while (controlObjectChildKeys.hasMoreElements()) { // find all missing properties in input JSON
          final String propertyName = controlObjectChildKeys.nextElement().toString();
          if (inputObject.hasProperty(propertyName, propertyName.hashCode())) {
            final ESValue controlObjectChildValue = controlObject.getProperty(propertyName, propertyName.hashCode());
            final ESValue inputObjectChildValue = inputObject.getProperty(propertyName, propertyName.hashCode());
            
            //update current path
            String childKey = propertyName;
            // This path building matches appendValuePropertiesToList, so identifiers taken from
            // that list match the paths checked here.
            if (currentPath.length() != 0) {
            	childKey = currentPath;
            	if (controlObject instanceof ObjectPrototype) {
                childKey += "." + propertyName;
            	} else if (controlObject instanceof ArrayPrototype) {
            		childKey += "[" + propertyName + "]";
            	}
            }
            ret &= diffESValues(controlObjectChildValue,  inputObjectChildValue, childKey, diffContext, usable);
          } else if (!allowsDifference(currentPath, IgnoredJSONDiff.REMOVE)){
            // report missing property in input JSON value
            final String message = WebtoolConstants.get("input.does.not.contain.field", currentPathInReport, propertyName);
            reportError(message, currentPath, IgnoredJSONDiff.REMOVE, diffContext, usable);
            ret = false;
          }
        }

        // Extra keys in the input are gathered into one message per object instead of one report
        // each.
        final Enumeration<?> inputObjectChildKeys = inputObject.getProperties(false);  // get all enumerable property names( array items also included)
        String expectedPropertyList = "";
        while (inputObjectChildKeys.hasMoreElements()) { // find all new introduced properties in input JSON
          String propertyName = inputObjectChildKeys.nextElement().toString();
          if(!controlObject.hasProperty(propertyName, propertyName.hashCode())){
            if (expectedPropertyList.length() == 0) {
              // For extra keys p and q the list becomes "p", "q", each quoted and separated by a
              // comma and a space.
              expectedPropertyList += "\"" + propertyName + "\"";
            } else {
              expectedPropertyList += ", \"" + propertyName + "\"";
            }
          }
        }
        // INSERT is also checked at the parent's path, so a single entry covers all keys added to
        // that object.
        if (expectedPropertyList.length() != 0 && !allowsDifference(currentPath, IgnoredJSONDiff.INSERT)) {
          // report new introduced properties
          final String message = WebtoolConstants.get("input.contain.additional.field", currentPathInReport, expectedPropertyList);
          reportError(message, currentPath, IgnoredJSONDiff.INSERT, diffContext, usable);
          ret = false;
        }
      }
    }
    return ret;
  }

  private void reportError(final String message, final String path, final int ignoreDiffType, final DiffContext diffContext, final ToolUsable usable) {
    // The detail carries the path and the difference kind along with the message and this differ.
    final JSONRegressionDetail detail = new JSONRegressionDetail(WebTool.getWebItemReference(usable), message, path, ignoreDiffType, this);
    diffContext.report(detail, false);
  }
  
  /**
   * The first entry whose identifier equals the path decides the answer; later entries with the
   * same identifier are never consulted.
   */
  private boolean allowsDifference(final String path, final int ignoredProperty) {
    if (_ignoredJSONDiffs != null) {
      for (final IgnoredJSONDiff diff : _ignoredJSONDiffs) {
        if (path.equals(diff.getIdentifer())) { // The required ignored property is set
          return diff.allowsDifference(ignoredProperty);
        }
      }
    }
    return false;
  }
  
  /**
   * A File specific is read directly; otherwise the reader depends on the input type. An unknown
   * type is logged and the result is an empty string, which then fails to parse in doDiff.
   */
  private String getInputString(final ToolUsable input, final BatchContext batchContext) throws InterruptedException, IOException {
    String ret = "";
    BufferedReader bReader = null;
    try {
      final Object specific = input.getSpecific();
      if (specific instanceof File) {
        ret = WebtoolCommonUtil.getContents((File)specific);
      } else {
        if (input instanceof DataProvider) {
          bReader = new BufferedReader(((DataProvider)input).getReader(batchContext));
          ret = FileUtil.getContents(bReader);
        } else if (input instanceof WebItem) {
          bReader = new BufferedReader(((WebItem)input).getReader());
          ret = FileUtil.getContents(bReader);
        } else if (input instanceof URLUsable) {
          final URL url = (URL)((URLUsable)input).getSpecific();
          // InputStreamReader without a charset decodes with the platform default charset.
          bReader = new BufferedReader(new InputStreamReader(URLUtil.openStream(url)));
          ret = FileUtil.getContents(bReader);
        } else {
          AppLogger.firewall(new StringBuilder(NL_UNEXPECTED_ITEM).append(Util.debugString(specific)).toString());
        }
      }
    } finally {
      // Runs on both success and failure, so any reader opened above is closed.
      FileUtil.close(bReader);
    }
    return ret;
  }

  public void writeExternal(final SerializationOutput out) throws IOException {
    // The write order (version, superclass state, verbose flag, count, entries) must match the
    // read order in readExternal.
    out.writeByteVersion(VERSION);
    super.writeExternal(out);
    out.writeBoolean(_verbose, "verbose");
    // A null list is written as a count of zero.
    final int num = (_ignoredJSONDiffs == null) ? 0 : _ignoredJSONDiffs.size();
    out.writeInt(num, "ignoredJSONDiffsSize");
    for (int i = 0; i < num; i++) {
      _ignoredJSONDiffs.get(i).writeOn(out);
    }
  }

  public void readExternal(final SerializationInput in) throws IOException, ClassNotFoundException {
    final int version = in.readByteVersion();
    // Only exactly VERSION is accepted; older and newer versions both throw.
    if ((version > VERSION) || (version < VERSION)) {
      throw new UnsupportedVersion(version);
    }
    super.readExternal(in);
    switch (version) {
      case VERSION:
        _verbose = in.readBoolean("verbose");
        final int num = in.readInt("ignoredJSONDiffsSize");
        // With a count of zero the field keeps the value it had before reading.
        if (num > 0) {
          _ignoredJSONDiffs = new Vector<IgnoredJSONDiff>(num);
          for (int i = 0; i < num; i++) {
            _ignoredJSONDiffs.add(IgnoredJSONDiff.readFrom(in));
          }
        }
        break;
      default:
        throw new UnsupportedVersion(version);
    }
  }

  /**
   * Add a JSON ignore diff information.
   * @param ignoredDiff  A JSON ignore diff information
   */
  public IgnoredDiff ignoreDiff(final IgnoredDiff ignoredDiff) {
    IgnoredDiff ret = null;
    if (ignoredDiff instanceof IgnoredJSONDiff) {
      if (_ignoredJSONDiffs == null) {
        _ignoredJSONDiffs = new Vector<IgnoredJSONDiff>();
      }
      if (!_ignoredJSONDiffs.contains(ignoredDiff)) {
        _ignoredJSONDiffs.add((IgnoredJSONDiff)ignoredDiff);
        ret = ignoredDiff;
      }
    } else {
      AppLogger.firewall(new StringBuilder("Unexpected diff: ").append(Util.debug(ignoredDiff)).toString());
    }
    return ret;
  }

  /**
   * Membership uses equals through Vector.contains.
   */
  public boolean hasIgnoredDiff(IgnoredDiff ignoredDiff) {
    return _ignoredJSONDiffs != null && _ignoredJSONDiffs.contains(ignoredDiff);
  }
}
