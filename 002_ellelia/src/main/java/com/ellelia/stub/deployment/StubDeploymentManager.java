package com.ellelia.stub.deployment;

import com.ellelia.file.BaseFile;
import com.ellelia.file.FileUtil;
import com.ellelia.net.mq.MQConnectionSettings;
import com.ellelia.net.mq.MQManagerSettings;
import com.ellelia.net.mq.MQProxySettings;
import com.ellelia.stub.ServerAssetTypeNameProvider;
import com.ellelia.stub.StubConstants;
import com.ellelia.stub.StubException;
import com.ellelia.stub.connection.ConnectionConfigurations;
import com.ellelia.stub.message.AbstractMessageRouter;
import com.ellelia.stub.proxy.MQProxyConnection;
import com.ellelia.stub.proxy.ProxyConfiguration;
import com.ellelia.stub.proxy.ProxyConfigurations;
import com.ellelia.stub.proxy.ProxyConnection;
import com.ellelia.stub.report.ReportingConfiguration;
import com.ellelia.stub.report.events.ReportingHandler;
import com.ellelia.stub.report.jdbc.JdbcProxyHandler;
import com.ellelia.stub.report.jdbc.JdbcProxyRegistrationListener;
import com.ellelia.stub.report.statistics.ServerStatisticsHandler;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.BaseLocationProvider;
import com.ellelia.util.Branch;
import com.ellelia.util.DetailedMessageException;
import com.ellelia.util.RelativeLocation;
import com.ellelia.util.StringUtil;
import com.ellelia.util.VariableResolverUtil;
import com.ellelia.xtest.logging.api.ParasoftLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.activation.DataHandler;

/**
 * This is a common class for handling deployment. It has subclasses for generic stub server and
 * full Virtualize server.
 */
public abstract class StubDeploymentManager implements BaseLocationProvider, Branch {
	/** Default timeout for the deployment, 25 seconds */
	public static int DEPLOY_TIMEOUT = 25;

	/**
	 * Runs one deployment on the executor thread created in deployInternal. Stubs and proxies take
	 * different paths, and any other Deployable is accepted but does nothing.
	 */
	private class Deployer implements Callable<Void> {

		private Deployable deployable;

		public Deployer(Deployable deployable) {
			this.deployable = deployable;
		}

		@SuppressWarnings("null")
		@Override
		public Void call() throws Exception {
			if (deployable instanceof StubConfiguration) {
				StubConfiguration sc = (StubConfiguration) deployable;

				try {
					checkLicense();

					// An unlicensed stub is skipped without an exception, so deployInternal still
					// treats it as deployed and notifies the observer.
					if (!isLicensed(sc)) {
						getLogger().info(StubConstants.get("cannot.deploy.license", sc.getName()));
						return null;
					}

					boolean ready = isStubConfigurationReady(sc);

					// A stub that is enabled but not ready is still validated and gets its router
					// loaded; only its JMS, MQ and custom transports are left undeployed.
					if (sc.isEnabled() && !ready) {
						getLogger().info(StubConstants.get("not.ready.deployment", sc.getName()));
					}

					// Validation comes before the router is loaded, so a stub that fails
					// validation never gets a router.
					validateStubConfiguration(sc);
					logDeploymentInfo(sc);

					// load the routing information
					loadAbstractMessageRouter(sc);

					// only do this if it is enabled
					if (sc.isEnabled() && ready) {
						jmsDeploymentManager.deploy(sc.getId(), sc.getJMSConfiguration());
						mqDeploymentManager.deploy(sc.getId(), sc.getMQConfiguration());
						customDeploymentManager.deploy(sc.getId(), sc.getCustomConfiguration());
					}
				} finally {
					// The finish message is logged even when validation or loading throws.
					getLogger().info(DEPLOY_FINISHED);
				}
			} else if (deployable instanceof ProxyConfiguration) {
				checkLicense();
				ProxyConfiguration pc = (ProxyConfiguration) deployable;
				boolean enabled = deployable.isEnabled();

				// shutdown any currently recording ('live') sessions
				stopRecording(pc.getId());
				// clear active deployment routing
				unloadAbstractProxyMessageRouter(pc.getId());

				// only do this if it is enabled
				if (enabled) {
					validateProxyConfiguration(pc);
					getLogger().info("\t" + deployable.toString());
				} else {
					getLogger().info(StubConstants.get("disabled.compound", deployable.toString()));
				}

				// reset the routing information
				loadAbstractProxyMessageRouter(pc);

				// only do this if it is enabled
				if (enabled && pc.isRecording()) {
					startRecording(pc.getId());
				}
				getLogger().info(DEPLOY_FINISHED);
			}
			return null;
		}

	}

	public static boolean suppressMessage = false;

	/** Deployment message */
	static final String DEPLOY = StubConstants.get("deploying");
	/** Deployment finished message */
	static final String DEPLOY_FINISHED = StubConstants.get("deployment.finished");
	/** Undeployment message */
	static final String UNDEPLOY = StubConstants.get("undeploying");
	/** Undeployment finished message */
	static final String UNDEPLOY_FINISHED = StubConstants.get("undeployment.finished");

	/** Stubs file handling */
	protected static final String NL_STUBS_XML = "stubs.xml";
	/** Warning logged when there is no deployment configuration. */
	private static final String NL_NULL_DEPLOYMENT_CONFIG = "Some set-up is wrong! DeploymentConfiguration should not be null!";
	/** VirtualAsset file handling */
	protected static final String NL_VA_XML = "VirtualAssets.xml";

	/** Manages the MessageRouter's used at runtime */
	protected MessageRouterManager routerMap = new MessageRouterManager();

	/** Deployment Configuration is where the stub configuration information is stored */
	protected StubDeploymentConfiguration deploymentConfiguration;

	private final JMSDeploymentManager jmsDeploymentManager = new JMSDeploymentManager();
	private final MQDeploymentManager mqDeploymentManager = new MQDeploymentManager();
	private final CustomTransportDeploymentManager customDeploymentManager = new CustomTransportDeploymentManager();

	private IStubDeploymentObserver observer;

	/**
	 * Sets an observer for this StubDeploymentManager which will be notified after
	 * deployment/undeployment.
	 * 
	 * @param observer the observer to notify
	 */
	public void setObserver(IStubDeploymentObserver observer) {
		this.observer = observer;
	}

	public IStubDeploymentObserver getObserver() {
		return observer;
	}

	/**
	 * Gets the routers of the default group which can process the key passed in to this method.
	 * 
	 * @return MessageRouters that will process the key passed in.
	 */
	public Collection<AbstractMessageRouter> selectRouter(String key) {
		// "$" is the default group.
		return selectRouter("$", key);
	}

	/**
	 * Get the routers that can process the key specified.
	 * 
	 * @param group - the group to process.
	 * @param key - the key to processed.
	 * @return Collection - A collection of MessageRouters which contain the keys specified.
	 */
	public Collection<AbstractMessageRouter> selectRouter(String group, String key) {
		return routerMap.selectRouter(group, key);
	}

	/**
	 * Returns the default routers for a group
	 * 
	 * @param group the group name
	 * @return the default routers' for a group
	 */
	public Collection<AbstractMessageRouter> selectDefaultRouter(String group) {
		return routerMap.selectDefaultRouter(group);
	}

	/**
	 * Gets the logger used by the class
	 * 
	 * @return the logger
	 */
	protected ParasoftLogger getLogger() {
		return Logger.getLogger();
	}

	/**
	 * Reloads a stubConfiguration.
	 * 
	 * @param stubId The full path + name of the stub.
	 * @return Deployable returns the stubConfiguration that was reloaded
	 */
	public Deployable redeploy(String stubId) {
		// search configurations first
		if (deploymentConfiguration != null) {
			StubConfiguration sc = deploymentConfiguration.getStubConfiguration(stubId);
			if (sc != null) {
				undeploy(sc);
				deploy(sc);
				return sc;
			}
		}

		ProxyConfiguration proxy = getProxyConfiguration(stubId);
		if (proxy != null) {
			// The proxy is undeployed under the id passed in, then redeployed through
			// deploy(ProxyConfiguration), which registers it again and saves.
			undeployProxy(stubId);
			deploy(proxy);
		}
		return proxy;
	}

	/**
	 * Deploys all deployable stub, proxies and transports.
	 */
	public void deployStubs() {
		if (!isLicensed()) {
			return;
		}
		IStubDeploymentObserver originalObserver = observer;
		try {
			// do not notify observer on undeployments during this flow
			observer = null;

			// Everything deployed is torn down and the configuration reloaded before any asset is
			// deployed again.
			shutDown();
			refreshStubDeploymentConfiguration();

			if (deploymentConfiguration != null) {
				// Only report "Deploying created assets" if there are stubs enabled.
				if (deploymentConfiguration.hasEnabledStubs()) {
					getLogger().info(StubConstants.get("deploying.assets"));
				}
			} else {
				getLogger().warn(NL_NULL_DEPLOYMENT_CONFIG);
			}

			// first setup any global listeners
			setupGlobalTransports();

			if (deploymentConfiguration != null) {
				// This method will deploy all enabled stubs and initialize the routerMap object
				Iterator<StubConfiguration> it = deploymentConfiguration.getEnabledStubConfigurations();
				while (it.hasNext()) {
					StubConfiguration config = it.next();
					deploy(config);
				}
				// now deploy any proxy configurations
				ProxyConfigurations globalProxyConfigurations = deploymentConfiguration
						.getGlobalProxyConfigurations();
				for (ProxyConfiguration proxy : globalProxyConfigurations.getConfigurations()) {
					try {
						// Proxies go through deployInternal directly and not attemptDeployProxy,
						// so they are not registered again and the configuration is not saved.
						deployInternal(proxy);
					} catch (StubException e) {
						getLogger().error(e);
					}
				}

				if (deploymentConfiguration.hasEnabledStubs()) {
					getLogger().info(StubConstants.get("deployment.assets.finished"));
				}
			}
		} finally {
			// The observer is restored and notified once with null even when the redeploy throws;
			// the early return for an unlicensed server skips this notification.
			observer = originalObserver;
			if (observer != null) {
				try {
					observer.onDeploy(null);
				} catch (StubException e) {
					getLogger().error(e);
				}
			}
		}
	}

	/**
	 * Logs the deployment to the console
	 */
	private void logDeploymentInfo(StubConfiguration sc) {
		StringBuilder sb = new StringBuilder();
		sb.append("\tName=\"" + sc.getName() + "\"");
		if (!sc.isEnabled()) {
			sb.append(" ");
			sb.append(StubConstants.get("disabled"));
		}
		// Path and Location are appended only when they have content; an unresolvable location is
		// logged as an error and left out of the message.
		if (StringUtil.hasContent(sc.getPath())) {
			sb.append(", Path=\"" + sc.getPath() + "\"");
		}
		if (StringUtil.hasContent(sc.getLocation())) {
			BaseLocation bl = getStubLocation(sc.getLocation());
			if (bl == null) {
				Logger.getLogger()
						.error("Unable to obtain the base location for " + sc.getLocation());
			} else {
				sb.append(", Location=\"" + bl.getAbsolutePath() + "\".");
			}
		}
		getLogger().info(sb.toString());
	}

	/**
	 * Loads a AbstractMessageRouter given a stub configuration
	 * 
	 * @param sc the configuration containing the stub deployment information
	 * @throws StubException if there are any errors loading the information
	 */
	protected abstract void loadAbstractMessageRouter(StubConfiguration sc) throws StubException;

	/**
	 * Unloads an AbstractMessageRouter given a stub configuration.
	 * 
	 * @param sc the stub configuration to remove
	 */
	protected abstract void unloadAbstractMessageRouter(StubConfiguration sc);

	/**
	 * Validate a give stub deployment.
	 * 
	 * @param sc
	 * @throws StubException
	 */
	protected abstract void validateStubConfiguration(StubConfiguration sc) throws StubException;

	/**
	 * Loads an AbstractMessageRouter for a proxy configuration
	 * 
	 * @param pc
	 * @throws StubException
	 */
	protected abstract void loadAbstractProxyMessageRouter(ProxyConfiguration pc)
			throws StubException;

	/**
	 * Removes a proxy configuration
	 * 
	 * @param deploymentId
	 */
	protected abstract void unloadAbstractProxyMessageRouter(String deploymentId);

	/**
	 * Validates a proxy configuration
	 * 
	 * @param pc
	 * @throws StubException
	 */
	protected abstract void validateProxyConfiguration(ProxyConfiguration pc)
			throws StubException;

	/**
	 * Gets a stored proxy configuration
	 * 
	 * @param deploymentId
	 * @return proxy configuration
	 */
	public abstract ProxyConfiguration getProxyConfiguration(String deploymentId);

	/** Shuts down all known stub message routers */
	protected abstract void shutdownAbstractMessageRouters();

	/**
	 * Saves the state of the stub configurations and proxies to their respective files
	 */
	public abstract void saveChanges();

	/**
	 * Saves the state of the stub configurations and proxies to their respective files
	 */
	public abstract void saveChanges(boolean reload);

	/**
	 * This is needed to display the asset type name with the asset name.
	 * 
	 * @return ServerAssetTypeNameProvider
	 */
	public abstract ServerAssetTypeNameProvider getServerAssetTypeNameProvider();

	/**
	 * Set the server specific performance configuration property values to a stub configuration
	 * object that will be deployed.
	 * 
	 * @param stubConfiguration
	 */
	public abstract void initStubPerformanceConfiguraton(StubConfiguration stubConfiguration);

	/**
	 * Configures maximum number of MessageHandlingModel objects to be contained in a pool,
	 * processing queue size and timeout that will be set for various types of root responder sets.
	 * 
	 * @param stubConfiguration the stub configuration that will be deployed
	 * @return RootResponderSetPerformanceOptions configuration of pool and queue size
	 */
	public abstract RootResponderSetPerformanceOptions getRootResponderSetPerformanceOptions(
			StubConfiguration stubConfiguration);

	/**
	 * Sets the list of active data groups for the data source.
	 * 
	 * @param dataSourceName the data source name
	 * @param dataGroups active data groups
	 * @throws StubException if active data group is not defined or data source is not defined
	 */
	public abstract void setActiveDataGroups(final String dataSourceName,
			final List<StubDataGroup> dataGroups) throws StubException;

	/**
	 * Returns a list of data groups for the data source.
	 * 
	 * @param dataSourceName data source name
	 * @return a list of data groups, never <code>null</code>
	 * @throws StubException if data source is not defined
	 */
	public abstract List<StubDataGroup> getStubDataSourceDataGroups(final String dataSourceName)
			throws StubException;

	/**
	 * Adds a single stub configuration - denoted by the passed-in parameter - to the
	 * deploymentConfiguration object.
	 * 
	 * @param config to add to the deploymentConfiguration object.
	 */
	public void addStubConfiguration(StubConfiguration config) {
		if (deploymentConfiguration != null) {
			// An unlicensed configuration is silently not added.
			if (isLicensed(config)) {
				deploymentConfiguration.addStubConfiguration(config);
			}
		} else {
			getLogger().warn(NL_NULL_DEPLOYMENT_CONFIG);
		}
	}

	/**
	 * checks to see if the stub is ready for deployment
	 * 
	 * @param sc
	 * @return boolean true if ready for deployment
	 */
	protected abstract boolean isStubConfigurationReady(StubConfiguration sc);

	/**
	 * Checks to see if a stub is licensed
	 * 
	 * @param sc
	 * @return boolean is licensed
	 */
	public abstract boolean isLicensed(Deployable sc);

	/**
	 * Deploys a stub configuration and its assets. Errors are logged.
	 * 
	 * @param sc stub configuration to be deployed.
	 */
	public void deploy(StubConfiguration sc) {
		try {
			deployInternal(sc);
		} catch (StubException e) {
			getLogger().error(e);
		}
	}

	/**
	 * Deploys a stub configuration and throws a StubException if the deployment process was
	 * unsuccessful.
	 * 
	 * @param config stub configuration to be deployed.
	 * @throws StubException if the deployment fails, times out, or the deployment process was
	 *             interrupted.
	 */
	public void attemptDeploy(Deployable config) throws StubException {
		try {
			deployInternal(config);
		} catch (StubException e) {
			getLogger().error(e);
			throw e;
		}
	}

	protected void deployInternal(Deployable deployable) throws StubException {
		getLogger().info(DEPLOY);

		// MQ managers are resolved on the calling thread, before the Deployer starts, so the
		// Deployer sees the active put and get managers already set.
		realize(deployable);

		Deployer deployer = new Deployer(deployable);
		// Each deployment gets its own single-thread executor so a transport that hangs cannot
		// block the caller for longer than DEPLOY_TIMEOUT seconds; by default the worst case is
		// about 25 seconds of waiting plus up to 5 more during shutdown.
		ExecutorService thread = Executors.newSingleThreadExecutor();
		Future<Void> future = thread.submit(deployer);
		try {
			future.get(DEPLOY_TIMEOUT, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			throw new StubException("Deployment has been interrupted", e);
		} catch (ExecutionException e) {
			Logger.getLogger().error(e);
			Throwable t = e.getCause();
			// A StubException thrown inside the Deployer is rethrown unchanged so callers see its
			// own message; any other cause is wrapped.
			if (t instanceof StubException) {
				throw (StubException) t;
			}

			throw new StubException(e.getMessage(), e);
		} catch (TimeoutException e) {
			Logger.getLogger().debug(e);
			throw new StubException("Deployment has timed out"
					+ (deployable != null ? " - " + deployable.toString() : ""), e);
		} finally {
			thread.shutdown();

			boolean terminated = false;
			try {
				terminated = thread.awaitTermination(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Logger.getLogger().warn(e);
			}
			if (!terminated) {
				List<Runnable> failed = thread.shutdownNow();
				if (failed != null && failed.size() > 0) {
					Logger.getLogger()
							.warn("Deployment executor shutdown forcefully, runnable has not terminated.");
				}
			}
		}

		// The observer is reached only when the deployment completed without an exception, because
		// every catch above rethrows.
		if (observer != null) {
			observer.onDeploy(deployable);
		}
	}

	private void realize(Deployable deployable) {
		if (deploymentConfiguration == null) {
			return;
		}

		ConnectionConfigurations conConfig = deploymentConfiguration
				.getGlobalConnectionConfigurations();

		if (deployable instanceof ProxyConfiguration) {
			ProxyConfiguration proxy = (ProxyConfiguration) deployable;
			List<ProxyConnection> entries = proxy.getProxies();

			for (ProxyConnection entry : entries) {
				if (entry instanceof MQProxyConnection) {
					MQProxySettings settings = ((MQProxyConnection) entry).getSettings();
					MQConnectionSettings client = settings.getClientSettings();
					MQConnectionSettings server = settings.getServerSettings();

					realize(client, conConfig);
					realize(server, conConfig);
				}
			}
		} else if (deployable instanceof StubConfiguration) {
			StubConfiguration stub = (StubConfiguration) deployable;
			MQConnectionSettings settings = stub.getMQConfiguration().getSettings();
			realize(settings, conConfig);
		}
	}

	private void realize(MQConnectionSettings cs, ConnectionConfigurations conConfig) {
		// A shared manager id that is not found in the global connection configurations falls back
		// to the connection's own manager settings.
		String pQMId = cs.getSharedPutManagerId();
		String gQMId = cs.getSharedGetManagerId();
		MQManagerSettings pQM = conConfig.getMQManager(pQMId);
		MQManagerSettings gQM = conConfig.getMQManager(gQMId);

		if (pQM == null) {
			pQM = cs.getManagerSettings();
		}
		if (gQM == null) {
			gQM = cs.getManagerSettings();
		}

		cs.setActivePutManager(pQM);
		cs.setActiveGetManager(gQM);
		// All global managers are offered as put managers, whichever one is active.
		cs.setAllAvailablePutManagers(conConfig.getMQManagers());
	}

	public String deploy(ProxyConfiguration pc) {
		try {
			attemptDeployProxy(pc, false);
		} catch (StubException e) {
			getLogger().error(e);
			// Returns the error message on failure and null on success.
			return e.getMessage();
		}
		return null;
	}

	public void attemptDeployProxy(ProxyConfiguration pc, boolean logException)
			throws StubException {
		try {
			if (deploymentConfiguration != null) {
				// The proxy is registered in the global proxy set before it is deployed; without a
				// deployment configuration it is deployed without being registered.
				deploymentConfiguration.getGlobalProxyConfigurations()
						.deploy(pc, deploymentConfiguration.getUniqueId(null));
			}

			deployInternal(pc);

			// Changes are saved only when deployment succeeded; a StubException skips the save and
			// is rethrown.
			saveChanges(false);
		} catch (StubException e) {
			if (logException) {
				getLogger().error(e);
			}

			throw e;
		}
	}

	/**
	 * Removes a proxy configuration
	 * 
	 * @param deploymentId
	 * @return proxy
	 */
	public ProxyConfiguration undeployProxy(String deploymentId) {
		ProxyConfiguration pc = null;
		if (deploymentConfiguration != null && StringUtil.hasContent(deploymentId)) {
			getLogger().info(UNDEPLOY);

			pc = getProxyConfiguration(deploymentId);

			if (pc != null) {
				getLogger().info("\t" + pc.toString());
			}
			unloadAbstractProxyMessageRouter(deploymentId);
			deploymentConfiguration.getGlobalProxyConfigurations()
					.removeProxyConfiguration(deploymentId);
			getLogger().info(UNDEPLOY_FINISHED);
			if (observer != null) {
				try {
					// pc may be null here when the id matched no stored proxy; the observer is
					// still notified.
					observer.onUnDeploy(pc);
				} catch (StubException e) {
					getLogger().error(e);
				}
			}
		}
		// Changes are saved even when nothing was undeployed, for example when the id is empty or
		// no configuration is loaded.
		saveChanges(false);
		return pc;
	}

	/**
	 * Start recording traffic.
	 * 
	 * @param proxyDeploymentId
	 * @return proxy configuration or <code>null</code> if recording failed to start, e.g. because of
	 *         problem with JMS provider discovery on MQ Proxy
	 * @throws StubException - if proxy does not contain the ProxyConnectionConfiguration data.
	 */
	public ProxyConfiguration startRecording(String proxyDeploymentId) throws StubException {
		return startProxyRecording(proxyDeploymentId);
	}

	/**
	 * Implementation of Start recording traffic
	 * 
	 * @param proxyDeploymentId
	 * @return ProxyConfiguration
	 * @throws StubException - if proxy does not contain the ProxyConnectionConfiguration data.
	 */
	protected abstract ProxyConfiguration startProxyRecording(String proxyDeploymentId)
			throws StubException;

	/**
	 * Stops recording traffic
	 * 
	 * @param proxyDeploymentId
	 * @return ProxyConfiguration
	 */
	public ProxyConfiguration stopRecording(String proxyDeploymentId) {
		return stopProxyRecording(proxyDeploymentId);
	}

	/**
	 * Handles the actual stop recording.
	 * 
	 * @param proxyDeploymentId
	 * @return - the stopped proxy configuration.
	 */
	protected abstract ProxyConfiguration stopProxyRecording(String proxyDeploymentId);

	/**
	 * Removes a single stub configuration - denoted by the passed-in parameter - from the
	 * deploymentConfiguration object.
	 * 
	 * @param config to remove from the deploymentConfiguration object.
	 */
	public void removeStubConfiguration(StubConfiguration config) {
		if (deploymentConfiguration != null) {
			deploymentConfiguration.removeStubConfiguration(config);
		} else {
			getLogger().warn(NL_NULL_DEPLOYMENT_CONFIG);
		}
	}

	/**
	 * Removes the proxy configuration - denoted by the passed-in parameter - from the
	 * deploymentConfiguration object.
	 * 
	 * @param config to remove from the deploymentConfiguration object.
	 */
	public void removeProxyConfiguration(ProxyConfiguration config) {
		if (deploymentConfiguration == null) {
			getLogger().warn(NL_NULL_DEPLOYMENT_CONFIG);
		} else {
			deploymentConfiguration.getGlobalProxyConfigurations()
					.removeProxyConfiguration(config.getId());
		}
	}

	/**
	 * Undeploys a stub configuration. A record of successful undeployment is logged appropriately.
	 * 
	 * @param sc deployable stub configuration to be undeployed.
	 */
	public void undeploy(StubConfiguration sc) {
		try {
			undeployInternal(sc);
		} catch (StubException e) {
			getLogger().error(e);
		}
	}

	/**
	 * Undeploys a stub configuration. A record of successful undeployment is logged appropriately.
	 * 
	 * @param sc deployable stub configuration to be undeployed.
	 * @throws StubException if there is a problem encountered while undeploying.
	 */
	public void attemptUndeploy(Deployable sc) throws StubException {
		if (sc instanceof StubConfiguration) {
			try {
				undeployInternal((StubConfiguration) sc);
			} catch (StubException e) {
				getLogger().error(e);
				throw e;
			}
		} else if (sc instanceof ProxyConfiguration) {
			// Proxy undeployment reports failures by logging and never throws to the caller.
			undeployProxy(sc.getId());
		}
	}

	/**
	 * Undeploys a stub configuration. A record of successful undeployment is logged appropriately.
	 * 
	 * @param sc deployable stub configuration to be undeployed.
	 * @throws StubException if there is a problem encountered while undeploying.
	 */
	protected void undeployInternal(StubConfiguration sc) throws StubException {
		// A null configuration is ignored without logging or observer notification.
		if (sc == null) {
			return;
		}
		try {
			getLogger().info(UNDEPLOY);

			logDeploymentInfo(sc);

			unloadAbstractMessageRouter(sc);

			jmsDeploymentManager.undeploy(sc.getId(), sc.getJMSConfiguration());

			mqDeploymentManager.undeploy(sc.getId(), sc.getMQConfiguration());

			if (customDeploymentManager.undeploy(sc.getId(), sc.getCustomConfiguration())) {
				getLogger().info(StubConstants.get("removed.custom.listener", sc.getName()));
			}
		} finally {
			getLogger().info(UNDEPLOY_FINISHED);
		}
		// The observer is notified only if undeployment did not throw; the finish message in the
		// finally block is logged either way.
		if (observer != null) {
			observer.onUnDeploy(sc);
		}
	}

	/**
	 * Removes all configured stubs from the stub server.
	 */
	public void shutDown() {
		if (deploymentConfiguration != null) {
			// shutdown currently running proxies
			ProxyConfigurations globalProxyConfigurations = deploymentConfiguration
					.getGlobalProxyConfigurations();
			// Proxy routers are unloaded first, then the stub routers, the routing map and finally
			// the transports.
			for (ProxyConfiguration proxy : globalProxyConfigurations.getConfigurations()) {
				unloadAbstractProxyMessageRouter(proxy.getId());
			}
		} else {
			getLogger().warn(NL_NULL_DEPLOYMENT_CONFIG);
		}

		// remove all deployed routers
		shutdownAbstractMessageRouters();

		// clear out any routing maps
		routerMap.clear();

		// remove all global transports
		jmsDeploymentManager.shutDown();
		mqDeploymentManager.shutDown();
		customDeploymentManager.shutDown();
	}

	/**
	 * Set up any transports that might need to be set up directly, outside the scope of a
	 * particular stub configuration.
	 */
	private void setupGlobalTransports() {
		if (deploymentConfiguration != null) {
			JMSConfiguration jmsConfig = deploymentConfiguration.getGlobalJMSConfiguration();
			MQConfiguration mqConfig = deploymentConfiguration.getGlobalMQConfiguration();
			CustomTransportConfiguration customConfig = deploymentConfiguration
					.getGlobalCustomConfiguration();
			// The message is logged only when at least one global configuration is valid, but all
			// three deployGlobal calls run regardless, including with null configurations.
			if ((jmsConfig != null && jmsConfig.isValidConfiguration(false))
					|| (mqConfig != null && mqConfig.isValidConfiguration(false))
					|| (customConfig != null && customConfig.isValidConfiguration())) {
				getLogger().info(StubConstants.get("setting.global.listeners"));
			}

			jmsDeploymentManager.deployGlobal(jmsConfig);
			mqDeploymentManager.deployGlobal(mqConfig);
			customDeploymentManager.deployGlobal(customConfig);
		}
	}

	/**
	 * Reloads the stubs.xml
	 */
	public abstract void refreshStubDeploymentConfiguration();

	/**
	 * Checks to see if either the stubName or path are #currently# being used by any
	 * deployed (and enabled) stub in the deploymentConfiguration.
	 * 
	 * @param stubName to search the deploymentConfiguration object for.
	 * @param path to search the deploymentConfiguration object for.
	 * @return boolean to denote whether either of the passed-in parameters are currently being used
	 *         by a deployed (and enabled) stub.
	 */
	public boolean isStubAlreadyDeployed(String stubName, String path) {
		boolean ret = false;

		if (deploymentConfiguration != null) {
			ret = deploymentConfiguration.hasStubWithName(stubName)
					|| deploymentConfiguration.hasStubWithPath(path);
		}

		return ret;
	}

	/**
	 * Gets all deployed and enabled stubs.
	 * 
	 * @return An iterator that will reference all stubs that are loaded.
	 */
	public Iterator<StubConfiguration> getAllDeployedStubs() {
		// This and getAllDisabledStubs split the configurations into two disjoint sets. A stub
		// counts as deployed only if it is enabled and has both a name and a location.
		Vector<StubConfiguration> v = new Vector<>();

		if (deploymentConfiguration != null) {
			Iterator<StubConfiguration> it = deploymentConfiguration.getStubConfigurations();
			while (it.hasNext()) {
				StubConfiguration config = it.next();
				if (config.isEnabled() && StringUtil.hasContent(config.getName())
						&& StringUtil.hasContent(config.getLocation())) {
					v.add(config);
				}
			}
		}

		return v.iterator();
	}

	/**
	 * Gets all stubs that are disabled or have no name or location.
	 * 
	 * @return An iterator that will reference all stubs that are disabled.
	 */
	public Iterator<StubConfiguration> getAllDisabledStubs() {
		Vector<StubConfiguration> v = new Vector<>();

		if (deploymentConfiguration != null) {
			Iterator<StubConfiguration> it = deploymentConfiguration.getStubConfigurations();
			while (it.hasNext()) {
				StubConfiguration config = it.next();

				if (!config.isEnabled() || !StringUtil.hasContent(config.getName())
						|| !StringUtil.hasContent(config.getLocation())) {
					v.add(config);
				}
			}
		}

		return v.iterator();
	}

	/**
	 * Gets stub deployment configuration object - a representation of the stubs.xml.
	 * 
	 * @return deploymentConfiguration object representation of the stubs.xml
	 */
	public StubDeploymentConfiguration getStubDeploymentConfiguration() {
		return deploymentConfiguration;
	}

	/**
	 * @throws StubException If no license is present.
	 */
	private void checkLicense() throws StubException {
		if (!isLicensed()) {
			throw new StubException(StubConstants.get("stub.server.license.is.required"));
		}
	}

	/**
	 * @return True, if a license is present.
	 */
	public boolean isLicensed() {
		// The base server always reports a license; checkLicense can therefore only fail in a
		// subclass that overrides this.
		return true;
	}

	/**
	 * @return True, if a full server license is present.
	 */
	public boolean isVirtualizeServerLicensed() {
		// Always false here, so the statistics and JDBC handlers start only in a subclass that
		// overrides this.
		return false;
	}

	/**
	 * Checks if message reporting is enabled.
	 * 
	 * @return true if enabled
	 */
	public boolean isMessageReportingEnabled() {
		ReportingConfiguration reportingConfig = deploymentConfiguration
				.getGlobalReportingConfiguration();
		return reportingConfig.getLaunchWhenServerStart();
	}

	/**
	 * Returns the physical file location reference for the file name
	 * 
	 * @param fileName
	 * @return A BaseLocation pointer to a File object
	 */
	public BaseLocation getStubLocation(String fileName) {
		BaseLocation ret = null;

		if (StringUtil.hasContent(fileName)) {
			boolean relative = FileUtil.isRelative(fileName);

			// A relative name is resolved against this manager as BaseLocationProvider, that is
			// against getBaseStubLocation(). An absolute name is canonicalized. An empty or null
			// name gives null.
			if (relative) {
				// The relative location will be resolved
				// against current stub
				RelativeLocation rl = new RelativeLocation(fileName, this);
				BaseLocation bl = rl.getFile(VariableResolverUtil.getDefaultResolver());
				return bl;
			}
			// Create an absolute location for the file
			ret = new BaseFile(FileUtil.attemptCanonicalFile(new File(fileName)));
		}
		return ret;
	}

	/**
	 * Returns the BaseLocation type for the stub deployments. For an extension of stub server, like
	 * virtualize server, the location may be different.
	 * 
	 * @return A BaseLocation reference pointing to an existing directory.
	 */
	public abstract BaseFile getBaseStubLocation();

	/**
	 * @param create
	 * @return BaseLocation reference for the stub
	 */
	public abstract BaseFile getBaseStubLocation(boolean create);

	/**
	 * Copy the content to a location.
	 * 
	 * @param location file name
	 * @param content to be copied
	 * @throws IOException
	 */
	public void deployFile(String location, DataHandler content, boolean isDirectory)
			throws IOException {
		// Nothing happens for an empty location, or for a file location without content.
		if (StringUtil.hasContent(location) && (content != null || isDirectory)) {
			FileOutputStream fos = null;
			File file = getFile(location);
			// The location is checked against the stub base directory before anything is written.
			// When the location resolves to no file, nothing is written and no exception is
			// thrown.
			if (file != null && !isAcceptableStubLocation(location)) {
				throw new IOException("Location is outside of the stub base location: " + location);
			}
			try {
				if (file != null && !isDirectory) {
					FileUtil.makeParentDirectories(file);
					fos = new FileOutputStream(file);
					content.writeTo(fos);
				} else if (file != null) {
					file.mkdirs();
				}
			} finally {
				if (fos != null) {
					try {
						// A failure to close is only logged so it does not hide an exception from
						// writeTo.
						fos.close();
					} catch (IOException e) {
						getLogger().warn(e);
					}
				}
			}
		}
	}

	/**
	 * Undeploys the assets using the file or directory at the specified location and deletes it.
	 * 
	 * @param location file or directory name
	 */
	public void removeFile(String location) {
		if (!StringUtil.hasContent(location)) {
			return;
		}
		BaseFile baseStubLocation = getBaseStubLocation();
		if (baseStubLocation == null) {
			Logger.getLogger().error("missing base location");
			return;
		}
		if (!isAcceptableStubLocation(location)) {
			Logger.getLogger().error("Location is outside of the stub base location: " + location);
			return;
		}

		// attempt to undeploy any files that are at requested directory
		BaseLocation search = getStubLocation(location);
		if (search != null) {
			List<StubConfiguration> deployed = getDeployedAssetsUsingFileRecursive(search);
			for (StubConfiguration stubConfiguration : deployed) {
				undeploy(stubConfiguration);
				removeStubConfiguration(stubConfiguration);
			}
		}

		// remove the content on disk
		File file = getFile(location);
		if (file != null && file.exists()) {
			FileUtil.delete(file);
		}
	}

	/**
	 * Returns the file to be at that notional location.
	 * 
	 * @param location file or directory name
	 */
	public File getFile(String location) {
		BaseLocation baseLocation = getStubLocation(location);
		if (baseLocation instanceof BaseFile) {
			return ((BaseFile) baseLocation).getFile();
		} else if (baseLocation != null) {
			return new File(baseLocation.getAbsolutePath());
		}
		return null;
	}

	/**
	 * Returns a list of the files located on disk.
	 * 
	 * @return the files in the base stub location, never <code>null</code>
	 */
	public File[] getFiles() {
		File[] ret = null;
		BaseFile baseLocation = getBaseStubLocation();
		if (baseLocation != null) {
			File dir = baseLocation.getFile();
			ret = getFiles(dir);
		}
		// An empty array is returned in place of null when there is no base location or the
		// directory cannot be listed.
		if (ret == null) {
			ret = new File[0];
		}
		return ret;
	}

	/**
	 * Returns a list of the files located at that notional location on disk.
	 * 
	 * @param directoryName
	 * @return the files in the directory, never <code>null</code>
	 */
	public File[] getFiles(String directoryName) {
		File[] ret = null;
		BaseLocation locationBaseFile = getStubLocation(directoryName);
		if (locationBaseFile instanceof BaseFile) {
			File locationFile = ((BaseFile) locationBaseFile).getFile();
			ret = getFiles(locationFile);
		} else if (locationBaseFile != null) {
			File locationFile = new File(locationBaseFile.getAbsolutePath());
			ret = getFiles(locationFile);
		}
		if (ret == null) {
			ret = new File[0];
		}
		return ret;
	}

	private File[] getFiles(File dir) {
		File[] ret = null;
		// Returns null when dir is missing or is not a directory; the public overloads turn that
		// into an empty array.
		if (dir != null && dir.exists() && dir.isDirectory()) {
			ret = dir.listFiles();
		}
		return ret;
	}

	/**
	 * Checks if the file at a certain location is a directory.
	 * 
	 * @param location
	 * @return true if the location is an existing directory
	 */
	public boolean isDirectoryLocation(String location) {
		boolean ret = false;
		// check if location is a directory
		BaseLocation locationBaseFile = getStubLocation(location);
		File locationFile = null;
		if (locationBaseFile instanceof BaseFile) {
			locationFile = ((BaseFile) locationBaseFile).getFile();
		} else if (locationBaseFile != null) {
			locationFile = new File(locationBaseFile.getAbsolutePath());
		}
		ret = locationFile != null && locationFile.exists() && locationFile.isDirectory();
		return ret;
	}

	/**
	 * Creates a relative file location from an absolute path
	 * 
	 * @param absolutePath
	 * @return relative file location
	 */
	public String getFileLocation(String absolutePath) {
		String location = absolutePath;

		BaseFile base = getBaseStubLocation();
		if (base != null) {
			BaseLocation stubBaseFile = getStubLocation(location);
			if (stubBaseFile instanceof BaseFile) {
				// The path is made relative to the deployment configuration file inside the base
				// directory. When there is no base or the path does not resolve to a BaseFile, the
				// input is returned unchanged.
				location = new BaseFile(new File(base.getFile(), getDeploymentConfigurationFileName()))
						.getRelativePath((BaseFile) stubBaseFile);
			}
		}
		return location;
	}

	/**
	 * Checks if a relative file location is acceptable
	 * 
	 * @param location relative file location
	 * @return True if acceptable, False otherwise
	 */
	public boolean isAcceptableStubLocation(String location) {
		File theFile = getFile(location);

		if (theFile != null) {
			BaseFile base = getBaseStubLocation();
			if (base != null) {
				File stubsDir = base.getFile();
				if (stubsDir != null) {
					// Both paths are canonicalized so that ".." segments are resolved before the
					// parent check. Returns false when the location or the base directory cannot
					// be resolved.
					return FileUtil.isParent(FileUtil.attemptCanonicalFile(stubsDir),
							FileUtil.attemptCanonicalFile(theFile));
				}
			}
		}

		return false;
	}

	/**
	 * Sets 'Enabled' flag of a stub configuration.
	 * 
	 * @param sc StubConfiguration object.
	 * @param enabled flag to set or unset.
	 */
	public void setEnabled(Deployable sc, boolean enabled) throws StubException {
		// The flag is stored before acting, because the Deployer reads it. A proxy is always
		// redeployed, even when disabling, since the Deployer handles a disabled proxy by stopping
		// recording and leaving it unvalidated.
		sc.setEnabled(enabled);
		if (!enabled && !(sc instanceof ProxyConfiguration)) {
			attemptUndeploy(sc);
		} else {
			attemptDeploy(sc);
		}
	}

	/**
	 * Returns list of resource files associated with this Stub in a user friendly text description.
	 * 
	 * @param stubLocation
	 * @return a list of strings describing all of the resource files associated with this stub
	 */
	public abstract List<String> getDependentFilesResourceDescriptions(BaseLocation stubLocation);

	/**
	 * Uploads files to the Data Repository.
	 * 
	 * @param fileRootLocations
	 * @return will return a collection of data repository files added
	 */
	public abstract List<String> createDataRepositoryFiles(Set<BaseLocation> fileRootLocations);

	/**
	 * Returns the file name where the java based stub configuration is stored.
	 * 
	 * @return configuration file name
	 */
	public String getDeploymentConfigurationFileName() {
		return NL_STUBS_XML;
	}

	/**
	 * returns the deployment configuration base location.
	 */
	@Override
	public BaseLocation getBaseLocation() {
		return getBaseStubLocation();
	}

	/**
	 * In general, a Stub Deployment Manager Branch does not have a parent. If it has, this override
	 * is responsible of returning the parent.
	 */
	@Override
	public Branch getParentBranch() {
		return null;
	}

	/**
	 * Returns a list of stub configurations which are using the specified file.
	 * 
	 * @param search - the file to search.
	 * @return list of stub configurations which are using the specified file.
	 */
	public List<StubConfiguration> getDeployedAssetsUsingFile(BaseFile search) {
		List<StubConfiguration> ret = new LinkedList<>();
		if (deploymentConfiguration != null) {
			// create a list of assets that use that file
			Iterator<StubConfiguration> stubConfigs = deploymentConfiguration
					.getStubConfigurations();
			while (stubConfigs.hasNext()) {
				StubConfiguration stubConfig = stubConfigs.next();
				BaseLocation stubFile = getStubLocation(stubConfig.getLocation());
				// Matching uses BaseFile equality against each stub's resolved location, so a stub
				// whose location does not resolve never matches.
				if (search.equals(stubFile)) {
					ret.add(stubConfig);
				}
			}
		} else {
			return ret;
		}

		return ret;
	}

	public List<StubConfiguration> getDeployedAssetsUsingFileRecursive(BaseLocation search) {
		List<StubConfiguration> ret = new LinkedList<>();
		getDeployedAssetsUsingFileRecursive(new File(search.getAbsolutePath()), ret);
		return ret;
	}

	private void getDeployedAssetsUsingFileRecursive(File file, Collection<StubConfiguration> deployed) {
		// Directories are walked depth first; each plain file is matched against the resolved
		// location of every stub configuration.
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (File child : files != null ? files : new File[0]) {
				getDeployedAssetsUsingFileRecursive(child,deployed);
			}
		} else {
			deployed.addAll(getDeployedAssetsUsingFile(new BaseFile(file.getAbsolutePath())));
		}

	}

	/**
	 * Notifies Stub deployment manger about the creation of virtual asset file passed as an
	 * argument.
	 * 
	 * @param pvaFile
	 */
	public void notifyPvaFileToWrite(File pvaFile) {
		// Can be implemented by the subclasses
	}

	/**
	 * Notifies Stub deployment manger that asset is updated.
	 */
	public void notifyVirtualAssetUpdate(String assetId) {
		// Can be implemented by the subclasses
	}

	/**
	 * Starts the reporting handler with the global reporting configuration, if a deployment
	 * configuration exists.
	 */
	public void startReportingHandler() {
		if (deploymentConfiguration == null) {
			return;
		}
		try {
			ReportingHandler.init(deploymentConfiguration.getGlobalReportingConfiguration());
		} catch (DetailedMessageException e) {
			getLogger().errorTrace(e);
		}
	}

	/**
	 * Stops the reporting handler.
	 */
	public void stopReportingHandler() {
		ReportingHandler.shutdown();		
	}

	/**
	 * Starts the statistics handler with the global reporting configuration
	 * 	- if a deployment configuration exists
	 * 	- if a full server license is present
	 */		
	public void startStatisticsHandler() {
		if (deploymentConfiguration == null) {
			return;
		}
		if (isVirtualizeServerLicensed()) { 
			try {
				ServerStatisticsHandler.init(deploymentConfiguration.getGlobalReportingConfiguration());
			} catch (DetailedMessageException e) {
				getLogger().errorTrace(e);
			}
		}
	}

	/**
	 * Stops the statistics handler.
	 */
	public void stopStatisticsHandler() {
		ServerStatisticsHandler.shutdown();
	}
	
	/**
	 * Starts the JDBC proxy handler and publishes all JDBC proxy configurations
	 * 	- if a deployment configuration exists
	 * 	- if a full server license is present
	 */		
	public void startJdbcHandler() {
		if (deploymentConfiguration == null) {
			return;
		}
		if (isVirtualizeServerLicensed()) { 
			try {
				JdbcProxyHandler.init(deploymentConfiguration.getGlobalReportingConfiguration(), getJdbcProxyRegistrationListener());
				deploymentConfiguration.getJdbcProxyConfigurations().publishAllConfigurations();
			} catch (DetailedMessageException e) {
				getLogger().errorTrace(e);
			}
		}
	}

	/**
	 * Stops the JDBC proxy handler.
	 */
	public void stopJdbcHandler() {
		JdbcProxyHandler.shutdown();
	}

	/**
	 * Returns the listener for JDBC proxy registrations; none by default.
	 */
	public JdbcProxyRegistrationListener getJdbcProxyRegistrationListener() {
		return null;
	}

	/**
	 * Updates the physical location of the file in the deployment configuration based on the file
	 * rename
	 * 
	 * @param location current file location
	 * @param newname new file location
	 * @return True if file modification is successful, False otherwise
	 */
	public boolean rename(String location, String newname) {
		if (!StringUtil.hasContent(location)) {
			return false;
		}
		// Both the source and the target must lie under the stub base directory.
		if (!isAcceptableStubLocation(location) || !isAcceptableStubLocation(newname)) {
			return false;
		}
		boolean ret = false;
		// undeploy existing
		File file = getFile(location);
		File dest = getFile(newname);
		if (file != null && file.exists() && dest != null) {
			List<StubConfiguration> deployed = new LinkedList<>();
			// Every asset that uses a file under the old location is collected before renaming,
			// because the lookup matches on the current locations.
			this.getDeployedAssetsUsingFileRecursive(file, deployed);
			for (StubConfiguration stubConfiguration : deployed) {
				try {
					attemptUndeploy(stubConfiguration);
				} catch (StubException e) {
					getLogger().error(e);
				}
			}
			ret = FileUtil.renameFile(file, dest);
			for (StubConfiguration stubConfiguration : deployed) {
				// Assets get the new location only if the rename succeeded. They are redeployed
				// either way, so after a failed rename they come back at their old location.
				if (ret) {
					String oldLocation = stubConfiguration.getLocation();
					// Only the first occurrence of the old relative prefix is replaced. For
					// example, "a/x.pva" renamed from "a" to "b" becomes "b/x.pva".
					String newLocation = StringUtil.replaceFirst(getFileLocation(oldLocation),
							getFileLocation(location), getFileLocation(newname));
					stubConfiguration.setLocation(newLocation);
				}
				try {
					attemptDeploy(stubConfiguration);
				} catch (StubException e) {
					getLogger().error(e);
				}
			}
		}
		return ret;
	}

	/**
	 * Imports data from the backing data source.
	 * 
	 * @param file data repository file to import
	 * @param importDataSourceName name of the data source
	 * @param newDbPort database port
	 * @param newDbHost database host
	 * @param newDbUser database user
	 * @param newDbPassword database user password
	 * @param overwriteAssetsFromRepository <code>true</code> if asset files should be overwritten
	 * @return name of last deployed Asset
	 * @throws StubException on error
	 */
	public abstract String importDataRepositories(final DataHandler file, final String importDataSourceName, final int newDbPort, 
			final String newDbHost, final String newDbUser, final String newDbPassword,
			final boolean overwriteAssetsFromRepository) throws StubException;
}
