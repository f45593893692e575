/*
 * Node holding a child array fp, one entry and a count, all initially empty.
 */
package com.ellelia.ispell;

class FlagPtrByte {
	FlagPtrByte[] fp;
	FlagEntByte ent;
	int numents;

	FlagPtrByte() {
		fp=null;
		ent=null;
		numents=0;
	}
}
