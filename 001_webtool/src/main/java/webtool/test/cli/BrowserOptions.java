/*
 * Holds the browser choices for a run: the browser type, paths to the Firefox and Chrome
 * executables, and the visibility mode. Each value is a plain field with a getter and a setter
 * that do no checking.
 */
package webtool.test.cli;

import com.ellelia.util.BrowserType;
import com.ellelia.util.BrowserVisibilityType;

public class BrowserOptions 
{
    private BrowserType browserType;
    private String firefoxPath;
    private String chromePath;
    private BrowserVisibilityType browserVisibilityType;

    /**
     * Both enums start at NONE and both paths start null, so a reader can tell that no browser was
     * chosen until a setter runs.
     */
    public BrowserOptions() 
    {
        browserType = BrowserType.NONE;
        firefoxPath = null;
        chromePath = null;
        browserVisibilityType = BrowserVisibilityType.NONE;
    }
    
    public BrowserType getBrowserType() 
    {
        return browserType;
    }

    public void setBrowserType(BrowserType value) 
    {
        browserType = value;
    }

    public String getFirefoxPath() 
    {
        return firefoxPath;
    }

    public void setFirefoxPath(String value) 
    {
        firefoxPath = value;
    }
    
    public String getChromePath() 
    {
        return chromePath;
    }

    public void setChromePath(String value) 
    {
        chromePath = value;
    }
    
    public BrowserVisibilityType getBrowserVisibilityType() 
    {
        return browserVisibilityType;
    }

    public void setBrowserVisibilityType(BrowserVisibilityType value) 
    {
        browserVisibilityType = value;
    }
}
