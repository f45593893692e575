package webtool.tool;

import webtool.app.WebtoolConstants;
import webtool.errview.ErrorView;

/**
 * The view that lists the orphaned pages of a project. An orphan listed here can be made an
 * anchor, which takes it, and the pages it leads to, off the view.
 */
public class OrphanView extends ErrorView {
	private static final String STR_ORPHANED_PAGES = WebtoolConstants.get("orphaned.pages");

	/**
	 * Required for de-serialization.
	 */
	public OrphanView() {
		super(STR_ORPHANED_PAGES, true);
	}

	/**
	 * @param init true to build the view's menus and sorting at once
	 */
	public OrphanView(boolean init) {
		super(STR_ORPHANED_PAGES, !init);
	}
}
