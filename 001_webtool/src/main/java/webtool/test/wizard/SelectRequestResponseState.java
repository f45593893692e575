/*
 * Implements a wizard step where the user picks request/response pairs from a recorded traffic
 * file. getRequestResponsePairs walks back through earlier states to the nearest
 * TrafficSourceState, reads its file name, encoding and provider, and loads the pairs through one
 * of three provider types. The chosen pairs are held here through the setter and copied into
 * ImportFromTrafficFileOptions when the state executes. A static flag, combined with
 * Innovation.isEnabled, reports whether the step is enabled.
 */
package webtool.test.wizard;

import com.ellelia.gui.WizardModelState;
import com.ellelia.net.traffic.HTTPTrafficProvider;
import com.ellelia.net.traffic.IInvocation;
import com.ellelia.net.traffic.TrafficProvider;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import webtool.messaging.JMSVirtualizeTrafficProvider;
import webtool.messaging.mq.MQTrafficProvider;
import webtool.util.Innovation;

public class SelectRequestResponseState extends WizardModelState {
    /**
     * Static, so setEnabled affects every instance and all later getEnabled calls.
     */
    private static boolean enabled = false;
    private List<IInvocation> selectedRequestResponsePairs;
    private final TestSuiteWizardModel model;

    public static boolean getEnabled() {
        // Both conditions must hold; setting the flag to true has no effect while
        // Innovation.isEnabled returns false.
        if (Innovation.isEnabled() && enabled) {
            return true;
        }
        return false;
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public SelectRequestResponseState(TestSuiteWizardModel model, WizardModelState previousState) {
        super(previousState);
        this.model = model;
    }

    public String getName() {
        return "Select Request/Reponse nodes";
    }

    public boolean canFinish() {
        // Finishing is allowed only when no next state exists, so it is the exact opposite of
        // hasNext.
        return !hasNext();
    }

    public void finish() {
        super.finish();
        if (this.model != null) this.model.finish();
    }

    public void execute() {
        super.execute();

        if (this.model != null) {
            SourceOptions sourceOptions = this.model.getSourceOptions();
            if (sourceOptions instanceof ImportFromTrafficFileOptions) {
                ImportFromTrafficFileOptions trafficOptions = (ImportFromTrafficFileOptions)sourceOptions;
                // Only traffic-file imports receive the selection; other source options are left
                // untouched, and the value stored may be null if no pairs were ever set.
                trafficOptions.setSelectedMessages(this.selectedRequestResponsePairs);
            }
        }
    }

    public boolean hasNext() {
        Vector<WizardModelState> states = this.getNextStates();
        if (states != null) {
            return !states.isEmpty();
        }
        return false;
    }

    public WizardModelState getNext() {
        Vector<WizardModelState> states = this.getNextStates();
        if (states != null && !states.isEmpty()) {
            // With several next states, only the first one is ever returned.
            return states.firstElement();
        }
        return null;
    }

    public String getHelpContextId() {
        return null;
    }

    /**
     * The warning suppression covers returning the raw Collections.EMPTY_LIST as a
     * List<IInvocation>.
     */
    @SuppressWarnings("unchecked")
    public  List<IInvocation> getRequestResponsePairs() throws InterruptedException, IOException {
        // retrieve selected name of sample traffic file from the previous steps state
        TrafficSourceState trafficState = null;
        WizardModelState back = this.getBack();
        // Takes the nearest TrafficSourceState going backwards; states of other types in between
        // are skipped.
        while(back != null) {
            if (back instanceof TrafficSourceState) {
                trafficState = (TrafficSourceState)back;
                break;
            }
            back = back.getBack();
        }
        if (trafficState != null) {
            String trafficFileName = trafficState.getOptions().getTrafficFile();
            String charEncoding = trafficState.getOptions().getCharEncoding();
            File trafficFile = new File(trafficFileName);
            // A missing file, a missing traffic state or a provider of any other type all fall
            // through to the empty list.
            if (trafficFile.exists()) {
                TrafficProvider trafficProvider = trafficState.getOptions().getTrafficProvider();
                if (trafficProvider instanceof HTTPTrafficProvider) {
                    HTTPTrafficProvider httpProvider = (HTTPTrafficProvider)trafficProvider;
                    // The HTTP provider is read through getMessages, while the JMS and MQ
                    // providers use getInvocations; all three receive the same file and encoding.
                    return httpProvider.getMessages(trafficFile, charEncoding);
                } else if (trafficProvider instanceof JMSVirtualizeTrafficProvider) {
                    JMSVirtualizeTrafficProvider jmsProvider = (JMSVirtualizeTrafficProvider)trafficProvider;
                    return jmsProvider.getInvocations(trafficFile, charEncoding);
                } else if (trafficProvider instanceof MQTrafficProvider) {
                    MQTrafficProvider mqProvider = (MQTrafficProvider)trafficProvider;
                    return mqProvider.getInvocations(trafficFile, charEncoding);
                }
            }
        }
        // Collections.EMPTY_LIST cannot be modified, so callers must not add to the list returned
        // in the fallback case.
        return Collections.EMPTY_LIST;
    }

    public void setSelectedRequestResponsePairs(List<IInvocation> selectedRequestResponsePairs) {
        this.selectedRequestResponsePairs = selectedRequestResponsePairs;
    }

    public List<IInvocation> getSelectedRequestResponsePairs() {
        return selectedRequestResponsePairs;
    }
}
