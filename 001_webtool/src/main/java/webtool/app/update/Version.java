package webtool.app.update;

import com.ellelia.util.AppLogger;
import com.ellelia.util.StringUtil;
import com.ellelia.util.Util;

import webtool.app.WebtoolConstants;

/**
 * Class to encode and compare version numbers.
 */
public class Version
    implements Comparable {

    private static final String NL_BETA = "Beta";

    private int major = -1;
    private int minor = -1;
    private int subminor = 0;    
    private String beta = null;
    private String extra = null;
    
    /**
     * Creates a new Version object.
     * @param major Major version number
     * @param minor Minor version number
     */
    public Version(int major, int minor) {
        this(major, minor, 0);
    }
    
    /**
     * Creates a new Version object.
     * @param major Major version number
     * @param minor Minor version number
     * @param subminor Subminor version number
     */
    public Version(int major, int minor, int subminor) {
        this(major, minor, subminor, null);
    }
    
    /**
     * Creates a new Version object.
     * @param major Major version number
     * @param minor Minor version number
     * @param subminor Subminor version number
     * @param beta Beta suffix
     */
    public Version(int major, int minor, int subminor, String beta) {
        this.major = major;
        this.minor = minor;
        this.subminor = subminor;
        this.beta = beta;
    }
    
    /**
     * Creates a new Version object.
     * @param version Version as an array of integers. Supports
     * 1 - 4 items in the array; a fourth item is ignored.
     */
    public Version(int[] version) {
        switch(version.length) {
            case 4: // ignore 4th entry
            case 3:
                this.subminor = version[2];
            case 2:
                this.minor = version[1];
            case 1:
                this.major = version[0];
                break;
            default:
                break;
        }
    }

    /**
     * Creates a new Version object by parsing the provided string.
     * Will become a beta release if a 'b' or 'Beta' follows the version.
     * Examples:
     *      1.3.0 == 1.3
     *      1.3.4 == 1.3.4 
     *      1.3.0b is a beta
     * @param version Version string to parse.
     * @throws SPDescriptorException
     */
    public Version(String version) 
        throws SPDescriptorException {

        init(version);
    }
    
    public void init(String version) 
    throws SPDescriptorException {
        Object[] args = { version };
        if(version == null || version.length() == 0) {
            String STR_MSG = WebtoolConstants.get("bad.version.format.compound", args);
            throw new SPDescriptorException(STR_MSG);
        } 
        
        String NL_B = "b";
        if(StringUtil.endsWithIgnoreCase(version, NL_B)) {
            this.beta = NL_B;
            version = version.substring(0, version.length() - 1);
        } else if(StringUtil.endsWithIgnoreCase(version, " " + NL_BETA)) {
            this.beta = " " + NL_BETA;
            version = version.substring(0, version.length() - NL_BETA.length() - 1);
        } else if(StringUtil.endsWithIgnoreCase(version, NL_BETA)) {
            this.beta = NL_BETA;
            version = version.substring(0, version.length() - NL_BETA.length());
        }
        
        String NL_DOT = "\\.";
        String[] parts = version.split(NL_DOT);
        
        String STR_MSG = WebtoolConstants.get("bad.version.format.compound2", args);
        
        if(parts.length < 2) {
            throw new SPDescriptorException(STR_MSG);
        }
        
        try {
            this.setMajor(Integer.valueOf(parts[0]).intValue());
            this.setMinor(Integer.valueOf(parts[1]).intValue());
        } catch(NumberFormatException e) {
            throw new SPDescriptorException(STR_MSG, e);
        }
        
        if(parts.length >= 3) {
            try {
                this.setSubminor(Integer.valueOf(parts[2]).intValue());
            } catch(NumberFormatException e) {
                throw new SPDescriptorException(STR_MSG, e);
            }            
        }
        
        if(parts.length > 3) {
            StringBuffer sb = new StringBuffer();
            for(int i = 3; i < parts.length; i++) {
                sb.append('.');
                sb.append(parts[i]);
            }
            this.extra = sb.toString();
        }
    }
    
    /**
     * Will return a version object based on the string supplied.
     * @param version Dotted version number to parse.
     * @return Version object.
     * @throws SPDescriptorException
     */
    public static Version getVersion(String version) 
        throws SPDescriptorException {
        
        Version v = new Version(version);
        return v;
    }
    
    /**
     * Compares this Version with another.
     * @param obj Other Version to compare
     * @return int  0 if identical
     *              1 if this is greater than other
     *              -1 if other is greater than this
     */
    public int compareTo(Object obj) {
        if(obj instanceof Version) {
            Version other = (Version)obj;
            if(major > other.getMajor()) {
                return 1;
            } else if(major < other.getMajor()) {
                return -1;
            } else if( minor > other.getMinor()) {
                return 1;
            } else if( minor < other.getMinor()) {
                return -1;
            } else if( subminor > other.getSubminor()) {
                return 1;
            } else if( subminor < other.getSubminor()) {
                return -1;
            } else if( !isBeta() && other.isBeta()) {
                return 1;
            } else if( isBeta() && !other.isBeta()) {
                return -1;
            }
            
            return 0;
        }
        
        AppLogger.firewall("got " + Util.debug(obj));
        return -1;
    }
    
    /**
     * Returns true if this is the same as 'obj'.
     * @param obj Other Version to compare to.
     * @return boolean true  this is the same as 'obj'
     *                 false this is not the same as 'obj'
     */    
    public boolean equals(Object obj) {
        if(compareTo(obj) == 0) {
            return true;
        }
        
        return false;
    }
    
    /**
     * Returns a hash code consistent with equals.
     * @return int hash code
     */
    public int hashCode() {
        int h = major;
        h = 31 * h + minor;
        h = 31 * h + subminor;
        return 31 * h + (isBeta() ? 1 : 0);
    }
    
    /**
     * Returns this Version in dotted format (3 levels only).
     * @return String version representation
     */
    public String toString() {
        
        if(major== -1 || minor == -1) {
            AppLogger.firewall("Uninitialized Version: major = " + major + ", " +
                "minor = " + minor);
        }
        
        StringBuffer sb = new StringBuffer();
        sb.append(major);
        sb.append('.');
        sb.append(minor);
        if(this.subminor > 0 || (this.extra != null && this.extra.startsWith("."))) {
            sb.append('.');
            sb.append(subminor);
        }
        
        if(this.extra != null) {
            sb.append(extra);
        }
        
        if(this.beta != null) {
            sb.append(beta);
        }
        
        return sb.toString();
    }

    /**
     * Returns the major version number.
     * @return int Major version number
     */
    public int getMajor() { return major; }
    /**
     * Sets the major version number.
     * @param major int Major version number
     */
    public void setMajor(int major) { this.major = major; }

    /**
     * Returns the minor version number.
     * @return int Minor version number
     */
    public int getMinor() { return minor; }
    /**
     * Sets the minor version number.
     * @param minor int Minor version number
     */
    public void setMinor(int minor) { this.minor = minor; }

    /**
     * Returns the subminor version number.
     * @return int Subminor version number
     */
    public int getSubminor() { return subminor; }
    /**
     * Sets the subminor version number.
     * @param subminor int subminor version number
     */
    public void setSubminor(int subminor) { this.subminor = subminor; }

    /**
     * Returns <code>true</code> if this is a beta release.
     * @return <code>true</code> if this is a beta release.
     */
    public boolean isBeta() {
        if(beta != null) {
            return true;
        }
        
        return false;
    }
    
    /**
     * Returns the beta suffix.
     * @return String Beta suffix.
     */
    public String getBeta() {
        return beta;
    }
    /**
     * Sets the beta suffix.
     * @param beta String Beta suffix.
     */
    public void setBeta(String beta) {
        this.beta = beta;
    }
    
    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
