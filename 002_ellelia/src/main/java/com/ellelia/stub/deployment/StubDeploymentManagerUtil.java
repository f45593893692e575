package com.ellelia.stub.deployment;

import com.ellelia.stub.ParaServlet;
import com.ellelia.stub.ServerAssetTypeNameProvider;
import com.ellelia.stub.StubServerAssetTypeNameProvider;

/**
 * Utility class for accessing deployment manager of stubs.
 * 
 */
public final class StubDeploymentManagerUtil
{
    private StubDeploymentManagerUtil()
    {

    }

    /**
     * @return ServerAssetTypeNameProvider from stub deployment manager.
     */
    public static ServerAssetTypeNameProvider getServerAssetTypeNameProvider()
    {
        StubDeploymentManager manager = ParaServlet.getStubDeploymentManager();
        // Falls back to a fresh StubServerAssetTypeNameProvider when the servlet has no deployment
        // manager, instead of returning null.
        return manager != null ? manager.getServerAssetTypeNameProvider() : new StubServerAssetTypeNameProvider();
    }
}
