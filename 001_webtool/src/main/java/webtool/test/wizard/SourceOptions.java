/*
 * Holds the option groups shared by every wizard source (security, layout, governance, environment
 * and interoperability) plus a base location for the generated output. Subclasses add their own
 * source-specific settings and decide what hasOptions reports. Each setter stores the reference it
 * receives, and the two location setters write the same field.
 */
package webtool.test.wizard;

import com.ellelia.file.BaseFile;
import com.ellelia.file.FileProvider;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.BaseLocationProvider;

import java.io.File;

import webtool.security.test.SecurityOptions;

/**
 * This class represents the options needed by the wizard
 */
public abstract class SourceOptions implements BaseLocationProvider {
    private SecurityOptions securityOptions;
    private LayoutOptions layoutOptions;
    private GovernanceOptions governanceOptions;
    private EnvironmentOptions environmentOptions;
    private InteroperabilityOptions interoperabilityOptions;
    private BaseLocation newLocation;

	public SecurityOptions getSecurityOptions() {
		return securityOptions;
	}

	public void setSecurityOptions(SecurityOptions securityOptions) {
		this.securityOptions = securityOptions;
	}

	public LayoutOptions getLayoutOptions() {
		return layoutOptions;
	}

	public void setLayoutOptions(LayoutOptions layoutOptions) {
		this.layoutOptions = layoutOptions;
	}

	public GovernanceOptions getGovernanceOptions() {
		return governanceOptions;
	}

	public void setGovernanceOptions(GovernanceOptions governanceOptions) {
		this.governanceOptions = governanceOptions;
	}

	public EnvironmentOptions getEnvironmentOptions() {
		return environmentOptions;
	}

	public void setEnvironmentOptions(EnvironmentOptions environmentOptions) {
		this.environmentOptions = environmentOptions;
	}

	public InteroperabilityOptions getInteroperabilityOptions() {
		return interoperabilityOptions;
	}

	public void setInteroperabilityOptions(InteroperabilityOptions interoperabilityOptions) {
		this.interoperabilityOptions = interoperabilityOptions;
	}

	public File getNewLocationFile() {
		// Returns a File only when the stored location is a FileProvider; any other location, or
		// none, gives null.
		return this.newLocation instanceof FileProvider ? ((FileProvider)newLocation).getFile() : null;
	}

	public void setNewLocationFile(File newLocationFile) {
		// Wraps the file in a BaseFile, and a null argument clears the location.
		this.newLocation = newLocationFile != null ? new BaseFile(newLocationFile) : null;
	}

    /**
     * @return the newLocation
     */
    public BaseLocation getBaseLocation() {
        return this.newLocation;
    }

    /**
     * @param baseLocation the newLocation to set
     */
    public void setBaseLocation(BaseLocation baseLocation) {
        // Shares its field with setNewLocationFile, so whichever setter runs last decides the
        // location.
        this.newLocation = baseLocation;
    }

    /**
     * Determines whether this object has options.
	 * 
	 * @return true if this object has options
     */
    public abstract boolean hasOptions();

}
