/*
 * Pairs a fixed relative-location value with a parameterized boolean value, so a file location can
 * be given directly or chosen by a data source column. After construction or reading, the
 * parameterized side is a ParameterizedTestBooleanValue labelled with the localized
 * persist-as-relative-path text. Location access goes through getRelativeLocationTestValue, which
 * logs and returns null when the fixed value has another type. Each caller then falls back to
 * null, a no-op or true. accept reports the location to resource visitors only while the fixed
 * side is selected.
 */
package webtool.data;

import com.ellelia.tool.IBatchContext;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.IRelativeLocationProvider;
import com.ellelia.util.RelativeLocation;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;
import com.ellelia.util.resources.ResourceElement;
import com.ellelia.util.resources.ResourceVisitor;

import java.io.IOException;

public class RelativeLocationMultiValue extends MultiValue
    implements IRelativeLocationProvider , ResourceElement {

    private static final int VERSION = 1;

    public RelativeLocationMultiValue() {
        this(null);
    }

    public RelativeLocationMultiValue(final Branch parentBranch) {
        super(new RelativeLocationTestValue(),
              new ParameterizedTestBooleanValue(""), false);
        // The label can only be set after super has stored the boolean value it goes on.
        this.initBooleanValueLabel();
        this.setParentBranch(parentBranch);
    }

    public RelativeLocation createRelativeLocation(final IBatchContext bc) {
        RelativeLocation loc = null;
        final TestValue value = this.getSelectedTestValue();
        // Delegates to the selected value when it can build a location, passing this as the
        // branch; otherwise the result is null.
        if (value instanceof ITestValueRelativeLocationCreator) {
            loc = ((ITestValueRelativeLocationCreator) value).createRelativeLocation(bc,
                                                                                     this);
        }
        return loc;
    }

    public RelativeLocation getRelativeLocation() {
        RelativeLocation loc = null;
        final RelativeLocationTestValue value = this.getRelativeLocationTestValue();
        if (value != null) {
            loc = value.getRelativeLocation();
        }
        return loc;
    }

    public void setRelativeLocation(final RelativeLocation loc) {
        final RelativeLocationTestValue value = this.getRelativeLocationTestValue();
        if (value != null) {
            value.setRelativeLocation(loc);
        }
    }

    /**
     * Checks if the fixed location of this multi value exists.
     *
     * @return <code>false</code> if the fixed location does not exist,
     *         <code>true</code> otherwise (including when parameterized).
     */
    public boolean exists(final IBatchContext bc) {
        // Starts true so a parameterized value, or a fixed value of the wrong type, counts as
        // existing; only a fixed RelativeLocationTestValue is checked, through its own exists.
        boolean ret = true;
        if (!this.isParameterized()) {
            final RelativeLocationTestValue value = this.getRelativeLocationTestValue();
            if (value != null) {
                ret = value.exists(bc);
            }
        }
        return ret;

    }

    private RelativeLocationTestValue getRelativeLocationTestValue() {
        RelativeLocationTestValue value = null;
        if (this.getFixedTestValue() instanceof RelativeLocationTestValue) {
            value = (RelativeLocationTestValue) this.getFixedTestValue();
        }
        else {
            AppLogger.firewall("TestValue should be an"
                                       + " instance of RelativeLocationTestValue, "
                                       + "but was: "
                                       + Util.debug(this.getFixedTestValue()));
        }
        return value;
    }

    @Override
    public void readExternal(final SerializationInput in) throws IOException,
                    ClassNotFoundException {
        final int version = in.readByteVersion();
        switch (version) {
            case 1: {
                super.readExternal(in);
                // Must come before initBooleanValueLabel: a plain ParameterizedTestValue read from
                // the stream is replaced by a boolean variant with the same column, type and
                // delimiter. The label is then set on that new object.
                this.ensureIsUsingParameterizedTestBooleanValue();
                this.initBooleanValueLabel();
                break;
            }
            default:
                throw new UnsupportedVersion(version);
        }
    }

    @Override
    public void writeExternal(final SerializationOutput out)
                    throws IOException {
        // Only the version byte is added around the MultiValue data; the boolean label is not
        // written and is rebuilt on read.
        out.writeByteVersion(VERSION);
        super.writeExternal(out);
    }

    private void ensureIsUsingParameterizedTestBooleanValue() {
        final ParameterizedTestValue value = this.getParameterizedTestValue();
        if (!(value instanceof ParameterizedTestBooleanValue)) {
            this.setParameterizedTestValue(new ParameterizedTestBooleanValue(value.getColumn(),
                                                                             value.getType(),
                                                                             value.getDelimiter()));
        }
    }

    private void initBooleanValueLabel() {
        final ParameterizedTestValue value = this.getParameterizedTestValue();
        if (value instanceof ParameterizedTestBooleanValue) {
            ((ParameterizedTestBooleanValue) value)
                            .setBoolValueLabel(DataConstants
                                                           .get("persist.as.relative.path"));
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ellelia.util.resources.ResourceElement#accept(com.ellelia.util.resources.ResourceVisitor)
     */
    @Override
    public void accept(final ResourceVisitor visitor) {
        // A parameterized value names no fixed file, so only the fixed location, when present, is
        // visited.
        if (this.isFixed()) {
            final RelativeLocation location = this.getRelativeLocation();
            if (location != null) {
                visitor.visit(location);
            }
        }
    }

}
