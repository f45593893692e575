/*
 * Routes one incoming message session to a responder and fills the session with either that
 * responder's response or a readable error. handle first checks UStubLic and the deployment
 * manager. It then asks selectRouter for candidate routers by the session's router key and stub
 * name, and takes the first responder any router finds for the session's correlation payload. Next
 * it installs a new StubMessageContext on the session, reports the request, produces the response,
 * applies the responder's delay and records hit counts and statistics. When no router matches,
 * errorMessage builds a listing of enabled stubs and proxies as the error text.
 */
package com.ellelia.stub;

import com.ellelia.net.ByteStringWrapper;
import com.ellelia.net.StubMessageContext;
import com.ellelia.stub.deployment.StubConfiguration;
import com.ellelia.stub.deployment.StubDeploymentConfiguration;
import com.ellelia.stub.deployment.StubDeploymentManager;
import com.ellelia.stub.deployment.StubDeploymentManagerUtil;
import com.ellelia.stub.lic.UStubLic;
import com.ellelia.stub.message.AbstractMessageRouter;
import com.ellelia.stub.message.Responder;
import com.ellelia.stub.proxy.HttpProxyConnection;
import com.ellelia.stub.proxy.ProxyConfiguration;
import com.ellelia.stub.proxy.ProxyConfigurations;
import com.ellelia.stub.proxy.ProxyConnection;
import com.ellelia.stub.report.events.ReportingHandler;
import com.ellelia.stub.report.statistics.ServerStatisticsHandler;
import com.ellelia.stub.report.statistics.StatisticsCollector;
import com.ellelia.util.StringUtil;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class MessageHandlerUtil implements Constants
{
    /**
     * Line separator placed between entries of the listing that errorMessage builds.
     */
    private static final String NL = "\r\n";

    /**
     * Looked up once when the class loads, then reused as both the log text and the response error
     * when UStubLic reports its limit.
     */
    private static final String STR_HIT_LIMIT_REACHED = 
        StubConstants.get("hit.limit.reached");

    /**
     *
     * @param session
     * @param deploymentManager
     * @throws com.ellelia.stub.StubException
     * @return Responder for optional use by client
     */
    public static Responder handle(MessageSession session, StubDeploymentManager deploymentManager)
     throws StubException
    {
    	// Stays null on every early exit, so the caller gets null whenever no responder handled
    	// the message.
    	Responder ret = null;
    	// Checked before anything else, so no router lookup, reporting or statistics happen once
    	// the limit is reached.
    	if (UStubLic.hitLimitReached())
        {
    		session.logMessage(STR_HIT_LIMIT_REACHED);
    		session.setResponseError(STR_HIT_LIMIT_REACHED);
            return ret;
        }

        if (deploymentManager == null)
        {
        	session.logMessage(STR_MAJOR_PROBLEM);
        	session.setResponseError(STR_MAJOR_PROBLEM);
            return ret;
        }   
        
    	String routerKey = session.getRouterKey();
    	// Passed through StringUtil.getNotNullString and trimmed, so surrounding whitespace in the
    	// stub name does not affect router selection.
    	String stubName = StringUtil.getNotNullString(session.getStubName()).trim();
    	Logger.getLogger().debug("router key: " + routerKey);
    	Logger.getLogger().debug("stub parameter: " + stubName);
    	        
        // May come back null or empty; both cases fall through to the else branch and
        // errorMessage.
        Collection allMessageRouters = selectRouter(deploymentManager, routerKey, stubName);
        if (allMessageRouters != null && !allMessageRouters.isEmpty())
        {
            Logger.getLogger().debug("Passing request message to responder");
            // One payload is built and shared by every router probe and later by getResponse and
            // doDelay.
            MessageSessionCorrelationPayload ctx =
                session.getMessageCorrelationPayload();
            String responderName = null;
            String responderId = null;
            // Routers are tried in the collection's iteration order and the first non-null
            // responder wins; later routers are not consulted.
            Iterator i = allMessageRouters.iterator();
            while (i.hasNext())
            {
                AbstractMessageRouter msgRouter = (AbstractMessageRouter) i.next();
                Logger.getLogger().debug(msgRouter);
                ret = msgRouter.findResponder(ctx);
                if (ret != null)
                {
                    responderName = msgRouter.getName();
                    responderId = msgRouter.getId();
                    break;
                }
            }
            
            // The context is attached before the responder runs because session.getResponse, and
            // so setResponseAsError, read the response through this context.
            StubMessageContext<IStubHeaderProvider> smc = new StubMessageContext<IStubHeaderProvider>();
            session.setStubMessageContext(smc);
            if (ret != null)
            {
            	// The responder name comes from the responder itself, while the asset name and id
            	// come from the router that produced it.
            	smc.setResponderName(ret.getName());
            	smc.setVirtualAssetName(responderName);
            	smc.setVirtualAssetId(responderId);
            }
                   
            // Reporting happens before the null check below, so the request is reported even when
            // no responder is found; a StubException here propagates out of handle.
            if (ReportingHandler.isStarted())
            {
                ReportingHandler.reportRequest(session.getRequestTransportMessage(), session);
            }
                
            if (ret == null)
            {
                // Builds the comma-joined names of all candidate routers, e.g. routers A and B
                // give "A, B", with the count text "2 " plus the plural type name; a single router
                // uses the singular type name.
                StringBuilder sb = new StringBuilder();
                i = allMessageRouters.iterator();
                while (i.hasNext())
                {
                    AbstractMessageRouter msgRouter = (AbstractMessageRouter) i.next();
                    if (sb.length() > 0)
                    {
                        sb.append(", ");
                    }
                    sb.append(msgRouter.getName());
                }
                ServerAssetTypeNameProvider typeNameProvider = deploymentManager.getServerAssetTypeNameProvider();
                String s = StubConstants.get("could.not.find.a.valid.stub",
                        deploymentManager.getServerAssetTypeNameProvider().getResponderToolName(),
                        allMessageRouters.size() + " "
                                + (allMessageRouters.size() > 1 ? typeNameProvider.getPluralTypeName() : typeNameProvider
                                        .getTypeName()), sb);
                session.logMessage(s);
                session.setResponseError(s);
                // Returns null here, after the error text has been logged and set on the session.
                return ret;
            }
            // The responder writes its output into smc; the boolean result decides whether that
            // output must be turned into an error.
            boolean good = ret.getResponse(session, ctx, smc);
            // The delay is applied after the response is produced and is measured from the time
            // the session received the request.
            ret.doDelay(session.getRequestReceiveTime(), session, ctx);

            if (!good)
            {
                // if response is not explicitly an error, dump the output as
                // the error
                setResponseAsError(session, smc);
            }
            // countHit decides two things: whether UStubLic.hit is called, and whether statistics
            // record a VA or a PROXY hit. The statistics hit is recorded even for a failed
            // response, but UStubLic counts only successful ones.
            boolean countHit = ret.countHit();
            if (good && countHit)
            {
                UStubLic.hit();
            }
            ServerStatisticsHandler
                    .hit(countHit ? StatisticsCollector.HitType.VA : StatisticsCollector.HitType.PROXY,
                            session);
        }
        else
        {
            Logger.getLogger().debug("no message router for \"" + stubName + "\"");
            // The proxy configurations may be null here; errorMessage treats null like an empty
            // list.
            errorMessage(session, deploymentManager.getAllDeployedStubs(), getProxyConfigurations(deploymentManager));
        }
        
    	return ret;
    }

	/**
	 * Returns null rather than an empty list when either the deployment configuration or its
	 * global proxy configurations are absent.
	 */
	private static List<ProxyConfiguration> getProxyConfigurations(StubDeploymentManager dm) 
	{
		StubDeploymentConfiguration sdc = dm.getStubDeploymentConfiguration();
		if(sdc == null)
			return null;
		ProxyConfigurations pc = sdc.getGlobalProxyConfigurations();
		if(pc == null)
			return null;
		return pc.getConfigurations();
	}

    /**
     * Converts a failed response into an error only if no error text is set yet and the response
     * has at least one byte. In that case the bytes become the error string, using the platform
     * default charset, and the context's response is set to null.
     */
    private static void setResponseAsError(MessageSession ms, StubMessageContext<IStubHeaderProvider> smc)
    {
        String s = ms.getResponseError();
        if(StringUtil.hasContent(s))
            return;
        
        ByteStringWrapper bsw = ms.getResponse();
        if (bsw == null)
        {
           return;
        }
        byte[] output = bsw.getBytes();
        if (output == null || output.length == 0)
        {
            return;
        }
        
        ms.setResponseError(new String(output));
        smc.setResponse(null);
    }

    // TODO: should this method be in MessageSession?
    private static Collection selectRouter(StubDeploymentManager deploymentManager, String key, String stubParam)
    {
        // The fallback applies only when the first lookup returned a non-null, empty collection
        // and the key is not the default "$". With a stub parameter, the lookup is retried with an
        // empty one; without one, the default routers for the key are used. For example, key
        // "/orders" with stub "A" and no match retries "/orders" with "".
        Collection c = deploymentManager.selectRouter(key, stubParam);
        if (c != null && c.isEmpty() && !"$".equals(key))
        {
            if (StringUtil.hasContent(stubParam))
            {
                c = deploymentManager.selectRouter(key, "");
                if (c != null && !c.isEmpty())
                {
                    Logger.getLogger().debug("Retrieving collection of message routers with no stub parameter");
                }
            }
            else
            {
                c = deploymentManager.selectDefaultRouter(key);
                if (c != null && !c.isEmpty())
                {
                    Logger.getLogger().debug("using collection of default message routers");
                }
            }
        }
        return c;
    }

    /**
     * @param session
     * @param stubIter
     * @param proxyConfigs
     */
    static void errorMessage(MessageSession session, 
            Iterator<StubConfiguration> stubIter, List<ProxyConfiguration> proxyConfigs)
    {
        // A reporting failure is only logged here, so the error message is still built and set.
        if (ReportingHandler.isStarted())
        {
            try
            {
                ReportingHandler.reportRequest(session.getRequestTransportMessage(), session);
            }
            catch (StubException e)
            {
                Logger.getLogger().error(e);
            }
        }
        String responseErrorMsg = null;
        String path = session.getRouterKey();
        String query = null;
        // Only HTTP sessions contribute a query string; for other sessions the path is shown
        // alone.
        if (session instanceof HTTPMessageSession)
        {
            query = ((HTTPMessageSession) session).getRequestQuery();
        }
        StringBuilder sb = new StringBuilder();

        boolean configs = false;
        // configs becomes true as soon as the iterator has any entry, even if none of the stubs
        // turns out to be enabled.
        if (stubIter != null && stubIter.hasNext())
        {
            configs = true;
            ServerAssetTypeNameProvider nameProvider = StubDeploymentManagerUtil.getServerAssetTypeNameProvider();
            // "$" is shown as "*", and a query is appended after "?", e.g. path "/a" with query
            // "x=1" prints "/a?x=1".
            String str_error = StubConstants.get("count.not.find.path", nameProvider.getTypeName(), ("$".equals(path) ? "*" : path)
                    + (query == null ? "" : ("?" + query)));
            sb.append(str_error);
            sb.append(NL).append(NL);
            sb.append(StubConstants.get("enabled", nameProvider.getPluralTypeName()));
            sb.append(NL);
            while (stubIter.hasNext())
            {
                StubConfiguration sc = (StubConfiguration) stubIter.next();
                // Disabled stubs are skipped; an enabled stub with no path text shows the
                // no.http.path message instead.
                if (sc.isEnabled())
                {
                    sb.append(sc.getName());
                    sb.append(": ");
                    sb.append(StringUtil.hasContent(sc.getPath()) ? sc.getPath() : StubConstants
                            .get("no.http.path"));
                    sb.append(NL);
                }
            }
        }
        // Each enabled proxy gets one line: its name, then the listen paths of its HTTP
        // connections joined by ", ", or the no.http.connections text when none are HTTP.
        if (proxyConfigs != null && !proxyConfigs.isEmpty())
        {
            configs = true;
            sb.append(NL);
            sb.append(StubConstants.get("enabled.proxies"));
            sb.append(NL);
            Iterator i = proxyConfigs.iterator();
            while (i.hasNext())
            {
                ProxyConfiguration pc = (ProxyConfiguration) i.next();
                if (!pc.isEnabled())
                    continue;
                sb.append(pc.getName());
                sb.append(": ");
                // Tracks both whether a separator is needed and whether any HTTP connection was
                // written for this proxy.
                boolean hasConnections = false;
                List connections = pc.getProxies();
                Iterator j = connections.iterator();
                while (j.hasNext())
                {
                    ProxyConnection connection = (ProxyConnection) j.next();
                    // only HTTP connections are listed
                    if (connection instanceof HttpProxyConnection)
                    {
                        HttpProxyConnection proxy = (HttpProxyConnection) connection;
                        if (hasConnections)
                        {
                            sb.append(", ");
                        }
                        sb.append(proxy.getListenPath());
                        hasConnections = true;
                    }
                }
                if (!hasConnections)
                {
                    sb.append(StubConstants.get("no.http.connections"));
                }
                sb.append(NL);
            }
        }
        // Fallback text used only when there was neither a stub entry nor a non-empty proxy list.
        if (!configs)
        {
            sb
                    .append(StubConstants.get("connot.respond", path + (query == null ? "" : ("?" + query))));
        }
        // The same text is both logged and set as the response error.
        responseErrorMsg = sb.toString();
        session.logMessage(responseErrorMsg);
        session.setResponseError(responseErrorMsg);
    }
}
