/*
 * Finds a value in text as whatever lies between a left and a right boundary string, and can infer
 * such boundaries from a sample text and a known value. Both extractValue and construct first
 * strip tab, CR and LF, so boundaries learned from a sample keep matching the same text at
 * extraction. The private construct grows each boundary from MIN_BOUNDARY_LENGTH characters until
 * the first occurrence of the trial sits right against the value. Serialization writes a version
 * byte, the superclass data, then both boundaries, and reading expects that same order.
 */
package webtool.data;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

/**
 * A test value that is extracted from a source text between a left and a
 * right boundary.
 */
public class ExtractedTestValue extends TestValue {

	private static final int VERSION = 1;
	
	/**
	 * Starting length for inferred boundaries; it is read on every construct call, so changing it
	 * affects all later inference.
	 */
	public static int MIN_BOUNDARY_LENGTH = 4;

	protected String leftBoundary;
	protected String rightBoundary;

	/**
	 * For serialization only.
	 */
	public ExtractedTestValue() {
		this("", "");
	}

	/**
	 * Creates an extracted test value with the given boundaries.
	 */
	public ExtractedTestValue(String leftBoundary, String rightBoundary) {
		this.leftBoundary = leftBoundary;
		this.rightBoundary = rightBoundary;
	}
	
	public String toString() {
		return leftBoundary + "-" + rightBoundary;
	}

	protected void readExternal(SerializationInput in, String externalName) throws IOException, ClassNotFoundException {
		final int v = in.readByteVersion();
		if (v < 1 || v > 1) {
			throw new UnsupportedVersion(v);
		}
		super.readExternal(in, externalName);

		switch (v) {
		case 1:
			leftBoundary = in.readString("leftBoundary");
			rightBoundary = in.readString("rightBoundary");
		}
	}

	protected void writeExternal(SerializationOutput out, String externalName) throws IOException {
		out.writeByteVersion(VERSION);
		super.writeExternal(out, externalName);
		out.writeString(leftBoundary, "leftBoundary");
		out.writeString(rightBoundary, "rightBoundary");
	}
	
	public boolean matches(TestValue value) {
		if (value instanceof ExtractedTestValue) {
			final ExtractedTestValue exVal = (ExtractedTestValue)value;
            if (StringUtil.equals(leftBoundary, exVal.leftBoundary) && 
                StringUtil.equals(rightBoundary, exVal.rightBoundary)) {
                return true;
            }
		}
        return false;
	}

	public String getValue(String source) {
		return extractValue(source, leftBoundary, rightBoundary);
	}

    public String getLeftBoundary() {
        return leftBoundary;
    }
    
    public String getRightBoundary() {
        return rightBoundary;
    }
    
	public static String extractValue(String source, String leftBoundary, String rightBoundary) {
		if ((source == null) || (leftBoundary == null) || (rightBoundary == null)) {
			return null;
		}
        // Whitespace is removed from the source only, so a boundary that contains tab, CR or LF
        // cannot match.
        source = replaceWhiteSpace(source);
		int leftIdx = 0;
		// An empty left boundary means the value starts at index 0; likewise, an empty right
		// boundary runs to the end of the source.
		if (leftBoundary.length() > 0) {
			leftIdx = source.indexOf(leftBoundary);
		}
		if (leftIdx == -1) {
			return "";
		}
		leftIdx += leftBoundary.length();

		int rightIdx = source.length();
		if (rightBoundary.length() > 0) {
			rightIdx = source.indexOf(rightBoundary, leftIdx);
		}
		// A missing right boundary gives -1 and so an empty result. For example, source
		// "a<b>x</b>" with boundaries "<b>" and "</b>" gives leftIdx 4 and rightIdx 5, and returns
		// "x".
		if (rightIdx >= leftIdx) {
			return source.substring(leftIdx, rightIdx);			
		}
		return "";
	}
	
	public static ExtractedTestValue construct(String value, String source, String context) {
		if (source == null) {
			return null;
		}
		if ((value == null) || (value.length() == 0)) {
			return null;
		}
        
        value = replaceWhiteSpace(value);
        source = replaceWhiteSpace(source);
      
		int leftIndex = 0;
		int rightIndex = source.length()-1;
		// A non-null context narrows the search: the value is sought from the start of the
		// context's first occurrence and must start no later than its end.
		if ( context != null ) {
            context = replaceWhiteSpace(context);
			leftIndex = source.indexOf(context);
			if ( leftIndex <= -1 ) return null;
			rightIndex = leftIndex + context.length();
			if ( rightIndex < leftIndex ) return null;
		}
		// Returns null early when the value appears nowhere in the stripped source.
		if ( source.indexOf(value) < 0 ) return null;
		return construct(value, source, leftIndex, rightIndex);    
	}
	
	private static ExtractedTestValue construct(String value, String source, int startIndex, int endIndex) {
		int leftBoundaryLength = MIN_BOUNDARY_LENGTH;
		int rightBoundaryLength = MIN_BOUNDARY_LENGTH;
		String leftBoundary = null;
		String rightBoundary = null;

		// Build Left Boundary only if value is found.
		int leftValueIdx = source.indexOf(value, startIndex);
		// endIndex limits only where the value starts, not where it ends.
		if (leftValueIdx > -1 && leftValueIdx <= endIndex) {

			// Tries ever longer text just before the value until its first occurrence in the
			// source ends at or after the value's start; if it ends exactly there, the trial is
			// taken, and otherwise the loop stops with no boundary. For example, in source
			// "id=7;id=42;" the value "42" starts at 8, and the 4-character trial ";id=" first
			// occurs at 4 and ends at 8, so it is taken.
			if ( leftValueIdx >= leftBoundaryLength ) {
			    for (; leftBoundaryLength <= leftValueIdx; leftBoundaryLength++) {
			        final String trial = source.substring(leftValueIdx - leftBoundaryLength, leftValueIdx);
			        int testIndex = source.indexOf(trial);
			        testIndex += trial.length();
			        if (testIndex >= leftValueIdx) {
			            if (testIndex == leftValueIdx) {
			                leftBoundary = trial;
			            }
			            break;
			        }
			    }
			}
			else {
				// Fewer than MIN_BOUNDARY_LENGTH characters precede the value, so the whole
				// prefix, possibly empty, becomes the left boundary.
				leftBoundary = source.substring(0,leftValueIdx);
			}
		}
		
		// Build Right Boundary only if left boundary is found.
		if ( leftBoundary != null ) {
			int rightValueIdx = leftValueIdx + value.length();
			// The same growth is applied after the value, searching from the value's start so that
			// a trial found inside the value forces a longer one.
			if ( source.length()-rightValueIdx >= rightBoundaryLength ) {
			    for (; rightValueIdx + rightBoundaryLength <= source.length(); rightBoundaryLength++) {
			        final String trial = source.substring(rightValueIdx, rightValueIdx + rightBoundaryLength);
			        int testIndex = source.indexOf(trial, leftValueIdx);
			        if (testIndex >= rightValueIdx) {
			            if (testIndex == rightValueIdx) {
			                rightBoundary = trial;
			            }
			            break;
			        }
			    }
			}
			else {
				// Too little text follows the value, so the rest of the source is used; in the
				// earlier example only ";" remains, giving the boundaries ";id=" and ";".
				rightBoundary = source.substring(rightValueIdx);
			}
		}
        // If either growth loop ran out of text before a trial met its condition, no value is
        // built.
        if (leftBoundary != null && rightBoundary != null) {
    		return new ExtractedTestValue(leftBoundary, rightBoundary);
        }
        else {
            return null;
        }
	}
    
    private static String replaceWhiteSpace(String str) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c != '\n' && c != '\r' && c != '\t') {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
