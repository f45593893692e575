/*
 * Holds a fixed password test value. getValue and toString return it as is, displayString masks
 * it, and serialization stores it through the streams' encrypted string methods.
 */
package webtool.data;

import com.ellelia.tool.IBatchContext;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

public class PasswordTestValue
    extends TestValue
{
    private static final int VERSION = 1;
    private String _password;

    public PasswordTestValue() {
    }

    public PasswordTestValue(String password) {
        _password = password;
    }

    public String getValue() {
        return _password;
    }

    @Override
    public void setValue(String value)
    {
        this._password = value;
    }

    @Override
    public String toString()
    {
        return this._password;
    }

    @Override
    public String getValue(IBatchContext bc)
    {
        return this._password;
    }

    @Override
    public String displayString() {
        // Display text goes through StringUtil.mask rather than the raw string returned by
        // getValue.
        return StringUtil.mask(_password);
    }

    @Override
    protected void readExternal(SerializationInput in,
                                String externalName) throws IOException,
                                                            ClassNotFoundException {
        // Only version 1 is read; the superclass data precedes the encrypted password, matching
        // the order in writeExternal.
        final int version = in.readByteVersion();
        switch (version) {
            case 1:
            {
                super.readExternal(in, externalName);
                _password = in.readEncryptedString("password");
                break;
            }
            default:
                throw new UnsupportedVersion(version);
        }
    }

    @Override
    protected void writeExternal(SerializationOutput out,
                                 String externalName) throws IOException {
        out.writeByteVersion(VERSION);
        super.writeExternal(out, externalName);
        out.writeEncryptedString(_password, "password");
    }

    @Override
    public boolean matches(TestValue tv) {
        // Equal when both passwords are null or both are equal strings; a TestValue of another
        // type never matches.
        if (tv == this) return true;
        if (!(tv instanceof PasswordTestValue)) return false;
        PasswordTestValue that = (PasswordTestValue) tv;
        if (this._password == null) return that._password == null;
        if (!this._password.equals(that._password)) return false;
        return true;
    }
}
