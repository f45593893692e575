package webtool.gui;

/**
 * A console layout whose parts (such as the message log) can be shown and hidden on their own.
 */
public interface MultipleConsoleLayout
{
    void makeMessageLogVisible(boolean visible);
}
