/*
 * Swing panel that edits the WCF client credentials held in a WcfSecurityProperties object, with
 * one bordered group each for username/password, HTTP digest, Windows and peer mesh credentials,
 * plus an optional link that opens the Windows certificate manager. The constructor must call
 * initControls before laying anything out, because layout reads the borders, labels and value
 * controls that initControls creates from the current property values and the data source user
 * found up the branch chain. The digest group is shown only when the transport control found on
 * that chain reports the WCF HTTP protocol, but its controls are always built. apply, setEnabled
 * and updateColumnNames each fan out to every value control, digest ones included, so a shown and
 * a hidden digest group behave alike.
 */
package webtool.messaging;

import com.ellelia.data.DataSourceChangedListener;
import com.ellelia.data.ToolControlDataSourceUser;
import com.ellelia.gui.Applyable;
import com.ellelia.swing.DisableableTitledBorder;
import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import webtool.data.ParameterizedValueControl;
import webtool.gui.RunnableLinkLabel;

public class WcfSecurityPropertiesControl extends JPanel implements Applyable, DataSourceChangedListener {



    /**
     * Leading backslashes let these suffixes be appended straight to the System32 path from
     * getSystem32.
     */
    private static final String MMC_EXE = "\\mmc.exe";
    private static final String CMD_EXE = "\\cmd.exe";
    private static final String CERTMGR_MSC = "\\CERTMGR.MSC";

    /**
     * getSystem32 runs once per constant during class initialisation, so an environment lookup
     * failure is logged up to three times and each path then falls back to the fixed
     * C:\Windows\System32 location.
     */
    private static final String CERTIFICATE_MANAGER_LOCATION = getSystem32() + MMC_EXE;
    private static final String CMD_LOCATION = getSystem32() + CMD_EXE;
    private static final String CERTMGR_MSC_LOCATION = getSystem32() + CERTMGR_MSC;

    private static final String USERNAME = "Username";
    private static final String PASSWORD = "Password";
    private static final String DOMAIN = "Domain";
    private static final String MESH_PASSWORD = "MeshPassword";
    
    /**
     * Each readable title below is paired with a fully qualified .NET type name; the title becomes
     * the group border and the type name the group tooltip.
     */
    private static final String USERNAME_PASSWORD_CREDENTIAL = "Username Password Credential";
    private static final String USERNAMEPASSWORDCLIENTCREDENTIAL = "System.ServiceModel.Security.UserNamePasswordClientCredential";
    private static final String HTTP_DIGEST_CREDENTIAL = "Http Digest Credential";
    private static final String HTTPDIGESTCLIENTCREDENTIAL = "System.ServiceModel.Security.HttpDigestClientCredential";
    private static final String WINDOWS_CREDENTIAL = "Windows Credential";
    private static final String WINDOWSCLIENTCREDENTIAL = "System.ServiceModel.Security.WindowsClientCredential";
    private static final String PEER_CREDENTIAL = "Peer Credential";
    private static final String PEERCREDENTIAL = "System.ServiceModel.Security.PeerCredential";
    
    private static final String OPEN_CERTIFICATE_MANAGER = "Open Certificate Manager";


    /**
     * Source of every initial value and the target that the value controls write to in apply.
     */
    private WcfSecurityProperties securityProperties;
    /**
     * Searched with BranchUtil for the data source user and for the transport control; it is not
     * changed after construction.
     */
    private Branch parentBranch;
    
    private DisableableTitledBorder usernameBorder;
    private DisableableTitledBorder digestBorder;
    private DisableableTitledBorder windowsBorder;
    private DisableableTitledBorder peerBorder;

    private JLabel userNameLabel;
    private JLabel passwordLabel;

    private JLabel digestUserNameLabel;
    private JLabel digestPasswordLabel;
    private JLabel digestDomainLabel;

    private JLabel windowsUserNameLabel;
    private JLabel windowsPasswordLabel;
    private JLabel windowsDomainLabel;
    
    private JLabel peerMeshPasswordLabel;

    private ParameterizedValueControl userNameValueControl;
    private ParameterizedValueControl passwordValueControl;

    private ParameterizedValueControl digestUserNameValueControl;
    private ParameterizedValueControl digestPasswordValueControl;
    private ParameterizedValueControl digestDomainValueControl;

    private ParameterizedValueControl windowsUserNameValueControl;
    private ParameterizedValueControl windowsPasswordValueControl;
    private ParameterizedValueControl windowsDomainValueControl;
    
    private ParameterizedValueControl peerMeshPasswordValueControl;

    /**
     * Stays null when the certificate manager executables are not found, so every use is
     * null-checked.
     */
    private RunnableLinkLabel certificateManagerLinkLabel;
    
    public WcfSecurityPropertiesControl(WcfSecurityProperties config, Branch parentBranch) {
        super(new GridBagLayout());
        securityProperties = config;
        this.parentBranch = parentBranch;
        initControls();
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(0, 0, 0, 0);
        c.weightx = 1;
        // REMAINDER ends the row after each add, so the link and each credential group stack
        // vertically, one per row.
        c.gridwidth = GridBagConstraints.REMAINDER;
        
        if (certificateManagerLinkLabel != null) {
            // NONE with CENTER keeps the link at its natural size in the middle of the row, while
            // the groups below switch to HORIZONTAL fill so they stretch to full width.
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.CENTER;
            add(certificateManagerLinkLabel, c);
        }

        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        add(getAuthControl(
                new ParameterizedValueControl[] { userNameValueControl, passwordValueControl },
                new JLabel[] { userNameLabel, passwordLabel },
                usernameBorder, USERNAMEPASSWORDCLIENTCREDENTIAL), c);
        // When no transport control is found, isHttp returns false and the digest group is left
        // out of the layout.
        if (isHttp()) {
            add(getAuthControl(
                    new ParameterizedValueControl[] { digestUserNameValueControl, digestPasswordValueControl,
                            digestDomainValueControl },
                    new JLabel[] { digestUserNameLabel, digestPasswordLabel, digestDomainLabel },
                    digestBorder, HTTPDIGESTCLIENTCREDENTIAL), c);
        }
        add(getAuthControl(
                new ParameterizedValueControl[] { windowsUserNameValueControl,
                        windowsPasswordValueControl, windowsDomainValueControl },
                new JLabel[] {windowsUserNameLabel, windowsPasswordLabel, windowsDomainLabel },
                windowsBorder, WINDOWSCLIENTCREDENTIAL), c);
        add(getAuthControl(
                new ParameterizedValueControl[] { peerMeshPasswordValueControl },
                new JLabel[] {peerMeshPasswordLabel }, 
                peerBorder, PEERCREDENTIAL), c);
        
    }

    
    private void initControls() {
        // Found once here and shared by every value control; the password-style controls are given
        // only its column names, not the user itself.
        ToolControlDataSourceUser user = (ToolControlDataSourceUser) BranchUtil.getBranch(parentBranch, ToolControlDataSourceUser.class);

        usernameBorder = new DisableableTitledBorder(USERNAME_PASSWORD_CREDENTIAL);
        digestBorder = new DisableableTitledBorder(HTTP_DIGEST_CREDENTIAL);
        windowsBorder = new DisableableTitledBorder(WINDOWS_CREDENTIAL);
        peerBorder = new DisableableTitledBorder(PEER_CREDENTIAL);

        userNameLabel = new JLabel(USERNAME);
        passwordLabel = new JLabel(PASSWORD);

        digestUserNameLabel = new JLabel(USERNAME);
        digestPasswordLabel = new JLabel(PASSWORD);
        digestDomainLabel = new JLabel(DOMAIN);

        windowsUserNameLabel = new JLabel(USERNAME);
        windowsPasswordLabel = new JLabel(PASSWORD);
        windowsDomainLabel = new JLabel(DOMAIN);
        
        peerMeshPasswordLabel = new JLabel(MESH_PASSWORD);

        userNameValueControl = new ParameterizedValueControl(
                securityProperties.getBasicUserName(), user);
        // Password-style fields (basic, digest, Windows and mesh password) are built from the
        // column name list with a true flag, unlike the username and domain fields.
        passwordValueControl = new ParameterizedValueControl(
                securityProperties.getBasicPassword(), user.getColumnNames(), true);

        digestUserNameValueControl = new ParameterizedValueControl(
                securityProperties.getHttpDigestUserName(), user);
        digestPasswordValueControl = new ParameterizedValueControl(
                securityProperties.getHttpDigestPassword(), user.getColumnNames(), true);
        digestDomainValueControl = new ParameterizedValueControl(
                securityProperties.getHttpDigestDomain(), user);

        windowsUserNameValueControl = new ParameterizedValueControl(
                securityProperties.getWindowsUserName(), user);
        windowsPasswordValueControl = new ParameterizedValueControl(
                securityProperties.getWindowsPassword(), user.getColumnNames(), true);
        windowsDomainValueControl = new ParameterizedValueControl(
            securityProperties.getWindowsDomain(), user);
        
        peerMeshPasswordValueControl = new ParameterizedValueControl(
            securityProperties.getPeerMeshPassword(), user.getColumnNames(), true);

        // Created last; the constructor checks it for null before adding it.
        certificateManagerLinkLabel = createCertificateManagerLinkLabel();
    }

    // Builds a bordered panel with one label/value row per control
    private JPanel getAuthControl(ParameterizedValueControl[] parameterizedValueControls, JLabel[] labels, 
                                  TitledBorder border, String toolTipText) {
        // Expects labels to have at least as many entries as the controls array, since labels[i]
        // is read for each control index.
        JPanel ret = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(1,1,1,1);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        c.gridy = 0;
        for (int i = 0; i < parameterizedValueControls.length; i++) {
            // The row index moves only after the first pair, so with three controls the rows are
            // 0, 1 and 2.
            if (i != 0) {
                c.gridy++;
            }
            // The label takes one column with no extra width and the value control takes the rest
            // of the row with all spare width, so field widths follow the panel width.
            c.gridwidth = 1;
            c.weightx = 0;
            ret.add(labels[i], c);
            c.weightx = 1;
            c.gridwidth = GridBagConstraints.REMAINDER;
            ret.add(parameterizedValueControls[i], c);
        }
        ret.setBorder(border);
        // The .NET credential type name appears as the tooltip for the whole group.
        ret.setToolTipText(toolTipText);
        return ret;
    }
    
    private boolean isHttp() {
        boolean ret = false;
        TransportPropertiesControl control = (TransportPropertiesControl) BranchUtil.getBranch(parentBranch, TransportPropertiesControl.class);
        if (control != null) {
            // True only when the transport is exactly NETWCFHTTP; any other protocol hides the
            // digest group.
            ret = (control.getTransport() == Protocol.NETWCFHTTP);
        }
        return ret;
    }
    
    private RunnableLinkLabel createCertificateManagerLinkLabel() {
        RunnableLinkLabel ret = null;
        // Both mmc.exe and cmd.exe must exist under System32; if either is absent the method
        // returns null and no link is shown.
        if (new File(CERTIFICATE_MANAGER_LOCATION).exists() && new File(CMD_LOCATION).exists()) {
            ret = new RunnableLinkLabel(OPEN_CERTIFICATE_MANAGER, new Runnable() {
                
                private static final String SLASH_C = " /c \"";

                @Override
                public void run() {
                    Process process = null;
                    try {
                        // With SystemRoot set to C:\Windows this runs C:\Windows\System32\cmd.exe
                        // /c "C:\Windows\System32\mmc.exe" C:\Windows\System32\CERTMGR.MSC,
                        // quoting the mmc path and passing the snap-in file as its argument.
                        process = Runtime.getRuntime().exec(CMD_LOCATION + SLASH_C + CERTIFICATE_MANAGER_LOCATION + "\" " + CERTMGR_MSC_LOCATION);
                    }
                    catch (IOException ioe) {
                        Logger.getLogger().warn(ioe);
                        // The finally block still runs after this return, but process is null
                        // then, so nothing is closed.
                        return;
                    }
                    finally {
                        // The child's three streams are closed right after launch without waiting
                        // for it to finish, so the Swing thread is not held while the console
                        // runs.
                        if (process != null) {
                            close(process.getInputStream());
                            close(process.getOutputStream());
                            close(process.getErrorStream());
                        }
                        
                    }
                }
                
                // Logs a close failure rather than throwing, so a failure on one stream does not
                // stop the remaining streams from being closed.
                void close(InputStream stream) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        Logger.getLogger().warn(e);
                    }
                }
                
                void close(OutputStream stream) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        Logger.getLogger().warn(e);
                    }
                }



            }) ;
        }
        return ret;
    }

    /**
     * Find the system32 folder
     * @return the path to System32 folder, such as C:\Windows\System32
     */
    private static String getSystem32() {
        final String GETENV = "getenv";
        final String SYSTEM_ROOT = "SystemRoot";
        final String SYSTEM32 = "\\System32";
        final String C_WINDOWS_SYSTEM32 = "C:\\Windows\\System32";
        
        String ret = null;
        
        try
        {
            // Looks up System.getenv(String) by reflection and invokes it statically; any
            // exception is logged and leaves ret null.
            Method m = System.class.getDeclaredMethod(GETENV, new Class[] {String.class});
            ret = (String) m.invoke(null, new Object[] {SYSTEM_ROOT});
        } catch (Exception e) {
            Logger.getLogger().warn(e);
        }
          
        // A set SystemRoot such as D:\Windows gives D:\Windows\System32; a missing variable or
        // failed lookup falls back to C:\Windows\System32.
        if (ret != null) {
            ret += SYSTEM32;
        } else {
            ret = C_WINDOWS_SYSTEM32;
        }
        return ret;

    }
    
    @Override
    public void apply() {
        // Every value control writes back, the digest ones included, even when the digest group is
        // not in the layout.
        userNameValueControl.apply();
        passwordValueControl.apply();

        digestUserNameValueControl.apply();
        digestPasswordValueControl.apply();
        digestDomainValueControl.apply();

        windowsUserNameValueControl.apply();
        windowsPasswordValueControl.apply();
        windowsDomainValueControl.apply();
        
        peerMeshPasswordValueControl.apply();
    }
    
    /* (non-Javadoc)
     * @see javax.swing.JComponent#setEnabled(boolean)
     */
    @Override
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);
        
        // Each border is given this panel along with the flag, while labels and value controls are
        // toggled directly.
        usernameBorder.setEnabled(this, enable);
        digestBorder.setEnabled(this, enable);
        windowsBorder.setEnabled(this, enable);
        peerBorder.setEnabled(this, enable);

        userNameLabel.setEnabled(enable);
        passwordLabel.setEnabled(enable);

        digestUserNameLabel.setEnabled(enable);
        digestPasswordLabel.setEnabled(enable);
        digestDomainLabel.setEnabled(enable);

        windowsUserNameLabel.setEnabled(enable);
        windowsPasswordLabel.setEnabled(enable);
        windowsDomainLabel.setEnabled(enable);

        peerMeshPasswordLabel.setEnabled(enable);
    
        userNameValueControl.setEnabled(enable);
        passwordValueControl.setEnabled(enable);

        digestUserNameValueControl.setEnabled(enable);
        digestPasswordValueControl.setEnabled(enable);
        digestDomainValueControl.setEnabled(enable);

        windowsUserNameValueControl.setEnabled(enable);
        windowsPasswordValueControl.setEnabled(enable);
        windowsDomainValueControl.setEnabled(enable);
        
        peerMeshPasswordValueControl.setEnabled(enable);

        // The link may not exist; see createCertificateManagerLinkLabel.
        if (certificateManagerLinkLabel != null) {
            certificateManagerLinkLabel.setEnabled(enable);
        }

    }

    /* (non-Javadoc)
     * @see com.ellelia.data.DataSourceChangedListener#updateColumnNames(com.ellelia.data.ToolControlDataSourceUser)
     */
    @Override
    public void updateColumnNames(ToolControlDataSourceUser user) {

        // Passes the new data source user to all nine value controls, including the password
        // fields that were first built from a column name list only.
        userNameValueControl.updateColumnNames(user);
        passwordValueControl.updateColumnNames(user);

        digestUserNameValueControl.updateColumnNames(user);
        digestPasswordValueControl.updateColumnNames(user);
        digestDomainValueControl.updateColumnNames(user);

        windowsUserNameValueControl.updateColumnNames(user);
        windowsPasswordValueControl.updateColumnNames(user);
        windowsDomainValueControl.updateColumnNames(user);

        peerMeshPasswordValueControl.updateColumnNames(user);

    }

    
}
