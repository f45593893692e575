/*
 * Checks words against a binary dictionary that holds a hash table of root words, prefix and
 * suffix affix tables, and a pool of NUL-terminated strings, and it builds lists of suggested
 * spellings. load reads the header, string pool, hash entries and affix entries in file order,
 * then builds character-keyed search trees over the affixes and the Try character set. checkWord
 * copies a word into a shared byte buffer and calls good, which looks up the uppercased word and
 * then strips prefixes and suffixes through chk_aff, pfx_list_chk, chk_suf and suf_list_chk,
 * recording matches in hits. getAlternatives runs makepossibilities, whose generators edit the
 * word, test each variant with good, and pass capitalized results through save_cap and insert into
 * a list model. The scratch buffers, hits, numhits and pcount are shared instance state, which is
 * why checkWord and getAlternatives are synchronized.
 */
package com.ellelia.ispell;

import com.ellelia.util.AppLogger;

import java.io.File;
import java.io.IOException;

import javax.swing.DefaultListModel;

class ISpellByte extends ISpell implements ISpellConstantsByte {

    /**
     * Mode argument handed to ISpellRandomAccessFile when load(File) opens the dictionary.
     */
    private static final String NL_R = "r";

    // Internal variables
    HashHeaderByte header;
    /**
     * Prefix search tree with 228 root nodes, addressed by the first prefix character. A node
     * either holds a run of numents consecutive entries starting at ent, or, once split, a child
     * array fp addressed by the next character, where child 0 holds prefixes that end at that
     * depth.
     */
    FlagPtrByte[] pflagindex;
    /**
     * Suffix search tree built like pflagindex, except that it is addressed from the last suffix
     * character and walked backwards.
     */
    FlagPtrByte[] sflagindex;
    /**
     * String pool read straight from the file; Dent.word and the affix and strip fields of affix
     * entries are offsets into it, each naming a NUL-terminated string.
     */
    byte[] hashstrings;
    /**
     * Root word entries. An entry whose mask has bit 0x40000000 set continues at hashtbl[next],
     * and lookup, cap_ok and save_root_cap walk these chains; a negative next ends a chain.
     */
    Dent[] hashtbl;
    /**
     * Modulus used by hash, equal to the number of table slots.
     */
    int hashsize;
    int numsflags;
    int numpflags;
    FlagEntByte[] sflaglist;
    FlagEntByte[] pflaglist;
    /**
     * Matches found by the last good call, each with its root entry and the prefix and suffix
     * entries used, if any; only the first numhits are valid and numhits never exceeds the 10
     * preallocated records.
     */
    SuccessByte[] hits;
    int numhits;
    /**
     * Compound mode, only set to -1 in this class; good, compoundgood, makepossibilities and the
     * list checks compare it against 0, 1 and 2.
     */
    int compoundflag = -1;
    /**
     * Suggestions inserted during the current getAlternatives call; insert returns -1 once this
     * reaches 100, and that stops the generators.
     */
    int pcount;
    /**
     * Model that insert fills; it is non-null only while getAlternatives is running.
     */
    DefaultListModel possibilities = null;

    // Global buffers
    byte[] BUFFER = new byte[101];

    /**
     * Uppercased copy of the word made by good, which chk_aff then searches as ucword.
     */
    byte[] BUFFER2 = new byte[120];

    /**
     * Candidate root in pfx_list_chk: the strip string followed by the word minus its prefix.
     */
    byte[] BUFFER3 = new byte[184];

    /**
     * Display form built in pfx_list_chk for ins_root_cap, marking the prefix with '+' and the
     * strip with '-'.
     */
    byte[] BUFFER4 = new byte[184];

    /**
     * Candidate root in suf_list_chk: the word minus its suffix, followed by the strip string.
     */
    byte[] BUFFER5 = new byte[184];

    /**
     * Display form built in suf_list_chk, with affixes marked by '+' and strips by '-'.
     */
    byte[] BUFFER6 = new byte[184];

    /**
     * Scratch for compoundgood, which lends it out once and sets it to null while borrowed, so a
     * nested compoundgood call allocates its own array; the field is restored before each return
     * that follows a split.
     */
    byte[] BUFFER7 = new byte[120];

    /**
     * Shared target of strtosichar, so each call overwrites the previous result.
     */
    byte[] BUFFER8 = new byte[184];

    /**
     * Number of valid characters at the start of Try.
     */
    int Trynum;
    /**
     * Characters that wrongletter and missingletter substitute or insert; initTry fills it after
     * the header is read.
     */
    byte[] Try = new byte[228];

    /**
     * Root nodes of both trees and all ten hit records are created up front, so load can index the
     * roots and the searches can overwrite hits without null checks.
     */
    ISpellByte() {
        super();

        sflagindex = new FlagPtrByte[228];
        pflagindex = new FlagPtrByte[228];
        // Both index arrays have the same length, so one loop fills them.
        for (int i = 0; i < sflagindex.length; i++) {
            pflagindex[i] = new FlagPtrByte();
            sflagindex[i] = new FlagPtrByte();
        }

        hits = new SuccessByte[10];
        for (int i = 0; i < hits.length; i++) {
            hits[i] = new SuccessByte();
        }
    }

    /**
     * Collects each code below max that is a word character but not lowercase, or that is not a
     * word character but is a boundary character; the scan runs in code order, so Try is sorted by
     * code.
     */
    void initTry() {
        Trynum = 0;
        int max = 128 + header.nstrchars;
        // The loop counter is a byte, so a limit of 128 or more would wrap it and never end. For
        // example, nstrchars 5 gives 133, which is capped to 127, and codes 0 to 126 are examined.
        if (max > 127) max = 127;
        for (byte c = 0; c < max; c++) {
            if (header.wordchars[c] != 0) {
                if (!islower(c)) Try[Trynum++] = c;
            }
            else if (isboundarych(c)) Try[Trynum++] = c;
        }
    }

    /**
     * Loads the specified dictionary file.
     * 
     * @throws IOException
     *            if the dictionary cannot be loaded
     */
    @Override
    public void load(File dictionary) throws IOException {
        // The file is closed in finally, so it is released even when a header check throws.
        ISpellRandomAccessFile in = new ISpellRandomAccessFile(dictionary, NL_R);
        try {
            load(in);
        }
        finally {
            in.close();
        }
    }

    /**
     * Loads a dictionary from the specified file.
     */
    void load(ISpellRandomAccessFile in) throws IOException {
        // Each check below throws IOException before any table is allocated, so a rejected file
        // leaves hashtbl and the affix lists as they were, although header has already been
        // replaced.
        header = new HashHeaderByte(in);

        if (header.magic != -27134) throw new IOException("Dictionary has invalid magic number.");
        if (header.compileoptions != 3)
            throw new IOException("Dictionary has bad compile options: "
                    + Integer.toHexString(header.compileoptions));
        if (header.maxstringchars != 100)
            throw new IOException("Dictionary has bad maxstringchars: " + header.maxstringchars);
        if (header.maxstringcharlen != 10)
            throw new IOException("Dictionary has bad maxstringcharlen: "
                    + header.maxstringcharlen);
        if (header.magic2 != -27134) throw new IOException("Dictionary has invalid magic2 number.");

        hashtbl = new Dent[header.tblsize];
        hashsize = header.tblsize;
        hashstrings = new byte[header.stringsize];
        numsflags = header.stblsize;
        numpflags = header.ptblsize;

        sflaglist = new FlagEntByte[numsflags];
        pflaglist = new FlagEntByte[numpflags];

        int ctr;

        // Reading order follows the file layout: string pool, then tblsize hash entries, then
        // suffix entries, then prefix entries.
        in.readFully(hashstrings);

        for (int i = 0; i < header.tblsize; i++) {
            hashtbl[i] = new Dent(in);
        }

        for (int i = 0; i < numsflags; i++) {
            sflaglist[i] = new FlagEntByte(i, in);
        }

        // Each entry is linked to the one after it, so a tree node can reach its run of numents
        // entries by following next from ent; the last entry's next keeps its default.
        for (int i = numsflags - 2; i >= 0; i--) {
            sflaglist[i].next = sflaglist[i + 1];
        }
        int i;
        for (i = 0; i < numpflags; i++) {
            pflaglist[i] = new FlagEntByte(i, in);
        }

        for (i = numpflags - 2; i >= 0; i--) {
            pflaglist[i].next = pflaglist[i + 1];
        }

        FlagEntByte entry;
        FlagPtrByte ind;
        boolean viazero;
        int cp;

        // Each suffix entry is routed from its last affix character backwards through split nodes,
        // and an entry with an empty affix goes to root slot 0. The descent stops at the first
        // node that holds entries or has no children, and running out of affix characters leads
        // into child 0.
        ctr = numsflags;

        for (i = 0; ctr > 0; i++, ctr--) {
            entry = sflaglist[i];
            if (entry.affl == 0) {
                ind = sflagindex[0];
                viazero = true;
            }
            else {
                cp = (entry.affix + entry.affl - 1);
                ind = sflagindex[hashstrings[cp]];
                viazero = false;
                while (ind.numents == 0 && ind.fp != null) {
                    if (cp == entry.affix) {
                        ind = ind.fp[0];
                        viazero = true;
                    }
                    else {
                        --cp;
                        ind = ind.fp[hashstrings[cp]];
                        viazero = false;
                    }
                }
            }
            // The first entry placed in a node becomes its ent; later ones are reached by counting
            // numents along next.
            if (ind.numents == 0) ind.ent = entry;
            ++ind.numents;
            // A node reached through a real character is split once it holds 4 or more entries and
            // the new affix differs from the first one. It gets 128+nstrchars children, and i and
            // ctr rewind to the node's first entry so that the whole run is placed again one level
            // deeper. For example, with ent.index 5 and numsflags 20, i becomes 4 and ctr 16, and
            // after the loop step entries 5 to 19 (15 of them) are re-placed. Nodes reached
            // through slot 0 or child 0 are never split.
            if (!viazero && // Not multiple 0-length
            ind.numents >= 4) { // Enough to compare?
                if (icharcmp(entry.affix, ind.ent.affix) != 0) {
                    i = ind.ent.index - 1;
                    ctr = numsflags - i;
                    ind.fp = new FlagPtrByte[128 + header.nstrchars];
                    for (int j = 0; j < 128 + header.nstrchars; j++) {
                        ind.fp[j] = new FlagPtrByte();
                    }
                    ind.numents = 0;
                }
            }
        }

        // Prefix entries are placed the same way, but each affix is walked forward from its first
        // character until its NUL, which routes into child 0.
        for (i = 0, ctr = numpflags; ctr > 0; i++, ctr--) {
            entry = pflaglist[i];
            if (entry.affl == 0) {
                ind = pflagindex[0];
                viazero = true;
            }
            else {
                cp = entry.affix;
                ind = pflagindex[hashstrings[cp++]];
                viazero = false;
                while (ind.numents == 0 && ind.fp != null) {
                    if (hashstrings[cp] == (byte) '\0') {
                        ind = ind.fp[0];
                        viazero = true;
                    }
                    else {
                        ind = ind.fp[hashstrings[cp++]];
                        viazero = false;
                    }
                }
            }

            if (ind.numents == 0) ind.ent = entry;
            ++ind.numents;
            if (!viazero && // Not multiple 0-length
            ind.numents >= 4) { // Enough to compare?
                if (icharcmp(entry.affix, ind.ent.affix) != 0) {
                    i = ind.ent.index - 1;
                    ctr = numpflags - i;
                    ind.fp = new FlagPtrByte[128 + header.nstrchars];
                    for (int j = 0; j < 128 + header.nstrchars; j++) {
                        ind.fp[j] = new FlagPtrByte();
                    }
                    ind.numents = 0;
                }
            }
        }

        // initTry reads the header tables, so it runs only after they are loaded.
        initTry();
    }

    /**
     * Checks whether the word is spelled correctly.
     */
    @Override
    public synchronized boolean checkWord(StringBuffer word) {
        // BUFFER has 101 bytes, so 100 characters plus the terminator is the most it can take.
        if (word.length() > 100) return false;
        int i;
        for (i = 0; i < word.length(); i++) {
            BUFFER[i] = (byte) word.charAt(i);
            // A character whose low byte is 128 or more casts to a negative byte, which cannot
            // index the header tables. Such words are reported as wrong; for example, 'é' (233)
            // becomes -23.
            if (BUFFER[i] < 0) return false;
        }
        BUFFER[i] = (byte) '\0';
        try {
            // Neither flag bits nor capitalization are ignored, and the first acceptable hit is
            // enough.
            if (good(BUFFER, 0, false, false, 0, 0) != 0) {
                return true;
            }
            return false;
        }
        catch (Throwable t) {
            // Any failure during checking is logged, and the word is then reported as correctly
            // spelled.
            AppLogger.logException(t);
            return true;
        }
    }

    /**
     * Compares two NUL-terminated pool strings byte by byte in the manner of strcmp, returning the
     * difference of the first unequal bytes. If s2 is shorter, its NUL produces a nonzero result;
     * for example, "AB" against "A" gives 'B' - 0.
     */
    int icharcmp(int s1, int s2) {
        while (hashstrings[s1] != '\0') {
            if (hashstrings[s1] != hashstrings[s2]) return (hashstrings[s1] - hashstrings[s2]);
            s1++;
            s2++;
        }
        return (hashstrings[s1] - hashstrings[s2]);
    }

    /**
     * Same as the pool-to-pool form, but the second string starts at word[s2]; suf_list_chk uses
     * it to match a suffix against the exact tail of the word.
     */
    int icharcmp(int s1, byte[] word, int s2) {
        while (hashstrings[s1] != '\0') {
            if (hashstrings[s1] != word[s2]) return (hashstrings[s1] - word[s2]);
            s1++;
            s2++;
        }
        return (hashstrings[s1] - word[s2]);
    }

    /**
     * Counts the bytes from array[i] up to the first NUL.
     */
    static int strlen(byte[] array, int i) {
        int j = i;
        while (array[j] != 0)
            j++;
        return (j - i);
    }

    

    /**
     * True only when the NUL-terminated s matches the string at b[index] and both end at the same
     * place; for example, "AB" against "ABC" fails because s ends while b still holds 'C'.
     */
    boolean byteequals(byte[] s, byte[] b, int index) {
        int i = 0;
        while (true) {
            if (s[i] == 0) {
                if (b[index] == 0)
                    return true;
                return false;
            }
            if (s[i++] != b[index++]) return false;
        }
    }

    /**
     * Widens each byte up to the NUL into a char.
     */
    static String getString(byte[] word, int offset) {
        StringBuffer b = new StringBuffer();
        for (int i = offset; word[i] != 0; i++)
            b.append((char) word[i]);
        return b.toString();
    }

    /**
     * Hashes s to a bucket and tests each candidate with an exact byte comparison, so callers pass
     * the uppercased word. A non-matching entry's chain of same-word followers (bit 0x40000000) is
     * skipped before next leads to the following candidate, and a negative next ends the search
     * with null. An entry with a negative word offset is never matched.
     */
    Dent lookup(byte[] s) {
        Dent dp;
        dp = hashtbl[hash(s, hashsize)];

        while (dp != null) {
            int s1 = dp.word;
            if (s1 >= 0 && byteequals(s, hashstrings, s1)) break;
            while (dp != null && (dp.mask & 0x40000000) != 0) {
                if (dp.next < 0)
                    dp = null;
                else
                    dp = hashtbl[dp.next];
            }
            if (dp != null && dp.next >= 0)
                dp = hashtbl[dp.next];
            else
                dp = null;
        }
        return dp;
    }

    static final int HASHSHIFT = 5;

    /**
     * Packs the first four uppercased bytes into h at 8 bits each, then for every further byte
     * rotates h left by 5 and XORs the byte in. If toupper leaves 'A' and 'B' as 0x41 and 0x42,
     * "AB" gives 0x4142 = 16706, which lands in slot 6 of a 100-slot table.
     */
    int hash(byte[] s, int hashtblsize) {
        int si = 0;
        int h = 0;
        int i = 4;
        while (i-- > 0 && s[si] != '\0')
            h = (h << 8) | toupper(s[si++]);
        while (s[si] != '\0') {
            // The right shift is masked to its low 5 bits, so the sign bits copied in by >> are
            // discarded and the step is a true 32-bit rotation.
            h = (h << HASHSHIFT) | (h >> (32 - HASHSHIFT) & ((1 << HASHSHIFT) - 1));
            h ^= toupper(s[si++]);
        }
        // A negative h is read as an unsigned 32-bit value before the modulo, so the slot is
        // always in the range 0 to hashtblsize-1.
        if (h < 0) {
            long l = h & 0xFFFFFFFFL;
            return (int) (l % hashtblsize);
        }
        return (h % hashtblsize);
    }

    /**
     * Runs the garbage collector repeatedly until used memory stops falling, then prints the last
     * lower reading together with the total heap size.
     */
    public static void echoMemory() {
        Runtime runtime = Runtime.getRuntime();

        System.gc();

        long mem2 = 0;
        long mem1 = runtime.totalMemory() - runtime.freeMemory();

        while (true) {
            if (mem2 != 0) mem1 = mem2;
            System.gc();
            mem2 = runtime.totalMemory() - runtime.freeMemory();
            if (mem2 >= mem1) break;
        }

        String NL_MSG = "Current memory usage: " + mem1 + "    " + "Heap: "
                + runtime.totalMemory();
        System.out.println(NL_MSG);
    }

    /**
     * Returns the number of hits found. With allhits false, it returns 1 at the first hit that
     * passes capitalization; with allhits true, it gathers the exact hit plus every affix hit and
     * skips capitalization checks. With ignoreflagbits true, the affix checks no longer record
     * hits and instead send every reachable root to ins_root_cap as suggestions. In pfxopts and
     * sfxopts, bit value 2 marks a compound part and bit value 1 marks a prefix-suffix cross
     * product.
     */
    int good(byte[] w, int offset, boolean ignoreflagbits, boolean allhits, int pfxopts,
            int sfxopts) {
        byte[] nword = BUFFER2;
        int n, i;

        n = offset;
        for (i = 0; w[n] != 0; n++) {
            nword[i++] = toupper(w[n]);
        }
        nword[i] = 0;
        Dent dp = null;
        numhits = 0;
        if ((dp = lookup(nword)) != null) {
            hits[0].dictent = dp;
            hits[0].prefix = null;
            hits[0].suffix = null;
            // With allhits set, the exact match counts without cap_ok.
            if (allhits || // No capitalization checks...
                    cap_ok(w, offset, hits[0], i)) numhits = 1;
            // In compound mode 2, a word checked as a compound part must carry header.compoundbit,
            // otherwise the exact hit is dropped.
            if (compoundflag == 2 && ((pfxopts | sfxopts) & 2) != 0) {
                if (header.compoundbit >= 0 &&
                        !TSTMASKBIT(dp.mask, header.compoundbit)) // Acceptable compound
                    numhits = 0;
            }
        }

        if (numhits > 0 && !allhits) return (1);

        // Runs even when allhits is set, so affix-derived hits are added after the exact one; i is
        // the word length.
        chk_aff(w, offset, nword, i, ignoreflagbits, allhits, pfxopts, sfxopts);
        return (numhits);
    }

    /**
     * The case tables are indexed by byte value, so every byte passed to these helpers must be
     * non-negative.
     */
    byte toupper(byte b) {
        return header.upperconv[b];
    }

    byte tolower(byte b) {
        return header.lowerconv[b];
    }

    boolean islower(byte b) {
        return (header.lowerchars[b] != 0) ? true : false;
    }

    boolean isupper(byte b) {
        return (header.upperchars[b] != 0) ? true : false;
    }

    boolean isboundarych(byte b) {
        return (header.boundarychars[b] != 0) ? true : false;
    }

    /**
     * Used for mixed-case words. The added prefix letters must all share the case of the first
     * root letter after the strip, the root letters must equal the word's letters exactly, and the
     * remaining suffix letters must share the case of the last compared root letter. For example,
     * with preadd 2, prestrip 0, sufadd 0 and len 6, two prefix letters are case-checked and then
     * four root bytes are compared.
     */
    boolean nestedLoop(byte[] word, int offset, int index, int prestrip, int preadd, int sufadd,
            int len) {
        int limit = offset + preadd;
        int i, j;
        if (isupper(hashstrings[index + prestrip])) {
            for (i = offset; i < limit; i++)
                if (islower(word[i])) return false;
        }
        else {
            for (i = offset; i < limit; i++)
                if (isupper(word[i])) return false;
        }
        for (j = index + prestrip, limit = j + len - preadd - sufadd; j < limit; j++, i++) {
            if (hashstrings[j] != word[i]) return false;
        }
        if (isupper(hashstrings[limit - 1])) {
            while (word[i] != 0) {
                if (islower(word[i])) return false;
                i++;
            }
        }
        else {
            while (word[i] != 0) {
                if (isupper(word[i])) return false;
                i++;
            }
        }
        return true;
    }

    boolean cap_ok(byte[] word, int offset, SuccessByte hit, int len) {
        int thiscap, dentcap;
        int preadd = 0, prestrip = 0, sufadd = 0;
        Dent _dent;

        // ignoreCase accepts any capitalization.
        if (ignoreCase) return true;

        thiscap = whatcap(word, offset);

        // A word with no lowercase letters is accepted with any dictionary entry.
        if (thiscap == 268435456) return true;

        // For a mixed-case word, the affix lengths are kept so that nestedLoop can align the word
        // with the root spelling.
        if (thiscap == 805306368) {
            if (hit.prefix != null) {
                preadd = hit.prefix.affl;
                prestrip = hit.prefix.stripl;
            }
            else {
                preadd = 0;
                prestrip = 0;
            }
            sufadd = (hit.suffix != null) ? hit.suffix.affl : 0;
        }

        _dent = hit.dictent;

        // Walks the entry chain. A matching capitalization type passes when the entry carries the
        // hit's affix flags, and mixed-case words must also match the root spelling exactly. A
        // lowercase entry (type 0) also accepts a word whose only capital is its first letter.
        while (_dent != null) {
            dentcap = captype(_dent.mask);
            if (dentcap == thiscap) {
                if (thiscap != 805306368) {
                    if (entryhasaffixes(_dent, hit)) return true;
                }
                else {
                    if (nestedLoop(word, offset, _dent.word, prestrip, preadd, sufadd, len)
                            && entryhasaffixes(_dent, hit)) return true;
                }
            }
            else if (dentcap == 0 && thiscap == 536870912)
                // Even if this is an exact word, no point
                // accepting
                // it unless it has special affixes...
                if (entryhasaffixes(_dent, hit)) return true;
            // Only entries marked with bit 0x40000000 have a follower, so the walk stops at the
            // first unmarked one.
            if ((_dent.mask & 0x40000000) != 0)
                if (_dent.next < 0)
                    _dent = null;
                else
                    _dent = hashtbl[_dent.next];
            else
                break;
        }

        return false;
    }

    /**
     * Classifies capitalization. A word with no lowercase letters gives 268435456, so "ABC" and
     * "123" do. A word with no uppercase letter after its first lowercase one gives 536870912 if
     * only its first character is uppercase ("Abc"), 805306368 if more leading characters are
     * uppercase ("ABc"), and 0 if the first is not uppercase ("abc"). An uppercase letter after a
     * lowercase one gives 805306368 ("aBc").
     */
    int whatcap(byte[] word, int offset) {
        int i;

        for (i = offset; word[i] != 0 && !islower(word[i]); i++)
            ;
        if (word[i] == 0) return 268435456;
        for (; word[i] != 0 && !isupper(word[i]); i++)
            ;
        if (word[i] == 0) {
            if (isupper(word[offset])) {
                for (i = offset + 1; word[i] != 0; i++)
                    if (isupper(word[i])) return 805306368;
                return 536870912;
            }
            else
                return 0;
        }
        return 805306368;
    }

    /**
     * The two bits 0x30000000 can only yield 0, 0x10000000, 0x20000000 or 0x30000000, the same
     * four values whatcap returns, so an entry's type compares directly with a word's.
     */
    static int captype(int mask) {
        return (mask & 0x30000000);
    }

    /**
     * A hit with neither a prefix nor a suffix passes for any entry.
     */
    static boolean entryhasaffixes(Dent _dent, SuccessByte hit) {
        // Both the prefix and the suffix flag must be set on the entry
        if (hit.prefix != null && !TSTMASKBIT(_dent.mask, hit.prefix.flagbit)) return false;
        if (hit.suffix != null && !TSTMASKBIT(_dent.mask, hit.suffix.flagbit)) return false;
        return true;
    }

    /**
     * bit is a bit number, so bit 3 tests 0x8.
     */
    static boolean TSTMASKBIT(int mask, int bit) {
        return ((mask & (1 << bit)) != 0) ? true : false;
    }

    /**
     * Prefixes with an empty affix are tried first through root slot 0. The prefix tree is then
     * walked with the word's characters, and at each split node the entries under child 0, whose
     * affix ends exactly there, are checked before descending. The node where the walk stops is
     * checked next, and suffixes with no prefix come last. Each stage returns early once a
     * single-hit search has succeeded.
     */
    void chk_aff(byte[] word, int offset, byte[] ucword, int len, boolean ignoreflagbits,
            boolean allhits, int pfxopts, int sfxopts) {
        int cp;
        FlagPtrByte ind;

        pfx_list_chk(word, offset, ucword, len, pfxopts, sfxopts, pflagindex[0], ignoreflagbits,
                allhits);

        cp = 0;
        ind = pflagindex[ucword[cp++]];
        while (true) {
            if (ind.numents == 0) {
                if (ind.fp == null) break;
                if (ucword[cp] == 0) return;
                if (ind.fp[0].numents > 0) {
                    pfx_list_chk(word, offset, ucword, len, pfxopts, sfxopts, ind.fp[0],
                            ignoreflagbits, allhits);
                    if (numhits > 0 && !allhits && !ignoreflagbits) return;
                }
                ind = ind.fp[ucword[cp++]];
            }
            else
                break;
        }

        pfx_list_chk(word, offset, ucword, len, pfxopts, sfxopts, ind, ignoreflagbits, allhits);
        if (numhits > 0 && !allhits && !ignoreflagbits) return;

        chk_suf(word, offset, ucword, len, sfxopts, null, ignoreflagbits, allhits);
    }

    /**
     * Checks a run of numents prefix entries starting at ind.ent. For each one it strips the
     * affix, puts back the strip string, and tests the candidate against the entry's conditions
     * before looking it up. For example, a prefix "UN" with no strip, applied to "UNDO" of length
     * 4, leaves tlen 2 and the root "DO".
     */
    void pfx_list_chk(byte[] word, int offset, byte[] ucword, int len, int optflags, int sfxopts,
            FlagPtrByte ind, boolean ignoreflagbits, boolean allhits) {
        int cond, cp, tlen, entcount;
        byte[] tword = BUFFER3, tword2 = BUFFER4;
        Dent _dent;
        int preadd; // This needs to stick around
        FlagEntByte flent;
        entcount = ind.numents;
        flent = ind.ent;
        while (entcount > 0) {
            // An entry flagged with bit value 2 is used only when the caller also sets it, and in
            // compound mode 2 the entry and caller must agree on that bit.
            if (((flent.flagflags & 2) == 0 ||
                    (optflags & 2) != 0) && // Cross product, either acceptable
                    // OK if no compounds to do
                    (compoundflag != 2 || // or no xproduct or no conflict
                            ((flent.flagflags ^ optflags) & 2) == 0)) {
                tlen = len - flent.affl;
                // tlen must stay positive so that something remains after the affix, and the root
                // after stripping must have at least as many characters as there are conditions to
                // test.
                if (tlen > 0 && // Long enough to have meat
                // Usual case of no affix
                        (flent.affl == 0 ||
                        // Or right affix
                        icharncmp(flent.affix, ucword, flent.affl) == 0) &&
                // Long enough to strip meaningfully
                        tlen + flent.stripl >= flent.numconds) {
                    if (flent.stripl > 0) icharcpy(tword, 0, hashstrings, flent.strip);
                    icharcpy(tword, flent.stripl, ucword, flent.affl);
                    cp = 0;
                    // Condition n is bit n of conds[c], where c is the root's n-th character; all
                    // numconds leading characters must pass.
                    for (cond = 0; cond < flent.numconds
                            && (flent.conds[tword[cp++]] & (1 << cond)) != 0; cond++)
                        ;
                    if (cond >= flent.numconds) {
                        tlen += flent.stripl;
                        // With ignoreflagbits set, no hit is recorded. The root is offered as a
                        // suggestion in the form AFFIX+ROOT-STRIP, for example "UN+DO", with
                        // preadd marking where the root starts.
                        if (ignoreflagbits) {
                            if ((_dent = lookup(tword)) != null) {
                                cp = 0;
                                if (flent.affl > 0) {
                                    icharcpy(tword2, cp, hashstrings, flent.affix);
                                    cp += flent.affl;
                                    tword2[cp++] = (byte) '+';
                                }
                                preadd = cp;
                                icharcpy(tword2, cp, tword, 0);
                                cp += tlen;
                                if (flent.stripl != 0) {
                                    tword2[cp++] = (byte) '-';
                                    icharcpy(tword2, cp, hashstrings, flent.strip);
                                }
                                ins_root_cap(tword2, 0, word, offset, flent.stripl, preadd, 0, cp
                                        - tlen - preadd, _dent, flent, null);
                            }
                        }
                        else {
                            // In a normal check, the root must carry this prefix's flag bit.
                            if ((_dent = lookup(tword)) != null
                                    && TSTMASKBIT(_dent.mask, flent.flagbit)) {
                                // At most 10 hits are stored, matching the preallocated records.
                                if (numhits < 10) {
                                    hits[numhits].dictent = _dent;
                                    hits[numhits].prefix = flent;
                                    hits[numhits].suffix = null;
                                    numhits++;
                                }

                                // Here numhits was 0 before this hit, since every failed hit is
                                // reset, so hits[0] is the hit just stored; when it fails
                                // capitalization, the search continues with the next entry.
                                if (!allhits) {
                                    if (cap_ok(word, offset, hits[0], len)) return;
                                    numhits = 0;
                                }
                            }
                        }

                        // Bit value 1 of flagflags allows a suffix as well, so the stripped root
                        // is checked for suffixes with this prefix passed along and cross-product
                        // mode set.
                        if ((flent.flagflags & 1) != 0)
                            chk_suf(word, offset, tword, tlen, sfxopts | 1, flent, ignoreflagbits,
                                    allhits);
                    }
                }
            }
            flent = flent.next;
            entcount--;
        }
    }

    /**
     * Suffixes with an empty affix are tried first through root slot 0. The tree is then walked
     * backwards from the word's last character, and at each split node the child-0 entries are
     * checked first, stopping before index 0. The node reached last gets its own check.
     */
    void chk_suf(byte[] word, int offset, byte[] ucword, int len, int optflags, FlagEntByte pfxent,
            boolean ignoreflagbits, boolean allhits) {
        int cp;
        FlagPtrByte ind;

        suf_list_chk(word, offset, ucword, len, sflagindex[0], optflags, pfxent, ignoreflagbits,
                allhits);

        cp = len - 1;
        ind = sflagindex[ucword[cp]];
        while (ind.numents == 0 && ind.fp != null) {
            if (cp == 0) return;
            if (ind.fp[0].numents > 0) {
                suf_list_chk(word, offset, ucword, len, ind.fp[0], optflags, pfxent,
                        ignoreflagbits, allhits);
                if (numhits != 0 && !allhits && !ignoreflagbits) return;
            }
            ind = ind.fp[ucword[--cp]];
        }
        suf_list_chk(word, offset, ucword, len, ind, optflags, pfxent, ignoreflagbits, allhits);
    }

    /**
     * Checks a run of suffix entries. The affix must equal the exact tail of the word, and the
     * root is formed from the remaining characters followed by the strip string. For example,
     * suffix "S" with no strip, applied to "CATS" of length 4, gives tlen 3 and the root "CAT".
     */
    void suf_list_chk(byte[] word, int offset, byte[] ucword, int len, FlagPtrByte ind,
            int optflags, FlagEntByte pfxent, boolean ignoreflagbits, boolean allhits) {
        int tlen, entcount, preadd;
        FlagEntByte flent;
        Dent _dent;
        byte[] tword = BUFFER5, tword2 = BUFFER6;

        icharcpy(tword, 0, ucword, 0);
        entcount = ind.numents;
        flent = ind.ent;

        while (entcount > 0) {
            // In cross-product mode, meaning bit value 1 in optflags, only entries that allow
            // combining with a prefix are tried.
            if ((optflags & 1) == 0 || // Straight suffix check
                    (flent.flagflags & 1) != 0) // Cross-product say OK
                if (((flent.flagflags & 2) == 0 || (optflags & 2) != 0) &&
                // or no compounds to do
                // or no xproduct or no conflict
                        (compoundflag != 2 || ((flent.flagflags ^ optflags) & 2) == 0)) {
                    tlen = len - flent.affl;
                    if (tlen > 0 && // Long enough to have meat
                    // Usual case of no affix
                            (flent.affl == 0 ||
                            // Or right affix
                            icharcmp(flent.affix, ucword, tlen) == 0) &&
                    // Long enough to strip meaningfully
                            tlen + flent.stripl >= flent.numconds) {
                        // tword is copied again for each entry, because the previous entry wrote
                        // its strip or terminator into it.
                        icharcpy(tword, 0, ucword, 0);
                        int cond;
                        int cp = tlen;
                        if (flent.stripl > 0) {
                            icharcpy(tword, cp, hashstrings, flent.strip);
                            tlen += flent.stripl;
                            cp = tlen;
                        }
                        else
                            tword[cp] = (byte) '\0';
                        // Conditions are checked backwards: the highest-numbered condition is
                        // tested against the root's last character, the next against the one
                        // before it, and so on.
                        for (cond = flent.numconds; --cond >= 0
                                && (flent.conds[tword[--cp]] & (1 << cond)) != 0;)
                            ;
                        if (cond < 0) {
                            // The suggestion takes the form
                            // PREFIX+ROOT-PREFIXSTRIP-SUFFIXSTRIP+SUFFIX, where each part appears
                            // only when present and prefix parts appear only in cross-product
                            // mode.
                            if (ignoreflagbits) {
                                if ((_dent = lookup(tword)) != null) {
                                    cp = 0;
                                    if ((optflags & 1) != 0 && pfxent != null
                                            && pfxent.affl != 0) {
                                        icharcpy(tword2, cp, hashstrings, pfxent.affix);
                                        cp += pfxent.affl;
                                        tword2[cp++] = (byte) '+';
                                    }
                                    preadd = cp;
                                    icharcpy(tword2, cp, tword, 0);
                                    cp += tlen;
                                    if ((optflags & 1) != 0 && pfxent != null
                                            && pfxent.stripl != 0) {
                                        tword2[cp++] = (byte) '-';
                                        icharcpy(tword2, cp, hashstrings, pfxent.strip);
                                        cp += pfxent.stripl;
                                    }
                                    if (flent.stripl > 0) {
                                        tword2[cp++] = (byte) '-';
                                        icharcpy(tword2, cp, hashstrings, flent.strip);
                                        cp += flent.stripl;
                                    }
                                    if (flent.affl > 0) {
                                        tword2[cp++] = (byte) '+';
                                        icharcpy(tword2, cp, hashstrings, flent.affix);
                                        cp += flent.affl;
                                    }
                                    ins_root_cap(tword2, 0, word, offset, ((optflags & 1) != 0
                                            && pfxent != null ? pfxent.stripl : 0), preadd,
                                            flent.stripl, cp - tlen - preadd, _dent, pfxent, flent);
                                }
                            }
                            else {
                                // The root must carry the suffix's flag bit, and in cross-product
                                // mode it must also carry the prefix's.
                                if ((_dent = lookup(tword)) != null
                                        && TSTMASKBIT(_dent.mask, flent.flagbit)
                                        && (
                                        // Straight suffix
                                        (optflags & 1) == 0 ||
                                                // or cross-product with prefix
                                                (pfxent != null && TSTMASKBIT(_dent.mask,
                                                        pfxent.flagbit)))) {
                                    if (numhits < 10) {
                                        hits[numhits].dictent = _dent;
                                        hits[numhits].prefix = pfxent;
                                        hits[numhits].suffix = flent;
                                        numhits++;
                                    }

                                    if (!allhits) {
                                        if (cap_ok(word, offset, hits[0], len)) return;
                                        numhits = 0;
                                    }
                                }
                            }
                        }
                    }
                }
            flent = flent.next;
            entcount--;
        }
    }

    @Override
    public synchronized DefaultListModel getAlternatives(String word) {
        // BUFFER holds 100 characters plus the terminator; longer words get no suggestions.
        if (word.length() > 100) return new DefaultListModel();
        int i;
        for (i = 0; i < word.length(); i++)
            BUFFER[i] = (byte) word.charAt(i);
        BUFFER[i] = (byte) '\0';
        DefaultListModel ret = new DefaultListModel();
        // insert reaches the model through this field, which is cleared afterwards even when
        // generation fails.
        possibilities = ret;
        try {
            makepossibilities(BUFFER);
        }
        catch (Throwable t) {
            // A failure is logged, and the suggestions gathered so far are still returned.
            AppLogger.logException(t);
        }
        possibilities = null;
        return ret;
    }

    /**
     * Compares at most n bytes of the pool string with word from index 0, returning 0 when all n
     * match, even if the pool string continues. For example, affix "UN" with n 2 against "UNDO"
     * gives 0.
     */
    int icharncmp(int s1, byte[] word, int n) {
        int s2 = 0;

        while (--n >= 0 && hashstrings[s1] != '\0') {
            if (hashstrings[s1++] != word[s2++]) return (hashstrings[--s1] - word[--s2]);
        }

        if (n < 0) return 0;
        return (hashstrings[s1] - word[s2]);
    }

    /**
     * Copies up to and including the NUL terminator; out must have room for the whole string.
     */
    void icharcpy(byte[] out, int p1, byte[] in, int p2) {
        while ((out[p1++] = in[p2++]) != '\0')
            ;
    }

    /**
     * Gathers up to 10 capitalized forms of word and inserts each one, stopping as soon as insert
     * reports that the limit has been reached.
     */
    void ins_root_cap(byte[] word, int offset, byte[] pattern, int poffset, int prestrip,
            int preadd, int sufstrip, int sufadd, Dent firstdent, FlagEntByte pfxent,
            FlagEntByte sufent) {
        byte[][] savearea = new byte[10][120];
        int nsaved = save_root_cap(word, offset, pattern, poffset, prestrip, preadd, sufstrip,
                sufadd, firstdent, pfxent, sufent, savearea, 0);
        for (int i = 0; i < nsaved; i++) {
            if (insert(savearea[i]) < 0) return;
        }
    }

    /**
     * Appends to savearea, from index inSaved, copies of word capitalized to suit both the typed
     * pattern and the entry chain's capitalization types. It returns the new count, which never
     * exceeds the 10 rows of savearea. An all-uppercase entry or pattern gives one uppercase form.
     * A pattern capitalized only at its first letter, or not at all, gives the first simple form
     * that fits. Otherwise each chain entry with the required affix flags contributes a form.
     */
    int save_root_cap(byte[] word, int offset, byte[] pattern, int poffset, int prestrip,
            int preadd, int sufstrip, int sufadd, Dent firstdent, FlagEntByte pfxent,
            FlagEntByte sufent, byte[][] savearea, int inSaved) {
        byte[] theCopy; /* Usual semantics of theCopy, then newword */
        int i, p;
        boolean firstisupper;
        Dent _dent; /* Usual semantics */
        int len;
        int nsaved = inSaved;
        byte[] newword = new byte[184];
        if (nsaved >= 10) return nsaved; // No more called for

        icharcpy(newword, 0, word, offset);

        firstisupper = isupper(pattern[poffset]);

        _dent = firstdent;
        // The mask 0x70000000 includes the chain bit, so this branch applies only to an
        // all-uppercase entry that has no followers.
        if ((_dent.mask & 0x70000000) == 268435456) {
            upcase(newword);
            icharcpy(savearea[nsaved++], 0, newword, 0);
            return nsaved;
        }

        /* See if we need to do more work. */
        for (p = poffset; pattern[p] != 0 && !islower(pattern[p]); p++)
            ;
        if (pattern[p] == 0) {
            /* Pattern is all uppercase, so make variant uppercase. */
            upcase(newword);
            icharcpy(savearea[nsaved++], 0, newword, 0);
            return nsaved;
        }
        // The scan starts at the second character, so reaching the end means no capital follows
        // the first letter.
        for (p = poffset + 1; pattern[p] != 0 && !isupper(pattern[p]); p++)
            ;
        if (pattern[p] == 0) {
            /* The only capitalized letter is the first one. */
            if (firstisupper) {
                if (captype(_dent.mask) == 536870912 || captype(_dent.mask) == 0) {
                    lowcase(newword);

                    newword[0] = toupper(newword[0]);
                    icharcpy(savearea[nsaved++], 0, newword, 0);
                    return nsaved;
                }
            }
            else {
                if (captype(_dent.mask) == 0) {
                    lowcase(newword);
                    icharcpy(savearea[nsaved++], 0, newword, 0);
                    return nsaved;
                }
            }
            // Chain followers are searched for a non-mixed-case entry that carries the affix flags
            // and suits the pattern's first letter; finding one ends the method with a single
            // form.
            while ((_dent.mask & 0x40000000) != 0) {
                if (_dent.next < 0) {
                    _dent = null;
                    break;
                }
                _dent = hashtbl[_dent.next];

                if (captype(_dent.mask) == 805306368) continue;

                if (pfxent != null && !TSTMASKBIT(_dent.mask, pfxent.flagbit)) continue;

                if (sufent != null && !TSTMASKBIT(_dent.mask, sufent.flagbit)) continue;

                if (firstisupper) {
                    if (captype(_dent.mask) == 536870912) {
                        lowcase(newword);
                        newword[0] = toupper(newword[0]);
                        icharcpy(savearea[nsaved++], 0, newword, 0);
                        return nsaved;
                    }
                }
                else {
                    if (captype(_dent.mask) == 0) {
                        lowcase(newword);
                        icharcpy(savearea[nsaved++], 0, newword, 0);
                        return nsaved;
                    }
                }
            }
        }

        /* Got to actually pay attention to capitalization now. */
        _dent = firstdent;
        // The root spelling is copied into BUFFER8, and len is its length. When the first entry
        // has followers, it is passed over and the walk starts at the next entry.
        theCopy = strtosichar(hashstrings, _dent.word, true);
        len = icharlen(theCopy, 0);
        if ((_dent.mask & 0x40000000) != 0) {
            if (_dent.next < 0)
                _dent = null;
            else
                _dent = hashtbl[_dent.next];
        }

        while (true) {
            if ((pfxent == null || TSTMASKBIT(_dent.mask, pfxent.flagbit))
                    && (sufent == null || TSTMASKBIT(_dent.mask, sufent.flagbit))) {
                if (captype(_dent.mask) != 805306368) {
                    lowcase(newword);
                    // A form for an entry that is not mixed-case is lowercase, with its first
                    // letter raised when the pattern starts uppercase or the entry type is
                    // 536870912.
                    if (firstisupper || captype(_dent.mask) == 536870912)
                        newword[0] = toupper(newword[0]);
                    icharcpy(savearea[nsaved], 0, newword, 0);
                    nsaved++;
                    if (nsaved >= 10) return nsaved;
                }
                else {
                    theCopy = strtosichar(hashstrings, _dent.word, true);
                    // For a mixed-case entry, the root body, meaning len minus both strips, is
                    // copied from the root spelling after the preadd prefix letters.
                    bcopy(theCopy, prestrip, newword, preadd, len - prestrip - sufstrip);
                    if (isupper(theCopy[prestrip]))
                        for (i = 0; i < preadd; i++)
                            newword[i] = toupper(newword[i]);
                    else
                        for (i = 0; i < preadd; i++)
                            newword[i] = tolower(newword[i]);
                    // The suffix letters follow the body and take the case of the body's last
                    // letter. For example, with len 5, preadd 2, prestrip 0, sufstrip 1 and sufadd
                    // 3, the body fills positions 2 to 5, the suffix fills 6 to 8 (i 6, limit 9),
                    // and pi is 3.
                    int limit = len + preadd + sufadd - prestrip - sufstrip;
                    i = len + preadd - prestrip - sufstrip;
                    int pi = len - sufstrip - 1;
                    if (isupper(theCopy[pi]))
                        for (; i < limit; i++)
                            newword[i] = toupper(newword[i]);
                    else
                        for (; i < limit; i++)
                            newword[i] = tolower(newword[i]);
                    icharcpy(savearea[nsaved], 0, newword, 0);
                    nsaved++;
                    if (nsaved >= 10) return nsaved;
                }
            }
            if ((_dent.mask & 0x40000000) != 0) {
                if (_dent.next < 0)
                    _dent = null;
                else
                    _dent = hashtbl[_dent.next];
            }
            else
                break;
        }
        return nsaved;
    }

    /**
     * Duplicates are skipped without being counted. The return value is -1 once 100 distinct
     * suggestions are held, and every generator stops on that.
     */
    int insert(byte[] word) {
        StringBuffer buffer = new StringBuffer();
        int i;
        for (i = 0; word[i] != 0; i++)
            buffer.append((char) word[i]);
        String str = buffer.toString();
        if (possibilities.contains(str)) return 0;
        possibilities.addElement(str);
        pcount++;
        if (pcount >= 100) return -1;
        return 0;
    }

    int icharlen(byte[] word, int offset) {
        int i;
        for (i = offset; word[i] != 0; i++)
            ;
        return (i - offset);
    }

    boolean compoundgood(byte[] word, int offset, int pfxopts) {
        int p;
        byte[] newword; /* Usual semantics of newword, then theCopy */
        byte savech;
        byte[] b7 = BUFFER7;

        if (compoundflag == 0) return false;

        // Each part must have at least compoundmin characters, so shorter words cannot be split.
        if (icharlen(word, offset) < 2 * header.compoundmin) return false;

        // BUFFER7 is null while an outer call holds it, so a recursive call allocates its own
        // array.
        if (BUFFER7 != null) {
            newword = BUFFER7;
            BUFFER7 = null;
        }
        else
            newword = new byte[120];

        icharcpy(newword, 0, word, offset);

        /*
         * N.B. The caller guarantees that none of the following leaves a compound
         * less than compoundmin characters. However, we do have to check if the
         * compounds are too long.
         */
        for (p = header.compoundmin; newword[p + header.compoundmin - 1] != 0; p++) {
            savech = newword[p];
            newword[p] = '\0';
            // The first part is checked as an ordinary word marked as a compound part.
            if (good(newword, 0, false, false, pfxopts, 2) != 0) {
                newword[p] = savech;
                // The rest must be a word in its own right, marked as a compound part, or it must
                // split again.
                if (good(newword, p, false, true, 2, 0) != 0 || // No more compounds
                                                                // after this
                        compoundgood(newword, p, 2)) { // More compounds after
                                                       // this
                    long secondcap = whatcap(newword, p);
                    switch (whatcap(newword, 0)) {
                    case 0:
                    case 536870912:
                    case 805306368:
                        BUFFER7 = b7;
                        if (secondcap == 0) return true;
                        return false;
                    case 268435456:
                        BUFFER7 = b7;
                        if (secondcap == 268435456) return true;
                        return false;
                    default:
                        break;
                    }
                }
            }
            else
                newword[p] = savech;
        }
        BUFFER7 = b7;
        return false; /* No acceptable compounding possibilities */
    }

    /**
     * The generators run in a fixed order, and each is skipped once 100 suggestions exist.
     * missingspace is skipped in compound mode 1, and tryveryhard runs only when no generator
     * produced anything.
     */
    void makepossibilities(byte[] word) {
        int easypossibilities = 0; /* Got anything without try hard */
        pcount = 0;

        /*
         * This is the usual mindless make possibilities part. wrongcapital is
         * checking for standout unusual capitalization...
         */
        wrongcapital(word);

        if (pcount < 100) missingletter(word);

        if (pcount < 100) transposedletter(word);

        if (pcount < 100) extraletter(word);

        if (pcount < 100) wrongletter(word);

        if (compoundflag != 1 && pcount < 100) missingspace(word);

        easypossibilities = pcount;

        /* Rip the matching to shreds only if nothing good is found */
        if (easypossibilities == 0) tryveryhard(word);
    }

    /**
     * good with allhits ignores capitalization, so a word found this way is only wrongly
     * capitalized; its properly capitalized forms are inserted, patterned on the typed word.
     */
    void wrongcapital(byte[] word) {
        byte[] newword;

        if (good(word, 0, false, true, 0, 0) != 0) {
            newword = new byte[120];
            icharcpy(newword, 0, word, 0);
            upcase(newword);
            ins_cap(newword, word);
        }
    }

    /**
     * Replaces each position in turn with every Try character other than the current one, then
     * restores it. Boundary characters are tried only at inner positions, so for "CAT" they are
     * tried at index 1 only.
     */
    void wrongletter(byte[] word) {
        int i, j, n;
        byte[] newword;
        byte savechar;

        n = icharlen(word, 0);
        newword = new byte[120];
        icharcpy(newword, 0, word, 0);
        upcase(newword);

        for (i = 0; i < n; i++) {
            savechar = newword[i];
            // The current letter is not replaced by itself
            for (j = 0; j < Trynum; j++) {
                if ((Try[j] != savechar) && (!isboundarych(Try[j])
                // We don't use boundary chars at LEADING or TRAILING positions
                        || ((i != 0) && (i != (n - 1))))) {
                    newword[i] = Try[j];
                    if (good(newword, 0, false, true, 0, 0) != 0) {
                        if (ins_cap(newword, word) < 0) return;
                    }
                }
            }
            newword[i] = savechar;
        }
    }

    /**
     * Tests each single-character deletion. For "ABC", the variants "BC", "AC" and "AB" are tested
     * in that order, because each step writes back the next original character over the gap.
     */
    void extraletter(byte[] word) {
        int p, r;
        byte[] newword;

        if (icharlen(word, 0) < 2) return;
        newword = new byte[120];
        icharcpy(newword, 0, word, 1);
        for (p = 0, r = 0; word[p] != 0; ++p) {
            if (good(newword, 0, false, true, 0, 0) != 0) {
                if (ins_cap(newword, word) < 0) return;
            }
            newword[r] = word[p];
            ++r;
        }
    }

    /**
     * Inserts every Try character at each gap. For "CT", the variants "?CT", "C?T" and "CT?" are
     * tried, and boundary characters are never placed first or last.
     */
    void missingletter(byte[] word) {
        int i, p, r;
        byte[] newword;

        newword = new byte[121];
        icharcpy(newword, 1, word, 0);
        for (p = 0, r = 0; word[p] != 0;) {
            for (i = 0; i < Trynum; i++) {
                if (!isboundarych(Try[i])
                // We don't use boundary chars at the LEADING positions
                        || (r != 0)) {
                    newword[r] = Try[i];
                    if (good(newword, 0, false, true, 0, 0) != 0) {
                        if (ins_cap(newword, word) < 0) return;
                    }
                }
            }
            newword[r] = word[p];
            ++r;
            ++p;
        }

        for (i = 0; i < Trynum; i++) {
            if (!isboundarych(Try[i])) {
                newword[r] = Try[i];
                if (good(newword, 0, false, true, 0, 0) != 0) {
                    if (ins_cap(newword, word) < 0) return;
                }
            }
        }
    }

    /**
     * Splits words of 3 to 118 characters into two good words and inserts each capitalized pair
     * twice, once joined by a space and once by a hyphen.
     */
    void missingspace(byte[] word) {
        int p, nfirsthalf, firstno, firstp, secondno, nsecondhalf;
        byte[] newword;
        byte[][] firsthalf = new byte[10][120];
        byte[][] secondhalf = new byte[10][120];

        nfirsthalf = icharlen(word, 0);

        if ((nfirsthalf < 3) || (nfirsthalf >= 119)) return;

        newword = new byte[121];
        icharcpy(newword, 1, word, 0);
        // Each step moves one more character into the first half and puts a NUL after it. For
        // "ABCD", the splits are "A"/"BCD", "AB"/"CD" and "ABC"/"D".
        for (p = 1; newword[p + 1] != 0; p++) {
            newword[p - 1] = newword[p];
            newword[p] = '\0';
            if (good(newword, 0, false, true, 0, 0) != 0) {
                // save_cap reads the hits left by the last good call, so the first half's forms
                // must be saved before good is run on the second half.
                nfirsthalf = save_cap(newword, 0, word, 0, firsthalf);
                if (good(newword, p + 1, false, true, 0, 0) != 0) {
                    nsecondhalf = save_cap(newword, p + 1, newword, p + 1, secondhalf);
                    for (firstno = 0; firstno < nfirsthalf; firstno++) {
                        firstp = p;
                        for (secondno = 0; secondno < nsecondhalf; secondno++) {
                            firsthalf[firstno][firstp] = (byte) ' ';
                            icharcpy(firsthalf[firstno], firstp + 1, secondhalf[secondno], 0);
                            if (insert(firsthalf[firstno]) < 0) return;
                            firsthalf[firstno][firstp] = (byte) '-';
                            if (insert(firsthalf[firstno]) < 0) return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Swaps each adjacent pair, tests the result, and swaps it back, so newword is the original
     * word again before the next position.
     */
    void transposedletter(byte[] word) {
        int p;
        byte temp;
        byte[] newword;

        newword = new byte[120];
        icharcpy(newword, 0, word, 0);

        for (p = 0; newword[p + 1] != 0; p++) {
            temp = newword[p];
            newword[p] = newword[p + 1];
            newword[p + 1] = temp;
            if (good(newword, 0, false, true, 0, 0) != 0) {
                if (ins_cap(newword, word) < 0) return;
            }
            temp = newword[p];
            newword[p] = newword[p + 1];
            newword[p + 1] = temp;
        }
    }

    /**
     * With ignoreflagbits set, the affix searches offer every root that any affix rule can
     * produce, whatever its flags, through ins_root_cap.
     */
    void tryveryhard(byte[] word) {
        good(word, 0, true, false, 0, 0);
    }

    int ins_cap(byte[] word, byte[] pattern) {
        int i;
        byte[][] savearea = new byte[10][120];
        // Returns -1 as soon as insert reports the limit, so the calling generator stops too.
        int nsaved = save_cap(word, 0, pattern, 0, savearea);

        for (i = 0; i < nsaved; i++) {
            if (insert(savearea[i]) < 0) return -1;
        }
        return 0;
    }

    /**
     * Works from the hits left by the most recent good call, from last to first, so it must be
     * called right after that call. It returns the number of forms saved, at most 10, and returns
     * 0 for an empty word.
     */
    int save_cap(byte[] word, int offset, byte[] pattern, int poffset, byte[][] savearea) {
        int nsaved = 0;
        int hitno;
        int preadd, sufadd, prestrip, sufstrip;

        if (word[offset] == 0) return 0;

        hitno = numhits;

        while (--hitno >= 0 && nsaved < 10) {
            if (hits[hitno].prefix != null) {
                prestrip = hits[hitno].prefix.stripl;
                preadd = hits[hitno].prefix.affl;
            }
            else {
                prestrip = 0;
                preadd = 0;
            }
            if (hits[hitno].suffix != null) {
                sufstrip = hits[hitno].suffix.stripl;
                sufadd = hits[hitno].suffix.affl;
            }
            else {
                sufstrip = 0;
                sufadd = 0;
            }
            nsaved = save_root_cap(word, offset, pattern, poffset, prestrip, preadd, sufstrip,
                    sufadd, hits[hitno].dictent, hits[hitno].prefix, hits[hitno].suffix, savearea,
                    nsaved);
        }
        return nsaved;
    }

    void upcase(byte[] s) {
        for (int i = 0; s[i] != 0; i++)
            s[i] = toupper(s[i]);
    }

    void lowcase(byte[] s) {
        for (int i = 0; s[i] != 0; i++)
            s[i] = tolower(s[i]);
    }

    /**
     * The result is the shared BUFFER8, so it is overwritten by the next call; save_root_cap
     * therefore re-reads it for each entry.
     */
    byte[] strtosichar(byte[] in, int offset, boolean canonical) {
        byte[] out = BUFFER8;
        icharcpy(out, 0, in, offset);
        return out;
    }

    /**
     * Copies exactly len bytes and adds no terminator; a len of zero or less copies nothing.
     */
    void bcopy(byte[] from, int fromOffset, byte[] to, int toOffset, int len) {
        for (; len > 0; len--) {
            to[toOffset++] = from[fromOffset++];
        }
    }

    @Override
    public boolean isEmpty() {
        // True before any load, or when the dictionary's table has no slots.
        return ((hashtbl == null) || (hashtbl.length == 0)) ? true : false;
    }
}
