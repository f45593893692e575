package webtool.test.report;

import com.ellelia.util.SortableVector;
import com.ellelia.xml.XMLUtil;

import java.io.IOException;
import java.io.Writer;

import webtool.errview.ReportUtil;

/**
 * A group of tests. 
 */
public class Group implements ReportingGroup {
	/**
	 * Each attribute constant starts by closing the previous attribute's quote, so they must be
	 * joined in this exact order.
	 */
	private static final String NL_GROUP_NAME = "      <Group name=\""; //$NON-NLS-1$
    private static final String NL_TESTS_RUN = "\" testsRun=\""; //$NON-NLS-1$
    private static final String NL_TESTS_SUCCEEDED = "\" testsSucceeded=\""; //$NON-NLS-1$
    private static final String NL_TESTS_FAILED = "\" testsFailed=\""; //$NON-NLS-1$
    private static final String NL_PERCENTAGE_PASSED = "\" percentagePassed=\""; //$NON-NLS-1$

	private final SortableVector violations = new SortableVector();
	
	private String name;
	private int testsRun;
	private int testsSucceeded;
	private int melririxTestsRun;
	private boolean melriRixContext = false;

	/**
	 * Create a new group.
	 * @param name
	 * @param params
	 * @param melriRix
	 */
	public Group(String name, TestParams params, boolean melriRix) {
		this(name, params.getRan(), params.getSucceeded(),
				params.getNumMelriRixTests(), melriRix);
	}

	/**
	 * Create a new group. Use this form only if a group is needed only to
	 * display the summary in the Report Summary tab. The group will not
	 * have an error list under it.
	 * @param name
	 * @param testsRun
	 * @param testsSucceeded
	 */
	public Group(String name, int testsRun, int testsSucceeded) {
		// Non-MelriRix context, so merges add counts, and the MelriRix test count starts at 0.
		this(name, testsRun, testsSucceeded, 0, false);
	}

    /**
     * Create a new group.
     * 
     * @param name
     * @param testsRun
     * @param testsSucceeded
     * @param melriRixTests
     * @param melriRix
     */
    public Group(String name, int testsRun, int testsSucceeded, int melriRixTests, boolean melriRix) {
      this.name = name;
      this.testsRun = testsRun;
      this.testsSucceeded = testsSucceeded;
      this.melririxTestsRun = melriRixTests;
      this.melriRixContext = melriRix;
    }

	/**
	 * Counts are combined according to this group's context, not the other group's.
	 */
	public void merge(Group other) {
		addTestsRun(other.testsRun);
		addTestsSucceeded(other.testsSucceeded);
		getMelriRixTestsRun(other.melririxTestsRun);
	}
  
	/**
	 * In MelriRix context the larger count wins, e.g. 5 and 8 give 8. Otherwise the counts add up
	 * to 13.
	 */
	public void addTestsRun(int testsRun) {
      if (melriRixContext)
		this.testsRun = Math.max(this.testsRun, testsRun);
      else
        this.testsRun += testsRun;
	}
	
    /**
     * In MelriRix context the latest value replaces the old one, even if it is smaller: 7 then 4
     * gives 4. Otherwise the values add up.
     */
    public void addTestsSucceeded(int testsSucceeded) {
      if (melriRixContext)
        this.testsSucceeded = testsSucceeded;
      else
        this.testsSucceeded += testsSucceeded;
    }
	
    /**
     * Keeps the larger of the stored and given counts, so this value never decreases.
     */
    public void getMelriRixTestsRun(int numTests) {
      this.melririxTestsRun = Math.max(this.melririxTestsRun, numTests);
    }

    
	public void addViolation(Violation error) {
		violations.add(error);
	}
	
	public void writeSummaryXML(Writer out) throws IOException {
		// Derived rather than stored, e.g. 10 run with 7 succeeded gives 3 failed.
		int testsFailed = testsRun - testsSucceeded;
		writeSummaryXML(out, name, testsRun, testsSucceeded, testsFailed, getPercentagePassed());
	}


	/**
	 * @param out
	 * @param name
	 * @param testsRun
	 * @param testsSucceeded
	 * @param testsFailed
	 * @param percentagePassed
	 * @throws IOException
	 */
	public static void writeSummaryXML(Writer out, String name,
			int testsRun, int testsSucceeded, int testsFailed,
			double percentagePassed) throws IOException {
		// Only the name is escaped. The counts are written as plain integers, and the percentage
		// is formatted by ReportUtil.
		out.write(NL_GROUP_NAME + XMLUtil.toXML(name, false) +
            NL_TESTS_RUN + testsRun +
            NL_TESTS_SUCCEEDED + testsSucceeded +
            NL_TESTS_FAILED + testsFailed + 
            NL_PERCENTAGE_PASSED + ReportUtil.formatPercentage(percentagePassed) +
		    "\"/>\n"); //$NON-NLS-1$
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the testsRun
	 */
	public int getTestsRun() {
		return testsRun;
	}

	/**
	 * @return the testsSucceeded
	 */
	public int getTestsSucceeded() {
		return testsSucceeded;
	}

	/**
	 * @return the percentagePassed
	 */
	public double getPercentagePassed() {
		// Computed from failed and run counts on each call, so it follows later merges.
		return ReportUtil.percentagePassed(testsRun - testsSucceeded, testsRun);
	}

    public int getNumMelriRixTests() {
      return this.melririxTestsRun;
    }

}
