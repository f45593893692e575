package webtool.test.wizard.mq;

import com.ellelia.gui.WizardModel;
import com.ellelia.gui.WizardModelState;
import com.ellelia.net.TransportMonitor;
import com.ellelia.net.mq.MQMonitorFactory;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.DetailedMessageException;

import java.util.Arrays;
import java.util.List;

import webtool.test.wizard.TestSuiteWizardModel;

/**
 * The SOAtest and Virtualize MQ source page subclass that ensures that
 * client has valid settings and enables advancement onto the next page.
 * 
 *
 */
public abstract class AbstractMQSourceState extends MQBaseSourceState
{
    private final MQMonitoringState nextState;

    /**
     * Creates an MQ source state and initializes it with the specified model.
     * 
     * @param model model that contains wizard model states, one of which is this state
     * @param previousState previous state in the wizard model
     */
    public AbstractMQSourceState (TestSuiteWizardModel model, WizardModelState previousState)
    {
        // The superclass constructor has already created the MQ options, so getMQOptions() is
        // non-null here.
        super(model, previousState);
        // The monitoring state shares this page's options object, so proxy settings entered here
        // reach the monitor and the captured traffic.
        this.nextState = new MQMonitoringState (model, this, getMQOptions());
        // getName() is final in MQBaseSourceState and returns a constant, so calling it during
        // construction does not depend on subclass fields.
        nextState.setName (getName());
    }

    /**
     * Cannot finish.
     */
    public boolean canFinish()
    {
        return false;
    }

    /**
     * Returns a string which describes this state.
     * @return A string which describes this state.
     */
    public abstract String getDescription();

    /**
     * Returns the next state in the wizard model.
     * @return The next state in the wizard model.
     */
    public WizardModelState getNext()
    {
        return nextState;
    }

    /**
     * Determines if the wizard has a next step.
     * @return True if the wizard has a next step.
    *  */
    public boolean hasNext()
    {
        // Advancing is allowed only once the proxy settings report themselves ready.
        return getMQOptions().getProxySettings().isReady();
    }

    /**
     * Creates a message handler in preperation for the next step,
     * and signifies that the message handler is ready to receive
     * messages.
     * 
     * @return True if the proceeding state should be entered.
     */
    public boolean preNext()
    {
        // If the superclass refuses, no monitor is created.
        if (!super.preNext())
        {
            return false;
        }
        try
        {
            TransportMonitor monitor =
                MQMonitorFactory.createMQMessageHandler (AppPreferenceProvider.getSystemPropertiesPreferenceProvider().getClassLoader(),
                    getMQOptions().getProxySettings(), true);
            // The monitor is attached to the next state before listening starts, so that state
            // owns the running monitor.
            nextState.setMonitor (monitor);
            nextState.getMonitor().startListening();
            return true;
        }
        catch (DetailedMessageException e)
        {
            // String.valueOf keeps a null message from failing here; it becomes the text "null".
            // The detailed message follows on a new line.
            String errorMessage =
                new StringBuilder(String.valueOf(e.getMessage()))
                .append("\n") //$NON-NLS-1$
                .append(e.getDetailedMessage())
                .toString();
            AppLogger.showMessage(errorMessage, 0);
            AppLogger.logException(e);
            // Returning false keeps the wizard on this page. Exceptions other than
            // DetailedMessageException are not caught and propagate to the caller.
            return false;
        }
    }

    /**
     * Pass the assigned options to the wizard.
     */
    public void execute()
    {
        super.execute();
        WizardModel model = getWizardModel();
        // The options are published only when the model is a TestSuiteWizardModel; for any other
        // model, nothing is set.
        if (model instanceof TestSuiteWizardModel)
        {
            ((TestSuiteWizardModel) model).setSourceOptions (getMQOptions());
        }
    }

    /**
     * @see webtool.test.wizard.TestSuiteSourceState#getFeatureSet()
     */
    public List<String> getFeatureSet()
    {
        return Arrays.asList(new String[]{"soa"}); //$NON-NLS-1$
    }
}
