/*
 * Wizard state where the user picks service assets found in a registry; it holds both the list
 * offered for selection and the chosen assets. populateServices fills the list by key or by name
 * search, and the panel stores the selection. preNext or finish then reads the WSDL URL and key of
 * the first selected asset. For test-suite wizards, execute passes the selection and key on as
 * source options. The registry client is shared with the state that created this one and is closed
 * on finish or cancel.
 */
package webtool.test.wizard.softwareag;

import com.ellelia.gui.WizardModel;
import com.ellelia.gui.WizardModelState;
import com.ellelia.policy.RegistryAsset;
import com.ellelia.util.AppLogger;

import java.util.Vector;

import webtool.app.WebtoolConstants;
import webtool.softwareag.registry.Constants;
import webtool.softwareag.registry.ServiceDescription;
import webtool.softwareag.registry.SoftwareAGClientException;
import webtool.softwareag.registry.SoftwareAgRegistry;
import webtool.test.TestConstants;
import webtool.test.wizard.AbstractRegistryState;
import webtool.test.wizard.RegistryErrorObservable;
import webtool.test.wizard.RegistryState;
import webtool.test.wizard.ReportRegistryWizardModel;
import webtool.test.wizard.SourceOptions;
import webtool.test.wizard.TestSuiteWizardModel;

/**
 * The state that corresponds to a CentraSite panel where the user selects service assets.
 */
public class SoftwareAGAssetsState extends AbstractRegistryState implements RegistryState, Constants {
    final String STR_ERROR = WebtoolConstants.get("error"); //$NON-NLS-1$

    private static final String STR_DESCRIPTION = WebtoolConstants.get("available.web.service.assets"); //$NON-NLS-1$

    /**
     * Selected asset(s) for test generation/report publishing.
     */
    private ServiceDescription[] selectedAssets;

    private String wsdl;

    private String key;

    private Vector availAssets;
    private SoftwareAgRegistry registry;

    public SoftwareAGAssetsState(ReportRegistryWizardModel model, RegistryErrorObservable errorObservable) {
        // Creates a state with no previous state and no registry; setRegistry must be called
        // before populateServices, finish or cancel, which all use it.
        this(model, null, null, errorObservable);
    }

    public SoftwareAGAssetsState(WizardModel model, WizardModelState previousState, SoftwareAgRegistry registry,
            RegistryErrorObservable errorObservable) {
        super(errorObservable, previousState);
        setWizardModel(model);
        setIconName("CentraSite"); //$NON-NLS-1$
        setRegistry(registry);
    }

    public String getName() {
        return "CentraSite\u2122 (plug-in provided by Software AG)"; //$NON-NLS-1$
    }

    public String getDescription() {
        return STR_DESCRIPTION;
    }

    /**
     * Finishing is allowed once at least one asset is selected.
     */
    public boolean canFinish() {
        if (selectedAssets != null && selectedAssets.length > 0)
            return true;
        return false;
    }

    public void execute() {
        super.execute();
        if (getWizardModel() instanceof TestSuiteWizardModel) {
            // The key used here is the one set by initWsdlAndKey, so preNext or finish must have
            // run first for it to be non-null.
            SourceOptions source = new CreateFromCentraSiteOptions((RegistryAsset[])(Object)selectedAssets, key);
            ((TestSuiteWizardModel)getWizardModel()).setSourceOptions(source);
        }
    }

    public void finish() {

        // Only test-suite wizards act on finish; for other models nothing is finished or closed
        // here.
        if (getWizardModel() instanceof TestSuiteWizardModel) {
            try {
                // The wizard finishes only when a WSDL URL was found; in either case the registry
                // is closed in the finally block.
                if (initWsdlAndKey()) {
                    getWizardModel().finish();
                }
            } catch (SoftwareAGClientException e) {
                errorAlert(TestConstants.get("failed.wsdl.service.compound", e.getMessage())); //$NON-NLS-1$
                AppLogger.logException(e);
            } finally {
                try {
                    registry.close();
                } catch (SoftwareAGClientException e) {
                    AppLogger.logException(e);
                }
            }
        }
    }

    public boolean preNext() {
        boolean ret = true;
        // Moving on needs the superclass check and a non-empty selection; for models other than
        // test-suite wizards, nothing else is checked.
        if (!super.preNext() || selectedAssets == null || selectedAssets.length == 0) {
            ret = false;
        } else if (getWizardModel() instanceof TestSuiteWizardModel) {
            try {
                ret = initWsdlAndKey();
            } catch (SoftwareAGClientException e) {
                errorAlert(TestConstants.get("failed.wsdl.service.compound", e.getMessage())); //$NON-NLS-1$
                AppLogger.logException(e);
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Uses only the first selected asset. Returns false and alerts the user when that asset has no
     * WSDL URL, but the key is still recorded in that case.
     */
    private boolean initWsdlAndKey() throws SoftwareAGClientException {
        boolean ret = true;
        selectedAssets[0].initWsdlUrlCache();
        wsdl = selectedAssets[0].getWsdlUrl();
        if (wsdl == null) {
            ret = false;
            errorAlert(TestConstants.get("failed.wsdl.service")); //$NON-NLS-1$
        }
        key = selectedAssets[0].getUddiKey();
        return ret;
    }

    public WizardModelState getNext() {
        return null;
    }

    public boolean hasNext() {
        // this is a final state
        return false;
    }

    public Vector getAssetDescriptios() {
        return availAssets;
    }

    public void setAssetDescriptios(Vector descriptions) {
        availAssets = descriptions;
    }

    /**
     * Copies the panel's selection into a typed array; an element that is not a ServiceDescription
     * makes arraycopy throw ArrayStoreException.
     */
    public void setSelectedAssetDescriptios(Object[] descriptions) {
        ServiceDescription[] ret = new ServiceDescription[descriptions.length];
        System.arraycopy(descriptions, 0, ret, 0, ret.length);
        selectedAssets = ret;
    }

    public void cancel() {
        super.cancel();
        try {
            registry.close();
        } catch (SoftwareAGClientException e) {
            AppLogger.logException(e);
        }
    }

    public void setRegistry(SoftwareAgRegistry reg) {
        registry = reg;
    }

    /**
     * The key flag chooses an exact key lookup, giving zero or one result, or a search by name. An
     * empty result shows an alert for that mode and returns false; a registry exception is only
     * logged and also returns false. The parameter key hides the field of the same name. On
     * success the list replaces the available assets.
     */
    public boolean populateServices(String query, boolean key) {
        try {
            Vector services;
            if (key) {
                ServiceDescription desc = registry.getServiceByKey(query);
                services = new Vector();
                if (desc != null) {
                    services.add(desc);
                }
            } else {
                services = registry.searchServicesByName(query);
            }
            if (services.size() == 0) {
                if (key) {
                    errorAlert(TestConstants.get("no.services.matching.key.found.compound")); //$NON-NLS-1$
                    return false;
                }
                errorAlert(TestConstants.get("no.services.matching.found")); //$NON-NLS-1$
                return false;
            }
            setAssetDescriptios(services);
            return true;
        } catch (SoftwareAGClientException e) {
            AppLogger.logException(e);
            return false;
        }
    }

    public String getHelpContextId() {
        return "soatest_centrasite_context_id"; //$NON-NLS-1$
    }

}
