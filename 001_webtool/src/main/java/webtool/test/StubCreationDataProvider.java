package webtool.test;

/**
 * A tool of a test suite that can hand the data a stub is made from: the messages it sends and
 * the traffic it received.
 */
public interface StubCreationDataProvider {

	/**
	 * @return the data to build a stub from
	 */
	public StubCreationData getStubCreationData();

	/**
	 * @return true when the tool has recorded traffic to build the stub's responses from
	 */
	public boolean hasTraffic();
}
