/*
 * Checks that nested helper registrations stack: while a second branch is registered its location
 * is current, and after releasing it the first branch's location is current again. Nested finally
 * blocks make sure both helpers are unregistered even when an assertion fails.
 */
package webtool.tool;

import com.ellelia.file.BaseFile;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.BaseLocationProvider;
import com.ellelia.util.BaseLocationUtil;
import com.ellelia.util.Branch;

import org.junit.Assert;
import org.junit.Test;

public class DisconnectedBranchHelperTest 
{
    @Test
    public void testRegister()
    {
    	BaseLocation loc1 = new  BaseFile(".");
    	BaseLocation loc2 = new  BaseFile("..");
    	
    	BaseLocationBranch branch1 = new BaseLocationBranch(loc1);
    	BaseLocationBranch branch2 = new BaseLocationBranch(loc2);

    	DisconnectedBranchHelper h = null;
    	// The outer assertion runs only if the inner one passed, so a single failure is reported
    	// instead of a second misleading one.
    	boolean passedInner = false;
    	try
    	{
    		h = DisconnectedBranchHelper.register(branch1);
        	DisconnectedBranchHelper h2 = null;
        	try
        	{
        		h2 = DisconnectedBranchHelper.register(branch2);
        	}
        	finally
        	{
        		try
        		{
        			Assert.assertEquals(loc2, BaseLocationUtil.getRegisteredBaseLocation());
        			passedInner = true;
        		}
        		finally
        		{
        			h2.unregister();
        		}
        	}
    	}
    	finally
    	{
    		try
    		{
    			if(passedInner)
    			{
    				Assert.assertEquals(loc1, BaseLocationUtil.getRegisteredBaseLocation());
    			}
    		}
    		finally
    		{
    			h.unregister();
    		}
    	}
    }
	
    /**
     * Minimal branch with no parent that serves only a fixed base location.
     */
    private class BaseLocationBranch implements BaseLocationProvider, Branch
    {

		private BaseLocation _loc;
		
		public BaseLocationBranch(BaseLocation loc)
		{
			_loc = loc;
		}
    	
		public Branch getParentBranch() 
		{
			return null;
		}

		public BaseLocation getBaseLocation() 
		{
			return _loc;
		}
    }
}
