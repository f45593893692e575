package com.ellelia.starter.message;

import com.ellelia.app.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This request instructs Starter to construct
 * a file from the supplied data.
 */
public class RequestFile extends Request {
	
	protected String filename;
	protected InputStream attachmentInput;
	protected boolean backup;
	protected int attachmentSize;
	
	public RequestFile() {
		attachmentSize = 0;
	}
	
	public int getAttachmentSize() throws IOException {
		return attachmentSize;
	}
	
	/**
	 * Only stores the name. The file is opened in writeTo, relative to the install root.
	 */
	public void setFile(String filename) throws FileNotFoundException {
		this.filename = filename;
	}
	
	public void setBackup(boolean backup) {
		this.backup = backup;
	}
	
	/**
	 * setFile and setBackup must come first, because their values are copied into message here.
	 */
	public void construct() throws RequestConstructionException {
		
		// Prepare the request
		StringBuffer sb = new StringBuffer("<request ");
		sb.append(CODE_ATTR_TAG).append("='file'");
		sb.append(" name='").append(filename).append("'");
		sb.append(" backup='").append(String.valueOf(backup)).append("'");
		sb.append("/>");               
		
		message = sb.toString();
	}
	
	/**
	 * Overide the base implementation of writeTo() to provide
	 * the necessary functionality for getting a file attachment.
	 */
	public void writeTo(OutputStream out) throws IOException {
		
		// First, get the size of the attachment file
		File f = new File(new StringBuffer().append(App.getInstallRoot()).
			append(File.separator).append(filename).toString());
		attachmentInput = new FileInputStream(f);
		byte[] buffer = new byte[attachmentInput.available()];
		
		try {
			
			// Read the file contents
			attachmentInput.read(buffer);
			
		} finally {
			
			// Close the input stream (file reader)
			attachmentInput.close();
		}
		
		// Set before super.writeTo so the header carries the file size. Until writeTo runs,
		// getAttachmentSize returns 0.
		attachmentSize = buffer.length;
		
		// Write out everything
		super.writeTo(out);
		// The attachment bytes follow the header and message directly.
		out.write(buffer);
		out.flush();
	}
	
	/**
	 * writeTo already closes the stream, and closing a closed FileInputStream has no effect. This
	 * may be called after writeTo.
	 */
	public void close() {
		if (attachmentInput != null) {
			try {
				attachmentInput.close();
			} catch (Throwable e) { }
		}
	}
}
