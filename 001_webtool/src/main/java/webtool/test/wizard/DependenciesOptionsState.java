/*
 * Final wizard step, where the user picks which dependent classes get templates. It can only go
 * back to the template step, and finishing hands off to the model. Its panel is built in the
 * constructor and rebuilt whenever the model reports that the chosen class changed.
 */
package webtool.test.wizard;

import com.ellelia.gui.WizardModelState;
import com.ellelia.gui.wizard.WizardContainer;
import com.ellelia.gui.wizard.WizardContainerFactory;

import webtool.app.WebtoolConstants;

public class DependenciesOptionsState extends WizardModelState{
	
	// text strings
	private static final String STR_DEPENDENCIES = WebtoolConstants.get("dependencies");
	private static final String STR_DESCRIPTION = WebtoolConstants.get("select.additional.class.dependencies");
 	
	private static final String ICON_NAME = "EJBTool";
	
	private DependenciesOptionsPanel dependenciesOptionsPanel;
	private DataSourceWizardModel model;

    public DependenciesOptionsState(DataSourceWizardModel model){
    	this.model = model;
    	dependenciesOptionsPanel = new DependenciesOptionsPanel(model);
		setIconName(ICON_NAME);
    }
	
    public String getName(){
        return STR_DEPENDENCIES;
    }
    
    public String getDescription(){
        return STR_DESCRIPTION;
    }
    
    /**
     * Finish is allowed only when the template page has a non-empty file and a non-empty class
     * name; the class selection on this page is not checked.
     */
    public boolean canFinish(){
		TemplateOptionsState state = model.getTemplateOptionsState();
		TemplateOptions options = state.getTemplateOptions();

		String file = options.getFile();
		String javaClass = options.getJavaClass();
		
		if(file == null || file.length() <= 0){
			return false;
		} else if(javaClass == null || javaClass.length() <= 0){
			return false;
		}
		
		return true;
    }
    
    public boolean hasPrevious(){
        return true;
    }
    
    public boolean hasNext(){
        return false;
    }
    
    public void finish(){
    	model.finish();
    }
    
    /**
     * A new panel, with every row ticked again, replaces the old one only when the class differs
     * from the last check. Otherwise the user's earlier ticks are kept.
     */
    public WizardContainer createContainer(WizardContainerFactory factory) {
    	if(model.classChanged()){
    		dependenciesOptionsPanel = new DependenciesOptionsPanel(model);
    	}
    	return dependenciesOptionsPanel;
    }

    public WizardModelState getNext(){
        return null;
    }  
    
    public WizardModelState getBack(){
        return model.getTemplateOptionsState();
    }  
    
    public DependenciesOptions getDependenciesOptions(){
    	// Goes through createContainer so the panel is rebuilt first if the class changed. The
    	// factory argument is not used there, so null is passed.
    	return ((DependenciesOptionsPanel)createContainer(null)).getDependenciesOptions();
    }
    
    public String getHelpContextId() {
    	return null;
	}
}
