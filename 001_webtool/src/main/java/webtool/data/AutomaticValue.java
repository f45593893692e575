package webtool.data;

import com.ellelia.tool.IBatchContext;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Random;

import webtool.util.WebtoolCommonUtil;

/**
 * Implements a string generator.<br>
 * Returns a random auto-value upon request.<br>
 */

public class AutomaticValue  extends TestValue {


    ///////// Class Data Members /////////

    private static final int VERSION           = 1;

    private static final String NL_HELLO       = "hello";
    private static final String NL_QUICK       = "quick";
    private static final String NL_RED         = "red";
    private static final String NL_FOX         = "fox";
    private static final String NL_PIZZA       = "pizza";
    private static final String NL_COMPUTER    = "computer";
    private static final String NL_COW         = "cow";
    private static final String NL_EXCITING    = "exciting";
    private static final String NL_COURAGEOUS  = "courageous";
    private static final String NL_42          = "42";
    private static final String NL_GENEROUS    = "generous";
    private static final String NL_QUAINT      = "quaint";
    private static final String NL_MOONLIGHT   = "moonlight";
    private static final String NL_PIANO       = "piano";
    private static final String NL_HTTP        = "http://";
    private static final String NL_COM         = "com";
    private static final String NL_NET         = "net";
    private static final String NL_ORG         = "org";

    private static final String NL_AUTO_GENERATED     = "Automatically Generated";
    private static final String NL_AUTO_GENERATED_URI = "auto:value";

    /**
     * Shared by all instances; when false, getAutoString emits at least one word.
     */
    private static boolean allowEmptyString = true;
	/**
	 * A value of 0 or more replaces the random count, e.g. 1 after setForQName.
	 */
	private static int maxStrings = -1;		//default is not set and should generate between 0 and 4 words
	private static boolean forQName = false;

    /**
     * Seeded from the clock, so output differs from run to run; one generator serves every
     * instance.
     */
    protected final static Random random = new Random(System.currentTimeMillis());

    private final static String[] WORDS = {
        NL_HELLO, NL_QUICK, NL_RED, NL_FOX, NL_PIZZA, NL_COMPUTER, NL_COW,
        NL_EXCITING, NL_COURAGEOUS, NL_42, NL_GENEROUS, NL_QUAINT, NL_MOONLIGHT,
        NL_PIANO
    };
    private final static String[] APPENDIXES = {
        NL_COM, NL_NET, NL_ORG
    };

    ///////// Data Members ///////////

    /** Whether or not to use the URI option */
    private boolean useURI;

    ////////// Member Methods //////////

    public AutomaticValue(){ this(false); }

    public AutomaticValue(boolean useURI){
        this.useURI = useURI;
        // The default option mirrors the URI flag and is rebuilt whenever that flag is read back.
        defaultOption = new AutomaticOption(useURI);
    }

    public boolean matches(TestValue value){
        if(!(value instanceof AutomaticValue)){ return false; }
        AutomaticValue other = (AutomaticValue)value;

        // Any two automatic values with the same URI flag match, whatever text they produced.
        if(other.useURI == useURI){
            return true;
        }
        return false;
    }

    public String getValue(IBatchContext context){
        if(useURI){
            int fIndex = random.nextInt(APPENDIXES.length);
            return NL_HTTP+getAutoString(".")+APPENDIXES[fIndex];
        }
        // Trim drops the final space, so two words give e.g. "pizza cow"; zero words give an empty
        // string.
        return getAutoString(" ");
    }

    public String getStubbedValueWithMarker(){
        return WebtoolCommonUtil.makeStubMarker(NL_AUTO_GENERATED);
    }
     
    public String getStubbedValue() {
    	return NL_AUTO_GENERATED;
    }
    
    public String getStubbedValueAsURI(){
        return NL_AUTO_GENERATED_URI;
    }

    public void setAllowEmptyString(boolean b){
        allowEmptyString = b;
    }
    
    public void setForQName(boolean b) {
    	// Empty output is turned off and the count fixed at one word even when b is false.
    	setAllowEmptyString(false);
    	maxStrings = 1;
    	forQName = b;
    }

    public static String getAutoString(String delimeter){
        StringBuilder buf = new StringBuilder();
        // nextInt(5) yields 0 to 4 words.
        int numWords = random.nextInt(5);
        if (maxStrings >= 0)	//set the number of words to what user set
        	numWords = maxStrings;
        if(!allowEmptyString && numWords == 0){ numWords = 1; }

        for(int i = 0; i < numWords; i++){
            int index = random.nextInt(WORDS.length);
            //QName can't start with digit
            while (WORDS[index].trim().length() > 0 && forQName && Character.isDigit(WORDS[index].charAt(0)))
            	index = random.nextInt(WORDS.length);
            buf.append(WORDS[index]+delimeter);
        }

        return buf.toString().trim();
    }

    protected void readExternal(SerializationInput in, String externalName) throws IOException, ClassNotFoundException {
        
        // The version byte comes before the superclass data, matching the order writeExternal
        // uses.
        int version = in.readByteVersion();
        if (version < 1 || version > VERSION) {
            throw new UnsupportedVersion(version);
        }
        super.readExternal(in, externalName);
        switch (version) {
            case 1:
            useURI = in.readBoolean("useURI");
            defaultOption = new AutomaticOption(useURI);
            break;
            default:
                throw new UnsupportedVersion(version);
        }
    }

    protected void writeExternal(SerializationOutput out, String externalName) throws IOException {
        // Keep the order version, superclass fields, then useURI, or readExternal will misread the
        // stream.
        out.writeByteVersion(VERSION);
        super.writeExternal(out, externalName);
        out.writeBoolean(useURI, "useURI");
    }    

}
