/*
 * Keeps a bounded, newest-first history of test configuration runs and forwards events to
 * registered consumers. The context-taking log methods send an event to ReportingHandler when the
 * context carries a message session. Otherwise they fill in a missing trigger test and iteration
 * name and pass the event to the private log, which applies the enable flags, stores it in the
 * newest run and notifies consumers when the shared filter matches.
 */
package com.ellelia.event;

import com.ellelia.api.IEvent;
import com.ellelia.api.ScriptingContext;
import com.ellelia.stub.MessageSession;
import com.ellelia.stub.MessageSessionCorrelationPayload;
import com.ellelia.stub.report.events.ReportingHandler;
import com.ellelia.tool.BatchContext;
import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventLogger implements EventConsumer
{
  /**
   * Upper bound on kept runs, read each time a run is created, so a change only affects later
   * trims.
   */
  public static int MAX_TEST_RUNS = 5;
  /**
   * defined that test events should be logged
   */
  private boolean _testEventsEnabled = false;
  private boolean _serverEventsEnabled = true;

  private LinkedList< TestConfigurationRun > runs = new LinkedList< TestConfigurationRun >();

  /**
   * Copy-on-write, so consumers can be added or removed while a notification loop iterates without
   * a ConcurrentModificationException.
   */
  private List< EventConsumer > consumers = new CopyOnWriteArrayList< EventConsumer >();
  /**
   * Most recent TestEvent of the current run; later events that lack a trigger test or iteration
   * name take them from it.
   */
  private IEvent lastTestEvent;

  private void log( IEvent event )
  {
    // With test events disabled only StubEvent instances pass; with server events disabled
    // StubEvent instances are dropped, so both flags off drops every event.
    if( !_testEventsEnabled && !( event instanceof StubEvent ) )
      return;

    if( !_serverEventsEnabled && ( event instanceof StubEvent ) )
      return;

    // Opens a first run on demand so getFirst below never fails on an empty list; this also
    // notifies consumers.
    if( runs.isEmpty() )
      createNewTestConfigurationRun();

    if( event instanceof TestEvent )
    {
      lastTestEvent = event;
    }
    else if( lastTestEvent != null )
    {
      if( event.getTriggerTest() == null )
      {
        event.setTriggerTest( lastTestEvent.getTriggerTest() );
      }

      if( event.getIterationName() == null )
      {
        event.setIterationName( lastTestEvent.getIterationName() );
      }
    }

    // Every event that passes the flags is stored, even when the filter below keeps it from
    // consumers.
    TestConfigurationRun run = runs.getFirst();
    run.log( event );

    if( EventLoggerProvider.getEventFilter().match( event ) )
    {
      for( EventConsumer consumer : consumers )
      {
        consumer.onEvent( event );
      }
    }
  }

  public void log( IEvent event, ScriptingContext context )
  {
    // obtain the message session identifier
    MessageSession ms = null;

    if( context != null )
    {
      // The payload is looked up under its class name; when it is absent or holds no session, the
      // event is logged locally.
      MessageSessionCorrelationPayload payload = ( MessageSessionCorrelationPayload ) context.get( MessageSessionCorrelationPayload.class.getName() );
      ms = payload == null ? null : payload.getMessageSession();
    }

    if( ms == null )
    {
      configureTriggerTest( event, context );
      configureIterationName( event, context );
      log( event );
    }
    else
    {
      // Events with a session go only to ReportingHandler at level info and never into a run; the
      // text is the event object's string, or the label when that object is null.
      ReportingHandler.report( event.getEventObject() == null ? event.getLabel() : event.getEventObject().toString(), "info", ms );
    }
  }

  public void log( String content, String type, ScriptingContext context )
  {
    // obtain the message session identifier
    MessageSession ms = null;

    if( context != null )
    {
      MessageSessionCorrelationPayload payload = ( MessageSessionCorrelationPayload ) context.get( MessageSessionCorrelationPayload.class.getName() );
      ms = payload == null ? null : payload.getMessageSession();
    }

    if( ms == null )
    {
      IEvent event = new SimpleEvent( null, content, null, null );
      configureTriggerTest( event, context );
      configureIterationName( event, context );
      log( event );
    }
    else
    {
      ReportingHandler.report( content, type, ms );
    }
  }

  private void configureTriggerTest( IEvent event, ScriptingContext context )
  {
    if( event.getTriggerTest() == null )
    {
      Branch possiblePathProvider = null;
      if( context instanceof BatchContext )
      {
        possiblePathProvider = ( ( BatchContext ) context ).getTool();
      }
      else if( context instanceof Branch )
      {
        possiblePathProvider = ( Branch ) context;
      }

      // The lookup starts from the tool of a BatchContext or from the context itself when it is a
      // Branch, and from null otherwise.
      TestIdentifierDataProvider testLocatorProvider = ( TestIdentifierDataProvider ) BranchUtil.getBranch( possiblePathProvider, TestIdentifierDataProvider.class );
      if( testLocatorProvider != null )
      {
        event.setTriggerTest( EventUtil.getTriggerTestFromTestIdentifierData( testLocatorProvider.getTestIdentifierData() ) );
      }
    }
  }

  private void configureIterationName( IEvent event, ScriptingContext context )
  {
    if( event.getIterationName() == null )
    {
      IterationDescriptionProvider iterationDescriptionProvider = null;
      if( context instanceof BatchContext )
      {
        iterationDescriptionProvider = BatchContext.getAncestorOrSelfBatchContextOfType( ( BatchContext ) context, IterationDescriptionProvider.class );
      }
      else if( context instanceof IterationDescriptionProvider )
      {
        iterationDescriptionProvider = ( IterationDescriptionProvider ) context;
      }

      if( iterationDescriptionProvider != null )
      {
        event.setIterationName( iterationDescriptionProvider.getFullIterationDescription() );
      }
    }
  }

  public void createNewTestConfigurationRun()
  {
    // Clearing this keeps the previous run's trigger test and iteration name from being copied
    // into the new run's events.
    lastTestEvent = null;
    TestConfigurationRun run = new TestConfigurationRun();
    runs.addFirst( run );
    // Example: with five runs kept, a sixth addFirst makes the size 6, so the oldest is removed
    // from the tail, leaving 5.
    if( runs.size() > MAX_TEST_RUNS )
    {
      TestConfigurationRun oldRun = runs.removeLast();
      Logger.getLogger().debug( "Removing " + oldRun );
    }

    for( EventConsumer consumer : consumers )
    {
      // Consumers are told directly here, bypassing the enable flags, the filter and run storage.
      consumer.onEvent( new TestEvent( 20, null, 0, null ) );
    }
  }

  /**
   * Returns the live list, not a copy, so callers see later runs and trimming.
   */
  public List< TestConfigurationRun > getRuns()
  {
    return runs;
  }

  public List< IEvent > getLastRunEvents()
  {
    if( runs.isEmpty() )
    {
      return new LinkedList< IEvent >();
    }

    TestConfigurationRun run = runs.getFirst();

    return run.getEvents();
  }

  public void addEventConsumer( EventConsumer consumer )
  {
    consumers.add( consumer );
  }

  public void removeEventConsumer( EventConsumer consumer )
  {
    consumers.remove( consumer );
  }

  public void setEventViewer( EventConsumer eventViewer )
  {
    if( eventViewer != null )
    {
      addEventConsumer( eventViewer );
    }
    else
    {
      Logger.getLogger().error( "Use removeEventConsumer(EventConsumer) to remove listeners" );
    }
  }

  public boolean isTestEventsEnabled()
  {
    return _testEventsEnabled;
  }

  protected void setTestEventsEnabled( boolean enable )
  {
    _testEventsEnabled = enable;
  }

  public boolean isServerEventsEnabled()
  {
    return _serverEventsEnabled;
  }

  protected void setServerEventsEnabled( boolean enable )
  {
    _serverEventsEnabled = enable;
  }

  @Override
  public void onEvent( IEvent event )
  {
    log( event );
  }
}
