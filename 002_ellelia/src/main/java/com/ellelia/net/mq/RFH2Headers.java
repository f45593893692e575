package com.ellelia.net.mq;

import com.ellelia.util.StringUtil;
import com.ellelia.util.Util;

/**
 * Holds the Fields contained in the RFH 2.0 header.
 */
public class RFH2Headers
{

    /**
     * Scalar fields of the RFH 2.0 header. The four area objects below hold the parsed folders,
     * and any of them may be null.
     */
    private int version;

    private int encoding;
    private int codedCharSetId;
    private String format;

    private int flags;
    private int nameValueCodedCharSetId;

    private McdAreaData mcdArea;
    private PscAreaData pscArea;
    private JmsAreaData jmsArea;
    private UsrAreaData usrArea;

    /**
     * @return the version
     */
    public int getVersion() {
        return version;
    }

    /**
     * @param version the version to set
     */
    public void setVersion( int version ) {
        this.version = version;
    }

    /**
     * @return the encoding
     */
    public int getEncoding() {
        return encoding;
    }

    /**
     * @param encoding the encoding to set
     */
    public void setEncoding( int encoding ) {
        this.encoding = encoding;
    }

    /**
     * @return the codedCharSetId
     */
    public int getCodedCharSetId() {
        return codedCharSetId;
    }

    /**
     * @param codedCharSetId the codedCharSetId to set
     */
    public void setCodedCharSetId( int codedCharSetId ) {
        this.codedCharSetId = codedCharSetId;
    }

    /**
     * @return the format
     */
    public String getFormat() {
        return format;
    }

    /**
     * @param format the format to set
     */
    public void setFormat( String format ) {
        this.format = format;
    }

    /**
     * @return the flags
     */
    public int getFlags() {
        return flags;
    }

    /**
     * @param flags the flags to set
     */
    public void setFlags( int flags ) {
        this.flags = flags;
    }

    /**
     * @return the nameValueCodedCharSetId
     */
    public int getNameValueCodedCharSetId() {
        return nameValueCodedCharSetId;
    }

    /**
     * @param nameValueCodedCharSetId the nameValueCodedCharSetId to set
     */
    public void setNameValueCodedCharSetId( int nameValueCodedCharSetId ) {
        this.nameValueCodedCharSetId = nameValueCodedCharSetId;
    }

    /**
     * @return the mcdArea
     */
    public McdAreaData getMcdArea() {
        return mcdArea;
    }

    /**
     * @param mcdArea the mcdArea to set
     */
    public void setMcdArea( McdAreaData mcdArea ) {
        this.mcdArea = mcdArea;
    }

    /**
     * @return the pscArea
     */
    public PscAreaData getPscArea() {
        return pscArea;
    }

    /**
     * @param pscArea the pscArea to set
     */
    public void setPscArea( PscAreaData pscArea ) {
        this.pscArea = pscArea;
    }

    /**
     * @return the jmsArea
     */
    public JmsAreaData getJmsArea() {
        return jmsArea;
    }

    /**
     * @param jmsArea the jmsArea to set
     */
    public void setJmsArea( JmsAreaData jmsArea ) {
        this.jmsArea = jmsArea;
    }

    /**
     * @return the usrArea
     */
    public UsrAreaData getUsrArea() {
        return usrArea;
    }

    /**
     * @param usrArea the usrArea to set
     */
    public void setUsrArea( UsrAreaData usrArea ) {
        this.usrArea = usrArea;
    }

    /*
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals( Object obj ) {
        // A null argument fails the instanceof test and returns false.
        if ( false == obj instanceof RFH2Headers ) {
            return false;
        }
        RFH2Headers other = (RFH2Headers) obj;
        // Every scalar field and all four areas take part. The areas go through Util.equals
        // because any of them may be null.
        if ( this.version == other.version &&
             this.encoding == other.encoding &&
             this.codedCharSetId == other.codedCharSetId &&
             StringUtil.equals( this.format, other.format ) &&
             this.flags == other.flags &&
             this.nameValueCodedCharSetId == other.nameValueCodedCharSetId &&
             Util.equals( this.mcdArea, other.mcdArea ) &&
             Util.equals( this.pscArea, other.pscArea ) &&
             Util.equals( this.jmsArea, other.jmsArea ) &&
             Util.equals( this.usrArea, other.usrArea ) ) {
            return true;
        } else {
            return false;
        }
    }

    /*
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // Only the folder areas are printed, in the order mcd, psc, usr, jms. The scalar header
        // fields are left out. Null areas are skipped, so with no areas the result is an empty
        // string.
        StringBuilder buf = new StringBuilder();
        if ( mcdArea != null ) {
            buf.append( mcdArea.toString() );
        }
        if ( pscArea != null ) {
            buf.append( pscArea.toString() );
        }
        if ( usrArea != null ) {
            buf.append( usrArea.toString() );
        }
        if ( jmsArea != null ) {
            buf.append( jmsArea.toString() );
        }
        return buf.toString();
    }
}
