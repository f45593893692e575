package com.ellelia.reporting;

import java.util.ArrayList;
import java.util.List;

/**
 * The report record of one test run, within a {@link TestGroup}: its
 * attributes, the messages written while it ran, and how it ended.
 */
public class Test implements AttributeHandler {

  /** Status of a test that has not ended yet. */
  public static final int RUNNING = 0;
  /** Status of a test that ended successfully. */
  public static final int PASSED = 1;
  /** Status of a test that ended with a failure. */
  public static final int FAILED = 2;
  /** Status of a test that was aborted. */
  public static final int ABORTED = 3;

  private static final String NL_MESSAGE = "message";
  private static final String NL_OTHER = "Other";

  private final TestGroup group;
  private final String name;
  private final AttributeMap attributes = new AttributeMap();
  private final List<TestMessage> messages = new ArrayList<TestMessage>();
  private final long start = System.currentTimeMillis();
  private long end = -1;
  private int status = RUNNING;

  /**
   * Creates a test record. Use {@link TestGroup#beginTest(String)}.
   */
  protected Test(TestGroup group, String name) {
    this.group = group;
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public TestGroup getGroup() {
    return group;
  }

  public void setAttribute(String attrName, Object value) {
    attributes.setAttribute(attrName, value);
  }

  public Object getAttribute(String attrName) {
    return attributes.getAttribute(attrName);
  }

  /**
   * Starts a new message of this test.
   *
   * @param severity 0 for a success or information, higher for failures
   * @param category the message category, e.g. "Performance" or "Other"
   */
  public synchronized TestMessage beginMessage(int severity, String category) {
    TestMessage msg = new TestMessage(this, severity, category);
    messages.add(msg);
    return msg;
  }

  /**
   * Writes a whole message with the given text and severity.
   */
  public void message(String text, int severity) {
    TestMessage msg = beginMessage(severity, NL_OTHER);
    msg.setAttribute(NL_MESSAGE, text);
    msg.end();
  }

  /**
   * Returns a snapshot of the messages of this test.
   */
  public synchronized List<TestMessage> getMessages() {
    return new ArrayList<TestMessage>(messages);
  }

  /**
   * Ends the test as passed or failed. A test ends only once.
   */
  public synchronized void end(boolean success) {
    if (status == RUNNING) {
      status = success ? PASSED : FAILED;
      end = System.currentTimeMillis();
    }
  }

  /**
   * Ends the test as aborted, unless it has already ended.
   */
  public synchronized void abort() {
    if (status == RUNNING) {
      status = ABORTED;
      end = System.currentTimeMillis();
    }
  }

  public synchronized int getStatus() {
    return status;
  }

  public synchronized boolean isEnded() {
    return status != RUNNING;
  }

  public long getStartTime() {
    return start;
  }

  /**
   * Returns the end time, or -1 while the test runs.
   */
  public synchronized long getEndTime() {
    return end;
  }

  synchronized void appendXML(StringBuilder sb) {
    sb.append("<test name=\"").append(ReportXML.escape(name)).append("\" status=\"")
      .append(status).append("\" start=\"").append(start).append("\" end=\"").append(end).append('"');
    attributes.appendXML(sb);
    sb.append('>');
    for (TestMessage m : messages) {
      m.appendXML(sb);
    }
    sb.append("</test>");
  }
}
