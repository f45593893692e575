package webtool.tool;

import com.ellelia.file.BaseFile;
import com.ellelia.net.BaseURL;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.Branch;
import com.ellelia.util.RelativeLocation;
import com.ellelia.xtest.common.text.UString;

import webtool.environment.StaticVariableResolver;
import webtool.site.EnvironmentURIReference;
import webtool.site.FileReference;
import webtool.site.URLReference;
import webtool.site.WebItemReference;

/**
 * Adaptation of convenient code related to web tool input.
 */
public class UWebtoolInputAdaptor {
	
	/**
	 * Creates relative location based on the input adapter.
	 */
	public static RelativeLocation getRelativeLocationFromInputAdaptor(WebtoolInputAdaptor inputAdaptor)
	{
		RelativeLocation ret = null;
		int inputType = inputAdaptor.getUse();
		// Only an input whose use is 0 gives a location; any other use gives null.
		if (inputType == 0) {
			WebItemReference reference = inputAdaptor.getWebItemReference();
			if (reference != null) {
				String displayString = reference.displayString();
				// A missing reference or a blank display string also gives null.
				if (UString.isNonEmptyStringTrimmed(displayString)) {
					ret = new RelativeLocation(displayString, inputAdaptor.getParentBranch(), inputAdaptor.persistAsRelativePath());
				}				
			}
		} 		
		return ret;
	}

	/**
	 * Creates web tool input adapter based on the relative location.
	 * 
	 * @param loc Resource location.
	 * @param persistAsRelative Path persistent in source mode.
	 * @param branch Disconnected branch.
	 */
	public static WebtoolInputAdaptor createWebtoolInputAdaptor(RelativeLocation loc, boolean persistAsRelative, Branch branch) {
		WebtoolInputAdaptor ret = new WebtoolInputAdaptor();
		WebItemReference webItemRef = null;
		if (loc != null) {
			webItemRef = getWebItemReferenceFromRelativeLocation(loc, branch);
			// The parent branch comes from the location, not the branch argument, which is used
			// only to resolve the reference.
			ret.setParentBranch(loc.getParentBranch());
		}
		if (webItemRef != null) {
			ret.setWebItemReference(webItemRef);
		} 	
		
		// Set even when loc is null, so the adaptor always carries this flag.
		ret.setPersistAsRelativePath(persistAsRelative);
		return ret;
	}
	
	/**
	 * Creates WebItemReference based on the relative location.
	 * 
	 * @param relativeLoc Resource location.
	 * @param branch Disconnected branch.
	 */
	public static WebItemReference getWebItemReferenceFromRelativeLocation(RelativeLocation relativeLoc, Branch branch)
	{
		WebItemReference ret = null;
		// The branch stays registered until unregister below, and resolution happens inside that
		// window.
		DisconnectedBranchHelper helper = DisconnectedBranchHelper.register(branch);		
		if (relativeLoc.isVariablePath()) {
			// Variable paths stay unresolved, so the variable is kept and not replaced by its
			// current value.
			ret = new EnvironmentURIReference(relativeLoc.getPath());
		} else {
			BaseLocation loc = relativeLoc.getFile(StaticVariableResolver.getInstance()); 
	
			if (loc instanceof BaseURL) {
				ret = new URLReference(loc.getURL());
			} else if (loc instanceof BaseFile) {
				  // Locations that are neither a URL nor a file give null.
				  ret = new FileReference(((BaseFile)loc).getFile());
			}  		
		}
		helper.unregister();
		
		return ret;
	}

}
