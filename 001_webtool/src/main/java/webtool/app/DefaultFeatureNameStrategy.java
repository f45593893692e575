/*
 * Chooses display labels, file extensions, icon names and asset-type providers according to
 * whether a location is a virtual asset, a provisioning action or neither. Every check is
 * delegated to VirtualizeFileUtil. The virtual-asset test always runs first, so it wins when both
 * tests hold. One shared instance is created lazily through getInstance.
 */
package webtool.app;

import com.ellelia.file.VirtualizeFileUtil;
import com.ellelia.stub.ServerAssetTypeNameProvider;
import com.ellelia.stub.StubServerAssetTypeNameProvider;
import com.ellelia.tool.FeatureNameStrategy;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.BaseLocationProvider;
import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.StringUtil;

import java.io.File;

public class DefaultFeatureNameStrategy implements FeatureNameStrategy {

	/**
	 * These labels are resolved from WebtoolConstants once, when the class loads.
	 */
	private static final String STR_MESSAGE_STUB = WebtoolConstants.get("message.stub");
	private static final String STR_MESSAGE_RESPONDER = WebtoolConstants.get("message.responder");
	private static final String STR_TEST_SUITE = WebtoolConstants.get("test.suite");
	private static final String STR_SCENARIO = WebtoolConstants.get("scenario2");
	private static final String STR_RESPONDER_SET = WebtoolConstants.get("responder.set");
	private static final String STR_ACTION_SUITE = WebtoolConstants.get("action.suite");
	private static final String STR_TEST_SUITE_REFERENCE = WebtoolConstants.get("test.suite.reference");
	private static final String STR_RESPONDER_SET_REFERENCE = WebtoolConstants.get("responder.set.reference");
	private static final String STR_ACTION_SUITE_REFERENCE = WebtoolConstants.get("action.suite.reference");

	private static DefaultFeatureNameStrategy _instance;
	
	private DefaultFeatureNameStrategy(){
		
	}
	
	/**
	 * Creates the instance on the first call and returns that same object afterwards.
	 */
	static DefaultFeatureNameStrategy getInstance(){
		if (_instance == null) {
			_instance = new DefaultFeatureNameStrategy();
		}
		return _instance;
	}

	public String getDefaultClientTesterName(BaseLocationProvider b) {
		String ret = STR_MESSAGE_STUB;
		if (isVirtualAsset(b)) {
			ret = STR_MESSAGE_RESPONDER;
		}
		return ret;
	}
	
	/**
	 * For virtual assets the isScenario flag is ignored. A provisioning action with isScenario
	 * false gives the action suite label, and one with isScenario true gives the scenario label.
	 */
	public String getDefaultSuiteName(BaseLocationProvider b, boolean isScenario) {
		String ret = null;
		if (isVirtualAsset(b)) {
			ret = STR_RESPONDER_SET;
		}
		else if (isProvisioningAction(b)) {
			ret = isScenario ? STR_SCENARIO : STR_ACTION_SUITE;
		}
		else {
			ret = isScenario ? STR_SCENARIO : STR_TEST_SUITE;
		}
		return ret;
	}

	/**
	 * Follows the same rules as the BaseLocationProvider overload, with the checks done on the
	 * file.
	 */
	public String getDefaultSuiteName(File location, boolean isScenario) {
		String ret = null;
		if (isVirtualAsset(location)) {
			ret = STR_RESPONDER_SET;
		}
		else if (isProvisioningAction(location)) {
			ret = isScenario ? STR_SCENARIO : STR_ACTION_SUITE;
		}
		else {
			ret = isScenario ? STR_SCENARIO : STR_TEST_SUITE;
		}
		return ret;
	}

	/**
	 * A blank compound name gives the plain reference label. Otherwise the name is placed into the
	 * matching ".compound" template for virtual assets, provisioning actions or test suites.
	 */
	public String getDefaultReferencedSuiteName(BaseLocationProvider b, String compoundName) {
		String ret = null;
		if (isVirtualAsset(b)) {
			ret = !StringUtil.hasContent(compoundName) ? STR_RESPONDER_SET_REFERENCE : WebtoolConstants.get("responder.set.reference.compound", compoundName);
		}
		else if (isProvisioningAction(b)) {
			ret = !StringUtil.hasContent(compoundName) ? STR_ACTION_SUITE_REFERENCE : WebtoolConstants.get("action.suite.reference.compound", compoundName);
		}
		else {
			ret = !StringUtil.hasContent(compoundName) ? STR_TEST_SUITE_REFERENCE : WebtoolConstants.get("test.suite.reference.compound", compoundName);
		}
		return ret;
	}
	
	/**
	 * A null base location gives false without calling VirtualizeFileUtil, and the other
	 * null-checking overloads do the same.
	 */
	public boolean isVirtualAsset(BaseLocation base) {
		if (base != null && VirtualizeFileUtil.isVirtualAsset(base)) {
			return true;
		}
		return false;
	}
	
	public boolean isProvisioningAction(BaseLocation base) {
		if (base != null && VirtualizeFileUtil.isProvisioningAction(base)) {
			return true;
		}
		return false;
	}

	/**
	 * The branch is first resolved to its base location through BranchUtil.
	 */
	public boolean isVirtualAssetBranch(Branch b) {
		if (b != null && isVirtualAsset(BranchUtil.getBaseLocation(b))) {
			return true;
		}
		return false;
	}
	
	public boolean isVirtualAsset(BaseLocationProvider b) {
		if (b != null && isVirtualAsset(b.getBaseLocation())) {
			return true;
		}
		return false;
	}
	
	public boolean isProvisioningAction(BaseLocationProvider b) {
		if (b != null && isProvisioningAction(b.getBaseLocation())) {
			return true;
		}
		return false;
	}
	
	public boolean isVirtualAsset(File location) {
		if (location != null && VirtualizeFileUtil.isVirtualAsset(location)) {
			return true;
		}
		return false;
	}
	
	public boolean isProvisioningAction(File location) {
		if (location != null && VirtualizeFileUtil.isProvisioningAction(location)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Unlike the other overloads, this one passes the value straight to VirtualizeFileUtil without
	 * a null check.
	 */
	public boolean isVirtualAsset(String fileExtension) {
		return VirtualizeFileUtil.isVirtualAsset(fileExtension);
	}

	public boolean isProvisioningAction(String fileExtension) {
		return VirtualizeFileUtil.isProvisioningAction(fileExtension);
	}
	
	public boolean isVirtualizeFile(File location) {
		return VirtualizeFileUtil.isVirtualizeFile(location);
	}
	
	public boolean isVirtualizeFile(String name) {
		return VirtualizeFileUtil.isVirtualizeFile(name);
	}
	
	/**
	 * Returns "pva" for virtual assets, "pvn" for provisioning actions, and "tst" for everything
	 * else, including a null provider.
	 */
	public String getArtifactExtension(BaseLocationProvider b) {
		String ret = null;
		if (isVirtualAsset(b)) {
			ret = "pva";
		}
		else if (isProvisioningAction(b)) {
			ret = "pvn";
		}
		else {
			ret = "tst";
		}
		return ret;
	}

	/**
	 * This is the open-state icon. The closed-state counterpart below uses the same three-way
	 * choice.
	 */
	public String getProjectFileImageId(String fileExtension) {
		String ret = null;
		if (isVirtualAsset(fileExtension)) {
			ret = "pva-box-open.gif";
		}
		else if (isProvisioningAction(fileExtension)) {
			ret = "pvn-box-open.gif";
		}
		else {
			ret = "enterpr.gif";
		}
		return ret;
	}
	
	public String getProjectFileImageId_closed(String fileExtension) {
		String ret = null;
		if (isVirtualAsset(fileExtension)) {
			ret = "pva-box.gif";
		}
		else if (isProvisioningAction(fileExtension)) {
			ret = "pvn-box.gif";
		}
		else {
			ret = "enterpr_closed.gif";
		}
		return ret;
	}

	public ServerAssetTypeNameProvider getServerAssetTypeNameProvider(BaseLocation base) {
		return getServerAssetTypeNameProvider(isVirtualAsset(base));
	}

	/**
	 * A new provider is built on every call. Non-virtual assets get the stub provider.
	 */
	public ServerAssetTypeNameProvider getServerAssetTypeNameProvider(boolean isVirtualAsset) {
		return isVirtualAsset ? new VirtualAssetServerAssetTypeNameProvider() : new StubServerAssetTypeNameProvider();
	}
}
