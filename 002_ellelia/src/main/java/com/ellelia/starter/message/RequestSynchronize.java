/*
 * Builds a sync request that lists each file with a CRC32 checksum of its contents, read from the
 * application's home directory. setFilenames must be called before construct. construct reads
 * every file through getSignature and turns any IOException into a RequestConstructionException
 * carrying its message.
 */
package com.ellelia.starter.message;

import com.ellelia.app.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Vector;
import java.util.zip.CRC32;

/**
 * This request sends a Starter the list of files to
 * synchronize together with their CRC32 signatures.
 */
public class RequestSynchronize extends Request {
    
    protected Vector filenames;
    
    public void setFilenames(Vector filenames) {
        this.filenames = filenames;
    }
    
    public void construct() throws RequestConstructionException {
        
        try {
                        
            // Prepare the request
            message = "<request code='sync'/>";
            // Entries are appended in list order after the opening sync element. toString() is
            // used on each element, so entries need not be Strings.
            for (int i = 0; i < filenames.size(); i++) {
                
                // Read the file, and compute a checksum
                String filename = filenames.elementAt(i).toString();
                String signature = getSignature(filename);
                
                message = new StringBuffer(message).
                    append("< file name='").append(filename).append("' signature='").
                    append(signature).append("'/>").toString();
            }
            
        } catch (IOException ioe) {
            throw new RequestConstructionException(ioe.getMessage());
        }
        
    }
    
    /**
     * Reads the file in 4096-byte chunks and feeds each chunk into the CRC32.
     */
    protected String getSignature(String filename) throws IOException {
        
        // Read a file from the filesystem
        FileInputStream fis = null;
        byte[] buffer = new byte[4096];
        String home = App.getApp().getHome();
        
        // Compute the checksum
        CRC32 checksum = new CRC32();
        
        // The stream is closed in finally even when a read throws.
        try {
            fis = new FileInputStream
                (new StringBuffer(String.valueOf(home)).append(File.separator).append(filename).toString());
            
            int bytesRead = 0;
            
            // The loop stops at the first read shorter than the buffer. An empty file returns -1
            // at once, leaving the checksum at 0 and the signature '0'.
            do {
                bytesRead = fis.read(buffer);
                
                if (bytesRead > 0) {
                    checksum.update(buffer, 0, bytesRead);
                }
            } while (bytesRead == buffer.length);
            
        } finally {
            if (fis != null)
                fis.close();
        }
        
        // The value is the unsigned 32-bit CRC as a decimal string, from 0 to 4294967295.
        return new String(String.valueOf(checksum.getValue()));
    }    
}
