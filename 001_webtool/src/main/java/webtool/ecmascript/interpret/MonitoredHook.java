package webtool.ecmascript.interpret;

import FESI.Data.ESValue;

/**
 * An object that reacts when a script assigns a watched property, such as document.location:
 * it may start a navigation and gives the value to store.
 */
public interface MonitoredHook
{
    /**
     * @return the value to store
     */
    public ESValue modified(ESValue value) throws InterruptedException;
}
