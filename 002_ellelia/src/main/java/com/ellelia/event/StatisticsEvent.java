/*
 * Turns a statistics JMS message into readable text. The constructor only hands the message and
 * provider to JMSEvent, and toString reads it back through getMsg. For a MapMessage it writes one
 * line with the collection period and hit totals, then one line per hit group read from keys
 * ending in the group index. Labels come from EventConstants lookups, and other message types use
 * the inherited description.
 */
package com.ellelia.event;

import com.ellelia.net.jms.JMSProvider;
import com.ellelia.stub.report.statistics.StatisticsCollector;
import com.ellelia.xtest.common.text.UString;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;

public class StatisticsEvent extends JMSEvent {
	/**
	 * Both formatters are static and keep mutable state, so toString only uses them inside a block
	 * synchronized on the class.
	 */
	private static DateFormat dateFormat = new SimpleDateFormat("MMM dd");
	private static DateFormat timeFormat = new SimpleDateFormat("hh:mm:ss a");

	/**
	 * Constructs JMS event object. 
	 * 
	 * @param msg	javax.jms.Message object
	 * @param provider	JMS provider implementation.
	 */
	public StatisticsEvent(Message msg, JMSProvider provider) {
		super(msg, provider);
	}

	/**
	 * Gets the description of this event. For a map message this is a summary
	 * of the collection period, the hit counts and one line per hit group.
	 */
	public String toString() {
		Message msg = getMsg(); 
		StringBuilder ret = new StringBuilder();
		if (msg instanceof MapMessage) {
			try {
				MapMessage map = (MapMessage)msg;

				long collectionPeriodStartTime = map.getLong("STAT_COLLECTION_PERIOD_START_TIME");
				synchronized (StatisticsEvent.class) {
					ret.append(dateFormat.format(new Date(collectionPeriodStartTime)) + ": ");
					ret.append(timeFormat.format(new Date(collectionPeriodStartTime)) + " - ");
					// The period runs from the start time in the map to the message's JMS
					// timestamp.
					ret.append(timeFormat.format(new Date(msg.getJMSTimestamp())));
				}
				int total = map.getInt("STAT_GLOBAL_SERVER_COUNT");
				int virtAssetHits = map.getInt("STAT_GLOBAL_SERVER_COUNT_EXCL_PROXIES");
				ret.append(" - ");
				ret.append(EventConstants.get("server.hits", Integer.valueOf(total)));
				ret.append(", ");
				ret.append(EventConstants.get("virt.assets.hits", Integer.valueOf(virtAssetHits)));
				ret.append(", ");
				// Proxy hits are derived, not read: a total of 10 with 7 non-proxy hits gives 3.
				ret.append(EventConstants.get("proxy.hits", Integer.valueOf(total - virtAssetHits)));
				ret.append("\r\n");
				if (total > 0) {
					ret.append(EventConstants.get("stat.event.header"));
					ret.append("\r\n");
				}
				int hitGroups = map.getInt("STAT_NUM_HIT_GROUPS");
				for (int i = 0; i < hitGroups; i++) {
					String asset = map.getString("STAT_ASSET_NAME_" + i);
					if (asset == null) {
						// A missing asset name ends the listing early, and the error text is given
						// the count of groups the map reported.
						ret.append(EventConstants.get("reported.hit.group.error", Integer.valueOf(hitGroups)));
						break;
					}
					String clientIP = map.getString("STAT_HIT_IP_" + i);
					String clientHostname = map.getString("STAT_HIT_HOST_" + i);
					ret.append(clientHostname);
					ret.append('/');
					ret.append(clientIP);
					ret.append(" - ");					
					String assetType = map.getString("STAT_ASSET_TYPE_" + i);
					ret.append(assetType);
					ret.append(": ");
					ret.append(asset);
					ret.append('/');
					ret.append(map.getString("STAT_RESPONDER_" + i));
					// Only VA hits with a data source name get the "[row]" suffix; a row of 0 or
					// less prints the failure word instead of the row number.
					if (StatisticsCollector.HitType.VA.toString().equals(assetType)) {
						String dsName = map.getString("STAT_DATASOURCE_" + i);
						if (UString.isNonEmptyString(dsName)) {
							int row = map.getInt("STAT_DATASOURCE_ROW_" + i);
							ret.append('/');
							ret.append(dsName);
							ret.append('[');
							if (row > 0)
								ret.append(row);
							else
								ret.append(EventConstants.get("result.status.failure.past.tense.verb"));
							ret.append(']');
						}
					}
					ret.append(": ");					
					long hitCount = map.getLong("STAT_HIT_COUNT_" + i);
					ret.append(hitCount);
					// Printed as "(min/avg/max)" response times after the hit count.
					ret.append(" (");
					ret.append(map.getLong("STAT_HIT_MIN_RESPONSE_TIME_" + i));
					ret.append('/');
					ret.append(map.getLong("STAT_HIT_AVG_RESPONSE_TIME_" + i));
					ret.append('/');
					ret.append(map.getLong("STAT_HIT_MAX_RESPONSE_TIME_" + i));
					ret.append(')');
					ret.append("\r\n");
				}
				ret.append("\r\n");
			} catch (JMSException e) {
				// On a read failure the text built so far is still returned after logging.
				Logger.getLogger().error(e);
			}
			return ret.toString();
		} else {
			return super.toString();
		}
	}
}
