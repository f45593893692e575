package com.ellelia.net.mq;

import com.ellelia.util.StringUtil;

/**
 * Holds the name-value pairs of the jms folder of an MQRFH2 header. toString renders them as XML.
 */
public class JmsAreaData
{
	/* jmsData NVPs*/
	private String jmsArea;
	private String destination;
	private String replyTo;
	private long expiration;
	private String correlationId;
	private int priority;
	private int deliveryMode;
	private long timestamp;

	/**
	 * Compares all eight fields, including jmsArea, which toString never prints.
	 */
	@Override
  public boolean equals( Object obj )
	{
		// Also false for null, since instanceof fails on null.
		if( !(obj instanceof JmsAreaData) )
		{
			return false;
		}

		JmsAreaData other = (JmsAreaData)obj;

		// compare all values
		if( !(StringUtil.equals( jmsArea, other.jmsArea ) &&
				StringUtil.equals( destination, other.destination ) &&
				StringUtil.equals( replyTo, other.replyTo ) &&
				expiration == other.expiration &&
				StringUtil.equals( correlationId, other.correlationId ) &&
				priority == other.priority &&
				deliveryMode == other.deliveryMode &&
				timestamp == other.timestamp) )
		{
			return false;
		}

		return true;
	}

	/**
	 * Hashes only the numeric fields, so it stays consistent with equals whatever
	 * StringUtil.equals treats as equal strings.
	 */
	@Override
	public int hashCode()
	{
		int result = (int)(expiration ^ (expiration >>> 32));
		result = 31 * result + (int)(timestamp ^ (timestamp >>> 32));
		result = 31 * result + priority;
		result = 31 * result + deliveryMode;
		return result;
	}



	/**
	 * Converts to string based XML representation of this JMS MQRFH2 header
	 * area.
	 *
	 * @return String that is a formatted XML representation of the jms
	 *         data in the JMS header area of an MQMessage
	 */
	@Override
  public String toString()
	{
		StringBuilder buf = new StringBuilder();
		buf.append( "<jms>" );
		// Timestamp, expiration, priority and delivery mode are always written, even when zero. A
		// new instance gives Tms, Exp, Pri and Dlv all 0.
		buf.append( "\n<Tms>" + timestamp + "</Tms>" );
		buf.append( "\n<Exp>" + expiration + "</Exp>" );

		// String fields appear only when they have content, with their XML special characters escaped.
		if( StringUtil.hasContent( destination ) )
		{
			buf.append( "\n<Dst>" + StringUtil.toXML( destination, false, false ) + "</Dst>" );
		}
		if( StringUtil.hasContent( correlationId ) )
		{
			buf.append( "\n<Cid>" + StringUtil.toXML( correlationId, false, false ) + "</Cid>" );
		}
		if( StringUtil.hasContent( replyTo ) )
		{
			buf.append( "\n<Rto>" + StringUtil.toXML( replyTo, false, false ) + "</Rto>" );
		}

		buf.append( "\n<Pri>" + priority + "</Pri>" );
		buf.append( "\n<Dlv>" + deliveryMode + "</Dlv>" );
		buf.append( "\n</jms>" );

		return buf.toString();
	}

	public String getJmsArea()
  {
  	return jmsArea;
  }

	public void setJmsArea( String jmsArea )
  {
  	this.jmsArea = jmsArea;
  }

	public String getDestination()
  {
  	return destination;
  }

	public void setDestination( String destination )
  {
  	this.destination = destination;
  }

	public String getReplyTo()
  {
  	return replyTo;
  }

	public void setReplyTo( String replyTo )
  {
  	this.replyTo = replyTo;
  }

	public long getExpiration()
  {
  	return expiration;
  }

	public void setExpiration( long expiration )
  {
  	this.expiration = expiration;
  }

	public String getCorrelationId()
  {
  	return correlationId;
  }

	public void setCorrelationId( String correlationId )
  {
  	this.correlationId = correlationId;
  }

	public int getPriority()
  {
  	return priority;
  }

	public void setPriority( int priority )
  {
  	this.priority = priority;
  }

	public int getDeliveryMode()
  {
  	return deliveryMode;
  }

	public void setDeliveryMode( int deliveryMode )
  {
  	this.deliveryMode = deliveryMode;
  }

	public long getTimestamp()
  {
  	return timestamp;
  }

	public void setTimestamp( long timestamp )
  {
  	this.timestamp = timestamp;
  }
}
