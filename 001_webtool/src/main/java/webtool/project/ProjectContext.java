package webtool.project;

import webtool.app.WebtoolApp;

/**
 * Project data (AuxData) that takes part in the life of its project: it is told when the project
 * is opened, saved and closed.
 */
public interface ProjectContext {

	void startup(WebtoolApp app, WebProject project);

	void saving(WebtoolApp app, WebProject project);

	void shutdown(WebtoolApp app, WebProject project);
}
