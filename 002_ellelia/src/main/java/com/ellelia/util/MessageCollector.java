/*
 * Collects posted messages into a hash set and counts each post, so after equal messages are
 * posted or removed, getCount can exceed size.
 */
package com.ellelia.util;

import java.util.HashSet;
import java.util.Set;

/** 
 * Collects posted messages and counts the posts.
 */
public class MessageCollector implements MessageStrategy
{
  // number of messages posted
  private int ct = 0;

  // Set of Message reported
  private final Set<Message> messages = new HashSet<Message>();

  @Override
  public final synchronized void post(Message m)
  {
    // The count rises even when the set already holds an equal message.
    ct++;
    messages.add(m);
  }

  final public synchronized void reset()
  {
    ct=0;
    messages.clear();
  }

  public synchronized int getCount()
  {
    return ct;
  }

  public synchronized int size()
  {
    return messages.size();
  }

  public Set<Message> getMessages()
  {
    // Returns the live set without locking, unlike the other accessors.
    return messages;
  }

  public synchronized String getMessagesAsString()
  {
    StringBuilder result = new StringBuilder();
    for(Message m : messages)
    {
      result.append(m.toString() + "\n"); //$NON-NLS-1$
    }
    return result.toString();
  }
  
  final public synchronized boolean remove( Message m )
  {
    return messages.remove(m);
  }
  
}
