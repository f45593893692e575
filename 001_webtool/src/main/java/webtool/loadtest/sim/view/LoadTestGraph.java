/*
 * Draws load test results as a line chart on top of ProgressGraph and builds its popup menu and
 * hover tooltips. The constructors pass either a series count and point count or ready-made point
 * vectors to the base class, then init sets the drawing flags and picks a color for each series by
 * matching its name against the GraphTitles constants. Menu items and a parent PopupMenuChainLink
 * are supplied through setters, and popup shows nothing until that link is set. popupGraphPoint
 * and popupHit build HTML tooltips for a hovered point or output, turning elapsed offsets into
 * system times using the run's start time.
 */
package webtool.loadtest.sim.view;

import com.ellelia.gui.PopupUtil;
import com.ellelia.gui.ProgressGraph;
import com.ellelia.simulator.TimeConstants;
import com.ellelia.simulator.api.output.InputDescriptor;
import com.ellelia.simulator.api.output.SingleOutput;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.simulator.output.SystemTimeFormat;
import com.ellelia.simulator.output.raw.SingleOutputNameResolver;
import com.ellelia.simulator.view.PopupMenuChainLink;
import com.ellelia.util.GraphPoint;
import com.ellelia.util.SortableVector;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import webtool.loadtest.sim.LoadTestSingleOutput;

public class LoadTestGraph extends ProgressGraph implements TimeConstants, GraphTitles {

	protected javax.swing.JMenuItem	showDetails;
	
	protected javax.swing.JMenuItem	zoom;
	protected javax.swing.JMenuItem	original;
	protected javax.swing.JMenuItem	hits;
	protected javax.swing.JMenuItem	hitErrors;
	protected PopupMenuChainLink	parentPopupMenuLink;

    protected SystemTimeFormat systemTimeFormat = new SystemTimeFormat();
    
    /**
     * Series names, used only to choose default colors; the Vector[] constructor without names
     * stores an empty array here.
     */
    private String[] pNames;
    
	public LoadTestGraph(AbstractProgressView parent, String[] pNames, int nPoints) {
		super(pNames.length, nPoints);
		init(parent, pNames);
	}
	
	public LoadTestGraph(AbstractProgressView parent, Vector[] points) {
		// With no names, setDefaultColors falls back to hue-spread colors for every series.
		this(parent, new String[]{}, points);
	}
	
	public LoadTestGraph(AbstractProgressView parent, String[] pNames, Vector[] points) {
		super(points);
		init(parent, pNames);
	}

	/**
	 * Runs after the base constructor, so defaultColor is already sized to the series count when
	 * the colors are assigned.
	 */
	protected void init(AbstractProgressView parent, String[] pNames) {
		this.thickLine = true;
		this.highlightSelection = true;
		this.legendRenderMode = 0;
		this.pNames = pNames;
		setDefaultColors();
	}
	
	public String[] getGraphNames() {
		return pNames;
	}

	protected void setDefaultColors() {
		for (int i = 0; i < defaultColor.length; i++) {
			
			// Names are used only when their count equals the number of colors. Otherwise series i
			// gets hue (i+1)/n: with 4 series that gives 0.25, 0.5, 0.75 and 1.0, and a hue of 1.0
			// shows as the same red as 0.
			if (pNames == null || pNames.length != defaultColor.length) {
				float h = (float) (i + 1) / (float) (defaultColor.length);
				defaultColor[i] = Color.getHSBColor(h, 1.0f, brightness);
				continue;
			}

			// These checks are substring matches tried in order, so a name that contains several
			// constants gets the color of the first one matched. Within the completed series,
			// "Verified" selects the brown shade.
			if (pNames[i].indexOf(PARAM_TESTS_COMPLETED) >= 0) {
				
				if (pNames[i].indexOf("Verified") >= 0) {
					defaultColor[i] = new Color(204, 102, 0);
				} else {
					defaultColor[i] = Color.green.darker();
				}
				
			} else if (pNames[i].indexOf(PARAM_TESTS_STARTED) >= 0) {
				defaultColor[i] = Color.cyan.darker();
				
			} else if (pNames[i].indexOf(PARAM_TESTS_ERRORS) >= 0) {
				defaultColor[i] = Color.red;
				
			} else if (pNames[i].indexOf(PARAM_VIRT_USERS) >= 0) {
				defaultColor[i] = Color.magenta.darker();
				
			} else if (pNames[i].indexOf(PARAM_AVG_TIME) >= 0) {
				defaultColor[i] = Color.gray;

			} else if (pNames[i].indexOf(PARAM_MAX_TIME) >= 0) {
				defaultColor[i] = Color.orange;
				
			} else if (pNames[i].indexOf(PARAM_MIN_TIME) >= 0) {
				defaultColor[i] = Color.blue;

			} else if (HIT_SUCCESS.equals(pNames[i])) {
				defaultColor[i] = getHitPointDefaultColor(new GraphPoint(0, 0, true));
				
			} else if (HIT_FAILURE.equals(pNames[i])) {
				defaultColor[i] = getHitPointDefaultColor(new GraphPoint(0, 0, false));
				
			} else if (HIT_UNVERIFIED.equals(pNames[i])) {
				// The two-argument GraphPoint is marked unverified so that it maps to gray
				// whatever its success flag is.
				GraphPoint gp = new GraphPoint(0, 0);
				gp.verified = false;
				defaultColor[i] = getHitPointDefaultColor(gp);
				
			} else if (TRANSACTION_SUCCESS.equals(pNames[i])) {
				defaultColor[i] = getHitPointDefaultColor(new GraphPoint(0, 0, true));
				
			} else if (TRANSACTION_FAILURE.equals(pNames[i])) {
				defaultColor[i] = getHitPointDefaultColor(new GraphPoint(0, 0, false));
				
			} else if (TRANSACTION_UNVERIFIED.equals(pNames[i])) {
				GraphPoint gp = new GraphPoint(0, 0);
				gp.verified = false;
				defaultColor[i] = getHitPointDefaultColor(gp);
				
			} else {
				float h = (float) (i + 1) / (float) (defaultColor.length);
				defaultColor[i] = Color.getHSBColor(h, 1.0f, brightness);
			}
		}
	}

	/**
	 * Returns the series color for every hit and ignores the point's own outcome.
	 */
	protected Color getHitPointColor(GraphPoint gp, int graphIndex) {
		return getColor(graphIndex);
	}
	
	/**
	 * An unverified point is gray whatever its outcome; a verified one is dark green on success
	 * and red on failure.
	 */
	protected Color getHitPointDefaultColor(GraphPoint gp) {
		
		Color color = gp.success ? Color.green.darker() : Color.red;
		color = gp.verified ? color : Color.gray;
		return color;
	}

	public void setZoomPopupMenu(javax.swing.JMenuItem item) {
		this.zoom = item;
	}

	public void setOriginalPopupMenu(javax.swing.JMenuItem item) {
		this.original = item;
	}

	public void setDetailsPopupMenu(javax.swing.JMenuItem item) {
		this.showDetails = item;
	}

	public void setHitsPopupMenu(javax.swing.JMenuItem item) {
		this.hits = item;
	}
	public void setHitErrorsPopupMenu(JMenuItem item) {
		hitErrors = item;
	}

	/**
	 * Builds on the parent link's menu. "Original" is always added. A type 2 selection adds zoom
	 * plus the hit items, a type 0 selection adds the hit items or else details, and with no
	 * selection details appears only when no hits item was set. hitErrors is added whenever hits
	 * is non-null, so both should be set together.
	 */
	public void popup(MouseEvent event) {
		if(parentPopupMenuLink != null) {
			javax.swing.JPopupMenu popup = parentPopupMenuLink.getPopupMenu(null);
			popup.addSeparator();
			popup.add(original);
			if(getSelectionBounds() != null) {
				if(getSelectionType() == 2) {
					popup.add(zoom);
					if (hits != null) {
						popup.add(hits);
						popup.add(hitErrors);
					}
				} else if (getSelectionType() == 0) {
					if (hits != null) {
						popup.add(hits);
						popup.add(hitErrors);
					} else {
						popup.add(showDetails);
					}
				}
			} else if (hits == null) {
				popup.add(showDetails);
			}
			popup.addSeparator();
			addSavePopup(popup);
			if(popup != null)
				PopupUtil.show(popup, this, event.getX(), event.getY());
			else
				super.popup(event); 
		}
	}
	
	public void popupGraphPoint(Vector<GraphPoint> points, Vector<String> pointTitles, SimulationOutput output) {
		
		// Only the first point supplies the shown values; any further points only add the
		// "multiple" note.
		GraphPoint gp = (GraphPoint)points.elementAt(0);

		DecimalFormat valueFormat = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
		// Rounds by formatting and parsing back, so 3.14159 becomes 3.14. Locale.US forces '.' as
		// the decimal separator, which Double.valueOf needs to parse the text.
		double value = Double.valueOf(valueFormat.format(gp.y));
		
		DecimalFormat timeFormat = new DecimalFormat("#.###", new DecimalFormatSymbols(Locale.US));
		double runTime = Double.valueOf(timeFormat.format(gp.x));

		// gp.x is elapsed seconds. The cast applies before the multiplication, so fractional
		// seconds are dropped: 12.7 becomes 12000 ms past the start time.
		Date gpLocalTime = new Date(output.getDescriptor().getStartTime().getTime() + ((long)gp.x*1000));
		
		final String NL_HTML_TABLE_OPEN = "<HTML><TABLE>";
		final String NL_HTML_CLOSE      = "</HTML>";
		final String NL_TABLE_CLOSE     = "</TABLE>";
		final String NL_TD_TR_OPEN      = "<TR><TD><B>";
		final String NL_TD_TR_CLOSE     = "</TD></TR>";
		final String NL_TD_CLOSE_TD     = ":</B></TD><TD>";
		final String NL_ELAPSED_TIME    = "Elapsed Time (sec)";
		final String NL_SYSTEM_TIME     = "System Time";
		final String NL_MLT_POINTS      = "<HR NOSHADE>Multiple graph points detected...";
		
		String tipText = NL_HTML_TABLE_OPEN 
				+ NL_TD_TR_OPEN + pointTitles.elementAt(0) + NL_TD_CLOSE_TD + value + NL_TD_TR_CLOSE 
				+ NL_TD_TR_OPEN + NL_ELAPSED_TIME + NL_TD_CLOSE_TD + runTime + NL_TD_TR_CLOSE 
				+ NL_TD_TR_OPEN + NL_SYSTEM_TIME  + NL_TD_CLOSE_TD + systemTimeFormat.format(gpLocalTime) + NL_TD_TR_CLOSE 
			+ NL_TABLE_CLOSE;
		
		if (points.size() > 1) {
			tipText += NL_MLT_POINTS;
		}
		tipText += NL_HTML_CLOSE;
		
		setToolTipText(tipText);
	}
	
	public void popupHit(SortableVector hits, SimulationOutput output, MouseEvent event) {
		
		int reqSize = 0;
		int respSize = 0;
		
		// The map is used to resolve the suite name, test index, test name and input descriptor of
		// the output.
		Map map = SingleOutputNameResolver.getTestNameMap(output.getMergedOutput());

		SingleOutput so = (SingleOutput)hits.elementAt(0);
		// The output's start time is a millisecond offset from the run start. Adding the run's
		// absolute start gives system times for the start and for completion, which is the start
		// plus the execution time.
		long ltStartTime = output.getDescriptor().getStartTime().getTime();
		Date localStartTime = new Date(ltStartTime + so.getStartTime());
		Date localComplTime = new Date(ltStartTime + so.getStartTime() + so.getExeTime());

		// Uses the default locale because the result is only displayed, never parsed; a start of
		// 1500 ms shows as "1.5".
		DecimalFormat timeFormat = new DecimalFormat("#.###");
		String startTimeStr = timeFormat.format((double)so.getStartTime()/1000);
		String complTimeStr = timeFormat.format((double)((so.getStartTime() + so.getExeTime()))/1000);
		
		// Byte counts exist only on load test outputs; for other outputs both sizes stay 0.
		if (so instanceof LoadTestSingleOutput) {
			reqSize = ((LoadTestSingleOutput)so).getBytesOut();
			respSize = ((LoadTestSingleOutput)so).getBytesIn();
		}
		
		final String s1 = SingleOutputNameResolver.resolveSuiteName(map, so);
		final String s2 = String.valueOf(SingleOutputNameResolver.resolveTestIndex(map, so));
		final String s3 = SingleOutputNameResolver.resolveTestName(map, so);
		final String s4 = String.valueOf(so.getExeTime());
		// The Success cell shows "true" only for state 0. For a load test output in state 2, that
		// state's name is shown in lower case instead.
		String s5 = String.valueOf(so.getState() == 0);
		// other states of load test outputs are shown by name
		if ((so instanceof LoadTestSingleOutput)&&(so.getState() == 2)) {
			s5 = LoadTestSingleOutput.getStateAsString(so).toLowerCase();
		}
		final String s6 = String.valueOf(reqSize);
		final String s7 = String.valueOf(respSize);
		final String s8 = String.valueOf(so.getInterInvocationTime());
		final String s9 = startTimeStr;
		final String s10 = systemTimeFormat.format(localStartTime);
		final String s11 = complTimeStr;
		final String s12 = systemTimeFormat.format(localComplTime);
		final String s13 = SingleOutputNameResolver.getGlobalVuId(output.getRawOutput(), so).toString();
		String dsRowsString = "";
		
		InputDescriptor	id = SingleOutputNameResolver.resolveInputDescriptor(map, so);
		// The data source and row lines appear only when an input descriptor resolves for this
		// output.
		if (id != null) {
			final String NL_1 = "<TR><TD><B>Data Source:</B></TD><TD>";
			final String NL_2 = "</TD></TR>";
			final String NL_3 = "<TR><TD><B>Row:</B></TD><TD>";
			final String NL_4 = "</TD></TR>";
			
			dsRowsString = NL_1 + id.getDataSourceName() + NL_2 + NL_3 + id.getRow() + NL_4;
		}
		
		// indent
		final String NL_SPACE = "&#32;&#32;&#32;&#32;&#32;&#32;";
		// table row open
		final String NL_TR_OPEN = "<TR><TD>";
		final String NL_TR_CLOSE = "</TD></TR>";

		final String NL_TABLE_CLOSE = "</TABLE>";
		final String NL_HTML_CLOSE = "</HTML>";
		final String NL_0 = "<HTML><TABLE CELLPADDING=2>";	
		final String NL_1 = "<B>Test Suite:</B></TD><TD>";
		final String NL_2 = "<B>Test Index:</B></TD><TD>";
		final String NL_3 = "<B>Test Name:</B></TD><TD>";
		final String NL_4 = "<B>Test Execution Time (ms):</B></TD><TD>";
		final String NL_5 = "<B>Success:</B></TD><TD>";
		final String NL_6 = "<B>Request Size (bytes):</B></TD><TD>";
		final String NL_7 = "<B>Response Size (bytes):</B></TD><TD>";
		final String NL_8 = "<B>Inter-Invocation Time (ms):</B></TD><TD>";
		// The Start Time and Completion Time rows have an empty value cell and act as headings for
		// the indented Elapsed and System rows under them.
		final String NL_9_10 = "<B>Start Time:</B></TD><TD>";
			final String NL_9 = NL_SPACE + "<B>Elapsed (sec):</B></TD><TD>";
			final String NL_10 = NL_SPACE + "<B>System:</TD><TD>";
		final String NL_11_12 = "<B>Completion Time:</B></TD><TD>";
			final String NL_11 = NL_SPACE + "<B>Elapsed (sec):</B></TD><TD>";
			final String NL_12 = NL_SPACE + "<B>System:</B></TD><TD>";
		final String NL_13 = "<B>Virtual User ID:</B></TD>";
		final String NL_MLT_HITS = "<HR NOSHADE>Multiple hits detected...";
		
		String tipText =
			NL_0 + 
			NL_TR_OPEN + NL_1 + s1 + NL_TR_CLOSE + 
			NL_TR_OPEN + NL_2 + s2 + NL_TR_CLOSE + 
			NL_TR_OPEN + NL_3 + s3 + NL_TR_CLOSE + 
			NL_TR_OPEN + NL_4 + s4 + NL_TR_CLOSE + 
			NL_TR_OPEN + NL_5 + s5 + NL_TR_CLOSE + 
			NL_TR_OPEN + NL_6 + s6 + NL_TR_CLOSE + 
			NL_TR_OPEN + NL_7 + s7 + NL_TR_CLOSE + 
			NL_TR_OPEN + NL_8 + s8 + NL_TR_CLOSE +
			NL_TR_OPEN + NL_9_10 + NL_TR_CLOSE + 
			NL_TR_OPEN + NL_9 + s9 + NL_TR_CLOSE +
			NL_TR_OPEN + NL_10 + s10 + NL_TR_CLOSE +
			NL_TR_OPEN + NL_11_12 + NL_TR_CLOSE + 
			NL_TR_OPEN + NL_11 + s11 + NL_TR_CLOSE +
			NL_TR_OPEN + NL_12 + s12 + NL_TR_CLOSE +
			NL_TR_OPEN + NL_13 + s13 + NL_TR_CLOSE +
			dsRowsString + 
			NL_TABLE_CLOSE;
		
		// Several outputs under the cursor show only the first one's details plus this note.
		if(hits.size() > 1) {
			tipText = tipText + NL_MLT_HITS;
		}
		tipText = tipText + NL_HTML_CLOSE;
		setToolTipText(tipText);
	}
		
	/**
	 * Falls back to a new empty menu when no parent link is set, so callers always get a menu.
	 */
	public JPopupMenu getPopupMenu() {
		
		JPopupMenu popup = null;
		
		if (parentPopupMenuLink != null) {
			popup = parentPopupMenuLink.getPopupMenu(null);
		} else {
			popup = new JPopupMenu();
		}
		
		return popup;
	}
	
	/**
	 * Until this link is set, popup does nothing on a mouse event.
	 */
	public void setParentPopupMenuLink(PopupMenuChainLink parentLink) {
		parentPopupMenuLink = parentLink;
	}
	
}
