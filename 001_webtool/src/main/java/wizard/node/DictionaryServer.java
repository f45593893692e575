package wizard.node;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.xml.sax.AttributeList;

import com.ellelia.util.AppLogger;

/**
 * Finds the dictionary files in its directories and loads each dictionary once, on first
 * request. One server is shared by the application; without one set, the first request makes a
 * server over the lib directory of the install root.
 */
public class DictionaryServer {

    private static final String NL_INSTALL_ROOT = "install.root";
    private static final String NL_LIB = "lib";
    private static final String NL_CODE_TARGET = "codeTarget";

    private static DictionaryServer theServer = null;

    private final List<String> directories;
    private final Vector<DictionaryInfo> infos = new Vector<DictionaryInfo>();
    private final Hashtable<String, NodeDictionary> loaded = new Hashtable<String, NodeDictionary>();

    public DictionaryServer(String directory) {
        this(Collections.singletonList(directory));
    }

    public DictionaryServer(List<String> directories) {
        this.directories = new ArrayList<String>(directories);
        initList();
    }

    /**
     * The shared server. Made over install.root/lib (or ./lib) when none was set.
     */
    public static synchronized DictionaryServer getDictionaryServer() {
        if (theServer == null) {
            String root = System.getProperty(NL_INSTALL_ROOT);
            File lib = root != null ? new File(root, NL_LIB) : new File(NL_LIB);
            theServer = new DictionaryServer(lib.getPath());
        }
        return theServer;
    }

    public static synchronized void setDictionaryServer(DictionaryServer server) {
        theServer = server;
    }

    /**
     * Rescans the directories. Loaded dictionaries are dropped, so the next request reads them
     * again. The first file found for a name wins.
     */
    public synchronized void initList() {
        infos.clear();
        loaded.clear();
        String ext = "." + NodeDictionary.getFileExtension();
        for (String dir : directories) {
            File[] files = new File(dir).listFiles();
            if (files == null) {
                continue;
            }
            java.util.Arrays.sort(files);
            for (File f : files) {
                String fname = f.getName();
                if (!f.isFile() || !fname.toLowerCase().endsWith(ext)) {
                    continue;
                }
                String name = fname.substring(0, fname.length() - ext.length());
                if (lookupInfo(name) != null) {
                    continue;
                }
                String target = null;
                try {
                    AttributeList attributes = NodeDictionary.getEnforcerAttributes(f);
                    if (attributes != null) {
                        target = attributes.getValue(NL_CODE_TARGET);
                    }
                } catch (IOException e) {
                    AppLogger.logException(e);
                }
                infos.addElement(new DictionaryInfo(name, f, target));
            }
        }
    }

    private DictionaryInfo lookupInfo(String name) {
        for (DictionaryInfo info : infos) {
            if (info.getName().equalsIgnoreCase(name)) {
                return info;
            }
        }
        return null;
    }

    /** Every dictionary found, in directory order. */
    public synchronized List<DictionaryInfo> getDictionaryList() {
        return new ArrayList<DictionaryInfo>(infos);
    }

    /** The dictionaries whose enforcer names this code target. */
    public synchronized List<DictionaryInfo> getDictionaryList(String codeTarget) {
        List<DictionaryInfo> list = new ArrayList<DictionaryInfo>();
        for (DictionaryInfo info : infos) {
            if (codeTarget == null || codeTarget.equals(info.getCodeTarget())) {
                list.add(info);
            }
        }
        return list;
    }

    /** The file of the named dictionary, or null. */
    public synchronized File getDictionaryFile(String name) {
        DictionaryInfo info = lookupInfo(name);
        return info == null ? null : info.getFile();
    }

    /**
     * The named dictionary (names compare ignoring case), loaded on first request. Null when no
     * such dictionary exists or it cannot be read; a read failure is logged.
     */
    public synchronized NodeDictionary getDictionary(String name) {
        if (name == null) {
            return null;
        }
        NodeDictionary dict = loaded.get(name.toLowerCase());
        if (dict != null) {
            return dict;
        }
        DictionaryInfo info = lookupInfo(name);
        if (info == null) {
            return null;
        }
        try {
            dict = NodeDictionary.readFile(info.getFile());
            dict.setName(info.getName());
            loaded.put(name.toLowerCase(), dict);
        } catch (IOException e) {
            AppLogger.logException(e);
        }
        return dict;
    }
}
