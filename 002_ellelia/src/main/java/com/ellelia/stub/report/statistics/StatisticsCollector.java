/*
 * Groups incoming hits by the identity of the asset, responder, data source row and remote client,
 * and keeps a count plus minimum, maximum and average response time for each group. Callers invoke
 * hit concurrently while a periodic caller invokes collect, which writes every group that had hits
 * as numbered properties of a JMS MapMessage, resets its counters and drops groups that stayed
 * idle past HIT_REMOVAL_AGE. Each group's HitData carries a small spin lock and a removed flag, so
 * a hit arriving while collect drops its group goes into a fresh entry rather than being lost.
 */
package com.ellelia.stub.report.statistics;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.jms.JMSException;
import javax.jms.MapMessage;

/**
 * Accumulates statistics on messages to assets.
 */
public class StatisticsCollector {

  // Constants for custom properties for JMS MapMessage statistics reporting
  public static final String NL_STAT_PROP_NUM_HIT_GROUPS = "STAT_NUM_HIT_GROUPS"; //$NON-NLS-1$
  public static final String NL_STAT_PROP_GLOBAL_SERVER_COUNT_EXCL_PROXIES = "STAT_GLOBAL_SERVER_COUNT_EXCL_PROXIES"; //$NON-NLS-1$
  public static final String NL_STAT_PROP_GLOBAL_SERVER_COUNT = "STAT_GLOBAL_SERVER_COUNT"; //$NON-NLS-1$
  public static final String NL_STAT_PROP_COLLECTION_PERIOD_START_TIME = "STAT_COLLECTION_PERIOD_START_TIME"; //$NON-NLS-1$

  // Note that these are prefixes to a integer which increments upward by one for each hit group start from 0 and take on the range [0..n).
  public static final String NL_STAT_PROP_HIT_HOSTNAME = "STAT_HIT_HOST_"; //$NON-NLS-1$
  public static final String NL_STAT_PROP_HIT_IP = "STAT_HIT_IP_"; //$NON-NLS-1$
  public static final String NL_STAT_PROP_HIT_COUNT = "STAT_HIT_COUNT_"; //$NON-NLS-1$
  public static final String NL_STAT_PROP_HIT_MIN_RESPONSE_TIME = "STAT_HIT_MIN_RESPONSE_TIME_"; //$NON-NLS-1$
  public static final String NL_STAT_PROP_HIT_MAX_RESPONSE_TIME = "STAT_HIT_MAX_RESPONSE_TIME_"; //$NON-NLS-1$
  public static final String NL_STAT_PROP_HIT_AVG_RESPONSE_TIME = "STAT_HIT_AVG_RESPONSE_TIME_"; //$NON-NLS-1$

  /**
   * Like the hit prefixes above, each of these gets the group index appended, so group 0's asset
   * id is under STAT_ASSET_ID_0.
   */
  public static final String NL_STAT_PROP_DATASOURCE_ROW = "STAT_DATASOURCE_ROW_"; //$NON-NLS-1$
  public static final String NL_STAT_PROP_DATASOURCE_NAME = "STAT_DATASOURCE_"; //$NON-NLS-1$
  public static final String NL_STAT_PROP_RESPONDER_NAME = "STAT_RESPONDER_"; //$NON-NLS-1$
  public static final String NL_STAT_PROP_ASSET_ID = "STAT_ASSET_ID_"; //$NON-NLS-1$
  public static final String NL_STAT_PROP_ASSET_NAME = "STAT_ASSET_NAME_"; //$NON-NLS-1$
  public static final String NL_STAT_PROP_ASSET_TYPE = "STAT_ASSET_TYPE_"; //$NON-NLS-1$

  // 30 seconds in ms
  public static int HIT_REMOVAL_AGE = 30 * 1000;

  /**
   * Written into the message by its constant name, VA or PROXY; collect subtracts PROXY hits for
   * the count that excludes proxies.
   */
  public enum HitType {
    VA,
    PROXY;
  }

  // Notify the collector of a new hit
  public void hit(HitType hitType, String virtualAssetId, String virtualAssetName, String responderName, String dataSourceName, int dataSourceRow, String remoteIP, String remoteHost, long requestHitTime) {
    // A fresh key is built on every call only for lookup; when a matching group exists, the map
    // keeps its first key, whose creation time decides its age.
    HitID hit = new HitID(hitType, virtualAssetId, virtualAssetName, responderName, dataSourceName, dataSourceRow, remoteIP, remoteHost);
    HitData hitData = hits.get(hit);
    // For example, a request received at 1000 ms and recorded at 1250 ms gives 250.
    long responseTime = System.currentTimeMillis() - requestHitTime;

    if (hitData == null) {
      // The HitData constructor already records this hit; putIfAbsent returns null when this entry
      // went in, so the branch below runs only if another thread inserted first.
      hitData = hits.putIfAbsent(hit, new HitData(responseTime));
    }
    if (hitData != null) {
      // A false result means collect has just removed and killed this entry, so a new one holding
      // this hit replaces it.
      if (!hitData.addHit(responseTime)) {
        hits.put(hit, new HitData(responseTime));
      }
    }
  }

  // Collect the recorded hits, remove idle ones older than HIT_REMOVAL_AGE and add
  // their values as properties to the received MapMessage.
  public int collect(MapMessage msg) throws JMSException {
    Iterator<Map.Entry<HitID, HitData>> itr = hits.entrySet().iterator();
    // Advances only for groups that are written, so indices stay dense from 0 to the number of
    // groups minus 1.
    int i = 0;
    int totalCount = 0;
    int proxyCount = 0;
    while(itr.hasNext()) {
      Map.Entry<HitID, HitData> entry = itr.next();
      HitData hitData = entry.getValue();
      HitID hit = entry.getKey();

      // The snapshot and reset happen under the lock so no concurrent addHit lands between reading
      // and zeroing the counters.
      hitData.lock();
      long hitCount = hitData.getCount();
      long minResponseTime = hitData.getMinResponseTime();
      long maxResponseTime = hitData.getMaxResponseTime();
      long avgResponseTime = hitData.getAverageResponseTime();
      hitData.reset();
      if (hitCount == 0) {
        if (hit.isOld()) {
          // Removing and killing happen before unlocking, so a waiting addHit then sees the
          // removed flag and hit re-creates the entry.
          itr.remove();
          hitData.kill();
        }
        hitData.unlock();
        continue;
      }
      hitData.unlock();

      msg.setString(NL_STAT_PROP_ASSET_TYPE + i, hit.hitType.toString());
      msg.setString(NL_STAT_PROP_ASSET_ID + i, hit.virtualAssetId);
      msg.setString(NL_STAT_PROP_ASSET_NAME + i, hit.virtualAssetName);
      msg.setString(NL_STAT_PROP_RESPONDER_NAME + i, hit.responderName);
      msg.setString(NL_STAT_PROP_DATASOURCE_NAME + i, hit.dataSourceName);
      msg.setInt(NL_STAT_PROP_DATASOURCE_ROW + i, hit.dataSourceRow);
      msg.setLong(NL_STAT_PROP_HIT_COUNT + i, hitCount);
      msg.setString(NL_STAT_PROP_HIT_IP + i, hit.remoteIp);
      msg.setString(NL_STAT_PROP_HIT_HOSTNAME + i, hit.remoteHost);
      msg.setLong(NL_STAT_PROP_HIT_MIN_RESPONSE_TIME + i, minResponseTime);
      msg.setLong(NL_STAT_PROP_HIT_MAX_RESPONSE_TIME + i, maxResponseTime);
      msg.setLong(NL_STAT_PROP_HIT_AVG_RESPONSE_TIME + i, avgResponseTime);

      // With groups of 3 VA hits and 2 PROXY hits, the total is 5 and the count excluding proxies
      // is 3.
      totalCount += hitCount;
      i++;
      if (hit.hitType == HitType.PROXY) {
        proxyCount += hitCount;
      }
    }

    // The start of this period is the end of the previous collect, or this collector's creation
    // for the first call.
    msg.setLong(NL_STAT_PROP_COLLECTION_PERIOD_START_TIME, lastCollected);
    msg.setInt(NL_STAT_PROP_GLOBAL_SERVER_COUNT, totalCount);
    msg.setInt(NL_STAT_PROP_GLOBAL_SERVER_COUNT_EXCL_PROXIES, totalCount - proxyCount);
    msg.setInt(NL_STAT_PROP_NUM_HIT_GROUPS, i);
    lastCollected = System.currentTimeMillis();

    return totalCount;
  }

  // A unique identifier for a hit
  private class HitID {

    public HitID(HitType hitType, String virtualAssetId, String virtualAssetName, String responderName, String dataSourceName, int dataSourceRow, String remoteIP, String remoteHost) {
      this.hitType = hitType;
      this.virtualAssetId = virtualAssetId;
      this.virtualAssetName = virtualAssetName;
      this.responderName = responderName;
      // A null data source name becomes empty so equals and hashCode can compare it.
      this.dataSourceName = dataSourceName == null ? "" : dataSourceName; //$NON-NLS-1$
      this.dataSourceRow = dataSourceRow;
      this.remoteIp = remoteIP;
      this.remoteHost = remoteHost;
      timeCreated = System.currentTimeMillis();
    }

    @Override
    public boolean equals(Object obj) {
      // The asset name takes no part, so ids differing only by name count as one group that
      // reports the name stored first.
      if (obj instanceof HitID) {
        HitID other = (HitID)obj;
        return (other.hitType == hitType &&
            other.remoteHost.equals(remoteHost) &&
            other.remoteIp.equals(remoteIp) && 
            other.virtualAssetId.equals(virtualAssetId) &&
            other.responderName.equals(responderName) &&
            other.dataSourceName.equals(dataSourceName) &&
            other.dataSourceRow == dataSourceRow);
      }
      return false;
    }

    /**
     * Uses the same fields as equals, so equal ids always produce equal hashes.
     */
    @Override
    public int hashCode() {
      // Take the prime 37
      return (virtualAssetId.hashCode() *
          responderName.hashCode() *
          dataSourceName.hashCode() *
          (dataSourceRow + 17) *
          hitType.hashCode() *
          remoteIp.hashCode() * remoteHost.hashCode() * 37);

    }

    // A hit id is considered old if it was created more than HIT_REMOVAL_AGE ms ago
    public boolean isOld() {
      // Age counts from when the key was built, not from its latest hit, so a busy group is
      // dropped after its first idle period once it is older than 30 seconds.
      return (System.currentTimeMillis() - timeCreated) > HIT_REMOVAL_AGE;
    }

    private final HitType hitType;
    private final String virtualAssetId, virtualAssetName, remoteIp, remoteHost, responderName, dataSourceName;
    private final int dataSourceRow;
    private final long timeCreated;

  }

  // Encapsulates the hit count along with the min, max, and average
  // response times for a unique hit
  private class HitData {
    public HitData(long responseTime) {
      addHit(responseTime);
    }

    /**
     * Returns false without recording when the entry was killed, telling the caller to make a new
     * one.
     */
    public boolean addHit(long responseTime) {
      lock();
      if (removed) {
        unlock();
        return false;
      }
      count++;
      sumResponseTimes += responseTime;
      // Zero means no minimum yet after construction or reset; hits of 5 then 3 ms leave 3.
      if (responseTime <= minResponseTime || minResponseTime == 0) {
        minResponseTime = responseTime;
      }
      if (responseTime >= maxResponseTime) {
        maxResponseTime = responseTime;
      }
      unlock();
      return true;
    }

    public long getMinResponseTime() {
      return minResponseTime;
    }

    public long getMaxResponseTime() {
      return maxResponseTime;
    }

    /**
     * Integer division truncates, so a total of 10 ms over 3 hits gives 3.
     */
    public long getAverageResponseTime() {
      if (count == 0) {
        return 0;
      }
      return sumResponseTimes / count;
    }

    public long getCount() {
      return count;
    }

    /**
     * Every counter must return to zero so the next period starts empty and the minimum is treated
     * as unset.
     */
    public void reset() {
      count = minResponseTime = maxResponseTime = sumResponseTimes = 0;
    }

    /**
     * Busy-waits, yielding the thread each time, until the flag flips from false to true; it is
     * not reentrant, so a holder must not call lock again.
     */
    public void lock() {
      while (!lock.compareAndSet(false, true)) {
        Thread.yield();
      }
    }

    public void unlock() {
      lock.set(false);
    }

    public void kill() {
      removed = true;
    }

    /**
     * Volatile so collect reads values written by threads calling addHit.
     */
    private volatile long minResponseTime = 0, maxResponseTime = 0, count = 0, sumResponseTimes = 0;
    private AtomicBoolean lock = new AtomicBoolean(false);
    private boolean removed = false;
  }
  
  private ConcurrentMap<HitID, HitData> hits = new ConcurrentHashMap<HitID, HitData>();
  /**
   * Read and then updated by collect to mark the start of each reporting period.
   */
  private long lastCollected = System.currentTimeMillis();
}
