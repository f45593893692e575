/*
 * Base of the ISpell dictionaries. Static helpers read a file's header either to pick a subclass
 * or to confirm the format. getISpell only constructs the object, so load must be called on it
 * afterwards. ignoreCase starts true.
 */
package com.ellelia.ispell;

import com.ellelia.spellcheck.MasterDictionary;
import com.ellelia.util.AppLogger;

import java.io.File;
import java.io.IOException;

public abstract class ISpell implements ISpellConstants, MasterDictionary {

	private static final String NL_R = "r";
	
	boolean ignoreCase = true;

	/**
	* getISpell instantiates the appropriate kind of ISpell dictionary
	* depending on the file format.
	*/
	public static ISpell getISpell(File file) throws IOException {
		ISpellRandomAccessFile in=null;
		try {
			in=new ISpellRandomAccessFile(file,NL_R);
			// skip the magic number
			in.readIShort();
			short compileoptions=in.readIShort();
			// Bit 0 of the second header short picks the variant: COMPILEOPTIONS 3 gives
			// ISpellByte, and 2 gives ISpellChar.
			if ((compileoptions & 1)==1) return new ISpellByte();
			else return new ISpellChar();
		} finally {
			if (in!=null) in.close();
		}
	}

	public abstract void load(File file) throws IOException;

	public static boolean isISpellDictionary(File dict) {
		ISpellRandomAccessFile in=null;
		try {
			in=new ISpellRandomAccessFile(dict,"r");
			short magic=in.readIShort();
			// Any read failure is logged and the method returns false.
			return magic==MAGIC;
		} catch (IOException e) {
			AppLogger.logException(e);
		} finally {
			if (in!=null) {
				try {
					in.close();
				} catch (IOException e) {
					AppLogger.logException(e);
				}
			}
		}
		return false;
	}
	
	public boolean getIgnoreCase() {
		return ignoreCase;
	}
	
	public void setIgnoreCase(boolean b) {
		ignoreCase = b;
	}
}
