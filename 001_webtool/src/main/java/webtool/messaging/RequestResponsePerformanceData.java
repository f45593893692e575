/*
 * Captures, at construction, the byte count and first and last byte times of a request stream and
 * a response stream into two StreamPerformanceData records. It keeps them alongside the traffic
 * item they belong to.
 */
package webtool.messaging;

import com.ellelia.net.StreamPerformanceData;
import com.ellelia.net.TimedOutputStream;

import webtool.traffic.NamedObjectUsable;

public class RequestResponsePerformanceData
{
  private final StreamPerformanceData requestData = new StreamPerformanceData();
  private final StreamPerformanceData responseData = new StreamPerformanceData();
  private final NamedObjectUsable traffic;

  public RequestResponsePerformanceData(TimedOutputStream requestStream,
                                        TimedOutputStream responseStream,
                                        NamedObjectUsable traffic) {
    // Delegates with a zero offset, so the recorded request size equals the stream size.
    this(requestStream,responseStream,0,traffic);
  }

  public RequestResponsePerformanceData(TimedOutputStream requestStream,
                                        TimedOutputStream responseStream,
                                        long requestByteOffset,
                                        NamedObjectUsable traffic) {
    // The offset is added to the request size only. For example, 500 streamed bytes with an offset
    // of 120 are recorded as 620. Values are read once here, so later writes to either stream do
    // not change these records.
    requestData.setSize(requestStream.size() + requestByteOffset);
    requestData.setFirstByteTime(requestStream.getFirstByteTime());
    requestData.setLastByteTime(requestStream.getLastByteTime());
    responseData.setSize(responseStream.size());
    responseData.setFirstByteTime(responseStream.getFirstByteTime());
    responseData.setLastByteTime(responseStream.getLastByteTime());
    this.traffic = traffic;
  }

  public StreamPerformanceData getRequestData() {
    return requestData;
  }

  public StreamPerformanceData getResponseData() {
    return responseData;
  }

  public NamedObjectUsable getTraffic() {
    return traffic;
  }
}
