package com.ellelia.simulator.output.unverified;

import com.ellelia.simulator.api.output.CommonTestOutput;

/**
 * The implementation class provides verified and unverified reports.
 * 
 */

public interface IReportPair {
    
    /**
     * @return Verified report 
     */
    public CommonTestOutput getVerifiedReport();
    
    /**
     * @return Unverified report 
     */
    public CommonTestOutput getUnverifiedReport();
}
