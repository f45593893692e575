/*
 * Lets a class expose and replace its CounterValueOperation instance.
 */
package com.ellelia.monitor;

public interface CounterValueOperationProvider
{
   public CounterValueOperation getCounterValueOperation();

   public void setCounterValueOperation(CounterValueOperation cvOperation);
}
