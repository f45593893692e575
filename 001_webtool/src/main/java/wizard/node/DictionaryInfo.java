package wizard.node;

import java.io.File;

/**
 * The name and file of a dictionary known to the dictionary server, read without loading the
 * whole dictionary.
 */
public class DictionaryInfo {

    private final String name;
    private final File file;
    private final String codeTarget;

    public DictionaryInfo(String name, File file, String codeTarget) {
        this.name = name;
        this.file = file;
        this.codeTarget = codeTarget;
    }

    public String getName() {
        return name;
    }

    public File getFile() {
        return file;
    }

    public String getCodeTarget() {
        return codeTarget;
    }

    /**
     * The name, so lists of infos show and sort by dictionary name.
     */
    public String toString() {
        return name;
    }
}
