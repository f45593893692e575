package com.ellelia.file;

import com.ellelia.util.BaseLocation;

import java.io.File;

/**
 * A set of static utility methods for Virtualize files  
 */
public class VirtualizeFileUtil {
	/**
	 * Returns true if the baseLocation is a virtual asset file
	 */
	public static boolean isVirtualAsset(BaseLocation location) {
		boolean ret = false;
		// Non-file locations and null are never treated as assets.
		if (location instanceof BaseFile) {
			File f = ((BaseFile) location).getFile();
			String ext = FileUtil.getExtension(f);
			ret = isVirtualAsset(ext);
		}
		return ret;
	}
	
	/**
	 * Returns true if the baseLocation is a provisioning action file
	 */
	public static boolean isProvisioningAction(BaseLocation location) {
		boolean ret = false;
		if (location instanceof BaseFile) {
			File f = ((BaseFile) location).getFile();
			String ext = FileUtil.getExtension(f);
			ret = isProvisioningAction(ext);
		}
		return ret;
	}
	
	/**
	 * Returns true if the file is a virtual asset file
	 */
	public static boolean isVirtualAsset(File file) {
		return isVirtualAsset(FileUtil.getExtension(file));
	}
	
	/**
	 * Returns true if the file is a provisioning action file
	 */
	public static boolean isProvisioningAction(File file) {
		return isProvisioningAction(FileUtil.getExtension(file));
	}
	
	/**
	 * Returns true if the file is a virtualize file
	 */
	public static boolean isVirtualizeFile(File file) {	
		// True for either virtualize extension, pva or pvn.
		if (isVirtualAsset(file) || isProvisioningAction(file)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns true if the file is a virtualize file
	 */
	public static boolean isVirtualizeFile(String file) {	
		if (isVirtualAsset(FileUtil.getExtension(file)) || isProvisioningAction(FileUtil.getExtension(file))) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns true if the string should be considered a virtual asset extension
	 */
	public static boolean isVirtualAsset(String extension) {
		String pvaExtension = "pva";
		// Exact match that ignores case, unlike the suffix match in TestableType. A null extension
		// gives false.
		return pvaExtension.equalsIgnoreCase(extension);
	}
	
	/**
	 * Returns true if the string should be considered a provisioning action extension
	 */
	public static boolean isProvisioningAction(String extension) {
		String pvnExtension = "pvn";
		// Exact match that ignores case. A null extension gives false.
		return pvnExtension.equalsIgnoreCase(extension);
	}
}
