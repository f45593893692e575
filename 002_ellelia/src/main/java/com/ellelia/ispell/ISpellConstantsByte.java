/*
 * Constants for the 128-entry table variant; the low bit of COMPILEOPTIONS is set.
 */
package com.ellelia.ispell;

interface ISpellConstantsByte extends ISpellConstants {

	int SET_SIZE=128;
	int MAGIC8BIT=1<<0;
	int COMPILEOPTIONS=3;
	int STRTOSICHAR_SIZE=184;
}
