/*
 * First registry step after connecting: holds the name query typed by the user and, on next, asks
 * the following asset state to search the registry with it. The constructor wraps the given
 * connection in a registry client and builds the asset state with that same client. A cancel here
 * therefore closes the registry that the next state also uses.
 */
package webtool.test.wizard.softwareag;

import com.ellelia.gui.WizardModel;
import com.ellelia.gui.WizardModelState;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Util;

import webtool.app.WebtoolConstants;
import webtool.softwareag.registry.CSConnection;
import webtool.softwareag.registry.Constants;
import webtool.softwareag.registry.SoftwareAGClientException;
import webtool.softwareag.registry.SoftwareAgRegistry;
import webtool.test.TestConstants;
import webtool.test.wizard.RegistryErrorObservable;
import webtool.test.wizard.RegistryState;

public class SoftwareAGQueryState extends WizardModelState implements Constants {

    private static final String STR_DESCRIPTION = TestConstants.get("provide.service.name.compound"); //$NON-NLS-1$

    final String STR_ERROR = WebtoolConstants.get("error"); //$NON-NLS-1$

    private SoftwareAgRegistry registry;

    private RegistryState nextState;

    /**
     * Default query sent to the name search when the user leaves the field unchanged.
     */
    private String query = "%"; //$NON-NLS-1$

    public SoftwareAGQueryState(WizardModel model, WizardModelState previousState, CSConnection con,
            RegistryErrorObservable errorObservable) {
        super(previousState);
        registry = new SoftwareAgRegistry(con);
        setIconName("CentraSite"); //$NON-NLS-1$
        setWizardModel(model);

        // The asset state is the only next state and is built once, so going back and forward
        // reuses it and its registry.
        SoftwareAGAssetsState assetsState = new SoftwareAGAssetsState(model, this, registry, errorObservable);
        nextState = assetsState;
        nextStates.add(assetsState);
    }

    public boolean canFinish() {
        return false;
    }

    public String getName() {
        return "CentraSite\u2122 (plug-in provided by Software AG)"; //$NON-NLS-1$
    }

    public String getDescription() {
        return STR_DESCRIPTION;
    }

    /**
     * Returns false, keeping the wizard on this step, when the search finds nothing or fails; the
     * search is always by name, never by key.
     */
    public boolean preNext() {
        if (!super.preNext()) {
            return false;
        }
        if (nextState instanceof SoftwareAGAssetsState) {
            SoftwareAGAssetsState next = (SoftwareAGAssetsState)nextState;
            return next.populateServices(query, false);
        } else {
            // should never happen
            AppLogger.firewall("Unexpected next state: " + Util.debug(nextState)); //$NON-NLS-1$
            return false;
        }
    }

    public WizardModelState getNext() {
        // nextState is always the asset state built in the constructor, so this cast holds.
        return (WizardModelState)nextState;
    }

    public boolean hasNext() {
        return true;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void cancel() {
        super.cancel();
        try {
            registry.close();
        } catch (SoftwareAGClientException e) {
            AppLogger.logException(e);
        }
    }

    public String getHelpContextId() {
        return "soatest_centrasite_context_id"; //$NON-NLS-1$
    }
}
