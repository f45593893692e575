package com.ellelia.ispell;

import java.io.IOException;

/**
 * Reads the hash file header field by field. Every read and padding skip must stay in file order,
 * because later fields are found only by their stream position.
 */
class HashHeaderChar implements ISpellConstantsChar {
	short magic;  /* magic number to detect possible byte order changes. */
	short compileoptions;
	short maxstringchars;  /* the largest value of "w." in *stringchars[]. */
	short maxstringcharlen;  /* the largest strlen() of a stringchars[] entry. */
	short compoundmin;  /* minimum distance from an affix to the base word
			when compounding... */
	short compoundbit;  /* The suffix flag which indicates a word can form
			   a compound... */

	/* Size of the string table and the control block in the string table */
	int stringsize;  
	int lstringsize; /* Length of the stringchars[0] block, > stringsize,
			potentially including unterminated last
			(and next to last) entry. */

	/* hash table size information */
	int tblsize;	/* The actual size of the hash table */
	int stblsize;	/* An upper-bound of the size of the string table */
	int ptblsize;

	int sortval;  /* The value of the sort when the file was created */

	int nstrchars;
	int nstrchartype;
	int strtypestart;   /* first of the last block (nstrchars) which is a 
			       multi-byte string... */
	byte[] nrchars;		/* The valid nrchar "nroff" characters, up to 4 ASCII
			   characters + terminating null! */
	byte[] texchars;		/* the delimiters for extended nroff-style latex mode */
	byte compoundflag;	/* The flag used to indicate compound parts */
	byte defhardflag; /* the default hardflag */
	byte flagmarker;
	short[] sortorder;
	char[] lowerconv;           /* Convert to lowercase */
	char[] upperconv;
	byte[] wordchars;
	byte[] upperchars;
	byte[] lowerchars;
	byte[] boundarychars;
	byte[] stringstarts;
	byte[][] stringchars;
	int[] stringdups;
	int[] dupnos;
	short magic2;  /* used to verify correctness of the word data */

	/**
	* Creates a new instance of HashHeaderChar
	*/
	HashHeaderChar(ISpellRandomAccessFile in) throws IOException {
		int i;
		magic=in.readIShort();
		compileoptions=in.readIShort();
		maxstringchars=in.readIShort();
		maxstringcharlen=in.readIShort();
		compoundmin=in.readIShort();
		compoundbit=in.readIShort();
		stringsize=in.readIInt();
		lstringsize=in.readIInt();
		tblsize=in.readIInt();
		stblsize=in.readIInt();
		ptblsize=in.readIInt();
		sortval=in.readIInt();
		nstrchars=in.readIInt();
		nstrchartype=in.readIInt();
		strtypestart=in.readIInt();
		// Fixed-width raw byte fields of 5 and 13 bytes; no terminator is checked.
		nrchars=new byte[5];
		in.readFully(nrchars);
		texchars=new byte[13];
		in.readFully(texchars);
		compoundflag=in.readByte();
		defhardflag=in.readByte();
		flagmarker=in.readByte();
		// padding byte
		in.readByte();
		// Per-character tables have SET_SIZE+MAXSTRINGCHARS = 256+100 = 356 entries.
		sortorder=new short[SET_SIZE+MAXSTRINGCHARS];
		for (i=0;i<SET_SIZE+MAXSTRINGCHARS;i++) sortorder[i]=in.readIShort();
		// Unlike HashHeaderByte, the case conversion tables are two bytes per entry, read as
		// shorts and cast to char.
		lowerconv=new char[SET_SIZE+MAXSTRINGCHARS];
		for (i=0;i<SET_SIZE+MAXSTRINGCHARS;i++) lowerconv[i]=(char)in.readIShort();
		upperconv=new char[SET_SIZE+MAXSTRINGCHARS];
		for (i=0;i<SET_SIZE+MAXSTRINGCHARS;i++) upperconv[i]=(char)in.readIShort();
		// These flag tables stay at one byte per entry, 356 bytes each.
		wordchars=new byte[SET_SIZE+MAXSTRINGCHARS];
		in.readFully(wordchars);
		upperchars=new byte[SET_SIZE+MAXSTRINGCHARS];
		in.readFully(upperchars);
		lowerchars=new byte[SET_SIZE+MAXSTRINGCHARS];
		in.readFully(lowerchars);
		boundarychars=new byte[SET_SIZE+MAXSTRINGCHARS];
		in.readFully(boundarychars);
		// 256 bytes, twice the 128 in HashHeaderByte.
		stringstarts=new byte[256];
		in.readFully(stringstarts);
		// 100 rows of MAXSTRINGCHARLEN+1 = 11 bytes each, 1100 bytes in all.
		stringchars=new byte[MAXSTRINGCHARS][MAXSTRINGCHARLEN+1];
		for (i=0;i<MAXSTRINGCHARS;i++) {
			in.readFully(stringchars[i]);
		}
		// two bytes of padding
		in.readByte();
		in.readByte();
		// Both int tables have MAXSTRINGCHARS = 100 entries, so each takes 400 bytes.
		stringdups=new int[MAXSTRINGCHARS];
		for (i=0;i<MAXSTRINGCHARS;i++) stringdups[i]=in.readIInt();
		dupnos=new int[MAXSTRINGCHARS];
		for (i=0;i<MAXSTRINGCHARS;i++) dupnos[i]=in.readIInt();
		magic2=in.readIShort();
		// two bytes of padding
		in.readByte();
		in.readByte();
	}
}
