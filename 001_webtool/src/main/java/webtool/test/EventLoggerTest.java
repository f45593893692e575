/*
 * Tests that run suites of ToolTests wrapping MockTool, whose consumer reports a tool event and
 * then an error string, and then check the events the logger recorded for the last run. The
 * sequential test expects four events per test in suite order: start, tool event, failure, finish.
 * The concurrent tests run the suite concurrently under ConcurrentExecutionManager, a thread that
 * releases each tool's job in a chosen completion order. After each release it waits for that
 * test's finish event before releasing the next. They then expect every start event first,
 * followed by the other three events per test in completion order.
 */
package webtool.test;

import com.ellelia.api.Context;
import com.ellelia.api.IEvent;
import com.ellelia.event.EventConsumer;
import com.ellelia.event.EventLoggerProvider;
import com.ellelia.event.FailureEvent;
import com.ellelia.event.SimpleEvent;
import com.ellelia.event.TestEvent;
import com.ellelia.event.TestIdentifierData;
import com.ellelia.test.TestCase;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.BatchUsable;
import com.ellelia.tool.RedirectionConsumer;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolUsable;
import com.ellelia.util.AppLogger;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import webtool.tool.BatchContextUtil;
import webtool.tool.ErrorOutputBatchContext;
import webtool.tool.WebTool;

/**
 * These tests cover the use of the Event Logger.
 */
public final class EventLoggerTest extends TestCase {
   /**
    * Reported by the mock consumer and expected as the object of every failure event.
    */
   private static final String ERROR_MESSAGE = "error!";
   private boolean _loggingWasEnabled;
   private List<String> _oldTriggerTestNameSelection;

   public EventLoggerTest(String name) {
      super(name);
   }

   /** {@inheritDoc} Saves the current logging state and enables test events. */
   public void setUp() throws Exception {
      super.setUp();
      _loggingWasEnabled = EventLoggerProvider.isTestEventsEnabled();
      // Saved because the concurrent tests replace the filter's selection; tearDown puts both
      // values back.
      _oldTriggerTestNameSelection = EventLoggerProvider.getEventFilter().getTriggerTestNameSelection();
      EventLoggerProvider.setTestEventsEnabled(true);
   }

   /** {@inheritDoc} Restores the logging state saved in setUp. */
   public void tearDown() throws Exception {
      EventLoggerProvider.setTestEventsEnabled(_loggingWasEnabled);
      EventLoggerProvider.getEventFilter().setTriggerTestNameSelection(_oldTriggerTestNameSelection);
      super.tearDown();
   }

   public void testSequentialEventLogging() throws Exception {
      TestSuite testSuite = new TestSuite("root", null);

      // "gamma" appears twice, so two tools share a name; the final assertion checks that their
      // universal identifiers still differ.
      List<String> testNames = Arrays.asList("alpha", "beta", "gamma", "delta", "gamma");
      for (String testName: testNames) {
         ToolTest test = new ToolTest(new MockTool(new MockToolRedirectionConsumer()), testSuite);
         test.getTool().setName(testName);
         testSuite.addTest(test);
      }
      testSuite.setRunConcurrently(false);

      EventLoggerUnitTestUtil.runTestSuiteLoggingErrors(testSuite);

      List<IEvent> events = EventLoggerProvider.getEventLogger().getLastRunEvents();
      // Four events per test: five names give 20 events.
      assertEquals(testNames.size()*4, events.size());

      Iterator<IEvent> eventsIterator = events.iterator();

      List<String> universalIdentifiers = new ArrayList<String>();

      // Suite order matches event order only because the suite runs sequentially, so each test's
      // four events sit together.
      for (Test test: testSuite.getTests()) {
         // test start event, test tool execution, test error event, test finish event
         verifySequentialTestLog((ToolTest) test, eventsIterator);

         universalIdentifiers.add(test.getTestIdentifierData().getUniversalIdentifier());
      }

      // The HashSet drops duplicates, so its size must still be 5 for the five tests, including
      // both "gamma" tests.
      assertEquals("Some universal test identifiers are not unique: " + universalIdentifiers.toString(),
                   testNames.size(), new HashSet(universalIdentifiers).size());
   }

   /**
    * Consumes exactly four events from the shared iterator, and each must carry this test's
    * universal identifier as trigger test. The tool event's object must equal the "<name> details"
    * string built by createMockToolEventObject.
    */
   private void verifySequentialTestLog(ToolTest test, Iterator<IEvent> eventsIterator) {
      TestIdentifierData idData = test.getTestIdentifierData();

      TestEvent testEvent;
      IEvent event = eventsIterator.next();
      assertEquals(idData.getUniversalIdentifier(), event.getTriggerTest());
      assertTrue(event instanceof TestEvent);
      testEvent = (TestEvent) event;
      assertEquals(test.getName(), testEvent.getTestName());
      assertEquals("Test start", testEvent.getEventTypeString());

      event = eventsIterator.next();
      assertEquals(idData.getUniversalIdentifier(), event.getTriggerTest());
      assertEquals(createMockToolEventObject(test.getTool()), event.getEventObject());

      event = eventsIterator.next();
      assertEquals(idData.getUniversalIdentifier(), event.getTriggerTest());
      assertTrue(event instanceof FailureEvent);
      assertEquals(ERROR_MESSAGE, event.getEventObject().toString());
      assertEquals(test.getName(), event.getDestination());

      event = eventsIterator.next();
      assertEquals(idData.getUniversalIdentifier(), event.getTriggerTest());
      assertTrue(event instanceof TestEvent);
      testEvent = (TestEvent) event;
      assertEquals(test.getName(), testEvent.getTestName());
      assertEquals("Test finish", testEvent.getEventTypeString());
   }

   public void testConcurrentEventLogging() throws Exception {
      List<String> testNamesInTestSuiteOrder = Arrays.asList("alpha", "beta", "gamma", "delta", "epsilon");
      List<String> testNamesInCompletionOrder = Arrays.asList("epsilon", "beta", "gamma", "delta", "alpha");
      verifyConcurrentEventLogging(testNamesInTestSuiteOrder, testNamesInCompletionOrder);
   }

   public void testConcurrentEventLoggingWithVariousRandomFinishOrders() throws Exception {
      List<String> testNamesInTestSuiteOrder = Arrays.asList("alpha", "beta", "gamma", "delta", "epsilon");
      List<String> testNamesInCompletionOrder = new ArrayList<String>(testNamesInTestSuiteOrder);

      // 120 is the number of orderings of five names (5!), but shuffle picks at random, so
      // orderings can repeat and not all are guaranteed. The first iteration uses suite order,
      // because the shuffle runs after each check.
      final int permutationCount = 120;
      for (int i=0; i<permutationCount; i++) {
         long startTime = System.currentTimeMillis();
         verifyConcurrentEventLogging(testNamesInTestSuiteOrder, testNamesInCompletionOrder);
         long endTime = System.currentTimeMillis();
         Collections.shuffle(testNamesInCompletionOrder);
         // Prints the iteration index and the time that run took, in milliseconds.
         System.out.println(String.valueOf(i)+" | "+(endTime-startTime));
      }
   }

   /**
    * @param testNamesInTestSuiteOrder order of tests in the test suite
    * @param testNamesInCompletionOrder the order in which test completions post events
    */
   private void verifyConcurrentEventLogging(List<String> testNamesInTestSuiteOrder,
                                             List<String> testNamesInCompletionOrder) throws Exception {
      // A new manager thread is made per run, because a Thread can be started only once. The
      // finally block removes its listener from the logger even when an assertion fails.
      ConcurrentExecutionManager manager = new ConcurrentExecutionManager(testNamesInCompletionOrder);
      try {
         verifyConcurrentEventLogging(testNamesInTestSuiteOrder, testNamesInCompletionOrder, manager);
      } finally {
         manager.tearDown();
      }
   }

   private void verifyConcurrentEventLogging(List<String> testNamesInTestSuiteOrder,
                                             List<String> testNamesInCompletionOrder,
                                             ConcurrentExecutionManager manager) throws Exception {
      TestSuite testSuite = new TestSuite("root", null);

      // The manager releases jobs by the names in the completion list, so the two lists must hold
      // the same set of names.
      assertEquals("Sanity check that JUnit is configured to handle all ToolTests", new HashSet(testNamesInTestSuiteOrder),
                   new HashSet(testNamesInCompletionOrder));

      Map<String, String> testNameUniversalIdMap = new HashMap<String, String>();
      List<String> triggerTestNames = new ArrayList<String>();
      for (String testName: testNamesInTestSuiteOrder) {
         ToolTest test = new ToolTest(new MockTool(new ConcurrentMockToolRedirectionConsumer(manager)),
                                      testSuite);
         test.getTool().setName(testName);
         testSuite.addTest(test);
         String id = test.getTestIdentifierData().getUniversalIdentifier();
         testNameUniversalIdMap.put(testName, id);
         triggerTestNames.add(id);
      }
      // The event filter's trigger selection is set to this run's ids; tearDown restores the
      // selection saved in setUp.
      EventLoggerProvider.getEventFilter().setTriggerTestNameSelection(triggerTestNames);

      testSuite.setRunConcurrently(true);

      manager.start();
      // The suite must not start before run() has added the finish listener and opened the start
      // gate; otherwise a finish event could be logged before the manager listens and the manager
      // would time out.
      manager.waitForStart();

      // Every job blocks until all tests have registered with the manager, and each registers from
      // inside its tool execution, after its start event. So all start events are logged before
      // the first tool event.
      EventLoggerUnitTestUtil.runTestSuiteLoggingErrors(testSuite);

      // Waits up to five seconds for the manager to release every job and return from run().
      manager.join(5000);
      assertFalse("Concurrency manager thread did not finish.", manager.isAlive());

      List<IEvent> events = EventLoggerProvider.getEventLogger().getLastRunEvents();
      // Four events per test, as in the sequential case: five tests give 20 events.
      assertEquals(testNamesInTestSuiteOrder.size()*4, events.size());

      Iterator<IEvent> eventsIterator = events.iterator();

      verifyConcurrentStartEvents(testNameUniversalIdMap, eventsIterator);

      verifyConcurrentEventOrder(testNamesInCompletionOrder, testNameUniversalIdMap, eventsIterator);

      assertFalse(eventsIterator.hasNext());
   }

   /**
    * Reads the first testCount events. Each must be a start event whose trigger id is still
    * unfound, which also rejects a second start for the same test, and whose test name maps to
    * that id.
    */
   private void verifyConcurrentStartEvents(Map<String, String> testNameUniversalIdMap,
                                            Iterator<IEvent> eventsIterator) {
      // verify there is one start event for each test,
      // and each start event specifies the appropriate test name
      Set<String> unfoundUniversalTestIdentifiers = new HashSet<String>(testNameUniversalIdMap.values());
      // Checks that no two tests share a universal identifier, since the unfound set would
      // otherwise be smaller than the map.
      assertEquals(testNameUniversalIdMap.size(), unfoundUniversalTestIdentifiers.size());
      int testCount = testNameUniversalIdMap.size();
      for (int i=0; i<testCount; i++) {
         assertTrue("Only "+i+" events available", eventsIterator.hasNext());
         IEvent event = eventsIterator.next();
         assertTrue(event instanceof TestEvent);
         TestEvent testEvent = (TestEvent) event;
         assertEquals("Test start", testEvent.getEventTypeString());

         boolean removed = unfoundUniversalTestIdentifiers.remove(event.getTriggerTest());
         assertTrue("Unexpected triggerTest: "+event.getTriggerTest(), removed);

         String mappedId = testNameUniversalIdMap.get(testEvent.getTestName());
         assertEquals("Wrong id for test name "+testEvent.getTestName(),
                      mappedId, event.getTriggerTest());
      }

      assertEquals("Universal test identifiers not found: "+unfoundUniversalTestIdentifiers,
                   0, unfoundUniversalTestIdentifiers.size());
   }

   /**
    * For each name in completion order, reads that test's tool event, failure event and finish
    * event, which must be contiguous. The manager releases the next job only after the previous
    * test's finish event.
    */
   private void verifyConcurrentEventOrder(List<String> testNamesInCompletionOrder,
                                           Map<String, String> testNameUniversalIdMap,
                                           Iterator<IEvent> eventsIterator) {
      for (String testName: testNamesInCompletionOrder) {
         String universalId = testNameUniversalIdMap.get(testName);

         // test tool execution
         IEvent event = eventsIterator.next();
         assertEquals("Wrong execution event order: expected order of test names is " + testNamesInCompletionOrder,
                      universalId, event.getTriggerTest());

         // test error event
         event = eventsIterator.next();
         assertEquals("Wrong error event order: expected order of test names is " + testNamesInCompletionOrder,
                      universalId, event.getTriggerTest());
         assertTrue(event instanceof FailureEvent);
         assertEquals(ERROR_MESSAGE, event.getEventObject().toString());
         assertEquals(testName, event.getDestination());

         // test finish event
         event = eventsIterator.next();
         assertEquals("Wrong finish event order: expected order of test names is " + testNamesInCompletionOrder,
                      universalId, event.getTriggerTest());
         assertTrue(event instanceof TestEvent);
         TestEvent testEvent = (TestEvent) event;
         assertEquals("Test finish", testEvent.getEventTypeString());
         assertEquals(testName, testEvent.getTestName());
      }
   }

   /**
    * A single lock guards the name-to-condition map. Jobs signal _modifyCondition when they
    * register, and the listener signals _testCompletedCondition on each "Test finish" event.
    */
   private static class ConcurrentExecutionManager extends Thread {
      /**
       * Shared across instances so each manager thread gets a distinct name suffix, such as -1, -2
       * and so on across the 120 shuffled runs.
       */
      private final static AtomicLong threadId = new AtomicLong(0);

      /**
       * Counted down once in run(), after the listener is added, to release waitForStart.
       */
      private final CountDownLatch _startGate = new CountDownLatch(1);
      private final List<String> _names;
      /**
       * Maps a tool name to the condition its job waits on; run() removes an entry to release that
       * job.
       */
      private final Map<String, Condition> _namedConditions;
      private final Lock _lock;
      private final Condition _modifyCondition;
      private final Condition _testCompletedCondition;
      private final EventConsumer _testCompletedListener;

      public ConcurrentExecutionManager(List<String> names) {
         super(ConcurrentExecutionManager.class.getSimpleName() + "-" + threadId.incrementAndGet());
         _names = names;
         _namedConditions = new HashMap<String, Condition>();
         _lock = new ReentrantLock();
         _modifyCondition = _lock.newCondition();
         _testCompletedCondition = _lock.newCondition();
         _testCompletedListener = new TestCompletedListener();
      }

      /**
       * Cleanup; call from finally block in code starting this thread.
       */
      void tearDown() {
         // Must run after each use, otherwise the listener of a finished manager stays attached to
         // the shared logger for later runs.
         EventLoggerProvider.getEventLogger().removeEventConsumer(_testCompletedListener);
      }

      public void waitForStart() throws InterruptedException {
         _startGate.await();
      }

      /**
       * Contains the logic managing the test completion order.
       * Before each test completion, this method waits for a signal
       * until all tests have been registered with their associated
       * completion condition in the namedConditions map.  After each
       * test completion, this method waits for an internal event
       * to propagate before allowing a test to complete.
       *
       * Note that after all tests complete, this method terminates.
       */
      public void run() {
         // First phase: under the lock, add the listener, open the start gate, then wait until
         // every name has registered. await releases the lock, so job threads can register
         // meanwhile.
         _lock.lock();
         try {
            EventLoggerProvider.getEventLogger().addEventConsumer(_testCompletedListener);
            _startGate.countDown();
            while (_namedConditions.size() != _names.size()) {
               try {
                  _modifyCondition.await();
               } catch (InterruptedException e) {
                  AppLogger.logException(e);
                  return;
               }
            }
         } finally {
            _lock.unlock();
         }

         // Second phase: releases jobs one at a time in list order. If a finish event does not
         // arrive within 1500 ms, it prints a message and moves on to the next name.
         for (String name: _names) {
            _lock.lock();
            try {
               // Removing the entry before signalling is what ends the job's while loop; a wakeup
               // before removal just waits again.
               final Condition namedCondition = _namedConditions.remove(name);
               namedCondition.signalAll();

               try {
                  // The lock is held from the removal until this await, and the listener needs the
                  // lock to signal. So the finish signal cannot arrive before the manager is
                  // waiting, and no signal is lost.
                  final boolean completed = _testCompletedCondition.await(1500, TimeUnit.MILLISECONDS);
                  if (!completed) {
                     System.err.println("Timed out waiting for " + name);
                  }
               } catch (InterruptedException e) {
                  AppLogger.logException(e);
                  return;
               }
            } finally {
               _lock.unlock();
            }
         }
      }

      /**
       * Waits until the job is allowed to execute and then executes it.
       * The name is used as the signal.
       *
       * @param name the signal
       */
      public void runJobScheduledByName(String name, Callable<?> job) throws Exception {
         // Called on a test's thread. It registers a fresh condition under the name, wakes the
         // manager, and waits until the manager removes the entry. The job then runs while the
         // lock is still held, so no two jobs run at the same time. Exceptions from the job
         // propagate after the lock is released.
         _lock.lock();
         try {
            final Condition namedCondition = _lock.newCondition();
            _namedConditions.put(name, namedCondition);
            _modifyCondition.signalAll();

            // Looping on the map entry, rather than on a single await, covers spurious wakeups and
            // signals that arrive before the manager has released this name.
            while (_namedConditions.get(name) != null) {
               namedCondition.await();
            }

            job.call();
         } finally {
            _lock.unlock();
         }
      }

      /**
       * Reacts only to TestEvents whose type string is "Test finish". The lock must be held to
       * call signalAll on a Condition of a ReentrantLock, so it is taken around the signal.
       */
      private final class TestCompletedListener implements EventConsumer {
         public void onEvent(IEvent event) {
            if (event instanceof TestEvent) {
               final TestEvent te = (TestEvent)event;
               if ("Test finish".equals(te.getEventTypeString())) {
                  _lock.lock();
                  try {
                     _testCompletedCondition.signalAll();
                  } finally {
                     _lock.unlock();
                  }
               }
            }
         }
      }
   }

   /**
    * Used both to build the tool event and to build the value the sequential test expects, so the
    * two always match.
    */
   private static String createMockToolEventObject(Tool tool) {
      return tool.getName()+" details";
   }

   /**
    * doApply hands the input to the injected consumer and always returns true. createBatchContext
    * makes an ErrorOutputBatchContext, which endBatch casts back, so the two must stay paired.
    */
   private static class MockTool extends WebTool {
      private RedirectionConsumer _redirectionConsumer;

      public MockTool(RedirectionConsumer redirectionConsumer) {
         super("mock", "icon");
         _redirectionConsumer = redirectionConsumer;
      }

      protected boolean doApply( ToolUsable input, BatchContext batchContext, Context context ) throws InterruptedException {
         _redirectionConsumer.redirected(input, batchContext, context);
         return true;
      }

      protected com.ellelia.tool.BatchContext createBatchContext( BatchUsable batch, boolean isRecursive, int setupFlags,
                                                                   Context context, com.ellelia.reporting.Test test, BatchContext parent ) throws InterruptedException {
         return new ErrorOutputBatchContext( isRecursive, context, test, parent, null, this );
      }

      public boolean endBatch( BatchContext b, Context context, boolean toolResult ) throws InterruptedException {
         return BatchContextUtil.endErrorOutputBatchContext( (ErrorOutputBatchContext)b, context, toolResult );
      }

      /**
       * Identity equality, with hashCode from identityHashCode, keeps two tools with the same
       * name, like the two "gamma" tools, distinct.
       */
      public boolean equals(Object obj) {
         if (this == obj) return true;
         return false;
      }

      public int hasErrorOutput() {
         return 0;
      }

      public boolean hasNonErrorOutput() {
         return false;
      }

      public int hashCode() {
         return System.identityHashCode(this);
      }

      protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
         super.readExternal(in);
      }

      protected void writeExternal(SerializationOutput out) throws IOException {
         super.writeExternal(out);
      }
   }

   /**
    * Reports a SimpleEvent whose object is "<tool name> details", then ERROR_MESSAGE. The tests
    * expect these as each test's tool event and failure event, in that order.
    */
   static class MockToolRedirectionConsumer implements RedirectionConsumer {
      private MockToolRedirectionConsumer() {
      }

      public Object redirected(ToolUsable input, BatchContext batchContext, Context context) throws InterruptedException {
         final IEvent event = new SimpleEvent(createMockToolEventObject(batchContext.getTool()),
                                              "executing...",
                                              batchContext.getTool().getName(),
                                              null);
         batchContext.report(event);
         batchContext.report(ERROR_MESSAGE);
         return true;
      }

      public boolean isSuccessIndicator() {
         return true;
      }
   }

   /**
    * Wraps the plain consumer and runs it through the manager, keyed by tool name, so the manager
    * decides when each tool's events are reported.
    */
   static class ConcurrentMockToolRedirectionConsumer implements RedirectionConsumer {
      final MockToolRedirectionConsumer _redirectionConsumer = new MockToolRedirectionConsumer();
      private final ConcurrentExecutionManager _manager;

      public ConcurrentMockToolRedirectionConsumer(ConcurrentExecutionManager manager) {
         _manager = manager;
      }

      public Object redirected(final ToolUsable input, final BatchContext batchContext, final Context context) throws InterruptedException {
         final Callable<Object> job = new Callable<Object>() {
            public Object call() throws Exception {
               return _redirectionConsumer.redirected(input, batchContext, context);
            }
         };
         try {
            _manager.runJobScheduledByName(batchContext.getTool().getName(), job);
         } catch (InterruptedException e) {
            throw e;
         } catch (Exception e) {
            AppLogger.logException(e);
         }
         return true;
      }

      public boolean isSuccessIndicator() {
         return true;
      }
   }
}
