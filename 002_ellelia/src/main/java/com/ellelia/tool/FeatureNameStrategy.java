package com.ellelia.tool;

import com.ellelia.stub.ServerAssetTypeNameProvider;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.BaseLocationProvider;
import com.ellelia.util.Branch;

import java.io.File;

/**
 * Names generated client testers and suites, and classifies artifacts as virtual assets,
 * provisioning actions or virtualizable files. The String, File and BaseLocation checks look only
 * at the path, never at file content. A null artifactId in getDefaultReferencedSuiteName means the
 * whole artifact. getArtifactExtension may return null when the location has no specific
 * extension.
 */
public interface FeatureNameStrategy {

	/**
	 * Returns a name for client tester, relative to the specified artifact.
	 * 
	 * @param artifact
	 *            the artifact around which the default name is found
	 * @return generated client tester name
	 */
	public String getDefaultClientTesterName(BaseLocationProvider artifact);

  /**
	 * Returns a name for suite, relative to the specified artifact.
	 * 
	 * @param artifact
	 *            the artifact around which the default name is found
	 * @param isService
	 *            if true, iterating a service will yield a service descriptor instead of a translated suite
	 * @return generated suite name
	 */
	public String getDefaultSuiteName(BaseLocationProvider artifact, boolean isService);

	/**
	 * Returns the name of a suite hub containing calls to a suite.
	 * 
	 * @param artifact
	 *            BaseLocationProvider representing the artifact to be referenced
	 * @param artifactId
	 *            identity of the artifact, as returned by BaseLocation.getEntityIdentity(). null signifies the whole
	 *            artifact
	 * @return generated suite name
	 */
	public String getDefaultReferencedSuiteName(BaseLocationProvider artifact, String artifactId);

	/**
	 * Returns a name for suite, relative to the specified file.
	 * 
	 * @param file
	 *            the file around which the default name is found
	 * @param isService
	 *            if true, iterating a service will yield a service descriptor instead of a translated suite
	 * @return generated suite name
	 */
	public String getDefaultSuiteName(File file, boolean isService);

	/**
	 * Determines if an artifact can point to a virtual asset.
	 * 
	 * @param bLocProvider
	 *            the artifact to be checked
	 * @return whether the artifact points to a virtual asset
	 */
	public boolean isVirtualAsset(BaseLocationProvider bLocProvider);
	
	/**
	 * Determines if an artifact can point to a provisionable action.
	 * @param bLocProvider  the artifact to be checked
	 * @return whether the artifact points to a provisionable action
	 */
	public boolean isProvisioningAction(BaseLocationProvider bLocProvider);

	/**
	 * Determines whether the specified Branch represents a Virtual Asset.
	 * 
	 * @param virtualAssetBranch
	 *            the Branch in question
	 * 
	 * @return true if the Branch is a Virtual asset
	 */
	public boolean isVirtualAssetBranch(Branch virtualAssetBranch);
	
	/**
	 * Simple file type check whether parameter points to a virtual asset,
	 * using only its path, not looking inside the file.
	 * @param artifact  the base location of which is to be checked
	 * @return whether artifact points to a virtual asset
	 */
	public boolean isVirtualAsset(BaseLocation artifact);
	
	/**
	 * Simple file type check whether parameter points to a provisionable action,
	 * using only its path, not looking inside the file.
	 * @param artifact  the base location of which is to be checked
	 * @return whether artifact points to a provisionable action
	 */
	public boolean isProvisioningAction(BaseLocation artifact);
	
	/**
	 * Simple file type check whether parameter points to a virtual asset,
	 * using only its path, not looking inside the file.
	 * @param file  the file of which is to be checked
	 * @return whether file points to a virtual asset
	 */
	public boolean isVirtualAsset(File file);
	
	/**
	 * Simple file type check whether parameter points to a virtual asset,
	 * using only its path, not looking inside the file.
	 * @param s  the String indicate path of which is to be checked
	 * @return whether file points to a virtual asset
	 */
	public boolean isVirtualAsset(String s);
	
	/**
	 * Simple file type check whether parameter points to a provisionable action,
	 * using only its path, not looking inside the file.
	 * @param file  the file of which is to be checked
	 * @return whether file points to a provisionable action
	 */
	public boolean isProvisioningAction(File file);
	
	/**
	 * Simple file type check whether parameter points to a provisionable action,
	 * using only its path, not looking inside the file.
	 * @param s  the String indicate path of which is to be checked
	 * @return whether file points to a provisionable action
	 */
	public boolean isProvisioningAction(String s);
	
	/**
	 * Determines whether file is something that is to be virtualized.
	 * This is very weak check, using only its path, not looking inside the file.
	 * @param file  the file of which is to be checked
	 * @return whether file is a virtualizable file
	 */
	public boolean isVirtualizeFile(File file);
	
	/**
	 * Determines whether file is something that is to be virtualized.
	 * This is very weak check, using only its path, not looking inside the file.
	 * @param fileStr  the file of which is to be checked
	 * @return whether file is a virtualizable file
	 */
	public boolean isVirtualizeFile(String fileStr);

	/**
	 * Returns extension of artifact file, possibly qualified with additional
	 * information. Null signifies no specific file extension for the loc.
	 * @param artifact  the base location of which the extension is sought
	 * @return loc's file extension
	 */
	public String getArtifactExtension(BaseLocationProvider artifact);

	/**
	 * @param filename
	 *            used to determine type of project file
	 * @return the image id for the project file
	 */
	public String getProjectFileImageId(String filename);

	/**
	 * @param filename
	 *            used to determine type of project file
	 * @return the image id for the project file in its closed state
	 */
	public String getProjectFileImageId_closed(String filename);
	
	/**
	 * @param asset the virtual asset whose type is sought
	 * @return the type of asset virtualized by engine.
	 */
	public ServerAssetTypeNameProvider getServerAssetTypeNameProvider(BaseLocation asset);

	/**
	 * Get appropriate the virtual asset type short name provider for differents point of views.
	 * @param hasSoap whether to return short name for SOAP server
	 * @return the type of asset virtualized by engine.
	 */
	public ServerAssetTypeNameProvider getServerAssetTypeNameProvider(boolean hasSoap);

}
