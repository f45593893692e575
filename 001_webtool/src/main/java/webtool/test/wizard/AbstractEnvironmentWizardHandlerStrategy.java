/*
 * Template for strategies that add environment variables. addEnvironmentVariables checks the
 * options and configuration given at construction and only then calls the subclass hook
 * doAddEnvironmentVariables.
 */
package webtool.test.wizard;

import com.ellelia.util.AppLogger;

import webtool.environment.EnvironmentConfiguration;

public abstract class AbstractEnvironmentWizardHandlerStrategy implements
        EnvironmentWizardHandlerStrategy {
    protected EnvironmentOptions options;
    protected EnvironmentConfiguration config;
    
    
    protected AbstractEnvironmentWizardHandlerStrategy(
            EnvironmentOptions options, EnvironmentConfiguration config) {
        this.options = options;
        this.config = config;
    }
    

    public void addEnvironmentVariables() {
        // Nothing happens when options are null or say no environment should be created, and a
        // null configuration is not reported in that case.
        if ((options != null) && options.shouldCreateEnvironment()) {
            if (config != null) {
                doAddEnvironmentVariables();
            } else {
                AppLogger.firewall("EnvironmentConfiguration should not be null!");
            }
        }
    }
    
    
    /**
     * Add EnvironmentVariables for the environment.
     */
    protected abstract void doAddEnvironmentVariables();
    
}
