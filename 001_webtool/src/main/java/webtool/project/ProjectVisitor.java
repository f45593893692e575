package webtool.project;

import webtool.site.AuxDataHolder;

/**
 * Visits the items of the open project that can hold data: the items of its sites and the
 * items of its paths.
 */
public interface ProjectVisitor {

	void action(AuxDataHolder item);
}
