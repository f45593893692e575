/*
 * Node holding a child array fp, one entry and a count, all initially empty.
 */
package com.ellelia.ispell;

class FlagPtrChar {
	FlagPtrChar[] fp;
	FlagEntChar ent;
	int numents;

	FlagPtrChar() {
		fp=null;
		ent=null;
		numents=0;
	}
}
