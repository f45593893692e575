package webtool.test;

import com.ellelia.stub.ParaServlet;
import com.ellelia.stub.StubException;
import com.ellelia.stub.deployment.JMSConfiguration;
import com.ellelia.stub.deployment.MQConfiguration;
import com.ellelia.stub.deployment.StubConfiguration;
import com.ellelia.stub.deployment.StubDeploymentManager;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.collection.IteratorUtil;

import java.util.Iterator;

import webtool.site.SiteUtil;

/**
 * 
 * Utility class to handle a variety of stub deployment details,
 * including:
 * 		deploying new stubs via ParaServlet
 * 		creating endpoint URLs
 *		etc...
 *
 */
public class StubDeploymentUtil {


	/*
	 * STUB DEPLOYMENT
	 */
	
	public static void deployNewStub (StubCreationDataSuite creationData, String name, String path, String stubParam, String location, boolean enabled) {
		// The JMS configuration is taken straight from the suite, while the MQ configuration may
		// come from one of its entries.
		deployNewStub(name, path, stubParam, location, creationData.getJMSConfig(), findValidMQConfig(creationData), enabled);
	}
	
	public static void deployNewStub(String name, String path, String stubParam, String location, JMSConfiguration jmsConfig, MQConfiguration mqConfig, boolean enabled) {
		// The configuration is registered and deployment attempted before the server checks below
		// run.
		StubConfiguration config = StubConfiguration.createStubConfiguration(null, name, path, location, true);
		config.setStub(stubParam);
		config.setJMSConfiguration(jmsConfig);
		config.setMQConfiguration(mqConfig);
		deployNewStub (config);

		// now tell tomcat to refresh its TreeView.
		verifyTomcatRunning();
	    // The tree is refreshed only after verifyTomcatRunning has been called.
	    refreshTomcatTree();
	}

	/**
	 * Add the StubConfiguration and attempt to deploy it.
	 * 
	 * @param config
	 */
	public static void deployNewStub (StubConfiguration config) {
        // Does nothing when no deployment manager exists. The configuration is added before the
        // deployment attempt, so it stays registered even when attemptDeploy throws, which is only
        // logged.
        StubDeploymentManager m = ParaServlet.getStubDeploymentManager();
        if (null != m) {
        	m.addStubConfiguration(config);
        	try {
        		m.attemptDeploy(config);
        	} catch (StubException e) {
        		Logger.getLogger(). error(e);
        	}
        }
	}

	// Return a valid MQConfiguration for the given fields, as long as one exists.
	private static MQConfiguration findValidMQConfig(StubCreationDataSuite dataSuite) {
		// The suite's own valid configuration wins. Otherwise the first valid one among the
		// suite's direct entries is used, and failing that the suite's invalid one is returned.
		MQConfiguration ret = dataSuite.getMQConfig();
		if (ret.isValidConfiguration(false)) {
			return ret;
		}
		// findAll StubCreationDatas and check if they have a mqConfig.
		Iterable<StubCreationData> allData = IteratorUtil.toIterable(dataSuite.getStubCreationData());
		Iterator<StubCreationData> iterator = allData.iterator();
		while (iterator.hasNext()) {
			StubCreationData stubData = iterator.next();
			MQConfiguration mqConfig = stubData.getMQConfig();
			if (mqConfig.isValidConfiguration(false)) { 
				return mqConfig; 
			}
		}
		// give up. return the invalid config.
		return ret;
	}
	
	/**
	 * Redeploy the stubs.
	 */
	public static void redeployStubs() {
		StubDeploymentManager m = ParaServlet.getStubDeploymentManager();
		if (null != m) {
			m.deployStubs();
		}
	}
	
	/*
	 * ENDPOINT CREATION
	 */
	private static final String NL_HTTP = "http";
	private static final String NL_COLON_SLASH_SLASH = "://";
	private static String endpoint = null;
	/**
	 * Create a valid URL to be used as the stub's endpoint.
	 * 
	 * @return valid URL to be used as the stub's endpoint
	 */
	public static String getEndpoint() {
		// Built once and cached, so a later port change is not reflected. Port 8080 is used when
		// no provider exists.
		if (StubDeploymentUtil.endpoint == null) {
			int port = 8080;
			TomcatServerProvider tomcatServerProvider = getTomcatServerProvider();
			if (tomcatServerProvider != null) {
				port = tomcatServerProvider.getTomcatPort();
			}
			StubDeploymentUtil.endpoint = getEndpoint(NL_HTTP, SiteUtil.getLocalHostName(), port);
		}
		return StubDeploymentUtil.endpoint; 
	}
	
	public static String getEndpoint(String protocol, String host, int port) {
		return new StringBuilder().append(protocol).append(NL_COLON_SLASH_SLASH).append(host)
				.append(":").append(Integer.toString(port)).toString();
	}

	private static TomcatServerProvider tomcatServerProvider;
	private static TomcatServerProvider getTomcatServerProvider() {
		// The lookup is retried on each call while no provider is found, and each such call
		// reports it.
		if (tomcatServerProvider == null) {
			tomcatServerProvider = (TomcatServerProvider) AppFeatureProvider.getAppFeature(TomcatServerProvider.class);
		}
		if (tomcatServerProvider == null) {
			AppLogger.firewall("No TomcatServerProvider!!!");
		}
		return tomcatServerProvider;
	}
	
	public static String getRelativeStubLocation(String absolutePath) {
		// When no deployment manager exists, the absolute path is returned unchanged.
		String location = absolutePath;
		StubDeploymentManager manager = ParaServlet.getStubDeploymentManager();
		if (manager != null) {
			location = manager.getFileLocation(absolutePath);
		}
		return location;
	}
	
	public static void verifyTomcatRunning() {
		TomcatServerProvider tomcatServerProvider = getTomcatServerProvider();
		if (tomcatServerProvider != null) {
			tomcatServerProvider.verifyTomcatRunning();
		}
	}
	
	public static void refreshTomcatTree() {
		TomcatServerProvider tomcatServerProvider = getTomcatServerProvider();
		if (tomcatServerProvider != null) {
			tomcatServerProvider.refreshTomcatTree();
		}
	}
		
}
