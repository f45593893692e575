package com.ellelia.reporting;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects report records: groups of tests with their messages. Registered as
 * an application feature while reporting is on. The attributes set on the
 * logger apply to every group it reports. This logger keeps the ended groups;
 * subclasses deliver them elsewhere by overriding {@link #groupEnded(TestGroup)}.
 */
public class StandardReportLogger implements AttributeHandler {

  private final AttributeMap attributes = new AttributeMap();
  private final List<TestGroup> endedGroups = new ArrayList<TestGroup>();
  private boolean ended = false;

  public StandardReportLogger() {
  }

  public void setAttribute(String name, Object value) {
    attributes.setAttribute(name, value);
  }

  public Object getAttribute(String name) {
    return attributes.getAttribute(name);
  }

  /**
   * Starts a new group of tests. The group gets the attributes of this logger.
   */
  public TestGroup beginGroup(String name) {
    TestGroup group = new TestGroup(this, name);
    for (java.util.Iterator<String> it = attributes.names(); it.hasNext();) {
      String attr = it.next();
      group.setAttribute(attr, attributes.getAttribute(attr));
    }
    return group;
  }

  /**
   * Called when a group of this logger ends. Keeps the group.
   *
   * @throws GRTLoggerException if the group cannot be delivered
   */
  protected void groupEnded(TestGroup group) throws GRTLoggerException {
    synchronized (endedGroups) {
      endedGroups.add(group);
    }
  }

  /**
   * Returns the groups that have ended so far.
   */
  public List<TestGroup> getEndedGroups() {
    synchronized (endedGroups) {
      return new ArrayList<TestGroup>(endedGroups);
    }
  }

  /**
   * Ends reporting through this logger.
   */
  public void end() {
    ended = true;
  }

  public boolean isEnded() {
    return ended;
  }
}
