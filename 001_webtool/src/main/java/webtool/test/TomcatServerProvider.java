package webtool.test;

import com.ellelia.stub.deployment.StubConfiguration;

import java.util.Iterator;

/**
 * Interface for Projects that provide and can restart a Tomcat server.
 */
public interface TomcatServerProvider extends TomcatRefresher
{
    public int getTomcatPort();

    /**
     * Reports whether a stub is deployed under both the given context path and deployment URI.
     */
    public boolean isStubAlreadyDeployed(String contextPath, String deploymentURI);

    public void redeployStubs();

    public Iterator<StubConfiguration> getAllDeployedStubs();

    public void verifyTomcatRunning();

    public boolean isRunning();

    public void setAttribute(String key, String path, Object value);
}
