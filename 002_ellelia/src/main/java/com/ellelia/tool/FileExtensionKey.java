package com.ellelia.tool;

import java.io.File;

/**
* <code>FileExtensionKey</code> is an <code>ActionKey</code> for
* <code>File</code> objects.
@see ActionKey
*/
public class FileExtensionKey implements ActionKey {
		
		private static final String DOT = ".";
		
		/**
		 * The extension is held without a dot and compared with the text after the name's last
		 * dot.
		 */
		private String ext;
		private boolean ignoreCase;
		
		public FileExtensionKey(String extension,boolean ignoreCase) {
				ext = extension;
				this.ignoreCase = ignoreCase;
		}
    
		/**
		* Returns whether <code>object</code> is a <code>File</code> whose name
		* has the extension of this instance.
		@param object The object for which acceptance is determined.
		@return Whether the specified object is a file with the extension of this
		instance.
		*/
		public boolean accepts (Object object) {
				if (object instanceof File) {
						String name = ((File)object).getName();
						// Only the last dot counts, so "a.tar.gz" matches "gz" and not "tar.gz".
						// Names with no dot or only a leading dot never match. Non-File objects
						// give false.
						int dot = name.lastIndexOf('.');
						if (dot > 0) {
								String fileExt = name.substring(dot + 1);
								if (ignoreCase) {
										return ext.equalsIgnoreCase(fileExt);
								} else {
										return ext.equals(fileExt);
								}
						}
				}
				return false;
		}
    
		/**
		* Returns the result of the <code>toString()</code> method.
		* @return The result of the <code>toString()</code> method.
		*/
		public String getName () {
				return toString();
		}
    
		/**
		* Returns the concatenation of "." and the extension specified at instantiation
		* and the <code>files</code> string from <code>ToolConstants</code>.
		@return The concatenation of "." and the extension specified at
		instantiation and the <code>files</code> string from
		<code>ToolConstants</code>.
		*/
		public String toString () {
			// Example: extension "txt" gives ".txt " followed by the localized "files" text.
			return(new StringBuilder(DOT).append(ext).append(" ").append(ToolConstants.get("files"))).toString();
		}
}
