package webtool.project;

/**
 * Told when the open project is to be closed.
 */
public interface ProjectCloseListener {

	/**
	 * @return false to keep the project open
	 */
	boolean isReadyToClose(WebProject project);

	/**
	 * The project is being closed.
	 */
	void closingProject(WebProject project);
}
