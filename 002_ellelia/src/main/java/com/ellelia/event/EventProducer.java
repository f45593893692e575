/*
 * Base for objects that turn test-execution callbacks into TestEvents and push each event, in
 * registration order, to their consumers. Subclasses implement start and stop; the PATTERN
 * constants are the values an EventSource keeps as its mode.
 */
package com.ellelia.event;

import com.ellelia.api.IEvent;
import com.ellelia.tool.BatchResultProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.DetailedMessageException;
import com.ellelia.util.VariableResolver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class EventProducer implements TestEventListener
{
  public static final int PATTERN_UNDEFINED = -1;
  public static final int PATTERN_TIMED_POLL = 0;
  public static final int PATTERN_TEST_POLL = 1;
  public static final int PATTERN_SUBSCRIBE = 2;
  /**
   * Created on the first addEventConsumer call and null until then, which reportEvent and
   * removeConsumer treat as having no consumers.
   */
  protected List< EventConsumer > _consumers;
  protected EventSource _src;

  public void addEventConsumer( EventConsumer consumer )
  {
    if( _consumers == null )
      _consumers = new CopyOnWriteArrayList< EventConsumer >();
    _consumers.add( consumer );
  }

  public boolean removeConsumer( EventConsumer consumer )
  {
    if( _consumers == null )
      return false;
    return _consumers.remove( consumer );
  }

  @Override
  public void finishTestExecution( TestIdentifierData testIdentifierData, int result, String dataSourceRow, BatchResultProvider resultProvider, ExecutionType type )
  {
    // Each callback wraps its arguments in a TestEvent with its own fixed first constructor
    // argument and reports it at once.
    reportEvent( new TestEvent( 2, testIdentifierData, result, dataSourceRow ) );
  }

  @Override
  public void startTestExecution( TestIdentifierData testIdentifierData, String dataSourceRow )
  {
    reportEvent( new TestEvent( 1, testIdentifierData, 0, dataSourceRow ) );
  }

  @Override
  public void testExecutionStopped()
  {
    reportEvent( new TestEvent( 3, null, 0, null ) );
  }

  public abstract boolean start( VariableResolver resolver, Branch o )
    throws DetailedMessageException;

  public abstract boolean stop()
    throws DetailedMessageException;

  public void reportEvent( IEvent event )
  {
    // Only a list that was never created triggers the firewall message; once all consumers are
    // removed, the list is empty and the loop does nothing.
    if( _consumers == null )
    {
      AppLogger.firewall( "Nothing subscribed to this event producer!" );
      return;
    }
    for( EventConsumer consumer : _consumers )
    {
      consumer.onEvent( event );
    }
  }
}
