package com.ellelia.reporting;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The attributes of one report record, kept in the order they were first set.
 */
class AttributeMap implements AttributeHandler {

  private final Map<String, Object> attributes = new LinkedHashMap<String, Object>();

  public synchronized void setAttribute(String name, Object value) {
    if (name == null) {
      return;
    }
    if (value == null) {
      attributes.remove(name);
    } else {
      attributes.put(name, value);
    }
  }

  public synchronized Object getAttribute(String name) {
    return attributes.get(name);
  }

  /**
   * Returns a snapshot of the attribute names.
   */
  synchronized Iterator<String> names() {
    return new java.util.ArrayList<String>(attributes.keySet()).iterator();
  }

  /**
   * Writes the attributes as XML attributes (name="value" pairs).
   */
  synchronized void appendXML(StringBuilder sb) {
    for (Map.Entry<String, Object> e : attributes.entrySet()) {
      sb.append(' ').append(ReportXML.escapeName(e.getKey())).append("=\"")
        .append(ReportXML.escape(String.valueOf(e.getValue()))).append('"');
    }
  }
}
