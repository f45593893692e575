package webtool.tool;

/**
 * Marks the toolbar actions that start a load test, so that the toolbar can group the site and
 * the test load test actions under one button.
 */
public interface LoadTestAction {
}
