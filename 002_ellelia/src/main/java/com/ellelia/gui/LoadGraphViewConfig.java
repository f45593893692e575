package com.ellelia.gui;

/**
 * Says which graphs and schedules of a load graph are shown.
 */
public interface LoadGraphViewConfig {
  boolean isGraphHidden(int graphIndex);

  boolean isScheduleEnabled(String id);

  boolean isScheduleEnabled(int index);

  void hideGraph(int pos);

  void showGraph(int pos);
}
