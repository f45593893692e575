package com.ellelia.stub.deployment;

import com.ellelia.file.BaseFile;
import com.ellelia.stub.ServerAssetTypeNameProvider;
import com.ellelia.stub.StubException;
import com.ellelia.stub.StubServerAssetTypeNameProvider;
import com.ellelia.stub.message.AbstractMessageRouter;
import com.ellelia.stub.proxy.ProxyConfiguration;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.ParaSystem;
import com.ellelia.util.StringUtil;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.activation.DataHandler;

/**
 * StubDeploymentManager that routes messages to Java stub message routers.
 * Most persistence, proxy and data repository operations are no-ops.
 */
public class JavaStubDeploymentManager extends StubDeploymentManager {

    private static final String STUB_MESSAGE_ROUTER_SUFFIX = ".StubMessageRouter"; //$NON-NLS-1$

    @Override
    public void initStubPerformanceConfiguraton(final StubConfiguration sc) { /* do nothing */ }

    @Override
    public RootResponderSetPerformanceOptions getRootResponderSetPerformanceOptions(final StubConfiguration sc) {
        return null;
    }

    /**
     * Uses the routers already known for the group (the request path) and key (the stub
     * parameter). If there are none, this creates the class named key + ".StubMessageRouter"
     * through its no-arg constructor and records it in routerMap under the group and key. A failed
     * load is only logged, so the caller can still receive null or an empty collection.
     */
    @Override
    public Collection<AbstractMessageRouter> selectRouter(final String group, final String key) {
        // For example, key "a.b" gives "a.b.StubMessageRouter".
        final String stub = key + STUB_MESSAGE_ROUTER_SUFFIX;
        // try to retrieve the implicitly set routers for the key
        Collection<AbstractMessageRouter> routers = super.selectRouter(group, key);
        if(routers == null || routers.isEmpty()) {
            // fall back to instantiating <key>.StubMessageRouter
            try {
                final AbstractMessageRouter router = (AbstractMessageRouter) Class.forName(stub).newInstance();
                // The empty collection from super may be unmodifiable, so a new one is returned.
                routers = new Vector<AbstractMessageRouter>();
                routers.add(router);
                routerMap.addMessageRouter(group, key, router);
            } catch (final InstantiationException e) {
                Logger.getLogger().errorTrace(e);
            } catch (final IllegalAccessException e) {
                Logger.getLogger().errorTrace(e);
            } catch (final ClassNotFoundException e) {
                Logger.getLogger().errorTrace(e);
            }
        }
        return routers;
    }

    @Override
    protected boolean isStubConfigurationReady(final StubConfiguration sc) {
        // Every configuration counts as ready.
        return true;
    }

    @Override
    public void refreshStubDeploymentConfiguration() {
        return;
    }

    @Override
    public boolean isLicensed(final Deployable sc) {
        // Every deployable counts as licensed.
        return true;
    }

    /**
     * Returns the install root as the base location for stubs.
     *
     * @return The root directory for stubs
     */
    @Override
    public BaseFile getBaseStubLocation() {
        return new BaseFile(ParaSystem.getInstallRoot());
    }

    @Override
    public BaseFile getBaseStubLocation(final boolean isVirtualAsset) {
        return getBaseStubLocation();
    }

    /**
     * Routers are not preloaded. selectRouter creates them on first lookup.
     */
    @Override
    protected void loadAbstractMessageRouter(final StubConfiguration config) throws StubException { /* do nothing */ }

    @Override
    protected void unloadAbstractMessageRouter(final StubConfiguration config) {
        // Removal is keyed by stub and configuration name. A missing stub id passes through
        // getNotNullString before being used as the key.
        routerMap.removeMessageRouter(StringUtil.getNotNullString(config.getStub()), config.getName());
    }

    @Override
    protected void shutdownAbstractMessageRouters() { /* do nothing */ }

    @Override
    public void saveChanges() { /* do nothing */ }

    @Override
    public void saveChanges(final boolean showMessage) { /* do nothing */ }

    @Override
    public ServerAssetTypeNameProvider getServerAssetTypeNameProvider() {
        return new StubServerAssetTypeNameProvider();
    }

    @Override
    public ProxyConfiguration getProxyConfiguration(final String deploymentId) {
        // not implemented, always return null;
        return null;
    }

    @Override
    protected ProxyConfiguration startProxyRecording(final String proxyDeploymentId) {
        // not implemented, always return null;
        return null;
    }

    @Override
    protected ProxyConfiguration stopProxyRecording(final String proxyDeploymentId) {
        // not implemented, always return null
        return null;
    }

    @Override
    protected void loadAbstractProxyMessageRouter(final ProxyConfiguration config) throws StubException { /* do nothing */ }

    @Override
    protected void unloadAbstractProxyMessageRouter(final String deploymentId) { /* do nothing */ }

    @Override
    public void setActiveDataGroups( final String stubId, final List<StubDataGroup> dataGroups ) throws StubException{ /* do nothing */ }

    /**
     * Returns null, not an empty list. Callers must check for null here and in the other
     * list-returning overrides below.
     */
    @Override
    public List<StubDataGroup> getStubDataSourceDataGroups( final String stubId ) throws StubException{
        return null;
    }

    @Override
    public String importDataRepositories( final DataHandler dh, String host, int port, String repository, String username, String password, boolean overwrite) throws StubException {
        return null;
    }

    @Override
    protected void validateStubConfiguration( final StubConfiguration sc ) throws StubException {
        /* do nothing - no validation to perform */

    }

    @Override
    protected void validateProxyConfiguration( final ProxyConfiguration config ) throws StubException {
        /* do nothing - no validation to perform */

    }

    @Override
    public List<String> getDependentFilesResourceDescriptions( final BaseLocation baseLoc ) {
        return null;
    }

    @Override
    public List<String> createDataRepositoryFiles( final Set<BaseLocation> baseLocs ) {
        return null;
    }
}
