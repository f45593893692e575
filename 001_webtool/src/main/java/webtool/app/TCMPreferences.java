/*
 * Stores the TCM user, password, enabled flag, server and port, with 18888 as the default port. It
 * is serialized the same way as the other preference branches: writeOn writes an int version, the
 * concrete class name and then the fields, and readFrom instantiates that class by reflection,
 * links its parent and reads the fields back in the same order. The password goes through the
 * encrypted string calls on both sides. checkTCMEnabled hands the current enabled flag to an
 * Observer, and getRootPath builds a path from the application name.
 */
package webtool.app;

import com.ellelia.app.App;
import com.ellelia.preferences.TCMPreferenceProvider;
import com.ellelia.util.Branch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Observer;

/**
 * Implements {@link com.ellelia.preferences.TCMPreferenceProvider}.
 */
public class TCMPreferences implements Branch, TCMPreferenceProvider {
    private static final String NL_SLASH = "/";
    /**
     * Used both as the outer int version checked by readFrom and as the inner byte version in
     * readExternal, so raising it changes both checks at once.
     */
    private final static int VERSION = 1;
    private final static int DEFAULT_TCM_PORT = 18888;

    private String tcmUser;
    private String tcmPassword;
    private boolean tcmEnabled;
    private String tcmServer;
    private int tcmPort = DEFAULT_TCM_PORT;

    /**
     * Transient and never written; readFrom sets it from the caller's parent.
     */
    private transient Branch parentBranch;
    
    public Branch getParentBranch() {
        return parentBranch;
    }
    
    public void setParentBranch(Branch parent) {
        parentBranch = parent;
    }
    
    /**
     * @see com.ellelia.preferences.TCMPreferenceProvider#getTCMUser()
     */
    public String getTCMUser() {
        return tcmUser;
    }

    /**
     * @see com.ellelia.preferences.TCMPreferenceProvider#setTCMUser(java.lang.String)
     */
    public void setTCMUser(String user) {
        this.tcmUser = user;
    }

    /**
     * @see com.ellelia.preferences.TCMPreferenceProvider#getTCMPassword()
     */
    public String getTCMPassword() {
        return tcmPassword;
    }
    
    /**
     * @see com.ellelia.preferences.TCMPreferenceProvider#setTCMPassword(java.lang.String)
     */
    public void setTCMPassword(String password) {
        this.tcmPassword = password;
    }

    /**
     * @see com.ellelia.preferences.TCMPreferenceProvider#getTCMServer()
     */
    public String getTCMServer() {
        return tcmServer;
    }

    /**
     * @see com.ellelia.preferences.TCMPreferenceProvider#setTCMServer(java.lang.String)
     */
    public void setTCMServer(String server) {
        this.tcmServer = server;
    }

    /**
     * @see com.ellelia.preferences.TCMPreferenceProvider#getTCMPort()
     */
    public int getTCMPort() {
        return tcmPort;
    }

    /**
     * @see com.ellelia.preferences.TCMPreferenceProvider#setTCMPort(int)
     */
    public void setTCMPort(int port) {
        this.tcmPort = port;
    }

    /**
     * @see com.ellelia.preferences.TCMPreferenceProvider#isTCMEnabled()
     */
    public boolean isTCMEnabled() {
        return tcmEnabled;
    }

    /**
     * Notifies the given observer of the current enabled state.
     */
    public void checkTCMEnabled(Observer o) {
        if (o != null) {
            // Passes null as the Observable, so the observer gets only the flag; a null observer
            // is skipped.
            o.update(null, tcmEnabled);
        }
    }
    
    /**
     * @see com.ellelia.preferences.TCMPreferenceProvider#setTCMEnabled(boolean)
     */
    public void setTCMEnabled(boolean enabled) {
        tcmEnabled = enabled;
    }

    public static TCMPreferences readFrom(SerializationInput in, Branch parent)
            throws IOException, ClassNotFoundException {
        in.startClass();
        int tver = in.readIntVersion();
        // Only version 1 is accepted here, because the check compares for equality with VERSION
        // and not for a range.
        if (tver != VERSION) {
            throw new UnsupportedVersion(tver);
        }
        
        // Instantiate the class that was written, so subclasses are restored as their own type
        String name = in.readClassName();
        TCMPreferences preferences;
        try {
            Class<?> preferencesClass = Class.forName(name);
            // Needs an accessible no-argument constructor on the named class; instantiation and
            // access failures become an IOException with only the message, while an unknown name
            // propagates as ClassNotFoundException.
            preferences = (TCMPreferences) preferencesClass.newInstance();
        }
        catch (InstantiationException e) {
            throw new IOException(e.getMessage());
        }
        catch (IllegalAccessException e) {
            throw new IOException(e.getMessage());
        }
        // Linked before readExternal, so the parent is set before any field is read.
        preferences.parentBranch = parent;
        preferences.readExternal(in);
        in.endClass();
        return preferences;
    }
    
    protected void readExternal(SerializationInput in)
            throws IOException, ClassNotFoundException {
        byte version = in.readByteVersion();
        if (version < 1 || version > VERSION) {
            throw new UnsupportedVersion(version);
        }
        // A single case for now; a later version would add a case above it and fall through,
        // reading its new fields first.
        switch (version) {
        case 1:
            tcmUser = in.readString("tcmUser");
            tcmPassword = in.readEncryptedString("tcmPassword");
            tcmEnabled = in.readBoolean("tcmEnabled");
            tcmServer = in.readString("tcmServer");
            // The default port is passed along with the read, the same value the field starts
            // with.
            tcmPort = in.readInt("tcmPort", DEFAULT_TCM_PORT);
        }
    }

    public void writeOn(SerializationOutput out) throws IOException {
        out.startClass(this);
        out.writeIntVersion(VERSION);
        out.writeClassName();
        writeExternal(out);
        out.endClass();
    }
    
    /**
     * Field order must match the reads in readExternal exactly, with user, password, enabled,
     * server, then port.
     */
    protected void writeExternal(SerializationOutput out) throws IOException {
        out.writeByteVersion(VERSION);
        out.writeString(tcmUser, "tcmUser");
        out.writeEncryptedString(tcmPassword, "tcmPassword");
        out.writeBoolean(tcmEnabled, "tcmEnabled");
        out.writeString(tcmServer, "tcmServer");
        out.writeInt(tcmPort, "tcmPort", DEFAULT_TCM_PORT);
    }

    /**
     * Returns the application's root path, e.g. "/AppName/".
     */
    public String getRootPath() {
        // The name always sits between two slashes; an empty application name would give just
        // "//".
        return new StringBuilder(NL_SLASH).append(App.getAppName())
                .append(NL_SLASH).toString();
    }
}
