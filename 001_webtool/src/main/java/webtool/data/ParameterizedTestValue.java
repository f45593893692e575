/*
 * Supplies a test value taken at run time from a named data source column rather than a fixed
 * string. On the batch path, getValue(IBatchContext) first asks a previous context that provides
 * virtual values, then falls back to the batch data source. On the DataRow path, getValue(DataRow)
 * reads the row directly, and intValue, getValues and booleanValue convert that row string.
 * column, type and delim are the shared state: readExternal and writeExternal persist them and
 * matches compares them. updateColumnNames keeps column pointing at a column the model's data
 * source still has.
 */
package webtool.data;

import com.ellelia.api.Context;
import com.ellelia.data.DataRow;
import com.ellelia.data.DataSource;
import com.ellelia.data.DataSourceException;
import com.ellelia.data.ToolControlDataSourceUser;
import com.ellelia.data.VirtualValuesProvider;
import com.ellelia.file.FileUtil;
import com.ellelia.tool.IBatchContext;
import com.ellelia.util.AppLogger;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.VariableResolverUtil;

import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import webtool.util.WebtoolCommonUtil;

/**
 * TestValue allowing the test value to be parameterized from
 * a dataSource column.
 *
 */
public class ParameterizedTestValue extends TestValue {

   private static final String NL_0 = "0"; // Do not localize.
   private static final String NL_FALSE = "false"; // Do not localize.
   private static final String NL_UNEXPECTED_NULL_DATA = "Unexpected null data row!";

   private static final int VERSION = 3;
   private static final String NL_PARAMETERIZED = "Parameterized: ";

   /**
    * Values for type; when a constructor is given no type it uses DEFAULT_TYPE, -1, which is also
    * the default passed to the serialization streams.
    */
   public static final int ATTRIBUTE = 0;
   public static final int DISPLAY   = 1;
   public static final int INDEX     = 2;
   public static final String DEFAULT_DELIMITER = ":";
   private static final int DEFAULT_TYPE = -1;

   String column ;
   int type;
   String delim;

   public ParameterizedTestValue() {
   }

   public ParameterizedTestValue(String column) {
      this(column, DEFAULT_TYPE);
   }

   public ParameterizedTestValue(String column, int type) {
      this(column, type, DEFAULT_DELIMITER);
   }

   public ParameterizedTestValue(String column, int type, String delim) {
      this.column = column;
      this.type = type;
      this.delim = delim;
   }

   @Override
   protected void readExternal(SerializationInput in,
                               String externalName) throws IOException,
                                                           ClassNotFoundException {
       // Versions 1 to 3 share one layout, except that 1 and 2 carry three legacy boolean-value
       // fields after the superclass data. Those fields are read and discarded so the stream stays
       // aligned, and all fields must be read in the order writeExternal writes them.
       final int version = in.readByteVersion();
       switch (version) {
          case 1:
          case 2:
          case 3:
          {
              super.readExternal(in, externalName);
              // don't need to read these values, since no longer setting bool value
              if ( version < 3 )
              {
                 in.readBoolean("boolValue");
                 in.readBoolean("includeBoolean");
                 in.readString("boolValueLabel");
              }
              this.column = FileUtil.readUTF(in, "column");
              this.type = in.readByte("type", DEFAULT_TYPE);
              this.delim = in.readUTF("delim", DEFAULT_DELIMITER);
              break;
          }
         default:
            throw new UnsupportedVersion(version);
      }
   }

   @Override
   protected void writeExternal(SerializationOutput out,
                                String externalName) throws IOException {
      // Always writes VERSION 3, so a value loaded from version 1 or 2 is saved again in the newer
      // layout without the legacy fields.
      out.writeByteVersion(VERSION);
      super.writeExternal(out, externalName);
      FileUtil.writeUTF(out, column, "column");
      out.writeByte(this.type, "type", DEFAULT_TYPE);
      out.writeUTF(this.delim, "delim", DEFAULT_DELIMITER);
   }

   @Override
   public boolean matches(TestValue tv) {
      boolean bMatches = false;
      if (tv instanceof ParameterizedTestValue) {
         ParameterizedTestValue ptv = (ParameterizedTestValue) tv;

         // True only for another ParameterizedTestValue with the same column, delimiter and type;
         // any other TestValue, including null, gives false.
         bMatches = !(StringUtil.areDifferentStrings(this.column, ptv.column) ||
                      !StringUtil.equals(this.delim, ptv.delim) ||
                      this.type != ptv.type);
      }

      return bMatches;
   }

   public String getColumn() {
      return column;
   }

   public void setColumn(String column) {
      this.column = column;
   }

   public int intValue(DataRow row) throws NumberFormatException, DataSourceException {
      // Parses the row string as a decimal int; a null row makes getValue return "", and parseInt
      // then throws NumberFormatException.
      String strValue = getValue(row);
      return Integer.parseInt(strValue);
   }

   public String[] getValues(DataRow row) throws DataSourceException {
      String strValue = getValue(row);
      // Each character of delim is a separator and empty tokens are dropped: with delim ":" the
      // string "a::b" gives {"a", "b"}, and "" gives an empty array.
      final StringTokenizer st = new StringTokenizer(strValue, this.delim);
      final String[] values = new String[st.countTokens()];
      int i = 0;
      while (st.hasMoreTokens()) {
         final String token = st.nextToken();
         values[i++] = token;
      }
      return values;
   }

   public boolean booleanValue(DataRow row) throws DataSourceException {
      String strValue = getValue(row);
      // Only "0" or "false" in any letter case gives false; everything else, including "", gives
      // true. For example "FALSE" gives false and "no" gives true.
      return (!strValue.equals(NL_0) && !StringUtil.equalsIgnoreCase(strValue, NL_FALSE));
   }

   /**
    * Retrieves the test string value represented by this ParameterizedTestValue.
    *
    */
   @Override
   public String getValue(IBatchContext bc) {
      // A virtual value from the previous context wins over the data source, even when the column
      // also exists there.
      String retValue = getVirtualValue(bc);
      if ( retValue == null ) {
           try
	        {
	           if ( bc != null ) {
                   // DataSourceException can only come from this call, so bc is non-null when the
                   // catch below reports through it.
                   retValue = bc.getDataSourceValueAsString(column);
	           }
		       else {
                    final String NL_NO_DATA_SOURCE = "No data source available";
	                AppLogger.firewall(NL_NO_DATA_SOURCE);
	           }
	        }
	        catch (DataSourceException e)
	        {
                 bc.reportFatalError(e);
	        }
      }
      // Never returns null: a missing context, a failed lookup or a null column value all yield
      // "".
      return ((retValue == null) ? "" : retValue);
   }

   @Override
   public String getStubbedValueWithMarker() {
      return WebtoolCommonUtil.makeStubMarker(getStubbedValue());
   }

   @Override
   public String getStubbedValue() {
      // Placeholder shown instead of a real value, e.g. column "user" gives "Parameterized: user";
      // the URI form below omits the space, giving "Parameterized:user".
      return new StringBuilder(NL_PARAMETERIZED).append(column).toString();
   }

   @Override
   public String getStubbedValueAsURI() {
      final String NL_PARAM = "Parameterized:"; // Do not localize.
      return new StringBuilder(NL_PARAM).append(column).toString();
   }

   private String getVirtualValue(IBatchContext bc) {
      String retValue = null;
      if ( bc != null ) {
         // Only a previous context that is a VirtualValuesProvider is consulted; any other kind,
         // or no context, leaves null so getValue goes on to the data source.
         Context previousContext = bc.getPreviousContext();
         if ( previousContext instanceof VirtualValuesProvider ) {
            VirtualValuesProvider virtualValueProvider = 
                (VirtualValuesProvider)bc.getPreviousContext();
	        retValue = virtualValueProvider.getVirtualValue(column);
         }
      }
      return retValue;
   }
   
   public String getValue(DataRow dataRow) throws DataSourceException {

      String value = "";

      // A null row is logged through the firewall and yields "" instead of throwing.
      if ( dataRow != null ) {
           value = dataRow.getValue(column);
      }
      else {
        AppLogger.firewall(NL_UNEXPECTED_NULL_DATA);
      }

      return value;
   }

   public int getType() {
      return this.type;
   }

   public String getDelimiter() {
      return this.delim;
   }

   @Override
   public String getLiteralRepresentation() {
      return VariableResolverUtil.toVariableReference(this.column);
   }

   /**
    * @return the localized display string for the column
    */
   @Override
   public String displayString() {
      return DataConstants.get("column.compound2", this.column);
   }

   public void updateColumnNames(ToolControlDataSourceUser model) {
      // No data source leaves column unchanged, an empty or null column list clears it to null,
      // and an unknown column moves to the first one, e.g. "city" against ["id", "name"] becomes
      // "id".
      final DataSource ds = model.getDataSource();
      if (ds != null) {
         final List<String > names = ds.getColumnNames();
         if (names == null || names.isEmpty()) {
            this.column = null;
         }
         else if (!names.contains(this.column)) {
            this.column = names.get(0);
         }
      }
   }

   @Override
   public boolean isUsingDataSource(Set<String > columns) {
      // A null set counts as using the data source; otherwise only a non-null column present in
      // the set does, so an empty set gives false.
      if (columns == null) {
         return true;
      }
      return (this.getColumn() == null) ? false : columns.contains(this.getColumn());
   }

   @Override
   public String toString() {
      return this.getStubbedValue();
   }
}
