package com.ellelia.file;

import com.ellelia.util.BaseLocation;
import com.ellelia.util.BaseLocationProvider;
import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.StringUtil;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class TestableType {

	private static final String PVA_EXTENSION = "pva";

	private static final String PVN_EXTENSION = "pvn";

	private static final String TST_EXTENSION = "tst";

	private static final String WKJ_EXTENSION = "wkj";

	public static enum Type {TEST, ACTION, ASSET}
	
	/**
	 * May hold duplicates, and the "only" checks require exactly one element, so a type listed
	 * twice is not "only".
	 */
	private List<Type> _types = null;
	
	public TestableType() {
		this(new LinkedList<Type>());
	}
	
	public TestableType(Type... types) {
		// Arrays.asList is a fixed-size view; the delegated constructor copies it into a
		// LinkedList so later add() calls work.
		this(Arrays.asList(types));
	}
	
	public TestableType(List<Type> types) {
		_types = new LinkedList<Type>(types);
	}
	
	public TestableType(BaseLocationProvider provider) {
		this();
		if (provider != null) {
			populateListFromBaseLocation(provider.getBaseLocation());
		}
	}
	
	public TestableType(BaseLocation base) {
		this();
		populateListFromBaseLocation(base);
	}
	
	public TestableType(Branch branch) {
		this();
		populateListFromBaseLocation(BranchUtil.getBaseLocation(branch));
	}
	
	private void populateListFromBaseLocation(BaseLocation base) {
		// Only pvn, wkj and tst are mapped here. Other extensions or non-file locations leave the
		// list empty, and isDefined() returns false.
		if (base instanceof BaseFile) {
			File f = ((BaseFile) base).getFile();
			String ext = FileUtil.getExtension(f);
			// Suffix match that ignores case, so "PVN" also counts.
			if (StringUtil.endsWithIgnoreCase(ext, PVN_EXTENSION)) {
				_types.add(Type.ACTION);
			} else if (StringUtil.endsWithIgnoreCase(ext, WKJ_EXTENSION) || StringUtil.endsWithIgnoreCase(ext, TST_EXTENSION)) {
				_types.add(Type.TEST);
			}
		} else {
			Logger.getLogger().warn("Could not derive testable type from base loation");
		}
	}
	
	/**
	 * Returns true if this is a provisioning action only testing type
	 */
	public boolean isProvisioningActionOnly() {
		if (_types.size() == 1 && _types.contains(Type.ACTION)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns true if this is only a test type
	 */
	public boolean isTestOnly() {
		if (_types.size() == 1 && _types.contains(Type.TEST)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns true if only virtual asset files are supported
	 */
	public boolean isAssetOnly() {
		if (_types.size() == 1 && _types.contains(Type.ASSET)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns true if this includes a virtualize (asset or action) testing type
	 */
	public boolean isVirtualizeType() {
		// True if either virtualize kind is present, even alongside TEST.
		if (_types.contains(Type.ACTION) || _types.contains(Type.ASSET)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns true if this supports actions and tests
	 */
	public boolean isAnyExecutableType() {
		// Needs both ACTION and TEST present. ASSET is not considered.
		if (_types.contains(Type.ACTION) && _types.contains(Type.TEST)) {
			return true;
		}
		return false;
	}
	
	public boolean isDefined() {
		return !_types.isEmpty();
	}
	
	/**
	 * Creates a new testable type from a single extension
	 */
	public static TestableType createFromExtension(String ext) {
		// Null or unrecognized extensions return this empty, undefined type instead of null.
		TestableType type = new TestableType();
		if (ext != null) {
			if (StringUtil.endsWithIgnoreCase(ext, TST_EXTENSION) || StringUtil.endsWithIgnoreCase(ext, WKJ_EXTENSION)){
				type = new TestableType(Type.TEST);
			} else if (StringUtil.endsWithIgnoreCase(ext, PVN_EXTENSION)) {
				type = new TestableType(Type.ACTION);
			} else if (StringUtil.endsWithIgnoreCase(ext, PVA_EXTENSION)) {
				type = new TestableType(Type.ASSET);
			} else {
				Logger.getLogger().warn("Could not derive testable type from extension: '" + ext + "'");	
			}
		}
		
		return type;
	}
	
	/**
	 * Returns an action only testable type
	 */
	public static TestableType createAction() {
		return new TestableType(Type.ACTION);
	}
	
	/**
	 * Returns an asset only testable type
	 */
	public static TestableType createAsset() {
		return new TestableType(Type.ASSET);
	}
	
	/**
	 * Returns a test only testable type
	 */
	public static TestableType createTest() {
		return new TestableType(Type.TEST);
	}
}
