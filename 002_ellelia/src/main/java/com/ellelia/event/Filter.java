/*
 * Decides whether an event passes the user's current selection; `match` is the entry point and
 * reads all the state the setters hold. Stub events are checked by success state, hidden-asset
 * keys and selected virtual assets keyed as "host:assetId". Every other event passes only if its
 * trigger test is among the selected names. All event kinds share the errors-only flag and the
 * text filter, which is a substring search on the event's `toString()`. Asset selections live in
 * concurrent sorted sets, so they can be added, removed or iterated while `match` runs.
 */
package com.ellelia.event;

import com.ellelia.api.IEvent;
import com.ellelia.xtest.common.text.UString;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

/**
 * Represents a filter for GUI selections.
 */
public class Filter
 {
  /**
   * Non-stub events pass only if their trigger test is in this list. It is never null, because the
   * constructor and the setter substitute an empty list, and while it is empty no non-stub event
   * matches.
   */
  private List<String> triggerTestNameSelection;
  /**
   * Holds keys built by `getVirtualAssetKey`, such as "localhost:A1". Its iterator supports
   * removal, which `removeVirtAssets` relies on.
   */
  private Set<String> virtAssetSelection;
  /**
   * Holds keys of the form "host:asset:trigger". Hiding is therefore per asset and per trigger
   * test, not per asset alone.
   */
  private Set<String> hiddenAssets;
  private boolean groupIterations  = true;
  private boolean displayUnmatched = true;
  private boolean displayErrorsOnly = false;
  /**
   * Only stored and returned here; `match` does not consult it.
   */
  private int maxEvents = 100;
  private String containContent = "";

  public Filter()
   {
    triggerTestNameSelection = Collections.emptyList();
    virtAssetSelection = new ConcurrentSkipListSet<String>();
    hiddenAssets = new ConcurrentSkipListSet<String>();
   }

  /**
   * Test events are filtered by type first and then fall through to the shared checks below. Stub
   * events return from inside their own branch and never reach the trigger-test check.
   */
  public boolean match( IEvent event )
   {
    if ( event instanceof TestEvent )
     {
      TestEvent te = (TestEvent) event;
      if ( !groupIterations )
       {
        // test event types that are hidden when iterations are not grouped
        if (  (te.getTestType() == 11) ||
              (te.getTestType() == 10) ||
              (te.getTestType() == 12) )
         {
          return false;
         }
       }
     }
    else if ( event instanceof StubEvent )
     {

      // all failures, results and errors regardless of matching test case must come through
      // after that point outgoing javasetup messages must be filtered
      StubEvent se = (StubEvent) event;
      String type = se.getEventType();
      // Failures, errors and results are dropped only when successful; unsuccessful ones continue
      // to the asset checks even when errors-only is set. Any other stub type is dropped in
      // errors-only mode.
      if (   "failures".equals(type)
          || "error"   .equals(type)
          || "result"  .equals(type) )
       {
        if ( se.isSuccess() )
         {
          return false;
         }
       }
      else if ( displayErrorsOnly )
       {
        return false;
       }


      // Hiding is checked before the unmatched shortcut, so a hidden key also suppresses events
      // without an asset id. `StringBuilder` renders a null id as "null", giving a key like
      // "localhost:null:T1".
      if ( ( isHidden(event) ))
       {
        return false;
       }

      // Stub events with no asset id skip the asset selection when unmatched messages are
      // displayed; otherwise a null id yields a key like "host:null", which is normally
      // unselected.
      if ( ( displayUnmatched && se.getAssetId() == null ))
       {
        // for here on out, only match on text filter
        return containsContent( event );
       }

      String key = getVirtualAssetKey(se);
      if ( virtAssetSelection.contains(key) && containsContent(event))
       {
        return true;
       }
      else
       {
        return false;
       }
     }

    // Here errors-only means that only `FailureEvent` instances pass; test events and other event
    // kinds are dropped.
    if ( displayErrorsOnly )
     {
      if ( !(event instanceof FailureEvent ))
       {
        return false;
       }
     }

    if ( triggerTestNameSelection.contains(event.getTriggerTest()) && containsContent(event ))
     {
      return true;
     }
    else
     {
      return false;
     }
   }

  /**
   * The search is case-sensitive. An empty filter accepts everything, so the event's `toString()`
   * is built only when a filter text is set.
   */
  private boolean containsContent( IEvent event )
   {
    if (UString.isEmptyString(containContent ) )
     {
      return true;
     }

    String eventContent = event.toString();
    if (eventContent.indexOf( containContent ) > -1 )
     {
      return true;
     }
    return false;
   }

  public boolean isHidden( IEvent event )
  {
    boolean ret = false;
    if ( event instanceof StubEvent )
    {
      String key = getHiddenAssetKey((StubEvent)event);
      ret = hiddenAssets.contains(key);
    }

    return ret;
  }

  /**
   * A null argument becomes an empty list, which matches no non-stub event. The caller's list is
   * stored as given, not copied, so later changes to it affect matching.
   */
  public void setTriggerTestNameSelection( List<String> triggerTestNames )
   {
    if ( triggerTestNames == null )
     {
      triggerTestNames = Collections.emptyList();
     }
    this.triggerTestNameSelection = triggerTestNames;
   }

  public List<String> getTriggerTestNameSelection()
   {
    // Callers get a read-only view; changes must go through the setter.
    return Collections.unmodifiableList(triggerTestNameSelection);
   }

  public void addVirtAssetName( String hostname, String name )
   {
    String key = getVirtualAssetKey(hostname,name);
    virtAssetSelection.add(key);
   }

  public void removeVirtAssetName( String hostname, String name )
  {
    virtAssetSelection.remove(getVirtualAssetKey(hostname,name));
  }

  /**
   * The prefix includes the colon, so host "h1" removes "h1:x" but leaves "h10:x". An empty host
   * is mapped to "localhost" first, as it is when the keys are added.
   */
  public void removeVirtAssets( String hostname )
   {
    Iterator<String> itr = virtAssetSelection.iterator();
    while( itr.hasNext() )
     {
      String key = itr.next();
      if ( key.startsWith(getVirtualAssetKey(hostname,"")) )
       {
        itr.remove();
       }
     }
   }

  /**
   * Uses the same "host:" prefix test as `removeVirtAssets`, and stops at the first key found.
   */
  public boolean hasVirtAssets( String hostname )
   {
    Iterator<String> itr = virtAssetSelection.iterator();
    while( itr.hasNext() )
     {
      String key = itr.next();
      if ( key.startsWith(getVirtualAssetKey(hostname,"")) )
       {
        return true;
       }
     }
    return false;
   }

  public boolean containsName( String hostname, String assetName )
   {
    return virtAssetSelection.contains(getVirtualAssetKey(hostname,assetName));
   }

  public void hideVirtAsset( String host, String asset, String trigger )
  {
    String key = getHiddenAssetKey(host, asset, trigger);
    hiddenAssets.add(key);
  }

  public void unHideVirtAsset( String host, String asset, String trigger )
  {
    String key = getHiddenAssetKey(host, asset, trigger);
    hiddenAssets.remove(key);
  }

  public void unHideAllVirtAssets()
  {
    hiddenAssets.clear();
  }

  public boolean getGroupIterations()
   {
    return groupIterations;
   }

  public void setGroupIterations( boolean group )
   {
    groupIterations = group;
   }

  private String getVirtualAssetKey( StubEvent se )
   {
    return getVirtualAssetKey(se.getSource(),se.getAssetId());
   }

  private String getVirtualAssetKey( String hostname, String id )
   {
    // An empty host is normalized so that selections and events with an empty source share one
    // key: host "" and id "A1" give "localhost:A1".
    if (UString.isEmptyString(hostname)) hostname = "localhost";

    return new StringBuilder(hostname).append(":").append(id).toString();
   }

  private String getHiddenAssetKey( StubEvent se )
  {
    return getHiddenAssetKey(se.getSource(),se.getAssetId(),se.getTriggerTest());
  }

  private String getHiddenAssetKey( String host, String asset, String trigger)
  {
    // Uses the same host normalization as the selection keys, so the stub event's source and the
    // host passed to `hideVirtAsset` produce equal keys.
    if (UString.isEmptyString(host)) host = "localhost";

    return new StringBuilder(host).append(":").append(asset).append(":").append(trigger).toString();
  }

  public boolean getDisplayUnmatched()
   {
    return displayUnmatched;
   }

  public void setDisplayUnmatched( boolean displayUnmatchedMessages )
   {
    displayUnmatched = displayUnmatchedMessages;
   }

  public int getMaxEvents()
   {
    return maxEvents;
   }

  public void setMaxEvents( int maxEvents )
   {
    this.maxEvents = maxEvents;
   }

  public boolean isDisplayErrorsOnly()
   {
    return displayErrorsOnly;
   }

  public void setDisplayErrorsOnly( boolean displayErrorsOnly )
   {
    this.displayErrorsOnly = displayErrorsOnly;
   }

  public String getContainingString()
   {
    return containContent;
   }

  public void setContainingString( String containSearchContent )
   {
    // Null is stored as "", which `containsContent` treats as "no text filter".
    if ( containSearchContent == null )
     {
      containContent = "";
     }
    else
     {
      containContent = containSearchContent;
     }
   }
 }
