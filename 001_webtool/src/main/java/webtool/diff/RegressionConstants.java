/*
 * Integer codes for where regression data comes from and what kind of regression is built. The
 * SOURCE_ and TYPE_ aliases share values with the plain names. UNSPECIFIED_SOURCE and
 * NO_REGRESSION are the -1 markers for "none chosen".
 */
package webtool.diff;

public interface RegressionConstants {
    
    public static final int UNSPECIFIED_SOURCE = -1;
    
    public static final int DIRECT_TEXT = 0;
    public static final int DIRECT_BINARY = 1;
    public static final int FILE = 2;
    public static final int DATASOURCE = 3;
    public static final int WEBITEM = 4;
    public static final int CURRENT_SOURCE = 5;
    
    
    public static final int NO_REGRESSION = -1;

    public static final int SINGLE_CONTROL = 0;
    public static final int MULTIPLE_CONTROLS = 1;
    public static final int MULTIPLE_CONTROLS_NEW = 2;

    /** The names the regression code reads the sources and types under. */
    public static final int SOURCE_DIRECT_TEXT = DIRECT_TEXT;
    public static final int SOURCE_DIRECT_BINARY = DIRECT_BINARY;
    public static final int SOURCE_FILE_CONTROL = FILE;
    public static final int SOURCE_DATA_SOURCE = DATASOURCE;
    public static final int SOURCE_WEB_ITEM_CONTROL = WEBITEM;
    public static final int TYPE_SINGLE_CONTROL = SINGLE_CONTROL;
}
