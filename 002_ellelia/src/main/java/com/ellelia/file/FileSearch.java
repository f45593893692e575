package com.ellelia.file;

import com.ellelia.util.StringUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/*
 * This class implements a simple custom FilenameFilter filter
 * and performs a FileSearch of the specified directory to find
 * files matching the filter.  Optional methods allow for sorting
 * the resulting list of files.
 *
 * A main() method is provided for simple testing and command
 * line execution.
 */
public class FileSearch implements FilenameFilter {
    // static final vars
    private static final String NEWLINE = System.getProperty("line.separator");
    /**
     * Sentinel filter: getStringList() compares against this exact string and then lists every
     * entry without calling accept().
     */
    private static final String DOT = ".";
    private static final String STAR = "*";
    private static final String EMPTY = "";
    private static final String DASH = "-";
    private static final String OPT_HELP_SHORT = "-h";
    private static final String OPT_HELP = "-help";
    private static final String OPT_HELP_LONG = "--help";
    private static final String OPT_ABS_PATH = "-a";
    private static final String OPT_DEBUG = "-g";
    private static final String OPT_RECURSE = "-r";
    private static final String OPT_SORT = "-s";
    private static final String OPT_VERBOSE = "-v";
    private static final String FILE_LIST_LENGTH_LABEL = "fileList length: ";
    private static final String IS_NULL = "is null";
    private static final String FILTER_LABEL = "filter: ";
    private static final String FILE_DIR_LABEL = " file/dir: ";
    private static final String FILENAME_LABEL = "filename: ";
    private static final String NULL_FILENAME_MESSAGE = "null pointer found in filename";
    private static final String FILE_NOT_FOUND_PREFIX = "file not found. ";
    private static final String TOTAL_MATCHES_SUFFIX = " total matches.";
    private static final String SEARCHING_MESSAGE = "searching";
    /**
     * Built once with the platform line separator, so the usage text follows the host's line
     * endings.
     */
    private static final String USAGE = new StringBuilder("Usage: java FileSearch [-g] [-a] [-r] [-v] <searchdir> <filter>").append(NEWLINE).append(NEWLINE).append("       options are:").append(NEWLINE).append("            -g = debug").append(NEWLINE).append("            -v = verbose").append(NEWLINE).append("            -a = show absolute path (default off)").append(NEWLINE).append("            -r = recurse dirs, like FIND (default off)").append(NEWLINE).append("            -s = sort the results (default unsorted)").append(NEWLINE).append(NEWLINE).append("      NOTES: * is the only wildcard currently supported.").append(NEWLINE).append("             RE regular expressions are not supported.").append(NEWLINE).append("             filter is case sensitive.").append(NEWLINE).toString();


    // instance vars
    private boolean     debug         = false;
    private boolean     verbose       = false;
    private boolean     storeAbsPath  = false;
    private boolean     recurseFS     = false;
    private String      filterStr;
    private String      searchDir     = DOT;
    private boolean     doSort        = false;
    /**
     * Raw Vector of String names. It stays null when the three-argument constructor finds no
     * target, and every reader checks for that.
     */
    private Vector      fileList;
    /**
     * Canonical paths of the directories currently being descended by processRecursive().
     */
    private final Set<String> activeDirs = new HashSet<String>();

    /**
     * Creates a FileSearch for use with later operations.  Do not
     * forget to set any debug, verbose, recurse, or other options
     * before calling process().
     */
    public FileSearch() {
        filterStr = STAR;
        fileList = new Vector();
    }

    /**
     * Creates a FileSearch for use with the supplied filter.  Do not
     * forget to set any debug, verbose, recurse, or other options
     * before calling process().
     */
    public FileSearch( String filt ) {
        // A null or empty filter falls back to "*", which matches every entry.
        if( filt != null && ! filt.equals( EMPTY ) ) {
            filterStr = filt;
        } else {
            filterStr = STAR;
        }
        fileList = new Vector();
    }

    /**
     * Creates a FileSearch with the given filter, filename, and defaults for
     * all other options.
     * @param filt file search filter (ie, *.java)
     * @param fname name of single file or targe directory for search
     */
    public FileSearch( String filt, String fname ) {
        if( filt != null && ! filt.equals( EMPTY ) ) {
            filterStr = filt;
        } else {
            filterStr = STAR;
        }

        if( fname != null && ! fname.equals( EMPTY ) ) {
            searchDir = fname;
        }
        // searchDir keeps its default "." when fname is null or empty, so this searches the
        // working directory.
        File f = new File( searchDir );
        if( ! f.exists() ) {
            if( debug || verbose ) {
                System.out.println( new StringBuilder(FILE_NOT_FOUND_PREFIX).append(fname).toString() );
            }
            // Leaves fileList null, so count() returns 0, getFileList() returns null and later
            // process() calls add nothing.
            return;   // if we can't find the file, just return
        }
        if( debug ) {
            System.out.println( new StringBuilder(FILTER_LABEL).append(filterStr).append(FILE_DIR_LABEL).append(searchDir).toString() );
        }
        // Created only after the target is known to exist, which is what keeps a missing target at
        // a null list.
        fileList = new Vector();
        process();
        if( debug ) {
            System.out.println( FILE_LIST_LENGTH_LABEL );
            if( fileList == null ) {
                System.out.println( IS_NULL );
            } else {
                System.out.println( fileList.size() );
            }
        }
        try {
            // This constructor sorts its results, unlike process(), which leaves them in listing
            // order.
            sort();
        } catch( ArrayIndexOutOfBoundsException e ) {
            if( debug ) {
                System.out.println( e.getLocalizedMessage() );
                e.printStackTrace();
            }
        }
    }

    /**
     * Allows the filter string to be re-used with optional sort()
     * for repeated process() calls on different directories.  The
     * previous file list remains in memory and so print() and count()
     * are resonably efficient after each process() call even if
     * sort() was not used. process() just adds to the existing
     * fileList, and so the list will accumulate results from
     * searches on different directories.
     * @param dir target of the search
     * @throws IllegalArgumentException if dir is null or empty.
     */
    public void process( String dir ) throws IllegalArgumentException {
        // Rejects the call before searchDir is touched, so a bad argument leaves the previous
        // target in place.
        if( dir == null || dir.equals( EMPTY ) ) {
            throw new IllegalArgumentException( "null or empty value passed to process()" );
        } else {
            searchDir = dir;
        }
        process();
    }


    /**
     * Allows the filter string to be re-used with optional sort()
     * for repeated process() calls on different directories.  The
     * previous file list remains in memory and so print() and count()
     * are resonably efficient after each process() call even if
     * sort() was not used. process() just adds to the existing
     * fileList, and so the list will accumulate results from
     * searches on different directories.
     */
    public void process() {
        // Only reachable through setSearchDir(null); constructors always leave a value here.
        if( searchDir == null ) {
            return;   // nothing to search
        }
        if( recurseFS ) {
            processRecursive( new File (searchDir) );
            if( verbose ) {
                System.out.println();
            }
        } else {
            // Lists direct children only. A plain file or unreadable directory yields null and
            // adds nothing.
            addListToVector( getStringList( searchDir ) );
        }
    }

    /**
     * A helper method for the public process which actually
     * performs the selected recursive directory search.
     * @param f target of recursive directory search
     */
    protected void processRecursive( File f ) {
        // A missing path ends this branch quietly; siblings are still processed.
        if( f == null || ! f.exists() ) {
            if( debug ) {
                System.out.println( NULL_FILENAME_MESSAGE );
            }
            return;
        }
        String canon = FileUtil.attemptCanonicalFile( f ).getPath();
        if( ! activeDirs.add( canon ) ) {
            return;   // already being descended higher up
        }
        if( debug ) {
            System.out.println( FILENAME_LABEL + f.toString() );
        }
        if( verbose ) {
            System.out.print(".");
        }
        // Without storeAbsPath these are bare names, so identical names in different directories
        // cannot be told apart.
        addListToVector( getStringList( f.toString() ) );
        File [] tmpFileArray = f.listFiles();
        // listFiles() returns null for a non-directory or an I/O error, so both stop the descent
        // here.
        if( tmpFileArray == null ) {   // simple file (not a dir)
            activeDirs.remove( canon );
            return;
        }
        for( int i = 0; i < tmpFileArray.length; i++ ) {
            // Only directories are descended into; plain files were already matched through
            // getStringList() on their parent.
            if( tmpFileArray[i].isDirectory() ) {
                processRecursive( tmpFileArray[i] );
            }
        }
        activeDirs.remove( canon );
    }

    /**
     * Recovers the list of search matches in cases where the dir
     * member variable is not being used.
     * @param fname name of a file or directory
     */
    protected String [] getStringList( String   fname ) {
        String [] tmpList = null;   // return value
        File [] tmpFileArray = null;
        if( fname == null ) {
            return tmpList;
        }
        if( storeAbsPath ) {
            // The "*" case lists every entry without calling accept().
            if( filterStr.equals( STAR ) ) {
                tmpFileArray = new File( fname ).listFiles();
            } else {
                tmpFileArray = new File( fname ).listFiles( this );
            }
            if( tmpFileArray == null ) {   // not a directory
                return tmpList;
            }
            tmpList = new String[tmpFileArray.length];
            for( int i = 0; i < tmpFileArray.length; i++ ) {
                tmpList[i] = tmpFileArray[i].getAbsolutePath();
            }
        } else {
            if( filterStr.equals( STAR ) ) {
                tmpList = new File( fname ).list();
            } else {
                tmpList = new File( fname ).list( this );
            }
        }
        return( tmpList );
    }

    /**
     * Helper method to add each element of the String [] list to the vector
     * fileList.
     * @param list
     */
    protected void addListToVector( String [] list ) {
        // A null list (nothing listable) or a null fileList (missing target) adds nothing.
        if( list == null || fileList == null ) {
            return;
        }
        for( int i = 0; i < list.length; i++ ) {
            fileList.add( list[ i ] );
        }
    }

    /**
     * Optional method to sort the results of process().  Not called by default.
     */
    public void sort() {
        try {
            if( fileList != null ) { Collections.sort(fileList); }
        } catch( ClassCastException e ) {
            if( debug ) {
                System.out.println( e.getMessage() );
                e.printStackTrace();
            }
        } catch( UnsupportedOperationException e ) {
            if( debug ) {
                System.out.println( e.getMessage() );
                e.printStackTrace();
            }
        }
    }

    /**
     * Print to the console the results of the last search.
     */
    public void print() {
        if( fileList == null ) { return; }
        for( int i = 0; i < fileList.size(); i++ ) {
            System.out.println( fileList.get( i ) );
        }
    }

    /**
     * Returns the number of matches found by the last search.
     * @return the total size of the fileList
     */
    public int count() {
        int c;
        if( fileList == null ) {
            c = 0;
        } else {
            c = fileList.size();
        }
        return c;
    }

    /**
     * This method must be implemented in order to be a FilenameFilter
     * @param dir
     * @param name
     * @return true if the name contains the filter, or matches it with * as a wildcard
     */
    @Override
    public boolean accept( File dir, String name ) throws IllegalArgumentException {
        // Throws instead of returning false, which would make File.list() fail on a null filter.
        if( dir == null || name == null || filterStr == null ) {
            throw new IllegalArgumentException( "null value passed" );
        }

        boolean retval = false;

        if( name.endsWith( filterStr ) ||
            name.startsWith( filterStr ) ||
            name.indexOf( filterStr ) != -1 ||
            StringUtil.equalsWithWildCard( name, filterStr, false ) )
        {
            retval = true;
        }
        return( retval );
    }

    /**
     * Set the filter for the current process() call.
     * @param filter see: accept()
     */
    public void setFilterStr( String filter ) {
        // No empty check here: unlike the constructors, null or "" is stored as is.
        filterStr = filter;
    }

    /**
     * Returns the filter for the current process() call.
     * @return String filter see: accept()
     */
    public String getFilterStr() {
        return( filterStr );
    }

    /**
     * @param sd
     */
    public void setSearchDir( String sd ) {
        searchDir = sd;
    }

    /**
     * @return searchDir name of the search target file or directory
     */
    public String getSearchDir() {
        return( searchDir );
    }

    /**
     * @return String array of filename that match the filter, or null if
     * the file list was never created.
     */
    public String [] getFileList() {
        String [] sa = null;
        if( fileList != null ) {
            // Returns a new array, so changing it does not affect fileList. It is empty, not null,
            // after a search with no matches.
            sa = (String [])fileList.toArray( new String[0] );
        }
        return( sa );
    }

    /**
     * A less expensive way to get a direct reference to the fileList, assuming it
     * has not been modified or that you can handle the consequences.
     * @return Vector of filenames that were found in this object.
     */
    public Vector getFileListVector() {
        // Live reference: edits show up in print(), count() and sort().
        return( fileList );
    }

    /**
     * Inserts a system out line before any individual method's system out.
     * @param enabled
     */
    public void setDebug( boolean enabled ) {
        debug = enabled;
    }

    public boolean getDebug() {
        return( debug );
    }

    /**
     * Inserts a system out line before any significant method's system out.
     * @param enabled
     */
    public void setVerbose( boolean enabled ) {
        verbose = enabled;
    }

    public boolean getVerbose() {
        return( verbose );
    }

    /**
     * Instructs this object to include the absolute
     * path name of the file or dir that matches the filter string.  For example,
     * if enabled with the filter MyBean.java
     * and the starting search directory is / and the filter is found at
     * com/acme/widgets/MyBean.java, then the resulting fileList will
     * contain:
     *<p>
     *  /com/acme/widgets/MyBean.java
     *</p>
     *
     * @param enabled if true, returns absolute pathname
     */
    public void setStoreAbsPath( boolean enabled ) {
        storeAbsPath = enabled;
    }

    /**
     * @return boolean indicating wether abs path is stored locally
     */
    public boolean getStoreAbsPath() {
        return( storeAbsPath );
    }

    /**
     * If true, will cause process() to recurse the given directory tree.
     * @param enabled
     */
    public void setRecurseFS( boolean enabled ) {
        recurseFS = enabled;
    }

    /**
     * @return boolean indicating whether recursion is active
     */
    public boolean getRecurseFS() {
        return( recurseFS );
    }

    /**
     * Prints a standard usage statement to the command line.
     */
    protected void printUsage() {
        System.out.println(USAGE);
    }

    /**
     * Parses a standard set of command line arguments for use with
     * invoking FileSearch from the command line.
     * Recognized Options: -g (debug), -v (verbose), -r (recurse), -a (absolute path),
     * -s (sort), -h/-help/--help (usage)
     * All other arguments will be treated as follows:
     * first fileName/searchDir second filter first wins as filename
     * @param args
     * @throws IllegalArgumentException if args are not valid
     */
    protected void parseArgs( String [] args ) throws IllegalArgumentException{
        if( args == null ) {
            throw( new IllegalArgumentException( "null arguments" ) );
        }
        int argsLength = args.length;
        boolean defaultArgs = false;
        // Rejected so that main() prints usage, the same as an explicit help request.
        if( argsLength < 1 ) {   // if no args,then treat this is a usage request
            throw( new IllegalArgumentException( "no arguments. " ) );
        }

        for( int i = 0; i < argsLength; i++ ) {
            if( args[i] == null ) {
                continue;
            } else if( args[i].startsWith( DASH ) ) {
                if( args[i].equals( OPT_HELP_SHORT ) ||
                    args[i].equals( OPT_HELP ) ||
                    args[i].equals( OPT_HELP_LONG ) )
                {
                    // Thrown rather than printing here, so main() handles help and errors on one
                    // path.
                    throw( new IllegalArgumentException( "help: " ) );
                } else if( args[i].equals( OPT_VERBOSE ) ) {
                    verbose = true;
                    continue;
                } else if( args[i].equals( OPT_RECURSE ) ) {
                    recurseFS = true;
                    continue;
                } else if(args[i].equals(OPT_ABS_PATH)) {
                    storeAbsPath = true;
                    continue;
                } else if(args[i].equals(OPT_DEBUG)) {
                    debug = true;
                    continue;
                } else if( args[i].equals( OPT_SORT ) ) {
                    doSort = true;
                    continue;
                }
            } else if ( ! defaultArgs ) {
                // first arg
                setSearchDir( args[ i ] );
                defaultArgs = true;
                continue;
            } else {
                // second arg
                setFilterStr( args[ i ] );
            }
        }
    }

    /**
     * Demonstrates the basic public methods of this class.
     * @param args
     */
    public static void main(String[] args) {
        FileSearch ff = new FileSearch();
        try {
            ff.parseArgs( args );
        } catch( IllegalArgumentException e ) {
            System.out.println( e.getMessage() );
            // Flags parsed before the failing argument are already set, so "-g" only yields a
            // trace if it came earlier.
            if( ff.debug ) {
                e.printStackTrace();
            }
            ff.printUsage();
            System.exit( -1 );
        }

        if( ff.verbose ) {
            System.out.print(SEARCHING_MESSAGE);
        }
        ff.process();
        // Sorting has to happen after process() fills the list and before print() writes it.
        if( ff.doSort ) {
            ff.sort();
        }
        if( ff.verbose ) {
            System.out.println();
        }
        ff.print();
        if( ff.verbose ) {
            System.out.println( new StringBuilder(String.valueOf(ff.count())).append(TOTAL_MATCHES_SUFFIX).toString() );
        }
    }
}
