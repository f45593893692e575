/*
 * Groups a Dent with a prefix FlagEntChar and a suffix FlagEntChar.
 */
package com.ellelia.ispell;

class SuccessChar {
	Dent dictent;
	FlagEntChar prefix;
	FlagEntChar suffix;
}
