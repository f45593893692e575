package com.ellelia.simulator.util;

import com.ellelia.app.App;
import com.ellelia.util.StringUtil;

import java.io.File;
import java.net.URL;

public class ResourceFinder {
    
    private static final String NL_FILE = "file";
    
    /**
     * Find packaged schema in class loader resource root, or
     * in installation root.
     * @param schemaName
     * @param requestor an Object to resolve class loader context for resource.
     * @return
     */
    public static File findSchema(String schemaName, Object requestor) {
        File schemaFile = null;
        if (schemaName == null) return schemaFile;
        
        if (requestor != null) {
            // search in class loader context
            URL url = requestor.getClass().getResource(schemaName);
            // Only file: URLs map to a File. Resources inside a jar fall through to the
            // install-root search.
            if (url != null 
                && StringUtil.equalsIgnoreCase(url.getProtocol(), NL_FILE)) {
                String fileName = url.getFile();
                // Only "%20" is decoded; any other percent escapes stay as they are in the path.
                fileName = StringUtil.replace(fileName, "%20", " ");
                schemaFile = new File(fileName);
            }
        }
        if (schemaFile == null) {
            // search in installation root
            String installRoot = App.getInstallRoot();
            if (installRoot != null) {
                final String NL_SCHEMAS = "schemas";
                // Looks for an exact file name match in the schemas folder directly under the
                // install root.
                File schemasDir = new File(installRoot + File.separator + NL_SCHEMAS);
                if (schemasDir.exists()) {
                    File files[] = schemasDir.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        if (files[i].getName().equals(schemaName)) {
                            schemaFile = files[i];
                        }
                    }
                }
            }
        }
        // Null when the name is null or when neither location has the file.
        return schemaFile;
    }
}
