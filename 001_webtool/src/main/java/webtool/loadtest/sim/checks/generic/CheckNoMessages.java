/*
 * Passes only when the simulation's message collector holds no messages, and stores the verdict as
 * a one-line Generic Check element in the inherited xml field.
 */
package webtool.loadtest.sim.checks.generic;

import com.ellelia.util.MessageCollector;

import webtool.loadtest.sim.checks.OutputChecker;

/**
 * Check fails if output contains any messages.
 */
public class CheckNoMessages extends OutputChecker
{
    
    static final String NL_NO_MESSAGES_CHECKER = "No Messages Checker";

    public void beforeStart()
    {
        // nothing to do here
    }
    
    public void afterStop()
    {
        MessageCollector collector = sim.getOutput().getMessageCollector();
        success = collector.size() == 0;
        StringBuffer buf = new StringBuffer();
        buf.append("<Check category=\"Generic\" name=\"" + NL_NO_MESSAGES_CHECKER + "\" success=\"" + success + "\"/>"); //$NON-NLS-1$
        xml = buf.toString();        
    }

}
