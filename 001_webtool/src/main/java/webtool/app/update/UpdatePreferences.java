package webtool.app.update;

import com.ellelia.preferences.UpdatesPreferenceProvider;
import com.ellelia.util.Branch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

import webtool.app.ProxyPreferences;
import webtool.app.WebtoolPreferences;

/**
 * The settings for checking for updates: the address of the update site, whether to check when
 * the application starts, and how to reach the site (directly, through the proxy given here, or
 * through the application's proxy settings).
 */
public class UpdatePreferences implements Branch, UpdatesPreferenceProvider {

    /** Connect directly */
    public static final int PROXY_NONE = 0;
    /** Connect through the proxy of these preferences */
    public static final int PROXY_OWN = 1;
    /** Connect through the application's proxy settings */
    public static final int PROXY_APPLICATION = 2;

    private static final int VERSION = 1;

    private String siteUrl = ""; //$NON-NLS-1$
    private boolean checkOnStartup = false;
    private int proxyProfile = PROXY_APPLICATION;
    private ProxyPreferences proxyPrefs;
    private transient WebtoolPreferences parent;

    public UpdatePreferences(WebtoolPreferences parent) {
        this.parent = parent;
    }

    public Branch getParentBranch() {
        return parent;
    }

    /**
     * Fills in the settings that are missing.
     */
    public void initialize() {
        if (siteUrl == null) {
            siteUrl = ""; //$NON-NLS-1$
        }
        if (proxyPrefs == null) {
            proxyPrefs = new ProxyPreferences(parent);
        }
    }

    public String getSiteUrl() {
        return siteUrl;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    public boolean isCheckOnStartup() {
        return checkOnStartup;
    }

    public void setCheckOnStartup(boolean checkOnStartup) {
        this.checkOnStartup = checkOnStartup;
    }

    /**
     * @return PROXY_NONE, PROXY_OWN or PROXY_APPLICATION
     */
    public int getProxyProfile() {
        return proxyProfile;
    }

    public void setProxyProfile(int proxyProfile) {
        this.proxyProfile = proxyProfile;
    }

    /**
     * @return the proxy used with PROXY_OWN
     */
    public ProxyPreferences getProxyPrefs() {
        initialize();
        return proxyPrefs;
    }

    public static UpdatePreferences readFrom(SerializationInput in, WebtoolPreferences parent)
            throws IOException, ClassNotFoundException {
        UpdatePreferences prefs = new UpdatePreferences(parent);
        int version = in.readIntVersion();
        switch (version) {
        case VERSION:
            prefs.siteUrl = in.readUTF("siteUrl"); //$NON-NLS-1$
            prefs.checkOnStartup = in.readBoolean("checkOnStartup"); //$NON-NLS-1$
            prefs.proxyProfile = in.readInt("proxyProfile"); //$NON-NLS-1$
            prefs.proxyPrefs = ProxyPreferences.readFrom(in, parent);
            break;
        default:
            throw new UnsupportedVersion(version);
        }
        return prefs;
    }

    public void writeOn(SerializationOutput out) throws IOException {
        initialize();
        out.writeIntVersion(VERSION);
        out.writeUTF(siteUrl, "siteUrl"); //$NON-NLS-1$
        out.writeBoolean(checkOnStartup, "checkOnStartup"); //$NON-NLS-1$
        out.writeInt(proxyProfile, "proxyProfile"); //$NON-NLS-1$
        proxyPrefs.writeOn(out);
    }
}
