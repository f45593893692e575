/*
 * Pools JMS connections made from one ConnectionFactory and caches destination lookups for one
 * JNDI context. getConnection reuses an idle shared connection when there is one; otherwise it
 * creates a queue, topic or generic connection, depending on the factory type. Either way it
 * records the connection as active. Callers hand the connection back through shareConnection (kept
 * for reuse while the pool is enabled, closed otherwise) or closeConnection. clear closes the
 * InitialContext and every connection it tracks.
 */
package webtool.messaging;

import com.ellelia.net.jms.JMSMessageUtil;
import com.ellelia.tool.IBatchContext;
import com.ellelia.util.DetailedMessageException;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.QueueConnectionFactory;
import javax.jms.TopicConnectionFactory;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import webtool.security.Authentication;

public class JMSConnectionPool {
	
	private JNDIProperties jndiProperties;
	private InitialContext ictx;
	private ConnectionFactory connectionFactory;
	/**
	 * Idle connections ready for reuse; compound operations lock on the list itself.
	 */
	private final List<Connection> shareConnections;
	/**
	 * When false, connections handed back through shareConnection are closed instead of pooled.
	 */
	private boolean active;
	private Map<String,Object> destinations;
	/**
	 * Connections handed out and not yet returned, kept so that clear can close them too.
	 */
	private List<Connection> activeConnections;
	
	public JMSConnectionPool(JNDIProperties jndiProperties, InitialContext ictx, 
						ConnectionFactory connectionFactory) {
		this.jndiProperties = jndiProperties;
		this.ictx = ictx;
		this.connectionFactory = connectionFactory;
		shareConnections = Collections.synchronizedList(new LinkedList<Connection>());
		destinations = new HashMap<String,Object>();
		active = true;
		activeConnections = Collections.synchronizedList(new LinkedList<Connection>());
	}
	
	public InitialContext getInitialContext() {
		return ictx;
	}
	
	public ConnectionFactory getConnectionFactory() {
		return connectionFactory;
	}
	
	public Connection getConnection(Authentication auth,
									IBatchContext context) 
	throws JMSException, IOException, NamingException, DetailedMessageException {
		
		Object o = null;
		
		// The emptiness check and removal run under one lock, so two threads cannot take the same
		// idle connection.
		synchronized (shareConnections) {
			if (!shareConnections.isEmpty()) {
				o = shareConnections.remove(0);
			}
		}
		
		if (o == null) {
			// The factory type is checked in a fixed order: queue first, then topic, then a plain
			// Connection.
			if (JMSConnectionUtil.isQueueConnectionFactory(connectionFactory, jndiProperties)) {
				o = JMSConnectionUtil.createQueueConnection((QueueConnectionFactory)connectionFactory, auth, context);
			}
			else if (JMSConnectionUtil.isTopicConnectionFactory(connectionFactory, jndiProperties)) {
				o = JMSConnectionUtil.createTopicConnection((TopicConnectionFactory)connectionFactory, auth, context);
			}
			else {
				o = JMSConnectionUtil.createConnection(connectionFactory, auth, context);
			}
		}
		activeConnections.add((Connection) o);
		return (Connection) o;
	}
	
	public void shareConnection(Connection connection) throws JMSException {
		activeConnections.remove(connection);
		if (active) {
			shareConnections.add(connection);
		}
		else {
			Logger.getLogger().debug("closing javax.jms.Connection");
			connection.close();
		}
	}
	
	public void closeConnection(Connection connection) throws JMSException {
		activeConnections.remove(connection);
		Logger.getLogger().debug("closing javax.jms.Connection");
		connection.close();
	}
	
	public void setPoolEnabled(boolean status) {
		active = status;
	}
	
	public void clear() {
		try {
			if (ictx != null) {
				Logger.getLogger().debug("closing InitialContext");
				ictx.close();
			}
			closeConnections(activeConnections);
			closeConnections(shareConnections);
		}
		catch (NamingException e) {
			
			Logger.getLogger().warnTrace(e);
		}		
	}
	
	/**
	 * Each connection is removed from the list even when close throws; the exception is logged and
	 * the loop continues.
	 */
	private void closeConnections(List<Connection> connections) {
		synchronized (connections) {
			Iterator<Connection> iter = connections.iterator();
			while (iter.hasNext()) {
				Connection conn = iter.next();
				try {
					Logger.getLogger().debug("closing javax.jms.Connection");
					conn.close();
				}
				catch (JMSException e) {
					Logger.getLogger().warnTrace(e);
				}
				iter.remove();
			}
		}
	}

	/**
	 * Synchronized because destinations is a plain HashMap. After the first lookup for a name, its
	 * object comes from the map, so later session and classLoader arguments are not used for that
	 * name.
	 */
	public synchronized Object lookup(String destination, 
										Object session,
										ClassLoader classLoader) 
	throws NamingException, JMSException {
		Object obj = destinations.get(destination);
		if (obj == null) {
			obj = JMSMessageUtil.attemptContextThenPhysicalDestinationLookup(
			    ictx, 
			    session,  
			    destination,  
			    jndiProperties.getUseP2P(), 
			    classLoader);
			destinations.put(destination, obj);
		}
		return (Object) obj; 
	}

}
