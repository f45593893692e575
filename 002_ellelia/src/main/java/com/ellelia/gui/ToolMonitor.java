package com.ellelia.gui;

import com.ellelia.api.Context;
import com.ellelia.app.App;
import com.ellelia.reporting.Test;
import com.ellelia.reporting.TestGroup;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.BatchUsable;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolReference;
import com.ellelia.tool.ToolUsable;
import com.ellelia.tool.ToolUtil;

import javax.swing.SwingUtilities;

/**
 * A facade that monitors a tool.
 *
 */
public class ToolMonitor extends ToolReference {

	/**
	 * Static, so turning it off stops tracking for every monitor.
	 */
	public static boolean trackUsables = true;

	private TestGroup group;

	private LockWatcher watcher;

	/**
	 * Not serialized; after deserialization it is null and items are tracked against null.
	 */
	private transient BatchUsable usable;


	/**
	 * Constructor.
	 *
	 * @param watcher a LockWatcher that the monitor will alert.
	 * @param tool the tool for this monitor.
	 */
	public ToolMonitor(LockWatcher watcher, Tool tool) {
		this(watcher, tool, null);
	}

	/**
	 * Constructor.
	 *
	 * @param watcher a LockWatcher that the monitor will alert.
	 * @param tool the tool for this monitor.
	 * @param usable an optional usable that processed items are tracked against.
	 */
	public ToolMonitor(LockWatcher watcher, Tool tool, BatchUsable usable) {
		super(tool);
		this.watcher = watcher;
		this.usable = usable;
	}

	/**
	 * Returns true is obj is equal to this object. Both the
	 * monitored tools and <code>toolEquals()</code> must match.
	 *
	 * @param obj the object to compare
	 * @return true if obj equals this object, false otherwise
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof ToolMonitor)) {
			return false;
		}
		ToolMonitor other = (ToolMonitor) obj;
		if (getTool().equals(other.getTool()) && toolEquals(obj)) {
			return true;
		}
		return false;
	}

	/**
	 * The hashCode is based on the monitored tool.
	 *
	 * @return the hashCode of the monitored tool.
	 */
	public int hashCode() {
		// Consistent with equals, which requires equal monitored tools.
		return getTool().hashCode();
	}

	/**
	 * Pass the usable to the tool.
	 *
	 */
	protected Object applyTool(final ToolUsable item, BatchContext b, Context context) throws InterruptedException {
		Object ret = App.TRUE;
		Tool tool = getTool();
		if (tool.accepts(item)) {
			if (watcher != null && item != null) {
				// The watcher is updated later on the Swing event thread, so it may see the item
				// after processing has finished or been canceled.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						watcher.update(item);
					}
				});
			}
			// Cancellation is checked before each accepted item is applied and surfaces as
			// InterruptedException.
			if (tool.getIsCanceled()) {
				throw new InterruptedException();
			}
			if (this.group == null) {
				this.trackUsable(item, b);
				ret = tool.apply(item, b, context);
			} else {
				boolean done = false;
				boolean success = false;
				Test test = this.group.beginTest(ToolUtil.getTestName(item));
				// Each item is recorded as a single test case.
				test.setAttribute("testcase_count", 1L);
				try {
					b.setTest(test);
					this.trackUsable(item, b);
					ret = tool.apply(item, b, context);
					// A result counts as failed only when the tool's success indicator is enabled
					// and rejects it.
					if (tool.isEnabledSuccessIndicator() && !tool.isSuccess(ret)) {
						success = false;
					}
					else {
						success = true;
					}
					// If apply or the success check throws, done stays false and the test is
					// aborted rather than ended.
					done = true; // no unexpected exceptions from here on
				} finally {
					if (done) {
						test.end(success);
					} else {
						test.abort();
					}
					// The test is cleared from the batch context in every case, so later items are
					// not reported under it.
					b.setTest(null);
				}
			}
		}
		return ret;
	}

	/**
	 * Ends tool processing of the batch.
	 *
	 */
	public boolean endBatch(BatchContext b, Context context, boolean success) throws InterruptedException {
		return super.endBatch(b, context, success);
	}

	void setGroup(TestGroup group) {
		this.group = group;
	}

	private void trackUsable(ToolUsable toolUsable, BatchContext b) {
		if (ToolMonitor.trackUsables) {
			b.trackUsable(toolUsable, this.usable);
		}
	}
}
