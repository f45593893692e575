/*
 * Lets an object hand back the SimRunnableOutput for its transaction.
 */
package com.ellelia.simulator.api.output.transaction;

import com.ellelia.simulator.api.output.SimRunnableOutput;

public interface TransactionOutputProvider
{
   public SimRunnableOutput getTransactionOutput();
}
