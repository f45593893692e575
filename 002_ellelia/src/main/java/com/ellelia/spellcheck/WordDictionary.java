package com.ellelia.spellcheck;

import com.ellelia.preferences.WordDictionaryPreferenceProvider;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.Sorter;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.VectorUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.swing.DefaultListModel;

/**
 * Contains a list of words.
 */
public class WordDictionary implements WordDictionaryPreferenceProvider {
    /**
     * Sorts words as they would be sorted in a dictionary.
     */
    public static final Sorter DICTIONARY_SORTER = new Sorter() {
        // Delegates to StringUtil.dictionaryCompare; the casts require every element to be a
        // String.
        public int compare(Object o1, Object o2) {
            return StringUtil.dictionaryCompare((String)o1, (String)o2);
        }
    }; // sorter

    /** version number */
    private static final int VERSION = 3;

    /**
     * Holds Strings without duplicates, in dictionary order or STRING_SORTER order; isDictSorted
     * says which.
     */
    private DefaultListModel words; // set of Strings
    /** 
     * True if the dictionary has been modified
     * and should be saved.
     */
    private boolean dirty;
    /** True if the words are currently sorted as a dictionary. */
    private boolean isDictSorted = true;

    /**
     * Constructor
     */
    public WordDictionary() {
        dirty = false;
        words = new DefaultListModel();
    }

    /**
     * Constructor
     */
    public WordDictionary(DefaultListModel words, String allowableChars) {
        // setWords always installs a fresh model and sets dirty, so a dictionary built from a list
        // (including load) starts dirty.
        this.words = null;
        // setWords will clone, sort, and validate list:
        setWords(words, allowableChars);
    }

    // public methods

    /**
     * Removes the indicated element.
     * @param sel the indicated indices
     */
    public void remove(int[] sel) {
        // go backwards so list stays consistent
        for(int i = sel.length-1; i >= 0; i--) {
            // Assumes sel is ascending with no repeats, as a list selection gives. Removing marks
            // the dictionary dirty.
            words.removeElementAt(sel[i]);
            dirty = true;
        }
    }
    
    /**
     * Removes the indicated element.
     * @param sel the indicated index
     */
    public void remove(int sel) {
        words.removeElementAt(sel);
        dirty = true;
    }    

    /**
     * @see WordDictionaryPreferenceProvider#add(String, String)
     * @see #add(String, DefaultListModel, Sorter, String)
     */
    public void add(String word, String allowableChars) {
        // The insert location is computed with DICTIONARY_SORTER, so the list must be in that
        // order first; a case-insensitive lookup may have left it in STRING_SORTER order.
        sort(DICTIONARY_SORTER);
        if (add(word,words,DICTIONARY_SORTER, allowableChars))
            dirty = true;
    }

    /**
     * Verifies the validity of the words in word, tokenizes them, and then
     * adds to model, using aSorter as the sorting strategy.
     * @param word a space-delimited string of words to be added.  
     *             These are added only if they are valid.
     * @param model the model which is to store the words.
     * @param aSorter the sorter used to place the words in model.
     * @return true if word is appended onto the model, false 
     *              if it is discarded.
     */
    public static boolean add(String word, DefaultListModel model,
                              Sorter aSorter, String allowableChars) {
        boolean ret = false;
        // Splits on whitespace only, so an empty or blank string adds nothing and returns false.
        StringTokenizer tok = new StringTokenizer(word);
        while (tok.hasMoreTokens()) {
            String s = tok.nextToken();
            // One accepted token is enough: "ab x cd" adds "ab" and "cd", rejects "x", and returns
            // true.
            if (addWord(s,model,aSorter, allowableChars)) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Verifies that word is valid, and then
     * adds to model, using aSorter as the sorting strategy.
     * @param word a delimited string of chars to be verified and then added.  
     *             These are added only if they are valid.
     * @param model the model which is to store the words.
     * @param aSorter the sorter used to place the words in model.
     * @param allowableChars Non-letters that may be allowed as part of a word.
     * @return true if word is appended onto the model, false 
     *              if it is discarded.
     */
    private static boolean addWord(String word, DefaultListModel model, 
                                   Sorter aSorter, String allowableChars) {
        if (word == null) return false;
        // Single-character words are never stored.
        if (word.length() < 2) return false;
        char[] c = new char[1];
        for (int i = 0; i < word.length(); i++) {
            c[0] = word.charAt(i);
            // Letters, '-' and '\'' are always accepted. Any other character must appear in
            // allowableChars, so "a1b" is rejected unless allowableChars contains '1'.
            if  (!Character.isLetter(c[0]) && c[0] != '-' && c[0] != '\'') {
                if (allowableChars.indexOf(c[0]) == -1)
                    return false;
            }
        }
        // A negative location means the word is already present (lookup treats -1 the same way),
        // so duplicates are dropped and the list stays sorted.
        int idx = VectorUtil.getInsertLocation(model, aSorter, word);
        if (idx >= 0) {
            model.insertElementAt(word, idx);
        } else
            return false;
        return true;
    }

    /**
     * Returns true if the dictionary has been modified and neglected to save.
     */
    public boolean isDirty() { return dirty; }

    /**
     * Loads the dictionary from the provided file.
     * @param file file to load the dictionary from.
     * @param allowableChars Non-letters that may be allowed as part of a word.
     * @return word dictionary
     */
    public static WordDictionary load(File file, String allowableChars) throws IOException {
        // Every line becomes a candidate and goes through add. A line holding several words yields
        // several entries, and invalid or duplicate lines are dropped.
        DefaultListModel model = new DefaultListModel();
        
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(file));
            String word = null;
            while((word = br.readLine()) != null) {
                model.addElement(word);
            }
        } finally {
            if(br != null) {
                br.close();
            }
        }
        
        WordDictionary ret = new WordDictionary(model, allowableChars);
        return ret;
    }
    
    /**
     * Saves this dictionary to the provided file.
     * @param file file to save dictionary to
     */
    public void save(File file) throws IOException {
        FileWriter fw = null;
        try {
            fw = new FileWriter(file);
            for(int i = 0; i < words.size(); i++) {
                // Writes in the list's current order. Unlike writeExternal, this neither sorts nor
                // clears the dirty flag.
                fw.write((String)words.elementAt(i) + "\n");
            }
        } finally {
            if(fw != null) {
                fw.close();
            }
        }
    }

    // externalization

    protected int readExternal(SerializationInput in, String allowableChars) 
            throws IOException, ClassNotFoundException {
        // version
        int version = in.readIntVersion();
        // Versions above VERSION fall through to the default case below.
        if (version < 1) {
            throw new UnsupportedVersion(version);
        }

        // set fields to defaults, some may overwritten later:
        words = new DefaultListModel();
        switch(version) {
            case 1:
                // Version 1 stored the whole model. It is re-validated through setWords, which
                // also marks the dictionary dirty.
                setWords((DefaultListModel)in.readObject("words"), allowableChars);
                break;

            case 2:
                // words size
                int ct = in.readInt("wordsSize");
                for (;ct > 0;ct--) {
                    // Stored entries are appended as read, without validation. writeExternal
                    // stores them in dictionary order.
                    words.addElement(in.readObject("word"));
                }
                break;
            case 3:
                // ct is declared in case 2 and stays in scope here because all cases share one
                // block. It is assigned before use.
                for(ct = in.startList("word"); ct>0; ct--) {
                    in.prepareForListItem();
                    words.addElement(in.readUTF("word"));
                }
                in.endList();
                break;
            default:
                throw new UnsupportedVersion(version);
        }
        
        return version;
    }

    public static WordDictionary readFrom(SerializationInput in, String allowableChars) 
            throws IOException, ClassNotFoundException {
        // Starts clean, so the result is dirty only when version 1 data was read.
        WordDictionary dic = new WordDictionary();
        in.startClass();
        dic.readExternal(in, allowableChars);  // start tag already read
        in.endClass();
        return dic;
    }

    protected void writeExternal(SerializationOutput out) throws IOException {
        // note:  the following saves the words as a sorted list
        // and sets dirty flag false:
        dirty = false;  
        // Sorting before writing keeps the stored list in dictionary order, which readExternal
        // relies on because it appends without sorting.
        sort(DICTIONARY_SORTER);
        
        // version
        out.writeIntVersion(VERSION);
        
        // fields
        int ct = words.size();
        // The count given here must equal the number of items written, since readExternal reads
        // exactly that many.
        out.startList("word", ct);
        for (int i = 0; i < ct; i++) {
            out.prepareForListItem();
            out.writeUTF((String)words.elementAt(i), "word");
        }
        out.endList();
    }

    /**
     * Mirrors readFrom: startClass, version plus fields, endClass.
     */
    public final void writeOn(SerializationOutput out) throws IOException {
        out.startClass(this);
        writeExternal(out);
        out.endClass();
    }

    /**
     * Gets the number of words in the dictionary.
     * @return size
     */
    public int size() {
        return words.size();
    }
    
    // interface WordDictionaryPreferenceProvider
    public boolean lookup(String word, boolean ignoreCase) {
        // The list is re-sorted to match the comparison used for the search. -1 from
        // getInsertLocation means a match was found.
        Sorter sorter = ignoreCase ? VectorUtil.STRING_SORTER : DICTIONARY_SORTER;
        sort(sorter);
        if(VectorUtil.getInsertLocation(words, sorter, word) == -1) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Sort the words.  Sorts only if necessary (i.e. if not already sorted).
     */
    private void sort(Sorter s) {
        // Only two orders are tracked; any other sorter is ignored. Each real sort flips
        // isDictSorted.
        if ( (!isDictSorted && DICTIONARY_SORTER.equals(s)) 
          || (isDictSorted && VectorUtil.STRING_SORTER.equals(s)) )  {
            VectorUtil.sort(words,s);
            isDictSorted = !isDictSorted;            
        }
    }

    // interface WordDictionaryPreferenceProvider

    /**
     * Returns an enumeration of the words,
     * sorted as a dictionary.
     */
    public Enumeration getWords() {
        // sorted
        sort(DICTIONARY_SORTER);
        return words.elements();
    }

    /**
     * Sets the words to those in w.
     * @param w a list of words.
     */
    public void setWords(DefaultListModel w, String allowableChars) {
        // Set before the null check, so clearing with null also counts as a change.
        dirty = true;   
        if (w == null) {
            words = new DefaultListModel();
            return;
        }

        Enumeration enumr = w.elements();
        setWords(enumr, allowableChars);
    }

    /* interface WordDictionaryPreferenceProvider */
    /**
     * @param enumr an enumeration of strings
     */
    public void setWords(Enumeration enumr, String allowableChars) {
        // The empty list may still carry isDictSorted false. The first add then sorts it and
        // resets the flag.
        words = new DefaultListModel();

        if (enumr == null) return;

        while (enumr.hasMoreElements()) {
            // Each element must be a String. It is tokenized, validated and de-duplicated like
            // user input.
            add((String)enumr.nextElement(), allowableChars);
        }


    } 
}
