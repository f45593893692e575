/*
 * Batch context that carries one Statistics collector for the length of a batch. HTMLStatistics
 * creates it per batch, fills it in doApply and dumps it in endBatch.
 */
package webtool.html.statistics;

import com.ellelia.api.Context;
import com.ellelia.reporting.Test;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.Tool;

import webtool.xml.statistics.Statistics;

class StatisticsContext extends BatchContext {
	Statistics stats;

	StatisticsContext(boolean isRecursive, Context parentContext, Test test,
			BatchContext parent, Tool tool) {
		super(isRecursive, parentContext, test, parent, tool);
		stats = new Statistics();
	}
}
