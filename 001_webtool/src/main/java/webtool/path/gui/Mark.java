package webtool.path.gui;

import webtool.app.WebtoolConstants;

/**
 * Holds a mark name and a usage state. The suffix appended to the name is derived from that state.
 */
public class Mark {

    private static final String SUFFIX_C1 = "_c1";

    private static final String SUFFIX_C2 = "_c2";

    private int numberOfChildren;

    private boolean used;

    private String markName;

    private boolean isMonochrome;

    public Mark(String name) {
        this(name, false);
    }

    public Mark(String name, boolean aIsMonochrome) {
        markName = name;
        numberOfChildren = 0;
        used = false;
        isMonochrome = aIsMonochrome;
    }

    /**
     * The copy keeps the name and monochrome flag but starts with zero children and unused.
     */
    public Mark newMark() {
        return new Mark(markName, isMonochrome);
    }

    /**
     * Gets the suffix.
     * 
     * @return the suffix
     */
    public String suffix() {
        // Used always gives _c1. With children, monochrome gives _c1 and otherwise _c2. No
        // children and unused gives "". For example, 3 children, unused and not monochrome give
        // "_c2".
        if (used) return SUFFIX_C1;

        // we are in monochrome mode with children
        if ((numberOfChildren > 0) && isMonochrome) return SUFFIX_C1;

        if (numberOfChildren > 0) return SUFFIX_C2;

        return "";
    }

    /**
     * @return Returns the used.
     */
    public boolean isUsed() {
        return used;
    }

    /**
     * @param used
     *                The used to set.
     */
    public void setUsed(boolean used) {
        this.used = used;
    }

    /**
     * @return Returns the numberOfChildren.
     */
    public int getNumberOfChildren() {
        return numberOfChildren;
    }

    /**
     * @param numberOfChildren
     *                The numberOfChildren to set.
     */
    public void setNumberOfChildren(int numberOfChildren) {
        this.numberOfChildren = numberOfChildren;
    }

    public String toString() {
        // The text comes from the mark.compound resource, filled with the child count and the used
        // flag.
        Boolean b = new Boolean(isUsed());
        return WebtoolConstants.get("mark.compound",Integer.toString(getNumberOfChildren()),b.toString());
    }

    /**
     * Returns the name.
     * 
     * @return the name
     */
    public String getName() {
        return this.markName;
    }

}
