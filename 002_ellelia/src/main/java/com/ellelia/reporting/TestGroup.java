package com.ellelia.reporting;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of report {@link Test}s (for example one test suite run or one load
 * test), begun by a {@link StandardReportLogger} and handed back to it when it
 * ends.
 */
public class TestGroup implements AttributeHandler {

  private final StandardReportLogger logger;
  private final String name;
  private final AttributeMap attributes = new AttributeMap();
  private final List<Test> tests = new ArrayList<Test>();
  private final long start = System.currentTimeMillis();
  private boolean ended = false;

  /**
   * Creates a group. Use {@link StandardReportLogger#beginGroup(String)}.
   */
  protected TestGroup(StandardReportLogger logger, String name) {
    this.logger = logger;
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public StandardReportLogger getLogger() {
    return logger;
  }

  public void setAttribute(String attrName, Object value) {
    attributes.setAttribute(attrName, value);
  }

  public Object getAttribute(String attrName) {
    return attributes.getAttribute(attrName);
  }

  /**
   * Starts the record of a test in this group.
   */
  public synchronized Test beginTest(String testName) {
    Test test = new Test(this, testName);
    tests.add(test);
    return test;
  }

  /**
   * Returns a snapshot of the tests of this group.
   */
  public synchronized List<Test> getTests() {
    return new ArrayList<Test>(tests);
  }

  /**
   * Ends the group: tests still running are aborted, and the group is handed
   * to its logger. A group ends only once.
   */
  public void end() throws GRTLoggerException {
    synchronized (this) {
      if (ended) {
        return;
      }
      ended = true;
      for (Test t : tests) {
        t.abort();
      }
    }
    if (logger != null) {
      logger.groupEnded(this);
    }
  }

  public synchronized boolean isEnded() {
    return ended;
  }

  /**
   * Returns this group, its tests and their messages as one XML element.
   */
  public synchronized String toXML() {
    StringBuilder sb = new StringBuilder();
    sb.append("<group name=\"").append(ReportXML.escape(name)).append("\" start=\"").append(start).append('"');
    attributes.appendXML(sb);
    sb.append('>');
    for (Test t : tests) {
      t.appendXML(sb);
    }
    sb.append("</group>");
    return sb.toString();
  }
}
