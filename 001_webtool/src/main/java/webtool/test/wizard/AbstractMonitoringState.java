/*
 * Wizard state that watches live traffic through a transport monitor and leads on to a traffic
 * state once messages have been captured. Moving forward is allowed only while the monitor holds
 * messages, and preNext then copies those messages into the import options. Executing, cancelling
 * or going back all stop the monitor first, so it does not keep listening after the state is left.
 * The monitor and next state are set from outside and must be present before the methods that use
 * them run.
 */
package webtool.test.wizard;

import com.ellelia.gui.WizardModelState;
import com.ellelia.net.TransportMonitor;

public abstract class AbstractMonitoringState extends WizardModelState
    implements MonitoringState {

    protected String name;
    
    protected TransportMonitor monitor;
    
    private final ImportFromProtocolOptions options;
    
    protected AbstractTrafficState nextState;
    
    
    public AbstractMonitoringState(TestSuiteWizardModel model, 
            WizardModelState previousState,
            ImportFromProtocolOptions options) {
        super(previousState);
        setWizardModel(model);
        this.options = options;
    }
    

    protected void setNextState(AbstractTrafficState nextState) {
        this.nextState = nextState;
    }

    
    public TransportMonitor getMonitor() {
        return monitor;
    }


    public void setMonitor(TransportMonitor monitor) {
        this.monitor = monitor;
    }


    public String getName() {
        return name;
    }


    public void setName(String name) {
        this.name = name;
        // Keeps the next state's name in step with this one, so nextState must already be set when
        // this is called.
        nextState.setName(name);
    }


    public abstract String getDescription();


    public boolean canFinish() {
        return false;
    }


    public void execute() {
    	monitor.stopListening();
    	super.execute();
    }
    
    
    public void cancel() {
    	monitor.stopListening();
    	super.cancel();
    }
    
    
    public WizardModelState getNext() {
        return nextState;
    }


    public boolean hasNext() {
        // A null monitor counts as having no messages, so the wizard cannot advance.
        if ((monitor != null) && monitor.hasMessages()) {
            return true;
        }

        return false;
    }

    
    public boolean preNext() {
    	boolean result = false;
    	// Messages are copied only when the superclass allows moving on; otherwise the options
    	// stay unchanged and false is returned.
    	if (super.preNext()) {
    		options.setMessages(monitor.getMessages());
    		result = true;
    	}
    	return result;
    }
    
    
    public WizardModelState getBack() {
    	monitor.stopListening();
    	return super.getBack();
    }
    
    
    public ImportFromProtocolOptions getOptions() {
        return options;
    }


    public abstract String getHelpContextId();
    
}
