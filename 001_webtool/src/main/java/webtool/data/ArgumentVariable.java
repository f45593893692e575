package webtool.data;

import com.ellelia.scripting.DefaultHook;
import com.ellelia.util.Branch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.List;

/**
 * Represents all of the arguments to a Uri. Used as a parameter for UserMethods, and parsed from a Uri.
 */
public class ArgumentVariable implements NameValueInputFileProvider {

    ///////////////////////////////////////
    /////      Class Declarations     /////
    ///////////////////////////////////////

    private static final int VERSION          = 1;
    /**
     * Name under which the compound-data parse hook is registered.
     */
    private static final String NL_ARG_PARSE = "ArgParse";
    private static final String NL_WEBTOOL_SITE_ARGUMENTVARIABLE = "webtool.site.ArgumentVariable";
    
    ///////////////////////////////////////
    ////      Public Data Members      ////
    ///////////////////////////////////////

	/**
	 * Hook for parsing compound data. The data may be in any format.
	 * The hook is called with the data (without a leading '?') and should
	 * return either a Collection or Object[] containing the parsed arguments;
	 * in that case the default parsing is not run.
	 */
    public static DefaultHook parseHook = new DefaultHook(NL_ARG_PARSE);

    ///////////////////////////////////////
    /////       Data Members         /////
    ///////////////////////////////////////

    private String name, value;
    private boolean isInputFile;

    /**
     * Optional and may be null; it is written only when present.
     */
    private ParameterizedTestValue testValue;
    
    ///////////////////////////////////////
    /////      Member Methods        /////
    ///////////////////////////////////////

    ArgumentVariable(){}

    /**
     * Splits at the first '='. With no '=', value is null, which differs from "a=", whose value is
     * "".
     */
    public ArgumentVariable(String text) {
        int x=text.indexOf('=');
        if (x<0) {
            // no equal sign
            name=text;
            value=null;
        }
        else {
            // typical case
            name=text.substring(0,x);
            value=text.substring(x+1);
        }
    }

    public ArgumentVariable(String name, String value) {
        this(name, value, false);
    }

    public ArgumentVariable(String name, String value, boolean isInputFile) {
        this(name, value, isInputFile, null);
    }

    public ArgumentVariable(String name, String value, boolean isInputFile,
            ParameterizedTestValue testValue) {
    	this.name  = name;
    	this.value = value;
    	this.isInputFile = isInputFile;
        this.testValue = testValue;
    }

    public String toString(){
        // Mirrors query-string form: a null value prints the bare name.
        if (value==null) return name;
        return name + "=" + value;
        
    }
    
    public boolean isInputFile(){
        return isInputFile;
    }
    /* (non-Javadoc)
     * @see webtool.data.NameValueInputFileProvider#setIsInputFile(boolean)
     */
    public void setIsInputFile(boolean isInputFile) {
        this.isInputFile  = isInputFile;
    }

    public ParameterizedTestValue  getTestValue(){
        return testValue;
    }
    
    public void setTestValue(ParameterizedTestValue value){
        testValue = value;
    }
    /* (non-Javadoc)
     * @see webtool.data.NameValueProvider#getName()
     */
    public String getName() {
        return name;
    }

    /* (non-Javadoc)
     * @see webtool.data.NameValueProvider#setName(java.lang.String)
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getShortName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /* (non-Javadoc)
     * @see webtool.data.NameValueProvider#setValue(java.lang.String)
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Field order here must match readExternal: version, name, encrypted value, isInputFile,
     * presence flag, then testValue.
     */
    protected void writeExternal(SerializationOutput out) throws IOException {
        out.writeByteVersion(VERSION);
        out.writeUTF(name, "name");
        out.writeEncryptedString(value, "value");
        out.writeBoolean(isInputFile, "isInputFile");
        // The presence flag tells the reader whether a testValue follows.
        out.writeBoolean(testValue!=null,"testValue");
        if(testValue!=null){
            testValue.writeOn(out);
        }

    }
    /**
	 * @param out output stream serializer.
     * @throws IOException
     */
    public final void writeOn(SerializationOutput out) throws IOException {
        // Writes an outer version and the class name, then writeExternal adds its own version
        // byte. readFrom reads the outer one and readExternal the inner one.
        out.startClass(this);
        out.writeByteVersion(VERSION);
        out.writeClassName();
        writeExternal(out);
        out.endClass();
    }

    /**
     * <p>Reads object state from in. parent must be passed in so we can detect points
     * to other objects held in the current instance.</p>
     * 
     * @param in de-serializer.
     * @param parent parent branch.
     * @throws IOException IO problems.
     * @throws ClassNotFoundException class not found.
     */
    protected void readExternal(SerializationInput in, Branch parent) throws IOException, ClassNotFoundException {
        int version = in.readByteVersion();
        // Versions from 1 to VERSION are read; anything else is rejected before any field is read.
        if (version < 1 || version > VERSION) {
            throw new UnsupportedVersion(version);
        }
        switch (version) {
            case 1:
            name  = in.readUTF("name");
            value = in.readEncryptedString("value");
            isInputFile = in.readBoolean("isInputFile");
            if(in.readBoolean("testValue")){
                testValue = (ParameterizedTestValue)TestValue.readFrom(in, parent);
            }
            break;
            default:
                throw new UnsupportedVersion(version);
        }
    }

    /**
     * <p>Used for polymorphic de-serialization. Expects a byte version
     * followed by the class name of the ArgumentVariable class to create.</p>
     * 
     * @param in The input stream. 
     * @param parent The parent branch. 
     * @return The de-serialized object. 
     * @throws IOException IO problems.
     * @throws ClassNotFoundException class not found.
     */
    public static ArgumentVariable readFrom (SerializationInput in, Branch parent) throws IOException, ClassNotFoundException {
        in.startClass();
        ArgumentVariable arg = null;
        int v = in.readByteVersion();
        // The outer version must equal VERSION exactly, unlike the range accepted by readExternal.
        if(v != VERSION){
            throw new UnsupportedVersion(v);
            
        }
        String className = in.readClassName();
        // Streams that name webtool.site.ArgumentVariable are read into this class.
        if(className.equals(NL_WEBTOOL_SITE_ARGUMENTVARIABLE)){
            className = ArgumentVariable.class.getName();
        }
        try {
            // The named class is created through its no-arg constructor and must be
            // ArgumentVariable or a subclass, or the cast fails.
            arg = (ArgumentVariable) Class.forName(className).newInstance();
        } catch (InstantiationException e) {
            throw new IOException(e);
        } catch (IllegalAccessException e) {
            throw new IOException(e);
        }
        
        arg.readExternal(in, parent);
        in.endClass();
        return arg;
    }

    /**
     * Parses name=value arguments from a String, using & as the delimeter.
     * Handles null and empty String appropriately.  Sorts results by name.
     */
    public static ArgumentVariable[]  parseArgs(String s) {
    	// Results are sorted by name by default.
    	return parseArgs(s, true);
    }

    public static ArgumentVariable[]  parseArgs(String s, boolean sort) {
    	List<?> args = ArgumentParseUtil.parseArgs(s, sort, ArgumentVariable.class);
        // Null or empty input, or input starting with '#', returns null rather than an empty
        // array.
        if(args!=null)
    	    return (ArgumentVariable[])args.toArray(new ArgumentVariable[0]);
        return null;
    }

    /**
     * expect query string format arguments
     */ 
    public static boolean sameArgNames(String arg1, String arg2){
        // Both are parsed unsorted, so names are compared by position. "a=1&b=2" matches "a=9&b"
        // but not "b=2&a=1".
        ArgumentVariable[] av1 = ArgumentVariable.parseArgs(arg1,false);
        ArgumentVariable[] av2 = ArgumentVariable.parseArgs(arg2,false);
        return sameArgNames(av1, av2);
    }

    public static boolean sameArgNames(ArgumentVariable[] av1, ArgumentVariable[] av2){
        // Two null arrays match. Null and empty strings both parse to null, so they count as
        // equal.
        if(av1==null){
            if(av2==null){
                return true;
            } else {
                return false;
            }
        } else if(av2==null){ 
            return false;
        }
        if(av1.length!=av2.length) return false;
        for(int i=0;i<av1.length;i++){
            if(!(StringUtil.equals(av1[i].getName(),av2[i].getName()))){
                return false;
            }
        }
        return true;
    }
    
    public static ArgumentVariable[] parsePostData(String post) {
        // Results are sorted by name by default.
        return parsePostData(post, true);
    }

    public static ArgumentVariable[] parsePostData(String post, boolean sort) {
        List<?> args = ArgumentParseUtil.parsePostData(post, sort, ArgumentVariable.class);
        if (args != null) {
            return (ArgumentVariable[]) args.toArray(new ArgumentVariable[0]);
        } else {
            return null;
        }
    }

    /**
     * @param url to find path parameters for.
     * @param sort whether to sort or not
     * @return list of name-value pairs for the path parameters in the url
     */
    public static ArgumentVariable[] parsePathParameters(String url, boolean sort) {
        List<?> pathParams = ArgumentParseUtil.parsePathParameters(url, sort,
                ArgumentVariable.class);
        if (pathParams != null) {
            return (ArgumentVariable[]) pathParams.toArray(new ArgumentVariable[0]);
        } else {
            return null;
        }
    }
    
}
