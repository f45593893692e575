/*
 * Helpers that derive a trigger test string from test identifier data and render an event as an
 * XML element.
 */
package com.ellelia.event;

import com.ellelia.api.IEvent;
import com.ellelia.xml.XMLUtil;

public final class EventUtil
{
  private EventUtil()
  {
  }

  public static String getTriggerTestFromTestIdentifierData( TestIdentifierData testIdentifierData )
  {
    // A null identifier yields a null trigger test instead of an exception.
    return testIdentifierData != null ? testIdentifierData.getUniversalIdentifier() : null;
  }

  public static String toSimpleXML( IEvent event, boolean wrapMessageContentWithCDATA )
  {
    Object obj = event.getEventObject();

    return XMLUtil.createElement( "event", obj == null ? "" : obj.toString(), "timestamp", EventTimestampFormatter.formatTimestamp( event.getTimestamp() ) );
  }
}
