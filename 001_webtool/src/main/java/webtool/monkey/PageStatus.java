/*
 * Base class for per-page load-test statistics. Subclasses record hits through log and
 * logNoResponse and supply totals and averages. This class tracks the running minimum and maximum
 * of size, time, network, response and processing time and transfer rates, and it saves those
 * ranges. There are two serialization layers: writeOn and readFrom wrap the data in a class frame
 * with its own version byte 0, and writeExternal and readExternal carry version 5 of the range
 * fields. readFrom always builds a FixedPageStatus, whichever subclass was written.
 */
package webtool.monkey;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import java.io.IOException;

import webtool.app.WebtoolConstants;

public abstract class PageStatus {
  private static final String STR_UNSUPPORTED_VERSION = WebtoolConstants.get("unsupported.version");

  public abstract void log(long bytes, int code, long time, long bytesAll, long timeAll,
    long netTime, long respTime, long procTime, long respTimeAll);
  public abstract void logNoResponse();

  public abstract long getTotalNetworkTime();
  public abstract long getAverageNetworkTime();
  public abstract long getTotalResponseTime(boolean useajax);
  public abstract long getAverageResponseTime(boolean useajax);
  public abstract long getTotalProcessTime();
  public abstract long getAverageProcessTime();

  public abstract long getAverageTime(boolean all);
  public abstract long getAverageSize(boolean all);
  public abstract long getTotalTime(boolean all);
  public abstract long getTotalSize(boolean all);

  /**
   * Bytes per second from the averages; for example, an average of 5000 bytes over 250 ms gives
   * 5000*1000/250 = 20000. A zero or negative time returns 0 instead of dividing.
   */
  public long getRate(boolean all) {
    long t = getAverageTime(all);
    if (t <= 0) return 0;
    return (long) ((double) (getAverageSize(all) * 1000) / t);
  }

  /**
   * Same formula, but over the average processing time and the average size without the "all"
   * figures.
   */
  public long getProcessingRate() {
    long t = getAverageProcessTime();
    if (t <= 0) return 0;
    return (long) ((double) (getAverageSize(false) * 1000) / t);
  }

  public abstract boolean hasChildren();
  public abstract long getHits();
  public abstract long getSuccessfulHits();
  public abstract long getNoResponseHits();

  /**
   * Widens each range to include this sample. Rates are tracked only for positive durations, so a
   * zero-time hit leaves the rate ranges at their starting sentinels.
   */
  void updateRange(long bytes, long time, long bytesAll, long timeAll,
    long netTime, long respTime, long procTime, long respTimeAll) {
    if (bytes < sMin) sMin = bytes;
    if (bytes > sMax) sMax = bytes;
    if (bytesAll < sAllMin) sAllMin = bytesAll;
    if (bytesAll > sAllMax) sAllMax = bytesAll;
    if (time < tMin) tMin = time;
    if (time > tMax) tMax = time;
    if (timeAll < tAllMin) tAllMin = timeAll;
    if (timeAll > tAllMax) tAllMax = timeAll;
    if (netTime < netMin) netMin = netTime;
    if (netTime > netMax) netMax = netTime;
    if (respTime < respMin) respMin = respTime;
    if (respTime > respMax) respMax = respTime;
    if (respTimeAll < respAllMin) respAllMin = respTimeAll;
    if (respTimeAll > respAllMax) respAllMax = respTimeAll;
    if (procTime < procMin) procMin = procTime;
    if (procTime > procMax) procMax = procTime;
    
    if (time > 0) {
      // Integer bytes per second, multiplied before dividing; for example, 2048 bytes in 512 ms
      // gives 4000.
      long rate = 1000 * bytes / time;
      if (rate < rateMin) rateMin = rate;
      if (rate > rateMax) rateMax = rate;
    }

    if (timeAll > 0) {
      long rateAll = 1000 * bytesAll / timeAll;
      if (rateAll < rateAllMin) rateAllMin = rateAll;
      if (rateAll > rateAllMax) rateAllMax = rateAll;
    }

    if (procTime > 0) {
      long procRate = 1000 * bytes / procTime;
      if (procRate < procRateMin) procRateMin = procRate;
      if (procRate > procRateMax) procRateMax = procRate;
    }
  }

  /**
   * Writes the newest fields first. This order lets readExternal's fall-through switch start at
   * any older version and still read the fields shared by all versions last.
   */
  public void writeExternal(SerializationOutput out, boolean cache) throws IOException {
    final int version = 5;
    // When cache is true no version byte is written and readExternal assumes version 5, so writer
    // and reader must pass the same cache flag.
    if (!cache) out.writeByteVersion(version);
    out.writeLong(respAllMin, "respAllMin");
    out.writeLong(respAllMax, "respAllMax");
    out.writeLong(netMin, "netMin");
    out.writeLong(netMax, "netMax");
    out.writeLong(rateMin, "rateMin");
    out.writeLong(rateMax, "rateMax");
    out.writeLong(rateAllMin, "rateAllMin");
    out.writeLong(rateAllMax, "rateAllMax");
    out.writeLong(procRateMin, "procRateMin");
    out.writeLong(procRateMax, "procRateMax");
    out.writeLong(respMin, "respMin");
    out.writeLong(respMax, "respMax");
    out.writeLong(procMin, "procMin");
    out.writeLong(procMax, "procMax");
    out.writeLong(tMin, "tMin");
    out.writeLong(tMax, "tMax");
    out.writeLong(tAllMin, "tAllMin");
    out.writeLong(tAllMax, "tAllMax");
    out.writeLong(sMin, "sMin");
    out.writeLong(sMax, "sMax");
    out.writeLong(sAllMin, "sAllMin");
    out.writeLong(sAllMax, "sAllMax");
  }

  public void readExternal(SerializationInput in, boolean cache) throws IOException, ClassNotFoundException {
    int version;
    if (cache) { version = 5; } else version = in.readByteVersion();
    // Cases fall through: each version reads its own fields and those of every older version. For
    // example, version 3 reads the rate and response/processing ranges but leaves the all-response
    // and network ranges at their sentinels.
    switch (version) {
    case 5: 
      respAllMin = in.readLong("respAllMin");
      respAllMax = in.readLong("respAllMax");
    case 4:
      netMin = in.readLong("netMin");
      netMax = in.readLong("netMax");
    case 3:
      rateMin = in.readLong("rateMin");
      rateMax = in.readLong("rateMax");
      rateAllMin = in.readLong("rateAllMin");
      rateAllMax = in.readLong("rateAllMax");
      procRateMin = in.readLong("procRateMin");
      procRateMax = in.readLong("procRateMax");
    case 2:
      respMin = in.readLong("respMin");
      respMax = in.readLong("respMax");
      procMin = in.readLong("procMin");
      procMax = in.readLong("procMax");
    case 1:
      break;
    default:
      throw new IOException(STR_UNSUPPORTED_VERSION);
    }
    // These eight fields are present in every version.
    tMin = in.readLong("tMin");
    tMax = in.readLong("tMax");
    tAllMin = in.readLong("tAllMin");
    tAllMax = in.readLong("tAllMax");
    sMin = in.readLong("sMin");
    sMax = in.readLong("sMax");
    sAllMin = in.readLong("sAllMin");
    sAllMax = in.readLong("sAllMax");
  }

  public void writeOn(SerializationOutput out) throws IOException {
    writeOn(out, false);
  }

 /**
  * The frame's version 0 is separate from the data version 5 that writeExternal writes inside it.
  */
 public void writeOn(SerializationOutput out, boolean cache) throws IOException {
    out.startClass(this);
    final int version = 0;
    out.writeByteVersion(version);
    writeExternal(out, cache);
    out.endClass();
  }

  public static PageStatus readFrom(SerializationInput in) throws IOException, ClassNotFoundException {
    return readFrom(in, false);
  }

  public static PageStatus readFrom(SerializationInput in, boolean cache) throws IOException, ClassNotFoundException {
    in.startClass();
    int ver = in.readByteVersion();
    // Only frame version 0 is accepted.
    switch (ver) {
    case 0:
      break;
    default:
      throw new IOException(STR_UNSUPPORTED_VERSION);
    }
    PageStatus s = new FixedPageStatus();
    s.readExternal(in, cache);
    in.endClass();
    return s;
  }

  /**
   * Minimums start at Long.MAX_VALUE and maximums at Long.MIN_VALUE, so the first sample sets
   * both. A range never updated keeps these sentinels and is saved with them.
   */
  long tMin = Long.MAX_VALUE;
  long tMax = Long.MIN_VALUE;
  long tAllMin = Long.MAX_VALUE;
  long tAllMax = Long.MIN_VALUE;
  long sMin = Long.MAX_VALUE;
  long sMax = Long.MIN_VALUE;
  long sAllMin = Long.MAX_VALUE;
  long sAllMax = Long.MIN_VALUE;
  long netMin = Long.MAX_VALUE;
  long netMax = Long.MIN_VALUE;
  long respMin = Long.MAX_VALUE;
  long respMax = Long.MIN_VALUE;
  long respAllMin = Long.MAX_VALUE;
  long respAllMax = Long.MIN_VALUE; 
  long procMin = Long.MAX_VALUE;
  long procMax = Long.MIN_VALUE;
  long rateMin = Long.MAX_VALUE;
  long rateMax = Long.MIN_VALUE;
  long rateAllMin = Long.MAX_VALUE;
  long rateAllMax = Long.MIN_VALUE;
  long procRateMin = Long.MAX_VALUE;
  long procRateMax = Long.MIN_VALUE;

  private static final int version = 5;
}
