package com.ellelia.net.mq;

import com.ellelia.net.ByteStringWrapper;
import com.ellelia.util.VariableResolver;

import java.io.IOException;

/**
 * Supplies the settings for an MQ exchange and receives the MQ objects built from them. It also
 * handles logging of the traffic.
 */
public interface IMQConnectionPropertiesProvider
{
	//booleans
	public boolean isListenOnly();
	public boolean getMatchRespCorrelIdToReqMsgId();
	public boolean getTransformMessage();

	//ints
	public int getMqgmoOptions();
	public int getMqgmoMatchOptions();
	public int getMqpmoOptions();
	public int getMqroReport();
	public int getMessageType();
	public int getMqcnoOptions();
	public int getMqooPutOpenOptions();
	public int getMqooGetOpenOptions();

	//strings
	public String getCorrelationID();
	/**
	 * Expiry, sequence number, wait interval, CCSID and port are strings here. Any numeric use
	 * needs a conversion by the caller.
	 */
	public String getExpiry();
	public String getMessageSequenceNumber();
	public String getReplyToQueueManagerName();
	public String getReplyToQueueName();
	public String getPutApplicationName();
	public String getApplicationIdData();
	public String getApplicationOriginData();
	public String getUserId();
	public String getMatchCorrelationID();
	public String getWaitInterval();
	public String getCCSID();
	public String getSSLCipherSuite();
	public String getSSLPeerName();
	public String getMQFMT();
	public String getGetQueue();
	public String getPutQueue();
	public String getChannel();
	public String getPort();
	public String getHost();

	//general connection settings
	public boolean getUseAuth();
	public String getUsernameValue();
	public String getPasswordValue();
	public String getQueueManager();
	/**
	 * Resolver the implementation supplies along with these settings.
	 */
	public VariableResolver getVariableResolver();
	public boolean isMessagingToolContext();
	//internal
	public void setTransportTimeoutOccurred( boolean timeout );
	public int getTimeout();

	//Bindings
	public void putManager( Object qMgr );
	public void putPutQueue( Object putQ );
	public void putPutMessage( Object putMsg );
	public void putPutMessageOptions( Object putMo );
	public void putGetQueue( Object getQ );
	public void putGetMessage( Object getMsg );
	public void putGetMessageOptions( Object getMo );

	/**
	 * calls the configured MQ method
	 * @throws Exception
	 */
	public void invokeMethod() throws Exception;

	/**
	 * Logs outgoing messages.
	 *
	 * @param objId The agent id.
	 * @param out The sent data.
	 * @param bytesout The number of bytes sent.
	 * @param time The time sent.
	 * @throws IOException If problem writing.
	 */
	public void logOutgoing( String          objId,
							 ByteStringWrapper out,
							 long          bytesout,
							 long          time )
							          throws IOException;

	/**
	 * Logs incoming messages.
	 *
	 * @param objId The agent id.
	 * @param in The received data.
	 * @param bytesin The number of bytes received.
	 * @param time The time received.
	 * @throws IOException If problem writing.
	 */
	public void logIncoming( String objId,
							 ByteStringWrapper in,
							 long bytesin, long time )
							 throws IOException;
}
