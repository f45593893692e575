package webtool.file;

import java.io.File;

/**
 * A file or directory on the local disk that a site is loaded from, named by a directory and a
 * path relative to it.
 */
public class FileData extends File
{
    private static final long serialVersionUID = 1L;

    public FileData(String path)
    {
        super(path);
    }

    public FileData(String directory, String relativePath)
    {
        super(directory, relativePath);
    }

    public FileData(FileData parent, String child)
    {
        super(parent, child);
    }
}
