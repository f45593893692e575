package webtool.gui;

/**
 * A tool bar action of a plug-in. The tool bar leaves such actions alone when it locks and
 * unlocks the console: the plug-in enables them itself.
 */
public interface PlugInAction
{
}
