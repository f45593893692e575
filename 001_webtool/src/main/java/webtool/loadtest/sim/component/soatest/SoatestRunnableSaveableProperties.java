/*
 * Keeps the runnable's saveable settings as string key/value pairs in one SimRunnableProperties
 * object tagged SOATEST_RUNNABLE_SAVEABLE_PROPS, with typed getters and setters over it. Booleans
 * are stored as "true"/"false" text and parsed back when read. Replacing the object through
 * setProperties changes what every accessor reads and writes from then on.
 */
package webtool.loadtest.sim.component.soatest;

import com.ellelia.simulator.api.SimRunnableProperties;

public class SoatestRunnableSaveableProperties
{
    /**
     * The keys are instance fields, not constants. The initializer of saveableProps below reads
     * SAVEABLE_PROPS_TAG, which works because field initializers run in the order they are
     * declared.
     */
    String SAVEABLE_PROPS_TAG = "SOATEST_RUNNABLE_SAVEABLE_PROPS"; //$NON-NLS-1$
    String PROP_SOATEST_PROJECT_FILE_PATH = "PROP_SOATEST_PROJECT_FILE_PATH"; //$NON-NLS-1$
    String PROP_SOATEST_PROJECT_PATH_RELATIVE = "SOATEST_PROJECT_PATH_RELATIVE"; //$NON-NLS-1$
    String PROP_PROPAGATE_PROFILE_VIEW_TEST_SELECTION = "PROPAGATE_PROFILE_VIEW_TEST_SELECTION"; //$NON-NLS-1$

    private SimRunnableProperties saveableProps = new SimRunnableProperties(SAVEABLE_PROPS_TAG);
    
    /**
     * Returns the SimRunnableProperties object associated with this runnable.
     * 
     * @return Returns the SimRunnableProperties object associated with this
     *         runnable.
     */
    public SimRunnableProperties getProperties()
    {
        return this.saveableProps;
    }
    
    /**
     * Sets the SimRunnableProperties object associated with this runnable.
     * 
     * @param saveableProps The SimRunnableProperties object associated with
     *            this runnable.
     */
    public void setProperties(SimRunnableProperties saveableProps)
    {
        this.saveableProps = saveableProps;
    }
    
    public void setSoatestProjectFilePath(String projectFilePath)
    {
        this.saveableProps.setProperty(PROP_SOATEST_PROJECT_FILE_PATH, projectFilePath);
    }
    
    public String getSoatestProjectFilePath()
    {
        return this.saveableProps.getProperty(PROP_SOATEST_PROJECT_FILE_PATH);
    }
    
    public void setSoatestProjectPathRelative(boolean state)
    {
        this.saveableProps.setProperty(PROP_SOATEST_PROJECT_PATH_RELATIVE, new Boolean(state).toString());
    }
    
    public boolean getSoatestProjectPathRelative()
    {
        // An absent key reads as false.
        boolean relative = false;
        String prop = this.saveableProps.getProperty(PROP_SOATEST_PROJECT_PATH_RELATIVE);
        if (prop != null)
        {
            // new Boolean(String) is true only for "true" in any letter case, so any other stored
            // text also reads as false.
            relative = new Boolean(prop);
        }
        return relative;
    }

    public void setPropagateProfileViewTestSelection(boolean state)
    {
        this.saveableProps.setProperty(PROP_PROPAGATE_PROFILE_VIEW_TEST_SELECTION, new Boolean(state).toString());
    }
    
    public boolean getPropagateProfileViewTestSelection()
    {
        // Unlike the relative-path flag, an absent key reads as true here. Only a stored value
        // other than "true" (ignoring case) turns propagation off.
        boolean propagate = true;
        String prop = this.saveableProps.getProperty(PROP_PROPAGATE_PROFILE_VIEW_TEST_SELECTION);
        if (prop != null)
        {
            propagate = new Boolean(prop);
        }
        return propagate;
    }
}
