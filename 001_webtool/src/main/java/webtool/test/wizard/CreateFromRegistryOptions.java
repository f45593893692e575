/*
 * Base options for creating tests from a registry: it keeps the asset array given at construction
 * and returns that same array reference. Subclasses supply the service asset id and the registry
 * type.
 */
package webtool.test.wizard;

import com.ellelia.policy.RegistryAsset;

public abstract class CreateFromRegistryOptions extends SourceOptions {

	public static final int REGISTRY_TYPE_CENTRASITE = 1;
	
	public static final int REGISTRY_TYPE_ALER = 2;

    protected RegistryAsset[] assets;

    public CreateFromRegistryOptions(RegistryAsset[] assertions) {
        assets = assertions;
    }

    public boolean hasOptions() {
        return true;
    }

    public RegistryAsset[] getPolicyAssertions() {
    	return assets;
    }

    public abstract String getServiceAssetId();

    public abstract int getRegistryType();

}
