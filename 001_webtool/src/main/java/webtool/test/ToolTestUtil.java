package webtool.test;

import com.ellelia.data.DataSourcePosition;
import com.ellelia.simulator.api.output.InputDescriptor;
import com.ellelia.simulator.api.output.data.LongStats;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.OutputProvider;
import com.ellelia.tool.OutputProviderProvider;
import com.ellelia.tool.OutputRecorder;
import com.ellelia.tool.Tool;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.Util;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import webtool.diff.DiffTool;
import webtool.messaging.RequestResponsePerformanceData;
import webtool.report.loadtest.SOAPRPCToolTestReport;
import webtool.report.loadtest.TestReport;
import webtool.site.Pinger;
import webtool.site.SiteUtil;
import webtool.util.LoadTestStatusIndicator;

public class ToolTestUtil
{

	private ToolTestUtil()
	{
	}

	/**
	 * Tells whether or not there are direct regression controls
	 * on this tool test.
	 * @param toolTest <tt>ToolTest</tt> to test the regression controls on
	 * @return <tt>true</tt> if there are regression controls, enabled or disabled
	 */
	public static boolean hasDirectRegressionControl(ToolTest toolTest) {
		// Disabled diff tools count here. A match is either the tool itself or a diff parent whose
		// enclosing Tool branch is this tool.
		Vector<OutputProvider> existing = findParentsOfExistingDiffs(toolTest.getTool(), true /*include disabled*/);
		for (Iterator<OutputProvider> it = existing.iterator(); it.hasNext();) {
			OutputProvider op = it.next();
			if (op == toolTest.getTool()) {
				return true;
			}
			Branch parent = BranchUtil.getBranch(op, Tool.class);
			if (parent != null && parent == toolTest.getTool()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Find available diff parents. This will check to see if there are any existing and enabled DiffTools
	 * for the object(s).
	 * @param obj an <tt>OuputProviderProvider</tt> or <tt>OutputProvider</tt>
	 * @return a Vector of <tt>OutputProvider</tt>s that are (a) available and (b) enabled
	 */
	public static Vector<OutputProvider> findParentsOfExistingDiffs(Object obj) {
		return findParentsOfExistingDiffs(obj, false /* don't include disabled*/);
	}

	/**
	 * Find available diff parents. This will check to see if there are any existing DiffTools
	 * for the object(s).
	 * @param obj an <tt>OuputProviderProvider</tt> or <tt>OutputProvider</tt>
	 * @param includeDisabled true if we want to include parents whose diff tools aren't enabled
	 * @return a Vector of <tt>OutputProvider</tt>s that are (a) available and (b) possible enabled
	 */
	static Vector<OutputProvider> findParentsOfExistingDiffs(Object obj, boolean includeDisabled)
	{
		Vector<OutputProvider> ret = new Vector<OutputProvider>();
		// Results from every provider are merged without removing duplicates. An object of any
		// other type yields an empty vector.
		if (obj instanceof OutputProviderProvider) {
			for (Iterator<OutputProvider> it = ((OutputProviderProvider) obj).getOutputProviders(); it.hasNext();) {
				Vector<OutputProvider> op = findParentsOfExistingDiffs2(it.next(), includeDisabled);
				if (op.size() > 0) {
					ret.addAll(op);
				}
				// don't break in case we have multiple parents in despair...
			}
			return ret;
		} else if (obj instanceof OutputProvider) {
			return findParentsOfExistingDiffs2((OutputProvider) obj, includeDisabled);
		}
		return ret;
	}

	/**
	 * Outputs are searched first. If any descendant diff is found, those are returned and op
	 * itself is not considered.
	 */
	private static Vector<OutputProvider> findParentsOfExistingDiffs2(OutputProvider op, boolean includeDisabled) {
		// The simple case, we output to a DiffTool
		Vector<OutputProvider> existing = new Vector<OutputProvider>();
		for (Iterator<?> it = op.getOutputs(); it.hasNext();) {
			Object obj = it.next();
			Vector<OutputProvider> parent = findParentsOfExistingDiffs(obj, includeDisabled);
			if (parent.size() > 0) {
				existing.addAll(parent);
			}
		}

		// we return now so we don't continue going deep in a tree
		if (existing.size() > 0) {
			return existing;
		}

		Vector<OutputProvider> ret = new Vector<OutputProvider>(1);
		// A DiffTool contributes its parent only when that parent is an OutputProvider. A Test
		// parent is skipped silently, and any other parent is logged.
		if (op instanceof DiffTool) {
			if (((DiffTool) op).isEnabled() || includeDisabled) {
				Branch branch = op.getParentBranch();
				if (branch instanceof OutputProvider) {
					ret.add((OutputProvider) branch);
				}
				else if (!(branch instanceof Test)) {
					AppLogger.firewall(new StringBuilder("Unexpected parent: ").append(Util.debugString(branch)).toString());
				}
			}
		}
		return ret;
	}

	/**
	 * If no enabled diff exists, this falls back to the single provider the tool returns for a
	 * fresh OutputRecorder.
	 */
	public static Vector<OutputProvider> getDiffParents(Tool tool) {
		Vector<OutputProvider> existing = findParentsOfExistingDiffs(tool, false);
		if (existing.size() == 0) {
			Vector<OutputProvider> ret = new Vector<OutputProvider>(1);
			ret.add(tool.getInterestedOutput(new OutputRecorder()));
			return ret;
		} else {
			return existing;
		}
	}

	/**
	 * Stores performance statistic to the report.
	 * @param report
	 * @param perfData
	 */
	public static void addReportPerformanceStatistics(SOAPRPCToolTestReport report, RequestResponsePerformanceData perfData, TestBatchContext tbc)
	{
		report.getRequestSize().newValue(perfData.getRequestData().getSize());
		report.getResponseSize().newValue(perfData.getResponseData().getSize());
		report.getTotalSize().newValue(perfData.getRequestData().getSize() + perfData.getResponseData().getSize());

		long requestStartTime = perfData.getRequestData().getFirstByteTime();
		long requestFinishTime = perfData.getRequestData().getLastByteTime();
		long responseStartTime = perfData.getResponseData().getFirstByteTime();
		long responseFinishTime = perfData.getResponseData().getLastByteTime();

		report.getTrafficReport().setTraffic(perfData.getTraffic());

		// -1 means the response never finished. Start and finish both become now, so receive time
		// is 0 and the exec and server times run up to now.
		if (responseFinishTime == -1) {
			responseStartTime = System.currentTimeMillis();
			responseFinishTime = responseStartTime;
		}

		// Without a finished request there is no send time.
		if (requestFinishTime != -1) {
			LongStats sendTime = new LongStats();
			// Example: request bytes at 100 and 150, response at 300 and 400. Send is 50, receive
			// 100, exec 300 and server 150.
			sendTime.newValue(requestFinishTime - requestStartTime);
			LongStats receiveTime = new LongStats();
			receiveTime.newValue(responseFinishTime - responseStartTime);
			LongStats execTime = new LongStats();
			execTime.newValue(responseFinishTime - requestStartTime);
			LongStats serverTime = new LongStats();
			serverTime.newValue(responseStartTime - requestFinishTime);

			if(tbc != null) {
				// Times are recorded only when a context is given.
				tbc.addTime("SoapSentTime", new Long(requestStartTime));
				tbc.addTime("SoapReceiveTime", new Long(responseFinishTime));
			}

			report.setSendTime(sendTime);
			report.setReceiveTime(receiveTime);
			report.setExecTime(execTime);
			report.setServerTime(serverTime);
		}
	}

	/**
	 * Reports ping statistics for a test.
	 */
	public static void addReportPingStatistics(SOAPRPCToolTestReport report, String pingLocation )
	{
		// A ping happens only during load testing. A null location records 0.
		if (LoadTestStatusIndicator.isLoadTesting()) {
			try {
				if (pingLocation != null) {
					pingLocation = SiteUtil.convertLocalHostIfPossible(pingLocation);
					URL url = new URL(pingLocation);
					long pingTime = Pinger.getTime(url);
					report.getPingTime().newValue(pingTime);
				} else {
					report.getPingTime().newValue(0L);
				}
			} catch (MalformedURLException e) {

			}
		} else
			Logger.getLogger().debug("Not load testing: no ping performed.");
	}

	/**
	 * Adds test data to the report
	 * @param report
	 * @param bc
	 * @param tbc
	 */
	public static void addReportDataSourceData(TestReport report, BatchContext bc, TestBatchContext tbc)
	{
		// tbc is dereferenced whenever report and bc are non-null, so callers must pass one. A
		// data source exception suppresses the input descriptor.
		if (report != null && bc != null && tbc.getDataSourceException() == null) {
			List<DataSourcePosition> positions = bc.getTopBatchContext().getMultiPosition().getPositions();
			DataSourcePosition pos;
			// A single position in the top context is used directly; otherwise this context's own
			// position is used.
			if (positions.size() == 1) {
				pos = positions.get(0);
			} else {
				pos = bc.getDataSourcePosition();
			}

			if (pos != null) {
				InputDescriptor ind = new InputDescriptor();
				ind.setDataSourceName(pos.getName());
				ind.setRow(pos.getRowIndex());
				report.setInputDescriptor(ind);
			}
		}
	}
}
