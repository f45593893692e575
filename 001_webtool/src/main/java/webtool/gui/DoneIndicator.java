package webtool.gui;

/**
 * Marks a file creator of the new file wizard that ends the wizard itself (through its setDone)
 * rather than when its create method succeeds.
 */
public interface DoneIndicator
{
}
