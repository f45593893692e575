/*
 * Reads one affix-flag entry as a fixed record: two ints, five shorts, SET_SIZE+MAXSTRINGCHARS
 * (356) condition bytes and two padding bytes. index comes from the argument, and next starts
 * null.
 */
package com.ellelia.ispell;

import java.io.IOException;

class FlagEntChar implements ISpellConstantsChar {
	int strip;
	int affix;
	short flagbit;
	short stripl;
	short affl;
	short numconds;
	short flagflags;
	byte[] conds;
	int index;
	FlagEntChar next;

	/**
	* Creates a new instance of FlagEntChar
	*/
	FlagEntChar(int entryIndex, ISpellRandomAccessFile in) throws IOException {
		index=entryIndex;
		next=null;
		strip=in.readIInt();
		affix=in.readIInt();
		flagbit=in.readIShort();
		stripl=in.readIShort();
		// A zero length turns the matching offset into -1, overwriting the value just read.
		if (stripl==0) 
			strip=-1;
		affl=in.readIShort();
		if (affl==0) 
			affix=-1;
		numconds=in.readIShort();
		flagflags=in.readIShort();
		conds=new byte[SET_SIZE+MAXSTRINGCHARS];
		in.readFully(conds);
		// two bytes of padding
		in.readByte();
		in.readByte();
	}
}
