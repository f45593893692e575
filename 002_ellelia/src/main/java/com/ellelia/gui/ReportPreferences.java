package com.ellelia.gui;

import com.ellelia.net.ByteStringWrapper;
import com.ellelia.preferences.ReportPreferenceProvider;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

/**
 * Preferences of reports: the report configurations (a summary, a detailed and a structure
 * report by default, and the user's own), and the largest message that reports show as is.
 */
public class ReportPreferences implements ReportPreferenceProvider {
  private static final int VERSION = 1;

  /** Messages longer than this, in bytes, are replaced by a note in reports. */
  public static final int DEFAULT_MESSAGE_LIMIT = 1024 * 1024;

  private Vector<ReportConfig> configurations = new Vector<ReportConfig>();
  private int messageLimit = DEFAULT_MESSAGE_LIMIT;

  public ReportPreferences() {
    configurations.add(new ReportConfig(GuiConstants.get("report.summary"), 0, 0, false));
    configurations.add(new ReportConfig(GuiConstants.get("report.detailed"), 0, 1, false));
    configurations.add(new ReportConfig(GuiConstants.get("report.structure"), 0, 2, false));
  }

  public Iterator<ReportConfig> getConfigurations() {
    return configurations.iterator();
  }

  /** The configuration of the given name, or null. */
  public ReportConfig getConfiguration(String name) {
    for (ReportConfig config : configurations) {
      if (config.getName() != null && config.getName().equals(name)) {
        return config;
      }
    }
    return null;
  }

  /** Replaces the configurations by the given ReportConfigs. */
  public void setConfigurations(Vector configs) {
    configurations = new Vector<ReportConfig>();
    for (Object config : configs) {
      configurations.add((ReportConfig)config);
    }
  }

  public void addConfiguration(ReportConfig config) {
    ReportConfig old = getConfiguration(config.getName());
    if (old != null) {
      configurations.remove(old);
    }
    configurations.add(config);
  }

  public void removeConfiguration(ReportConfig config) {
    configurations.remove(config);
  }

  /** Whether the user has structure configurations of their own. */
  public boolean hasCustomStructureConfigurations() {
    for (ReportConfig config : configurations) {
      if (config.getIsCustom() && config.isStructureReport()) {
        return true;
      }
    }
    return false;
  }

  public int getMessageLimit() {
    return messageLimit;
  }

  public void setMessageLimit(int messageLimit) {
    this.messageLimit = messageLimit;
  }

  /** Whether a message is small enough to be shown as is. */
  public boolean isReportable(ByteStringWrapper message) {
    return message == null || message.getByteLength() <= messageLimit;
  }

  /** The note that replaces a message that is too long. */
  public String getMessageLimitStr() {
    return GuiConstants.get("message.over.limit") + " " + messageLimit;
  }

  public void writeOn(SerializationOutput out) throws IOException {
    out.writeByteVersion(VERSION);
    out.writeInt(messageLimit, "messageLimit");
    Vector<ReportConfig> custom = new Vector<ReportConfig>();
    for (ReportConfig config : configurations) {
      if (config.getIsCustom()) {
        custom.add(config);
      }
    }
    out.writeInt(custom.size(), "customSize");
    for (ReportConfig config : custom) {
      config.writeOn(out);
    }
  }

  public static ReportPreferences readFrom(SerializationInput in) throws IOException {
    int version = in.readByteVersion();
    if (version > VERSION || version < 1) {
      throw new UnsupportedVersion(version);
    }
    ReportPreferences prefs = new ReportPreferences();
    prefs.messageLimit = in.readInt("messageLimit");
    int size = in.readInt("customSize");
    for (int i = 0; i < size; i++) {
      try {
        prefs.addConfiguration(ReportConfig.readFrom(in));
      } catch (ClassNotFoundException e) {
        throw new IOException(e.getMessage());
      }
    }
    return prefs;
  }
}
