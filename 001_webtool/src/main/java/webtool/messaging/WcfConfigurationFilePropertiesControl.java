/*
 * Shows a titled file chooser for a service configuration file, plus a link that launches an
 * editor executable when one is found on disk. The candidate editor paths are built once at class
 * load, from a system property and the program files directory, and the first path that exists is
 * used. apply() writes the chosen file, or null for empty text, into the shared
 * WcfConfigurationFileProperties. setEnabled switches the border, chooser and link together.
 */
package webtool.messaging;

import com.ellelia.file.BaseFile;
import com.ellelia.gui.Applyable;
import com.ellelia.swing.BaseLocationChooser;
import com.ellelia.swing.DisableableTitledBorder;
import com.ellelia.swing.FileInputControl;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.Branch;
import com.ellelia.util.ExtensionFileFilter;
import com.ellelia.util.RelativeLocation;
import com.ellelia.util.StringUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;

import javax.swing.JPanel;

import webtool.gui.RunnableLinkLabel;

public class WcfConfigurationFilePropertiesControl
extends JPanel
implements Applyable {

    public WcfConfigurationFilePropertiesControl( WcfConfigurationFileProperties aProperties, Branch aParent) {
        super( new GridBagLayout());
        configFileProperties = aProperties;
        parentBranch = aParent;
        // createFileInputControl reads configFileProperties and parentBranch, so those fields must
        // be set first.
        fic = createFileInputControl();
        serviceConfigEditorLinkLabel = createServiceConfigEditorLinkLabel();

        ficBorder = new DisableableTitledBorder( WcfConfigurationFilePropertiesControl.NL_WCF_CONFIGURATION_FILE);
        fic.setBorder( ficBorder);

        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets( 0, 0, 0, 0);

        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        c.weightx = 1.0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        add( fic, c);

        // The link is added only when an editor executable was found.
        if ( serviceConfigEditorLinkLabel != null) {
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.CENTER;
            add( serviceConfigEditorLinkLabel, c);
        }
    }

    private FileInputControl createFileInputControl() {
        // The chooser starts at the stored file and filters by the config extension.
        FileInputControl ret = new FileInputControl( configFileProperties.getServiceConfigFile(), parentBranch, "") {
            protected void configureChooser( BaseLocationChooser aChooser) {
                aChooser.setFileFilter( new ExtensionFileFilter( WcfConfigurationFilePropertiesControl.NL_CONFIG,
                    WcfConfigurationFilePropertiesControl.NL_WCF_SERVICE_CONFIGURATION));
            }

            protected String getTCMPath() {
                return null;
            }
        };

        return ret;
    }

    private RunnableLinkLabel createServiceConfigEditorLinkLabel() {
        RunnableLinkLabel ret = null;

        // The editor path is resolved once, when the control is built, and captured by the action.
        final String editorFileName = getServiceConfigEditorFileName();
        if ( editorFileName != null) {
            ret = new RunnableLinkLabel( WcfConfigurationFilePropertiesControl.NL_OPEN_SERVICE_CONFIGURATION_EDITOR,
                new Runnable() {
                    public void run() {
                        Process process = null;
                        try {
                            // With a file chosen, its absolute path is passed in double quotes as
                            // the editor's argument. Otherwise the editor starts with no file.
                            if ( StringUtil.hasContent( fic.getText())) {
                                process = Runtime.getRuntime().exec( editorFileName + " \"" + getSelectedFile() + "\"");
                            } else {
                                process = Runtime.getRuntime().exec( editorFileName);
                            }
                        } catch ( IOException ioe) {
                            Logger.getLogger().warn( ioe);
                        } finally {
                            // The action does not wait for the editor. It only closes the three
                            // pipes to the process, even when the exec call succeeded.
                            if ( process != null) {
                                close( process.getInputStream());
                                close( process.getOutputStream());
                                close( process.getErrorStream());
                            }
                        }
                    }

                    void close( InputStream aStream) {
                        try {
                            aStream.close();
                        } catch ( IOException ioe) {
                            Logger.getLogger().warn( ioe);
                        }
                    }

                    void close( OutputStream aStream) {
                        try {
                            aStream.close();
                        } catch ( IOException ioe) {
                            Logger.getLogger().warn( ioe);
                        }
                    }
                });
        }

        return ret;
    }

    /**
     * Scans the candidates in order and returns the first non-null path that exists. When none
     * exists it returns null, and no link is shown.
     */
    private static String getServiceConfigEditorFileName() {
        for ( int i = 0; i < WcfConfigurationFilePropertiesControl.SVCCONFIGEDITOR_LOCATIONS.length; ++i) {
            if ( WcfConfigurationFilePropertiesControl.SVCCONFIGEDITOR_LOCATIONS[ i] != null
            && new File( WcfConfigurationFilePropertiesControl.SVCCONFIGEDITOR_LOCATIONS[ i]).exists()) {
                return WcfConfigurationFilePropertiesControl.SVCCONFIGEDITOR_LOCATIONS[ i];
            }
        }

        return null;
    }

    /**
     * Looks up the ProgramFiles environment variable by reflection on System.getenv. Any exception
     * is logged, and a null or failed lookup falls back to the fixed default path.
     */
    private static String getProgramFiles() {
        final String NL_GETENV = "getenv";
        final String NL_PROGRAM_FILES = "ProgramFiles";
        final String NL_C_PROGRAM_FILES = "C:\\Program Files";

        String ret = null;

        try {
            Method m = System.class.getDeclaredMethod( NL_GETENV, new Class[] { String.class});
            ret = ( String)m.invoke( null, new Object[] { NL_PROGRAM_FILES});
        } catch ( Exception e) {
            Logger.getLogger().warn( e);
        }

        return ret != null ? ret : NL_C_PROGRAM_FILES;
    }

    private String getSelectedFile() {
        BaseLocation loc = fic.getSelectedFile();
        String ret = "";
        // Only BaseFile locations have a local path, so anything else yields an empty string.
        if ( loc != null && loc instanceof BaseFile) {
            ret = ( (BaseFile)loc).getFile().getAbsolutePath();
        }

        return ret;
    }

    /*
     * Implements Applyable.apply()
     */
    public void apply() {
        // Blank text stores null rather than an empty location.
        RelativeLocation loc = StringUtil.hasContent( fic.getText()) ? fic.createRelativeLocation() : null;
        configFileProperties.setServiceConfigFile( loc);
    }


    /*
     * Overrides JComponent.setEnabled(boolean).
     * Enables or disables the border, the file input control and the editor link together with the panel.
     */
    public void setEnabled( boolean aEnable) {
        super.setEnabled( aEnable);
        // The border keeps its own enabled state and is switched with this panel passed as the
        // component.
        ficBorder.setEnabled( this, aEnable);
        fic.setEnabled( aEnable);
        if ( serviceConfigEditorLinkLabel != null) {
            serviceConfigEditorLinkLabel.setEnabled( aEnable);
        }
    }

    /**
     * These fields are set by the constructor and are not replaced afterward.
     */
    private WcfConfigurationFileProperties configFileProperties;
    private Branch parentBranch;

    private DisableableTitledBorder ficBorder;
    private FileInputControl fic;

    private RunnableLinkLabel serviceConfigEditorLinkLabel;

    private static final String NL_SVCCONFIGEDITOR = "SvcConfigEditor";
    private static final String NL_SVCCONFIGEDITOR_PSDK61 = "\\Microsoft SDKs\\Windows\\v6.1\\bin\\SvcConfigEditor.exe";
    private static final String NL_SVCCONFIGEDITOR_PSDK6A = "\\Microsoft SDKs\\Windows\\v6.0A\\bin\\SvcConfigEditor.exe";
    private static final String NL_SVCCONFIGEDITOR_VS9 = "\\Microsoft Visual Studio 9\\Common7\\IDE\\svcconfigeditor.exe";
    private static final String NL_SVCCONFIGEDITOR_PSDK6 = "\\Microsoft SDKs\\Windows\\v6.0\\Bin\\SvcConfigEditor.exe";
    private static final String NL_SVCCONFIGEDITOR_VS8 = "\\Microsoft Visual Studio 8\\Common7\\IDE\\svcconfigeditor.exe";

    /**
     * Built once during class initialization. The SvcConfigEditor system property comes first and
     * may be null, followed by five fixed paths under the program files directory, each of which
     * calls getProgramFiles again.
     */
    private static final String[] SVCCONFIGEDITOR_LOCATIONS = new String[] {
        System.getProperty( WcfConfigurationFilePropertiesControl.NL_SVCCONFIGEDITOR),
        getProgramFiles() + WcfConfigurationFilePropertiesControl.NL_SVCCONFIGEDITOR_PSDK61,
        getProgramFiles() + WcfConfigurationFilePropertiesControl.NL_SVCCONFIGEDITOR_PSDK6A,
        getProgramFiles() + WcfConfigurationFilePropertiesControl.NL_SVCCONFIGEDITOR_VS9,
        getProgramFiles() + WcfConfigurationFilePropertiesControl.NL_SVCCONFIGEDITOR_PSDK6,
        getProgramFiles() + WcfConfigurationFilePropertiesControl.NL_SVCCONFIGEDITOR_VS8
    };

    private static final String NL_WCF_CONFIGURATION_FILE = "WCF Client Configuration File";
    private static final String NL_OPEN_SERVICE_CONFIGURATION_EDITOR = "Open Service Configuration Editor";
    private static final String NL_CONFIG = "config";
    private static final String NL_WCF_SERVICE_CONFIGURATION = "WCF Configuration File";
}
