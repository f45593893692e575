package webtool.tool;

import com.ellelia.file.Diff;
import com.ellelia.file.Difference;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Iterator;
import java.util.Vector;

import webtool.diff.IgnoredTextDiff;
import webtool.site.AuxData;
import webtool.site.WebItem;

/**
 * The regression controls of one item of a path, kept with the item under
 * {@link #NL_REGRESSION_TESTS}: the main control, the controls made for data source rows, and
 * the differences the user chose to ignore. A check compares the item's content with the
 * matching control, line by line, and records the outcome: 1 succeeded, 2 failed, 3 aborted
 * (no control to compare with); 0 until checked.
 */
public class RegressionInfo implements AuxData {
    /** The key of the item data that holds the regression info. */
    public static final String NL_REGRESSION_TESTS = "RegressionTests";

    public static final int STATUS_UNCHECKED = 0;
    public static final int STATUS_SUCCEEDED = 1;
    public static final int STATUS_FAILED = 2;
    public static final int STATUS_ABORTED = 3;

    private static final int VERSION = 1;

    private RegressionControl mainControl = new RegressionControl(null, null);
    private Vector<RegressionControl> otherControls = new Vector<RegressionControl>();
    private Vector<IgnoredTextDiff> suppressions = new Vector<IgnoredTextDiff>();
    private transient int status = STATUS_UNCHECKED;
    private transient Vector<Difference> differences = null;

    /**
     * Required for de-serialization, and makes an info with no control.
     */
    public RegressionInfo() {
    }

    /**
     * @param item the item whose info is wanted
     * @param create true to add an empty info to an item that has none
     * @return the item's info; null when it has none and create is false
     */
    public static RegressionInfo getInfo(WebItem item, boolean create) {
        if (item == null) {
            return null;
        }
        Object data = item.getData(NL_REGRESSION_TESTS);
        if (data instanceof RegressionInfo) {
            return (RegressionInfo) data;
        }
        if (!create) {
            return null;
        }
        RegressionInfo info = new RegressionInfo();
        item.putData(NL_REGRESSION_TESTS, info);
        return info;
    }

    /**
     * Stores the content read as a control. With multiple controls and data source values, the
     * control of those values is made or replaced; otherwise the main control is.
     */
    public void createControl(WebItem item, Reader reader, String dsData, boolean multipleControls) throws IOException {
        String text = readAll(reader);
        if (multipleControls && dsData != null && dsData.length() > 0) {
            RegressionControl control = findControl(dsData);
            if (control == null) {
                otherControls.add(new RegressionControl(dsData, text));
            } else {
                control.setValue(text);
            }
        } else {
            mainControl.setValue(text);
        }
        resetStatus();
    }

    /**
     * Compares the content read with the control of the data source values (or the main
     * control), leaving out the ignored differences, and sets the status and differences.
     */
    public void check(BufferedReader reader, WebItem item, String dsData, boolean ignoreWhitespace) throws IOException {
        RegressionControl control = findControl(dsData);
        if (control == null) {
            control = mainControl;
        }
        differences = null;
        if (control.getValue() == null) {
            status = STATUS_ABORTED;
            return;
        }
        String[] inputLines = Diff.lines(reader, ignoreWhitespace);
        String[] controlLines = Diff.lines(control.getValue(), ignoreWhitespace);
        Vector<Difference> found = new Diff(controlLines, inputLines).getDifferences();
        if (found != null) {
            Iterator<Difference> it = found.iterator();
            while (it.hasNext()) {
                Difference difference = it.next();
                if (!IgnoredTextDiff.isDiffIgnored(difference, suppressions)) {
                    if (differences == null) {
                        differences = new Vector<Difference>();
                    }
                    differences.add(difference);
                }
            }
        }
        status = (differences == null) ? STATUS_SUCCEEDED : STATUS_FAILED;
    }

    private RegressionControl findControl(String dsData) {
        if (dsData == null || dsData.length() == 0) {
            return null;
        }
        for (RegressionControl control : otherControls) {
            if (control.matches(dsData)) {
                return control;
            }
        }
        return null;
    }

    private static String readAll(Reader reader) throws IOException {
        StringBuilder sb = new StringBuilder();
        char[] buffer = new char[4096];
        int n;
        while ((n = reader.read(buffer)) > 0) {
            sb.append(buffer, 0, n);
        }
        return sb.toString();
    }

    /**
     * @return the differences of the last failed check, or null
     */
    public Vector<Difference> getDifferences() {
        return differences;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Forgets the outcome of the last check.
     */
    public void resetStatus() {
        status = STATUS_UNCHECKED;
        differences = null;
    }

    /**
     * Returns the info to its state before any run: no outcome, and the main control current.
     */
    public void reset() {
        resetStatus();
    }

    /**
     * Adds the differences of the last check to the ignored ones.
     */
    public void ignoreCurrentDifferences() {
        if (differences != null) {
            for (Difference difference : differences) {
                IgnoredTextDiff ignored = new IgnoredTextDiff(difference);
                if (!suppressions.contains(ignored)) {
                    suppressions.add(ignored);
                }
            }
        }
    }

    /**
     * @return the main control's content, or null when there is none
     */
    public String getControl() {
        return mainControl.getValue();
    }

    public void setControl(String control) {
        mainControl.setValue(control);
    }

    /**
     * @return the main control, as listed before the data source controls
     */
    public RegressionControl getCurrentControl() {
        return mainControl;
    }

    /**
     * @return the controls made for data source values
     */
    public Vector<RegressionControl> getOtherControls() {
        return otherControls;
    }

    public Vector<IgnoredTextDiff> getSuppressions() {
        return suppressions;
    }

    public void setIgnoredDiffs(Vector v) {
        suppressions = new Vector<IgnoredTextDiff>();
        if (v != null) {
            for (Object o : v) {
                if (o instanceof IgnoredTextDiff) {
                    suppressions.add((IgnoredTextDiff) o);
                }
            }
        }
    }

    public void writeExternal(SerializationOutput out, boolean cache) throws IOException {
        out.writeByteVersion(VERSION);
        out.writeBoolean(mainControl.getValue() != null, "hasControl");
        if (mainControl.getValue() != null) {
            out.writeLongString(mainControl.getValue(), "control");
        }
        out.writeInt(otherControls.size(), "otherControlsSize");
        for (RegressionControl control : otherControls) {
            out.writeUTF(control.getKey(), "key");
            out.writeLongString(control.getValue() == null ? "" : control.getValue(), "value");
        }
        out.writeInt(suppressions.size(), "suppressionsSize");
        for (IgnoredTextDiff ignored : suppressions) {
            ignored.writeOn(out);
        }
    }

    public int readExternal(SerializationInput in, boolean cache) throws IOException, ClassNotFoundException {
        int version = in.readByteVersion();
        if (version != VERSION) {
            throw new UnsupportedVersion(version);
        }
        mainControl = new RegressionControl(null, in.readBoolean("hasControl") ? in.readLongString("control") : null);
        otherControls = new Vector<RegressionControl>();
        int size = in.readInt("otherControlsSize");
        for (int i = 0; i < size; i++) {
            String key = in.readUTF("key");
            otherControls.add(new RegressionControl(key, in.readLongString("value")));
        }
        suppressions = new Vector<IgnoredTextDiff>();
        size = in.readInt("suppressionsSize");
        for (int i = 0; i < size; i++) {
            suppressions.add(IgnoredTextDiff.readFrom(in));
        }
        resetStatus();
        return version;
    }

    public AuxData load(SerializationInput in, boolean cache) throws IOException, ClassNotFoundException {
        return null;
    }

    public boolean isTransient() {
        return false;
    }
}
