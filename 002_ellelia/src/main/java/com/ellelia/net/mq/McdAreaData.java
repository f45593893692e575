package com.ellelia.net.mq;

import com.ellelia.util.StringUtil;

/**
 * Holds the data in the <code>mcd</code> area of an <code>RFH</code> 2.0 header.
 * 
 */
public class McdAreaData
{

    private String mcdArea;

    private String outputFormat;

    private String messageDomain;

    private String messageType;

    private String messageSet;


    /*
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals( Object obj ) {
        // A null argument fails the instanceof test and returns false.
        if ( false == obj instanceof McdAreaData ) {
            return false;
        }
        McdAreaData other = (McdAreaData) obj;
        // All five fields must match, including mcdArea, which toString never prints.
        if ( StringUtil.equals( mcdArea, other.mcdArea ) && StringUtil.equals( messageDomain, other.messageDomain ) &&
             StringUtil.equals( messageSet, other.messageSet ) && StringUtil.equals( messageType, other.messageType ) &&
             StringUtil.equals( outputFormat, other.outputFormat ) ) {
            return true;
        } else {
            return false;
        }
    }


    /*
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // Each child element is written only when its field has content, in the order Fmt, Msd,
        // Type, Set. With all four empty the result is just the opening and closing mcd tags.
        StringBuilder buf = new StringBuilder();
        buf.append( "<mcd>" );
        if ( StringUtil.hasContent( outputFormat ) ) {
            buf.append( "\n<Fmt>" + StringUtil.toXML( outputFormat, false, false ) + "</Fmt>" );
        }
        if ( StringUtil.hasContent( messageDomain ) ) {
            buf.append( "\n<Msd>" + StringUtil.toXML( messageDomain, false, false ) + "</Msd>" );
        }
        if ( StringUtil.hasContent( messageType ) ) {
            buf.append( "\n<Type>" + StringUtil.toXML( messageType, false, false ) + "</Type>" );
        }
        if ( StringUtil.hasContent( messageSet ) ) {
            buf.append( "\n<Set>" + StringUtil.toXML( messageSet, false, false ) + "</Set>" );
        }
        buf.append( "\n</mcd>" );
        return buf.toString();
    }

    /**
     * @return the messageDomain
     */
    public String getMessageDomain() {
        return messageDomain;
    }

    /**
     * @return the mcdArea
     */
    public String getMcdArea() {
        return mcdArea;
    }

    /**
     * @param mcdArea the mcdArea to set
     */
    public void setMcdArea( String mcdArea ) {
        this.mcdArea = mcdArea;
    }

    /**
     * @param messageDomain the messageDomain to set
     */
    public void setMessageDomain( String messageDomain ) {
        this.messageDomain = messageDomain;
    }

    /**
     * @return the messageSet
     */
    public String getMessageSet() {
        return messageSet;
    }

    /**
     * @param messageSet the messageSet to set
     */
    public void setMessageSet( String messageSet ) {
        this.messageSet = messageSet;
    }

    /**
     * @return the messageType
     */
    public String getMessageType() {
        return messageType;
    }

    /**
     * @param messageType the messageType to set
     */
    public void setMessageType( String messageType ) {
        this.messageType = messageType;
    }

    /**
     * @return the outputFormat
     */
    public String getOutputFormat() {
        return outputFormat;
    }

    /**
     * @param outputFormat the outputFormat to set
     */
    public void setOutputFormat( String outputFormat ) {
        this.outputFormat = outputFormat;
    }

}
