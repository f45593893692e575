package webtool.diff;

import com.ellelia.api.Context;
import com.ellelia.data.ControlKey;
import com.ellelia.file.Diff;
import com.ellelia.file.FileUtil;
import com.ellelia.net.URLUtil;
import com.ellelia.preferences.PreferencesDependentUtil;
import com.ellelia.regex.BadRegExException;
import com.ellelia.regex.RegularExpression;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.ToolUsable;
import com.ellelia.tool.URLUsable;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.DetailedMessageException;
import com.ellelia.util.RelativeLocation;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.SortableVector;
import com.ellelia.util.Sorter;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import webtool.app.WebtoolConstants;
import webtool.errview.MiscError;
import webtool.mime.MIMEType;
import webtool.site.WebItem;
import webtool.site.WebItemReference;
import webtool.tool.DataProvider;
import webtool.tool.WebTool;
import webtool.tool.WebtoolUtil;

/**
 * Runs a simple line diff between the input file and the control file.
 */
public class TextDiffer extends AbstractDiffer implements IgnoredDiffUser {

    private static final String STR_DIFFERENT = WebtoolConstants.get("different"); //$NON-NLS-1$
    private static final String STR_IDENTICAL = WebtoolConstants.get("identical"); //$NON-NLS-1$
    private static final String NL_CDATA = "<![CDATA[\n"; //$NON-NLS-1$
    private static final String STR_SPECIFIED_INPUT_DOES = WebtoolConstants.get("specified.input.does.not"); //$NON-NLS-1$
    private static final String STR_FAILED_PARSE_DIFF = WebtoolConstants.get("failed.to.parse.the2"); //$NON-NLS-1$
    private static final String STR_ATTEMPTED_SET_CONTROL = WebtoolConstants.get("attempted.to.set.control"); //$NON-NLS-1$
    private static final String STR_TEXT_DIFFER_WITH = WebtoolConstants.get("textdiffer.with.a"); //$NON-NLS-1$
    private static final String STR_TEXT = WebtoolConstants.get("text"); //$NON-NLS-1$
    private static final String STR_FAILED_RUN_TEXT = WebtoolConstants.get("failed.to.run.text"); //$NON-NLS-1$
    private static final String STR_INVALID_REGULAR_EXPRESSION = WebtoolConstants.get("invalid.regular.expression"); //$NON-NLS-1$
    private static final String NL_NULL = "null"; //$NON-NLS-1$
    private static final String NL_UNEXPECTED_ITEM = "Unexpected item: "; //$NON-NLS-1$
    private static final String NL_REGULAR_EXPRESSION = "Regular Expression:"; //$NON-NLS-1$
    private static final String NL_INPUT = "Input:"; //$NON-NLS-1$
    private static final String NL_REGULAR_EXPRESSION_MISMATCH = "Regular Expression Mismatch"; //$NON-NLS-1$
	private static final String NL_CRLF = "\r\n"; //$NON-NLS-1$
	private static final String NL_WSP = "[ \\t\\n\\r\\f\\v]*"; //$NON-NLS-1$

    /**
     * The version of the serialized data.
     */
    private static final byte VERSION = 4;

	protected Vector<IgnoredTextDiff> ignoredDiffs = new Vector<IgnoredTextDiff>();
    private boolean verbose = false;
    private boolean regexMode = false;
    private boolean ignoreWhitespace = false;

    /**
     * Orders ignored diffs by ascending line number, so ignoreDiff keeps ignoredDiffs sorted as
     * entries are inserted.
     */
    private static final Sorter<IgnoredTextDiff> diffSorter = new Sorter<IgnoredTextDiff>() {
		public int compare(IgnoredTextDiff first, IgnoredTextDiff second) {
			return first.getLine() - second.getLine();
		}
	};

    /**
     * Creates an uninitialized TextDiffer. The results of this constructor
     * should only be used to call readExternal.
     */
    public TextDiffer() {
    }

    public TextDiffer(ControlSource controlSource) {
        super(controlSource);
    }

    public TextDiffer(Branch parent, RelativeLocation file) {
        super(parent, file, 0);
    }

    public boolean isUsingDataSource(Set<String> columns) {
        return source.isUsingDataSource(columns);
    }

    /**
     * Regex mode matches the whole input against a pattern built from the control lines. Otherwise
     * a line diff is run that honours ignoredDiffs. Returns whether the input counts as matching
     * the control.
     */
    public boolean doDiff(ToolUsable input, DiffContext dc, Context context)
        throws InterruptedException, IOException {

        boolean success = false;

        if (regexMode) {
        	// Regex mode returns false when there is no source. The line-diff branch below uses
        	// source without this check.
        	if (source == null) {
        		AppLogger.firewall("control source is null!");//$NON-NLS-1$
        		return false;
        	}
	
            String[] regexControlLines = source.getAsLines(input, dc, isIgnoringWhitespace());
			success = doRegexDiff(dc, input, regexControlLines);
        } else {
	
	        String inputSourceName = WebtoolUtil.getSourceName(input,
	                    FileUtil.getBaseFile(dc.getTool()),
	                    source.isRelativePath());
	
	        // The control item is used only to fail early when it is absent and to name it in
	        // verbose output. The compared lines come from source.getAsLines.
	        ToolUsable control = source.getAsToolUsable(input, dc);
	        if (control == null) {
	            String msg = STR_SPECIFIED_INPUT_DOES;
	            throw new IOException(msg, new Exception());
	        }
	
	        String controlSourceName = WebtoolUtil.getSourceName(control,
	                FileUtil.getBaseFile(dc.getTool()),
	                source.isRelativePath());
	
	        String[] inputLines;
	        try {
	            // getLines returns null for input kinds it does not recognize.
	            inputLines = getLines(input, dc);
	        } catch (IOException e) {
	            throw new IOException(STR_FAILED_PARSE_DIFF, e);
	        }
	
	        String[] controlLines = source.getAsLines(input, dc, isIgnoringWhitespace());
	
	        // The header naming both sides is written only in verbose mode.
	        if (verbose) {
	            dc.append(WebtoolConstants.get("comparing.compound",   //$NON-NLS-1$
	                                            inputSourceName, controlSourceName));
	        }
	
	        success = doTextDiff(dc, WebTool.getWebItemReference(input),
	                            inputLines, controlLines, verbose, false, ignoredDiffs);
        }
        
        return success;
    }

    /**
     * Temporarily or permanently update a control file for this <code>TextDiffer</code>.
     *
     * @param key the label under which the content is stored.
     * @param compareContent the new text of the control file.
     * @return true if the control file was successfully updated, false otherwise
     */
    public boolean updateControl(ControlKey key, Object compareContent) {
        // Only String content is accepted. Null or any other type is logged, leaves the control
        // unchanged and returns false.
        if (compareContent instanceof String) {
            String content = (String)compareContent;

            try {
                source.setControlContent(key, content);
                return true;
            } catch(DetailedMessageException e) {
                AppLogger.showMessage(WebtoolConstants.get("failed.to.update.control.see"),  //$NON-NLS-1$
                                    0);
                AppLogger.showMessage(e.getMessage());
                AppLogger.showMessage(e.getDetailedMessage());
                AppLogger.logException(e);
                return false;
            }
        } else {
            String type = (compareContent == null) ? NL_NULL :
                            compareContent.getClass().toString();
            AppLogger.firewall(STR_ATTEMPTED_SET_CONTROL+" "                //$NON-NLS-1$
                                +STR_TEXT_DIFFER_WITH+" "               //$NON-NLS-1$
                                +type);
            return false;
        }
    }

    public Component createControl(DiffToolControl diffToolControl) {
        return new TextDifferControl(diffToolControl, this);
    }

    /**
     * Sets whether the differ should output UNIX-style diff output.
     */
    public void setVerbose(boolean unixStyleDiff) {
        verbose = unixStyleDiff;
    }

    /**
     * Returns whether the differ should output UNIX-style diff output.
     */
    public boolean isVerbose() {
        return verbose;
    }

    /**
     * Returns whether the differ is in regular expression mode.
     */
    public boolean isRegexMode() {
        return regexMode;
    }

    public void setRegexMode(boolean regex) {
        regexMode = regex;
    }

    public boolean isIgnoringWhitespace() {
        return ignoreWhitespace;
    }

    public void setIgnoreWhitespace(boolean ignoreWhitespace) {
        this.ignoreWhitespace = ignoreWhitespace;
    }

    public String toString() {
        return STR_TEXT;
    }
    
    /**
     * Performs a differentiation based on regular expressions, rather than based on the
     * actual control file.  We compare the actual input with the modified 
     * regular expression, and consider them different only if the
     * input does not match the regular expression.
     *
     * @param dc the diff context in which this diff is being performed.
     * @param input the input to compare with.
     * @param regexControlLines the control file with each regular expression on a different line
     * @return true if the two items are considered to match, false otherwise.
     */
    static public boolean doRegexDiff(DiffContext dc, ToolUsable input, 
    				String[] regexControlLines) throws InterruptedException {
        // A read failure is logged, reported as an error and gives false. A bad pattern is reported
        // as an error rather than as a mismatch.
        try {
            String inputStr = (String) WebTool.readString(input, dc);
            StringBuffer originalRegex = getEOLAwareRegex(inputStr, regexControlLines);
            String unmodifiedRegex = originalRegex.toString();
            // The appended whitespace class lets trailing whitespace in the input, such as a final
            // newline, be consumed by the pattern. The mismatch message shows the pattern without
            // this suffix.
            String controlExpressionStr = originalRegex
            							  .append(NL_WSP)
            							  .toString();
            RegularExpression regex = RegularExpression.create();
            regex.initializeMatch(inputStr);
            regex.setPattern(controlExpressionStr, false);
            if (regex.matches(inputStr)) {
                return true;
            } else {
	            // On a mismatch, both the pattern and the full input are reported as an error and
	            // also written to the diff output.
	            StringBuffer buff = new StringBuffer();
	    		buff.append(NL_REGULAR_EXPRESSION);
		        buff.append("\n\n");//$NON-NLS-1$
		        buff.append(unmodifiedRegex);
		        buff.append("\n\n\n");//$NON-NLS-1$
		        buff.append(NL_INPUT);
		        buff.append("\n\n");//$NON-NLS-1$
		        buff.append(inputStr);
		        buff.append("\n\n\n");//$NON-NLS-1$
	        	dc.report(MiscError.create(input, -1, NL_REGULAR_EXPRESSION_MISMATCH,
	        				null, buff.toString(), null), false);
	    		dc.append(buff.toString());
	    		return false;
            }
        } catch (IOException ioe) {
            AppLogger.logException(ioe);
            dc.report(MiscError.create(null, -1,
                    STR_FAILED_RUN_TEXT, ioe.getMessage(), null), true);
        } catch (BadRegExException e) {
            dc.report(MiscError.create(null, -1,
                    STR_INVALID_REGULAR_EXPRESSION, e.getMessage(), null), true);
        }
        return false;
    }

	// Joins the control lines with the EOL used by the input:
	// CRLF if the input contains one, LF otherwise.
    public static StringBuffer getEOLAwareRegex(String inputString, String[] regexControlLines) {
        // A single CRLF anywhere in the input selects CRLF for every join, and a null input gives
        // LF. Example: lines {"a","b"} with input "x\r\ny" give "a\r\nb".
        String EOL = (inputString != null && inputString.indexOf(NL_CRLF) != -1) ? NL_CRLF : "\n"; //$NON-NLS-1$
        StringBuffer controlBuffer = new StringBuffer();
        // No separator follows the last line, and an empty array gives an empty buffer.
        for (int i = 0; i < regexControlLines.length; ++i) {
 		   controlBuffer.append(regexControlLines[i]);
 		   if (i < regexControlLines.length - 1) {
 			   controlBuffer.append(EOL);
 		   }
        }
        return controlBuffer;
    }

    /**
     * File inputs are read with the preferences encoding. Reader-based inputs use their own
     * reader, and URL inputs use the platform default charset. Any other input is logged and gives
     * null.
     */
    private String[] getLines(ToolUsable input, BatchContext bc)
        throws InterruptedException, IOException {

        String[] lines = null;
        Object specific = input.getSpecific();
        if (specific instanceof File) {
            lines = Diff.lines((File)specific, isIgnoringWhitespace(),
            				PreferencesDependentUtil.getPreferencesEncoding(false));
        } else if (input instanceof DataProvider) {
            BufferedReader  bReader = new BufferedReader(((DataProvider)input).getReader(bc));
            lines = Diff.lines(bReader, isIgnoringWhitespace());
        } else if (input instanceof WebItem) {
            BufferedReader bReader = new BufferedReader(((WebItem) input).getReader());
            lines = Diff.lines(bReader, isIgnoringWhitespace());
        } else if (input instanceof URLUsable) {
            URL url = (URL)(((URLUsable)input).getSpecific());
            BufferedReader bReader = new BufferedReader(new InputStreamReader(URLUtil.openStream(url)));
            lines = Diff.lines(bReader, isIgnoringWhitespace());
        } else {
            AppLogger.firewall(NL_UNEXPECTED_ITEM+Util.debugString(specific));
        }
        return lines;
    }

    /**
     * Only the control source and the verbose flag take part. Regex mode, whitespace handling and
     * ignored diffs do not affect equality.
     */
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (obj instanceof TextDiffer) {
            TextDiffer other = (TextDiffer)obj;
            if (Util.equals(source, other.source) && verbose == other.verbose) {
                return true;
            }
        }

        return false;
    }
    
	public int getMode() {
		return 1;
	}

    /**
     * Reads both readers fully into lines, and a read failure is rethrown wrapped with its cause.
     * No ignored diffs are applied on this path.
     */
    public static boolean doTextDiff(DiffContext dc, WebItemReference ref,
                                    BufferedReader input, BufferedReader control,
                                    boolean verbose, boolean cdata, boolean ignoreWhitespace)
                                    throws IOException, InterruptedException {

        String inputLines[];
        String controlLines[];

        try {
            inputLines = Diff.lines(input, ignoreWhitespace);
            controlLines = Diff.lines(control, ignoreWhitespace);
        } catch (IOException e) {
            throw new IOException(STR_FAILED_RUN_TEXT, e);
        }

        return doTextDiff(dc, ref, inputLines, controlLines, verbose, cdata);
    }

    /**
     * Same as the full overload, with no ignored diffs.
     */
    public static boolean doTextDiff(DiffContext dc, WebItemReference ref,
                                    String[] inputLines, String[] controlLines,
                                    boolean verbose, boolean cdata)
                                    throws IOException, InterruptedException {
    	return doTextDiff(dc, ref, inputLines, controlLines, verbose, cdata, null);
    }

    /**
     * Performs a text diff operation with the given options.
     *
     * @param dc the diff context in which to run the diff.
     * @param ref a reference to the process that generated the content
     * @param inputLines the lines to use for the input to diff
     * @param controlLines the lines to use for the control text
     * @param verbose whether to generate verbose output
     * @param cdata whether to wrap the output in CDATA tags.
     * @param ignoredDiffs list of differences to ignore.
     */
    public static boolean doTextDiff(DiffContext dc, WebItemReference ref,
                                    String[] inputLines, String[] controlLines,
                                    boolean verbose, boolean cdata, List<IgnoredTextDiff> ignoredDiffs)
                                    throws IOException, InterruptedException {

        // The side-by-side compare input is built only when high performance is not required.
        // Control lines are passed as the first side.
        if (!WebtoolUtil.requireHighPerformance(dc.getTool())) {
            dc.setCompareInput(new DiffCompareInput(controlLines,
                                                    inputLines,
                                                    MIMEType.TEXT_PLAIN.getDefaultExtension()));
        }

        MainDiff mainDiff = new MainDiff();
        boolean success = false;

        if (verbose) {
            // Control is the first argument, so the reported changes go from control to input.
            String changes = mainDiff.regularDiff(controlLines, inputLines);
            if (cdata) {
                dc.append(NL_CDATA);
            }

            if (mainDiff.hasChanges()) {
                dc.append(STR_DIFFERENT+"\n"+changes+"\n");            //$NON-NLS-1$ //$NON-NLS-2$
            } else {
                dc.append(STR_IDENTICAL+"\n");                      //$NON-NLS-1$
            }

            // The CDATA block is closed whether or not there were changes. Outside CDATA, an
            // identical result gets one extra blank line.
            if (cdata) {
                dc.append("]]>");                   //$NON-NLS-1$
            } else if (!mainDiff.hasChanges()) {
                dc.append("\n");                        //$NON-NLS-1$
            }

            // The count is reported before the differences. Success comes from reportDifferences,
            // which receives ignoredDiffs.
            dc.reportNumDifferences(mainDiff.getNumDifferences());
            success = dc.reportDifferences(ref, mainDiff.getDifferences(), ignoredDiffs);
        } else {
            success = dc.check(ref, controlLines, inputLines, ignoredDiffs);
        }
        
        return success;
    }

    public void readExternal(SerializationInput in)
        throws IOException, ClassNotFoundException {

        // Versions 1 to 4 are accepted, and verbose is always read last. Version 2 adds regexMode,
        // 3 puts ignoreWhitespace before it, and 4 puts the ignored-diff count and entries first.
        int version = in.readByteVersion();
        if (version > VERSION || version < 1) {
            throw new UnsupportedVersion(version);
        }

        // Superclass data follows the version byte, in the same order writeExternal writes it.
        super.readExternal(in);

        switch (version) {
        // Older versions leave ignoredDiffs unchanged, and version 1 also leaves both flags
        // unchanged.
        case 1:
            break;
        case 2:
            regexMode = in.readBoolean("regexMode");                    //$NON-NLS-1$
            break;
        case 3:
            ignoreWhitespace = in.readBoolean("ignoreWhitespace");      //$NON-NLS-1$
            regexMode = in.readBoolean("regexMode");                    //$NON-NLS-1$
            break;
        case 4:
        	// A fresh vector is filled in stored order. A count of zero or less yields an empty
        	// list.
        	ignoredDiffs = new Vector<IgnoredTextDiff>();
        	int count = in.readInt("ignoredDiffsSize");					//$NON-NLS-1$
        	while (count > 0) {
        		ignoredDiffs.add(IgnoredTextDiff.readFrom(in));
        		--count;
        	}

            ignoreWhitespace = in.readBoolean("ignoreWhitespace");      //$NON-NLS-1$
            regexMode = in.readBoolean("regexMode");                    //$NON-NLS-1$
            break;
        default:
            throw new UnsupportedVersion(version);
        }

        verbose = in.readBoolean("verbose");                            //$NON-NLS-1$
    }

    /**
     * Always writes the version 4 layout. The field order must stay in step with case 4 of
     * readExternal followed by verbose.
     */
    public void writeExternal(SerializationOutput out) throws IOException {
        out.writeByteVersion(VERSION);

        super.writeExternal(out);
	
		out.writeInt(ignoredDiffs.size(), "ignoredDiffsSize");	//$NON-NLS-1$
		for (Iterator it = ignoredDiffs.iterator(); it.hasNext(); ) {
			((IgnoredTextDiff) it.next()).writeOn(out);
		}

        out.writeBoolean(ignoreWhitespace, "ignoreWhitespace");       //$NON-NLS-1$
        out.writeBoolean(regexMode, "regexMode");   //$NON-NLS-1$
        out.writeBoolean(verbose, "verbose");                           //$NON-NLS-1$
    }
	
	/* (non-Javadoc)
	 * @see webtool.diff.AbstractDiffer#ignoreDiff(webtool.diff.IgnoredDiff)
	 */
	protected IgnoredDiff ignoreDiff(IgnoredDiff diff) {
		// Returns the diff when it was added. Returns null when an equal diff is already present
		// or the diff is not a text diff.
		IgnoredDiff ret = null;
		if (diff instanceof IgnoredTextDiff) {
			if (!ignoredDiffs.contains(diff)) {
				// Inserted at its sorted position by line rather than appended.
				SortableVector.insert(ignoredDiffs, diffSorter, (IgnoredTextDiff) diff);
				ret = diff;
			}
		} else {
			AppLogger.firewall("Unexpected diff: " + com.ellelia.util.Util.debug(diff)); //$NON-NLS-1$
		}
		return ret;
	}

	/* (non-Javadoc)
	 * @see webtool.diff.AbstractDiffer#hasIgnoredDiff(webtool.diff.IgnoredDiff)
	 */
	protected boolean hasIgnoredDiff(IgnoredDiff diff) {
		return ignoredDiffs.contains(diff);
	}

	 protected AbstractIgnoreControl createIgnoreControl(Component parent) {
        // The control works on a copy, and its changes reach this differ only through
        // setIgnoredDiffs.
        return new TextIgnoreControl(ignoredDiffs, this);
     }

	/* (non-Javadoc)
	 * @see webtool.diff.IgnoredDiffUser#setIgnoredDiffs(java.util.Vector)
	 */
	public void setIgnoredDiffs(Vector v) {
		// Null becomes an empty list. The given vector is kept rather than copied, so later
		// changes to it by the caller show up here.
		if (v == null) {
			v = new Vector<IgnoredTextDiff>();
		}
		ignoredDiffs = v;
	}

	/* (non-Javadoc)
	 * @see webtool.diff.IgnoredDiffUser#diffTypeSelected(java.lang.String)
	 */
	public void diffTypeSelected(String type) {
		// this is a no-op
	}

	/* (non-Javadoc)
	 * @see webtool.diff.AbstractDiffer#canIgnoreDiffs()
	 */
	protected boolean canIgnoreDiffs() {
		return true;
	}
	
	public Vector<IgnoredTextDiff> getIgnoredDiffs() {
		return ignoredDiffs;
	}
}
