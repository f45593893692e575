/*
 * Abstract router base that adds a proxy lifecycle. Subclasses supply the ProxyConnection, start
 * and stop the router, hold a TransportMessageListener and serialize a collection of traffic
 * messages. The name and id go to AbstractMessageRouter, which keeps the ordered correlation list.
 */
package com.ellelia.stub.message;

import com.ellelia.net.TransportMessage;
import com.ellelia.net.TransportMessageListener;
import com.ellelia.stub.StubException;
import com.ellelia.stub.proxy.ProxyConnection;

import java.util.Collection;

public abstract class AbstractProxyRouter extends AbstractMessageRouter
{
	public AbstractProxyRouter(String name, String id) throws StubException
	{
		super(name, id);
	}

	public abstract ProxyConnection getStubProxy();
	
	public abstract void setListener(TransportMessageListener l);
	
	public abstract void  startRouter() throws StubException;
	public abstract void stopRouter();
	public abstract TransportMessageListener getListener();
	
	public abstract void serializeTraffic(Collection<TransportMessage> messageList);

}
