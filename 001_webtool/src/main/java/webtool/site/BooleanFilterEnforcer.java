package webtool.site;

import com.ellelia.app.App;
import com.ellelia.gui.Console;
import com.ellelia.gui.ResultWindow;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.ProcessInfo;
import com.ellelia.tool.Tool;
import com.ellelia.tool.TopBatchContext;
import com.ellelia.util.AppLogger;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;

/**
 * Encapsulates the logic for filtering items from a site
 * using true/false tests that have been specified for the site or target.
 */
public class BooleanFilterEnforcer {

	private static final String STR_MULTIPLE_BOOLEAN_FILTERS =
		WebtoolConstants.get( "multiple.boolean.filters.failed"); //NON-NLS-1$

	private WebtoolApp app = WebtoolApp.getWebtoolApp();

	private WebSite site;
	private SpecificTarget target;
	private Vector booleanFilters;

	BooleanFilterEnforcer() {
	}

	/**
	 * Determines if the boolean filters reject any of the targets.
	 * @param targetsToPublish targets that are about to be published.
	 */
	boolean checkFilters( Vector targetsToPublish) throws InterruptedException {

		for( Iterator it = targetsToPublish.iterator();  it.hasNext();) {
			if( ! test( (PublishItem) it.next())) {
				return false;
			}
		}
		return true;
	}


	/**
	 * Returns true for success.
	 * If a filter fails, returns false and displays a message about the failed filter.
	 */
	private boolean test( PublishItem item) throws InterruptedException {
		// These fields are read by doBooleanFilters and testItem, so they are reset for every item
		// before filtering.
		site = item.site;
		target = new SpecificTarget( item.target, 0);

		booleanFilters = new Vector();

		for( Iterator it = target.getBooleanFilters().iterator();  it.hasNext(); /* */) {
			String name = (String) it.next();
			Tool tool = app.getTool( name);
			// Missing tools and tools that are not success indicators are reported and left out.
			// They do not fail the target.
			if( tool == null) {
				AppLogger.showMessage( WebtoolConstants.get( "unable.to.find.compound", name), 2); //NON-NLS-1
				continue;
			}

			// clear any previous results of the tool
			Console console = App.getApp().getConsole();
			if (console != null) {
				ResultWindow rw = console.getResultWindow( tool, false);
				if( rw != null) {
					rw.clear();
				}
			}

			if( tool.isSuccessIndicator()) {
				booleanFilters.addElement( tool);
			} else {
				AppLogger.showMessage( WebtoolConstants.get( "is.not.a.compound", tool.getName()), 2); //NON-NLS-1
			}
		}

		// With no usable filters the target passes.
		if( booleanFilters.size() != 0) {
			Tool[] rejector = doBooleanFilters();
			if( rejector != null) {
				// An empty array means the run was aborted, so the target fails without a message.
				if( rejector.length != 0) {
					if( rejector.length == 1) {
						AppLogger.showMessage( WebtoolConstants.get( "boolean.filter.failed.compound", rejector[0]), 0); //NON-NLS-1$
					} else {
						AppLogger.showMessage( STR_MULTIPLE_BOOLEAN_FILTERS, 0);
					}
				}
				return false;
			}
		}

		return true;
	}


	/**
	 * If none of the boolean filters fails, returns null.
	 * If any boolean filters fail, returns an array of the failed filters.
	 * The array will be empty if the operation is aborted while testing items.
	 */
	private Tool[] doBooleanFilters() throws InterruptedException {
		int failureCt = 0;
		// context[k] and failure[k] share index k with booleanFilters.
		BatchContext[] context = new BatchContext[ booleanFilters.size()];
		boolean[] failure = new boolean[booleanFilters.size()];
		TopBatchContext top = TopBatchContext.create();

		for( int k = 0;  k < booleanFilters.size();  k++) {
			failure[k] = false;

			Tool tool = (Tool) booleanFilters.elementAt(k);
			try {
				context[k] = tool.beginBatch( site.getRoot(), true, 1, App.getAppContext(), null, top);
			} catch( InterruptedException e) {
				for( int j = 0;  j < k;  j++) {
					((Tool) booleanFilters.elementAt(j)).endBatch( context[j], App.getAppContext(), false);
				}
				Tool[] fail = new Tool[1];
				fail[0] = tool;
				return fail;
			}
		}

		for( Enumeration items = site.elements( target);  items.hasMoreElements(); /* */) {
			try {
				StaticItem item = (StaticItem) items.nextElement();

				failureCt += testItem( item, context, failure);

				/*
				 * Filters apply to script args as if they are normal links
				 */
				AuxDataVector v = item.getScriptArgs();
				if( v != null) {
					for( Iterator ai = v.iterator();  ai.hasNext();) {
						failureCt += testItem( (ScriptItem) ai.next(), context, failure);
					}
				}


			} catch( InterruptedException ex) {
				// An interrupt while testing items yields the empty array that test reads as an
				// abort.
				for( int j = 0;  j < booleanFilters.size();  j++) {
					((Tool) booleanFilters.elementAt(j)).endBatch( context[j], App.getAppContext(), false);
				}
				return new Tool[0];
			}
		}

		for( int k = 0;  k < booleanFilters.size();  k++) {
			Tool tool = (Tool) booleanFilters.elementAt(k);
			tool.endBatch( context[k], App.getAppContext(), true);
		}

		// failureCt counts distinct failed filters, because testItem counts each filter only once
		// through failure[k]. For example, with A failing on three items and C on one, failureCt
		// is 2 and failed is [A, C].
		if( failureCt == 0) {
			return null;
		}

		Tool[] failed = new Tool[ failureCt];

		for( int i = 0, k = 0;  k < booleanFilters.size();  k++) {
			if( failure[k]) {
				failed[i++] = (Tool) booleanFilters.elementAt(k);
			}
		}
		return failed;
	}

	private int testItem( WebItem item, BatchContext[] context, boolean[] failure) throws InterruptedException {
		int failureCt = 0;

		for( int k = 0;  k < booleanFilters.size();  k++) {
			Tool tool = (Tool) booleanFilters.elementAt(k);
			Object result = tool.apply( item, context[k], null);

			boolean passed;
			// Boolean results are used as is, and Integer or ProcessInfo exit status 0 passes.
			// Null or any other type fails.
			if( result instanceof Boolean) {
				passed = ((Boolean) result).booleanValue();
			} else if( result instanceof Integer) {
				int i = ((Integer) result).intValue();
				passed = i == 0;
			} else if( result instanceof ProcessInfo) {
				ProcessInfo info = (ProcessInfo) result;
				passed = info.getExitStatus() == 0;
				if( ! passed) {
					AppLogger.showMessage( WebtoolConstants.get( "external.filter.detected.compound", tool) + "\n" + info.getStdout() + info.getStderr()); //NON-NLS-1$ //NON-NLS-2$
				}
			} else if( result == null) {
				passed = false;
			} else {
				AppLogger.showMessage( WebtoolConstants.get( "unexpected.case.in.compound", result.getClass())); //$NON-NLS-1$
				passed = false;
			}

			if( ! passed  &&  ! failure[k]) {
				failureCt++;
				failure[k] = true;
			}
		}
		return failureCt;
	}

}
