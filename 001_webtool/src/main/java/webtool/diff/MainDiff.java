package webtool.diff;

import com.ellelia.file.Diff;
import com.ellelia.file.Difference;

import java.util.Vector;

/**
 * This class is used to compare 2 arrays of Strings and output a set of
 * differences in the normal diff format.
 */

public class MainDiff {
	private static final String NL_A = "a"; // "Add"
	private static final String NL_D = "d"; // "Delete"
	private static final String NL_C = "c"; // "Change"

	/**
	 * Text of added lines; regularDiff indexes it by the position a line number has in
	 * addedLineNumber, so the two vectors are read as parallel, as are removedLines and
	 * removedLineNumber.
	 */
	private Vector<String> addedLines;
	private Vector<String> removedLines;
	/**
	 * Line numbers are searched linearly, and findNextAlteredLine takes the first entry at or past
	 * a line, so these vectors are read as ascending.
	 */
	private Vector<Integer> addedLineNumber;
	private Vector<Integer> removedLineNumber;
	private Vector<Difference> differences; // metadata describing the changes in
											// the diff
	private int numDifferences;

	public static final String NL_GREATER_THAN = ">";
	public static final String NL_LESS_THAN = "<";
	public static final String NL_NEW_LINE = "\n";
	public static final String NL_COMMA = ",";
	public static final String NL_THREE_DASHES = "---";

	// ----------------------------------------------------------------------------

	private int findAddedLines(int line) {
		int ret = -1;
		// A line that is both added and removed belongs to a change hunk, so it is excluded here.
		if (addedLineNumber != null && !deletedLinesHave(line)) {
			int iStart = -1;
			for (int i = 0; i < addedLineNumber.size(); i++) {
				int num = addedLineNumber.elementAt(i);
				if (num == line) {
					iStart = i;
					break;
				}
			}
			int lastLine = line;
			int lastIndex = iStart;
			if (iStart >= 0) {
				for (int j = (iStart + 1); j < addedLineNumber.size(); j++) {
					int num = addedLineNumber.elementAt(j);
					if (lastLine + 1 == num && !deletedLinesHave(num)) {
						lastLine = num;
						lastIndex = j;
					} else {
						break;
					}
				}
				// The run length is counted in vector positions, which equals the line span
				// because each step requires lastLine + 1.
				ret = lastIndex - iStart + 1;
			}
		}
		return ret;
	}

	private boolean addedLinesHave(int line) {
		boolean ret = false;
		if (addedLineNumber != null) {
			for (int i = 0; i < addedLineNumber.size(); i++) {
				int num = addedLineNumber.elementAt(i);
				if (line == num) {
					ret = true;
					break;
				}
			}
		}
		return ret;
	}

	private boolean deletedLinesHave(int line) {
		boolean ret = false;
		if (removedLineNumber != null) {
			for (int i = 0; i < removedLineNumber.size(); i++) {
				int num = removedLineNumber.elementAt(i);
				if (line == num) {
					ret = true;
					break;
				}
			}
		}
		return ret;
	}

	private int findRemovedLines(int line) {
		// Mirror of findAddedLines over the removed numbers: counts consecutive removed lines that
		// are not also added, or gives -1.
		int ret = -1;
		if (removedLineNumber != null && !addedLinesHave(line)) {
			int iStart = -1;
			for (int i = 0; i < removedLineNumber.size(); i++) {
				int num = removedLineNumber.elementAt(i);
				if (num == line) {
					iStart = i;
					break;
				}
			}
			int lastLine = line;
			int lastIndex = iStart;
			if (iStart >= 0) {
				for (int j = (iStart + 1); j < removedLineNumber.size(); j++) {
					int num = removedLineNumber.elementAt(j);
					if (lastLine + 1 == num && !addedLinesHave(num)) {
						lastLine = num;
						lastIndex = j;
					} else {
						break;
					}
				}
				ret = lastIndex - iStart + 1;
			}
		}
		return ret;

	}

	private int findRemoveChangedLines(int line) {
		int ret = -1;
		if (removedLineNumber != null && addedLineNumber != null) {
			int idx = line;
			for (; addedLinesHave(idx) && deletedLinesHave(idx); ++idx)
				;
			// The hunk must start on a line that is both added and removed; otherwise the result
			// is -1.
			if (idx == line) {
				return -1;
			}

			int nextAddedLine = -1;
			// idx - 1 is the last line of the shared run, so it is in addedLineNumber and aIdx
			// points at the following added entry.
			int aIdx = getAddedLineNumberIndex(idx - 1) + 1;
			if (addedLineNumber.size() > aIdx) {
				nextAddedLine = addedLineNumber.elementAt(aIdx);
			}
			if (nextAddedLine <= 0) {
				// there are no further added lines,
				// so count until there are no more removed lines
				for (; deletedLinesHave(idx); ++idx)
					;
			} else {
				// Stops at the next added line so the hunk does not reach past it.
				for (; deletedLinesHave(idx) && idx < nextAddedLine; ++idx)
					;
			}
			if (idx == line) {
				ret = -1;
			} else {
				ret = idx - line;
			}
		}
		return ret;
	}

	private int findAddChangedLines(int line) {
		int ret = -1;
		if (removedLineNumber != null && addedLineNumber != null) {
			int idx = line;
			for (; addedLinesHave(idx) && deletedLinesHave(idx); ++idx)
				;
			if (idx == line) {
				return -1;
			}

			int nextDeletedLine = -1;
			int dIdx = getRemovedLineNumberIndex(idx - 1) + 1;
			if (removedLineNumber.size() > dIdx) {
				nextDeletedLine = removedLineNumber.elementAt(dIdx);
			}
			if (nextDeletedLine <= 0) {
				// there are no further removed lines,
				// so count until there are no more added lines
				for (; addedLinesHave(idx); ++idx)
					;
			} else {
				for (; addedLinesHave(idx) && idx < nextDeletedLine; ++idx)
					;
			}
			if (idx == line) {
				ret = -1;
			} else {
				ret = idx - line;
			}
		}
		return ret;
	}

	/**
	 * Returns the first removed or added line number at or after the given
	 * line, or -1 if there is none.
	 */
	private int findNextAlteredLine(int line) {
		int ret = -1;
		if (removedLineNumber != null) {
			for (int i = 0; i < removedLineNumber.size(); i++) {
				int num = removedLineNumber.elementAt(i);
				if (num >= line) {
					ret = num;
					break;
				}
			}
		}
		// The added list replaces ret only when it offers a smaller candidate or the removed list
		// had none.
		if (addedLineNumber != null) {

			for (int i = 0; i < addedLineNumber.size(); i++) {
				int num = addedLineNumber.elementAt(i);
				if (num >= line) {
					if (ret > 0) {
						if (ret > num) {
							ret = num;
						}
					} else {
						ret = num;
					}
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * Return the index for which the line passed appears in the list of
	 * removedLines
	 * 
	 * @param line
	 *            the line number in the list of removedLines
	 * @return the index of that line number, or -1 if it is not found
	 */
	private final int getRemovedLineNumberIndex(int line) {
		int ret = -1;
		if (removedLineNumber != null) {
			for (int i = 0; i < removedLineNumber.size(); i++) {
				int num = removedLineNumber.elementAt(i);
				if (num == line) {
					ret = i;
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * Return the index for which the line passed appears in the list of
	 * addedLines
	 * 
	 * @param line
	 *            the line number in the list of addedLines
	 * @return the index of that line number, or -1 if it is not found
	 */
	private final int getAddedLineNumberIndex(int line) {
		int ret = -1;
		if (addedLineNumber != null) {
			for (int i = 0; i < addedLineNumber.size(); i++) {
				int num = addedLineNumber.elementAt(i);
				if (num == line) {
					ret = i;
					break;
				}
			}
		}
		return ret;
	}

	public boolean hasChanges() {
		// True when either line vector is non-null and non-empty; false before the first
		// regularDiff.
		return (addedLines != null && (addedLines == null || addedLines.size() != 0))
				|| (removedLines != null && (removedLines == null || removedLines.size() != 0));
	}

	public int getNumDifferences() {
		return numDifferences;
	}

	public String regularDiff(String[] text1, String[] text2) {
		Diff diff = new Diff(text1, text2);
		Vector<Difference> results = diff.getDifferences();
		// Counts the Difference entries reported by Diff, or 0 when it returns null.
		numDifferences = (results == null) ? 0 : results.size();

		StringBuffer result = new StringBuffer();
		// Stored in fields so the private finders can read them during the loop below.
		addedLines = diff.getAddedLines();
		removedLines = diff.getRemovedLines();
		addedLineNumber = diff.getAddedLinesNumber();
		removedLineNumber = diff.getRemovedLinesNumber();

		int currentLine;
		if (hasChanges()) {
			// Numbering starts at 1, so a non-positive result from findNextAlteredLine means
			// nothing is left.
			currentLine = 1;
			for (;;) {

				currentLine = findNextAlteredLine(currentLine);
				if (currentLine <= 0) {
					break;
				}
				// All four lengths are measured from the same line; the branches below check pure
				// add first, then pure delete, then change.
				int addLines = findAddedLines(currentLine);
				int removeLines = findRemovedLines(currentLine);
				int removeChangedLines = findRemoveChangedLines(currentLine);
				int addChangedLines = findAddChangedLines(currentLine);
				if (addLines > 0) {
					int idx = getAddedLineNumberIndex(currentLine);
					if (addLines > 1) {
						// The add header is the previous line, 'a', then the span; e.g. three
						// added lines at 4 give 3a4,6.
						result.append((currentLine - 1) + NL_A
								+ currentLine + NL_COMMA + (currentLine + addLines - 1)
								+ NL_NEW_LINE);
						for (int i = idx; i < (idx + addLines); i++) {
							result.append(NL_GREATER_THAN
									+ addedLines.elementAt(i) + NL_NEW_LINE);
						}
					} else {

						result.append(((currentLine - 1) + NL_A) + currentLine + NL_NEW_LINE);
						result.append(NL_GREATER_THAN + addedLines.elementAt(idx) + NL_NEW_LINE);
					}
					// Skips the lines just written so the next search starts past this hunk.
					currentLine += addLines;

				} else if (removeLines > 0) {
					int idx = getRemovedLineNumberIndex(currentLine);
					if (removeLines > 1) {
						result.append(currentLine + NL_COMMA + (currentLine + removeLines - 1) + NL_D
								+ currentLine + NL_NEW_LINE

						);
						for (int i = idx; i < (idx + removeLines); i++) {
							result.append(NL_LESS_THAN + removedLines.elementAt(i) + NL_NEW_LINE);
						}
					} else {
						result.append(currentLine + NL_D + (currentLine - 1) + NL_NEW_LINE);
						result.append(NL_LESS_THAN + removedLines.elementAt(idx) + NL_NEW_LINE);
					}
					currentLine += removeLines;
				} else if (removeChangedLines > 0 && addChangedLines > 0) {
					int removedIndex = getRemovedLineNumberIndex(currentLine);
					int addedIndex = getAddedLineNumberIndex(currentLine);
					if (removeChangedLines > 1) {
						result.append(currentLine + NL_COMMA + (currentLine + removeChangedLines - 1));
					} else {
						result.append(currentLine);
					}
					result.append(NL_C);
					if (addChangedLines > 1) {
						result.append(currentLine + NL_COMMA + (currentLine + addChangedLines - 1) + NL_NEW_LINE

						);

					} else {
						result.append(currentLine + NL_NEW_LINE);
					}

					if (removeChangedLines > 1) {
						for (int i = removedIndex; i < (removedIndex + removeChangedLines); ++i) {
							result.append(NL_LESS_THAN + removedLines.elementAt(i) + NL_NEW_LINE);
						}
					} else {
						result.append(NL_LESS_THAN + removedLines.elementAt(removedIndex)
								+ NL_NEW_LINE);
					}
					result.append(NL_THREE_DASHES + NL_NEW_LINE);
					if (addChangedLines > 1) {
						for (int i = addedIndex; i < (addedIndex + addChangedLines); ++i) {
							result.append(NL_GREATER_THAN + addedLines.elementAt(i)
									+ NL_NEW_LINE);
						}
					} else {
						result.append(NL_GREATER_THAN + addedLines.elementAt(addedIndex)
								+ NL_NEW_LINE);
					}

					currentLine += Math.max(addChangedLines, removeChangedLines);
				} else {
					// A line that fits none of the three cases ends the loop, and output stops
					// there.
					break;
				}
			}
		}
		// Kept so that getDifferences returns the Difference list from the latest call.
		differences = results;
		return result.toString();
	}

	public Vector<Difference> getDifferences() {
		return differences;
	}
}
