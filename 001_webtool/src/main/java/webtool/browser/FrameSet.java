package webtool.browser;

import com.ellelia.html.BeginAnchor;
import com.ellelia.util.StringUtil;

import java.awt.Dimension;

/**
 * Layout of one frameset tag. A nested frameset occupies one slot of its parent and sizes itself
 * within that slot.
 */
public class FrameSet {

	private static final String NL_ROWS = "rows";  //$NON-NLS-1$
	private static final String NL_COLS = "cols";  //$NON-NLS-1$
	
	FrameSet parent = null; 
	int      offset;
	int      pos    = 0;
	
	Object[] rows;
	int      rowFixed;
	int      rowPercent;
	int      rowStars;
	
	Object[] cols;
	int      colFixed;
	int      colPercent;
	int      colStars;
	
	
	/**
	 * offset is this frameset's slot in its parent; push() then advances the parent so the next
	 * sibling gets the next slot. A top-level frameset has offset -1.
	 */
	FrameSet(FrameSet parent, String tag) {
		this.parent = parent;
		if (parent==null) {
			offset = -1;
		} else {
			offset = parent.pos;
			parent.push();
		}
		rows = parse(BeginAnchor.getTokenValue(tag, NL_ROWS), true);
		cols = parse(BeginAnchor.getTokenValue(tag, NL_COLS), false);
	}
	
	
	/**
	 * Each entry is an Integer (fixed size), a Percent, or null for "*" or text that does not
	 * parse. A missing or blank attribute gives one null entry covering the whole space. Totals of
	 * fixed and percent sizes, and the count of "*" entries, are kept for the null entries.
	 */
	private Object[] parse(String values, boolean isRow) {
		Object[] ret = null;
		int fixed    = 0;
		int percent  = 0;
		int nStars   = 0;
		if (values != null && values.trim().length() > 0) {
			String[] s = StringUtil.strtok(values, ","); //$NON-NLS-1$
			ret = new Object[s.length];
			for (int i=0; i < s.length; i++) {
				Object entry = null;
				String val = s[i].trim();
				int idx = val.length();
				if (val.equals("*")) { //$NON-NLS-1$
					nStars++;
				} else if (val.endsWith("%")) { //$NON-NLS-1$
					val = val.substring(0, val.length()-1);
					try {
						int x = Integer.parseInt(val);
						percent += x;
						entry = new Percent(x);
					} catch (NumberFormatException e) { }
				} else {
					try {
						int x = Integer.parseInt(val);
						fixed += x;
						entry = Integer.valueOf(x);
					} catch (NumberFormatException e) { }
				}
				ret[i] = entry;
			}
		} else {
			ret = new Object[1]; 
		}
		if (isRow) {
			rowFixed   = fixed;
			rowPercent = percent;
			rowStars   = nStars;
		} else {
			colFixed   = fixed;
			colPercent = percent;
			colStars   = nStars;
		}
		return ret;
	}
	
	
	void push() {
		pos++;
	}
	
	
	/**
	 * Slots run row by row: with cols "100,*", offset 3 gives x=1, y=1. A null entry gets the
	 * space left after fixed and percent sizes, at least 0, shared by the "*" entries; e.g. width
	 * 800 with cols "100,25%,*" leaves 800-100-200=500. Rows past the end get height 0.
	 */
	Dimension getSize(int width, int height, int offset) {
		if (parent != null) {
			Dimension d = parent.getSize(width, height, this.offset);
			width  = d.width;
			height = d.height;
		}
		
		int x = offset % cols.length;
		int y = offset / cols.length;
		
		Object o = cols[x];
		if (o instanceof Integer) {
			int w = ((Integer)o).intValue();
			width = w;
		} else if (o instanceof Percent) {
			int p = ((Percent)o).i;
			width = width * p / 100;
		} else {
			int percentWidth = width * colPercent / 100;
			width -= colFixed;
			width -= percentWidth;
			if (width < 0) {
				width = 0;
			}
			width /= Math.max(colStars, 1);
		}
		
		if (y >= rows.length) {
			height = 0;
		} else {
			o = rows[y];
			if (o instanceof Integer) {
				int h = ((Integer)o).intValue();
				height = h;
			} else if (o instanceof Percent) {
				int p = ((Percent)o).i;
				height = height * p / 100;
			} else {
				int percentHeight = height * rowPercent / 100;
				height -= rowFixed;
				height -= percentHeight;
				if (height < 0) {
					height = 0;
				}
				height /= Math.max(rowStars, 1);
			}
		}
		
		return new Dimension(width, height);
	}
}
