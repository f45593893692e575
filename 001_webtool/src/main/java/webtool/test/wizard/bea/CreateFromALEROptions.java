/*
 * Source options for tests created from AquaLogic repository selections, identifying the service
 * asset by the first selected item's id.
 */
package webtool.test.wizard.bea;

import com.ellelia.policy.RegistryAsset;

import webtool.bea.repository.AssertionDescription;
import webtool.test.wizard.CreateFromRegistryOptions;

public class CreateFromALEROptions extends CreateFromRegistryOptions
{
    public CreateFromALEROptions( RegistryAsset[] assets )
    {
        super( assets );
    }

    @Override
    public String getServiceAssetId()
    {
        // Null or empty gives null; otherwise only element 0 is used, so a first item with id 42
        // yields "42".
        if ( this.assets == null ||  this.assets.length == 0 )
        {
            return null;
        }
        AssertionDescription desc = ( AssertionDescription ) this.assets[ 0 ];
        return Long.toString( desc.getId() );
    }

    @Override
    public int getRegistryType()
    {
        return 2;
    }
}
