package com.ellelia.ispell;

import com.ellelia.util.AppLogger;

import java.io.File;
import java.io.IOException;

import javax.swing.DefaultListModel;

/**
 * The ISpellChar class performs Ispell spell checking using a single byte loaded hash table.
 */
class ISpellChar extends ISpell implements ISpellConstantsChar {

  private static final String NL_R = "r";

  HashHeaderChar header;

  FlagPtrChar[] pflagindex;

  FlagPtrChar[] sflagindex;

  byte[] hashstrings;
  /* strings for dictionary */
  Dent[] hashtbl;

  int hashsize;

  int numsflags;

  int numpflags;

  FlagEntChar[] sflaglist;

  FlagEntChar[] pflaglist;

  SuccessChar[] hits;

  int numhits;

  int compoundflag = -1; /* Compound word mode */

  int pcount; /* Number of possibilities found */

  DefaultListModel possibilities = null; /* Alternative spellings */

  char[] BUFFER = new char[101];

  char[] BUFFER2 = new char[120];

  char[] BUFFER3 = new char[184];

  char[] BUFFER4 = new char[184];

  char[] BUFFER5 = new char[184];

  char[] BUFFER6 = new char[184];

  char[] BUFFER7 = new char[120];

  int Trynum; // Number of Try characters

  char[] Try = new char[356]; // String of chars to try as replace/inserts

  static final int HASHSHIFT = 5;

  /**
   * Constructor for ISpellChar.
   */
  ISpellChar() {
    this.sflagindex = new FlagPtrChar[356];
    this.pflagindex = new FlagPtrChar[356];
    for (int i = 0; i < this.sflagindex.length; i++) {
      this.pflagindex[i] = new FlagPtrChar();
      this.sflagindex[i] = new FlagPtrChar();
    }

    // Ten hit slots match the limit of 10 that is checked before each hit is stored.
    this.hits = new SuccessChar[10];
    for (int i = 0; i < this.hits.length; i++) {
      this.hits[i] = new SuccessChar();
    }
  }

  /**
   * Initialize tables.
   */
  void initTry() {
    char c;
    int max;
    this.Trynum = 0;
    // Word characters span the 256 byte values plus the header's string characters. The 356-slot
    // arrays cover 256 plus 100, the maxstringchars value load insists on.
    max = 256 + this.header.nstrchars;
    for (c = 0; c < max; c++)
      if (this.header.wordchars[c] != 0) {
          // Only characters that are not lowercase go into Try, because candidates are tried
          // against the uppercased word.
          if (!this.islower(c)) {
            this.Try[this.Trynum++] = c;
          }
        
      } else if (this.isboundarych(c)) {
        this.Try[this.Trynum++] = c;
      }
  }

  /**
   * Load the dictionary file.
   * 
   * @param dictionary
   * @throws IOException
   */
  @Override
  public void load(File dictionary) throws IOException {
    ISpellRandomAccessFile in = new ISpellRandomAccessFile(dictionary, NL_R);

    try {
      this.load(in);
    } finally {

    // Closes the file even when parsing throws.
    in.close();
    }
  }

  /**
   * Load the dictionary from an open file and build the affix indexes.
   * 
   * @param in
   * @throws IOException
   */
  void load(ISpellRandomAccessFile in) throws IOException {
    this.header = new HashHeaderChar(in);
    // The header must match the exact layout and option values this reader parses; any mismatch is
    // rejected before the offsets below are trusted.
    if (this.header.magic != -27134) {
      throw new IOException("Dictionary has invalid magic number.");
    }
    if (this.header.compileoptions != 2) {
      throw new IOException("Dictionary has bad compile options: " + Integer.toHexString(this.header.compileoptions));
    }
    if (this.header.maxstringchars != 100) {
      throw new IOException("Dictionary has bad maxstringchars: " + this.header.maxstringchars);
    }
    if (this.header.maxstringcharlen != 10) {
      throw new IOException("Dictionary has bad maxstringcharlen: " + this.header.maxstringcharlen);
    }
    if (this.header.magic2 != -27134) {
      throw new IOException("Dictionary has invalid magic2 number.");
    }
    this.hashtbl = new Dent[this.header.tblsize];
    this.hashsize = this.header.tblsize;
    this.hashstrings = new byte[this.header.stringsize];

    this.numsflags = this.header.stblsize;
    this.numpflags = this.header.ptblsize;
    this.sflaglist = new FlagEntChar[this.numsflags];
    this.pflaglist = new FlagEntChar[this.numpflags];

    // The file is read sequentially: string pool, then hash entries, then suffix entries, then
    // prefix entries.
    in.readFully(this.hashstrings);

    for (int i = 0; i < this.header.tblsize; i++) {
      this.hashtbl[i] = new Dent(in);
    }

    for (int i = 0; i < this.numsflags; i++) {
      this.sflaglist[i] = new FlagEntChar(i, in);
    }

    // Chains the suffix entries in file order so that an index node can reach its entries by
    // following next from ent.
    for (int i = this.numsflags - 2; i >= 0; i--) {
      this.sflaglist[i].next = this.sflaglist[i + 1];
    }

    for (int i = 0; i < this.numpflags; i++) {
      this.pflaglist[i] = new FlagEntChar(i, in);
    }

    for (int i = this.numpflags - 2; i >= 0; i--) {
      this.pflaglist[i].next = this.pflaglist[i + 1];
    }

    // Builds the suffix index tree. A node holds its first entry in ent and a count in numents,
    // and a reader walks ent plus the next numents-1 entries through next, so entries that land on
    // one node must be consecutive in the list.
    int i = this.numsflags;
    int j = 0;
    while (i > 0) {
      FlagEntChar entry = this.sflaglist[j];
      boolean viazero;
      int cp;
      FlagPtrChar ind;

      if (entry.affl == 0) {
        /* First, handle empty suffix entry */
        cp = -1;
        ind = this.sflagindex[0];
        viazero = true;
      } else {
        // Affix characters sit two bytes apart, so this is the offset of the last affix character;
        // for affix 40 and affl 3 the characters are at 40, 42 and 44, and cp is 44. Suffixes are
        // keyed from their last character backwards.
        cp = entry.affix + 2 * entry.affl - 2;
        ind = this.sflagindex[toChar(this.hashstrings[cp])];
        viazero = false;
        // A node with no entries but children has already been split, so descend one more
        // character; once the affix is used up, the entry belongs in child 0 of that node.
        while (ind.numents == 0 && ind.fp != null) {
          if (cp == entry.affix) {
            ind = ind.fp[0];
            viazero = true;
            continue;
          }
          cp -= 2;
          ind = ind.fp[toChar(this.hashstrings[cp])];
          viazero = false;
        }
      }

      if (ind.numents == 0) {
        ind.ent = entry;
      }
      (ind).numents++;
      // Entries reached through child 0 share their whole affix and are never split, which keeps
      // splitting from repeating forever.
      if (!viazero) {
        if ((ind.numents >= 4) && (icharcmp(entry.affix, ind.ent.affix) != 0)) {
          // Split the index and reprocess from its first entry
          j = ind.ent.index - 1;
          i = this.numsflags - j;
          ind.fp = new FlagPtrChar[256 + this.header.nstrchars];
          for (int ii = 0; ii < 256 + this.header.nstrchars; ii++) {
            ind.fp[ii] = new FlagPtrChar();
          }
          ind.numents = 0;
        }
      }
      i--;
      j++;
    }

    i = this.numpflags;
    j = 0;
    // Same tree construction for prefixes, walking forwards through the affix instead of
    // backwards.
    while (i > 0) {
      FlagEntChar entry = this.pflaglist[j];
      boolean viazero;
      FlagPtrChar ind;

      if (entry.affl == 0) {
        /* First, handle empty prefix entry */
        ind = this.pflagindex[0];
        viazero = true;
      } else {
        int cp = entry.affix;
        ind = this.pflagindex[toChar(this.hashstrings[cp])];
        cp += 2; // chars are stored two bytes apart
        viazero = false;
        while (ind.numents == 0 && ind.fp != null) {
          if (this.hashstrings[cp] == 0) {
            ind = ind.fp[0];
            viazero = true;
            continue;
          }
          ind = ind.fp[toChar(this.hashstrings[cp])];
          cp += 2;
          viazero = false;
        }
      }

      if (ind.numents == 0) {
        ind.ent = entry;
      }
      (ind).numents++;
      if (!viazero) {
        if ((ind.numents >= 4) && (icharcmp(entry.affix, ind.ent.affix) != 0)) {
          // Split the index and reprocess from its first entry
          j = ind.ent.index - 1;
          i = this.numpflags - j;
          ind.fp = new FlagPtrChar[256 + this.header.nstrchars];
          for (int ii = 0; ii < 256 + this.header.nstrchars; ii++) {
            ind.fp[ii] = new FlagPtrChar();
          }
          ind.numents = 0;
        }
      }
      i--;
      j++;
    }

    this.initTry();
  }

  /**
   * Check the spelling of a word.
   * 
   * @param word
   * @return boolean Return TRUE if the "word" is spelled correctly; FALSE otherwise.
   */
  @Override
  public synchronized boolean checkWord(StringBuffer word) {
    int i;
    // BUFFER holds 100 characters plus the terminator.
    if (word.length() > 100) {
      return false;
    }

    for (i = 0; i < word.length(); i++) {
      this.BUFFER[i] = word.charAt(i);
      if (this.BUFFER[i] < 0) {
        return false;
      }
    }
    // Every routine below scans up to this NUL terminator.
    this.BUFFER[i] = '\0';
    try {
      if (this.good(this.BUFFER, 0, false, false, 0, 0) != 0) {
        return true;
      } else {
        return false;
      }
    } catch (Throwable t) {
      AppLogger.logException(t);
    }

    // Any failure during the check is logged, and the word is reported as correctly spelled.
    return true;

  } // Ispell.checkWord

  /**
   * Compare two strings in the string table.
   * 
   * @param s1
   *          first string
   * @param s2
   *          second string
   * @return int the difference between the two strings
   */
  int icharcmp(int s1, int s2) {
    while (this.hashstrings[s1] != 0) {
      if (this.hashstrings[s1] != this.hashstrings[s2]) {
        // Bytes are compared as signed values, so any byte of 0x80 or above orders before ASCII.
        return this.hashstrings[s1] - this.hashstrings[s2];
      }
      s1 += 2;
      s2 += 2;
    }
    return this.hashstrings[s1] - this.hashstrings[s2];
  }

  /**
   * Compare a global string with a locally passed string. The global string should be unsigned.
   * 
   * @param s1
   *          first string ; this is the globally stored string
   * @param word
   *          second string ; this is the string passed to the method
   * @param s2
   * @return int the difference between the two strings
   */
  int icharcmp(int s1, char[] word, int s2) {
    while ((toChar(this.hashstrings[s1])) != '\0') {
      if ((toChar(this.hashstrings[s1])) != word[s2]) {
        return (toChar(this.hashstrings[s1])) - word[s2];
      }
      s1 += 2;
      s2 += 1;
    }
    return (toChar(this.hashstrings[s1])) - word[s2];
  }

  /**
   * Get the length of a zero-terminated string of bytes.
   * 
   * @param array
   *          The array of bytes that contributes the string.
   * @param i
   *          Starting index
   * @return int The length of the string.
   */
  static int strlen(byte[] array, int i) {
    int j;
    for (j = i; array[j] != 0; j++) {
      ;
    }
    return j - i;
  }

  /**
   * Compare a word with bytes.
   */
  boolean byteequals(char[] s, // Note: not converted to unsigned!
                     byte[] b, // Note: unsigned
                     int index) {
    int i = 0;
    do {
      // Equal only when both strings end together; s is stepped one char at a time.
      if (s[i] == '\0') {
        if (b[index] == 0) {
          return true;
        }
        return false;
      }
    } while (s[i++] == toChar(b[index++]));

    return false;
  }

  /**
   * Get a zero-terminated string of char from a global structure.
   */
  static String getString(char[] word, int offset) {
    StringBuffer b = new StringBuffer();

    for (int i = offset; word[i] != '\0'; i++) {
      b.append(word[i]);
    }
    return b.toString();
  }

  /**
   * Look up s in hash table. This returns the Dent structure, if found, and null otherwise. The 'mask' field of that structure is the flags field for the
   * word.
   */
  Dent lookup(char[] s)
  {
    Dent dp;

    for (dp = this.hashtbl[hash(s, this.hashsize)]; dp != null; dp = ((dp != null) && (dp.next >= 0)) ? this.hashtbl[dp.next]
                                                                                                      : null) {
      int s1;

      if (((s1 = dp.word) >= 0) && (this.byteequals(s, this.hashstrings, s1))) {
        return dp;
      }

      // An entry with bit 0x40000000 set is followed by more variants of the same word, which
      // cap_ok walks. A head that did not match has its variants skipped, so only heads are
      // compared against s.
      while (dp != null && (dp.mask & 0x40000000) != 0) {
        if (dp.next < 0) {
          dp = null;
          continue;
        }
        dp = this.hashtbl[dp.next];
      }
    }
    return null;
  }

  /**
   * Return a luckyhash of str.
   * 
   * @param s
   * @param hashtblsize
   * @return hash number
   */
  int hash(char[] s, int hashtblsize) {
    int h = 0;
    int si = 0;
    int i;

    for (i = 2; i-- > 0 && s[si] != '\0';) {
      // The first one or two characters are packed 16 bits apart. For "AB" with an identity
      // toupper table, h is 65*65536+66 = 4259906, which is bucket 906 in a 1000-slot table.
      h = (h << 16) | this.toupper(s[si++]);
    }

    while (s[si] != '\0') {
      // Rotates h left by 5 bits; masking the arithmetic shift with 31 keeps the sign bit from
      // spreading into the low bits.
      h = h << 5 | (h >> 27) & 31;
      h ^= this.toupper(s[si++]);
    }

    // A negative h is read as an unsigned 32-bit value so that the bucket is never negative.
    if (h < 0) {
      long l = h & 0xffffffffL;
      return (int) (l % hashtblsize);
    }

    return h % hashtblsize;
  }

  /**
   * Display memory usage.
   */
  public static void echoMemory() {

    Runtime runtime = Runtime.getRuntime();
    System.gc();

    long mem2 = 0;
    long mem1 = runtime.totalMemory() - runtime.freeMemory();
    // Repeats garbage collection until used memory stops falling, and reports the last reading
    // that was still falling.
    do {
      if (mem2 != 0) {
        mem1 = mem2;
      }
      System.gc();
      mem2 = runtime.totalMemory() - runtime.freeMemory();
    } while (mem2 < mem1);

    String NL_MSG = "Current memory usage: " + mem1 + "    Heap: " + runtime.totalMemory();
    System.out.println(NL_MSG);
  }

  /**
   * The good routine tries to correctly spell "w". It also sets up the hits table.
   * 
   * @param w
   * @param offset
   * @param ignoreflagbits
   * @param allhits
   * @param pfxopts
   * @param sfxopts
   * @return 0 if misspelled; otherwise the number of hits
   */
  int good(char[] w,
           int offset, // index of the first char of the word
           boolean ignoreflagbits, boolean allhits, int pfxopts, int sfxopts) {
    /* Check word 'w' to see if it is in the dictionary. The sequence is:
     *   1.  Try word as is.
     *   2.  Try with prefixes and/or suffixes stripped.
     */

    char[] nword = this.BUFFER2;
    Dent dp;
    int n;
    int i = 0;
    for (n = offset; w[n] != '\0'; n++) {
      // The uppercased copy lives in the shared BUFFER2 and is what lookup and the affix checks
      // work on; w keeps the original case for cap_ok.
      nword[i++] = this.toupper(w[n]);
    }
    nword[i] = '\0';

    this.numhits = 0;

    if ((dp = this.lookup(nword)) != null) {
      this.hits[0].dictent = dp;
      this.hits[0].prefix = null;
      this.hits[0].suffix = null;
      if (allhits || this.cap_ok(w, offset, this.hits[0], i)) {
        this.numhits = 1;
      }
      // In compound mode, when either option has bit 2, a bare root counts only if its entry
      // carries the compound bit.
      if (((this.compoundflag == 2)) && (((pfxopts | sfxopts) & 2) != 0)
        && (this.header.compoundbit >= 0) && (!this.TSTMASKBIT(dp.mask, this.header.compoundbit))) {
        this.numhits = 0;
      }
    }

    // A root hit that passes the capitalization check ends the search; allhits goes on to collect
    // affixed hits as well.
    if (this.numhits > 0 && !allhits) {
      return 1;
    }

    this.chk_aff(w, offset,

        nword, // NOTE: already converted to uppercase!
        i,

        ignoreflagbits, allhits, pfxopts, sfxopts);

    return this.numhits;
  }

  /**
   * Returns uppercase character.
   */
  char toupper(char b) {
    return this.header.upperconv[b];
  }

  char tolower(char b) {
    return this.header.lowerconv[b];
  }

  boolean islower(char b) {
    if (this.header.lowerchars[b] != 0) {
      return true;
    }
    return false;
  }

  boolean isupper(char b) {
    if (this.header.upperchars[b] != 0) {
      return true;
    }
    return false;
  }

  boolean isboundarych(char b) {
    if (this.header.boundarychars[b] != 0) {
      return true;
    }
    return false;
  }

  /**
   * @param word
   * @param offset
   * @param index
   *          index of the dictionary word in the string table
   * @param prestrip
   * @param preadd
   * @param sufadd
   * @param len
   *          length passed to cap_ok()
   * @return true if the capitalization of word matches the dictionary word
   */
  boolean nestedLoop(char[] word, int offset, int index, int prestrip, int preadd, int sufadd, int len) {
    int i;
    int j;
    int limit = offset + preadd;

    if (this.isupper(toChar(this.hashstrings[index + prestrip]))) {
      for (i = offset; i < limit; i++) {
        if (this.islower(word[i])) {
          return false;
        }
      }
    } else {
      for (i = offset; i < limit; i++) {
        if (this.isupper(word[i])) {
          return false;
        }
      }
    }

    // The root part of the word must equal the stored dictionary spelling character for character;
    // the characters around it must be all one case.
    for (j = index + prestrip, limit = j + len - preadd - sufadd; j < limit;) {
      if ((toChar(this.hashstrings[j++])) != word[i++]) {
        return false;
      }
    }

    if (this.isupper(toChar(this.hashstrings[limit - 1]))) {
      for (; word[i] != '\0'; i++) {
        if (this.islower(word[i])) {
          return false;
        }
      }
    } else {
      for (; word[i] != '\0'; i++) {
        if (this.isupper(word[i])) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * Check whether the possible hit is correct for the given capitalization. Walks the variants of the dictionary entry looking for one whose
   * capitalization and affix flags match the word.
   * 
   * @param word
   * @param offset
   * @param hit
   * @param len
   * @return true if a matching variant is found, false otherwise
   */
  boolean cap_ok(char[] word, int offset, SuccessChar hit, int len) {
    boolean compare = true;
    Dent _dent;
    int preadd = 0, prestrip = 0, sufadd = 0;
    if (this.ignoreCase) {
      return true;
    }

    int thiscap = this.whatcap(word, offset);

    // 268435456 is 0x10000000, the all-capitals value of captype. An all-capitals word is accepted
    // against any variant.
    if (thiscap == 268435456) { // all capitals
      return true;
    }

    // For mixed case (0x30000000), the lengths of the added affixes are needed to line the word up
    // with the stored spelling in nestedLoop.
    if (thiscap == 805306368) { // mixed case
      if (hit.prefix != null) {
        preadd = hit.prefix.affl;
        prestrip = hit.prefix.stripl;
      } else {
        preadd = 0;
        prestrip = 0;
      }
      sufadd = hit.suffix != null ? hit.suffix.affl : 0;
    }

    for (_dent = hit.dictent; compare && _dent != null;) {
      int dentcap = captype(_dent.mask);

      if (dentcap == thiscap) {
        if (thiscap != 805306368) {
          if (this.entryhasaffixes(_dent, hit)) {
            return true;
          }
        } else {
          // Check that the pre and suf match the dictionary
          if (this.nestedLoop(word, offset, _dent.word, prestrip, preadd, sufadd, len)) {
            if (this.entryhasaffixes(_dent, hit)) {
              return true;
            }
          }
        }
      } else if (dentcap == 0 && thiscap == 536870912 && this.entryhasaffixes(_dent, hit)) {
        return true;
      }
      if ((_dent.mask & 0x40000000) != 0) {
        if (_dent.next >= 0) {
          _dent = this.hashtbl[_dent.next];
        } else {
          _dent = null;
        }
      } else {
        compare = false;
      }
    }
    return false;
  }

  /**
   * Determine the capitalization of the word.
   */
  int whatcap(char[] word, int offset) {
    int i;
    for (i = offset; word[i] != '\0' && !this.islower(word[i]); i++) {
      ;
    }

    if (word[i] == '\0') {
      return 268435456; // All capitals; includes numerics
    }

    for (; word[i] != '\0' && !this.isupper(word[i]); i++) {
      ;
    }

    if (word[i] == '\0') {
      // No uppercase after the first lowercase
      if (this.isupper(word[offset])) {
        // Initial is uppercase
        for (i = offset + 1; word[i] != '\0'; i++) {
          if (this.isupper(word[i])) {
            return 805306368;
          }
        }
        return 536870912;
      }
      return 0;
    }
    return 805306368;
  }

  /**
   * Gets capitalization type.
   * 
   * @param mask
   * @return capitalization type.
   */
  static int captype(int mask) {
    // Keeps only the two capitalization bits; for example, a mask of 0x50000003 gives 0x10000000.
    return mask & 0x30000000;
  }

  /**
   * Check the possible hit against the prefix and suffix.
   * 
   * @param _dent
   * @param hit
   */
  static boolean entryhasaffixes(Dent _dent, SuccessChar hit) {
    // If we have a non-null prefix, check that the dictionary entry has it
    if (hit.prefix != null) {
      if (!TSTMASKBIT(_dent.mask, hit.prefix.flagbit)) {
        return false;
      }
    }
    // If we have a non-null suffix, check that the dictionary entry has it
    if (hit.suffix != null) {
      if (!TSTMASKBIT(_dent.mask, hit.suffix.flagbit)) {
        return false;
      }
    }
    return true;
  }

  /**
   * @param mask
   * @param bit
   * @return true if the bit is set in the mask
   */
  static boolean TSTMASKBIT(int mask, int bit) {
    // Java takes shift counts modulo 32, so bit 32 would test bit 0; flag bits must be in the
    // range 0 to 31.
    if ((mask & (1 << bit)) != 0) {
      return true;
    }
    return false;
  }

  /**
   * Check with affixes added.
   * 
   * @param word
   * @param offset
   * @param ucword
   * @param len
   * @param ignoreflagbits
   * @param allhits
   * @param pfxopts
   * @param sfxopts
   */
  void chk_aff(char[] word, int offset,

      char[] ucword, int len, boolean ignoreflagbits, boolean allhits, int pfxopts, int sfxopts) {

    /* First, try adding prefixes only */
    this.pfx_list_chk(word, offset, ucword, len, pfxopts, sfxopts, this.pflagindex[0], ignoreflagbits, allhits);
    FlagPtrChar ind;

    int cp = 0;

    /* Now try all second-level 2-character prefix info */
    for (ind = this.pflagindex[ucword[cp++]]; ind.numents == 0 && ind.fp != null; ind = ind.fp[ucword[cp++]]) {
      if (ucword[cp] == '\0') { /* not enough letters for 2-char */
        return;
      }
      if (ind.fp[0].numents > 0) {
        this.pfx_list_chk(word, offset, ucword, len, pfxopts, sfxopts, ind.fp[0], ignoreflagbits, allhits);
        if (this.numhits > 0) {
          if (!allhits && !ignoreflagbits) {
            return;
          }
        }
      }
    }

    this.pfx_list_chk(word, offset, ucword, len, pfxopts, sfxopts, ind, ignoreflagbits, allhits);

    if (this.numhits > 0) {
      if (!allhits && !ignoreflagbits) {
        return;
      }
    }

    /* Now, try adding suffixes to end of word */
    this.chk_suf(word, offset, ucword, len, sfxopts, null, ignoreflagbits, allhits);
  }

  /**
   * Chk flag list of "ind" for word, call suffix routine if OK.
   * 
   * @param word
   * @param offset
   * @param ucword
   * @param len
   * @param optflags
   * @param sfxopts
   * @param ind
   * @param ignoreflagbits
   * @param allhits
   */
  void pfx_list_chk(char[] word, int offset, char[] ucword, int len, int optflags,
                    int sfxopts, FlagPtrChar ind, boolean ignoreflagbits, boolean allhits) {
    int tlen;
    char[] tword = this.BUFFER3;
    char[] tword2 = this.BUFFER4;

    FlagEntChar flent = ind.ent;
    for (int entcount = ind.numents; entcount > 0; entcount--, flent = flent.next) {
      if ((flent.flagflags & 2) != 0) {
        /* Entry needs option bit 2 */
        if (((optflags & 2) == 0)) {
          continue;
        }
      }

      if (this.compoundflag == 2) {
        /* Bit 2 of entry and options must agree */
        if (((flent.flagflags ^ optflags) & 2) != 0) {
          continue;
        }
      }
      // An affix that would consume the whole word, or a root too short for the entry's
      // conditions, cannot match.
      tlen = len - flent.affl;

      if (tlen <= 0 || flent.affl != 0 && (this.icharncmp(flent.affix, ucword, flent.affl) != 0) || tlen + flent.stripl < flent.numconds) {
        continue;
      }

      if (flent.stripl > 0) {
        // tword becomes the strip string followed by the word after the prefix, which is the
        // candidate root.
        this.icharcpy(tword, 0, this.hashstrings, flent.strip);
      }
      this.icharcpy(tword, flent.stripl, ucword, flent.affl);

      int cp = 0;
      int cond;
      // Prefix conditions are checked from the front: condition k tests bit k of conds for the
      // k-th character of the restored root.
      for (cond = 0; cond < flent.numconds && (flent.conds[tword[cp++]] & (1 << cond)) != 0; cond++)
        ;
      if (cond < flent.numconds) {
        continue;
      }

      tlen += flent.stripl;

      if (ignoreflagbits) {
        Dent _dent;
        if ((_dent = this.lookup(tword)) != null) {
          cp = 0;
          if (flent.affl > 0) {
            this.icharcpy(tword2, cp, this.hashstrings, flent.affix);
            cp += flent.affl;
            tword2[cp++] = '+';
          }
          int preadd = cp;
          this.icharcpy(tword2, cp, tword, 0);
          cp += tlen;
          if (flent.stripl != 0) {
            tword2[cp++] = '-';
            this.icharcpy(tword2, cp, this.hashstrings, flent.strip);
          }
          this.ins_root_cap(tword2, 0, word, offset, flent.stripl, preadd, 0, cp - tlen - preadd, _dent, flent, null);
        }
      } else {
        Dent _dent;
        if ((_dent = this.lookup(tword)) != null) {
          if (this.TSTMASKBIT(_dent.mask, flent.flagbit)) {
            if (this.numhits < 10) {
              this.hits[this.numhits].dictent = _dent;
              this.hits[this.numhits].prefix = flent;
              this.hits[this.numhits].suffix = null;
              this.numhits++;
            }
            // Without allhits only hits[0] is used: a hit that fails the capitalization check is
            // discarded by resetting numhits.
            if (!allhits) {
              if (this.cap_ok(word, offset, this.hits[0], len)) {
                return;
              }
              this.numhits = 0;
            }
          }
        }
      }

      // Entries marked for cross-products also try suffixes on the root the prefix left behind,
      // with option bit 1 set.
      if ((flent.flagflags & 1) != 0) {
        this.chk_suf(word, offset, tword, tlen, sfxopts | 1, flent, ignoreflagbits, allhits);
      }

    }
  }

  /**
   * Check each suffix against a flag field.
   * 
   * @param word
   * @param offset
   * @param ucword
   * @param len
   * @param optflags
   * @param pfxent
   * @param allhits
   * @param ignoreflagbits
   */
  void chk_suf(char[] word, int offset, char[] ucword, int len, int optflags, FlagEntChar pfxent, boolean ignoreflagbits, boolean allhits) {
    /* First, try the empty suffix entries */
    this.suf_list_chk(word, offset, ucword, len, this.sflagindex[0], optflags, pfxent, ignoreflagbits, allhits);
    FlagPtrChar ind;
    int cp = len - 1;
    /* Try all second-level 2-character suffix info */
    for (ind = this.sflagindex[ucword[cp]]; ind.numents == 0 && ind.fp != null; ind = ind.fp[ucword[--cp]]) {
      if (cp == 0) { /* not enough letters for 2-ch*/
        return;
      }
      if (ind.fp[0].numents > 0) {
        this.suf_list_chk(word, offset, ucword, len, ind.fp[0], optflags, pfxent, ignoreflagbits, allhits);
        if (this.numhits != 0 && !allhits && !ignoreflagbits) {
          return;
        }

      }
    }
    this.suf_list_chk(word, offset, ucword, len, ind, optflags, pfxent, ignoreflagbits, allhits);
  }

  /**
   * Check list of suffixes against a word.
   * 
   * @param word
   * @param offset
   * @param ucword
   * @param len
   * @param ind
   * @param optflags
   * @param pfxent
   * @param ignoreflagbits
   * @param allhits
   */
  void suf_list_chk(char[] word, int offset, char[] ucword, int len, FlagPtrChar ind, int optflags, FlagEntChar pfxent, boolean ignoreflagbits, boolean allhits) {

    int cond;
    int tlen;
    char[] tword = this.BUFFER5;
    char[] tword2 = this.BUFFER6;
    this.icharcpy(tword, 0, ucword, 0);

    FlagEntChar flent = ind.ent;
    for (int entcount = ind.numents; entcount > 0; entcount--, flent = flent.next) {
      // Under a prefix, only suffix entries marked for cross-products are allowed.
      if ((optflags & 1) != 0) { // Use only crossproducting
        if ((flent.flagflags & 1) == 0) {
          continue;
        }
      }
      if ((flent.flagflags & 2) != 0) {
        /* Entry needs option bit 2 */
        if (((optflags & 2) == 0)) {
          continue;
        }
      }

      if (this.compoundflag == 2) {
        /* Bit 2 of entry and options must agree */
        if (((flent.flagflags ^ optflags) & 2) != 0) {
          continue;
        }
      }
      tlen = len - flent.affl;
      if (tlen <= 0) {
        continue;
      }

      // Check that the upcased word ends with the affix
      if (flent.affl != 0 && (this.icharcmp(flent.affix, ucword, tlen) != 0)) {
        continue;
      }
      /* Must have enough chars for conditions */
      if (tlen + flent.stripl < flent.numconds) {
        continue;
      }
      this.icharcpy(tword, 0, ucword, 0);
      int cp = tlen;
      if (flent.stripl > 0) {
        this.icharcpy(tword, cp, this.hashstrings, flent.strip);
        tlen += flent.stripl;
        cp = tlen;
      } else {
        tword[cp] = '\0';
      }
      /* Now check end of base word */
      for (cond = flent.numconds; --cond >= 0;) {
        if ((flent.conds[tword[--cp]] & (1 << cond)) == 0) {
          break;
        }
      }

      // A condition failed
      if (cond >= 0) {
        continue;
      }

      Dent _dent;
      if (ignoreflagbits) {
        if ((_dent = this.lookup(tword)) != null) {
          cp = 0;
          // In ignoreflagbits mode this builds a display form such as PREFIX+ROOT-STRIP+SUFFIX in
          // tword2, with the root starting at preadd, and hands it to ins_root_cap.
          if (((optflags & 1) != 0) && (pfxent != null) && (pfxent.affl != 0)) {
            this.icharcpy(tword2, cp, this.hashstrings, pfxent.affix);
            cp += pfxent.affl;
            tword2[cp++] = '+';
          }
          int preadd = cp;
          this.icharcpy(tword2, cp, tword, 0);
          cp += tlen;
          if (((optflags & 1) != 0) && (pfxent != null) && (pfxent.stripl != 0)) {
            tword2[cp++] = '-';
            this.icharcpy(tword2, cp, this.hashstrings, pfxent.strip);
            cp += pfxent.stripl;
          }
          if (flent.stripl > 0) {
            tword2[cp++] = '-';
            this.icharcpy(tword2, cp, this.hashstrings, flent.strip);
            cp += flent.stripl;
          }
          if (flent.affl > 0) {
            tword2[cp++] = '+';
            this.icharcpy(tword2, cp, this.hashstrings, flent.affix);
            cp += flent.affl;
          }
          this.ins_root_cap(tword2, 0, word, offset, ((optflags & 1) != 0) && (pfxent != null) ? pfxent.stripl : 0, preadd, flent.stripl, cp - tlen - preadd, _dent, pfxent, flent);
        }
      } else {
        if ((_dent = this.lookup(tword)) != null) {
          if (this.TSTMASKBIT(_dent.mask, flent.flagbit)) {
            // Bit 1 of optflags means the call came from a prefix. The dictionary entry must then
            // carry the prefix flag as well as the suffix flag.
            if (((optflags & 1) == 0) || ((pfxent != null) && this.TSTMASKBIT(_dent.mask, pfxent.flagbit))) {
              if (this.numhits < 10) {
                this.hits[this.numhits].dictent = _dent;
                this.hits[this.numhits].prefix = pfxent;
                this.hits[this.numhits].suffix = flent;
                this.numhits++;
              }
              if (!allhits) {
                if (this.cap_ok(word, offset, this.hits[0], len)) {
                  return;
                }
                this.numhits = 0;
              }
            }
          }
        }
      }

    }
  }

  /**
   * Returns the alternative spellings for a word.
   */
  @Override
  public synchronized DefaultListModel getAlternatives(String word) {
    // Marshall the parameters
    int i;
    if (word.length() > 100) {
      return new DefaultListModel();
    }
    for (i = 0; i < word.length(); i++) {
      this.BUFFER[i] = word.charAt(i);
    }
    this.BUFFER[i] = '\0';

    DefaultListModel ret = new DefaultListModel();
    // insert writes into possibilities, so it is set only for the length of this call. A failure
    // is logged and whatever was collected so far is returned.
    this.possibilities = ret;
    try {
      this.makepossibilities(this.BUFFER);
    } catch (Throwable t) {
      AppLogger.logException(t);
    }

    this.possibilities = null;
    return ret;
  }

  /**
   * Compare a uppercase-converted global string with a locally passed string. The global is, of course, unsigned.
   * 
   * @param s1
   *          The first string ; this is the globally stored string
   * @param word
   *          The second string ; this is the string passsed to the method
   * @param n
   *          The length to be compared.
   * @return int the difference between the strings
   */
  int icharncmp(int s1, char[] word, int n) {
    /* Compare s1 to s2 for n chars */
    int s2 = 0;
    for (; --n >= 0 && this.hashstrings[s1] != 0;) {
      if ((toChar(this.hashstrings[s1])) != word[s2]) {
        return (toChar(this.hashstrings[s1])) - word[s2];
      }
      s1 += 2;
      s2++;
    }
    if (n < 0) {
      return 0;
    }
    return (toChar(this.hashstrings[s1])) - word[s2];
  }

  /**
   * Copy a zero-terminated string from in into out.
   * 
   * @param out
   *          the output structure
   * @param p1
   *          index to beginning of memory location in out
   * @param in
   *          the input chars
   * @param p2
   *          beginning index to copy from in
   */
  void icharcpy(char[] out, int p1, char[] in, int p2) {
    do {
      if (((out[p1++] = in[p2++]) == '\0')) {
        return;
      }
    } while (true);
  }

  /**
   * Copy a zero-terminated string from the string table into out; the chars are stored two bytes apart.
   */
  void icharcpy(char[] out, int p1, byte[] in, int p2) {
    do {
      if (((out[p1] = toChar(in[p2])) == '\0')) {
        return;
      }
      p1++;
      p2 += 2;
    } while (true);
  }

  /**
   * Process a root word found during the replacement/folding search, inserting in the spreadout list the possible capitalizations this root word gives.
   * 
   * @param word
   * @param offset
   * @param pattern
   * @param poffset
   * @param prestrip
   * @param preadd
   * @param sufstrip
   * @param sufadd
   * @param firstdent
   * @param pfxent
   * @param sufent
   */
  void ins_root_cap(
                     char[] word,
                     int offset, char[] pattern,
                     int poffset, int prestrip, int preadd, int sufstrip, int sufadd, Dent firstdent, FlagEntChar pfxent, FlagEntChar sufent) {
    char[][] savearea = new char[10][120];

    int nsaved = this.save_root_cap(word, offset, pattern, poffset, prestrip, preadd, sufstrip, sufadd, firstdent, pfxent, sufent, savearea, 0);

    for (int i = 0; i < nsaved; i++) {
      // Stops as soon as the possibilities list reports that it is full.
      if (this.insert(savearea[i]) < 0) {
        break;
      }
    }
  } // ins_root_cap

  /**
   * Saves the capitalized version of a root word, following the capitalization of the pattern and of the dictionary entry.
   * 
   * @param word
   * @param offset
   * @param pattern
   * @param poffset
   * @param prestrip
   * @param preadd
   * @param sufstrip
   * @param sufadd
   * @param firstdent
   * @param pfxent
   *          ; (optional)
   * @param sufent
   *          ; (optional)
   * @param savearea
   * @param inSaved
   * @return int the number of strings in savearea
   */
  int save_root_cap(
                     char[] word, int offset, char[] pattern, int poffset, int prestrip,
                     int preadd,
                     int sufstrip,
                     int sufadd, Dent firstdent, FlagEntChar pfxent, FlagEntChar sufent,
                     char[][] savearea, int inSaved) {

    int nsaved = inSaved;
    Dent _dent;
    int p;
    char[] newword = new char[184];
    boolean firstisupper;

    if (nsaved >= 10) {
      return nsaved;
    }
    this.icharcpy(newword, 0, word, offset);
    firstisupper = (this.isupper(pattern[poffset]));
    _dent = firstdent;

    // Bits 0x70000000 equal to 0x10000000 mean an all-capitals entry with no further variants, so
    // only the uppercase form is saved.
    if ((_dent.mask & 0x70000000) == 268435456) {
      upcase(newword);
      this.icharcpy(savearea[nsaved], 0, newword, 0);
      nsaved++;
      return nsaved;
    }

    /* see if any caps, else all lc */
    for (p = poffset; pattern[p] != '\0' && !this.islower(pattern[p]); p++)
      ;

    // A pattern without lowercase letters gives an all-uppercase suggestion.
    if (pattern[p] == '\0') {
      upcase(newword);
      this.icharcpy(savearea[nsaved], 0, newword, 0);
      nsaved++;
      return nsaved;
    }

    /* see if fold case */
    for (p = poffset + 1; pattern[p] != '\0' && !this.isupper(pattern[p]); p++)
      ;

    // This branch is taken when no uppercase letter follows the first character. If the pattern
    // also has an uppercase letter after the first character, nothing is saved.
    if (pattern[p] == '\0') {
      /* Fold case */
      if (firstisupper) {
        if (captype(_dent.mask) == 536870912
          || captype(_dent.mask) == 0) {
          this.lowcase(newword);
          newword[0] = this.toupper(newword[0]);
          this.icharcpy(savearea[nsaved], 0, newword, 0);
          nsaved++;
          return nsaved;
        }
      } else {
        if (captype(_dent.mask) == 0) {
          this.lowcase(newword);
          this.icharcpy(savearea[nsaved], 0, newword, 0);
          nsaved++;
          return nsaved;
        }
      }

      // Otherwise it looks through later variants that are not mixed case and that carry the affix
      // flags, for one whose case fits the pattern.
      while ((_dent.mask & 0x40000000) != 0) {
        if (_dent.next < 0) {
          _dent = null;
          break;
        }
        _dent = this.hashtbl[_dent.next];
        if ((captype(_dent.mask) != 805306368)
          && ((pfxent == null) || this.TSTMASKBIT(_dent.mask, pfxent.flagbit))
          && ((sufent == null) || this.TSTMASKBIT(_dent.mask, sufent.flagbit))) {
          if (firstisupper) {
            if (captype(_dent.mask) == 536870912) {
              this.lowcase(newword);
              newword[0] = this.toupper(newword[0]);
              this.icharcpy(savearea[nsaved], 0, newword, 0);
              nsaved++;
              return nsaved;
            }
          } else {
            if (captype(_dent.mask) == 0) {
              this.lowcase(newword);
              this.icharcpy(savearea[nsaved], 0, newword, 0);
              nsaved++;
              return nsaved;
            }
          }
        }
      }
    }
    return nsaved;
  } // save_root_cap

  /**
   * Inserts a word into the list of possibilities.
   * @param word
   * @return -1 if the list is full, 0 otherwise
   */
  int insert(char[] word) {
    StringBuffer buffer = new StringBuffer();

    for (int i = 0; word[i] != '\0'; i++) {
      buffer.append(word[i]);
    }

    String str = buffer.toString();
    // Duplicates are dropped and do not count toward the 100-entry limit.
    if (this.possibilities.contains(str)) {
      return 0;
    }

    this.possibilities.addElement(str);
    this.pcount++;
    // Returning -1 at 100 entries tells every caller to stop generating.
    if (this.pcount >= 100) {
      return -1;
    }

    return 0;
  }

  /**
   * Returns length of a zero-terminated string.
   */
  int icharlen(char[] word, int offset) {
    int i;
    for (i = offset; word[i] != '\0'; i++) {
      ;
    }
    return i - offset;
  }

  /**
   * Return true if word can be a word in the dictionary followed by a word in the dictionary.
   * 
   * @param word
   * @param offset
   * @param pfxopts
   * @return boolean
   */
  boolean compoundgood(char[] word, int offset, int pfxopts) {
    if (this.compoundflag == 0) {
      return false;
    }

    if (this.icharlen(word, offset) < 2 * this.header.compoundmin) {
      return false;
    }

    /* Reuse the shared buffer unless a recursive call holds it */
    char[] b7 = this.BUFFER7;
    char[] newword;
    if (this.BUFFER7 != null) {
      newword = this.BUFFER7;
      this.BUFFER7 = null;
    } else {
      newword = new char[120];
    }

    this.icharcpy(newword, 0, word, offset);
    // Split points leave at least compoundmin characters on each side. With compoundmin 3 and a
    // 7-character word, p takes 3 and 4, giving the splits 3+4 and 4+3.
    for (int p = this.header.compoundmin; newword[p + this.header.compoundmin - 1] != '\0'; p++) {
      char savech = newword[p];
      newword[p] = '\0';
      // The first part is tried with suffix option bit 2 and the second with prefix option bit 2,
      // so affixes flagged for compounding are allowed at the join.
      if (this.good(newword, 0, false, false, pfxopts, 2) != 0) {

        newword[p] = savech;

        if (this.good(newword, p, false, true, 2, 0) != 0
          || this.compoundgood(newword, p, 2)) {
          long secondcap = this.whatcap(newword, p);
          // If the first part is all capitals, the second part must be too. For any other
          // capitalization of the first part, the second part must be all lowercase.
          switch (this.whatcap(newword, 0)) {
            case 0:
            case 536870912:
            case 805306368:
              this.BUFFER7 = b7;
              if (secondcap == 0) {
                return true;
              } else {
                return false;
              }
            case 268435456:
              this.BUFFER7 = b7;
              if (secondcap == 268435456) {
                return true;
              } else {
                return false;
              }
            default:
              break;
          } // switch
        }
      } else {
        newword[p] = savech;
      }
    } // for

    this.BUFFER7 = b7;
    return false;
  } // compoundgood

  /**
   * Generate possiblilities of misspelled word.
   * 
   * @param word
   */
  void makepossibilities(char[] word) {
    int easypossibilities = 0;

    this.pcount = 0;

    this.wrongcapital(word);
    // Each generator runs only while the list has fewer than 100 entries.
    if (this.pcount < 100) {
      this.missingletter(word);
    }

    if (this.pcount < 100) {
      this.transposedletter(word);
    }

    if (this.pcount < 100) {
      this.extraletter(word);
    }
    if (this.pcount < 100) {
      this.wrongletter(word);
    }
    if ((this.compoundflag != 1) && (this.pcount < 100)) {
      this.missingspace(word);
    }

    easypossibilities = this.pcount;
    // The exhaustive search in tryveryhard runs only when the quick generators found nothing.
    if (easypossibilities == 0) {
      this.tryveryhard(word);
    }
  } // makepossiblities

  /**
   * Check for incorrect capitalization.
   * 
   * @param word
   */
  void wrongcapital(char[] word)
  {

    char[] newword = new char[120];

    if (this.good(word, 0, false, true, 0, 0) != 0) {
      this.icharcpy(newword, 0, word, 0);
      upcase(newword);
      this.ins_cap(newword, word);
    }
  }

  /**
   * See if changing any letter will make a match.
   * 
   * @param word
   */
  void wrongletter(char[] word)
  {
    char[] newword = new char[120];
    char savechar;

    int n = this.icharlen(word, 0);
    this.icharcpy(newword, 0, word, 0);
    upcase(newword);

    for (int i = 0; i < n; i++) {
      savechar = newword[i];
      for (int j = 0; j < Trynum; j++) {
        if (Try[j] == savechar) {
          continue;
        }
        // Boundary characters may not start or end the word.
        if ((this.isboundarych(Try[j])) && (i == 0 || i == n - 1)) {
          continue;
        }
        newword[i] = Try[j];

        if (this.good(newword, 0, false, true, 0, 0) != 0) {
          if (this.ins_cap(newword, word) < 0) {
            return;
          }
        }
      }
      newword[i] = savechar;
    }
  }

  /**
   * See if removing any letter gives a match.
   * 
   * @param word
   */
  void extraletter(char[] word)
  {

    char[] newword = new char[120];

    if (this.icharlen(word, 0) < 2) {
      return;
    }

    // newword starts as word without its first character. Each pass copies back one source
    // character, so the next character is the one left out; "abc" tries "bc", "ac", then "ab".
    this.icharcpy(newword, 0, word, 1);

    int q = 0; /* Position of source */
    int r = q; /* Position of destination */

    while (word[q] != '\0') {

      if (this.good(newword, 0, false, true, 0, 0) != 0) {
        if (this.ins_cap(newword, word) < 0) {
          return;
        }
      }

      newword[r++] = word[q++];
    }
  }

  /**
   * See if inserting any letter gives a match.
   * 
   * @param word
   */
  void missingletter(char[] word)
  {
    char[] newword = new char[121];

    // The free slot at r receives each Try character in turn before the source character shifts
    // into it; "ab" tries ?ab, a?b and, in the final loop, ab?.
    this.icharcpy(newword, 1, word, 0);
    int q = 0; /* Position of source */
    int r = q; /* Position of destination */

    while (word[q] != '\0') {
      for (int i = 0; i < Trynum; i++) {
        if ((this.isboundarych(Try[i])) && (r == 0)) {
          continue;
        }
        newword[r] = Try[i];
        if (this.good(newword, 0, false, true, 0, 0) != 0) {
          if (this.ins_cap(newword, word) < 0) {
            return;
          }
        }
      }
      newword[r++] = word[q++];
    }
    for (int i = 0; i < Trynum; i++) {
      if (this.isboundarych(Try[i])) {
        continue;
      }
      newword[r] = Try[i];
      if (this.good(newword, 0, false, true, 0, 0) != 0) {
        if (this.ins_cap(newword, word) < 0) {
          return;
        }
      }
    }
  }

  /**
   * See if inserting a ' ' or '-' in word gives a match.
   * 
   * @param word
   */
  void missingspace(char[] word) {
    char[][] firsthalf = new char[10][120];
    char[] newword = new char[121];
    char[][] secondhalf = new char[10][120];

    int nfirsthalf = this.icharlen(word, 0);
    // Words shorter than 3, or too long to fit a 120-char half with its terminator, are skipped.
    if (nfirsthalf < 3 || nfirsthalf >= 120 - 1) {
      return;
    }

    this.icharcpy(newword, 1, word, 0);

    // Shifts the first half left by one and leaves a NUL at p, splitting newword into [0,p) and
    // the part after p; "abcd" gives a|bcd, ab|cd and abc|d.
    int p = 1;
    while (newword[p + 1] != '\0') {
      newword[p - 1] = newword[p];
      newword[p] = '\0';

      if (this.good(newword, 0, false, true, 0, 0) != 0) {
        // The first half's forms are saved before the second good call, because good overwrites
        // the hit table.
        nfirsthalf = this.save_cap( newword, 0, word, 0, firsthalf);
        if (this.good( newword, p + 1, false, true, 0, 0) != 0) {
          int nsecondhalf = this.save_cap(
              newword, p + 1, 
              newword, p + 1, 
              secondhalf);

          for (int firstno = 0; firstno < nfirsthalf; firstno++) {
            int firstp = p;
            for (int secondno = 0; secondno < nsecondhalf; secondno++) {
              // Each pair is inserted twice, joined once by a space and once by a hyphen.
              firsthalf[firstno][firstp] = ' ';
              this.icharcpy(firsthalf[firstno], firstp + 1, secondhalf[secondno], 0);
              if (this.insert(firsthalf[firstno]) < 0) {
                return;
              }

              firsthalf[firstno][firstp] = '-';
              if (this.insert(firsthalf[firstno]) < 0) {
                return;
              }
            }
          }
        }
      }
      p++;
    }
  }

  /**
   * See if transposing two letters gives a match.
   * 
   * @param word
   */
  void transposedletter(char[] word) {
    char[] newword = new char[120];

    this.icharcpy(newword, 0, word, 0);

    int p = 0;
    while (newword[p + 1] != '\0') {
      // Swaps two neighbours, tests, then swaps them back before moving on.
      char temp = newword[p];
      newword[p] = newword[p + 1];
      newword[p + 1] = temp;

      if (this.good( newword, 0, false, true, 0, 0) != 0) {
        if (this.ins_cap(newword, word) < 0) {
          return;
        }
      }

      temp = newword[p];
      newword[p] = newword[p + 1];
      newword[p + 1] = temp;
      p++;
    }
  }

  /**
   * Try very hard to find a good word.
   * 
   * @param word
   */
  void tryveryhard(char[] word) {
    // ignoreflagbits makes every root found through any affix go into the list, whether or not the
    // entry allows that affix.
    this.good( word, 0, true, false, 0, 0);
  }

  /**
   * Save the capitalized versions of word into the list of possibilities.
   * 
   * @param word
   * @param pattern
   * @return -1 if the list is full, 0 otherwise
   */
  int ins_cap(char[] word,
              char[] pattern)
  {

    char[][] savearea = new char[10][120];

    int nsaved = this.save_cap(word, 0, pattern, 0, savearea);

    for (int i = 0; i < nsaved; i++) {
      if (this.insert(savearea[i]) < 0) {
        return -1;
      }
    }

    return 0;
  }

  /**
   * Get capitalized version of string for all hits contributing to it. This may contain capitalizations that don't match some of the prefixes or suffixes.
   * Return the # of strings saved in savearea (<=10).
   * 
   * @param word
   * @param offset
   * @param pattern
   * @param poffset
   * @param savearea
   */
  int save_cap(
      char[] word,
      int offset,
      char[] pattern,
      int poffset,
      char[][] savearea)
  {
    int nsaved = 0;

    if (word[offset] == '\0') {

      return 0;
    }
    int hitno = this.numhits;

    // Hits are taken from last to first, stopping once 10 forms are saved.
    while (--hitno >= 0 && nsaved < 10) {
      int prestrip, preadd;
      int sufstrip, sufadd;
      if (this.hits[hitno].prefix != null) {
        prestrip = this.hits[hitno].prefix.stripl;
        preadd = this.hits[hitno].prefix.affl;
      } else {
        prestrip = preadd = 0;
      }

      if (this.hits[hitno].suffix != null) {
        sufstrip = this.hits[hitno].suffix.stripl;
        sufadd = this.hits[hitno].suffix.affl;
      } else {
        sufadd = sufstrip = 0;
      }

      nsaved = this.save_root_cap(

          word, offset, pattern, poffset, prestrip, preadd, sufstrip, sufadd, this.hits[hitno].dictent,
          this.hits[hitno].prefix, this.hits[hitno].suffix,

          savearea, nsaved);

    }
    return nsaved;
  } // save_cap

  /**
   * Convert string to upper case.
   * 
   * @param s
   */
  void upcase( char[] s)
  {
    int p = 0;
    while (s[p] != '\0') {
      s[p] = this.toupper(s[p]);
      p++;
    }
  }

  /**
   * Convert string to lower case.
   * 
   * @param s
   */
  void lowcase(char[] s)
  {
    int p = 0;

    while (s[p] != '\0') {
      s[p] = this.tolower(s[p]);
      p++;
    }
  }

  /**
   * Returns the byte as an unsigned char.
   * 
   * @param b
   *          the byte
   * @return the byte's 8-bit value in a 16-bit char
   */
  public static char toChar(byte b) {
    // Masks off sign extension; for example, byte -56 becomes char 200.
    return (char) (b & 0xff);
  }


  @Override
  public boolean isEmpty() {
    // True before a dictionary is loaded or when the table has no entries.
    if (this.hashtbl == null || this.hashtbl.length == 0) {
      return true;
    }
    return false;
  }
  
}
