/*
 * Keeps a tree of channels in which a provider holds ordered children, some of them providers too.
 * Lookup, duplicate checks and removal all search the tree depth first, so an id is matched
 * anywhere in a subtree.
 */
package com.ellelia.monitor.deployable.api.simple;

import com.ellelia.monitor.deployable.api.Channel;
import com.ellelia.monitor.deployable.api.ChannelProvider;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

public class SimpleChannelProvider extends SimpleChannel implements ChannelProvider
{
  protected Vector channels = new Vector();

  public SimpleChannelProvider()
  {
  }

  public SimpleChannelProvider(String channelName, ChannelProvider parentChannelProvider, String channelDescription)
  {
    super(channelName, parentChannelProvider, channelDescription);
  }

  /**
   * Adds the channel if no channel with the same id is present yet.
   */
  public boolean addChannel(Channel channel)
  {
    boolean added = false;

    // Lookup descends into nested providers, so an id used anywhere below this provider is
    // rejected.
    if (this.getChannel(channel.getId()) == null)
    {
      channels.add(channel);
      added = true;
    }
        
    return added;
  }

  public boolean removeChannel(String id)
  {
    boolean removed = false;

    Channel ch = this.getChannel(id);
    if (ch != null)
    {
      // This fails when the match sits in a nested provider, and each child provider is then asked
      // in turn until one removes it.
      if (channels.remove(ch))
      {
        removed = true;
      }
      else
      {
        Iterator i = channels.iterator();
        while (i.hasNext())
        {
          Object cur = i.next();
          if (cur instanceof ChannelProvider && ((ChannelProvider) cur).removeChannel(id))
          {
            removed = true;
            break;
          }
        }
      }
    }

    return removed;
  }

  public Channel getChannel(String id)
  {
    Channel ch = null;

    Iterator i = channels.iterator();
    while (i.hasNext())
    {
      // Each child's own id is checked before its descendants, and the first match in insertion
      // order wins.
      Channel cur = (Channel) i.next();
      if (cur.getId().equals(id))
      {
        ch = cur;
        break;
      }
      else if (cur instanceof ChannelProvider)
      {
        Channel subch = ((ChannelProvider) cur).getChannel(id);
        if (subch != null)
        {
          ch = subch;
          break;
        }
      }
    }
    return ch;
  }


  public Collection getChannels()
  {
    // Returns the backing vector itself, so additions through it skip the duplicate check.
    return this.channels;
  }
}
