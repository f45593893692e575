package com.ellelia.ispell;

interface ISpellConstants {

	int MAX_HITS=10;  /* maximum hits to report */
	short MAGIC=(short)0x9602;  /* magic number for filetype... */
	int MAXSEARCH=4;  /* maximum distance we look for possible corrections */
	int MAXSTRINGCHARS=100;  /* maximum number of strings we can have chars for */
	int MAXSTRINGCHARLEN=10;  /* maximum strlen() for any string char string */
	/* The following flags indicate different kinds of word capitalization. */
	int MAGICCAPITALIZATION=2;  /* number of bits used to store capitalization info */
	int MAGICMASKSET=0;
	int FLAGBASE=26;  /* the index of the first flag character. */
	int MOREVARIANTS=1<<30;
	int ANYCASE=0;
	int ALLCAPS=1<<(28);
	int CAPITALIZED=1<<(29);
	/**
	 * FOLLOWCASE and CAPTYPEMASK are both bits 28 and 29 together, 0x30000000, and lie just below
	 * MOREVARIANTS at bit 30.
	 */
	int FOLLOWCASE=ALLCAPS+CAPITALIZED;
	int CAPTYPEMASK=ALLCAPS+CAPITALIZED;
	/* These are the two flag flags for "flagflags" for affixes... */
	int FF_CROSSPRODUCT=1<<0;  /* flag is used to collectively indicate a
				* cross-product part of an affix */
	int FF_COMPOUNDONLY=1<<1;  /* flag is used in dictionary to signal that
				word should only be used in compounds -- and
				can't be a root for affixes. */
	int INPUTWORDLEN=100;
	int MAXAFFIXLEN=20;  /* maximum affix length */

	int COMPOUND_NEVER=0;   /* never consider compounds */
	int COMPOUND_ANYTIME=1;  /* always consider compounds */
	int COMPOUND_CONTROLLED=2; /* always consider compounds
				      except in the middle of sentences */
	int MAX_CAPS=10;
	/**
	 * Follows INPUTWORDLEN, so it is 100.
	 */
	int MAXPOSSIBLE=INPUTWORDLEN;
}
