/*
 * Reads the recorded-database index files to list recorded connection URLs and to feed recorded
 * SQL results to a RecordedDataProcessor. The databases index holds lines of the form URL;dirName,
 * and each database directory holds a query_index.txt whose lines are query;dataFileName. A reader
 * is bound to one connection URL: merge resolves that URL's directory and hands each listed query
 * to the processor, while mergeQueryData stores one new result file and hands it over directly.
 * Missing or empty files and IO errors are logged and yield an empty list or a zero count rather
 * than an exception.
 */
package com.ellelia.stub.db;

import com.ellelia.file.FileUtil;
import com.ellelia.stub.db.record.VDBFileManager;
import com.ellelia.stub.db.sql.CSVResultProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * Iterates over the recorded data and processes it.
 */
public class RecordedDataReader
{

    /**
     * Collects, in file order, the text before the last ';' of each index line, so a URL that
     * itself contains ';' is kept whole. A missing or empty index gives an empty list, and an IO
     * error is logged and returns whatever URLs were read before it.
     */
    public static List<String> getRecordedDatabaseConnectionURLs()
    {
        File databases = VDBFileManager.getDatabasesIndexFile( false );
        List<String> ret = new LinkedList<String>();
        if( databases == null || !databases.exists() )
        {
            return ret;
        }

        if( databases.length() == 0 )
        {
            Logger.getLogger().info( "The databases index file is empty: " + databases.getAbsolutePath() );
            return ret;
        }

        BufferedReader reader = null;
        try
        {
            reader = new BufferedReader( new FileReader( databases ) );
            String line;

            while( ( line = reader.readLine() ) != null )
            {
                int urlEndIndex = line.lastIndexOf( ';' );
                String url = line.substring( 0, urlEndIndex );
                Logger.getLogger().debug( "Found databaseUrl: " + url );
                ret.add( url );
            }
        }
        catch( FileNotFoundException e )
        {
            Logger.getLogger().error( "Failed to find the databases index file: " + databases.getAbsolutePath(), e );
        }
        catch( IOException e )
        {
            Logger.getLogger().error( "Failed to read from the databases index file: " + databases.getAbsolutePath(), e );
        }
        finally
        {
            try
            {
                if( reader != null )
                {
                    reader.close();
                }
            }
            catch( IOException e )
            {
                Logger.getLogger().error( "Failed while closing the databases index file reader: " +
                        databases.getAbsolutePath(), e );
            }
        }
        return ret;
    }

    /**
     * The connection URL this reader looks up in the databases index; it is set once in the
     * constructor.
     */
    private String _dbConnectionURL;

    /**
     * This URL is matched against the part before the last ';' of each line in the databases index.
     */
    public RecordedDataReader( String databaseConnectionURL )
    {
        _dbConnectionURL = databaseConnectionURL;
    }

    /**
     * Returns the number of query lines handed to the processor. It returns 0 when the index is
     * missing or empty, when no line matches the URL, or when the listed directory is absent. The
     * directory name is resolved relative to the index file's own parent folder.
     */
    public int merge( RecordedDataProcessor processor )
    {
        File databases = VDBFileManager.getDatabasesIndexFile( false );
        if( databases == null || !databases.exists() )
        {
            return 0;
        }

        if( databases.length() == 0 )
        {
            Logger.getLogger().info( "The databases index file is empty: " + databases.getAbsolutePath() );
            return 0;
        }

        String dirName = getDatabaseDirName( databases );
        if( dirName == null )
        {
            Logger.getLogger().info(
                    "No recorded data found for: " + _dbConnectionURL + " in " + databases.getAbsolutePath() );
            return 0;
        }

        File databaseDir = new File( databases.getParentFile(), dirName );
        if( !databaseDir.exists() || !databaseDir.isDirectory() )
        {
            Logger.getLogger().info(
                    "Cannot find directory " + databaseDir.getAbsolutePath() + " for " + _dbConnectionURL +
                            " as listed in " + databases.getAbsolutePath() );
            return 0;
        }

        return processQueries( processor, databaseDir );
    }

    /**
     * Stores one recorded result for sql under this URL and hands it to the processor, returning 1
     * on success and 0 otherwise. When resultFile is already the target query file, it is used in
     * place, and the copy and the index update are skipped.
     */
    public int mergeQueryData( RecordedDataProcessor processor, String sql, File resultFile )
    {
        int ret = 0;
        File indexFile = VDBFileManager.getSQLQueriesIndexFile( _dbConnectionURL, false );
        File queryFile = VDBFileManager.getQueryFile( sql, _dbConnectionURL );
        if( indexFile == null || queryFile == null )
        {
            Logger.getLogger().error( "Unexpected null: " + indexFile + ", " + queryFile );
            return ret;
        }
        try
        {
            // The copy comes before the index update, so an IOException from the copy leaves the
            // query index untouched and the method returns 0.
            if( !resultFile.getAbsolutePath().equals( queryFile.getAbsolutePath() ) )
            {
                FileUtil.copy( resultFile, queryFile );
                VDBFileManager.updateQueryIndexFile( indexFile, queryFile, sql );
            }
            File databases = VDBFileManager.getDatabasesIndexFile( false );
            if( databases == null )
            {
                Logger.getLogger().error( "Failed to read form the recorded database data" );
                return ret;
            }

            // This is null when no index line has the URL before its last ';', and is passed on as is.
            String dbDirName = getDatabaseDirName( databases );
            if( queryFile != null )
            {
                // The provider gets the database directory name and the bare query file name,
                // which is the same form processQueries uses when it builds its providers.
                processor.mergeResultData( sql, new CSVResultProvider( dbDirName, queryFile.getName() ) );
                ret = 1;
            }
        }
        catch( IOException e )
        {
            Logger.getLogger().error( e );
        }
        return ret;
    }

    /**
     * Returns the directory name from the first line whose text before the last ';' is this URL.
     * Returns null when no line matches or reading fails.
     */
    private String getDatabaseDirName( File databases )
    {
        BufferedReader reader = null;
        String dirName = null;
        try
        {
            reader = new BufferedReader( new FileReader( databases ) );
            String line;

            while( ( line = reader.readLine() ) != null )
            {
                // Example: for the URL jdbc:x (length 6), the line jdbc:x;db1 has its last ';' at
                // 6 and yields db1. The line jdbc:xy;db2 also starts with the URL, but its last
                // ';' is at 7, so it is skipped.
                if( !line.startsWith( _dbConnectionURL ) || line.lastIndexOf( ';' ) != _dbConnectionURL.length() )
                {
                    continue;
                }
                int dirNameIndex = line.lastIndexOf( ';' );
                dirName = line.substring( dirNameIndex + 1 );
                // Stops at the first match, so any later duplicate entries for the same URL are
                // ignored.
                break;
            }
        }
        catch( FileNotFoundException e )
        {
            Logger.getLogger()
                    .error( "Failed to find the databases index file: " + databases.getAbsolutePath(), e );
        }
        catch( IOException e )
        {
            Logger.getLogger().error(
                    "Failed to read from the databases index file: " + databases.getAbsolutePath(), e );
        }
        finally
        {
            try
            {
                if( reader != null )
                {
                    reader.close();
                }
            }
            catch( IOException e )
            {
                Logger.getLogger().error(
                        "Failed while closing the databases index file reader: " + databases.getAbsolutePath(), e );
            }
        }
        return dirName;
    }

    /**
     * Feeds each query;dataFileName line of query_index.txt in databaseDir to the processor and
     * returns how many lines were fed.
     */
    private int processQueries( RecordedDataProcessor processor, File databaseDir )
    {
        File queriesIndexFile = new File( databaseDir, "query_index.txt" );
        BufferedReader reader = null;
        int ret = 0;
        try
        {
            reader = new BufferedReader( new FileReader( queriesIndexFile ) );
            String line;

            // reset runs only after the query index has opened. A missing query_index.txt
            // therefore leaves the processor's earlier state in place and returns 0.
            processor.reset();

            while( ( line = reader.readLine() ) != null )
            {
                // Splitting at the last ';' lets the query text itself contain ';'. A line without
                // any ';' is skipped and is not counted.
                int dirNameIndex = line.lastIndexOf( ';' );
                if( dirNameIndex < 0 )
                {
                    continue;
                }
                String query = line.substring( 0, dirNameIndex );
                String dataFileName = line.substring( dirNameIndex + 1 );
                // Only the directory's name, not its full path, is passed to the provider.
                processor.mergeResultData( query, new CSVResultProvider( databaseDir.getName(), dataFileName ) );
                ret++;
            }
        }
        catch( FileNotFoundException e )
        {
            Logger.getLogger().error(
                    "Failed to find the queries index file: " + queriesIndexFile.getAbsolutePath(), e );
        }
        catch( IOException e )
        {
            Logger.getLogger().error(
                    "Failed to read from the databases index file: " + queriesIndexFile.getAbsolutePath(), e );
        }
        finally
        {
            try
            {
                if( reader != null )
                {
                    reader.close();
                }
            }
            catch( IOException e )
            {
                Logger.getLogger().error( "Failed while closing the databases index file reader: " +
                        queriesIndexFile.getAbsolutePath(), e );
            }
        }
        // If a read error happens part way through the file, the count of lines already merged is
        // still returned.
        return ret;
    }

}
