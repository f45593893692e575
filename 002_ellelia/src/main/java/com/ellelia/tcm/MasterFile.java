package com.ellelia.tcm;

import java.io.InputStream;
import java.util.Iterator;

/**
 * An interface used for uploading files to TCM. When a rule file or script is referencing
 * other files and/or requires special output through {@link #getTCMDisplayName} and
 * {@link #getStreamForTCM}, the rule involved should implement this interface to assist the
 * files uploading into TCM.
 */

public interface MasterFile {

    /**
     * Gets the name of the file as it should be displayed in TCM
     * 
     * @return The name of the file as it should be displayed in TCM
     */
    String getTCMDisplayName();

    /**
     * Gets the file list of referenced resources. This is used when uploading a rule or script
     * to TCM in order to upload all the files the master file uses. The Iterator can return
     * {@link BaseLocation} or {@link NamedByteArrayInputStream} objects.
     * 
     * @return The file list of referenced resources used for uploading to TCM
     */
    Iterator/* BaseLocation and/or NamedByteArrayInputStream */getReferencedFiles();

    /**
     * Gets the stream of the master file as it should be stored in TCM. This is useful for
     * doing conversion from absolute paths to relative paths when the master file is actually
     * being uploaded to TCM.
     * 
     * @param referencedFilePathForUpload
     *           The path of this rule for upload to TCM, with the folder path portion being the
     *           destination folder path so that all the referenced files are located in the same
     *           place as the rule location when it is uploaded
     * @return returns the InputStream for the rule as it should be stored on the TCM server
     */
    InputStream getStreamForTCM(String referencedFilePathForUpload);

}
