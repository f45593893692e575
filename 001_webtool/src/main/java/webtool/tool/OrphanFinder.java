package webtool.tool;

import com.ellelia.api.Context;
import com.ellelia.app.App;
import com.ellelia.app.Lock;
import com.ellelia.gui.Console;
import com.ellelia.gui.ResultWindowManager;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.BatchUsable;
import com.ellelia.tool.PrepareContext;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolCollector;
import com.ellelia.tool.ToolUsable;
import com.ellelia.tool.ToolUtil;
import com.ellelia.tool.URLUsable;
import com.ellelia.tool.Usable;
import com.ellelia.tool.UsableProvider;
import com.ellelia.tool.UsableUtil;
import com.ellelia.util.AppLogger;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnreachableCodeException;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Component;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Stack;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.errview.ErrorOutput;
import webtool.errview.ErrorView;
import webtool.errview.ErrorViewUser;
import webtool.gui.ProjectWizard;
import webtool.gui.TabsInterface;
import webtool.gui.WebtoolConsole;
import webtool.gui.WebtoolLockWatcher;
import webtool.monkey.Scenario;
import webtool.project.WebProject;
import webtool.report.ReportEngine;
import webtool.report.Reportable;
import webtool.report.ReportableInfo;
import webtool.site.AuxDataVector;
import webtool.site.ScriptItem;
import webtool.site.SiteLookupResult;
import webtool.site.StaticItem;
import webtool.site.TargetLocation;
import webtool.site.WebItem;
import webtool.site.WebSite;

/**
 * The OrphanFinder Tool.
 * The OrphanFinder finds those items in the <code>Project</code>
 * which are not linked from some "anchor page".
 *
 */
public class OrphanFinder
	extends Tool
	implements ErrorViewUser, Reportable
{

	private static final String NL_POTENTIALLY_ORPHANED =
			"Potentially Orphaned";
	private static final String STR_REPORT_CATEGORY = WebtoolConstants.get("report.category.navigation");
	private static final String NL_ORPHAN_TESTED = "Orphan Tested";
	private static final String STR_FIND_ORPHANS = WebtoolConstants.get("find.orphans");
	private static final String STR_NO_SITE_LOADED = WebtoolConstants.get("no.site.loaded");
	private static final String STR_NO_PAGES_MARKED = WebtoolConstants.get("no.pages.are.marked");
	private static final String STR_NO_ORPHANS_FOUND = WebtoolConstants.get("no.orphans.found");
	private static final String STR_ORPHAN_FINDER = WebtoolConstants.get("orphan.finder");

	private static final String NL_FIND_ORPHANS = "FindOrphans";

	/**
	 * The name of the output directory for this tool.
	 */
	private static final String NL_ORPHANS = "orphans";

	/**
	 * Version number for the file format.
	 */
	private final int VERSION = 2;

	/** Are "Default" pages considered to be "Anchor Pages"?
	 * If <code>FALSE</code>, only Anchor Pages are used as roots to
	 * look for orphans.
	 * If <code>TRUE</code>, all pages marked as "Default"
	 * are also used as potential roots.
	 */
	public static boolean defaultPagesAreAnchors = false;

	/** The default icon. */
	public static final String DEFAULT_ICON = NL_FIND_ORPHANS;

	/** A marker data item placed on pages which may be orphaned.  */
	static final String ORPHANED = NL_POTENTIALLY_ORPHANED;

	/** A marker data item placed on script items which are queued
	 for traversal.
	 */
	static final String ORPHAN_TESTED = NL_ORPHAN_TESTED;

	WebtoolApp app;
	WebProject project;
	Stack todo;
	ErrorOutput output = null;

	/**
	 * The total number of anchors we found in the project.
	 */
	int nAnchors;
	int nRealAnchors;

	/**
	 * If True, script items referenced by pages are traversed even when
	 * they are not anchors.
	 */
	boolean traverseScripts = true;


	WebtoolLockWatcher watcher = null;


	public OrphanFinder() {
		this(WebtoolApp.getWebtoolApp());
	}


	public OrphanFinder(WebtoolApp app) {
		super(STR_FIND_ORPHANS, NL_FIND_ORPHANS);
		this.app = app;
	}


	public boolean isSilent() {
		return false;
	}


	public static boolean canAccept(ToolUsable tu) {
		// Only a null usable is accepted, so the tool runs over the whole project rather than a
		// selection.
		return (tu == null);
	}


	public boolean accepts(ToolUsable tu) {
		return (tu == null);
	}


	public boolean accepts(BatchUsable bu) {
		return (bu == null);
	}


	public boolean prepare(PrepareContext ctx) throws InterruptedException {
		ctx.setItem(null);
		WebtoolApp app = WebtoolApp.getWebtoolApp();
		final WebtoolConsole cons = app.getWebtoolConsole();

		if (cons != null) {
			Component tab = cons.getSelectedTab();
			if (tab instanceof JScrollPane) {
				tab = ((JScrollPane)tab).getViewport().getView();
			}
			Usable u = null;
			if (tab instanceof UsableProvider) {
				u = ((UsableProvider)tab).getSelectedUsable();
			}
			// A Scenario selection does not count as a usable for this tool.
			if (u instanceof Scenario) {
				u = null;
			}
			if (u != null) {
				// already have a usable - don't need to ask
				return true;
			}

			u = UsableUtil.createUsable(cons.getLocationFromToolBar());
			boolean showProjectTab = false;

			if (u instanceof URLUsable) {
				showProjectTab = true;
			}
			else {
				final WebProject proj = app.getProject();

				if (proj != null) {
					// Switching tabs is deferred to the Swing event thread.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							cons.showTab(TabsInterface.STR_PROJECT);
						}
					});
				}
				else {
					showProjectTab = true;
				}
			}

			if (showProjectTab) {
				Object obj = ProjectWizard.getTarget(this, false);

				// A null target from the wizard cancels the run.
				if (obj == null)
					return false;
			}
		}

		return true;
	}


	protected Object applyTool(ToolUsable tu, BatchContext bc, Context ctx)
					throws InterruptedException {
		project = app.getProject();

		// An empty project is treated like no project: a message is shown and no scan runs.
		if (project == null || project.size() == 0)
			AppLogger.showMessage(STR_NO_SITE_LOADED, 1);
		else {
			checkForOrphans(bc);
		}

		return null;
	}


	/**
	 * Counts anchor items.
	 * @return TRUE if <code>item</code> is an anchor page.
	 */
	boolean isAnchor(WebItem item) {
		// Explicit "anchor" data counts toward both totals. "default" pages count only toward
		// nAnchors, and only when defaultPagesAreAnchors is set.
		if (item.getData("anchor") != null) {
			nAnchors++;
			nRealAnchors++;
			return true;
		}
		else if (defaultPagesAreAnchors && item.getData("default") != null) {
			nAnchors++;
			return true;
		}

		return false;
	}


	void checkForOrphans(BatchContext bc) throws InterruptedException {
		Console cons = app.getConsole();
		nAnchors = 0;
		nRealAnchors = 0;
		// Set up the output
		if (output == null) {
			output = app.getOutput(this, false);
		}

		if (output instanceof ErrorView) {
			((ErrorView)output).clear();
			if (cons != null) {
				cons.makeVisible(this, (ErrorView)output);
			}
		}

		// There are three passes over every site. The first marks non-anchors ORPHANED and queues
		// anchors and scripts. The second scans outward from the queue. The third reports items
		// still marked.
		try {
			// Mark all items recursively starting from top level page items,
			// so we can detect if any (simple pages) are orphaned.
			OrphanMarker m = new OrphanMarker(this);
			todo = new Stack<>();

			int processed = 0;
			Iterator it = project.getSites();
			while (it.hasNext()) {
				WebSite site = (WebSite)it.next();
				TargetLocation target = site.getTarget();
				Enumeration e = site.elements(target);
				while (e.hasMoreElements()) {
					if (Thread.interrupted())
						throw new InterruptedException();

					WebItem item = (WebItem)e.nextElement();
					// isAnchor also counts, so it must run once per item here. nAnchors and
					// nRealAnchors were reset above.
					if (isAnchor(item)) {
						// Anchor page: queue it as a traversal root.
						item.clearData(ORPHANED);
						if (item.isRedirect()) {
							// item may become the redirect target or null. The script scan below
							// then uses the resolved item, and a null skips it.
							item = resolveRedirect(site, item);
						}
						if (item != null && m.canTraverse(item)) {
							// contains is a linear search of the stack. It only keeps an item from
							// being queued twice during seeding.
							if (!todo.contains(item)) {
								if (item instanceof ScriptItem) {
									item.putData(ORPHAN_TESTED, WebItem.TRANSIENT_TRUE);
								}
								todo.push(item);
							}
						}
					}
					else {
						// Set a mark in case this page is an orphan.
						item.putData(ORPHANED, WebItem.TRANSIENT_TRUE);
					}

					// Scan scripts.
					if (item instanceof StaticItem) {
						AuxDataVector vec = ((StaticItem)item).getScriptArgs();

						if (vec != null) {
							Iterator e2 = vec.iterator();
							while (e2.hasNext()) {
								ScriptItem si = (ScriptItem)e2.next();
								// Reset the traversal mark on the script item.
								si.clearData(ORPHAN_TESTED);

								// With traverseScripts true, isAnchor is short-circuited and
								// script items are never counted as anchors.
								if (traverseScripts || isAnchor(si)) {
									// The page that references the script is unmarked here. With
									// traverseScripts on, pages carrying script arguments are
									// therefore never reported.
									item.clearData(ORPHANED);

									// Resolve script redirects.
									WebItem si2 = si;
									if (si2.isRedirect()) {
										si2 = resolveRedirect(site, si2);
									}

									if (si2 != null && m.canTraverse(si2)) {
										if (!todo.contains(si2)) {
											if (si2 instanceof ScriptItem) {
												si2.putData(ORPHAN_TESTED, WebItem.TRANSIENT_TRUE);
											}
											todo.push(si2);
										}
									}
								}
							}
						}
					}
				}
			}

			// No anchor was queued, so nothing is scanned or reported. The finally block still
			// releases the stack.
			if (todo.size() == 0) {
				AppLogger.showMessage(STR_NO_PAGES_MARKED, 0);
				return;
			}

			// scan away!
			Lock lock = WebtoolApp.getWebtoolApp().getLock();
			if (lock != null) {
				watcher = (WebtoolLockWatcher)lock.getWatcher();
			}

			while (!todo.empty()) {
				if (Thread.interrupted())
					throw new InterruptedException();

				try {
					WebItem item = (WebItem)todo.pop();
					++processed;
					// The maximum is recomputed every step from what is still queued. For example,
					// the third pop with 5 left shows 3 of 8.
					updateWatcher(processed, processed + todo.size());
					m.scan(item, bc);
				}
				catch (IOException ex) {
					// An I/O failure on one item is logged, and the scan moves on to the rest of
					// the stack.
					AppLogger.logException(ex);
				}
			}

			int ct = 0;
			it = project.getSites();
			while (it.hasNext()) {
				WebSite site = (WebSite)it.next();
				TargetLocation target = site.getTarget();
				Enumeration e = site.elements(target);
				while (e.hasMoreElements()) {
					if (Thread.interrupted())
						throw new InterruptedException();

					// Every element is expected to be a StaticItem; any other type throws
					// ClassCastException here.
					StaticItem item = (StaticItem)e.nextElement();

					// Report marked items that are neither redirects
					// nor restricted.
					if (!item.isRedirect() && !item.isRestricted() &&
							item.getData(ORPHANED) != null) {
						Orphan orp = new Orphan(this, item);
						// Only an OrphanView, the type createErrorView returns, is attached to
						// each Orphan.
						if (output instanceof OrphanView) {
							orp.setErrorView((OrphanView)output);
						}

						// ct counts only the orphans the output accepts.
						if (output.report(orp))
							ct++;
					}
				}
			}

			if (ct == 0)
				AppLogger.showMessage(STR_NO_ORPHANS_FOUND);
			else {
				AppLogger.showMessage(
						WebtoolConstants.get("orphans.found.compound",
						                     Integer.toString(ct)));
			}
		}
		finally {
			// This runs on interrupt and on the early return too, so no project or stack is held
			// between runs.
			todo = null;
			project = null;
		}
	}


	public com.ellelia.gui.ResultWindow getResultWindow() {
		App app = App.getApp();
		Console cons = app.getConsole();
		if (cons != null) {
			return cons.getResultWindow(this, false);
		}
		else {
			// Without a console, the window comes from the ResultWindowManager feature.
			ResultWindowManager m = (ResultWindowManager)
					app.getFeature(ResultWindowManager.class);

			return m.getWindow(this, false);
		}
	}


	public com.ellelia.gui.ResultWindow createResultWindow(Console cons) {
		return createErrorView(cons);
	}


	public ErrorView createErrorView(Console console) {
		return new OrphanView(true);
	}


	/**
	 * Rescans starting from the orphan's page, hiding the results.
	 */
	public void update(Orphan orphan) throws InterruptedException {
		// This rescans from one page after it is made an anchor. The anchor counters are not
		// reset, and interrupts are not checked.
		StaticItem si = (StaticItem)orphan.getReferringPage().getWebItem();

		if (si == null)
			return;

		// Output switches to the orphan's own view for this rescan.
		output = orphan.getErrorView();

		OrphanMarker m = new OrphanMarker(this);
		if (!m.canTraverse(si)) {
			return;
		}

		// Pass the info to the OrphanMarker that this is an update
		m.hideResults = true;
		todo = new Stack<>();
		todo.push(si);
		while (!todo.empty()) {
			try {
				m.scan((StaticItem)todo.pop());
			}
			catch (IOException ex) {
				AppLogger.logException(ex);
			}
		}

		todo = null;
	}


	///////////////////////////////////////////////////////////////
	// methods to support the Reportable interface
	public String getReportName() {
		return STR_ORPHAN_FINDER;
	}


	public String getReportDirectory() {
		return NL_ORPHANS;
	}


	public ErrorView getReportView() {
		return (output instanceof ErrorView) ? ((ErrorView)output) : null;
	}


	public boolean showReportSummary(ReportEngine re, ReportableInfo info,
	                                 PrintWriter pw, boolean isNew)
						throws IOException {
		throw new UnreachableCodeException();
	}


	public int showEmailSummary(ReportEngine re, ReportableInfo info,
	                            PrintWriter out, int emailFNameOVerride)
						throws IOException {
		throw new UnreachableCodeException();
	}


	/////////////////////////////////////////////////////////////////////////
	// additional public methods

	/**
	 * Returns the total number of anchor pages in the project whenever
	 * checkForOrphans is executed
	 */
	public int getNAnchors() {
		// The count includes default pages when defaultPagesAreAnchors is set, and keeps its value
		// from the last checkForOrphans.
		return nAnchors;
	}


	/**
	 * Utility to resolve a redirect to a page from a sequence of
	 * redirects with possible framesets involved.
	 */
	static WebItem resolveRedirect(WebSite site, WebItem item) {
		try {
			SiteLookupResult slr = new SiteLookupResult(site);

			int ct = 0;

			// At most 11 lookups are made. Once ct passes 10, the current item is returned even if
			// it is still a redirect.
			while (item.isRedirect()) {
				String redir = item.getRedirect();
				if (redir != null) {
					slr.lookup(item, item, redir);
					// The actual item is preferred, with getItem as the fallback. The result is
					// null when neither resolves.
					item = slr.getActualItem();
					if (item == null) {
						item = slr.getItem();
						if (item == null)
							return item;
					}

					ct++;
					if (ct > 10) // give up on long redirect chains
						return item;
				}
				else { // no redirect
					return item;
				}
			}
		}
		catch (MalformedURLException ex) {
			// A malformed redirect URL yields null, which both callers skip as untraversable.
			return null;
		}

		return item;
	}


	/**
	 * Returns hashcode based on the name.
	 */
	public int hashCode() {
		// Hashing and equality go by the tool name.
		return name.hashCode();
	}


	public boolean equals(Object obj) {
		return toolEquals(obj);
	}


	protected void writeExternal(SerializationOutput out) throws IOException {
		// The version byte precedes the superclass data, matching the read order in readExternal.
		out.writeByteVersion(VERSION);
		super.writeExternal(out);
	}


	protected void readExternal(SerializationInput in)
					throws IOException, ClassNotFoundException {
		int version = in.readByteVersion();
		// Only versions 1 and 2 are read, so the default case below cannot be reached past this
		// check.
		if (version < 1 || version > 2)
			throw new UnsupportedVersion(version);

		super.readExternal(in);

		switch (version) {
			case 1:
			case 2:
				// Version 1 data gets the current icon. It is set after super.readExternal has
				// loaded the stored fields.
				if (version < 2) {
					// Update icon.
					setIconName(NL_FIND_ORPHANS);
				}
				break;
			default:
				throw new UnsupportedVersion(version);
		}
	}


	public int hasErrorOutput() {
		return 2;
	}


	public boolean hasNonErrorOutput() {
		return false;
	}


	public boolean ignoreArguments() {
		return true;
	}


	void updateWatcher(int val, int max) {
		if (watcher != null) {
			watcher.setProgressBar(val, max);
		}
	}


	/**
	 * Returns true if we can aggregate errors into AggregateContexts.
	 */
	public boolean isAggregatable(ToolCollector col) {
		return false; // can't aggregate
	}


	public String getReportType() {
		return STR_REPORT_CATEGORY;
	}


	public boolean endBatch(BatchContext bc, Context ctx, boolean ok)
					throws InterruptedException {
		return ToolUtil.defaultEndBatch(bc, ctx, ok);
	}


}
