/*
 * Picks an XML conversion strategy for a raw message by asking each registered strategy, in a
 * fixed priority order, whether it finds valid models for the message, and returning the first
 * that does. getOrderedPriorityList builds that order: it drops the CSV, line and plain-text
 * strategies, puts the "edi.datadirect" strategy first and fixed-length second, then adds the rest
 * in the manager's iteration order. If no strategy matches, well-formed XML yields null and any
 * other input falls back to plain text.
 */
package com.ellelia.xml.convert;

import com.ellelia.net.ByteStringWrapper;
import com.ellelia.xml.XMLUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class AutoDetectMessageFormat {
	private static final String NL_EDI_STRATEGY_ID = "edi.datadirect";

	public static XmlConversionStrategy getXmlConversionStrategy(ByteStringWrapper message) {
		List<XmlConversionStrategy> orderedStrategies = getOrderedPriorityList();
		Iterator<XmlConversionStrategy> iter = orderedStrategies.iterator();
		XmlConversionStrategy strategy;
		while (iter.hasNext()) {
			strategy = iter.next();
			// Any non-null result counts as a match, even an empty one; the second argument is
			// passed as null.
			if (strategy.getValidModels(message, null) != null) {
				return strategy;
			}
		}
		// A null return therefore means that no strategy matched and the message parsed as
		// well-formed XML.
		return isXMLMessage(message) ? null : StandardConversion.PLAIN_TEXT.getStrategy();
	}

	public static boolean isXMLMessage(ByteStringWrapper input) {
		return XMLUtil.isGoodXML(input.getString(), false);
	}

	private static List<XmlConversionStrategy> getOrderedPriorityList() {
		XmlConversionManager manager = XmlConversionManager.getInstance();
		Collection<XmlConversionStrategy> strategies = manager.getStrategies();
		List<XmlConversionStrategy> priorityStrategies = new ArrayList<XmlConversionStrategy>();
		XmlConversionStrategy ediStrategy = null;
		XmlConversionStrategy fixedLengthStrategy = null;
		for (XmlConversionStrategy strategy : strategies) {
			if (isPriorityStrategy(strategy)) {
				if (NL_EDI_STRATEGY_ID.equals(strategy.getId())) {
					ediStrategy = strategy;
				} else if (StandardConversion.FIXED_LENGTH.getStrategy().equals(strategy)) {
					fixedLengthStrategy = strategy;
				} else {
					priorityStrategies.add(strategy);
				}
			}
		}
		List<XmlConversionStrategy> orderedPriorityStrategies = new ArrayList<XmlConversionStrategy>();
		if (ediStrategy != null) {
			orderedPriorityStrategies.add(ediStrategy);
		}
		if (fixedLengthStrategy != null) {
			orderedPriorityStrategies.add(fixedLengthStrategy);
		}
		// Inserting at the current size appends the remaining strategies after EDI and
		// fixed-length, keeping their relative order.
		orderedPriorityStrategies.addAll(orderedPriorityStrategies.size(), priorityStrategies);
		return orderedPriorityStrategies;
	}

	/**
	 * CSV, line and plain text match too broadly to use for detection, so they are never tried;
	 * plain text is reached only as the final fallback.
	 */
	private static boolean isPriorityStrategy(XmlConversionStrategy strategy) {
		return !(StandardConversion.CSV.getStrategy().equals(strategy) ||
				StandardConversion.LINE.getStrategy().equals(strategy) ||
				StandardConversion.PLAIN_TEXT.getStrategy().equals(strategy));
	}

}
