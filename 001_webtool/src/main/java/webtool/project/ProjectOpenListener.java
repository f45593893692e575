package webtool.project;

/**
 * Told when a project has been opened.
 */
public interface ProjectOpenListener {

	void openingProject(WebProject project);
}
