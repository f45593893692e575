/*
 * Gathers the outputs of a list of monitors into one MonitorGroupOutput. Each output is named
 * after its monitor's host when it carries no ID of its own.
 */
package com.ellelia.monitor;

import com.ellelia.monitor.output.MonitorGroupOutput;
import com.ellelia.monitor.output.MonitorOutput;

import java.util.Vector;

public class MonitorGroup
{
   protected Vector<Monitor> monitors = new Vector<Monitor>();

   public void addMonitor(Monitor monitor)
   {
      monitors.add(monitor);
   }

   public void removeMonitor(Monitor monitor)
   {
      // Removes only the first element equal to the given monitor.
      monitors.remove(monitor);
   }

   public void removeAllMonitors()
   {
      monitors.removeAllElements();
   }

   public int size()
   {
      return monitors.size();
   }

   /**
    * Collects output of all monitors in the group.
    *
    * @return Collected output values of monitored channels.
    */
   public MonitorGroupOutput collect()
   {
      MonitorGroupOutput output = new MonitorGroupOutput();
      for (Monitor monitor : monitors)
      {
      	final MonitorOutput monitorOutput = monitor.collect();
         // A monitor whose collect returns null adds nothing to the group output.
         if (monitorOutput != null)
         {
            // An ID already set by collect is kept; only a missing ID is filled from the host.
            if (monitorOutput.getID() == null)
               monitorOutput.setID(monitor.getHost());
            output.addOutput(monitorOutput);
         }
      }
      return output;
   }

   /**
    * Returns empty output values of monitored channels.
    *
    * @return Empty output values of monitored channels.
    */
   public MonitorGroupOutput getEmptyOutput()
   {
      MonitorGroupOutput output = new MonitorGroupOutput();
      for (Monitor monitor : monitors)
      {
         // Only monitors in state 1 or 2 contribute; the others are left out rather than given
         // zero values.
         if (monitor.isAvailable())
         {
            final MonitorOutput monitorOutput = monitor.getEmptyOutput();
            if (monitorOutput.getID() == null)
               monitorOutput.setID(monitor.getHost());
            output.addOutput(monitorOutput);
         }
      }
      return output;
   }
}
