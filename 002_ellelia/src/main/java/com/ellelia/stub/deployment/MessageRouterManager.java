package com.ellelia.stub.deployment;

import com.ellelia.stub.message.AbstractMessageRouter;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Manages the {@link AbstractMessageRouter} that are currently available,
 * organized by group name and key.
 */
public class MessageRouterManager
{
  /**
   * Create a message router manager.
   */
  public MessageRouterManager()
  {
  }
  
  /**
   * A simple segment of the group name for use in locating the correct
   * group in the group name space.
   */
  private static class MessageGroupSegment
  {
    /**
     * Each node of the group-name tree keeps the routers whose group path ends exactly here
     * (created on first add, null until then) and its children keyed by one path segment.
     */
    private MessageRouterCollection _collection = null;
    private Map<String, MessageGroupSegment> _subSegments = new HashMap<String, MessageGroupSegment>();
    
    /**
     * Create a a new message group segment.
     */
    public MessageGroupSegment()
    {
    }
    
    /**
     * Add a message router with the corresponding group name and id.
     * @param group the group name
     * @param key the key used to get the message router
     * @param amr the message router
     */
    public void add(String group,
                    String key,
                    AbstractMessageRouter amr)
    {
      // Group must not be null, since the tokenizer throws on null. Empty tokens are skipped, so
      // "a/b", "/a/b/" and "a//b" all reach the same node, and "" or "/" reaches this root node.
      add(new StringTokenizer(group, "/"), key, amr);
    }
    
    /**
     * Helper method that breaks the group name into several smaller pieces to 
     * be stored along the tree path for the group name.
     * 
     * @param group the group name tokens
     * @param key the key used to get the message router
     * @param amr the message router to be added
     */
    private void add(StringTokenizer group,
                     String key,
                     AbstractMessageRouter amr)
    {
      // Once every segment is consumed, this node owns the group, and the router goes into its own
      // collection.
      if(!group.hasMoreTokens())
      {
        if(_collection == null)
        {
          _collection = new MessageRouterCollection();
        }
        
        _collection.addMessageRouter(key, amr);
        return;
      }
      else
      {
        // Each level consumes one segment and creates missing child nodes on the way down, so
        // adding "a/b/c" to an empty tree builds three nodes.
        String segment = group.nextToken();
        MessageGroupSegment messageGroupSegment = _subSegments.get(segment);
        if(messageGroupSegment == null)
        {
          messageGroupSegment = new MessageGroupSegment();
          _subSegments.put(segment, messageGroupSegment);
        }
        messageGroupSegment.add(group, key, amr);
      }
    }
    
    /**
     * Remove the message router for the given group and key where the message
     * router has the given name.
     * 
     * @param group the group name to remove
     * @param key the key of the entry to remove
     * @param name the message router name of the entry to remove
     */
    public void remove(String group, String key, String name)
    {
      remove(new StringTokenizer(group, "/"), key, name);
    }
    
    /**
     * Helper method for removing a group name key / message router set of 
     * entries.
     * 
     * @param group the tocken versino of the group name to remove
     * @param key the key of the entry to remove
     * @param name the message router name of the entry to remove
     */
    private boolean remove(StringTokenizer group, String key, String name)
    {
      // The result tells the parent whether to drop this node from its _subSegments. At the end of
      // the path that depends on this node's own collection and its children.
      if(!group.hasMoreTokens())
      {
        if(_collection != null)
        {
          _collection.removeMessageRouter(key, name);
        }
        return (_collection == null || _collection.isEmpty()) && _subSegments.isEmpty();
      }
      else
      {
        String segment = group.nextToken();
        MessageGroupSegment messageGroupSegment = _subSegments.get(segment);
        if(messageGroupSegment == null)
        {
          // Nothing was ever registered below this segment, so there is nothing to remove or
          // prune.
          return false;
        }
        
        // Drops the child once it reports true. This node in turn reports true when it has no
        // children and no routers of its own left, so pruning moves up the path.
        if(messageGroupSegment.remove(group, key, name))
        {
          _subSegments.remove(segment);
        }
        
        return _subSegments.isEmpty() && (_collection == null || _collection.isEmpty());
      }
    }
    
    /**
     * Remove all entries for the given group and message router.
     * 
     * @param group the group name to remove
     * @param amr the message router entry
     */
    public void remove(String group, AbstractMessageRouter amr)
    {
      remove(new StringTokenizer(group, "/"), amr);
    }
    
    /**
     * Helepr method for removing a group name and message router.
     * @param amr the message router to remove
     * @return true if this entry is empty
     */
    private boolean remove(StringTokenizer group, AbstractMessageRouter amr)
    {
      // Same walk and pruning rules as the key/name removal above, but every entry holding this
      // router's name is removed.
      if(!group.hasMoreTokens() && _collection != null)
      {
        _collection.removeMessageRouter(amr);
        return _collection.isEmpty() && _subSegments.isEmpty();
      }
      else
      {
        String segment = group.nextToken();
        MessageGroupSegment messageGroupSegment = _subSegments.get(segment);
        if(messageGroupSegment == null)
        {
          return false;
        }
        
        if(messageGroupSegment.remove(group, amr))
        {
          _subSegments.remove(segment);
        }
        
        return _subSegments.isEmpty() && (_collection == null || _collection.isEmpty());
      }
    }
    
    /**
     * Find the bast matching collection of routes for the given group name.
     * @param group the group name
     * @return the best matching collection of routers, or null if none exist
     */
    public MessageRouterCollection find(String group)
    {
      return find(new StringTokenizer(group, "/"));
    }
    
    /**
     * Find the best matching collection of routers for the given group name.
     * 
     * @param group the tokenized group name
     * @return the best matching collection of routers, or null if none exist
     */
    private MessageRouterCollection find(StringTokenizer group)
    {
      // Descent stops when the path is used up or this node has no children. The result is this
      // node's collection, which may be null. With routers only at "a/b", find("a/b/c") returns
      // the collection at "a/b".
      if (!group.hasMoreTokens() || _subSegments.isEmpty()) 
      {
        return _collection;
      }
      else 
      {
        String segment = group.nextToken();
        MessageGroupSegment messageGroupSegment = _subSegments.get(segment);
        if (messageGroupSegment != null) 
        {
          // An exact segment match is followed without trying "*" or this node's collection. A
          // null from that subtree is returned as it is.
          return messageGroupSegment.find(group);
        } 
        else 
        {
          // look for the wildcard sub segment
          messageGroupSegment = _subSegments.get("*");
          // "*" stands for exactly one segment. Without it, the deepest matched node's collection
          // is the answer.
          if (messageGroupSegment == null) 
          {
            return this._collection;
          } 
          else 
          {
            MessageRouterCollection find = messageGroupSegment.find(group);
            if (find != null) 
            {
              return find;
            } 
            else 
            {
              return this._collection;
            }
          }
        }
      }
    }
    
    /**
     * Clear all values in this group segment.
     */
    public void clear()
    {
      _collection = null;
      _subSegments.clear();
    }
  }
  
  /**
   * A class that contains the seperate group routers. Within each
   * group there will be root message router. All other attributes
   * are independent message groups.
   */
  private static class MessageRouterGroup
  {
    /**
     * Two indexes of the same routers: _group by the raw group string for exact lookups, and the
     * segment tree for path and wildcard matching. Every add and remove must update both. "a/b"
     * and "a//b" are separate keys here but one node in the tree.
     */
    private HashMap<String, MessageRouterCollection> _group = new HashMap<String, MessageRouterCollection>();
    private MessageGroupSegment _segmentPath = new MessageGroupSegment();
    
    /**
     * Create a message router group.
     */
    public MessageRouterGroup()
    {
    }
    
    /**
     * Add a message router with the corresponding group name and id.
     * @param group the group name
     * @param key the key used to get the message router
     * @param amr the message router
     */
    public void addMessageRouter(String group,
                                 String key,
                                 AbstractMessageRouter amr)
    {
      MessageRouterCollection collection = _group.get(group);
      if(collection == null)
      {
        collection = new MessageRouterCollection();
        _group.put(group, collection);
      }
      
      collection.addMessageRouter(key, amr);
      // The same router goes into the tree under the same key, so both indexes stay in step.
      _segmentPath.add(group, key, amr);
    }
    
    /**
     * Remove the message router for the given group, key, and name/
     * @param group the group name of the entry to remove
     * @param key a key of the entry to remove
     * @param name the name of the message router that is in the entry to remove
     */
    public void removeMessageRouter(String group,
                                    String key,
                                    String name)
    {
      MessageRouterCollection collection = _group.get(group);
      if(collection != null)
      {
        collection.removeMessageRouter(key, name);
        if(collection.isEmpty())
        {
          _group.remove(group);
        }
      }
      // The tree removal runs even when the exact group is unknown.
      _segmentPath.remove(group, key, name);
    }

    /**
     * Remove the given message router from every group it is registered in.
     * @param toRemove the message router to remove
     */
    public void removeMessageRouter(AbstractMessageRouter toRemove)
    {
      // Only the entries' contents change here, not the _group map, so iterating its entry set
      // stays valid. Collections emptied here remain in _group and read as empty.
      for(Map.Entry<String, MessageRouterCollection> group : _group.entrySet())
      {
        if(group.getValue().removeMessageRouter(toRemove))
        {
          // The tree is touched only for groups that actually held the router.
          _segmentPath.remove(group.getKey(), toRemove);
        }
      }
    }
    
    /**
     * Select an exact matching message router for the given group name and ID.
     * 
     * @param group the group name to find
     * @param key the key to find
     * @return a collection of message routers, or an empty collection if none are found
     */
    public Collection<AbstractMessageRouter> selectExactMatchRouter(String group, 
                                                                    String key)
    {
      MessageRouterCollection collection = _group.get(group);
      if(collection != null)
      {
        return collection.selectRouter(key);
      }
      
      return Collections.emptyList();
    }
    
    /**
     * Select an matching message router for the given group name.
     * If not available it will use the best matching group along
     * the group path, including wildcard segments, and select the
     * routers for the key in that group.
     * 
     * 
     * @param group the group name to find
     * @param key the key to find
     * @return a collection of message routers, or an empty collection if none are found
     */
    public Collection<AbstractMessageRouter> selectRouter(String group, 
                                                          String key)
    {
      // Checked before tokenizing, because the path search cannot take a null group.
      if(group == null)
      {
        return java.util.Collections.emptyList();
      }
      
      // An exact group string wins. An exact group with no routers for this key still falls
      // through to the path search.
      Collection<AbstractMessageRouter> collection = selectExactMatchRouter(group, key);
      if(!collection.isEmpty())
      {
        return collection;
      }

      // Only the single best path match is searched for the key. If that collection lacks the key,
      // the result is empty, with no retry at a shorter path.
      MessageRouterCollection find = _segmentPath.find(group);
      if (find != null) 
      {
        return find.selectRouter(key);
      }
      return java.util.Collections.emptyList();
    }
    
    
    /**
     * Retrieve the default message router for the given group.
     * 
     * @param group the group name to search
     * @return the default message router list, or null if the group does not exist
     */
    public Collection<AbstractMessageRouter> selectDefaultRouter(String group)
    {
      // Returns null rather than an empty collection for an unknown group, so callers must check.
      Collection<AbstractMessageRouter> ret = null;
      MessageRouterCollection collection = _group.get(group);
      if(collection != null)
      {
        ret = collection.selectDefaultRouter();
      }
      return ret;
    }
    
    /**
     * Clear all message routers in the map.
     */
    public void clear()
    {
      _group.clear();
      _segmentPath.clear();
    }
    
    /**
     * Return whether or not there are any message routers for the group.
     * @param group the group name
     * @return true if there are no routers in the group
     */
    public boolean isEmpty(String group)
    {
      // An unknown group counts as empty.
      boolean ret = true;
      MessageRouterCollection collection = _group.get(group);
      if(collection != null)
      {
        ret = collection.isEmpty();
      }
      return ret;
    }
  }
  
  /**
   * A class which maps message routers to a single key value.
   */
  private static class MessageRouterCollection
  {
    /**
     * Maps key to the routers registered under it. Entries are removed as soon as they empty, so
     * isEmpty() means no routers at all.
     */
    private HashMap<String, MessageRouterEntry> _collection = new HashMap<String, MessageRouterEntry>();
    
    /**
     * Create an entry to manage message routers with the key value.
     */
    public MessageRouterCollection()
    {
    }
    
    /**
     * Add a message router to the location.
     * @param amr a message router to add to the collection
     */
    public void addMessageRouter(String key, AbstractMessageRouter amr)
    {
      MessageRouterEntry entry = _collection.get(key);
      if(entry == null)
      {
        entry = new MessageRouterEntry();
        _collection.put(key, entry);
      }
      
      entry.addMessageRouter(amr);
    }
    
    /**
     * Remove the message router from the entry in the group with the
     * given name, key and message router name.
     * @param key the key where the entry to remove is located
     * @param name the name of the message router to remove
     */
    public void removeMessageRouter(String key, 
                                    String name)
    {
      MessageRouterEntry entry = _collection.get(key);
      if(entry != null)
      {
        entry.removeMessageRouter(name);
        
        if(entry.isEmpty())
        {
          // Dropping the emptied entry keeps isEmpty() accurate.
          _collection.remove(key);
        }
      }
    }
    
    /**
     * Remove the given message router from the collection, if it exists for any key/name pair.
     * @param amr the message router to remove
     * @return true if the message router was removed
     */
    public boolean removeMessageRouter(AbstractMessageRouter amr)
    {
      // Removing through the iterator prunes emptied entries during the loop without a
      // ConcurrentModificationException. The router's name is removed under every key.
      Iterator<Map.Entry<String, MessageRouterEntry>> iterator = _collection.entrySet().iterator();
      boolean ret = false;
      while(iterator.hasNext())
      {
        Map.Entry<String, MessageRouterEntry> next = iterator.next();
        MessageRouterEntry value = next.getValue();
        if(value.removeMessageRouter(amr))
        {
          ret = true;
        }

        if(value.isEmpty())
        {
          iterator.remove();
        }
      }
      return ret;
    }
    
    /**
     * Select all routers that match the given key.
     * @param key the key to use to find a message router
     * @return the matching key's routers, or an empty collection if none can be found
     */
    public Collection<AbstractMessageRouter> selectRouter(String key)
    {
      // A missing key yields a new empty Vector. Otherwise the result is the entry's live values
      // view, not a copy.
      Collection<AbstractMessageRouter> ret = new Vector<AbstractMessageRouter>();
      MessageRouterEntry entry = _collection.get(key);
      if(entry != null)
      {
        ret = entry.getMessageRouters();
      }
      
      return ret;
    }
    
    /**
     * Retrieve the default message router for this group. 
     * @return the default message router list
     */
    public Collection<AbstractMessageRouter> selectDefaultRouter()
    {
      // The default is whatever is registered under the empty key "".
      Collection<AbstractMessageRouter> ret = selectRouter("");
      
      if(ret != null && ret.isEmpty())
      {
        // go find the first one
        Iterator<MessageRouterEntry> keys = _collection.values().iterator();
        // HashMap order is unspecified, so which key's routers serve as the fallback is arbitrary.
        // With no entries, the empty result stands.
        if(keys.hasNext())
        {
          MessageRouterEntry entry = keys.next();
          if(entry != null)
          {
            ret = entry.getMessageRouters();
          }
        }
      }
      return ret;
    }
    
    /**
     * Return True if the collection is empty.
     * @return true if there are no message routers
     */
    public boolean isEmpty()
    {
      return _collection.isEmpty();
    }
  }
  
  /**
   * An entry for a message router defining a location in a collection with a key and
   * corresponding message router.
   */
  private static class MessageRouterEntry
  {
    /**
     * Keyed by router name, so at most one router per name exists under a key.
     */
    private HashMap<String, AbstractMessageRouter> _routers = new HashMap<String, AbstractMessageRouter>();
    
    /**
     * Create an entry with the given message router space.
     */
    public MessageRouterEntry()
    {
    }
    
    /**
     * Add the message router to the MessageRouter entry.
     * @param amr the message router to add
     */
    public void addMessageRouter(AbstractMessageRouter amr)
    {
      // A second router with the same name replaces the first.
      _routers.put(amr.getName(), amr);
    }
    
    /**
     * Remove the message router from the message router entry.
     * @param name the name of the message router to remove
     * @return true if the message router was removed
     */
    public boolean removeMessageRouter(String name)
    {
      if(_routers.remove(name) != null)
      {
        return true;
      }
      else
      {
        return false;
      }
    }
    
    /**
     * Remove the message router from the message router entry.
     * @param amr the message router to remove
     * @return true if the message router was removed
     */
    public boolean removeMessageRouter(AbstractMessageRouter amr)
    {
      // Removal goes by name, so a different instance with the same name is removed too.
      return removeMessageRouter(amr.getName());
    }
    
    /**
     * Retrieve a list of all message routers in this entry.
     * @return a collection of message routers or an empty collection if there are none
     */
    public Collection<AbstractMessageRouter> getMessageRouters()
    {
      // A live view backed by the map, so later adds and removes show through.
      return _routers.values();
    }
    
    /**
     * Is this a set of message routers empty.
     * @return true if there are no message routers defined
     */
    public boolean isEmpty()
    {
      return getMessageRouters().isEmpty();
    }
  }
  
  private MessageRouterGroup _routerMap = new MessageRouterGroup();
  
  /**
   * Add a {@link AbstractMessageRouter} using the default group ($ character group)
   * and the specified id.
   *
   * @param id the id associated with the {@link AbstractMessageRouter}
   * @param amr the {@link AbstractMessageRouter} to add
   */
  public void addMessageRouter(String id, AbstractMessageRouter amr)
  {
    // "$" is an ordinary group name and a single segment in the path tree.
    addMessageRouter("$", id, amr);
  }

  /**
   * Add a {@link AbstractMessageRouter} using the given group and the specified id.
   * 
   * @param group the group to add the message router to
   * @param id the id associated with the {@link AbstractMessageRouter}
   * @param amr the {@link AbstractMessageRouter} to add
   */
  public void addMessageRouter(String group, String id, AbstractMessageRouter amr)
  {
    _routerMap.addMessageRouter(group, id, amr);
  }
  
  /**
   * Remove the {@link AbstractMessageRouter} using the default group
   * ($ character) and the specified id.
   *
   * @param id the id associated with the {@link AbstractMessageRouter} to remove
   * @param name the name of the message router to remove by the group key
   */
  public void removeMessageRouter(String id, String name)
  {
    removeMessageRouter("$", id, name);
  }

  /**
   * Remove the {@link AbstractMessageRouter} using the given group and the specified id.
   *
   * @param group the group name to remove the message router from
   * @param id the id associated with the {@link AbstractMessageRouter} to remove
   * @param name the name of the message router to remove by the group key
   */
  public void removeMessageRouter(String group, String id, String name)
  {
    Logger.getLogger().debug(new StringBuilder()
      .append("[Router Manager] removeing group:")
      .append(group)
      .append(" key: ")
      .append(id)
      .append(" name: ")
      .append(name)
      .toString());
    _routerMap.removeMessageRouter(group, id, name);
  }
  
  /**
   * Remove the given message router from all of the group and ids.
   * @param toRemove the message router to remove
   */
  public void removeMessageRouter(AbstractMessageRouter toRemove)
  {
    _routerMap.removeMessageRouter(toRemove);
  }

  /**
   * Select a {@link AbstractMessageRouter} using the specified id and default
   * group ($ character).
   *
   * @param id the id associated with the {@link AbstractMessageRouter} to select
   * @return the selected {@link AbstractMessageRouter}
   */
  public Collection<AbstractMessageRouter> selectRouter(String id)
  {
    return selectRouter("$", id);
  }
  
  /**
   * Select a {@link AbstractMessageRouter} using the specified id and group name.
   *
   * @param group the group name to select the message router from.
   * @param id the id associated with the {@link AbstractMessageRouter} to select
   * @return the selected {@link AbstractMessageRouter}
   */
  public Collection<AbstractMessageRouter> selectRouter(String group, String id)
  {
    return _routerMap.selectRouter(group, id);
  }
  
  /**
   * Select a {@link AbstractMessageRouter} using the specified id and group name.
   *
   * @param group the group name to select the message router from.
   * @param id the id associated with the {@link AbstractMessageRouter} to select
   * @return the selected {@link AbstractMessageRouter}
   */
  public Collection<AbstractMessageRouter> selectExactMatchRouter(String group, String id)
  {
    return _routerMap.selectExactMatchRouter(group, id);
  }
  
  /**
   * Select a default {@link AbstractMessageRouter} for the specified group
   * name.
   *
   * @param group the group name to select the message router from.
   * @return the selected Default {@link AbstractMessageRouter}
   */
  public Collection<AbstractMessageRouter> selectDefaultRouter(String group)
  {
    return _routerMap.selectDefaultRouter(group);
  }
  
  /**
   * Clear all {@link AbstractMessageRouter} objects.
   */
  public void clear()
  {
    Logger.getLogger().debug("[Router Manager] Clearing router map.");
    _routerMap.clear();
  }
  
  /**
   * Determine if there are any {@link AbstractMessageRouter AbstaractMessageRouters}.
   *
   * @return true if there are no {@link AbstractMessageRouter AbstaractMessageRouters}
   */
  public boolean isEmpty()
  {
    // Only the "$" group is checked. Routers in other groups are not counted.
    return isEmpty("$");
  }
  
  /**
   * Determine if there are any {@link AbstractMessageRouter AbstaractMessageRouters}
   * with the given group name.
   * @param group the group name
   * @return true if there are no routers in this group
   * @see #isEmpty()
   */
  public boolean isEmpty(String group)
  {
    return _routerMap.isEmpty(group);
  }
}
