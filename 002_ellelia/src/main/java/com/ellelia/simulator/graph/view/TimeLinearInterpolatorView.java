/*
 * Shows one editable piecewise-linear curve per interpolator on a time axis, and writes the edits
 * back to the interpolators' key sets. syncForward copies every interpolator's keys into the
 * sorted point vectors in points and derives the axis limits. The mouse listeners then move single
 * points, shift whole segments or open popups that add or remove points or save the chart.
 * syncBack, run from canApply, replaces each key set with the edited points. points, the
 * front-graph index z and the selection fields iindex/jindex are shared by painting, hit testing
 * and editing, and points must be built by addInterpolator or refresh before any paint or mouse
 * event.
 */
package com.ellelia.simulator.graph.view;

import com.ellelia.gui.GraphPointUtil;
import com.ellelia.gui.GuiConstants;
import com.ellelia.gui.ImageUtil;
import com.ellelia.gui.PopupUtil;
import com.ellelia.simulator.graph.Interpolator;
import com.ellelia.simulator.graph.Key;
import com.ellelia.simulator.graph.KeySet;
import com.ellelia.simulator.graph.LinearInterpolator;
import com.ellelia.simulator.logger.Log;
import com.ellelia.util.GraphPoint;
import com.ellelia.util.SortableVector;
import com.ellelia.util.Sorter;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class TimeLinearInterpolatorView extends InterpolatorView {
	private static final String STR_SAVE_GRAPH	 	= GuiConstants.get("save.graph");
    private static final String STR_ADD_POINT     	= GuiConstants.get("add.point");
    private static final String STR_REMOVE_POINT 	= GuiConstants.get("remove.point");
	private static final String STR_TIME		 	= GuiConstants.get("time");
	

	protected JComponent decor;

	/**
	 * Upper end of the time axis. syncForward always sets it to a positive multiple of 60, so the
	 * snap step maxArg / 60 used by roundX is at least 1.
	 */
	protected double maxArg 			= 60;
    protected double maxValue			= 10;
    protected String vertUnitsTitle		= "";
    protected boolean drawTimeBar		= false;
    protected boolean snapToGrid		= true;
    protected boolean drawKeys			= true;
    
    /**
     * Pixel column of the time bar; curArg is the grid-snapped time under it, read by getCurValues
     * and getCurArgString.
     */
    protected int timeBarPos;
    protected double curArg;
	
    /**
     * Working copy of the keys: one vector of GraphPoint per interpolator, in the same order, kept
     * sorted by x through sorter. Edits live here until syncBack copies them back.
     */
    private SortableVector[] points;
    /**
     * Orders points by x. It never returns 0, so a point whose x equals an existing one is still
     * inserted, giving a vertical step in the curve.
     */
    private Sorter sorter;

    private int topInset 	= 50;
    private int leftInset 	= 50;
    private int bottomInset = 50;
    private int rightInset 	= 50;

    private static final int preferredWidth 	= 600;
    private static final int preferredHeight 	= 400;

    /**
     * Hit radius in pixels used by findPoint and isPointBetween.
     */
    private double err = 3.5;
    /**
     * Index of the selected point, or of the segment starting at it, inside graph jindex; -1 means
     * nothing is selected.
     */
    private int iindex = -1;
    private int jindex = -1;
    /**
     * Last mouse position while a point is dragged, set only by adjustPoint; doPaint draws the
     * value tooltip only while both are positive.
     */
    private int currentY = -1;
    private int currentX = -1;
    /**
     * True when the press landed on a point, so a drag moves that point; otherwise a drag shifts
     * the selected segment.
     */
    private boolean movingPoint = false;
	private final boolean areaFill	= false;
	/**
	 * Index of the graph drawn last (on top) and searched first by findPoint and findGraph.
	 */
	private int z = 0;
	private FontMetrics fontMetrics; // cache the font metrics.
	
	public TimeLinearInterpolatorView() {
		timeBarPos = leftInset;
        sorter = new Sorter() {
            public int compare(Object a, Object b) {
                return ((GraphPoint) a).x - ((GraphPoint) b).x < 0 ? -1 : 1;
            }
        };

        addMouseListener(new MouseAdapter() {
	    	// Decides which graph comes to the front. A point hit on a non-front graph loses if
	    	// the cursor also lies on a segment of the front graph z, and null is returned.
	    	// Otherwise the point's graph becomes front. With no point hit, the hit segment's
	    	// graph becomes front. Example: z = 0, point on graph 2 and segment on graph 0 gives
	    	// null and z stays 0.
	    	int[] bringLineForward(int[] pt, int j) {
	    		if (pt != null) {
	    			if (pt[1] != z) {
		    			if (j == z) {
		    				pt = null;
		    			}
		    			else {
			        		z = pt[1];
			        		repaint();
		    			}
	    			}
	    		}
	    		else {
	    			if (j >= 0 && j != z) {
	    				z = j;
		        		repaint();
	    			}
	    		}
	    		return pt;
			}
	    	
			public void mousePressed(MouseEvent e) {
                // Both hits are looked up first, so bringLineForward can let the front line win
                // over a point hidden beneath it.
                int[] pt 	= findPoint(e.getX(), e.getY());
                int[] gr 	= findGraph(e.getX(), e.getY());
                int j 		= gr == null ? -1 : gr[1];
	    		pt = bringLineForward(pt, j);

                // The popup trigger is tested on press and on release, because platforms differ on
                // which of the two events reports it.
                if (e.isPopupTrigger()) {
                    popup(e, pt, gr);
                }
                else if (pt != null) {
                    movingPoint = true;
                    iindex = pt[0];
                    jindex = pt[1];
                }
                else if (gr != null) {
					iindex = gr[0];
					jindex = gr[1];
                }
            }

            // A normal release makes one last adjustPoint call for a point drag, then clears the
            // selection and the tooltip position.
            public void mouseReleased(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    int[] pt 	= findPoint(e.getX(), e.getY());
                    int[] gr 	= findGraph(e.getX(), e.getY());
                    int j 		= gr == null ? -1 : gr[1];
		    		pt = bringLineForward(pt, j);
                    popup(e, pt, gr);
                }
                else {
                    if (movingPoint) {
                        adjustPoint(e);
                    }

                    movingPoint = false;
                    currentX 	= -1;
                    currentY 	= -1;
                    iindex 		= -1;
                    jindex 		= -1;
                }
            }
        });

        addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseDragged(MouseEvent e) {
                if (movingPoint) {
                    adjustPoint(e);
                }
                else {
                    dragLine(e);
                }
            }
            
			public void mouseMoved(MouseEvent e) {
				if (drawTimeBar) {
					// The x is clamped to the plot area and snapped to the grid, and the bar is
					// placed at the snapped value, so it always sits on a grid column.
					int x 		= Math.min(Math.max(leftInset, e.getX()), getWidth() - rightInset);
					curArg 		= roundX(getValueX(x));
					timeBarPos 	= getX(curArg);
					repaint();
					notifyObservers();
				}
			}
        });

        setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
        setPreferredSize(new Dimension(preferredWidth, preferredHeight));
	}
	
	public void setPositiveXLimit(double x) {
		maxArg = x;
		repaint();
	}
	
	public void setPositiveYLimit(double y) {
		maxValue	= y;
		repaint();
	}
	
    /**
     * Rebuilds points for every interpolator from their key sets, so edits not yet written back by
     * syncBack are discarded; refresh does the same.
     */
    public void addInterpolator(Interpolator interpol) {
    	super.addInterpolator(interpol);
		syncForward();
    }
	
	/**
	 * Evaluates each curve at the time-bar position through getValueAt.
	 */
	public double[] getCurValues() {
		double[] ret = new double[points.length];
		for (int i = 0; i < points.length; i++) {
			ret[i] = getValueAt(i, curArg);
		}
		return ret;
	}
	
	public String getCurArgString() {
		return TimeConversionUtils.getTimeString((int) curArg);
	}
    
    public Color[] getColors() {
		Color[] colors = new Color[points.length];
		for (int i = 0; i < points.length; i++) {
			colors[i] = getColor(i, points.length);
		}
		return colors;
    }
    
	public void allowDrawTimeBar(boolean status) {
		drawTimeBar = status;
	}
    
	public void allowSnapToGrid(boolean status) {
		snapToGrid = status;
	}
    
	public void allowDrawKeys(boolean status) {
		drawKeys = status;
	}
	
    public void addKeys() {
		addPoints();
    }
	
    public void reduceKeys() {
		deleteUnusedPoints();
    }

    public void bringGraphToFront(int index) {
		if (index != z) {
    		z = index;
        	repaint();
		}
    }    

    public void refresh() {
    	syncForward();
    }
    
	/**
	 * Writes the edited points into the key sets before the superclass check, so the check sees
	 * the current edits.
	 */
	public String canApply() {
		syncBack();
		return super.canApply();
	}
	
	public void setVertUnitsTitle(String title){
		vertUnitsTitle = title;
	}
	
	/**
	 * The local maxValue and maxArg shadow the fields. They start at 0 and 60, so the x limit is
	 * at least 120 and always one full 60-unit step beyond the largest rounded key arg. Example:
	 * largest arg 2700 gives (45 + 1) * 60 = 2760.
	 */
	protected void syncForward()	{			
		// initialize points
		points = new SortableVector[interpolators.size()];
		Iterator iter;
		Enumeration enumr = interpolators.elements();
        int count 		= 0;
        int maxValue	= 0;
        int maxArg		= 60;
		while (enumr.hasMoreElements()) {
			points[count] = new SortableVector();

			Interpolator interpol = (Interpolator) enumr.nextElement();
			for (iter = interpol.getKeySet().getIterator(); iter.hasNext();) {
				Key key = (Key) iter.next();
                points[count].insert(sorter, new GraphPoint(key.getArg(), key.getValue()));
                maxValue 	= Math.max(maxValue, Math.round(key.getValue()));
                maxArg 		= Math.max(maxArg, Math.round(key.getArg()));
			}
			count++;
		}
		setPositiveYLimit(maxValue);
		setPositiveXLimit(((maxArg / 60 + 1) * 60));
	}

	protected void syncBack() {
    	// Keys are replaced only when there is one point vector per interpolator. On a mismatch
    	// the error is logged and every key set stays unchanged.
    	if (points.length == interpolators.size()) {
			for (int i = 0; i < points.length; i++) {
				KeySet keys = ((Interpolator) interpolators.elementAt(i)).getKeySet();
				keys.removeAllKeys();
				for (int j = 0; j < points[i].size(); j++) {
					GraphPoint gp = (GraphPoint) points[i].elementAt(j);
					keys.addKey(new Key(gp.x, gp.y));
				}
			}
    	}
    	else {
    		String NL_ERR = "Data out of sync. in TimeLinearInterpolatorView.";
    		Log.general().error(NL_ERR);
    	}
	}

    protected void doPaint(Graphics g) 	{
        int width = getWidth();
        int height = getHeight();

		// set background 
        g.setColor(SystemColor.window);
        g.fillRect(0, 0, width, height);

        // draw axes
        if (fontMetrics == null) {
	        // The font metrics taken from the first Graphics are kept, and their font is set on
	        // every later paint.
	        fontMetrics = g.getFontMetrics(); // cache the font metrics the first time...
        }
        FontMetrics metrics = fontMetrics;
        g.setFont(metrics.getFont());
        g.setColor(SystemColor.textText);
        g.drawLine(leftInset, height - bottomInset, leftInset, topInset);
        g.drawLine(leftInset, height - bottomInset, width - rightInset, height - bottomInset);
        
        // draw x tics and labels
        String NL_WIDTH_TEMPLATE = "0 min 00 sec";
		// The number of x tics is how many labels of the template's width fit, then cut to 12, 6
		// or 3; counts from 0 to 3 stay as they are. Example: a 500-pixel plot and a 70-pixel
		// template give 7, reduced to 6 tics, one every maxArg / 6.
		int maxWidth 	= metrics.stringWidth(NL_WIDTH_TEMPLATE);
        int xTics 		= (width - leftInset - rightInset) / maxWidth;
        if (xTics > 12) {
			xTics = 12;
        }
        else if (xTics > 6) {
			xTics = 6;
        }
        else if (xTics > 3) {
			xTics = 3;
        }

        if (xTics > 0) {
	        for (int i = 0; i <= xTics; i ++) {
	            int x = getX(maxArg * i / xTics);
	            g.drawLine(x, height - bottomInset, x, height - bottomInset + 4);
	            String s = TimeConversionUtils.getTimeString((int)(maxArg * i / xTics));
	            g.drawString(s, x - metrics.stringWidth(s) / 2, height - bottomInset + 6 + metrics.getAscent());
	        }
        }
        
        // draw x axis title
        String xTitle = STR_TIME;
        g.drawString(xTitle, (width - rightInset + leftInset - metrics.stringWidth(xTitle)) / 2, height - metrics.getDescent() - 2);

        // draw y tics and labels
        int yTics 	= (height - topInset - bottomInset) / (metrics.getHeight() * 2);
        int incr 	= 1;
		if ((double)maxValue < (double)yTics) {
			incr = 1;
		}
		else if ((double)maxValue / (double)yTics < 5.0) {
			incr = 5;
		}
		else if ((double)maxValue / (double)yTics < 10.0) {
			incr = 10;
		}
		else if ((double)maxValue / (double)yTics < 20.0) {
			incr = 20;
		}
		else {
			incr = 100;
		}

        for (int i = 0; i <= (int)maxValue; i += incr) {
            int y = getY(i);
            g.drawLine(leftInset - 4, y, leftInset, y);
            String s = String.valueOf(i);
            g.drawString(s, leftInset - metrics.stringWidth(s) - 6, y + metrics.getAscent() / 2);
        }

        // draw y axis title
        g.drawString(vertAxisName, Math.max(10, leftInset - metrics.stringWidth(vertAxisName) / 2), (topInset + metrics.getAscent()) / 2);
        
        // draw graphs and end lines
        g.setColor(SystemColor.textText);
        // Runs j % n over z + 1 … z + n, so graph z is drawn last and stays on top. Example: n = 3
        // and z = 1 draw graphs 2, 0, 1.
        for (int j = z + 1; j < points.length + z + 1; j++) {
            GraphPoint gp0 = null;
            // Enumerates a copy of the vector, so the enumeration walks a fixed snapshot of the
            // points.
            Enumeration en = ((Vector) points[j % points.length].clone()).elements();
            g.setColor(getColor(j % points.length, points.length));
            while (en.hasMoreElements()) {
                GraphPoint gp1 	= (GraphPoint) en.nextElement();
                // Values above the y limit are drawn clamped to the top of the axis.
                if (gp1.y > maxValue) {
					gp1 = new GraphPoint(gp1.x, maxValue);
                }
                int x1 	 	= getX(gp1.x);
                // For the first point gp0 is null, so only its box is drawn, as a zero-length
                // line.
                int x0 		= gp0 == null ? x1 : getX(gp0.x);
                int y1 		= getY(gp1.y);
                int y0 		= gp0 == null ? y1 : getY(gp0.y);

                g.drawLine(x0, y0, x1, y1);
                g.drawRect(x0 - 2, y0 - 2, 5, 5);
                gp0 = gp1;
            }
            // Extends the curve flat from its last point to the right edge, matching the flat
            // final segment that getPoints and getValueAt assume.
            if (gp0 != null) {
                int x 	= getX(gp0.x);
                int y 	= getY(gp0.y);
                g.drawLine(x, y, width - rightInset, y);
                g.drawRect(x - 2, y - 2, 5, 5);
            }
        }

        // draw time bar
        if (drawTimeBar) {
            g.setColor(SystemColor.window.darker());
	        g.drawLine(timeBarPos, topInset, timeBarPos, height - bottomInset);
	    }
         
		// draw value tooltip
        g.setColor(SystemColor.textText);
        if (currentX > 0 && currentX < width && currentY > 0 && currentY < height && iindex >= 0 && jindex >= 0) {
        	String NL_AT = " at ";
            // Shows the selected point's value and its grid-snapped time.
            String s = String.valueOf((int) getYAt(iindex, jindex)) + " " + vertUnitsTitle + NL_AT + TimeConversionUtils.getTimeString(roundX(getXAt(iindex, jindex)));
            int w = metrics.stringWidth(s);
            int h = metrics.getHeight();
            g.setColor(SystemColor.info);
            // The tooltip flips to the left of the cursor when it would run past the right edge.
            int x0 = currentX + w < width ? currentX + 1 : currentX - w - 1;
            g.fillRect(x0, currentY - h - 1, w + 4, h);
            g.setColor(SystemColor.textText);
            g.drawRect(x0, currentY - h - 1, w + 4, h);
            g.drawString(s, x0 + 2, currentY - metrics.getDescent() - 1);
        }
    }

    /**
     * The first point stays pinned at x = 0. Any other point is clamped to 2 time units inside its
     * neighbours, so the sort order holds; getXAt returns maxArg past the last point. Example:
     * neighbours at 300 and 600 with the mouse at 650 give x = 598. y is rounded to the nearest
     * whole number.
     */
    private void adjustPoint(MouseEvent e) {
        if (iindex >= 0 && jindex >= 0 && points.length > jindex && points[jindex].size() > iindex) {
			currentX = e.getX();
			currentY = e.getY();
			double x = iindex == 0 ? 0 : Math.max(Math.min(getValueX(currentX), getXAt(iindex + 1, jindex) - 2), getXAt(iindex - 1, jindex) + 2);
			double y = (int)(getValueY(currentY) + 0.5);
			
			points[jindex].setElementAt(new GraphPoint(x, y), iindex);
			repaint();
        }
    }

    /**
     * r is the rounded vertical distance from the mouse to the line through the segment's two
     * ends, and both ends move by r only if both stay within 0…maxValue. Example: segment
     * (0,2)-(300,4) with the mouse at (150,6) finds 3 on the line, so r = 3 and the ends become
     * (0,5) and (300,7). A vertical segment keeps r at 0 and never moves.
     */
    private void dragLine(MouseEvent e) {
        if (iindex >= 0 && jindex >= 0 && points.length > jindex && points[jindex].size() > iindex) {
            double x 		= getValueX(e.getX());
            double y 		= getValueY(e.getY());
            double[] p 		= getPoints(iindex, jindex);
            long r 			= 0;

            if (!GraphPointUtil.equal(p[2], p[0])) {
                double a 	= (p[3] - p[1]) / (p[2] - p[0]);
                double b 	= p[1] - a * p[0];
                r 			= Math.round(y - a * x - b);
            }
            
            if (r != 0 && p[1] + r >= 0 && p[1] + r <= maxValue && p[3] + r >= 0 && p[3] + r <= maxValue) {
                points[jindex].setElementAt(new GraphPoint(p[0], p[1] + r), iindex);

                // The last point's segment ends at a synthetic point at maxArg, so only the point
                // itself is moved.
                if (iindex < points[jindex].size() - 1) {
                    points[jindex].setElementAt(new GraphPoint(p[2], p[3] + r), iindex + 1);
                }
                repaint();
            }
        }
    }

    /**
     * Searches graphs front first: j runs from n + z down to z + 1, giving j % n = z, z - 1, …
     * Example: n = 3 and z = 1 search graphs 1, 0, 2, the reverse of the drawing order. Returns
     * {point index, graph index} for the first point within err pixels.
     */
    private int[] findPoint(int x, int y) {
        for (int j = points.length + z; j > z; j--) {
        	int j0 = j % points.length;
            for (int i = 0; i < points[j0].size(); i++) {
                GraphPoint gp = (GraphPoint) points[j0].elementAt(i);
                if ((getX(gp.x) - x) * (getX(gp.x) - x) + (getY(gp.y) - y) * (getY(gp.y) - y) <= err * err) {
                    return new int[] { i, j0 };
                }
            }
        }
        return null;
    }

    /**
     * Same front-first search over segments in pixel space, with the last point's segment running
     * flat to the right edge. Returns {index of the segment's first point, graph index}.
     */
    private int[] findGraph(int x, int y) {
        int width 		= getWidth();
        int height 		= getHeight();
        double xScale 	= (width - leftInset - rightInset) / maxArg;
        double yScale 	= (height - topInset - bottomInset) / maxValue;

        for (int j = points.length + z; j > z; j--) {
        	int j0 = j % points.length;

            for (int i = 0; i < points[j0].size(); i++) {
                GraphPoint gp0 	= (GraphPoint) points[j0].elementAt(i);
				GraphPoint gp1 	= null;
				
				if (i < points[j0].size() - 1) {
					gp1 =  (GraphPoint)points[j0].elementAt(i + 1);
				}
                
                double x0 		= leftInset + xScale * gp0.x;
                double x1 		= gp1 == null ? width - rightInset : leftInset + xScale * gp1.x;
                double y0 		= (double)(height - topInset) - yScale * gp0.y;
                double y1 		= gp1 == null ? y0 : (double)(height - topInset) - yScale * gp1.y;

                if (isPointBetween(x, y, x0, y0, x1, y1)) {
                    return new int[] { i, j0 };
                }
            }
        }
        return null;
    }

    /**
     * Vertical and horizontal segments use a tolerance of err across the segment plus a range
     * check along it. Sloped segments use a band of vertical half-width err * sqrt(a² + 1), which
     * is a perpendicular distance of err. b0 and b1 define the perpendiculars y = b - x / a
     * through the two ends, and y must also lie between them at x, which keeps the hit inside the
     * segment's extent.
     */
    private boolean isPointBetween(double x, double y, double x0, double y0, double x1, double y1) {
        boolean ret = false;
		
		if (Math.round(x0) == Math.round(x1)) {
			ret = Math.abs(x - x0) <= err && ((y0 <= y && y <= y1) || (y0 >= y && y >= y1));
		}
		else if (Math.round(y0) == Math.round(y1)) {
			ret = Math.abs(y - y0) <= err && ((x0 <= x && x <= x1) || (x0 >= x && x >= x1));
		}
		else if (Math.abs(y1 - y0) > Double.MIN_VALUE && Math.abs(x1 - x0) > Double.MIN_VALUE) {
			double a = (y1 - y0) / (x1 - x0);
			if (Math.abs(a) < Double.MIN_VALUE) {
				a = Double.MIN_VALUE;
			}
			double b = y0 - a * x0;
			double r0 = err * Math.sqrt(a * a + 1);
			double b0 = y0 + x0 / a;
			double b1 = y1 + x1 / a;
            double bottom = a * x + b - r0;
            double top = a * x + b + r0;
            double left = Math.min(b0 - x / a, b1 - x / a);
			double right = Math.max(b0 - x / a, b1 - x / a);
			ret = bottom <= y && y <= top && left <= y && y <= right;
		}
		
		return ret;
    }

    /**
     * Reports whether moving the selected point to (x, y) would make either of its two adjacent
     * segments cross any segment of the neighbouring graphs jindex - 1 and jindex + 1. An invalid
     * selection or a single graph counts as inside.
     */
    private boolean isInsideLimits(double x, double y) {
        if (jindex >= 0 && jindex < points.length && iindex >= 0 && iindex < points[jindex].size()) {
            if (jindex == 0) {
                // If the first graph line moves avoid intersections with second graph line.
                if (jindex == points.length - 1) {
                    return true;
                }
                
				double[] p0 = iindex == 0 ? null : getPoints(iindex - 1, jindex);
				double[] p1 = getPoints(iindex, jindex);

                for (int i = 0; i < points[jindex + 1].size(); i++) {
                    double[] p2 = getPoints(i, jindex + 1);
                    if ((p0 != null && doLinesCross(p0[0], p0[1], x, y, p2[0], p2[1], p2[2], p2[3])) || doLinesCross(x, y, p1[2], p1[3], p2[0], p2[1], p2[2], p2[3])) {
                        return false;
                    }
                }
                return true;
            }
            else if (jindex == points.length - 1) {
                // If the last graph line moves avoid intersections with previous line.
				double[] p0 = iindex == 0 ? null : getPoints(iindex - 1, jindex);
				double[] p1 = getPoints(iindex, jindex);

                for (int i = 0; i < points[jindex - 1].size(); i++) {
                    double[] p2 = getPoints(i, jindex - 1);
                    if ((p0 != null && doLinesCross(p0[0], p0[1], x, y, p2[0], p2[1], p2[2], p2[3])) || doLinesCross(x, y, p1[2], p1[3], p2[0], p2[1], p2[2], p2[3])) {
                        return false;
                    }
                }
                return true;
            }
            else {
                // The other lines must not intersect neighbor graphs.
                double[] p0 = iindex == 0 ? null : getPoints(iindex - 1, jindex);
                double[] p1 = getPoints(iindex, jindex);

                for (int i = 0; i < points[jindex - 1].size(); i++) {
                    double[] p2 = getPoints(i, jindex - 1);
                    if ((p0 != null && doLinesCross(p0[0], p0[1], x, y, p2[0], p2[1], p2[2], p2[3])) || doLinesCross(x, y, p1[2], p1[3], p2[0], p2[1], p2[2], p2[3])) {
                        return false;
                    }
                }

                for (int i = 0; i < points[jindex + 1].size(); i++) {
                    double[] p2 = getPoints(i, jindex + 1);
                    if ((p0 != null && doLinesCross(p0[0], p0[1], x, y, p2[0], p2[1], p2[2], p2[3])) || doLinesCross(x, y, p1[2], p1[3], p2[0], p2[1], p2[2], p2[3])) {
                        return false;
                    }
                }
                return true;
            }
        }
        else {
            return true;
        }
    }

    /**
     * Tests for a crossing strictly inside both segments. Both segments are first ordered by x,
     * and the test gives up early when their x ranges do not overlap or one lies wholly above or
     * below the other. Touching ends and parallel or collinear segments count as not crossing.
     * Example: (0,0)-(2,2) and (0,2)-(2,0) give a1 = 1, b1 = 0, a2 = -1, b2 = 2, so x = 1 lies
     * inside both and the result is true.
     */
    private boolean doLinesCross(double x1, double y1, double x2, double y2, double x3, double y3, double x4, double y4) {
        double tmp;

        // Order lines so that first x is the less one.
        if (x1 > x2) {
            tmp = x1;
            x1 	= x2;
            x2 	= tmp;

            tmp = y1;
            y1 	= y2;
            y2 	= tmp;
        }

        if (x3 > x4) {
            tmp = x3;
            x3 	= x4;
            x4 	= tmp;

            tmp = y3;
            y3	= y4;
            y4 	= tmp;
        }

        if (x1 >= x4 || x3 >= x2) {
            // Lines intersection is impossible - return false (no intersection)
            return false;
        }
        else if (y1 <= y3 && y1 <= y4 && y2 <= y3 && y2 <= y4) {
            return false;
        }
        else if (y1 >= y3 && y1 >= y4 && y2 >= y3 && y2 >= y4) {
            return false;
        }
        else {
            // Compute the intersection from the line equations, handling vertical lines separately.
            if (GraphPointUtil.equal(x1, x2)) { // First line is vertical
                if (GraphPointUtil.equal(x3, x4)) {
                    // Both lines are vertical - one on another - no intersection.
                    return false;
                }
				else {
                    // Second graph is a general line
                    double a2 	= (y4 - y3) / (x4 - x3);
                    double b2 	= y3 - a2 * x3;
                    double y 	= a2 * x1 + b2;

                    if ((y1 < y && y < y2) || (y1 > y && y > y2)) {
                        return true;
                    }
					else {
                        return false;
                    }
                }
            }
			else if (GraphPointUtil.equal(x3, x4)) { // Second line is vertical
                // First graph is a general line
                double a1 	= (y2 - y1) / (x2 - x1);
                double b1 	= y1 - a1 * x1;
                double y 	= a1 * x3 + b1;

                if ((y3 < y && y < y4) || (y3 > y && y > y4)) {
                    return true;
                }
				else {
                    return false;
                }
            }
			else { // both lines has general forms
	            // y = a*x + b

                // First graph
                double a1 	= (y2 - y1) / (x2 - x1);
                double b1 	= y1 - a1 * x1;
    
                // Second graph
                double a2 	= (y4 - y3) / (x4 - x3);
                double b2 	= y3 - a2 * x3;
    
                if (GraphPointUtil.equal(a1, a2)) {
                    return false;
                }
    
                double x = (b2 - b1) / (a1 - a2);
    
                if (x1 < x && x < x2 && x3 < x && x < x4) {
                    return true;
                }
				else {
                    return false;
                }
            }
        }
    }

    // Returns the two end points of the i-th segment of graph j.
    private double[] getPoints(int i, int j) {
        GraphPoint gp0 	= (GraphPoint) points[j].elementAt(i);
        GraphPoint gp1 	= null;
        
        if (i < points[j].size() - 1) {
	        gp1 = (GraphPoint) points[j].elementAt(i + 1);
        }
        
        double[] p 	= new double[4];
        p[0] 		= gp0.x;
        p[1] 		= gp0.y;
        // The last point has no successor, so its segment runs flat to maxArg at its own y.
        p[2] 		= gp1 == null ? maxArg : gp1.x;
        p[3] 		= gp1 == null ? p[1] : gp1.y;
        return p;
    }

    /**
     * Linear value of graph j at time x. Before the first point it returns the first y. At a
     * vertical step, where two points share x, it returns the larger y. Between points it
     * interpolates, and past the end it returns the last y. Example: (0,2),(300,4) at x = 150
     * gives a = 2/300, b = 2, result 3. An empty graph returns 0.
     */
    double getValueAt(int j, double x) {
        for (int i = 0; i < points[j].size(); i++) {
            double[] p = getPoints(i, j);

            if (i == 0 && x < p[0]) {
                return p[1];
            }
			      else if (GraphPointUtil.equal(x, p[0])) {
                if (GraphPointUtil.equal(x, p[2])) { // Point in both upper and under lines.
					return Math.max(p[1], p[3]);
				}
				else {
					return p[1];
				}
            }
			      else if (GraphPointUtil.equal(x, p[2])) {
                return p[3];
            }
			else if (p[0] < x && x < p[2]) {
				double a 	= (p[3] - p[1]) / (p[2] - p[0]);
				double b 	= p[1] - a * p[0];
				return a * x + b;
            }
			else if (i == points[j].size() - 1 && x > p[2]) {
				return p[3];
			}
		}
		return 0;
    }
	
    /**
     * Offers one of three menus. A hit point other than the first gets "remove". A hit segment
     * that is not vertical on the grid gets "add point" at the grid-snapped cursor position. Every
     * other case, including a hit on a first point, falls through to "save graph".
     */
    protected void popup(MouseEvent e, final int[] pt, final int[] gr) {
        if (pt != null) {
            if (pt[0] > 0) {
				// popup menu to remove point
              	JPopupMenu menu = new JPopupMenu();
				JMenuItem item 	= new JMenuItem(STR_REMOVE_POINT);
                item.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // pt holds the indices from when the menu was built, and the removed point
                        // is never index 0, so pt[0] - 1 is a valid predecessor.
                        GraphPoint gp = (GraphPoint) points[pt[1]].elementAt(pt[0]);

                        points[pt[1]].removeElementAt(pt[0]);
                        points[pt[1]].trimToSize();

                        GraphPoint gp1 	= (GraphPoint) points[pt[1]].elementAt(pt[0] - 1);
                        iindex 			= pt[0] - 1;
                        jindex 			= pt[1];
                        repaint();

                        iindex = -1;
                        jindex = -1;
                    }
                });
                menu.add(item);
                PopupUtil.show(menu, this, e.getX(), e.getY()); 
                return;
            }
        }
        else if (gr != null) {
            double x	= roundX(getValueX(e.getX()));
            double y 	= Math.round(getValueY(e.getY()));
	
			GraphPoint gp0 = (GraphPoint)points[gr[1]].elementAt(gr[0]);
			GraphPoint gp1 = gr[0] < points[gr[1]].size() - 1 ? (GraphPoint) points[gr[1]].elementAt(gr[0] + 1) : null;
			// Adding is offered on the last, flat segment or when the segment's two ends snap to
			// different grid columns.
			if (gp1 == null || roundX(gp0.x) != roundX(gp1.x)) {
	            final GraphPoint gp 	= new GraphPoint(x, y);
	            JPopupMenu menu 		= new JPopupMenu();
	            JMenuItem item 			= new JMenuItem(STR_ADD_POINT);
	            item.addActionListener(new ActionListener() {
	                public void actionPerformed(ActionEvent e) {
	                    points[gr[1]].insert(sorter, gp);
	                    repaint();
	                }
	            });
	            menu.add(item);
	            PopupUtil.show(menu, this, e.getX(), e.getY()); 
	            return;
			}
        }

        JPopupMenu menu = new JPopupMenu();
        JMenuItem item 	= new JMenuItem(STR_SAVE_GRAPH);
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    ImageUtil.saveGIF(TimeLinearInterpolatorView.this);
                }
                catch (AWTException e1) {
                    Log.general().error(e1);
                }
                catch (IOException e2) {
                    Log.general().error(e2);
                }
            }
        });
        menu.add(item);
        PopupUtil.show(menu, this, e.getX(), e.getY());
    }
	
	/**
	 * Graphs with at most 15 points get a midpoint inserted in every segment: snapped x and
	 * rounded y, flat to maxArg after the last point. Example: (0,2),(300,4) gains (150,3). The
	 * loop reads a copy, so insertions do not shift the indices being read.
	 */
	private void addPoints() {
        for (int j = 0; j < points.length; j++) {
            Vector v = (Vector) points[j].clone();
            if (v.size() <= 15) {
				for (int i = 0; i < v.size(); i++) {
	                GraphPoint gp0 	= (GraphPoint) v.elementAt(i);
	                GraphPoint gp1 	= i < v.size() - 1 ? (GraphPoint) v.elementAt(i + 1) : null;
	                double x2 		= roundX(((gp1 == null ? maxArg : gp1.x) + gp0.x) / 2);
	                double y2 		= gp1 == null ? gp0.y : Math.round((gp1.y + gp0.y) / 2);
					
	                if (!GraphPointUtil.equal(x2, roundX(gp0.x))) {												// skip midpoints that fall on the same grid step as gp0
	                	GraphPoint gp2 = new GraphPoint(x2, y2);
	                    points[j].insert(sorter, gp2);
	                }
				}
			}
        }
        repaint();
	}
	
	/**
	 * Walks each graph from the end down to index 1, so the first point is always kept, and a
	 * removal only shifts points already visited. Each iteration re-checks which point is last, so
	 * (0,5),(100,5),(200,5) loses 200 and then 100.
	 */
	private void deleteUnusedPoints() {
        for (int j = 0; j < points.length; j++) {
            for (int i = points[j].size() - 1; i >= 1; i--) {
                GraphPoint gp1 	= (GraphPoint) points[j].elementAt(i - 1);
                GraphPoint gp 	= (GraphPoint) points[j].elementAt(i);
                if (i == points[j].size() - 1)	{
                    if (GraphPointUtil.equal(gp1.y, gp.y)) {
                        points[j].removeElementAt(i);
                    }
                }
				else {
                    GraphPoint gp2 = (GraphPoint) points[j].elementAt(i + 1);

                    // A middle point is removed when its neighbours share x, or when it lies
                    // within r of the line through them, where r is the value covered by one
                    // pixel. Example: maxValue 10 over 300 pixels gives r ≈ 0.033, so (100,1)
                    // between (0,0) and (200,2) is removed.
                    if (GraphPointUtil.equal(gp1.x, gp2.x)) {
                        points[j].removeElementAt(i);
                    }
					else {
                        double a 	= (gp2.y - gp1.y) / (gp2.x - gp1.x);
                        double b 	= gp1.y - a * gp1.x;
                        double r 	= maxValue / (getHeight() - topInset - bottomInset);		// round off error 1 pixel.
                        if (a * gp.x + b - r <= gp.y && gp.y <= a * gp.x + b + r) {
                            points[j].removeElementAt(i);
                        }
                    }
				}
			}
		}
		repaint();
	}
    
	public Color getColor(int i) {
		// Returns null for indices outside the interpolators.
		if (i >= 0 && i < interpolators.size()) {
        	return getColor(i % points.length, points.length);
		}
		else {
			return null;
		}
	}
	
	// An implementer may override this.
    protected Color getColor(int i, int n) {
        if (n <= 0 || i < 0 || i > n) {
        	return Color.black;
        }
		
        float h = (float) i / (float) n;		// uniformly spaced hues.
        float s = 1.0f;							// consistent saturation.
        float b = 0.8f - 0.4f * (h - 0.5f) * (h- 0.5f);
        return Color.getHSBColor(h, s, b);
    }
	
    /**
     * Snaps x to the grid before scaling, so points are drawn on grid columns even when their
     * stored x is not snapped.
     */
    private int getX(double x) {
        int width = getWidth();
        double xScale = (width - leftInset - rightInset) / maxArg;
        return leftInset + (int)(roundX(x) * xScale);
    }

    private int roundX(double x) {
		// The step is maxArg / 60, truncated; x is rounded and then truncated to a multiple of the
		// step. Example: maxArg 2760 gives step 46, so 100 maps to 92.
		int dx = ((int)maxArg / 60);
		return dx * ((int)Math.round(x) / dx);
    }

    private int getY(double y) {
        int height = getHeight();
        double yScale = (height - topInset - bottomInset) / maxValue;
        return height - topInset - (int)(y * yScale);
    }

    /**
     * Inverse of getX without snapping, clamped to 0…maxArg.
     */
    private double getValueX(int x) {
        int width = getWidth();
        double xScale = (width - leftInset - rightInset) / (double)maxArg;
        return Math.max(0, Math.min((x - leftInset) / xScale, maxArg));
    }

    /**
     * Inverse of getY, clamped to 0…maxValue.
     */
    private double getValueY(int y) {
        int height = getHeight();
        double yScale = (double)(height - topInset - bottomInset) / (double)maxValue;
        return Math.max(0, Math.min((height - topInset - y) / yScale, maxValue));
    }

    /**
     * Out-of-range indices give the ends of the time axis, 0 and maxArg, which adjustPoint uses as
     * bounds for the first and last points.
     */
    private double getXAt(int i, int j) {
        if (i < 0) {
            return 0;
        }
        else if (i >= points[j].size()) {
            return maxArg;
        }
        else {
            return ((GraphPoint) points[j].elementAt(i)).x;
        }
    }

    private double getYAt(int i, int j) {
        if (i < 0) {
            return 0;
        }
        else if (i >= points[j].size()) {
            return 0;
        }
        else {
            return ((GraphPoint)points[j].elementAt(i)).y;
        }
    }
	
	/**
	 * Builds three curves with ten keys 300 time units apart and slopes 1, 0.5 and 0.25. Each
	 * addInterpolator call re-syncs, and after the third the limits are 9 and 2760.
	 */
	public static TimeLinearInterpolatorView buildSampleView() {
		String NL_INSTANCE_PROFILE 	= "Instance profile";
		String NL_USER1_PROFILE 	= "User1 profile";
		String NL_USER2_PROFILE 	= "User2 profile";
		String NL_NUMBER_OF_AGENTS 	= "Number of Agents";
		String NL_AGENTS 			= "agents";
	
		KeySet keys1 = new KeySet();
		for (int i = 0; i < 10; i++) {
			keys1.addKey(new Key(i * 300, i));
		}
		Interpolator i1		= new LinearInterpolator(NL_INSTANCE_PROFILE, keys1);
		
		KeySet keys2 = new KeySet();
		for (int i = 0; i < 10; i++) {
			keys2.addKey(new Key(i * 300, i * .5));
		}
		Interpolator i2		= new LinearInterpolator(NL_USER1_PROFILE, keys2);
		
		KeySet keys3 = new KeySet();
		for (int i = 0; i < 10; i++) {
			keys3.addKey(new Key(i * 300, i * .25));
		}
		Interpolator i3		= new LinearInterpolator(NL_USER2_PROFILE, keys3);
		
		TimeLinearInterpolatorView view = new TimeLinearInterpolatorView();
		view.addInterpolator(i1);
		view.addInterpolator(i2);
		view.addInterpolator(i3);
		view.setVertAxisName(NL_NUMBER_OF_AGENTS);
		view.setVertUnitsTitle(NL_AGENTS);
		return view;
	}
	
	public static void main(String[] args) {
		final TimeLinearInterpolatorView view = buildSampleView();
		String NL_TITLE = "TimeLinearInterpolatorView test";
		JFrame frame = new JFrame(NL_TITLE);
		frame.getContentPane().add(view);
		frame.setSize(600, 500);
		frame.show();
		frame.addWindowListener(
			new WindowAdapter() {
				// apply() is called before exiting, so the edits reach the interpolators on close.
				public void windowClosing(WindowEvent e) {
					view.apply();
					System.exit(0);
				}
			}
		);
	}
}
