/*
 * A common read-only view over detailed test entries for reporting. getValue selects a metric by
 * numeric type code, optionally adjusted for a modem speed, and both entry classes here implement
 * it.
 */
package webtool.monkey;

import com.ellelia.monitor.output.CounterValue;

import java.util.Iterator;

public interface DetailedValueProvider {
    long getValue(int type, int modemSpeed);
    int getId();
    Iterator<CounterValue> getMonitors();
    int getTime();
    String getName();
    int getSize();
    int getResponseCode();
    int getNetworkTime();
    int getResponseTime();
    int getResponseTime2();
    int getProcessTime();
    int getLoadingTime();
    int getSize2();
    int getLoadingTime2();
    int getUsers(int profileId);
    boolean isSuccess();
}
