/*
 * Batch context that owns the Statistics gathered during one batch run and declares one process
 * method per supported input kind, so the tool can dispatch each input here and later dump the
 * same Statistics.
 */
package webtool.xml.statistics;

import com.ellelia.api.Context;
import com.ellelia.reporting.Test;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.Tool;

import java.io.File;
import java.net.URL;

import webtool.site.WebItem;
import webtool.tool.DataProvider;

abstract class StatisticsContext extends BatchContext {
	Statistics stats = new Statistics();

	StatisticsContext(boolean isRecursive, Context parentContext, Test test,
			BatchContext parent, Tool tool) {
		super(isRecursive, parentContext, test, parent, tool);
	}

	abstract void process(WebItem i) throws InterruptedException;

	abstract void process(URL url) throws InterruptedException;

	abstract void process(File file) throws InterruptedException;

	abstract void process(DataProvider p) throws InterruptedException;
}
