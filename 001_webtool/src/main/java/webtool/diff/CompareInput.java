/*
 * Left and right text for a comparison, plus its type.
 */
package webtool.diff;

public interface CompareInput
{
    public String getLeftContent();
    public String getRightContent();
    public String getType();
}
