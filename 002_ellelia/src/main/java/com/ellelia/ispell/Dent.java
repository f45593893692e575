package com.ellelia.ispell;

import java.io.IOException;

class Dent {

	int next;
	int word;
	int mask;

	/**
	* Creates a new instance of Dent
	*/
	Dent(ISpellRandomAccessFile in) throws IOException {
		next=in.readIInt();
		word=in.readIInt();
		mask=in.readIInt();
	}
}
