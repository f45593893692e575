/*
 * Static helpers that classify a looked-up JMS connection factory by messaging style and open
 * connections from it. The two classifiers combine the factory's interface with the point-to-point
 * flag from the JNDI settings. Each create method logs the call and then opens either an anonymous
 * connection or one with credentials taken from the authentication settings.
 */
package webtool.messaging;

import com.ellelia.tool.IBatchContext;
import com.ellelia.util.DetailedMessageException;

import java.io.IOException;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.naming.NamingException;

import webtool.security.Authentication;

public class JMSConnectionUtil {

	public static boolean isQueueConnectionFactory(Object connectionFactory, JNDIProperties jndiProperties) {
		// True only when the factory is a QueueConnectionFactory and point-to-point is selected; a
		// queue factory with point-to-point off returns false.
		if( connectionFactory instanceof QueueConnectionFactory && jndiProperties.getUseP2P()) {
			return true;
		}
		return false;
	}

	public static boolean isTopicConnectionFactory(Object connectionFactory, JNDIProperties jndiProperties) {
		// This is the mirror case: a TopicConnectionFactory with point-to-point off. A factory
		// that implements both interfaces matches whichever style the flag selects.
		if( connectionFactory instanceof TopicConnectionFactory && !jndiProperties.getUseP2P()) {			
			return true;
		}
		return false;
	}

	public static Connection createConnection(ConnectionFactory connectionFactory, Authentication auth, IBatchContext context)
		throws JMSException, IOException, NamingException, DetailedMessageException {
		// With authentication on, the user name and password are resolved against the batch
		// context before connecting. The log line shows the user name but prints asterisks in
		// place of the password.
		if( auth.getUseAuth() ) {
			String userName = auth.getUsernameValue(context);
			String password = auth.getPasswordValue(context);
			Logger.getLogger().debug( "ConnectionFactory.connectionFactory(\"" + userName + "\", \"****\")" );
			return connectionFactory.createConnection(userName, password);
		} else {
			Logger.getLogger().debug("ConnectionFactory.createConnection()");
			return connectionFactory.createConnection();
		}
	}

	public static QueueConnection createQueueConnection(QueueConnectionFactory queueConnectionFactory, Authentication auth, IBatchContext context)
		throws JMSException, IOException, NamingException, DetailedMessageException {
		// Same rule as createConnection, but the result is a queue connection from the
		// queue-specific factory methods.
		if( auth.getUseAuth() ) {
			String userName = auth.getUsernameValue(context);
			String password = auth.getPasswordValue(context);
			Logger.getLogger().debug( "QueueConnectionFactory.createQueueConnection(\"" + userName + "\", \"****\")" );
			return queueConnectionFactory.createQueueConnection(userName, password);
		} else {
			Logger.getLogger().debug("QueueConnectionFactory.createQueueConnection()");
			return queueConnectionFactory.createQueueConnection();
		}
	}

	public static TopicConnection createTopicConnection(TopicConnectionFactory topicConnectionFactory, Authentication auth, IBatchContext context)
		throws JMSException, IOException, NamingException, DetailedMessageException {
		// Same rule again, producing a topic connection.
		if( auth.getUseAuth() ) {
			String userName = auth.getUsernameValue(context);
			String password = auth.getPasswordValue(context);
			Logger.getLogger().debug( "TopicConnectionFactory.createTopicConnection(\"" + userName + "\", \"****\")" );
			return topicConnectionFactory.createTopicConnection(userName, password);
		} else {
			Logger.getLogger().debug("TopicConnectionFactory.createTopicConnection()");
			return topicConnectionFactory.createTopicConnection();
		}
	}

}
