/*
 * Accumulates labeled or unlabeled detail lines in insertion order and renders them joined by
 * newlines.
 */
package com.ellelia.event;

import com.ellelia.util.StringUtil;

import java.util.LinkedList;
import java.util.List;

public class EventDetailsList
{
  private final List< EventDetail > _details = new LinkedList< EventDetail >();

  public void addDetail( String label, String information )
  {
    _details.add( new EventDetail( label, information ) );
  }

  public void addDetail( String information )
  {
    _details.add( new EventDetail( information ) );
  }

  public void addDetailsList( EventDetailsList detailsList )
  {
    // Appends the other list's entries after this list's own, keeping their order; the other list
    // is left unchanged.
    _details.addAll( detailsList._details );
  }

  @Override
  public String toString()
  {
    return StringUtil.join( "\n", _details );
  }

  private static class EventDetail
  {
    private final String _label;
    private final String _information;

    public EventDetail( String label, String information )
    {
      _label = label;
      _information = information;
    }

    public EventDetail( String information )
    {
      this( null, information );
    }

    @Override
    public String toString()
    {
      return formatDetail( _label, _information );
    }
  }

  public static String formatDetail( String label, String information )
  {
    // Example: label Column with information id goes through the event.detail pattern with both as
    // arguments, while a null label, or one StringUtil.hasContent rejects, returns the information
    // unchanged.
    return StringUtil.hasContent( label ) ? EventConstants.get( "event.detail", label, information ) : information;
  }
}
