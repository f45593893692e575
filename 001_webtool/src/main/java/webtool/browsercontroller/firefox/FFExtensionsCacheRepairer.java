/*
 * Checks the Firefox extensions.cache file for a line naming the extension id and, when the file
 * exists but no line contains it, rewrites the file with blank lines dropped and a new entry
 * appended. repairIfNecessary reads the file once to check and once more to build the new
 * contents, then overwrites it. I/O failures are logged and never thrown, and a file that cannot
 * be opened counts as not missing the entry, so nothing is written.
 */
package webtool.browsercontroller.firefox;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

/**
 * Repairs the FF cache when necessary.
 * 
 * @see FFBrowserController#repairExtensionsCacheIfNecessary()
 */
public final class FFExtensionsCacheRepairer {

    private static final String NL_WK_AT_PARASOFT = "wk@ellelia.com"; //$NON-NLS-1$

    /**
     * Tab-separated entry fields; getBrowserExtensionEntry adds a final tab and a timestamp.
     */
    private static final String NL_EXTENSION_ENTRY = "app-profile\t" + NL_WK_AT_PARASOFT + "\trel%" + NL_WK_AT_PARASOFT; //$NON-NLS-1$

    // the platform line separator
    private static final String NL_NEWLINE = System.getProperty("line.separator");

    private File extensionsCache;

    protected FFExtensionsCacheRepairer(File extensionsCache) {
        this.extensionsCache = extensionsCache;
    }

    /**
     * Loads the extensions cache, and if the MelriRix extension is not contained
     * within it, rewrites it so that the extension entry is last in the list.
     */
    protected void repairIfNecessary() {
        // A missing cache is left alone; only an existing file that lacks the id is rewritten.
        if (cacheExists() && isCacheMissingExtensionEntry()) {
            repairCache();
        }
    }

    private void repairCache() {
        Logger.getLogger().debug("Repairing the Firefox extensions cache"); //$NON-NLS-1$
        // The reader is closed in finally even when reading or writing fails.
        BufferedReader reader = getCacheFileReader();
        try {
            String repairedContent = getRepairedCacheContents(reader);
            writeRepairedContentsToCache(repairedContent);
        } catch (IOException ioe) {
            Logger.getLogger().warnTrace(ioe);
        } finally {
            closeReader(reader);
        }
    }

    private void writeRepairedContentsToCache(String repairedContents) {
        FileWriter writer = null;
        try {
            // FileWriter truncates the file, so the whole cache is replaced by the new contents.
            writer = new FileWriter(extensionsCache);
            writer.write(repairedContents);
            writer.flush();
        } catch (IOException ioe) {
            Logger.getLogger().warnTrace(ioe);
        } finally {
            closeWriter(writer);
        }
    }

    /**
     * Example: the lines a, blank, b become a, b, then the new entry, each ended with the platform
     * separator. Lines holding only whitespace are dropped too. With a null reader the result is
     * an empty string.
     */
    private String getRepairedCacheContents(BufferedReader reader) throws IOException {
        StringBuffer repairedContent = new StringBuffer();
        if (reader != null) {
            String line = reader.readLine();
            while (line != null) {
                // skip empty lines
                if (line.trim().length() != 0) {
                    repairedContent.append(line + NL_NEWLINE);
                }
                line = reader.readLine();
            }
            repairedContent.append(getBrowserExtensionEntry() + NL_NEWLINE);
        }
        return repairedContent.toString();
    }

    /**
     * Gets the extension entry line, stamped with the current time in seconds.
     */
    private String getBrowserExtensionEntry() {
        // Example: 5,999 milliseconds gives a stamp of 5, since the integer division drops the
        // remainder.
        return NL_EXTENSION_ENTRY + "\t" + (System.currentTimeMillis() / 1000L);
    }

    private BufferedReader getCacheFileReader() {
        FileReader fileReader = null;
        BufferedReader reader = null;
        try {
            fileReader = new FileReader(extensionsCache);
            reader = new BufferedReader(fileReader);
        } catch (IOException ioe) {
            Logger.getLogger().warnTrace(ioe);
        }
        return reader;
    }

    private boolean cacheExists() {
        return extensionsCache.exists();
    }

    /**
     * Returns false when the file cannot be opened, so an unreadable cache is never rewritten.
     */
    private boolean isCacheMissingExtensionEntry() {
        boolean isMissingEntry = false;
        BufferedReader reader = null;
        try {
            reader = getCacheFileReader();
            if (reader != null) {
                isMissingEntry = isCacheMissingExtensionEntry(reader);
            }
        } catch (IOException ioe) {
            Logger.getLogger().warnTrace(ioe);
        } finally {
            closeReader(reader);
        }
        return isMissingEntry;
    }

    /**
     * Stops reading at the first line containing the id anywhere in it, so a partial or
     * differently formatted line also counts as present.
     */
    private boolean isCacheMissingExtensionEntry(BufferedReader reader) throws IOException {
        boolean foundEntry = false;
        String line = reader.readLine();
        // look for NL_WK_AT_PARASOFT on each line
        while (line != null && !foundEntry) {
            foundEntry = (line.indexOf(NL_WK_AT_PARASOFT) != -1);
            line = reader.readLine();
        }
        return !foundEntry;
    }

    private void closeWriter(Writer writer) {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException ioe) {
                Logger.getLogger().warnTrace(ioe);
            }
        }
    }

    private void closeReader(Reader reader) {
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException ioe) {
                Logger.getLogger().warnTrace(ioe);
            }
        }
    }

}
