/*
 * Wizard step where the user gives a registry URL and credentials. On next it reconnects with the
 * current values and, for report wizards, has the next state look up the service by the model's
 * key. Credentials are read from and written to the application's registry preferences. The
 * connection object is created once and reused: each preNext closes it, updates URL, user and
 * password, then connects again.
 */
package webtool.test.wizard.softwareag;

import com.ellelia.gui.WizardModel;
import com.ellelia.gui.WizardModelState;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.preferences.SOARegistryPreferenceProvider;
import com.ellelia.proxy.ProxyAuthenticatorUtil;
import com.ellelia.util.AppLogger;

import javax.xml.stream.FactoryConfigurationError;

import webtool.app.WebtoolConstants;
import webtool.gui.URLWithAuthenticationPanel;
import webtool.softwareag.registry.CSConnection;
import webtool.softwareag.registry.Constants;
import webtool.softwareag.registry.SoftwareAGClientException;
import webtool.test.wizard.RegistryErrorObservable;
import webtool.test.wizard.RegistrySourceURLState;
import webtool.test.wizard.ReportRegistryWizardModel;

public class SoftwareAGSourceURLState extends RegistrySourceURLState implements Constants {

    private static final String STR_DESCRIPTION = WebtoolConstants.get("enforce.applied.policies"); //$NON-NLS-1$

    final String STR_ERROR = WebtoolConstants.get("error"); //$NON-NLS-1$

    private WizardModelState nextState;

    private CSConnection con;

    /**
     * Leaves con and nextState null, so preNext, cancel and getConnection need the other
     * constructor.
     */
    public SoftwareAGSourceURLState() {
    }

    public SoftwareAGSourceURLState(WizardModel model, WizardModelState previousState, RegistryErrorObservable errorObservable) {
        super(model, previousState, errorObservable);
        setWizardModel(model);
        // The connection takes the field values present at construction; preNext overwrites them
        // before each connect.
        con = new CSConnection(url, username, password);
        setIconName("CentraSite"); //$NON-NLS-1$
    }

    public String getName() {
        return "CentraSite\u2122 (plug-in provided by Software AG)"; //$NON-NLS-1$
    }

    public String getDescription() {
        return STR_DESCRIPTION;
    }

    public boolean preNext() {
        if (!super.preNext()) {
            return false;
        }
        try {
            // Any earlier connection is closed first, so repeated next clicks do not keep old
            // sessions; a close failure is only logged.
            con.close();
        } catch (SoftwareAGClientException e) {
            AppLogger.logException(e);
        }

        con.setQueryManagerURL(url);
        con.setUsername(username);
        con.setPassword(password);

        try {
            // proxy authenticators stay disabled while connecting
            ProxyAuthenticatorUtil.disableAuthenticators();

            con.connect();
            // For other next states or wizard models, the step succeeds once connect returns
            // without error.
            if (nextState instanceof SoftwareAGAssetsState && wizardModel instanceof ReportRegistryWizardModel) {
                SoftwareAGAssetsState next = (SoftwareAGAssetsState)nextState;
                return next.populateServices(((ReportRegistryWizardModel)wizardModel).getUddiServiceKey(), true);
            }
        } catch (SoftwareAGClientException e) {
            errorAlert(e.getMessage());
            AppLogger.logException(e);
            return false;
        } catch (Throwable e) {
            AppLogger.logException(e);
            // For an XML stream factory error the underlying cause is logged too, with a classpath
            // hint when instantiation failed.
            if(e instanceof FactoryConfigurationError) {
                FactoryConfigurationError factoryError = (FactoryConfigurationError) e;
                Exception cause = factoryError.getException();
                if(cause instanceof InstantiationException) {
                    AppLogger.firewall("\n\nIf you are running JRE 6 then make sure stax-api-1.0.1.jar is added as a bootstrap classpath entry"); //$NON-NLS-1$
                }
                if (cause != null) {
                    AppLogger.logException(cause);
                }
            }
            errorAlert(e.getMessage());
            return false;
        } finally {
            ProxyAuthenticatorUtil.enableAuthenticators();
        }
        return true;
    }

    public WizardModelState getNext() {
        return nextState;
    }

    public void cancel() {
        super.cancel();
        try {
            con.close();
        } catch (SoftwareAGClientException e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Builds the panel from the stored preferences, not from this state's current fields.
     */
    public URLWithAuthenticationPanel getPreferencesBasedPanel() {
        SOARegistryPreferenceProvider prefs = AppPreferenceProvider.getSOARegistryPreferenceProvider();
        return new URLWithAuthenticationPanel(prefs.getCentraSiteUrl(), prefs.getCentraSiteUsername(), prefs.getCentraSitePassword());
    }

    public void setIntoPreferences() {
        SOARegistryPreferenceProvider prefs = AppPreferenceProvider.getSOARegistryPreferenceProvider();
        prefs.setCentraSiteUrl(url);
        prefs.setCentraSiteUsername(username);
        prefs.setCentraSitePassword(password);
    }

    public CSConnection getConnection() {
        return con;
    }

    /**
     * Each call also adds the given state to nextStates, while nextState keeps only the latest
     * one.
     */
    public void setNextState(WizardModelState state) {
        nextState = state;
        nextStates.add(nextState);
    }

    public String getHelpContextId() {
        return "soatest_centrasite_context_id"; //$NON-NLS-1$
    }
}
