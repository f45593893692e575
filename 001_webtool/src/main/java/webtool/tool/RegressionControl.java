package webtool.tool;

import com.ellelia.util.StringUtil;

import webtool.app.WebtoolConstants;

/**
 * One regression control of a path item: the expected content, and the data source values the
 * control belongs to. The item's main control has no data source values.
 */
public class RegressionControl {
    private static final String STR_REGRESSION_CONTROL = WebtoolConstants.get("regression.control");

    private final String key;
    private String value;

    /**
     * @param key the data source values the control was made with, or null for the main control
     * @param value the expected content
     */
    public RegressionControl(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * @return the data source values of the control; null for the main control
     */
    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * @return true when this control was made with the given data source values
     */
    public boolean matches(String dsData) {
        return StringUtil.equals(key, dsData);
    }

    /**
     * Shown in the list of controls: the data source values, or the plain label for the main
     * control.
     */
    public String toString() {
        if (key == null || key.length() == 0) {
            return STR_REGRESSION_CONTROL;
        }
        return WebtoolConstants.get("regression.control.datasource.compound", key);
    }
}
