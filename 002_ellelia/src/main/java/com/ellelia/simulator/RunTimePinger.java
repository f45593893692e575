/*
 * Runs a background thread that, every delay milliseconds, passes the simulator's current run time
 * to each registered listener. The listener list is shared between that thread and the add and
 * remove methods. stop interrupts the thread and then calls runTimeStop on each listener still
 * registered, so start must be called before stop.
 */
package com.ellelia.simulator;

import java.util.Iterator;
import java.util.Vector;

public class RunTimePinger {
    protected long delay = 1000;
    protected Vector pingListeners = new Vector();
    protected Thread timer;
        
    public RunTimePinger() {
    }

    public long getDelay() {
        return this.delay;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }
        
    public void addListener(RunTimePingListener m) {
        this.pingListeners.add(m);
    }

    public void removeListener(RunTimePingListener m) {
        this.pingListeners.remove(m);
    }

    public void removeAllListeners() {
        this.pingListeners.removeAllElements();
    }
        
    public void start(final Simulator sim) {
	    this.timer = new Thread(new Runnable() {
		    public void run() {
		        try {
			        Object wait = new Object();
			
			        synchronized (wait) {

				        while (!Thread.interrupted()) {
					        try {
                                // delay is read again on every pass, so setDelay takes effect from
                                // the next wait.
                                wait.wait(delay);
					        } 
					        catch (InterruptedException e) {
						        // interrupted by stop()
						        return;
					        }

                            // Iterating over a copy lets listeners be added or removed during a
                            // ping without disturbing this loop.
                            Iterator iter = new Vector(pingListeners).iterator();
                            while (iter.hasNext()) {
                                RunTimePingListener listener = (RunTimePingListener)iter.next();
                                listener.runTimePing(sim.getRunTimeMs());
                            }
				        }
			        }
		        }
		        catch (Exception e) {
		        }
		    }
	    });
        
        this.timer.start();
    }
    
    public void stop() {
        // timer is only set in start, so calling stop first has no thread to interrupt.
        this.timer.interrupt();
        
        Iterator iter = this.pingListeners.iterator();
        
        while (iter.hasNext()) {
            RunTimePingListener listener = (RunTimePingListener)iter.next();
            listener.runTimeStop();
        }
    }
}
