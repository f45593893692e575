package webtool.test.report;

import com.ellelia.file.FileUtil;
import com.ellelia.file.WriteContext;
import com.ellelia.util.AppLogger;
import com.ellelia.util.SortableVector;
import com.ellelia.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import webtool.errview.ErrorSummary;

/** <pre>
 * A ReportCategory is something like Functionality, Security, Branding, Accessibility
 * It is the main entrance of the hierarchy
 * We use it to dump the data to the XML report
 * It has a name and can hold one or more ReportGroups
 * Some subtle details:
 * 1. If user selects Functionality but not Security, and both have 3 subgroups each (even though 
 *    only one should have any tests due to Categorizer), we still show all 6 subgroups, with the 
 *    other 2 having totals 0. Same if user selects only security.
 * 2. If a test is run, but no tests of the assets failed, then should be marked as passed.
 *    e.g. Accessibility was run for asset existing of 14 pages, but none of them failed. report shd show 14/14 tests passed for Accessibility.
 *                      Functionality was run for asset existing of 14 pages, and 2 or them failed. report shd show 12/14 tests passed for Functionality. 
 * 
 * </pre>
 * **/
public class ReportCategory {
    /**
     * The NL_ strings are XML fragments. Each attribute string starts by closing the previous
     * attribute's quote and ends by opening its own, so they must be joined in the order used in
     * writeXML.
     */
    private static final String NL_AND = " and ";
	private static final String NL_BAR_ALT_TEXT = "\" barAlt=\"Bar graph showing ";
	private static final String NL_CATEGORY_CHART = "\" categoryChart=\"";
	private static final String NL_CATEGORY_END = "</Category>\n";
	private static final String NL_CATEGORY_NAME = "<Category name=\"";
	private static final String NL_GROUP_CHART = "\" groupsChart=\"";
	private static final String NL_HEADER_NAME = "\" headerName=\"";
	private static final String NL_PERCENT_PASSED = "% Passed";
	private static final String NL_PIE_ALT_TEXT = "\" pieAlt=\"Pie chart showing ";
	private static final String NL_SEE_BELOW = " (See table below for more info)";
	private static final String NL_TESTS_RUN = "\" testsRun=\"";
	private static final String NL_FUNCTIONALITY = "Functionality";
	private static final String NL_BRANDING = "Branding";
	private static final String NL_SECURITY = "Security";
	private static final String NL_ACCESSIBILITY = "Accessibility";
	private static final String NL_STANDARDS_COMPLIANCE = "StandardsCompliance";
	public static final String NL_PERCENTAGE_PASSED = "\" percentagePassed=\"";
	public static final String NL_TESTS_SUCCEEDED = "\" testsSucceeded=\"";
	public static final String NL_TESTS_FAILED = "\" testsFailed=\"";

	private String name;
	private Vector groups;
	/** <pre>
	 * When we write out the XML data, we need to show stats for all 
	 * of the possible groups within a category, even if the group has no 
	 * tests. What we do is create all acceptable groupings and store them 
	 * within this class. When the user runs tests, the group objects The 
	 * user runs are put into the acceptable groups they're supposed to be 
	 * in. When it's time to write out the XML data, we write out an entry for 
	 * every single group in this Vector. There should only be a few, so don't 
	 * worry about size. Also keep in mind that the percentage passed is just 
	 * based on the number of tests run and the number failed. There's no factoring 
	 * in the number of lines scanned per file or the pages that have warnings but 
	 * no failing errors.
	 * </pre> */
	private Vector acceptableGroups;
	private int allPages; // number of unique pages in all groups
	private int allFailedPages; // number of unique failed pages in all groups
	

	/** <pre>
	 * Constructor
	 * </pre>
	 * @param name - name to give the grouping
	 * **/
	public ReportCategory(String name) {
		this.name = name;
		groups = new SortableVector();
		
		// This runs after groups exists. It puts one empty ReportGroup per acceptable type, so
		// every group of the category is written even when it has no tests.
		initAcceptableGroups();
	}
	
	/**
	 * if the Vector contains the group, replace it with this one
	 */
	public void addGroup(ReportGroup group) {
		// Membership uses ReportGroup.equals, which matches on the trimmed type. A group of the
		// same type therefore replaces the placeholder at the same index, and the write order
		// stays the order set in initAcceptableGroups.
		if (!groups.contains(group)) {
			groups.add(group);
		} else {
			// already there, replace it (we may have updated 
			// the group so we want to replace it in the vector)
			groups.setElementAt(group,groups.indexOf(group));
		}
	}
	

	/** <pre>
	 * This is here so that we just let individual categories worry about 
	 * writing to their own file.  This way, subclasses can choose to override 
	 * what makes it into the File
 	 * </pre>
	 * @param out - gets copied to each of the subGroups
	 * @throws IOException 
	 * **/
	public void writeXML(Writer out, WriteContext context, String asset) throws IOException {
		int uniquePages;
		int uniquePagesFailed;
		// A null asset means the whole category. The counts are unique pages over all assets, and
		// they are kept in allPages and allFailedPages because the chart text and createCharts
		// read those fields, not these locals.
		if (asset == null) {
			allPages = getFullPageList(true).size();
			allFailedPages = getFullPageList(false).size();
			uniquePages = allPages;
			uniquePagesFailed = allFailedPages;
		} else {
			uniquePages = getPageList(asset, true).size();
			uniquePagesFailed = getPageList(asset, false).size();
		}
		int succeeded = uniquePages-uniquePagesFailed;
		// More failed than tested pages is logged, then tested is raised to the failed count so 0
		// succeeded is shown. For example, 3 tested and 5 failed writes testsRun 5, testsSucceeded
		// 0 and 0.0.
		if (succeeded<0) {
			AppLogger.firewall("Incorrect value for uniquePages.");
			uniquePages = uniquePagesFailed;
			succeeded = 0;
		}
		
		double percentagePassed = createPercentagePassed(succeeded, uniquePages, uniquePagesFailed);
		
		String toWrite = NL_CATEGORY_NAME + name;
		toWrite +=  NL_HEADER_NAME  + StringUtil.smush(name);
		toWrite +=  NL_TESTS_RUN  + uniquePages; 
		toWrite +=  NL_TESTS_SUCCEEDED  + (succeeded);
		toWrite +=  NL_TESTS_FAILED  + uniquePagesFailed;
		toWrite +=  NL_PERCENTAGE_PASSED + percentagePassed;
		
		// Chart attributes belong only to the full-category section. Per-asset sections carry
		// counts only.
		if (asset==null) {
			// always want to create them -- some categories will have data
			toWrite += getChartFileStringInfo();
		}
		

		// This closes the opening Category tag. The group elements follow as its children, and
		// NL_CATEGORY_END closes it.
		toWrite += "\">\n";
		out.write(toWrite);
		
		Iterator it = groups.iterator();
		while (it.hasNext()) {
			ReportGroup group = (ReportGroup)it.next();
			group.writeXML(out,context, asset);
		}
		
		out.write(NL_CATEGORY_END);
		
		// Charts are drawn after the XML, so they use the allPages values set at the top of this
		// call.
		if (asset==null) {
			createCharts(context);
		}
	}

	/** <pre>
	 * Gets just the unique pages across all groups for a particular site
	 * </pre>
	 * @param asset lists pages for this asset
	 * @param pagesTested if true, we'll return the tested pages. if false, we'll return the pages with
	 *        failed tests
	 * **/
	public Vector getPageList(String asset, boolean pagesTested) {
		Vector pages = new Vector();
		
		Iterator it = groups.iterator();
		while (it.hasNext()) {
			ReportGroup group = (ReportGroup)it.next();
			HashMap map = null;
			if (pagesTested) {
				map = group.getAssets();
			}else {
				map = group.getPagesWithErrors();
			}
			
			// An asset this group never saw, or one added by addAsset without pages, has no list
			// and adds nothing.
			Vector pageList = (Vector)map.get(pagesTested ? asset : FileUtil.stripFilePrefix(asset));
			if (pageList==null) {
				pageList = new Vector();
			}
			
			Iterator pageIt = pageList.iterator();
			while (pageIt.hasNext()) {
				String page = (String)pageIt.next();
				// A page counts once across groups, so 14 pages tested by two groups count as 14,
				// not 28.
				if (!pages.contains(page)) {
					pages.add(page);
				}
			}
		}

		return pages;
	}

	private void initAcceptableGroups() {
		acceptableGroups = new Vector();
		String[] groups;
		
		// These constants come from Categorizer
		if (name.equals(Categorizer.STR_FUNCTIONALITY)) {
			groups = new String[]{Categorizer.STR_NAVIGATION, Categorizer.STR_EXPECTED_CONTENT, Categorizer.STR_MISC};
		}else if (name.equals(Categorizer.STR_ACCESSIBILITY)) {
			groups = new String[]{Categorizer.STR_WCAG20, Categorizer.STR_SECTION508, Categorizer.STR_WAI};
		}else if (name.equals(Categorizer.STR_BRANDING)) {
			groups = new String[]{Categorizer.STR_LOOK_AND_FEEL, Categorizer.STR_SPELLING, Categorizer.STR_PROJECT_SPECIFIC};
		}else if (name.equals(Categorizer.STR_SECURITY)) {
			groups = new String[]{Categorizer.STR_INPUT_VALIDATION, Categorizer.STR_HTML_VULNERABILITIES};
		}else { // assume standards compliance
			// Any name not matched above gets the standards compliance groups.
			groups = new String[]{Categorizer.STR_BROWSER_COMPATIBILITY, Categorizer.STR_CODING_ERRORS, Categorizer.STR_MALFORMED_XML};
		}
		acceptableGroups.addAll(Arrays.asList(groups));
		
		fillEmptyGroups();
	}
	
	private String getFilenameString() {
		String ret = null;
		if (name.equals(Categorizer.STR_FUNCTIONALITY)) {
			ret = NL_FUNCTIONALITY;
		}else if (name.equals(Categorizer.STR_ACCESSIBILITY)) {
			ret = NL_ACCESSIBILITY;
		}else if (name.equals(Categorizer.STR_BRANDING)) {
			ret = NL_BRANDING;
		}else if (name.equals(Categorizer.STR_SECURITY)) {
			ret = NL_SECURITY;
		}else if (name.equals(Categorizer.STR_STANDARDS_COMPLIANCE)) {
			ret = NL_STANDARDS_COMPLIANCE;
		}else {
			// An unknown name is logged and null is returned, and that null is what reaches
			// ChartProvider as the file name part.
			AppLogger.firewall("Unexpected: " + name);
		}
		return ret;
	}
	
	
	/** <pre>
	 * This tells whether or not a particular test results is 
	 * allowed in this group. We have to check this so that the 
	 * test categories will match what's in the Categorizer (the 
	 * source of truth for all other decisions)
	 * </pre>
	 * @param group - the group to check
	 * @return true if it's allowed, false if not allowed
	 * **/
	public boolean acceptsGroup(ReportGroup group) {
		// The match is on the exact type string of the group.
		if (acceptableGroups.contains(group.getType())) {
			return true;
		}
		
		return false;
	}
	
	public String toString() {
		return name;
	}

	public int numAcceptableGroups() {
		return acceptableGroups.size();
	}
	
	/** <pre>
	 * Report categories are equal if their names are equal
	 * </pre>
	 * **/
	public boolean equals(Object obj) {
		if (!(obj instanceof ReportCategory)) {
			return false;
		}
		
		ReportCategory temp = (ReportCategory)obj;
		return name.equals(temp.name);
	}
	
	/** <pre>
	 * Put groups in for types that don't have any data yet
	 * </pre>
	 * **/
	private void fillEmptyGroups() {
		// This is called from the constructor while groups is still empty, so the sizes differ and
		// every acceptable type gets a placeholder.
		if (groups.size() == acceptableGroups.size()) {
			// already taken care of
			return;
		}else { // size doesn't match, put them in
			Iterator it = acceptableGroups.iterator();
			while (it.hasNext()) {
				ReportGroup temp = new ReportGroup((String)it.next());
				addGroup(temp);
			}
		}
	}
	
	private String getChartFileStringInfo() {
		String pngName = ChartProvider.getChartFileName(getFilenameString(), "Pie");
		String chartFiles = NL_CATEGORY_CHART + pngName;
		
		// This reads the totals left by writeXML, so the values come from the full-category branch
		// there having run first.
		int succeeded = allPages-allFailedPages;
		if (succeeded<0) {
			AppLogger.firewall("Incorrect value for uniquePages.");
			allPages = allFailedPages;
			succeeded = 0;
		}
		double percentagePassed = createPercentagePassed(succeeded, allPages, allFailedPages);
		 
		chartFiles += NL_PIE_ALT_TEXT + pngName + NL_AND +percentagePassed+NL_PERCENT_PASSED+NL_SEE_BELOW;
		// A bar chart of subgroups is only referenced when there is more than one group to
		// compare.
		if (numAcceptableGroups()>1) {
			pngName = ChartProvider.getChartFileName(getFilenameString(), "Bar");
			chartFiles += NL_GROUP_CHART + pngName;
			chartFiles += NL_BAR_ALT_TEXT + pngName+NL_SEE_BELOW;
		}
				
		return chartFiles;
	}
	/** <pre>
	 * Graph to show:
	 * a) distribution of success vs. fail pages (entire category)
	 * If there is more than one group in this category, then also show these:
	 * b) distribution among which subgroups actually have values for this category.
	 * </pre> 
	 * @throws IOException **/
	private void createCharts(WriteContext context) throws IOException {
		// Chart images go in the same directory as the summary XML report.
		File chartDir = context.getSummaryXMLReportFile().getAbsoluteFile().getParentFile();
		ChartProvider chartCreator = new ChartProvider(chartDir);
		
		int succeeded = allPages-allFailedPages;
		if (succeeded<0) {
			AppLogger.firewall("Incorrect value for uniquePages.");
			allPages = allFailedPages;
			succeeded = 0;
		}
		double percentagePassed = createPercentagePassed(succeeded, allPages, allFailedPages);
		// This is true when the pie has a single slice, e.g. 14 of 14 passed or 14 of 14 failed.
		boolean allPassedOrFailed = succeeded == allPages || allFailedPages == allPages;
		chartCreator.createSuccessRateChart(getFilenameString(), allPages, allPassedOrFailed, percentagePassed);
		
		// The bar chart is drawn only when there are at least two groups.
		if (groups.size()>1) {
			chartCreator.createCategoryResultsChart(getFilenameString(), groups);
		}
	}

	public Vector getTests(String asset) {
		Vector testsInThisCategory = new Vector();
		
		Iterator it = groups.iterator();
		while (it.hasNext()) {
			ReportGroup group = (ReportGroup)it.next();
			Vector tests = (Vector)group.getTests().get(asset);
			if (tests!=null) {
				Iterator testIt = tests.iterator();
				while (testIt.hasNext()) {
					ErrorSummary test = (ErrorSummary)testIt.next();
					// A test listed under several groups of this category is returned once, as
					// decided by ErrorSummary.equals.
					if (!testsInThisCategory.contains(test)) {
						testsInThisCategory.add(test);
					}
				}
			}
		}
		
		return testsInThisCategory;
	}
	
	/**
	 * Get all pages collectively tested (whether any failures or not) in this Category
	 * @param pagesTested - if true, we return pages tested.  if false, we return pages with errors
	 */
	private Vector getFullPageList(boolean pagesTested) {
		Vector allPages = new Vector();
		// Assets come from tested-page keys only. Failed pages under an asset that no group lists
		// as tested are not counted.
		Vector assets = getAllAssets();
		Iterator it = assets.iterator();
		while (it.hasNext()) {
			Vector pageList;
			if (pagesTested) {
				pageList = getPageList((String)it.next(), true);
			}else {
				pageList = getPageList((String)it.next(), false);
			}
			Iterator pageIt = pageList.iterator();
			while (pageIt.hasNext()) {
				String page = (String)pageIt.next();
				// Pages are compared as strings across assets, so the same page reached through
				// two assets counts once.
				if (!allPages.contains(page)) {
					allPages.add(page);
				}
			}
		}
		
		return allPages;
		
	}
	

	// get all assets that we tested pages in, no duplicates
	private Vector getAllAssets() {
		Vector assetNames = new Vector();
		
		Iterator it = groups.iterator();
		while (it.hasNext()) {
			ReportGroup group = (ReportGroup)it.next();
			
			Iterator keysIt = group.getAssets().keySet().iterator();
			while (keysIt.hasNext()) {
				String key = (String)keysIt.next();
				if (!assetNames.contains(key)) {
					assetNames.add(key);
				}
			}
		}
		
		return assetNames;
	}

	/**
	 * Percentage passed should never be treated as a unit number, it should always be out of a total of 100.  This is a safety measure.
	 * If we are completely successful (no pages failed), return 100.  All other cases it will be number of pages per 100 dependent.
	 * For case with partial failures, test page run are 20, failed pages are 4: 16 / 20 * 100 = 80%
	 */
	public static double createPercentagePassed(int succeeded, int uniquePages, int pagesFailed) {
		// The division is done in int before widening, so 16 of 20 gives 80.0 and 2 of 3 gives
		// 66.0. With no failures, or with no pages at all, the result is 100.
		double percentagePassed = pagesFailed != 0 && uniquePages != 0 ? (succeeded*100)/uniquePages : 100;
		return percentagePassed;
	}
}
