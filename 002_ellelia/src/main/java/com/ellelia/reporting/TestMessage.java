package com.ellelia.reporting;

import com.ellelia.reporting.analysis.AssetProperty;
import com.ellelia.reporting.analysis.FRProperty;
import com.ellelia.reporting.analysis.PRProperty;
import com.ellelia.reporting.analysis.ReqProperty;
import com.ellelia.reporting.analysis.TaskProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * One message of a report {@link Test}: a severity, a category and its
 * attributes, plus the requirements (assets, FRs, PRs, requirements, tasks)
 * it is traced to.
 */
public class TestMessage implements AttributeHandler {

  private final Test test;
  private final int severity;
  private final String category;
  private final AttributeMap attributes = new AttributeMap();
  private final AttributeMap properties = new AttributeMap();
  private final List<String> links = new ArrayList<String>();
  private boolean ended = false;

  /**
   * Creates a message of the given test. Use {@link Test#beginMessage(int, String)}.
   */
  TestMessage(Test test, int severity, String category) {
    this.test = test;
    this.severity = severity;
    this.category = category;
  }

  public Test getTest() {
    return test;
  }

  public int getSeverity() {
    return severity;
  }

  public String getCategory() {
    return category;
  }

  public void setAttribute(String name, Object value) {
    attributes.setAttribute(name, value);
  }

  public Object getAttribute(String name) {
    return attributes.getAttribute(name);
  }

  /**
   * Sets a property of the message (kept apart from its attributes).
   */
  public void setProperty(String name, String value) {
    properties.setAttribute(name, value);
  }

  public Object getProperty(String name) {
    return properties.getAttribute(name);
  }

  public synchronized void addAsset(AssetProperty asset) {
    links.add("asset:" + asset.getId());
  }

  public synchronized void addFR(FRProperty fr) {
    links.add("fr:" + fr.getId());
  }

  public synchronized void addPR(PRProperty pr) {
    links.add("pr:" + pr.getId());
  }

  public synchronized void addReq(ReqProperty req) {
    links.add("req:" + req.getId());
  }

  public synchronized void addTask(TaskProperty task) {
    links.add("task:" + task.getId());
  }

  /**
   * Ends the message. Attributes set later are still kept.
   */
  public void end() {
    ended = true;
  }

  public boolean isEnded() {
    return ended;
  }

  synchronized void appendXML(StringBuilder sb) {
    sb.append("<message severity=\"").append(severity).append("\" category=\"")
      .append(ReportXML.escape(category)).append('"');
    attributes.appendXML(sb);
    sb.append('>');
    for (String link : links) {
      int i = link.indexOf(':');
      sb.append("<link type=\"").append(link.substring(0, i)).append("\" id=\"")
        .append(ReportXML.escape(link.substring(i + 1))).append("\"/>");
    }
    sb.append("<properties");
    properties.appendXML(sb);
    sb.append("/></message>");
  }
}
