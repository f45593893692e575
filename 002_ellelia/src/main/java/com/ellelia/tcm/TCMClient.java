package com.ellelia.tcm;

import com.ellelia.file.FileUtil;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.NamedByteArrayInputStream;
import com.ellelia.util.ParaSystem;
import com.ellelia.util.StringUtil;
import com.ellelia.xtest.tcm.client.driver.TeamClient;
import com.ellelia.xtest.tcm.client.driver.TeamClientException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

/**
 * Methods and strings for accessing and maintaining files on a TCM server.
 */
public class TCMClient {
    
    public static final String NL_PREFIX = "[TCM-"; //$NON-NLS-1$

    /**
     * Server folder names, each relative to rootPath; getTCMPath maps file extensions onto them.
     */
    public static final String NL_COMPLETE_RULESETS_PATH = "completerulesets"; //$NON-NLS-1$
    public static final String NL_DATASOURCES_PATH       = "datasources";      //$NON-NLS-1$
    public static final String NL_ENVIRONMENTS_PATH      = "environments";     //$NON-NLS-1$
    public static final String NL_KEYSTORES_PATH         = "keystores";        //$NON-NLS-1$
    public static final String NL_QOS_PATH               = "qos";              //$NON-NLS-1$
    public static final String NL_POLICIES_PATH          = "policies";         //$NON-NLS-1$
    public static final String NL_PREFERENCES_PATH       = "prefs";            //$NON-NLS-1$
    public static final String NL_PROJECTS_PATH          = "projects";         //$NON-NLS-1$
    public static final String NL_PROPERTIES_PATH        = "properties";       //$NON-NLS-1$
    public static final String NL_RULES_PATH             = "rules";            //$NON-NLS-1$
    public static final String NL_SCRIPTS_PATH           = "scripts";          //$NON-NLS-1$
    public static final String NL_LICENSES_PATH          = "licenses";         //$NON-NLS-1$
    public static final String NL_FILES                  = "files";            //$NON-NLS-1$

    public static final String NL_ENV                    = ".env";             //$NON-NLS-1$
    public static final String NL_ENVS                   = ".envs";            //$NON-NLS-1$

    public static final String NL_METRIC                 = ".metric";          //$NON-NLS-1$
    public static final String NL_MS                     = ".ms";              //$NON-NLS-1$
    public static final String NL_POLICY                 = ".policy";          //$NON-NLS-1$
    public static final String NL_RULE                   = ".rule";            //$NON-NLS-1$
    public static final String NL_RS                     = ".rs";              //$NON-NLS-1$
    public static final String NL_PROJECT                = ".tst";             //$NON-NLS-1$
    public static final String NL_PREFERENCES            = ".xtp";             //$NON-NLS-1$
    public static final String NL_PROPERTIES             = ".properties";      //$NON-NLS-1$

    public static final String NL_PY_SCRIPT              = ".py";              //$NON-NLS-1$
    /**
     * getTCMPath matches suffixes case-sensitively, so only this upper-case form maps to the
     * scripts folder.
     */
    public static final String NL_JS_SCRIPT              = ".JS";              //$NON-NLS-1$
    
    /**
     * Local cache root under the install root. Each server gets its own subfolder named host-port,
     * for example TCMCache/tcm-one.example-18888/.
     */
    public static final String NL_CACHEDIR = ParaSystem.getInstallRoot() + "TCMCache" + File.separator ; //$NON-NLS-1$
    
    /**
     * This must equal the server client's message exactly, or setPassword passes it on without
     * localizing it.
     */
    private static final String NL_BAD_ENGLISH_WHITESPACES = 
        "Password cannot contains whitespaces!"; //$NON-NLS-1$

    /** TeamClient instance for talking to the server. */
    private TeamClient client;

    /**
     * Prepended to every server path. It is read once in the constructor, so a later preference
     * change needs a new client.
     */
    private String rootPath;

    
    public TCMClient() {
        client = new TeamClient();
        rootPath = 
            AppPreferenceProvider.getTCMPreferenceProvider().getRootPath();
    }

    /**
     * Upload the contents from BaseLocation to TCM.
     * 
     * @param loc
     *            the BaseLoation to upload
     * @param path
     *            the path of the TCM directory
     * 
     * @throws IOException
     *             if an error occured during the uploading
     */
    public void uploadContents(BaseLocation loc, String path) throws IOException {
        // The stream is closed by the three-argument overload.
        uploadContents(loc.openInputStream(), path, loc.getName());
    }

    /**
     * Upload the contents from InputStream to TCM.
     * 
     * @param in
     *            the InputStream to upload
     * @param path
     *            the path of the TCM directory
     * 
     * @throws IOException
     *             if an error occured during the uploading
     */
    public void uploadContents(InputStream in, String path, String name)
            throws IOException {
        // The whole stream is buffered in memory before a single setFile call, so the upload is
        // all or nothing.
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            int c = 0;
            while ((c = in.read()) != -1)
                baos.write(c);

            // The server folder is rootPath + path, and name is the entry inside it.
            client
                    .setFile(rootPath + path, name,
                            baos.toByteArray());
        } catch (TeamClientException ex) {
            // Callers only ever see IOException, which carries the server error's message.
            throw new IOException(ex.getMessage());
        } finally {
            // The caller's stream is always closed here, whether the upload succeeds or fails.
            if (in != null)
                in.close();
            if (baos != null)
                baos.close();
        }
    }

    /**
     * Uploads a file and any number of other files or streams that the file refers to. This is
     * an extension to {@link #uploadContents(com.ellelia.util.BaseLocation, java.lang.String)}
     * that is used when the file gives out a special output form and when the file refers to
     * other files. When a rule file or script is referencing other files and/or requires special
     * output through {@link MasterFile#getTCMDisplayName} and {@link MasterFile#getStreamForTCM},
     * the rule involved should implement this interface to assist the files uploading into TCM.
     * 
     * @param master
     *            the {@link com.ellelia.tcm.MasterFile master file} to be uploaded
     * @param path
     *            the path to where the master file and its children should be uploaded
     * @param baseFileDisplayNameForTCM
     *            the name of the file as it should be displayed in TCM
     * @throws IOException
     *             if there is an upload error
     */
    public void uploadMasterFile(MasterFile master, String path, String baseFileDisplayNameForTCM)
            throws IOException, InterruptedException {
        // For example, path "rules" and display name "x" give the folder "rules/x", with
        // referenced files in "rules/x/files".
        path = path + "/" + master.getTCMDisplayName(); //$NON-NLS-1$
        // The whole folder is deleted before uploading, so files the master no longer references
        // are dropped. A delete failure aborts before anything is uploaded.
        final String includeFilesPath = path + "/" + NL_FILES; //$NON-NLS-1$

        // clear existing master path and included files
        deleteGroup(path);
        
        // upload a rule with special output
        InputStream inputStream = 
            master.getStreamForTCM(TCMLocation.getPrefix() +  includeFilesPath);
        // The master is stored under the caller's display name; getTCMDisplayName only names the
        // enclosing folder.
        uploadContents(inputStream, path, baseFileDisplayNameForTCM);

        // upload all referenced files whether they're from local drive or TCM
        Iterator it = master.getReferencedFiles();
        // Interruption is checked between files, and Thread.interrupted clears the flag. A
        // cancelled upload leaves the files already sent on the server.
        while (it.hasNext()) {
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
            Object o = it.next();
            // Elements of any other type are skipped without notice.
            if (o instanceof BaseLocation) {
                uploadContents((BaseLocation) o, includeFilesPath);
            } else if (o instanceof NamedByteArrayInputStream) {
                NamedByteArrayInputStream stream = (NamedByteArrayInputStream) o;
                uploadContents(stream, includeFilesPath, stream.getName());
            }
        }
    }
    
    /**
     * Deletes a file.
     * 
     * @param fileName
     *            the name of the file to delete (in TCM style)
     * @throws IOException
     *             if an error occured during the deletion
     */
    public void deleteFile(String fileName, String path) throws IOException {
        try {
            client.deleteEntry(rootPath + path, fileName);
        } catch (TeamClientException e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Deletes a file group.
     * 
     * @param path
     *            the path of the group containing all rule's files
     * @throws IOException
     *             if an error occured during the deletion
     */
    public void deleteGroup(String path) throws IOException {
        try {
           client.deletePath(rootPath + path);
        } catch (TeamClientException e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Returns null, after a firewall log, for an unknown extension, so callers must handle null.
     * For example, "a.rs" maps to "completerulesets" and "b.metric" maps to "qos".
     */
    public static String getTCMPath(String fileName) {
        if (fileName.endsWith(NL_RS)) {
            return NL_COMPLETE_RULESETS_PATH;
        } else if (fileName.endsWith(NL_RULE)) {
            return NL_RULES_PATH;
        } else if (fileName.endsWith(NL_PROJECT)) {
            return NL_PROJECTS_PATH;
        } else if (fileName.endsWith(NL_JS_SCRIPT)
                || fileName.endsWith(NL_PY_SCRIPT)) {
            return NL_SCRIPTS_PATH;
        } else if (fileName.endsWith(NL_PREFERENCES)) {
            return NL_PREFERENCES_PATH;
        } else if (fileName.endsWith(NL_POLICY)) {
            return NL_POLICIES_PATH;
        } else if (fileName.endsWith(NL_METRIC) || fileName.endsWith(NL_MS)) {
            return NL_QOS_PATH;
        } else if (fileName.endsWith(NL_ENV) || fileName.endsWith(NL_ENVS)) {
            return NL_ENVIRONMENTS_PATH;
        } else if (fileName.endsWith(NL_PROPERTIES)) {
            return NL_PROPERTIES_PATH;
        } else {
            AppLogger.firewall("Unable to find TCMPath for " + fileName); //$NON-NLS-1$
        }
        return null;
    }

    public String[] getOrderedFiles(String path) throws IOException {
       return getOrderedFiles(new String[] {path});
    }
    
    /**
     * Combines files from different paths into single, sorted array.
     *   
     * @param path
     *           unique file paths
     * @return files paths as a sorted array which may be empty if there is no files under the paths
     * @throws IOException
     */
    public String[] getOrderedFiles(String[] path) throws IOException {
        // Returned entries are relative to rootPath, such as "rules/a.rule". Duplicate input paths
        // would list their files twice.
        try {
            String[] files = null;
            Vector   ret = new Vector();
            for(int i=0;i<path.length;i++) {
               // Complete rulesets sit one level deeper, in a folder per group, so entries look
               // like "completerulesets/g/a.rs".
               if(path[i].equals("completerulesets")) {
                  String[] pathNames = client.listPaths(rootPath + path[i]);
                  int j,k;
                  for(j=0;j<pathNames.length;j++) {
                     String[] tmp = client.listFiles(rootPath + path[i] + '/' + pathNames[j]);
                     for(k=0;k<tmp.length;k++)
                        ret.addElement(path[i] + '/' + pathNames[j] + '/' + tmp[k]);
                  }
                  continue;
               }
               // Other paths list only their direct files and do not descend into subfolders.
               files = client.listFiles(rootPath + path[i]);
               for(int j=0;j<files.length;j++)
                  ret.addElement(path[i] + '/' + files[j]);
            }
            if (ret.isEmpty())
               return new String[0];
            files = new String[ret.size()];
            // Every element added above is a String, so no slot is left null.
            for(int i=0;i<files.length;i++)
               if(ret.elementAt(i) instanceof String)
                  files[i]=(String) ret.elementAt(i);
            // Sorting ignores case; Arrays.sort is stable, so names that differ only in case keep
            // their listing order.
            Arrays.sort(files, comp);
            return files;
        } catch (TeamClientException e) {
            throw new IOException(e.getMessage());
        }
    }

    public FileGroup[] getFileGroups(String groupTypePath) throws IOException {
        try {
            String[] paths = client.listPaths(rootPath + groupTypePath);
            // A null listing from the server is treated as no groups.
            if (paths == null)
                return new FileGroup[0];
            
            Arrays.sort(paths, comp);
            FileGroup[] groupList = new FileGroup[paths.length];
            for (int i = 0; i < paths.length; i++)
                groupList[i] = getFileGroup(groupTypePath, paths[i]);
            
            return groupList;
        } catch (TeamClientException e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * A group folder should hold exactly one base file next to its files subfolder. Any other
     * count is logged and leaves baseFile null.
     */
    public FileGroup getFileGroup(String groupTypePath, String groupName) throws IOException {
       String   baseFile = null;
       String   path = groupTypePath + "/" + groupName; //$NON-NLS-1$
       String[] files = getOrderedFiles(path);
       if (files.length == 1)
          baseFile = files[0];
       else
          AppLogger.firewall("Unexpected number of base files: "+files.length); //$NON-NLS-1$

       // Referenced files are read from the same subfolder that uploadMasterFile writes them to.
       files = getOrderedFiles(path + "/" + NL_FILES); //$NON-NLS-1$

       return new FileGroup(groupName, baseFile, files);
    }
    
    /**
     * Gets the requested file from a TeamServer and returns an InputStream of data
     * 
     * @param fileName The name of the file being displayed in the Team Server
     * @param path The path to the file in TCM style.  For example "rules" for a rule file, or
     * "projects" for a Documentation Project.
     * @return The InputStream Object for the file stream
     * @throws IOException
     *            if an error occured during the downloading
     */
    public InputStream getFileAsInputStream(String fileName, String path)
            throws IOException {
        String filePath = rootPath + path;

        // complete ruleset files are stored in an extra group folder
        // named after the file without its extension
        if (path.equalsIgnoreCase(NL_COMPLETE_RULESETS_PATH)) {
            // For example, "a.rs" under completerulesets is read from rootPath +
            // "completerulesets/a".
            String groupFolderPath = getGroupFolderPath(filePath, fileName);
            if (groupFolderPath != null) {
                filePath = groupFolderPath;
            } else {
                AppLogger.firewall("Unable to get group path for file: " //$NON-NLS-1$
                        + fileName);
            }
        }
        
        boolean bAvailable = false;
        
        // get file's local cache
        File localCopy = getLocalCopy(fileName, path, filePath);
        // Only files resolving inside this server's cache folder are cached. A name that escapes
        // the folder, such as one with "..", is served straight from the server and never written
        // locally.
        boolean inCache = isInCache(localCopy);
        // An empty local file is a placeholder left by getLocalCopy, not valid content.
        if (inCache && localCopy.exists() && localCopy.length() > 0)
            bAvailable = true;
        
        if (!bAvailable) {
            try {
                // read data from TCM
                byte[] content = client.getFile(filePath, fileName);
                // only replace local empty file with TCM data
                if (inCache && localCopy.exists() && localCopy.length() == 0
                        && localCopy.canWrite() && content != null) {
                    // download file from TCM to local copy
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(localCopy);
                        out.write(content);
                    } finally {
                        if (out != null)
                            out.close(); // pass exceptions
                    }
                    bAvailable = true;
                }
                
                // When the cached copy was not filled, the server bytes are served from memory.
                if (!bAvailable)
                    return new ByteArrayInputStream(content);
                
            } catch (TeamClientException e) {
                // If the file is not in the local cache, nor on the TCM server, then there
                // is nothing to fall back on
                if (!bAvailable)
                    throw new IOException(e.getMessage());
            }
        }
        // This point is reached only when the cached copy already holds content.
        localCopy.setReadOnly();
        
        return new FileInputStream(localCopy);
     }
    
    /**
     * Returns the cache file for fileName and syncs it with the server. This fetches the server
     * copy once just to compare.
     */
    public File getLocalCopy(String fileName, String path, String tcmFilePath) 
    {
        final String cacheDir = NL_CACHEDIR + getCachePathPrefix() +
                File.separator;
        final String directory = cacheDir + path + File.separator;
        File dir = new File(directory);
        final String localPath = directory + fileName;
        File localCopy = new File(localPath);
        // Paths outside the cache folder come back untouched, with no folders or files created.
        if (!isInCache(localCopy))
            return localCopy;
        if(!dir.exists())
            dir.mkdirs();
        
        try {
            boolean isCopy = true;
            // An identical copy is kept. A differing one is replaced by an empty placeholder,
            // which getFileAsInputStream then refills from the server.
            if (localCopy.exists()) {
                byte[] tcmFile = client.getFile(tcmFilePath, fileName);
                byte[] localFile = FileUtil.getContentBytes(localCopy);
                if (Arrays.equals(tcmFile, localFile))
                    isCopy = false;
                else {
                    localCopy.setWritable(true);
                    localCopy.delete();
                }
            }
            if (isCopy)
                localCopy.createNewFile();
        } catch (TeamClientException e) {
            // If teamclient cannot access TCM server, ignore and use local file copy.
        } catch (IOException e) {
            // If the local file cannot be read or created, ignore and use local file copy.
        }
        
        return localCopy;
    }

    /**
     * For a given complete ruleset's file path, returns a path to group files folder. 
     * 
     * @param filePath the file path
     * @param fileName the file name
     * @return String object with a path to the group files folder or null for invalid file name.
     */
    public String getGroupFolderPath(String filePath, String fileName) {
        // Cuts at the last dot: "a.b.rs" gives filePath + "/a.b", and ".rs" gives filePath + "/".
        // A name without a dot returns null.
        int nameLastIndex = fileName.lastIndexOf('.');
        if (nameLastIndex >= 0) // if file name contains a '.'
            return filePath + "/" + fileName.substring(0, nameLastIndex); //$NON-NLS-1$
        
        return null;
    }

    /**
     * A password without a user name is refused before contacting the server. Any failure from
     * checkConnection counts as not connected.
     */
    public boolean testConnection() {
        String username = client.getLogin();
        String password = client.getPassword();
        if ((username == null || username.length() == 0)
                && password != null && password.length() > 0)
            return false;
        
        try {
            client.checkConnection();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public boolean fileExists(String fileName, String path) {      
        try {
           // A server error is reported as the entry not existing.
           return client.isEntryExists(rootPath + path, fileName);
        } catch (TeamClientException e) {
           return false;
        }
    }

    public void setHost(String host) {
        client.setHost(host);
    }

    public void setPort(int port) {
        client.setPort(port);
    }

    public void setUser(String user) {
        client.setLogin(user);
    }

    public void setPassword(String password) throws IOException {
        try {
            client.setPassword(password);
        }
        catch (TeamClientException e) {
            String msg = e.getMessage();
            // Only the known whitespace message is replaced by localized text; other messages pass
            // through unchanged.
            if( StringUtil.equals(msg, NL_BAD_ENGLISH_WHITESPACES) ){
                msg = TCMConstants.get("tcm.cannot.contain.whitespaces"); //$NON-NLS-1$
            }
            throw new IOException(msg);
        }
    }
    
    /**
     * Returns null for an acceptable password, otherwise the message. It builds a throwaway
     * client, which also reads the TCM preferences.
     */
    public static String checkPassword(String password)
    {
        try
        {
            new TCMClient().setPassword(password);
            
            return null;
        }
        catch(IOException ex)
        {
            return ex.getMessage();
        }
    }
    
    public String getCachePathPrefix()
    {
        // For example, host "tcm-one.example" and port 18888 give "tcm-one.example-18888".
        return client.getHost()+"-"+Integer.toString(client.getPort());  //$NON-NLS-1$
    }

    private boolean isInCache(File file)
    {
        try {
            File cacheDir = new File(NL_CACHEDIR + getCachePathPrefix());
            // Canonical paths resolve ".." and links before the prefix test. The trailing
            // separator keeps a cache folder "host-80" from matching "host-8080".
            String base = cacheDir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
    
    /**
     * Case-insensitive ordering shared by the listing methods.
     */
    Comparator comp = new Comparator() {
        public int compare(Object o1, Object o2) {
            return ((String)o1).compareToIgnoreCase((String)o2);
        }
        public boolean equals(Object obj) {
           if (obj == this)
              return true;
           return false;
        }
    };
}
