/*
 * Runs find, find-next, replace and replace-all over a test suite, either over the search fields
 * of the suite's search spots or, when the chosen replaceable is a data source, over the suite's
 * data sources. The constructor fixes the spots or data sources to walk. The search methods then
 * advance the cursors findIndex, or dsFindIndex with dsIndex, one hit per call. replace() rewrites
 * the last hit and calls search() again. Each search or replace-all starts with setChanged(),
 * which also clears the formatter, and ends by notifying observers with a SEARCH, END or
 * REPLACE_ALL token. Counts and formatted details are read afterwards through the accessors and
 * getResults().
 */
package webtool.test;

import com.ellelia.data.DataSource;
import com.ellelia.data.DataSourceControl;
import com.ellelia.data.DataSourceException;
import com.ellelia.data.DataSourceIndex;
import com.ellelia.data.Spreadsheet;
import com.ellelia.util.AppLogger;
import com.ellelia.util.IReplaceableConstants;
import com.ellelia.util.Replaceable;
import com.ellelia.util.SearchField;
import com.ellelia.util.SearchResultFormatter;
import com.ellelia.util.SearchSpot;
import com.ellelia.util.StringUtil;

import java.awt.Component;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.gui.WebtoolConsole;

/**
 * The engine is stateful: its cursors persist between search() calls, so one instance serves one
 * find/replace session.
 */
public class TestSearchEngine extends Observable {
    private static final String ROUTER = WebtoolConstants.get("router");
    private static final String WSDL = WebtoolConstants.get("wsdl.uri2");
    private static final String STR_REPLACING_TEST_WITH = WebtoolConstants.get("replacing.a.test.with");
    
    private static final String NL_ALL_FIELDS = "ALL FIELDS";
    /**
     * Every backslash in the replacement text is doubled before it is handed to
     * StringUtil.replace, as done in replaceText.
     */
    private static final String NL_BACKSLASH = "\\";
    private static final String NL_BACKSLASH_BACKSLASH = "\\\\";
    private static final String NL_END = "End";
    private static final String NL_REPLACE_ALL = "Replace All";
    private static final String NL_SEARCH = "Search";
                        
    /**
     * SEARCH, END and REPLACE_ALL are the tokens passed to notifyObservers. SEARCH means a hit,
     * END means nothing more was found, and REPLACE_ALL means a replace-all finished.
     */
    public static final String END = "End";
    public static final String REPLACE_ALL = "Replace All";
    public static final String SEARCH = "Search";
    /**
     * When fieldName holds this value the field-name filter is off and every field of a spot is
     * tested.
     */
    public static final String ALL_FIELDS = "ALL FIELDS";
    private Replaceable rep;
    private TestSuite suite;
    private List<SearchSpot> spots;
    private List<DataSource> dataSources = null;
    /**
     * Position of the last data-source hit, fed back into findNext so the next call resumes after
     * it; it becomes null when a source runs out.
     */
    private DataSourceIndex dsIndex = null;
    private String fieldName = TestSearchEngine.ALL_FIELDS;
    /**
     * Index of the next spot to examine; after a hit it sits one past the hit spot, which
     * replace() relies on.
     */
    private int findIndex = 0;
    /**
     * Index of the current data source; it is not advanced on a hit, so the next search keeps
     * looking in the same source.
     */
    private int dsFindIndex = 0;
    private boolean foundAtleastOne = false;
    /**
     * occurrences and numLocations are only set by the replaceAll variants.
     */
    private transient int occurrences = 0;
    private transient int numLocations = 0;
    private SearchResultFormatter formatter;

    /**
     * Used by the static helpers. rep, suite and formatter stay null, which is why every formatter
     * use is null-checked.
     */
    private TestSearchEngine() {
    }

    /**
     * dataSources is only filled when rep is a data source, and the data-source paths are only
     * taken in that case.
     */
    public TestSearchEngine(final TestSuite suite, final Replaceable rep) {
        this.suite = suite;
        this.rep = rep;
        spots = getSearchSpots();

        if (rep.isDataSource()) {
            dataSources = suite.getAllDataSources();
        }

        formatter = new SearchResultFormatter(rep.getReplaceableName());
    }

    /**
     * Spots are walked in order and fields with a null name are skipped. Each returned element is
     * the field object given by getSearchFields.
     */
    public List<SearchField> getAllSearchFields() {
        final ArrayList<SearchField> allFields = new ArrayList<SearchField>();
        final List<String> names = new ArrayList<String>();

        for (final Iterator<SearchSpot> iter = spots.iterator(); iter.hasNext();) {
            final SearchSpot spot = iter.next();
            final Replaceable rep = spot.getReplaceable();
            final List<SearchField> fields = rep.getSearchFields();

            for (final Iterator<SearchField> it = fields.iterator(); it.hasNext();) {
                final SearchField f = it.next();

                // Fields are kept once per name, in the order first met.
                if ((f.getName() != null) && (!names.contains(f.getName()))) {
                    names.add(f.getName());
                    allFields.add(f);
                }
            }
        }

        return allFields;
    }

    /**
     * Names come out in the same first-seen order as getAllSearchFields.
     */
    public List<String> getAllSearchFieldNames() {
        final ArrayList<String> allFields = new ArrayList<String>();

        for (final SearchField field : getAllSearchFields()) {
            allFields.add(field.getName());
        }

        return allFields;
    }

    public List<String> getSearchHints() {
        final List<String> sStrings = new ArrayList<String>();

        for (final Iterator<SearchSpot> iter = spots.iterator(); iter.hasNext();) {
            final SearchSpot spot = iter.next();
            final Replaceable newRep = spot.getReplaceable();
            final List<SearchField> fields = newRep.getSearchFields();

            for (final Iterator<SearchField> it = fields.iterator(); it.hasNext();) {
                final SearchField field = it.next();

                final String name = field.getName();
                final String value = field.getValue();

                if ((value != null) && (!sStrings.contains(value))) {
                    sStrings.add(value);
                }

                // A null or malformed value makes getHost return null, so no host is added.
                if (StringUtil.equals(name, ROUTER) || StringUtil.equals(name, WSDL)) {
                    final String host = getHost(value);

                    if ((host != null) && (!sStrings.contains(host))) {
                        sStrings.add(host);
                    }
                }
            }
        }

        return sStrings;
    }

    private List<SearchSpot> getSearchSpots() {
        return getSearchSpots(suite, rep);
    }

    /**
     * A spot is kept when rep's class equals, or is a subclass of, the class of the spot's
     * replaceable. A null rep keeps every spot of the suite.
     */
    private List<SearchSpot> getSearchSpots(final TestSuite suite, final Replaceable rep) {
        final List<SearchSpot> spots = new ArrayList<SearchSpot>();
        final List<SearchSpot> allSpots = suite.getSearchSpots(false);

        final boolean repIsNull = rep == null;

        for (int i = 0; i < allSpots.size(); i++) {
            final SearchSpot spot = allSpots.get(i);
            final Replaceable newRep = spot.getReplaceable();
            final Class<? extends Replaceable> newClass = newRep.getClass();

            if (repIsNull || newClass.isAssignableFrom(rep.getClass())) {
                spots.add(spot);
            }
        }

        return spots;
    }

    /**
     * Returns null both for null input and for text that is not a well-formed URL.
     */
    private String getHost(final String urlStr) {
        if (urlStr == null) {
            return urlStr;
        }

        try {
            final URL url = new URL(urlStr);

            return url.getHost();
        } catch (final MalformedURLException e) {
        }

        return null;
    }

    /**
     * On a miss the cursors and foundAtleastOne are reset, so the next call starts again from the
     * first spot or source. For example, a hit in spot 1 of 3 leaves findIndex at 2; a later miss
     * in spot 2 sets it back to 0.
     */
    public void search(final String key, final boolean wholeMatch) {
        boolean found = false;
        setChanged();

        if (rep.isDataSource()) {
            found = searchDataSources(key, wholeMatch);
        } else {
            found = searchSpots(key, wholeMatch);
        }

        if (found) {
            notifyObservers(TestSearchEngine.SEARCH);
        } else {
            notifyObservers(TestSearchEngine.END);
            findIndex = 0;
            dsFindIndex = 0;
            foundAtleastOne = false;
        }
        
    }

    private boolean searchSpots(final String key, final boolean wholeMatch) {
        boolean found = false;

        // The loop stops after the first spot with any match. Every matching field in that spot is
        // still reported to the formatter.
        while ((!found) && (findIndex < spots.size())) {
            final SearchSpot spot = spots.get(findIndex++);
            final String location = spot.getLocation().toString();
            final Replaceable rep = spot.getReplaceable();
            final List<SearchField> searchFields = rep.getSearchFields();

            for (final Iterator<SearchField> it = searchFields.iterator(); it.hasNext();) {
                final SearchField field = it.next();

                if ((TestSearchEngine.ALL_FIELDS.equals(fieldName) || StringUtil.equals(fieldName, field.getName()))
                        && match(field.getValue(), key, wholeMatch)) {
                    if (formatter != null) {
                        formatter.foundMatch(location, field, key);
                    }
                    foundAtleastOne = true;
                    found = true;
                }
            }
        }

        return found;
    }

    /**
     * Each call returns at most one hit. A source is left only when findNext returns null for it.
     */
    private boolean searchDataSources(final String key, final boolean wholeMatch) {
        boolean found = false;

        while ((!found) && (dsFindIndex < dataSources.size())) {
            final DataSource ds = dataSources.get(dsFindIndex);
            dsIndex = ds.findNext(key, dsIndex, wholeMatch);

            if (dsIndex != null) {
                String cn = "";
                String value = key;

                // If reading the cell fails, the error is logged and the hit is still reported
                // with an empty column name and the key as its value.
                try {
                    final int col = dsIndex.getColumn();
                    final int row = dsIndex.getRow();
                    cn = ds.getColumnNames().get(col).toString();
                    value = ds.getValue(row, col);
                } catch (final DataSourceException e) {
                    AppLogger.logException(e);
                }

                // The parent branch is cast to Test, so data sources are expected to hang under a
                // Test.
                final String loc = ((Test) ds.getParentBranch()).getTestStructure();

                if (formatter != null) {
                    formatter.foundMatch(loc, createField(ds, cn, value), key);
                }
                found = true;
                foundAtleastOne = true;
            } else {
                // dsIndex is null at this point, so the next source is searched starting from a
                // null index.
                dsFindIndex++;
            }
        }
        
        return found;
    }

    public void replace(final String from, final String to, final boolean wholeMatch) {
        if (!rep.isDataSource()) {
            // findIndex below 1 means no spot has been examined since the last reset, so there is
            // no hit to replace. It is logged and nothing changes.
            if (findIndex < 1) {
                AppLogger.firewall(STR_REPLACING_TEST_WITH + " " + findIndex);
                return;
            }

            // findIndex was post-incremented past the hit, so the last found spot is one before
            // it.
            final int lastFound = findIndex - 1;
            final SearchSpot spot = spots.get(lastFound);
            final Replaceable rep = spot.getReplaceable();
            final List<SearchField> searchFields = rep.getSearchFields();

            for (final Iterator<SearchField> it = searchFields.iterator(); it.hasNext();) {
                final SearchField field = it.next();
                // Every field of the last found spot that passes the field filter and matches the
                // text is rewritten. The search that follows moves on to the next match.
                if ((TestSearchEngine.ALL_FIELDS.equals(fieldName) || StringUtil.equals(fieldName, field.getName()))
                        && match(field.getValue(), from, wholeMatch)) {
                    field.setValue(replaceText(field.getValue(), from, to));
                }
            }

            search(from, wholeMatch);
        } else {
            // Uses the source and position of the last hit. The same replacement is then applied
            // to the spreadsheet of the console's current configuration when that is a
            // DataSourceControl.
            final DataSource ds = dataSources.get(dsFindIndex);
            ds.replace(from, to, dsIndex);
            final WebtoolApp app = WebtoolApp.getWebtoolApp();
            final WebtoolConsole console = app.getWebtoolConsole();
            final Component component = console.getCurrentConfiguration();

            if (component instanceof DataSourceControl) {
                final Spreadsheet spreadsheet = ((DataSourceControl) component).getSpreadsheet();
                spreadsheet.replace(from, to, dsIndex);
            }

            search(from, wholeMatch);
        }
    }

    /**
     * After this call, occurrences(), locations() and foundAtLeastOne() hold the totals for this
     * run.
     */
    public void replaceAll(final String from, final String to, final boolean wholeMatch) {
        setChanged();

        if (!rep.isDataSource()) {
            replaceAll(spots, from, to, wholeMatch, fieldName);
        } else {
            replaceAll(dataSources, from, to, wholeMatch);
        }

        notifyObservers(TestSearchEngine.REPLACE_ALL);
    }

    /**
     * occurrences sums the counts returned by each source, and numLocations counts the sources
     * with at least one replacement. Sources replacing 3, 0 and 2 give 5 occurrences in 2
     * locations.
     */
    private void replaceAll(final List<DataSource> dataSources, final String from, final String to, final boolean wholeMatch) {
        occurrences = 0;
        numLocations = 0;
        foundAtleastOne = false;

        for (final Iterator<DataSource> it = dataSources.iterator(); it.hasNext();) {
            final DataSource ds = it.next();
            final int replaced = ds.replaceAll(from, to, wholeMatch);

            if (replaced > 0) {
                numLocations++;
                foundAtleastOne = true;
                final String loc = ((Test) ds.getParentBranch()).getTestStructure();

                if (formatter != null) {
                    formatter.replaced(loc, createField(ds, "", from), from);
                }
            }

            occurrences += replaced;
        }

        final WebtoolApp app = WebtoolApp.getWebtoolApp();
        final WebtoolConsole console = app.getWebtoolConsole();
        final Component component = console.getCurrentConfiguration();

        if (component instanceof DataSourceControl) {
            final Spreadsheet spreadsheet = ((DataSourceControl) component).getSpreadsheet();
            // dsIndex here is whatever the last search left, which may be null.
            spreadsheet.replaceAll(from, to, dsIndex, wholeMatch);
        }
    }

    /**
     * Wraps a data-source hit as a fixed-value SearchField for the formatter. setValue does
     * nothing, so writes through it have no effect.
     */
    private SearchField createField(final DataSource ds, final String column, final String value) {
        final SearchField field = new SearchField(ds.getName()) {
            @Override
            public String getValue() {
                return value;
            }

            public String getValueName() {
                return column;
            }

            @Override
            public void setValue(final String s) {
            }
        };

        return field;
    }

    /**
     * Runs on a throwaway engine with no formatter. It only touches fields named
     * IReplaceableConstants.ENDPOINT across all spots of the suite, and the counts are discarded.
     */
    public static void replaceAll(final TestSuite suite, final String from, final String to, final boolean wholeMatch) {
        final TestSearchEngine engine = new TestSearchEngine();
        engine.replaceAllFields(suite, from, to, wholeMatch);
    }

    private void replaceAllFields(final TestSuite suite, final String from, final String to, final boolean wholeMatch) {
        final List<SearchSpot> spots = getSearchSpots(suite, null);
        replaceAll(spots, from, to, wholeMatch, IReplaceableConstants.ENDPOINT);
    }

    /**
     * occurrences counts matched fields, not substrings within a field; numLocations counts spots
     * with at least one matched field. Spots with 2, 0 and 1 matching fields give 3 occurrences in
     * 2 locations.
     */
    private void replaceAll(final List<SearchSpot> spots, final String from, final String to, final boolean wholeMatch,
            final String fieldName) {
        foundAtleastOne = false;
        occurrences = 0;
        numLocations = 0;
        String name = null;

        for (int i = 0; i < spots.size(); i++) {
            int increment = 0;
            final SearchSpot spot = spots.get(i);
            final Replaceable rep = spot.getReplaceable();
            final String location = spot.getLocation().toString();
            final List<SearchField> searchFields = rep.getSearchFields();

            for (final Iterator<SearchField> it = searchFields.iterator(); it.hasNext();) {
                final SearchField field = it.next();

                if ((TestSearchEngine.ALL_FIELDS.equals(fieldName) || StringUtil.equals(fieldName, field.getName()))
                        && match(field.getValue(), from, wholeMatch)) {
                    field.setValue(replaceText(field.getValue(), from, to));

                    if (formatter != null) {
                        formatter.replaced(location, field, from);
                    }

                    occurrences++;
                    increment = 1;
                }
            }

            if (name == null) {
                name = rep.getReplaceableName();
            }

            numLocations += increment;
        }

        if (occurrences > 0) {
            foundAtleastOne = true;
        }
    }

    /**
     * Returns every named field in the whole suite, one per name, regardless of replaceable type.
     */
    public static List<SearchField> getAll(final TestSuite suite) {
        final TestSearchEngine engine = new TestSearchEngine();

        return engine.getAllFields(suite);
    }

    private List<SearchField> getAllFields(final TestSuite suite) {
        spots = getSearchSpots(suite, null);

        return getAllSearchFields();
    }

    /**
     * "*" matches anything, including a null field. A null field matches only a null or blank key,
     * and a null key matches only a blank field. A whole match compares the trimmed strings;
     * otherwise a case-sensitive substring test is used. So " abc " whole-matches "abc", and "abc"
     * partly matches "b".
     */
    private boolean match(final String fieldStr, final String str, final boolean wholeMatch) {
        if ((str != null) && "*".equals(str)) {
            return true;
        }

        if (fieldStr == null) {
            if ((str != null) && (str.trim().length() != 0)) {
                return false;
            }

            return true;
        } else if (str == null) {
            if (fieldStr.trim().length() == 0) {
                return true;
            }

            return false;
        }

        if (wholeMatch) {
            return fieldStr.trim().equals(str.trim());
        } else if (fieldStr.indexOf(str) != -1) {
            return true;
        }

        return false;
    }

    /**
     * A null field becomes the replacement, or "" if that is also null. A null replacement leaves
     * the field as it is, and the key "*" replaces the whole value.
     */
    private String replaceText(final String fieldStr, final String from, String to) {
        if (fieldStr == null) {
            return ((to != null) ? to : "");
        } else if (to == null) {
            return fieldStr;
        } else if ("*".equals(from)) {
            return to;
        }

        to = StringUtil.replace(to, NL_BACKSLASH, NL_BACKSLASH_BACKSLASH);
        final String ret = StringUtil.replace(fieldStr, from, to);

        // A null result from StringUtil.replace is stored as "" rather than null.
        return (ret == null) ? "" : ret;
    }

    public boolean foundAtLeastOne() {
        return foundAtleastOne;
    }

    public int occurrences() {
        return occurrences;
    }

    public int locations() {
        return numLocations;
    }

    public String getReplaceableName() {
        return rep.getReplaceableName();
    }

    /**
     * Never returns null; a missing history comes back as a new empty list.
     */
    public List<String> getReplaceHistory() {
        final List<String> hist = rep.getReplaceHistory();

        return (hist == null) ? new ArrayList<String>() : hist;
    }

    public void setFieldName(final String fieldName) {
        this.fieldName = fieldName;
    }

    public boolean dataSource() {
        return rep.isDataSource();
    }

    /**
     * Clearing the formatter here means getResults reports only the latest search or replace-all.
     */
    @Override
    protected synchronized void setChanged() {
        super.setChanged();
        
        if(formatter != null){
            formatter.reset();
        }
    }
    
    /**
     * Returns "" when the engine has no formatter, as with engines built by the static helpers.
     */
    public String getResults(){
        String details = "";
        
        if(formatter != null){
            details = formatter.getDetails();
        }
        
        return details;
    }
    
    
}
