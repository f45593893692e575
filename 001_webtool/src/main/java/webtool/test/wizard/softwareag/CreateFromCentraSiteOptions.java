/*
 * Registry source options that carry the selected assets plus one service key, returned as the
 * service asset id, and a fixed registry type of 1.
 */
package webtool.test.wizard.softwareag;

import com.ellelia.policy.RegistryAsset;

import webtool.test.wizard.CreateFromRegistryOptions;

public class CreateFromCentraSiteOptions extends CreateFromRegistryOptions {

    private String key;

    public CreateFromCentraSiteOptions(RegistryAsset[] assets, String uddiKey) {
        super(assets);
        key = uddiKey;
    }

    public String getServiceAssetId() {
        return key;
    }

    public int getRegistryType() {
        return 1;
    }

}
