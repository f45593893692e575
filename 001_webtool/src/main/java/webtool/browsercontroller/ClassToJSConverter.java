package webtool.browsercontroller;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Field;

/**
 * This class will read a given class (constructed in javascript-based 
 * syntax) and write it to an output .js file with each declaration 
 * being prefixed with "_WK_".  The class should ONLY contain public 
 * static final values.
 * 
 * NOTE: The path used in this class will NOT be checked for any exceptions,
 * so ENSURE that all paths specified in this file are correct.
 */
public class ClassToJSConverter {

    /**
     * Matched as a plain, case-sensitive substring of the working directory. It decides whether
     * webtool/browsercontroller must still be added to the output path.
     */
    private static final String NL_BROWSERCONTROLLER = "browsercontroller";//$NON-NLS-1$

    private static final String NL_COMMONSCRIPTS = "commonscripts";//$NON-NLS-1$

    /**
     * The path to the communicator constants class file
     */
    private static final String NL_COMMUNICATOR_CONSTANTS_CLASS = "webtool.browsercontroller.communicator.CommunicatorConstants";//$NON-NLS-1$
    
    /**
     * The name of the js file for the communicator constants.
     */
    private static final String NL_COMMUNICATOR_CONSTANTS_FILE = "CommunicatorConstants.js";//$NON-NLS-1$
    
    /**
     * The relative path to the communicator scripts path.
     */
    private static final String NL_COMMUNICATOR_SCRIPTS = "communicator" + File.separatorChar + "scripts";//$NON-NLS-1$ //$NON-NLS-2$
    
    /**
     * The word 'const' to mimic the definition in other js's and for maintainability
     */
    private static final String NL_CONST = "const";//$NON-NLS-1$

    /**
     * The path to the cross browser constants class file
     */
    private static final String NL_CROSS_BROWSER_CONTENTS_CLASS = "webtool.browsercontroller.CrossBrowserConstants";//$NON-NLS-1$

    /**
     * The name of the js cross browser file used for the static final variables
     */
    private static final String NL_CROSS_BROWSER_CONSTANTS_FILE = "Constants.js";//$NON-NLS-1$

    /**
     * The constant message described below.
     */
    private static final String NL_DELETED_OLD_CONSTANTS_FILE_MESSAGE = "Deleted old constants file: ";//$NON-NLS-1$

    /**
     * The path to Firefox constants class file
     */
    private static final String NL_FIREFOX_CONSTANTS_CLASS = "webtool.browsercontroller.firefox.FFRecorderConstants";//$NON-NLS-1$
    
    /**
     * The name of the js file for the Firefox constants.
     */
    private static final String NL_FIREFOX_CONSTANTS_FILE = "FFConstants.js";//$NON-NLS-1$
    
    /**
     * The relative path of the Firefox extension directory from browsercontroller base.
     */
    private static final String NL_FIREFOX_EXTENSION = "firefox" + File.separatorChar + "extension";//$NON-NLS-1$ //$NON-NLS-2$
    
    /**
     * The user directory property key.
     */
    private static final String NL_USER_DIR = "user.dir";//$NON-NLS-1$

    /**
     *  The path from the CWD to browsercontroller.
     */
    private static final String NL_WEBTOOL_BROWSERCONTROLLER = "webtool" + File.separatorChar + "browsercontroller";//$NON-NLS-1$ //$NON-NLS-2$
    
    /**
     * The error message described below
     */
    private static final String NL_WRITE_IO_EXCEPTION_MESSAGE = "An IOException occured while attempting to write to: ";//$NON-NLS-1$
    
    /**
     * A working directory containing this name gets "/src/main/java" appended before the output
     * path is built.
     */
    private static final String NL_WEBTOOL_CORE = "WebtoolCore";//$NON-NLS-1$
    
    /**
     * The function used to convert the static final class into a .js file to
     * use it in our multi-browser project.
     * 
     * @param className
     *            The name of the class; e.g.
     *            webtool.browsercontroller.CrossBrowserConstants
     * @param destDir
     *            The file path of the currently set directory to be created in
     *            browser controller; e.g. commonscripts or communicator
     *            /scripts.
     * @param fileName
     *            The name of the file that will be created using the values
     *            from the class; e.g. Constants.js
     * @param applyConstModifier
     *            whether the variable should be defined using the 'const' modifier.
     */
    public static void convertClassToJS(String className, String destDir, String fileName, boolean applyConstModifier) {
        // Every failure is caught and printed and nothing is thrown. main therefore goes on to the
        // next class even if one conversion fails.
        try {
            // Read the class from the given path
            Class<?> clazz = Class.forName(className);
            
            //Get all the fields from the class used.
            Field [] fields = clazz.getFields();
            
            // Get the current working directory to write the js files.
            String workingDir = System.getProperty(NL_USER_DIR);
            // For example ".../WebtoolCore" becomes ".../WebtoolCore/src/main/java". The
            // Constants.js output then lands in
            // ".../src/main/java/webtool/browsercontroller/commonscripts".
            if (workingDir.contains(NL_WEBTOOL_CORE))
            	workingDir += "/src/main/java";
            File parentFile;
            if (workingDir.indexOf(NL_BROWSERCONTROLLER) < 0) {
            	// The working directory does not contain browserController.
            	parentFile = new File(workingDir, NL_WEBTOOL_BROWSERCONTROLLER
                		+ File.separatorChar + destDir);
            }
            else {
            	// Otherwise, the working directory contains browserController
            	// so we do not need to add browsercontroller to the path.
            	parentFile = new File(workingDir, destDir);
            }
            
            // Get a reference to the given file path passed in.
            File constantsFile = new File(parentFile, fileName);
            
            // If the given file already exists, delete it.
            if (constantsFile.exists()) {
                // The old file is removed before writing; the boolean result of delete is ignored.
                System.out.println(NL_DELETED_OLD_CONSTANTS_FILE_MESSAGE + fileName);
                constantsFile.delete();
            }
            
            // write the constants
            PrintWriter out = null;
            try {
                // The parent directory must already exist, otherwise FileWriter throws and the
                // IOException is reported below. The platform default encoding is used.
                out = new PrintWriter(new FileWriter(constantsFile.getAbsolutePath()));
                
                
                // Define the constants used in the loop below.
                Object value;
                // Only the Firefox file gets "const ". The others are written as bare assignments,
                // e.g. "_WK_VALIDATE_EQUALS=0;" versus "const _WK_...=...;".
                final String prefix = applyConstModifier ? (NL_CONST + " ") : ""; //$NON-NLS-1$//$NON-NLS-2$
                // getFields returns public fields only, so private ones are never written.
                // Reflection does not promise a field order. Passing the Class object to Field.get
                // works because the instance argument is ignored for static fields.
                final String NL_WK_PREFIX = "_WK_"; //$NON-NLS-1$
                
                // Loop through the previously organized fields
                for (int i = 0; i < fields.length; i++) {
                    
                    // Get the value of the field, but let java handle the parsing.
                    value = fields[i].get(clazz);
                    
                    // Surround the final String with quotations that were not already put around.
                    if (value instanceof String) {
                        // Strings are wrapped in double quotes with their content written
                        // unchanged. For example STYLE_PREFIX becomes _WK_STYLE_PREFIX="style_";
                        // other values use toString.
                        value = "\"" + value.toString() + "\"";//$NON-NLS-1$ //$NON-NLS-2$
                    }
                    // Print the prefix, the field name, the equals sign
                    // and the value retrieved earlier.
                    out.println(prefix+NL_WK_PREFIX+fields[i].getName() + "=" + value + ";");//$NON-NLS-1$//$NON-NLS-2$
                }
            } catch (IOException ioe) {
                // PrintWriter never throws IOException itself, so only failures while opening the
                // FileWriter reach this handler.
                System.out.println(NL_WRITE_IO_EXCEPTION_MESSAGE + constantsFile.getAbsolutePath() + "\n" + ioe.getMessage());  //$NON-NLS-1$
            } finally {
                // Ensure that the out stream is closed.
                if (out != null) {
                    // Closing flushes the buffered lines. Without it the file can be left empty or
                    // truncated.
                    out.close();
                }
            }
        } catch (Exception e) {
            // Catch any remaining errors
            e.printStackTrace();
        }
    }

    /**
     * main executable to organize web tool implementations into files with consistent
     * namespace prefixing
     * 
     * @param args
     *            <code>String []<code> and optional 
     *            parameter associated with executing this program.
     */
    public static void main(String[] args) {
        // Each call writes its own file, relative to the browsercontroller directory; the calls do
        // not depend on each other.
        convertClassToJS(NL_CROSS_BROWSER_CONTENTS_CLASS, NL_COMMONSCRIPTS, NL_CROSS_BROWSER_CONSTANTS_FILE, false);
        convertClassToJS(NL_COMMUNICATOR_CONSTANTS_CLASS, NL_COMMUNICATOR_SCRIPTS, NL_COMMUNICATOR_CONSTANTS_FILE, false);
        convertClassToJS(NL_FIREFOX_CONSTANTS_CLASS, NL_FIREFOX_EXTENSION, NL_FIREFOX_CONSTANTS_FILE, true);
    }
}
