package webtool.test;

/**
 * Limits how much traffic a test run keeps in its summaries. Before keeping some traffic a
 * summary asks {@link #canCollect(String)}, and after keeping it, reports it through
 * {@link #collected(String)}.
 */
public interface DataCollectionGovernor {

	/**
	 * @param data the traffic about to be kept
	 * @return true when it may still be kept
	 */
	public boolean canCollect(String data);

	/**
	 * @param data the traffic that was kept
	 */
	public void collected(String data);
}
