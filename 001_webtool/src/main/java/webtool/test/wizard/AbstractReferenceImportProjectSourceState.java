/*
 * Final wizard page for choosing an import source. It holds a name, description, file extension
 * and icon fixed at construction, plus a location set later. Finishing is possible only once a
 * location is set, there is no next page, and finish simply runs execute.
 */
package webtool.test.wizard;

import com.ellelia.gui.WizardModelState;
import com.ellelia.util.RelativeLocation;

public abstract class AbstractReferenceImportProjectSourceState extends
		WizardModelState {

	private String name;
	private String description;
	private String extension;
	private RelativeLocation location;
	
	
	public AbstractReferenceImportProjectSourceState(String name, 
		    String description, String iconName, String extension) {
		this.name = name;
		this.description = description;
        this.extension = extension;
        setIconName(iconName);
	}
	
    
    public String getName() {
	    return name;
	}


    public String getDescription() {
	    return description;
	}
	

    public String getExtension() {
        return extension;
    }
    
    
    /**
     * A null location keeps Finish disabled, and any non-null location enables it; this method
     * does not check that the location exists.
     */
    public boolean canFinish() {
        if (location != null) {
            return true;
        } else {
            return false;
        }
    }
    
	
	public boolean hasNext() {
	    return false;
	}


    public WizardModelState getNext() {
	    return null;
	}


    public String getHelpContextId() {
	    return null;
	}

    
    public void setLocation(RelativeLocation location) {
        this.location = location;
    }


    public RelativeLocation getLocation() {
        return location;
    }
    
    
    public void finish() {
        execute();
    }
}
