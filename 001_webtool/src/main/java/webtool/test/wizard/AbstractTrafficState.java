/*
 * Final wizard state of a traffic import. It has no next state and finishes the wizard model only
 * when the import options name a traffic file and hold messages.
 */
package webtool.test.wizard;

import com.ellelia.gui.WizardModelState;
import com.ellelia.util.StringUtil;

public abstract class AbstractTrafficState extends WizardModelState
    implements MonitoringState {

    private String name;
    
    protected final ImportFromProtocolOptions options;
    
    
    public AbstractTrafficState(TestSuiteWizardModel model, 
            WizardModelState previousState,
            ImportFromProtocolOptions options) {
        super(previousState);
        setWizardModel(model);
        this.options = options;
    }
    
    
    public String getName() {
        return name;
    }


    public void setName(String name) {
        this.name = name;
    }


    public abstract String getDescription();


    public boolean canFinish() {
        // Both conditions must hold: messages without a traffic file name, or a file name without
        // messages, keep Finish disabled.
        if (StringUtil.hasContent(options.getTrafficFile())
            && options.hasMessages()) {
            return true;
        } else {
            return false;
        }
    }


    public WizardModelState getNext() {
        return null;
    }
    
    
    public boolean hasNext() {
        return false;
    }


    public void finish() {
        // Checks canFinish again, so a finish request made while the options are incomplete does
        // nothing.
        if (canFinish()) {
            getWizardModel().finish();
        }
    }


    public ImportFromProtocolOptions getOptions() {
        return options;
    }


    public abstract String getHelpContextId();
    
}
