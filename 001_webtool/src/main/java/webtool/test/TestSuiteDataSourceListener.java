package webtool.test;

/**
 * Told when a data source is added to a test suite.
 */
public interface TestSuiteDataSourceListener {

	public void dataSourceAdded();
}
