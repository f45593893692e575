/*
 * Condenses a list of results into one event. It counts the results whose status is SUCCESS and
 * joins each result's formatted name/status line with its details. It then builds a localized
 * label from that count, the total and the plural type name.
 */
package com.ellelia.event;

import com.ellelia.api.IEvent;

import java.util.List;

public final class CompositeResultEventFactory {

	private CompositeResultEventFactory() {
	}

	public static IEvent createEvent(String eventSource, String pluralResultTypeName, List<ResultInfo> results) {
		final ResultStatus statusToReport = ResultStatus.SUCCESS;
		int statusToReportCount = 0;
		final StringBuilder detailsBuffer = new StringBuilder();
		for(ResultInfo result : results) {
			if(statusToReport.equals(result.getResultStatus())) statusToReportCount++;
			// A blank line is added only before the second and later entries. For example, three
			// results with two successes pass "2" and "3" to the label, and an empty list gives
			// empty details with "0" and "0".
			if(detailsBuffer.length() > 0) detailsBuffer.append("\n\n");
			detailsBuffer.append(EventDetailsList.formatDetail(result.getName(), result.getResultStatus().getDisplayName()));
			detailsBuffer.append("\n");
			detailsBuffer.append(result.getDetails());
		}

		final String eventLabel =
				EventConstants.get("composite.result.event.label",
																		 String.valueOf(statusToReportCount),
																		 String.valueOf(results.size()),
																		 pluralResultTypeName,
																		 statusToReport.getPastTenseVerb());
		return new SimpleEvent(detailsBuffer.toString(),
													 eventLabel,
													 eventSource,
													 null);
	}
}
