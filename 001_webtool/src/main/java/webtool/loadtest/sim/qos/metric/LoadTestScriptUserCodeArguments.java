/*
 * Passes a load-test script's arguments to user code by returning them as the single input
 * argument from getInputArgs.
 */
package webtool.loadtest.sim.qos.metric;

import com.ellelia.api.loadtest.LoadTestScriptArgs;
import com.ellelia.scripting.UserCodeArguments;

public class LoadTestScriptUserCodeArguments extends UserCodeArguments
{
    private LoadTestScriptArgs _args;
    
    public LoadTestScriptUserCodeArguments( LoadTestScriptArgs args )
    {
        _args = args;
    }

    protected Object[] getInputArgs()
    {
        return new Object[] { _args };
    }
}
