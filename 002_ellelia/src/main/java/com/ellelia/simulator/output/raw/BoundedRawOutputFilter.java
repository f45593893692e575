/*
 * Filters raw outputs by an inclusive time window in seconds, then by a row window counted only
 * over outputs inside that time range. The counters persist across calls, so reset must run before
 * each new pass. With the default maxRows of zero, nothing is accepted.
 */
package com.ellelia.simulator.output.raw;

import com.ellelia.simulator.api.output.CommonTestOutput;
import com.ellelia.simulator.api.output.SimRunnableOutput;
import com.ellelia.simulator.api.output.SingleOutput;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

public class BoundedRawOutputFilter extends RawOutputFilter {

  private static final int version = 1;

  protected double fromTime;
  protected double toTime;
  protected int startRow;
  protected int maxRows;

  /**
   * Both counters advance for every in-range output, whether or not it is accepted.
   */
  protected int rowsPassed = 0;
  protected int currentRow = 0;

  public void setTimeBoundsSec(double fromTime, double toTime) {
    this.fromTime = fromTime;
    this.toTime = toTime;
  }

  public void setRowBounds(int startRow, int maxRows) {
    this.startRow = startRow;
    this.maxRows = maxRows;
  }

  public void reset() {
    rowsPassed = 0;
    currentRow = 0;
  }

  public double getFromTime() {
    return fromTime;
  }

  public double getToTime() {
    return toTime;
  }

  public int getStartRow() {
    return startRow;
  }

  public int getMaxRows() {
    return maxRows;
  }

  @Override
  public boolean accept(SimRunnableOutput output, String instanceID, String profileID) {
    boolean status = false;

    if (output instanceof CommonTestOutput) {
      // Completion time in milliseconds is the start offset plus the minimum exec time, e.g. 2500
      // + 1200 = 3700, which the integer division turns into 3 seconds. Other output types are
      // never accepted.
      long testCompletionTime = ((CommonTestOutput)output).getRelativeStartTime() + ((CommonTestOutput)output).getExecTime().getMin();
      int testCompletionTimeSec = (int)testCompletionTime / 1000;

      if (testCompletionTimeSec >= fromTime &&
          testCompletionTimeSec <= toTime) {
        // With startRow 2 and maxRows 5, in-range outputs 0 and 1 are skipped and outputs 2 to 4
        // pass. From output 5 on, rowsPassed has reached 5, so three rows pass in all.
        if (currentRow >= startRow && rowsPassed < maxRows) {
          status = true;
        }
        else {
          status = false;
        }
        currentRow++;
        rowsPassed++;
      }
    }

    return status;
  }

  @Override
  public boolean accept(SingleOutput output, String instanceID, String profileID) {
    boolean status = false;
    // Here seconds keep their fraction, so 3700 ms compares as 3.7.
    double startTimeSec = output.getStartTime() / 1000.0;
    if (startTimeSec >= fromTime && startTimeSec <= toTime) {
      if (currentRow >= startRow && rowsPassed < maxRows) {
        status = true;
      }
      else {
        status = false;
      }
      currentRow++;
      rowsPassed++;
    }
    return status;
  }

  @Override
  public boolean acceptInstanceID(String instanceID) {
    return true;
  }

  @Override
  public boolean acceptProfileID(String profileID) {
    return true;
  }

  @Override
  public boolean acceptOutputID(String testID) {
    return true;
  }

  public int getRowsPassed() {
    return rowsPassed;
  }

  /**
   * Only the version is streamed; bounds and counters are not.
   */
  @Override
  public void writeExternal(SerializationOutput out) throws IOException {
    out.writeIntVersion(version);
  }

  @Override
  public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    int version = in.readIntVersion();
    switch (version) {
      case 1:
        break;
      default:
        throw new UnsupportedVersion(version);
    }
  }

}
