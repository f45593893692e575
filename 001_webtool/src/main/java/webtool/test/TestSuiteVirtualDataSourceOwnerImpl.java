/*
 * Tracks which virtual data sources the tests of a suite tree create, and resolves real data
 * sources and their names for that tree. Creators found on tool tests and their outputs are
 * registered under a VirtualDataSourceIndex in one table held by the top suite's owner, while each
 * owner also records the indices its own tests registered. Column-name queries read that shared
 * table, keep entries whose index the given index comesAfter, then add every test suite variable
 * name. A refresh must clear the table and every owner's own index list before rebuilding them
 * from the top suite down. Data source lookups walk up through parent suites, then the global
 * suite, then the project.
 */
package webtool.test;

import com.ellelia.data.DataSource;
import com.ellelia.data.VirtualDataSourceColumnFilter;
import com.ellelia.data.VirtualDataSourceCreator;
import com.ellelia.data.VirtualDataSourceCreatorProvider;
import com.ellelia.data.VirtualDataSourceIndex;
import com.ellelia.data.VirtualDataSourceIndexCreator;
import com.ellelia.data.VirtualDataSourceOwner;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolUtil;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import webtool.project.WebProject;
import webtool.test.logic.TestLogicDataSource;
import webtool.test.logic.TestLogicVariable;
import webtool.test.logic.TestLogicVariableDataSource;

public class TestSuiteVirtualDataSourceOwnerImpl implements VirtualDataSourceOwner {

    private TestSuite testSuite;

    /**
     * Maps each index to the creators or creator providers registered under it. It is read and
     * written only through the top suite's owner, so the copies held by nested suites' owners stay
     * unused.
     */
    private final Hashtable<VirtualDataSourceIndex, Vector<?>> allColumnNames = new Hashtable<VirtualDataSourceIndex, Vector<?>>();
    /**
     * Indices registered by this owner's own set-ups, tests and tear-downs.
     * testHasAdditionalColumnNames reads it, and it is cleared across the tree before each
     * rebuild.
     */
    private final Vector<VirtualDataSourceIndex> thisTestSuiteColumnNames = new Vector<VirtualDataSourceIndex>();

    public TestSuiteVirtualDataSourceOwnerImpl(TestSuite testSuite) {
        this.testSuite = testSuite;
    }

    @Override
    @SuppressWarnings("unchecked")
	public Vector<String> getNonStandardDataSourceColumns(VirtualDataSourceIndex index) {
        // Keeps only columns from entries whose index the given index comesAfter, and asks each
        // creator for names that exclude the standard data source columns.
        return getAdditionalColumnNames(index, true, false, null);
    }

    @Override
    @SuppressWarnings("unchecked")
	public Vector<String> getAdditionalColumnNames() {
        // Passes a null index, which is allowed only because ignoreIndex is true, so every
        // registered entry contributes.
        return getAdditionalColumnNames(null, false, true, null);
    }

    @Override
    @SuppressWarnings("unchecked")
	public Vector<String> getAdditionalColumnNames(VirtualDataSourceIndex index) {
        return getAdditionalColumnNames(index, null);
    }

    @SuppressWarnings("unchecked")
	public Vector<String> getAdditionalColumnNames(VirtualDataSourceIndex index, VirtualDataSourceColumnFilter filter) {
        return getAdditionalColumnNames(index, false, false, filter);
    }

    @SuppressWarnings("unchecked")
	public List<String> getVirtualDataSourceColumnNames(String dataSourceName) {
        Vector<String> names = null;

        if (dataSourceName != null) {
            List<TestLogicVariable> variables = TestSuiteVariableUtil.getAllTestSuiteVariables(testSuite);
            if (variables != null && !variables.isEmpty() && names == null) {
                names = new Vector<String>();
                for (TestLogicVariable variable : variables) {
                    if (variable instanceof TestLogicDataSource) {
                        TestLogicDataSource ds = (TestLogicDataSource) variable;
                        // Each data source variable's value is cast to TestLogicVariableDataSource
                        // so that its data source name can be compared.
                        TestLogicVariableDataSource varDS = (TestLogicVariableDataSource) ds.getVariableValue();
                        if (dataSourceName.equals(varDS.getDataSourceName())) {
                            names.add(variable.getName());
                        }
                    }
                }
            }
        }
        
        return names;
    }
    
    @SuppressWarnings("unchecked")
	private Vector<String> getAdditionalColumnNames(VirtualDataSourceIndex index, boolean excludeStandardDSColumns,
            boolean ignoreIndex, VirtualDataSourceColumnFilter filter) {
        Vector<String> names = null;

        Hashtable<VirtualDataSourceIndex, Vector<?>> columnNames = getAllColumnNames();

        Set<Map.Entry<VirtualDataSourceIndex, Vector<?>>> entries = columnNames.entrySet();
        if (entries != null) {
            Iterator<Map.Entry<VirtualDataSourceIndex, Vector<?>>> it = entries.iterator();
            while (it.hasNext()) {
                Map.Entry<VirtualDataSourceIndex, Vector<?>> entry = it.next();
                VirtualDataSourceIndex vdsi = entry.getKey();
                // With ignoreIndex false, an entry counts only if the given index comesAfter its
                // key. Because the table is a Hashtable, the order in which names are added
                // follows hash order, not index order.
                if (ignoreIndex || index.comesAfter(vdsi)) {
                    Vector<?> vec = entry.getValue();
                    if (names == null)
                        names = new Vector<String>();
    
                    addColumnNames(names, vec, excludeStandardDSColumns, filter);
                }
            }
        }

        // Variable names are appended after the creator columns and skip any name already present,
        // so a variable that shares a column's name appears once.
        List<TestLogicVariable> variables = TestSuiteVariableUtil.getAllTestSuiteVariables(testSuite);
        if (variables != null && !variables.isEmpty()) {
            if (names == null) {
                names = new Vector<String>();
            }
            for (TestLogicVariable variable : variables) {
                if (!names.contains(variable.getName())) {
                    names.add(variable.getName());
                }
            }
        }
        
        return names;
    }

    @SuppressWarnings("unchecked")
	private void addColumnNames(Vector<String> names, Vector<?> vec, boolean excludeStandardDSColumns,
            VirtualDataSourceColumnFilter filter) {
        for (Object obj : vec) {
            if (obj instanceof VirtualDataSourceCreator) {
                getColumnNamesStandardDSAware(excludeStandardDSColumns, (VirtualDataSourceCreator)obj, names, filter);
            } else if (obj instanceof VirtualDataSourceCreatorProvider) {
                VirtualDataSourceCreator creator = ((VirtualDataSourceCreatorProvider) obj).getVirtualDataSourceCreator();
                getColumnNamesStandardDSAware(excludeStandardDSColumns, creator, names, filter);
            }
        }
    }

    @SuppressWarnings("unchecked")
	private void getColumnNamesStandardDSAware(boolean excludeStandardDSColumns, VirtualDataSourceCreator obj,
            Vector<String> names, VirtualDataSourceColumnFilter filter) {
        // The filter is passed straight to the creator in both branches, so a null filter depends
        // on how the creator handles it.
        Vector<String> columnNames;
        if (excludeStandardDSColumns) {
            columnNames = obj.getColumnNamesExcludingDataSource(filter);
        } else {
            columnNames = obj.getColumnNames(filter);
        }
        addUniqueColumnNames(names, columnNames);
    }

    /**
     * Add names not yet present to {@code uniqueColumnNames}. Does nothing if either list is null
     * or {@code columnNames} is empty.
     * @param uniqueColumnNames - a unique list of column names
     * @param columnNames - any list of column names.
     */
    @SuppressWarnings("unchecked")
    private void addUniqueColumnNames(Vector<String> uniqueColumnNames, Vector<String> columnNames) {
        if (uniqueColumnNames == null || columnNames == null || columnNames.size() <= 0)
            return;
        
        for (String columnName : columnNames) {
            if (!uniqueColumnNames.contains(columnName)) {
                uniqueColumnNames.add(columnName);
            }
        }
    }
    
    @SuppressWarnings("unchecked")
	private Hashtable<VirtualDataSourceIndex, Vector<?>> getAllColumnNames() {
        // The table lives on the top suite's owner, so every owner in one tree reads and writes
        // the same map.
        TestSuite topSuite = testSuite.getTopTestSuite();
        return topSuite.getVirtualDataSourceOwner().allColumnNames;
    }

    @SuppressWarnings("unchecked")
    void refreshVirtualDataSources(Test test) {
        if (hasVirtualDataSourceCreators() || hasVirtualDataSource(test)) {
            // Clearing must come first because updateVirtualDataSource only adds. Skipping it
            // would leave stale indices in the table and duplicates in each owner's list.
            clearVirtualDataSourcesRecursively();
            refreshVirtualDataSourcesRecursively();
        }
    }

    @SuppressWarnings("unchecked")
    void refreshVirtualDataSources() {
        // Unlike the overload above, this does nothing on a tree that has no registered creators
        // yet.
        if (hasVirtualDataSourceCreators()) {
            clearVirtualDataSourcesRecursively();
            refreshVirtualDataSourcesRecursively();
        }
    }

    /**
     * Only ToolTest entries are handled here; nested suites are reached by refreshRecursively. The
     * tool is checked itself, then each of its outputs.
     */
    private void refreshVirtualDataSources(int type, List<Test> tests) {
        for (Test t : tests) {
            if (t instanceof ToolTest) {
                Tool tool = ((ToolTest) t).getTool();
                refreshVirtualDataSources(type, tool);

                Set<?> set = ToolUtil.getAllOutputs(tool);
                if (set != null) {
                    for (Object obj : set) {
                        // An output that is not a Branch is replaced by the test itself, so the
                        // test is checked once for each such output.
                        Branch b = (obj instanceof Branch) ? (Branch) obj : t;
                        refreshVirtualDataSources(type, b);
                    }
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
	private void refreshVirtualDataSources(int type, Branch obj) {
        // Inactive creators are skipped, so after a rebuild they hold no entry in the shared
        // table.
        if (obj instanceof VirtualDataSourceCreator && ((VirtualDataSourceCreator) obj).isActive()) {
            updateVirtualDataSource((VirtualDataSourceCreator)obj, getIndex(obj, type));
        } else if (obj instanceof VirtualDataSourceCreatorProvider) {
            VirtualDataSourceCreator creator = ((VirtualDataSourceCreatorProvider) obj).getVirtualDataSourceCreator();
            if (creator.isActive())
                updateVirtualDataSource(creator, getIndex(obj, type));
        }
    }

    public boolean hasVirtualDataSourceCreators() {
        if (getAllColumnNames().size() > 0)
            return true;
        return false;
    }

    @SuppressWarnings("unchecked")
	private boolean hasVirtualDataSource(Test test) {
        // A tool test counts as soon as any output is a creator or a provider, whether or not that
        // creator is active.
        if (test instanceof ToolTest) {
            Tool tool = ((ToolTest) test).getTool();
            Set<?> set = ToolUtil.getAllOutputs(tool);
            if (set != null) {
                Iterator iterator = set.iterator();
                while (iterator.hasNext()) {
                    Object obj = iterator.next();
                    if (obj instanceof VirtualDataSourceCreator) {
                        return true;
                    } else if (obj instanceof VirtualDataSourceCreatorProvider) {
                        return true;
                    }
                }
            }
        } else if (test instanceof TestSuite) {
            // Suites are searched depth-first through their tests, then their set-up tests, then
            // their tear-down tests, stopping at the first hit.
            Iterator<Test> it = ((TestSuite) test).getTests().iterator();
            while (it.hasNext()) {
                Test t = it.next();
                if (hasVirtualDataSource(t)) {
                    return true;
                }
            }

            it = ((TestSuite) test).getSetUpTests();
            while (it.hasNext()) {
                Test setUpTest = it.next();
                if (hasVirtualDataSource(setUpTest)) {
                    return true;
                }
            }
            it = ((TestSuite) test).getTearDownTests();
            while (it.hasNext()) {
                Test tearDownTest = it.next();
                if (hasVirtualDataSource(tearDownTest)) {
                    return true;
                }
            }
        }

        return false;
    }

    void clearVirtualDataSourcesRecursively() {
        // Works from the top suite whichever owner it is called on, so the whole tree is cleared
        // together.
        TestSuite ts = testSuite.getTopTestSuite();

        ts.getVirtualDataSourceOwner().allColumnNames.clear();
        ts.getVirtualDataSourceOwner().clearThisTestSuiteColumnNamesRecursively();
    }

    @SuppressWarnings("unchecked")
    void refreshVirtualDataSourcesRecursively() {
        TestSuite ts = testSuite.getTopTestSuite();

        ts.getVirtualDataSourceOwner().refreshRecursively();
    }

    private void refreshRecursively() {
        // types: 0 = set-up, 1 = test, 2 = tear-down
        refreshVirtualDataSources(0, testSuite.getSetUps());
        refreshVirtualDataSources(1, testSuite.getTests());
        refreshVirtualDataSources(2, testSuite.getTearDowns());

        // Nested suites are refreshed after this suite's own set-ups, tests and tear-downs. Only
        // suites in the tests list are descended into.
        for (int i = 0; i < testSuite.getTests().size(); i++) {
            Test t = testSuite.getTests().get(i);
            if (t instanceof TestSuite) {
                ((TestSuite) t).getVirtualDataSourceOwner().refreshRecursively();
            }
        }
    }

    private void clearThisTestSuiteColumnNamesRecursively() {
        thisTestSuiteColumnNames.clear();

        Iterator<Test> tests = testSuite.getTests().iterator();
        while (tests.hasNext()) {
            Test test = tests.next();
            if (test instanceof TestSuite) {
                ((TestSuite) test).getVirtualDataSourceOwner().clearThisTestSuiteColumnNamesRecursively();
            }
        }
    }

    /**
     * With acceptAllTests true, any index this suite registered counts. Otherwise only an index of
     * type 1 does, for example a test's index but not a set-up's index of type 0.
     */
    boolean testHasAdditionalColumnNames(boolean acceptAllTests) {
        boolean ret = false;

        for (VirtualDataSourceIndex index : thisTestSuiteColumnNames) {
            if (acceptAllTests || index.getType() == 1) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    @Override
    public void updateVirtualDataSource(VirtualDataSourceCreator creator, VirtualDataSourceIndex index) {
        // For an inactive creator, its indices are removed from this owner's list, comparing
        // without type, and the shared table is left as it is. The list is walked from the end so
        // that removals do not shift entries still to be visited.
        if (!creator.isActive()) {
            for (int i = thisTestSuiteColumnNames.size() - 1; i >= 0; i--) {
                VirtualDataSourceIndex tempIndex = thisTestSuiteColumnNames.get(i);
                if (index.compareIndexIgnoreType(tempIndex)) {
                    thisTestSuiteColumnNames.remove(tempIndex);
                }
            }
            return;
        }

        if (index == null) {
            // A null index is reported through the application logger.
            AppLogger.firewall("");
        }

        @SuppressWarnings("unchecked")
		Hashtable<VirtualDataSourceIndex, Vector<?>> table = getAllColumnNames();
        
        Vector vec = table.get(index);

        // A new vector is created only for an index seen for the first time, and the put below
        // stores it. The contains check means a creator registered twice under one index is kept
        // once.
        if (vec == null) {
            vec = new Vector();
        }
        if (!vec.contains(creator)) {
            vec.add(creator);
        }
        
        table.put(index, vec);

        // The index is added without a duplicate check, so registering several creators under one
        // index repeats it in this list.
        thisTestSuiteColumnNames.add(index);
    }

    @Override
    @SuppressWarnings("unchecked")
	public VirtualDataSourceIndex getIndex(Branch branch) {
        // The type comes from the test that contains the branch, and is -1 when none is found.
        int type = getTestType(branch);
        return getIndex(branch, type);
    }

    /**
     * The index starts from the branch's position in this suite, or from a custom creator found on
     * the branch. The position of each enclosing suite is then appended while walking up to the
     * root. Example: a test at position 2 in suite S, where S sits at position 1 in the top suite,
     * gives type and 2, then addIndex(1), then stops because the top suite has no parent.
     */
    VirtualDataSourceIndex getIndex(Branch branch, int type) {
        int index = testSuite.getIndexOf(branch);
        VirtualDataSourceIndex ret = null;
        VirtualDataSourceIndexCreator creator = (VirtualDataSourceIndexCreator) BranchUtil.getBranch(branch,
                VirtualDataSourceIndexCreator.class);
        if (creator != null)
            ret = creator.createIndex(type, index, branch);
        else
            ret = new VirtualDataSourceIndex(type, index);

        TestSuite child = testSuite;
        TestSuite parent = child.getParentTestSuite();
        while (parent != null) {
            index = parent.getIndexOf(child);
            ret.addIndex(index);

            child = parent;
            parent = child.getParentTestSuite();
        }
        return ret;
    }

    private int getTestType(Branch branch) {
        // The branch is mapped to its containing Test. A branch outside any test gets type -1.
        Branch childBranch = BranchUtil.getBranch(branch, Test.class);
        if (childBranch instanceof Test)
            return testSuite.getTestType((Test) childBranch);
        return -1;
    }

    @Override
    public String getPrefix(Branch branch) {
        return getPrefix(false, branch);
    }

    @Override
    public String getSafePrefix(Branch branch) {
        return getPrefix(true, branch);
    }

    private String getPrefix(boolean safeVirtCheck, Branch branch) {
        // Stays empty when the branch has no containing Test, so callers never get null.
        String prefix = "";

        Branch childBranch = BranchUtil.getBranch(branch, Test.class);
        if (childBranch instanceof Test) {
            if (safeVirtCheck)
                prefix = testSuite.getSafePrefix((Test) childBranch);
            else
                prefix = testSuite.getPrefix((Test) childBranch);
        }
        return prefix;
    }

    @Override
    @SuppressWarnings("unchecked")
	public TreeMap<String, String> getDataSourceMap() {
        TestSuite topTestSuite = testSuite.getTopTestSuite();
        // The map is stored in the top suite under a fixed key and created there on first use, so
        // every suite in the tree shares one map.
        TreeMap<String, String> map = (TreeMap<String, String>) topTestSuite.get("DataSourceMap");
        if (map == null) {
            map = new TreeMap<String, String>();
            topTestSuite.put("DataSourceMap", map);
        }
        return map;
    }

    @SuppressWarnings("unchecked")
	public TreeMap<String, ?> getVirtualObjectsMap() {
        // Returns whatever the top suite holds under this key. Unlike getDataSourceMap, nothing is
        // created here.
        return (TreeMap<String, Object>) testSuite.getTopTestSuite().get("VirtualObjectsMap");
    }

    /**
     * A lookup by name comes first. A null name, or a name that resolves to nothing, falls back to
     * the closest data source by position.
     */
    public DataSource findBestDataSource(String name) {
        DataSource result = null;

        if (name != null) {
            result = resolveDataSource(name);
        }

        if (result == null) {
            result = getClosestDataSource();
        }

        return result;
    }

    /**
     * Order: this suite's first data source, then the parents' in turn, then the global suite's,
     * then the project's first data source. Returns null when none has any.
     */
    private DataSource getClosestDataSource() {
        if (!testSuite.dataSources.isEmpty()) {
            return testSuite.dataSources.get(0);
        }

        TestSuite parent = testSuite.getParentTestSuite();

        if (parent == null) {
            // The global suite is consulted only once the walk reaches the root. Its own
            // closest-source search runs before the project is tried.
            parent = testSuite.getGlobalTestSuite();

            if (parent != null) {
                DataSource globalSource = parent.getVirtualDataSourceOwner().getClosestDataSource();
                if (globalSource != null) {
                    return globalSource;
                }
            }

            WebProject project = WebProject.getWebProject(testSuite);
            if (project != null) {
                Vector<DataSource> projectSources = project.getDataSources();

                if (projectSources != null && !projectSources.isEmpty()) {
                    return projectSources.firstElement();
                }
            }

            // not found
            return null;
        } else {
            return parent.getVirtualDataSourceOwner().getClosestDataSource();
        }
    }

    public DataSource resolveDataSource(String name) {
        // The normal lookup walks upward. Only when it fails is the whole tree searched from the
        // top for a writable source of that name.
        DataSource result = resolveDataSourceRecursive(name);

        if (result == null) {
            result = resolveWritableDataSource(name, testSuite.getTopTestSuite());
        }

        return result;
    }

    private DataSource resolveDataSourceRecursive(String name) {
        DataSource result = testSuite.getDataSource(name);

        if (result == null) {
            // An ancestor is asked by name through its own resolveDataSource. The global suite and
            // then the project are tried only from the root suite.
            TestSuite ps = testSuite.getParentTestSuite();
            if (ps == null) {
                ps = testSuite.getGlobalTestSuite();
                if (ps != null) {
                    result = ps.resolveDataSource(name);
                }

                if (result == null) {
                    WebProject project = WebProject.getWebProject(testSuite);
                    if (project != null) {
                        result = project.getDataSource(name);
                    }
                }
            } else {
                result = ps.resolveDataSource(name);
            }
        }
        return result;
    }

    /**
     * The parameter shadows the field, so this method works only on the suite passed in. The
     * search is depth-first: the suite itself, then its nested suites in order. A same-named
     * source that is not writable is passed over, and the search continues into the nested suites.
     */
    private DataSource resolveWritableDataSource(String name, TestSuite testSuite) {
        DataSource result = testSuite.getDataSource(name);

        if (result != null && result.isWritable()) {
            return result;
        }

        result = null;

        List<Test> tests = testSuite.getTests();
        if (tests != null) {
            for (Test test : tests) {
                if (test instanceof TestSuite) {
                    result = resolveWritableDataSource(name, (TestSuite) test);
                    if (result != null) {
                        return result;
                    }
                }
            }
        }

        return null;
    }

    @SuppressWarnings("unchecked")
	public SortedSet<String> getDataSourceNames(Branch branch) {
        // The branch argument is ignored; the names depend only on this suite's position in the
        // tree.
        return getResolvableDataSources(true);
    }

    @SuppressWarnings("unchecked")
	public SortedSet<String> getPrimitiveDataSourceNames() {
        return getResolvableDataSources(false);
    }

    @SuppressWarnings("unchecked")
	private SortedSet<String> getResolvableDataSources(boolean includeAggregates) {
        SortedSet<String> result = new TreeSet<String>();
        
        addResolvableDataSources(result, includeAggregates);
        
        return result;
    }

    @SuppressWarnings("unchecked")
	private void addResolvableDataSources(SortedSet<String> set, boolean includeCompounds) {
        Iterator<DataSource> it = testSuite.getDataSources();
        while (it.hasNext()) {
            DataSource ds = it.next();
            if ((includeCompounds || !ds.isCompound()) && !ds.isWritable()) {
                set.add(ds.getName());
            }
        }
        TestSuite ps = testSuite.getParentTestSuite();
        if (ps != null) {
            ps.getVirtualDataSourceOwner().addResolvableDataSources(set, includeCompounds);
        }

        ps = testSuite.getGlobalTestSuite();
        if (ps != null) {
            ps.getVirtualDataSourceOwner().addResolvableDataSources(set, includeCompounds);
        }
        
        WebProject project = WebProject.getWebProject(testSuite);
        if (project != null) {
            Vector<DataSource> projectSources = project.getDataSources();

            if (projectSources != null) {
                for (DataSource ds : projectSources) {
                    if ((includeCompounds || !ds.isCompound()) && !ds.isWritable()) {
                        set.add(ds.getName());
                    }
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
	public SortedSet<String> getWritableDataSourceNames() {
        // Writable names are gathered downward across the whole tree, not up the parent chain. The
        // sources are the global suite's tree, the top suite's tree, then the project, and the set
        // sorts and merges them.
        SortedSet<String> set = new TreeSet<String>();

        addWritableDataSourceNamesFromGlobalTestSuites(testSuite.getTopTestSuite(), set);
        addWritableDataSourceNamesFromTestSuites(testSuite.getTopTestSuite(), set);
        addWritableDataSourceNamesFromProject(set);
        
        return set;
    }

    private void addWritableDataSourceNamesFromGlobalTestSuites(TestSuite testSuite, SortedSet<String> set) {
        // The parameter is reassigned to the global suite. The walk then starts from that suite's
        // top.
        testSuite = testSuite.getGlobalTestSuite(); 
        if (testSuite != null) {
            addWritableDataSourceNamesFromTestSuites(testSuite.getTopTestSuite(), set);
        }
    }

    @SuppressWarnings("unchecked")
	private void addWritableDataSourceNamesFromTestSuites(TestSuite testSuite, SortedSet<String> set) {
        Iterator<DataSource> it = testSuite.getDataSources();
        while (it.hasNext()) {
            DataSource ds = it.next();
            if (ds.isWritable()) {
                set.add(ds.getName());
            }
        }
        List<Test> tests = testSuite.getTests();
        if (tests != null) {
            for (Test aTest : tests) {
                if (aTest instanceof TestSuite) {
                    addWritableDataSourceNamesFromTestSuites((TestSuite) aTest, set);
                }
            }
        }
    }

    private void addWritableDataSourceNamesFromProject(SortedSet<String> set) {
        WebProject project = WebProject.getWebProject(testSuite);
        if (project != null) {
            Vector<DataSource> projectSources = project.getDataSources();

            if (projectSources != null) {
                for (DataSource ds : projectSources) {
                    if (ds.isWritable()) {
                        set.add(ds.getName());
                    }
                }
            }
        }
    }

    /**
     * Scans entries whose index the given index comesAfter and stops at the first one that reports
     * the creator. Returns false when no entry qualifies.
     */
    public boolean isVirtualDataSourceCreatorVisible(VirtualDataSourceIndex index, VirtualDataSourceCreator creator) {
        boolean ret = false;

        Hashtable<VirtualDataSourceIndex, Vector<?>> columnNames = getAllColumnNames();

        Set<Map.Entry<VirtualDataSourceIndex, Vector<?>>> entries = columnNames.entrySet();
        if (entries != null) {
            Iterator<Map.Entry<VirtualDataSourceIndex, Vector<?>>> it = entries.iterator();
            while (it.hasNext() && !ret) {
                Map.Entry<VirtualDataSourceIndex, Vector<?>> entry = it.next();
                VirtualDataSourceIndex vdsi = entry.getKey();
                if (index.comesAfter(vdsi)) {
                    Vector<?> creators = entry.getValue();

                    ret = isVirtualDataSourceCreatorVisible(creators, creator);
                }
            }
        }

        return ret;
    }

    /**
     * The answer is decided by the first element that is a creator or a provider, compared by
     * identity. An empty vector, or one with neither kind, gives false.
     */
    private boolean isVirtualDataSourceCreatorVisible(Vector<?> creators, VirtualDataSourceCreator target) {
        Iterator<?> it = creators.iterator();

        while (it.hasNext()) {
            Object obj = it.next();

            if (obj instanceof VirtualDataSourceCreator) {
                return obj == target;
            } else if (obj instanceof VirtualDataSourceCreatorProvider) {
                VirtualDataSourceCreator creator = ((VirtualDataSourceCreatorProvider) obj).getVirtualDataSourceCreator();
                return creator == target;
            }
        }

        return false;
    }
}
