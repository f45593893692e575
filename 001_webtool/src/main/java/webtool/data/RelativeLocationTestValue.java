/*
 * Wraps a RelativeLocation as a test value whose string is the file it resolves to, using a
 * BatchVariableResolver built from the batch context. The location is the only persisted state,
 * written behind a presence flag. The parent branch is transient, so the owner must supply it
 * through setParentBranch. Setting or reading a location makes this value its parent branch, and
 * getRelativeLocation and createRelativeLocation both return that same location.
 */
package webtool.data;

import com.ellelia.tool.BatchVariableResolver;
import com.ellelia.tool.IBatchContext;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.Branch;
import com.ellelia.util.IRelativeLocationProvider;
import com.ellelia.util.RelativeLocation;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;

import java.io.IOException;
import java.util.Set;

public class RelativeLocationTestValue extends TestValue
    implements RelocatableBranch , IRelativeLocationProvider ,
    ITestValueRelativeLocationCreator {

    private static final int VERSION = 1;
    private RelativeLocation _location;
    transient private Branch _parentBranch;

    public RelativeLocationTestValue() {
    }

    public RelativeLocationTestValue(final RelativeLocation location) {
        _location = location;
    }

    @Override
    public String toString() {
        // Returns null rather than a string when no location is set.
        return (_location != null) ? _location.toString() : null;
    }

    @Override
    protected void readExternal(final SerializationInput in,
                                final String externalName)
        throws IOException, ClassNotFoundException {
        final int version = in.readByteVersion();
        switch (version) {
        case 1: {
            super.readExternal(in, externalName);
            // The presence flag mirrors writeExternal; the location is read with this value as its
            // parent branch.
            if (in.readBoolean("location")) {
                _location = RelativeLocation.readFrom(in, this);
            }
            break;
        }
        default:
            throw new UnsupportedVersion(version);
        }
    }

    @Override
    protected void writeExternal(final SerializationOutput out,
                                 final String externalName)
        throws IOException {
        out.writeByteVersion(VERSION);
        super.writeExternal(out, externalName);
        if (_location == null) {
            out.writeBoolean(false, "location");
        }
        else {
            out.writeBoolean(true, "location");
            _location.writeOn(out);
        }
    }

    @Override
    public boolean matches(final TestValue tv) {
        if (tv == this) return true;
        if (!(tv instanceof RelativeLocationTestValue)) return false;
        // Matches another RelativeLocationTestValue whose location is Util.equals to this one.
        return Util.equals(_location, ((RelativeLocationTestValue) tv)._location);
    }

    public void setRelativeLocation(final RelativeLocation location) {
        _location = location;
        // Re-parents the new location to this value; a null location only clears the field.
        if (_location != null) {
            _location.setParentBranch(this);
        }
    }

    public RelativeLocation getRelativeLocation() {
        return _location;
    }

    @Override
    public String getValue(final IBatchContext bc) {
        String ret = null;
        if (_location != null) {
            // Resolves variables in the location against the batch context; the result is null
            // when there is no location or it resolves to no file.
            final BaseLocation file =
                _location.getFile(new BatchVariableResolver(bc));
            if (file != null) {
                ret = file.toString();
            }
        }
        return ret;
    }

    @Override
    public void setParentBranch(final Branch branch) {
        _parentBranch = branch;

    }

    @Override
    public Branch getParentBranch() {
        return _parentBranch;
    }

    public boolean exists(final IBatchContext bc) {
        // False when there is no location or it resolves to no file; otherwise the resolved
        // location's own exists gives the answer.
        boolean ret = false;
        if (_location != null) {
            final BaseLocation loc =
                _location.getFile(new BatchVariableResolver(bc));
            if (loc != null) {
                ret = loc.exists();
            }
        }
        return ret;
    }

    /*
     * (non-Javadoc)
     *
     * @see webtool.data.ITestValueRelativeLocationCreator#createRelativeLocation(com.ellelia.tool.IBatchContext,
     *      com.ellelia.util.Branch)
     */
    @Override
    public RelativeLocation createRelativeLocation(final IBatchContext bc,
                                                   final Branch b) {
        // Ignores both arguments and hands back the stored location, which may be null.
        return this.getRelativeLocation();

    }

    @Override
    public boolean isUsingDataSource(final Set<String > columns) {
        // Unlike ParameterizedTestValue, a null or empty column set counts as no use here;
        // otherwise the location decides.
        if ((columns == null) || (columns.size() <= 0)) {
            return false;
        }
        else if ((this._location != null)
                        && this._location.isUsingDataSource(columns)) {
            return true;
        }
        else {
            return false;
        }
    }

}
