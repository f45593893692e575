/*
 * Parses a P3P response header into attribute names and values, and checks compact policy tokens
 * against a fixed list. The constructor runs a character state machine over the header text and
 * fills a name-to-value map. The getters then read the policyref and cp entries from that map. The
 * static validator is separate from any instance: it builds its token set on first use and rejects
 * any token it does not know.
 */
package webtool.p3p;

import com.ellelia.util.StringUtil;

import java.util.HashMap;
import java.util.HashSet;

/**
 * A class that represents the P3P headers in a web response.
 */
public class P3PHeader
{
    /**
     * Map keys used by the getters. Parsed names are stored exactly as written, so these match
     * only a name spelled in lowercase.
     */
    private static final String NL_POLICYREF = "policyref"; //$NON-NLS-1$
    private static final String NL_CP = "cp"; //$NON-NLS-1$

    /**
     * The token codes that validateCompactPolicy accepts, compared case-sensitively after a
     * one-letter suffix is removed.
     */
    private static final String NL_NOI = "NOI"; //$NON-NLS-1$
    private static final String NL_ALL = "ALL"; //$NON-NLS-1$
    private static final String NL_CAO = "CAO"; //$NON-NLS-1$
    private static final String NL_IDC = "IDC"; //$NON-NLS-1$
    private static final String NL_OTI = "OTI"; //$NON-NLS-1$
    private static final String NL_NON = "NON"; //$NON-NLS-1$
    private static final String NL_DSP = "DSP"; //$NON-NLS-1$
    private static final String NL_COR = "COR"; //$NON-NLS-1$
    private static final String NL_MON = "MON"; //$NON-NLS-1$
    private static final String NL_LAW = "LAW"; //$NON-NLS-1$
    private static final String NL_NID = "NID"; //$NON-NLS-1$
    private static final String NL_CUR = "CUR"; //$NON-NLS-1$
    private static final String NL_ADM = "ADM"; //$NON-NLS-1$
    private static final String NL_DEV = "DEV"; //$NON-NLS-1$
    private static final String NL_TAI = "TAI"; //$NON-NLS-1$
    private static final String NL_PSA = "PSA"; //$NON-NLS-1$
    private static final String NL_PSD = "PSD"; //$NON-NLS-1$
    private static final String NL_IVA = "IVA"; //$NON-NLS-1$
    private static final String NL_IVD = "IVD"; //$NON-NLS-1$
    private static final String NL_CON = "CON"; //$NON-NLS-1$
    private static final String NL_HIS = "HIS"; //$NON-NLS-1$
    private static final String NL_TEL = "TEL"; //$NON-NLS-1$
    private static final String NL_OTP = "OTP"; //$NON-NLS-1$
    private static final String NL_OUR = "OUR"; //$NON-NLS-1$
    private static final String NL_DEL = "DEL"; //$NON-NLS-1$
    private static final String NL_SAM = "SAM"; //$NON-NLS-1$
    private static final String NL_UNR = "UNR"; //$NON-NLS-1$
    private static final String NL_PUB = "PUB"; //$NON-NLS-1$
    private static final String NL_OTR = "OTR"; //$NON-NLS-1$
    private static final String NL_NOR = "NOR"; //$NON-NLS-1$
    private static final String NL_STP = "STP"; //$NON-NLS-1$
    private static final String NL_LEG = "LEG"; //$NON-NLS-1$
    private static final String NL_BUS = "BUS"; //$NON-NLS-1$
    private static final String NL_IND = "IND"; //$NON-NLS-1$
    private static final String NL_PHY = "PHY"; //$NON-NLS-1$
    private static final String NL_ONL = "ONL"; //$NON-NLS-1$
    private static final String NL_UNI = "UNI"; //$NON-NLS-1$
    private static final String NL_PUR = "PUR"; //$NON-NLS-1$
    private static final String NL_FIN = "FIN"; //$NON-NLS-1$
    private static final String NL_COM = "COM"; //$NON-NLS-1$
    private static final String NL_NAV = "NAV"; //$NON-NLS-1$
    private static final String NL_INT = "INT"; //$NON-NLS-1$
    private static final String NL_DEM = "DEM"; //$NON-NLS-1$
    private static final String NL_CNT = "CNT"; //$NON-NLS-1$
    private static final String NL_STA = "STA"; //$NON-NLS-1$
    private static final String NL_POL = "POL"; //$NON-NLS-1$
    private static final String NL_HEA = "HEA"; //$NON-NLS-1$
    private static final String NL_PRE = "PRE"; //$NON-NLS-1$
    private static final String NL_LOC = "LOC"; //$NON-NLS-1$
    private static final String NL_GOV = "GOV"; //$NON-NLS-1$
    private static final String NL_OTC = "OTC"; //$NON-NLS-1$
    private static final String NL_TST = "TST";  //$NON-NLS-1$
    
    /**
     * Holds each parsed attribute name with its value as a String. A name that appears twice keeps
     * the value parsed last.
     */
    HashMap map = new HashMap();

    /**
     * Constructor for class.
     * The string value for a P3P header may look something like:
     *   P3P: policyref="/p3p.xml", CP=" NOI DSP"
     * Only policyref and CP are supported today.
     *
     * @param p3pHeader - P3P header too parse as a string.
     */
    public P3PHeader( String p3pHeader )
    {
        // These are final locals with constant values, so they can serve as case labels. State 0
        // is between attributes, 1 reads a name, 2 reads an unquoted value and 3 reads a quoted
        // value.
        final int state0 = 0;
        final int state1 = 1;
        final int state2 = 2;
        final int state3 = 3;

        StringBuffer sb = new StringBuffer();
        String name = null;

        int state = state0;
        // Trace for policyref="/p3p.xml", CP=" NOI DSP": the first name ends at '=', the quote
        // switches to state 3, and the map gets policyref mapped to /p3p.xml and CP mapped to "
        // NOI DSP", leading space included. An empty header leaves the map empty. A null header
        // throws NullPointerException here.
        for (int i = 0; i < p3pHeader.length(); i++) {
            char c = p3pHeader.charAt(i);
            switch (state)
            {
                case state0:
                    // Leading whitespace and the commas that separate attributes are skipped. Any
                    // other character starts a new name.
                    if (!Character.isWhitespace( c ) && c != ',' ) {
                        sb.append( c );
                        state = state1;
                    }
                    break;

                case state1:
                    // Whitespace inside a name is dropped rather than ending it, so "p olicyref"
                    // is stored as policyref.
                    if (!Character.isWhitespace( c ) ) {
                        if (c == '=' ) {
                            name = sb.toString().trim();
                            sb.setLength( 0 );
                            state = state2;
                        } else
                            sb.append( c );
                    }
                    break;

                case state2:
                    // A value must follow '=' directly. A space right after '=' takes the last
                    // branch and stores an empty value. Characters appended before an opening
                    // quote stay in the buffer and become part of the quoted value.
                    if (c == '"') {
                        state = state3;
                    } else if (!Character.isWhitespace( c ) && c != ',') {
                        sb.append( c );
                    } else {
                        // An unquoted value ends at whitespace or a comma, and the character that
                        // ends it is consumed.
                        map.put( name, sb.toString() );
                        sb.setLength( 0 );
                        state = state0;
                    }
                    break;

                case state3:
                    // Whitespace and commas are kept inside quotes. Only the closing quote ends
                    // the value.
                    if (c == '"') {
                        map.put( name, sb.toString() );
                        sb.setLength( 0 );
                        state = state0;
                    } else {
                        sb.append( c );
                    }
                    break;
            }
        }

        // capture if there ends in a unquoted value.
        if (state == state2) {
            // In state 2 the value has no terminator, so it is stored here. A final quoted value
            // with no closing quote (state 3), or a name with no '=' (state 1), is dropped.
            map.put( name, sb.toString() );
        }
    }

    /**
     * Gets the policyRef attribute for this P3P header.
     * @return The P3P policy reference value.
     */
    public String getPolicyRef()
    {
        // Returns null when no attribute named exactly policyref was parsed.
        return (String)map.get( NL_POLICYREF );
    }

    /**
     * Gets the compactPolicy attribute for this P3P header.
     * @return The P3P compact policy value.
     */
    public String getCompactPolicy()
    {
        // Returns the raw value, which keeps any spaces that were inside the quotes.
        return (String)map.get( NL_CP );
    }

    /**
     * Built on the first call to validateCompactPolicy and reused by later calls.
     */
    private static HashSet validTokens = null;

    /**
     * Checks the tokens of a Compact Policy against the known tokens.
     * @param policy - The Compact Policy to validate.
     */
    public static void validateCompactPolicy( String policy ) {
        if (validTokens == null)
        {
            validTokens = new HashSet();

            validTokens.add( NL_NOI );
            validTokens.add( NL_ALL );
            validTokens.add( NL_CAO );
            validTokens.add( NL_IDC );
            validTokens.add( NL_OTI );

            validTokens.add( NL_NON );
            validTokens.add( NL_DSP );
            validTokens.add( NL_COR );
            validTokens.add( NL_MON );
            validTokens.add( NL_LAW );
            validTokens.add( NL_NID );
            validTokens.add( NL_CUR );
            validTokens.add( NL_ADM );
            validTokens.add( NL_DEV );
            validTokens.add( NL_TAI );
            validTokens.add( NL_PSA );
            validTokens.add( NL_PSD );
            validTokens.add( NL_IVA );
            validTokens.add( NL_IVD );
            validTokens.add( NL_CON );
            validTokens.add( NL_HIS );
            validTokens.add( NL_TEL );
            validTokens.add( NL_OTP );

            // Recipient
            validTokens.add( NL_OUR );
            validTokens.add( NL_DEL );
            validTokens.add( NL_SAM );
            validTokens.add( NL_UNR );
            validTokens.add( NL_PUB );
            validTokens.add( NL_OTR );

            // Retention
            validTokens.add( NL_NOR );
            validTokens.add( NL_STP );
            validTokens.add( NL_LEG );
            validTokens.add( NL_BUS );
            validTokens.add( NL_IND );

            validTokens.add( NL_PHY );
            validTokens.add( NL_ONL );
            validTokens.add( NL_UNI );
            validTokens.add( NL_PUR );
            validTokens.add( NL_FIN );
            validTokens.add( NL_COM );
            validTokens.add( NL_NAV );
            validTokens.add( NL_INT );
            validTokens.add( NL_DEM );
            validTokens.add( NL_CNT );
            validTokens.add( NL_STA );
            validTokens.add( NL_POL );
            validTokens.add( NL_HEA );
            validTokens.add( NL_PRE );
            validTokens.add( NL_LOC );
            validTokens.add( NL_GOV );
            validTokens.add( NL_OTC );

            validTokens.add( NL_TST );
        }

        // The tokenising is left to StringUtil.strtok. Each token is checked in order, and the
        // method returns normally only if every token is known.
        String[] tokens = StringUtil.strtok( policy );
        for (int i = 0; i< tokens.length; ++i) {
            // Only four-character tokens ending in 'a', 'i' or 'o' are shortened to their first
            // three characters, so "TAIa" is checked as TAI. "CURx" is checked unchanged and
            // fails.
            if (tokens[i].length() == 4) {
                switch (tokens[i].charAt( 3 )) { // strip an 'a', 'i' or 'o' suffix
                    case 'a':
                    case 'i':
                    case 'o':
                        tokens[i] = tokens[i].substring( 0, 3 );
                        break;
                }
            }
            // Matching is case-sensitive, so "noi" fails. The first unknown token aborts the check
            // with its (possibly shortened) text in the message.
            if (!validTokens.contains( tokens[i] )) {
                throw new IllegalArgumentException( "Unknown compact policy token: " + tokens[i] ); //$NON-NLS-1$
            }
        }
    }
}
