/*
 * Holds the options for trimming output: whether to replace, a start position, and which results
 * to trim. Every constructor chains to the three-argument one. An omitted trim type defaults to
 * TRIM_ALL, and an omitted replace flag defaults to false.
 */
package com.ellelia.simulator.api.output;

/**
 * Holds parameters used to trim output.
 */
public class OutputTrimSettings {

    public static enum TrimType { TRIM_NONE, TRIM_SUCCESS, TRIM_ERROR,
        TRIM_ALL };

    private boolean replace = false;
    private int startFrom = 0;
    private TrimType trimType = TrimType.TRIM_ALL;

    /**
     * Copies all three settings from other, which must not be null.
     */
    public OutputTrimSettings( OutputTrimSettings other ) {
        this( other.replace, other.startFrom, other.trimType );
    }

    public OutputTrimSettings( int startFrom, TrimType trimType ) {
        this( false, startFrom, trimType );
    }

    public OutputTrimSettings( boolean replace, int startFrom ) {
        this( replace, startFrom, TrimType.TRIM_ALL );
    }

    public OutputTrimSettings( boolean replace, int startFrom,
        TrimType trimType ) {
        this.replace = replace;
        this.startFrom = startFrom;
        this.trimType = trimType;
    }

    public boolean getReplace() {
        return replace;
    }

    public void setReplace( boolean replace ) {
        this.replace = replace;
    }

    public int getStartFrom() {
        return startFrom;
    }

    public void setStartFrom( int startFrom ) {
        this.startFrom = startFrom;
    }

    public TrimType getTrimType() {
        return trimType;
    }

    public void setTrimType( TrimType trimType) {
        this.trimType = trimType;
    }

}
