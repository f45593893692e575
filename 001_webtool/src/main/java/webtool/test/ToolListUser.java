package webtool.test;

/**
 * Something that offers the user a list of tools to pick from, and decides which tool classes
 * may appear in the list.
 */
public interface ToolListUser {

	/**
	 * @param toolClass a tool class about to be listed
	 * @return true when tools of that class may be offered
	 */
	public boolean allowsTool(Class toolClass);
}
