/*
 * Holds a regression type and source as integer codes from RegressionConstants. UNSPECIFIED_SOURCE
 * is never written over an existing source, and a type other than NO_REGRESSION means a regression
 * is to be created.
 */
package webtool.diff;

public class RegressionOptions implements RegressionConstants{
    
    private int type;
    
    private int source;
    
    public RegressionOptions(int regressionType, int regressionSource) {
        // These defaults matter for source, because setSource below ignores UNSPECIFIED_SOURCE and
        // leaves this value in place.
        type = NO_REGRESSION;
        source = UNSPECIFIED_SOURCE;
        type = regressionType;
        setSource(regressionSource);
    }
    

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        // An UNSPECIFIED_SOURCE argument is ignored, so set(other) copies other's type but keeps
        // this source when other has none.
        if (source != UNSPECIFIED_SOURCE)
        this.source = source;
    }
    
    public boolean getCreateRegression() {
        if (type != NO_REGRESSION)
            return true;
        else
            return false;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof RegressionOptions) {
            RegressionOptions other = (RegressionOptions)obj;
            if (this.source == other.source &&
                this.type == other.type)
                return true;
            else
                return false;
        }
        else {
            return false;
        }
    }
    
    public void set(RegressionOptions other) {
        setType(other.type);
        setSource(other.source);
    }
    
    /**
     * True only for MULTIPLE_CONTROLS and MULTIPLE_CONTROLS_NEW; SINGLE_CONTROL and NO_REGRESSION
     * give false.
     */
    public boolean isMultiple() {
        if (type == MULTIPLE_CONTROLS ||
            type == MULTIPLE_CONTROLS_NEW) {
            return true;
        }
        return false;
    }

}
