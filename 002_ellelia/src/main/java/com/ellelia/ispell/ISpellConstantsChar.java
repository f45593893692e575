/*
 * Constants for the 256-entry table variant; the low bit of COMPILEOPTIONS is clear.
 */
package com.ellelia.ispell;

interface ISpellConstantsChar extends ISpellConstants {

	int SET_SIZE=256;
	int MAGIC8BIT=0;
	int COMPILEOPTIONS=2;
	int STRTOSICHAR_SIZE=368;
}
