/*
 * Flattens a summary tree, then files every summary that has a type under each of its domains, in
 * a ReportGroup per domain and type. Each group goes into the first of five categories that
 * accepts it, and categories gather under a ReportAsset per domain. All maps are local to one
 * compileReport call, so calls share no state.
 */
package webtool.errview;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import webtool.test.report.Categorizer;
import webtool.test.report.ReportAsset;
import webtool.test.report.ReportCategory;
import webtool.test.report.ReportGroup;

/**
 * Compiles the category report of a site test: for each asset (domain) the categories
 * (functionality, accessibility ...), with for each the groups of tests (the summaries of one
 * type), the pages they tested and the pages with errors.
 */
public class CategoryInformation
{
    /**
     * Order matters: findCategory tries these in turn, and a group goes to the first that accepts
     * it.
     */
    private static final String[] CATEGORIES = {
        Categorizer.STR_FUNCTIONALITY, Categorizer.STR_ACCESSIBILITY, Categorizer.STR_BRANDING,
        Categorizer.STR_SECURITY, Categorizer.STR_STANDARDS_COMPLIANCE
    };

    /**
     * @return the assets found in the summary and the summaries nested in it
     */
    public Vector<ReportAsset> compileReport(ErrorSummary root)
    {
        // LinkedHashMap keeps the returned assets in the order their domains first reach a
        // category.
        Map<String, ReportAsset> assets = new LinkedHashMap<String, ReportAsset>();
        // Keyed by domain, then category name, so each domain gets its own category objects.
        Map<String, Map<String, ReportCategory>> categories = new HashMap<String, Map<String, ReportCategory>>();
        // Keyed by domain, a newline and the type, so all summaries of one type under one domain
        // share a group.
        Map<String, ReportGroup> groups = new HashMap<String, ReportGroup>();
        Vector<ErrorSummary> all = new Vector<ErrorSummary>();
        // Depth-first with the root first, so a summary comes before the summaries nested in it.
        collect(root, all);
        for (ErrorSummary s : all) {
            String type = s.getType();
            if (type == null || type.length() == 0)
                continue;
            HashMap<String, Vector<String>> failed = s.getPagesWithErrorsPerDomain();
            if (failed == null)
                failed = new HashMap<String, Vector<String>>();
            // The security asset counts as a domain even with no failing pages, so its group still
            // receives the summary and its tested pages.
            Vector<String> bases = new Vector<String>(failed.keySet());
            String asset = s.getSecurityAsset();
            if (asset != null && !bases.contains(asset))
                bases.add(asset);
            for (String base : bases) {
                ReportGroup group = groups.get(base + '\n' + type);
                if (group == null) {
                    group = new ReportGroup(type);
                    groups.put(base + '\n' + type, group);
                }
                group.addAsset(base);
                group.addTest(base, s);
                if (s.pageLists != null)
                    for (PageList pl : s.pageLists)
                        group.addPagesIfNecessary(base, pl.getPages());
                Vector<String> pages = failed.get(base);
                if (pages != null) {
                    HashMap<String, Vector<String>> one = new HashMap<String, Vector<String>>();
                    one.put(base, pages);
                    // Failing pages count as tested pages too, then are recorded as errors through
                    // a map holding only this domain.
                    group.addPagesIfNecessary(base, pages.iterator());
                    group.addPagesWithErrorsIfNecessary(one);
                }
                // A group that no category accepts stays in groups but never reaches an asset.
                ReportCategory category = findCategory(base, group, categories);
                if (category == null)
                    continue;
                category.addGroup(group);
                ReportAsset ra = assets.get(base);
                if (ra == null) {
                    ra = new ReportAsset(base);
                    assets.put(base, ra);
                }
                ra.addCategory(category);
            }
        }
        return new Vector<ReportAsset>(assets.values());
    }

    /**
     * Recursion goes as deep as the summaries are nested.
     */
    private static void collect(ErrorSummary s, Vector<ErrorSummary> all)
    {
        all.add(s);
        Vector<ErrorSummary> nested = s.getSummaries();
        if (nested != null)
            for (ErrorSummary n : nested)
                collect(n, all);
    }

    /**
     * @return the category of the asset that takes the group, made when first needed
     */
    private static ReportCategory findCategory(String base, ReportGroup group,
                                               Map<String, Map<String, ReportCategory>> categories)
    {
        Map<String, ReportCategory> byName = categories.get(base);
        if (byName == null) {
            byName = new HashMap<String, ReportCategory>();
            categories.put(base, byName);
        }
        // All categories before the accepting one are created for the domain even though they take
        // no group.
        for (String name : CATEGORIES) {
            ReportCategory c = byName.get(name);
            if (c == null) {
                c = new ReportCategory(name);
                byName.put(name, c);
            }
            if (c.acceptsGroup(group))
                return c;
        }
        // Reached when none of the five categories accepts the group.
        return null;
    }
}
