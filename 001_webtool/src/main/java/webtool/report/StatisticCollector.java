/*
 * A tool that semi-parses the HTML of each HTML web item in a batch and counts its STYLE, SCRIPT,
 * FRAME and FORM elements. Scripts are sorted into JavaScript, VB script or other, using their
 * type attribute or, failing that, their language attribute. When any count is nonzero, the item
 * gets an AuxDataVector under the key "statistics" holding one StringIntData per nonzero count,
 * each tagged with a short code. doAccept limits the tool to HTML web items, and doApply repeats
 * that test itself. Serialization writes only a version number ahead of the superclass state.
 */
package webtool.report;

import com.ellelia.api.Context;
import com.ellelia.gui.ResultWindow;
import com.ellelia.html.BeginAnchor;
import com.ellelia.html.HTMLData;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.ToolUsable;
import com.ellelia.tool.ToolUtil;
import com.ellelia.util.AppLogger;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Enumeration;

import webtool.app.WebtoolConstants;
import webtool.site.AuxDataVector;
import webtool.site.StringIntData;
import webtool.site.WebItem;
import webtool.tool.WebTool;

/**
 * Collects statistics about a document.
 */
public final class StatisticCollector extends WebTool
{
                    /** The class version */
    static final int VERSION = 1;

                    /** The default icon */
    public static final String DEFAULT_ICON = "DefaultTool";

                    /** The name for this tool */
    private static final String STR_STATISTIC_COLLECTOR = WebtoolConstants.get( "statistic.collector" );


    /**
     * Element and attribute names passed to HTMLData.elements and BeginAnchor.tokenValue, plus the
     * language and type values that scripts are compared against, always ignoring case.
     */
    private static final String NL_STYLE = "STYLE";
    private static final String NL_SCRIPT = "SCRIPT";
    private static final String NL_TYPE = "type";
    private static final String NL_LANGUAGE = "language";
    private static final String NL_JAVASCRIPT = "javascript";
    private static final String NL_JSCRIPT = "jscript";
    private static final String NL_VBS = "vbs";
    private static final String NL_VBSCRIPT = "vbscript";
    private static final String NL_HAS_SCRIPT_LANGUAGE = ": has <SCRIPT LANGUAGE=\"";

    private static final String NL_TEXT_JAVASCRIPT = "text/javascript";
    private static final String NL_TEXT_VISUALBASIC = "text/visualbasic";
    private static final String NL_HAS_SCRIPT_TYPE = ": has <SCRIPT TYPE=\"";
    private static final String NL_FRAME = "FRAME";
    private static final String NL_FORM = "FORM";

    /**
     * Tags paired with each count in the statistics vector: JavaScript, VB script, other scripts,
     * frames, forms and styles, added in that order.
     */
    private static final String NL_J = "#J";
    private static final String NL_V = "#V";
    private static final String NL_O = "#O";
    private static final String NL_F = "#F";
    private static final String NL_FO = "#Fo";
    private static final String NL_S = "#S";

    /**
     * Default constructor.
     */
    public StatisticCollector()
    {
        super( STR_STATISTIC_COLLECTOR, DEFAULT_ICON );
    } //StatisticCollector()

    /**
     * Check for equality.
     */
    public boolean equals( Object obj )
    {
        // Anything that is not a StatisticCollector is unequal; otherwise toolEquals decides.
        if ( !( obj instanceof StatisticCollector ) )
            return( false );
        return( toolEquals( obj ) );
    } //equals()

    /**
     * Returns the hash code.
     */
    public int hashCode()
    {
        return( getName().hashCode() );
    } //hashCode()

    /**
     * Returns null; this tool has no result window.
     */
    public ResultWindow getResultWindow()
    {
        return( null );
    } //getResultWindow()

    /**
     * Performs this tool.
     */
    public boolean doApply( ToolUsable tu,
                            BatchContext b,
                            Context context )
        throws InterruptedException
    {
        // Objects that are not HTML web items fall through untouched, and the method still returns
        // true so the batch goes on.
        Object o = tu.getSpecific(); //get underneath object
        if (( o instanceof WebItem ) && ((WebItem)o).isHTML()) {
            WebItem wi = (WebItem)o;

            HTMLData hd = null;
            try {
                // If reading fails, the exception is logged and hd stays null, so the item gets no
                // statistics while the method still reports success.
                hd = wi.getHTML( b ); //semi-parse the file
            } catch ( IOException e ) {
                AppLogger.logException( e );
            }
            if ( hd != null ) {
                // Counters are local, so each item's statistics cover that item alone.
                int nr_java = 0;
                int nr_vb = 0;
                int nr_other = 0;
                int nr_styles = 0;
                int nr_frames = 0;
                int nr_forms = 0;

                // Only the number of elements matters, so each one is consumed without being
                // inspected.
                Enumeration enumr = hd.elements( NL_STYLE ); //check for styles
                while ( enumr.hasMoreElements() ) {
                    enumr.nextElement();
                    nr_styles++;
                }

                enumr = hd.elements( NL_SCRIPT ); //check for JavaScript or VB script blocks
                while ( enumr.hasMoreElements() ) {
                    // The cast assumes that elements for SCRIPT yields BeginAnchor objects.
                    BeginAnchor begin = (BeginAnchor)enumr.nextElement();
                    String type_tok = begin.tokenValue( NL_TYPE );
                    String language_tok = begin.tokenValue( NL_LANGUAGE );
                    // A type attribute takes precedence: language is consulted only when type is
                    // absent.
                    if ( type_tok == null ) {
                        // A missing language counts as JavaScript. JavaScript uses a prefix match,
                        // so "JavaScript1.2" counts, while VB needs an exact "vbs" or "vbscript",
                        // so "VBScript2" lands in other.
                        if (( language_tok == null ) ||
                            StringUtil.startsWithIgnoreCase( language_tok, NL_JAVASCRIPT ) ||
                            StringUtil.startsWithIgnoreCase( language_tok, NL_JSCRIPT ))
                            nr_java++;
                        else if (language_tok.equalsIgnoreCase( NL_VBS ) ||
                                 language_tok.equalsIgnoreCase( NL_VBSCRIPT ))
                            nr_vb++;
                        else {
                            // Unrecognised languages go to standard output with the item's
                            // relative path, e.g. dir/a.html: has <SCRIPT LANGUAGE="tcl">.
                            System.out.println( wi.getRelativePath()
                                                + NL_HAS_SCRIPT_LANGUAGE
                                                + language_tok + "\">" );
                            nr_other++;
                        }
                        // Skips the type-based classification below, since type was null.
                        continue;
                    } //else
                    // The whole type value must match, ignoring case, so a value such as
                    // "text/javascript; charset=utf-8" is counted as other and printed.
                    if ( type_tok.equalsIgnoreCase( NL_TEXT_JAVASCRIPT ) )
                        nr_java++;
                    else if ( type_tok.equalsIgnoreCase( NL_TEXT_VISUALBASIC ) )
                        nr_vb++;
                    else {
                        System.out.println( wi.getRelativePath()
                                            + NL_HAS_SCRIPT_TYPE
                                            + type_tok + "\">" );
                        nr_other++;
                    }
                } //while

                enumr = hd.elements( NL_FRAME ); //count frames
                while ( enumr.hasMoreElements() ) { //not detectable at doAccept() time
                    enumr.nextElement();
                    nr_frames++;
                }

                enumr = hd.elements( NL_FORM ); //count forms
                while ( enumr.hasMoreElements() ) {
                    enumr.nextElement();
                    nr_forms++;
                }

                // if we found anything of interest, create a statistics object
                if ( nr_java + nr_vb + nr_other + nr_frames + nr_forms + nr_styles > 0 ) {
                    // The vector is created only when some count is positive, so items with
                    // nothing of interest keep no "statistics" entry. Example: two scripts with no
                    // attributes plus one form give [#J=2, #Fo=1].
                    AuxDataVector adv = new AuxDataVector();
                    wi.putData( "statistics", adv );

                    if ( nr_java > 0 )
                        adv.add( new StringIntData( NL_J, nr_java ) );
                    if ( nr_vb > 0 )
                        adv.add( new StringIntData( NL_V, nr_vb ) );
                    if ( nr_other > 0 )
                        adv.add( new StringIntData( NL_O, nr_other ) );
                    if ( nr_frames > 0 )
                        adv.add( new StringIntData( NL_F, nr_frames ) );
                    if ( nr_forms > 0 )
                        adv.add( new StringIntData( NL_FO, nr_forms ) );
                    if ( nr_styles > 0 )
                        adv.add( new StringIntData( NL_S, nr_styles ) );
                } //if
            } //if
        } //if

        // Always returns true, whether or not statistics were recorded.
        return( true );
    } //doApply()

    /**
     * Returns true if this object can be applied to this ToolUsable.
     */
    protected boolean doAccept( ToolUsable tu )
    {
        // Same test that doApply repeats before doing any work.
        if (( tu.getSpecific() instanceof WebItem ) && ((WebItem)tu.getSpecific()).isHTML())
            return( true );
        return( false );
    } //doAccept()

    /**
     * Reads the state.
     */
    protected void readExternal( SerializationInput is )
        throws IOException, ClassNotFoundException
    {
        int version = is.readIntVersion();
        // Only version 1 is accepted, and the check runs before super.readExternal, so an unknown
        // version fails before any superclass state is consumed.
        if (( version < 1 ) || ( version > 1 ))
            throw( new UnsupportedVersion( version ) );
        super.readExternal( is );

        switch (version) { //in the case of multiple versions
        // Version 1 stores no fields of its own beyond the superclass state.
        case 1:
            break;

        default:
            throw( new UnsupportedVersion( version ) );
        } //switch
    } //readExternal()

    /**
     * Writes the state.
     */
    protected void writeExternal( SerializationOutput os )
        throws IOException
    {
        // The version goes first, matching the order in which readExternal reads it back.
        os.writeIntVersion( VERSION ); //[1]
        super.writeExternal( os );
    } //writeExternal()

    /**
     * Returns whether this tool outputs error messages.
     * 0 indicates no, 1 indicates yes, -1 indicates maybe.
     *
     * @return whether or not this tool outputs error messages.
     */
    public int hasErrorOutput() {
        // 0 means this tool never produces error messages.
        return 0;
    }

    /**
     * Returns whether this tool outputs non-error messages.
     *
     * @return <code>true</code>
     */
    public boolean hasNonErrorOutput() {
	return true;
    }

    /**
     * End of batch.
     *
     * @return <code>true</code> if able to perform a batch,
     *         <code>false</code> otherwise.
     */
    public boolean endBatch( BatchContext b, Context cx, boolean errorOnly )
        throws InterruptedException
    {
        // End-of-batch handling is the shared default from ToolUtil; this tool adds nothing of its
        // own.
        return ToolUtil.defaultEndBatch( b, cx, errorOnly );
    }



} //StatisticCollector
