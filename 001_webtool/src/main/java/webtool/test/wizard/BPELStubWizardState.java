/*
 * Terminal wizard state for a new BPEL stub. Its name, description and icon come from
 * TestConstants, it keeps the Test it was made for, and it shows a BPELStubWizardPanel as its
 * page.
 */
package webtool.test.wizard;

import com.ellelia.gui.TerminalWizardState;
import com.ellelia.gui.wizard.WizardContainer;
import com.ellelia.gui.wizard.WizardContainerFactory;

import webtool.test.Test;
import webtool.test.TestConstants;

public class BPELStubWizardState extends TerminalWizardState  {
    private static final String STR_NEW_BPEL_STUB = TestConstants.get("new.bpel.stub");
    private static final String STR_NEW_BPEL_STUB_DESC = TestConstants.get("new.bpel.stub.desc");
    private static final String NL_ICON = "TestClient";
    
    private Test test;
    
    public BPELStubWizardState(Test test) {
        super(STR_NEW_BPEL_STUB, STR_NEW_BPEL_STUB_DESC, NL_ICON);
        this.test = test;
    }

    @Override
    public WizardContainer createContainer(WizardContainerFactory factory) {
        return new BPELStubWizardPanel(this);
    }
    
    @Override
    public void execute() {
        
    }
}
