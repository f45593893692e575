/*
 * Groups a Dent with a prefix FlagEntByte and a suffix FlagEntByte.
 */
package com.ellelia.ispell;

class SuccessByte {
	Dent dictent;
	FlagEntByte prefix;
	FlagEntByte suffix;
}
