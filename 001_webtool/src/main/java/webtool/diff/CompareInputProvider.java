/*
 * Supplies the current CompareInput and lets callers replace it.
 */
package webtool.diff;

public interface CompareInputProvider
{
    public CompareInput getCompareInput();
    public void setCompareInput(CompareInput ci);
}
