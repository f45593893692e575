/*
 * Publishes a branch's base location and environment configuration owner to global registries for
 * as long as a helper is held. register borrows a pooled helper, looks both values up from the
 * branch and adds whichever ones are non-null. unregister removes them and returns the helper to
 * the pool. The test expects nested registrations to unwind in reverse, with the outer location
 * visible again after the inner helper is released.
 */
package webtool.tool;

import com.ellelia.util.BaseLocation;
import com.ellelia.util.BaseLocationUtil;
import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.CreationFactory;
import com.ellelia.util.ObjectPool;

import webtool.environment.EnvironmentConfigurationOwner;
import webtool.environment.EnvironmentConfigurationUtil;

public class DisconnectedBranchHelper
{

	/**
	 * Helpers are reused through this pool rather than created per call, so the private
	 * constructor is reached only through the factory.
	 */
	private static ObjectPool<DisconnectedBranchHelper> objectPool = new ObjectPool<DisconnectedBranchHelper>(new CreationFactory<DisconnectedBranchHelper>() {
		public DisconnectedBranchHelper createNewObject() 
		{
			return new DisconnectedBranchHelper();
		}
	} );
	
	private BaseLocation _base;
	private EnvironmentConfigurationOwner _envOwner;
	
	
	private DisconnectedBranchHelper()
	{
		
	}
	
	public void setBase(BaseLocation base)
	{
		_base = base;
	}
	
	public void setEnvOwner(EnvironmentConfigurationOwner envOwner)
	{
		_envOwner = envOwner;
	}
	
	public static DisconnectedBranchHelper register(Branch branch)
	{
		DisconnectedBranchHelper ret = objectPool.borrowObject();
		ret.setBase(BranchUtil.getBaseLocation(branch));
		ret.setEnvOwner( (EnvironmentConfigurationOwner) BranchUtil.getBranch(branch, EnvironmentConfigurationOwner.class));
		ret.register();
		return ret;
	}

	
	private void register()
	{
		if(_base != null)
		{
			// Only the values that were found are added, and unregister removes only those,
			// keeping adds and removes paired.
			BaseLocationUtil.addRegisteredBaseLocation(_base);
		}
		
		if (_envOwner != null)
		{
			EnvironmentConfigurationUtil.addRegisteredEnvConfigOwner(_envOwner);
		}
	}
	
	public void unregister()
	{
		if (_base != null)
		{
			// The remove call takes no argument and relies on the registry's current entry being
			// this helper's.
			BaseLocationUtil.removeRegisteredBaseLocation();
			_base = null;
		}
		
		if (_envOwner != null)
		{
			EnvironmentConfigurationUtil.removeRegisteredEnvConfigOwner();
			_envOwner = null;
		}
		
		// returning the object back to the pool so it can be reused
		objectPool.releaseObject(this);
	}
	
	@Override
	protected void finalize() throws Throwable 
	{
		try
		{
			// Unregisters a helper that is collected without an explicit unregister.
			unregister();
		}
		finally
		{
			super.finalize();
		}
	}
}
