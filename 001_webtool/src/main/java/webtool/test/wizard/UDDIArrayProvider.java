package webtool.test.wizard;

/**
 * App features can optionally implement this interface if they support
 * SOAtest driven UDDI searching.
 */
public interface UDDIArrayProvider {

	/**
	 * Get the array of strings for the UDDI endpoint dropdown box.
	 * 
	 * @return arrays of strings
	 */
	public String[] getUDDIArray();
	
	/**
	 * Set the array of strings for the UDDI endpoint dropdown box.
	 * 
	 * @param array the array of strings for the UDDI endpoint dropdown box
	 */
	public void setUDDIArray(String[] array);
}
