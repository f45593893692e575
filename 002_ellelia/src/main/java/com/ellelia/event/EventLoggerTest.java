/*
 * Exercises run rotation in the shared EventLogger by opening runs one by one and logging
 * TestEvents into each. It checks that index 0 is always the newest run and that once more than
 * five runs exist the oldest is dropped. Test events are switched on for the test and restored
 * afterwards.
 */
package com.ellelia.event;

import com.ellelia.api.IEvent;

import java.util.List;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class EventLoggerTest
{
  private EventLogger logger;
  private boolean loggingWasEnabled;

  @Before
  public void setUp() throws Exception
  {
    logger = EventLoggerProvider.getEventLogger();
    // The logger is a process-wide singleton, so the previous flag is saved here and restored in
    // tearDown to avoid affecting other tests.
    loggingWasEnabled = logger.isTestEventsEnabled();
    // Without this, log drops every event that is not a StubEvent.
    logger.setTestEventsEnabled( true );
  }

  @After
  public void tearDown()
  {
    logger.setTestEventsEnabled( loggingWasEnabled );
  }

  @Test
  public void testLog()
  {
    List< TestConfigurationRun > runs = logger.getRuns();
    Assert.assertNotNull( runs );
    // Assumes no run was created earlier in this JVM, because the singleton's history is never
    // cleared.
    Assert.assertTrue( runs.isEmpty() );

    logger.createNewTestConfigurationRun();
    // runs is the logger's live list, so it reflects the new run without calling getRuns again.
    Assert.assertFalse( runs.isEmpty() );
    Assert.assertEquals( 1, runs.size() );

    // A null context carries no message session, so each event is stored in the newest run.
    logger.log( new TestEvent( 1, createTestIdentifierData( "Event 1.1" ), 0, null ), null );
    logger.log( new TestEvent( 1, createTestIdentifierData( "Event 1.2" ), 0, null ), null );
    logger.log( new TestEvent( 1, createTestIdentifierData( "Event 1.3" ), 0, null ), null );

    TestConfigurationRun run = runs.get( 0 );
    List< IEvent > events = run.getEvents();

    Assert.assertNotNull( events );
    Assert.assertFalse( events.isEmpty() );
    Assert.assertEquals( 3, events.size() );

    logger.createNewTestConfigurationRun();
    Assert.assertEquals( 2, runs.size() );

    logger.log( new TestEvent( 1, createTestIdentifierData( "Event 2.1" ), 0, null ), null );
    logger.log( new TestEvent( 1, createTestIdentifierData( "Event 2.2" ), 0, null ), null );

    run = runs.get( 0 );
    events = run.getEvents();

    Assert.assertNotNull( events );
    Assert.assertEquals( 2, events.size() );

    run = runs.get( 1 );
    events = run.getEvents();

    Assert.assertNotNull( events );
    Assert.assertEquals( 3, events.size() );

    logger.createNewTestConfigurationRun();
    Assert.assertEquals( 3, runs.size() );
    logger.log( new TestEvent( 1, createTestIdentifierData( "Event 3.1" ), 0, null ), null );

    logger.createNewTestConfigurationRun();
    Assert.assertEquals( 4, runs.size() );
    logger.log( new TestEvent( 1, createTestIdentifierData( "Event 4.1" ), 0, null ), null );

    logger.createNewTestConfigurationRun();
    Assert.assertEquals( 5, runs.size() );
    logger.log( new TestEvent( 1, createTestIdentifierData( "Event 5.1" ), 0, null ), null );
    logger.log( new TestEvent( 1, createTestIdentifierData( "Event 5.2" ), 0, null ), null );

    // Sixth run: the size would reach 6, so the run holding events 1.1 to 1.3 is removed and the
    // count stays 5.
    logger.createNewTestConfigurationRun();
    Assert.assertEquals( 5, runs.size() );

    logger.log( new TestEvent( 1, createTestIdentifierData( "Event 6.1" ), 0, null ), null );
    logger.log( new TestEvent( 1, createTestIdentifierData( "Event 6.2" ), 0, null ), null );
    logger.log( new TestEvent( 1, createTestIdentifierData( "Event 6.3" ), 0, null ), null );
    logger.log( new TestEvent( 1, createTestIdentifierData( "Event 6.4" ), 0, null ), null );

    run = runs.get( 0 );
    events = run.getEvents();

    Assert.assertNotNull( events );
    Assert.assertEquals( 4, events.size() );

    // Index 4 is now the oldest kept run, the second one created; the test expects its first
    // event's label to equal the test name given, Event 2.1.
    run = runs.get( 4 );
    events = run.getEvents();

    Assert.assertNotNull( events );
    Assert.assertEquals( 2, events.size() );
    TestEvent event = ( TestEvent ) events.get( 0 );
    Assert.assertEquals( "Event 2.1", event.getLabel() );
    // A seventh run drops the run holding the Event 2 entries, so index 4 becomes the third run
    // with its single event.
    logger.createNewTestConfigurationRun();
    run = runs.get( 0 );
    events = run.getEvents();

    Assert.assertNotNull( events );
    Assert.assertTrue( events.isEmpty() );

    run = runs.get( 4 );
    events = run.getEvents();

    Assert.assertNotNull( events );
    Assert.assertEquals( 1, events.size() );
    event = ( TestEvent ) events.get( 0 );
    Assert.assertEquals( "Event 3.1", event.getLabel() );
  }

  private static TestIdentifierData createTestIdentifierData( String testName )
  {
    return new TestIdentifierData( null, testName, 0 );
  }
}
