/*
 * Declares invoke, which sends a wrapped payload and returns a wrapped result, plus getters for
 * the retrieved message and its header.
 */
package com.ellelia.net.mq;

import com.ellelia.net.ByteStringWrapper;
import com.ellelia.util.DetailedMessageException;

public interface IMQMessageSender
{

  public ByteStringWrapper invoke( ByteStringWrapper out ) throws DetailedMessageException;

  public Object getRetrievedMessage();

  public String getRetrievedMessageHeader();
}
