/*
 * Anchor names found on one page, plus a flag marking them fully verified.
 */
package webtool.linktool;

import java.util.Vector;

class AnchorSet extends Vector<String>
{

    private boolean isComplete;

    public void setIsComplete(boolean b)
    {
        isComplete = b;
    }

    public boolean getIsComplete()
    {
        return isComplete;
    }
}
