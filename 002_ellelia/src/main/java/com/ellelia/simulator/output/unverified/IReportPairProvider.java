package com.ellelia.simulator.output.unverified;

import com.ellelia.simulator.api.output.CommonTestOutput;

/**
 * Func to retrieve reports pair. 
 * 
 */
public interface IReportPairProvider {
    
    /**
     * Returns the verified and unverified pair of reports for the given slave report.
     */
    public IReportPair getReportPair(CommonTestOutput slaveReport);
}
