/*
 * Spell-check dictionary held in one byte array. loadDictionary reads a line-per-entry file, turns
 * line breaks into zero terminators and records each entry's start. checkWord binary-searches
 * those entries after lowering the word's case through a byte table, so entries must be lower case
 * and sorted by byte value. getAlternatives builds one-edit variants of a word and keeps those
 * checkWord accepts.
 */
package com.ellelia.spellcheck;

import com.ellelia.util.AppLogger;
import com.ellelia.util.ParaSystem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.swing.DefaultListModel;

public class SimpleDictionary implements MasterDictionary
{
	private static final String NL_GLOBAL_DICT = "global.dict";

	protected boolean ignoreCase = true;
    protected File dictionary;
    protected byte[] words;
    /**
     * Maps each byte value to its lower-case form, leaving other bytes unchanged, so lookups
     * ignore case.
     */
    protected byte[] table = new byte[0x100];
    /**
     * Start index of each entry in words; its length caps how many lines are loaded.
     */
    protected int[] offset = new int[300000];
    protected int wordCount = 0;

    public SimpleDictionary()
    {
    String installRoot = ParaSystem.getInstallRoot();

      for ( int i = 0; i < 0x100; i++ )
      {
        char c = (char)i;
        if (Character.isUpperCase(c))
          table[i] = (byte)Character.toLowerCase(c);
        else
          table[i] = (byte)i;
      }
      // No separator is inserted between the install root and the file name.
      dictionary = new File(installRoot + NL_GLOBAL_DICT);
    }

    public boolean loadDictionary()
    {
      FileInputStream in = null;
      int len;
      try {
        in = new FileInputStream(dictionary);
        len = (int)dictionary.length();
        words = new byte[len];
        // The file is read in a single call. A short read counts as failure, and like any other
        // IOException it is logged and makes the method return false.
        int bytesRead = in.read(words);
        if (bytesRead != len) throw new IOException();
        in.close();
      } catch (IOException e) {
      	AppLogger.logException(e);
        return false;
      } finally {
        if (in != null) {
          try {
            in.close();
          } catch (IOException e) {
          	AppLogger.logException(e);
          }
        }
      }

      // Each pass records where the next entry starts, then scans to the next LF or CR, overwrites
      // it with 0 and steps past it. Example: the bytes ab, LF, cd, LF give offsets 0 and 3 and
      // wordCount 2.
      int pos = 0;
      wordCount = 0;
      while ( pos < len && wordCount < offset.length ) {
        offset[wordCount++] = pos;
        while ( pos < len ) {
          if ( words[pos] == 0x0A || words[pos] == 0x0D ) {
            words[pos] = 0x00;
            pos++;
            break;
          }
          pos++;
        }
      }
      return true;
    }

    public void setDictionary( String path )
    {
      dictionary = new File( path );
      loadDictionary();
    }

    /**
     * Compares the case-lowered word with entry idx up to the entry's zero terminator. It returns
     * -1 if the word ends first, the byte difference at the first mismatch, 0 on an exact match,
     * and 1 if the entry ends first. Example: cat against cart gives 't' minus 'r' = 2, so the
     * word sorts after the entry.
     */
    private final int compareWord( StringBuffer word, int idx )
    {
      int i = offset[idx];
      int j = 0;
      int jmax = word.length();

      while ( words[i] != 0x00 ) {
        if ( j >= jmax ) return -1;
        int diff = table[ word.charAt(j) ] - words[i];
        if ( diff != 0 ) return diff;
        i++;
        j++;
      }

      if ( j == jmax ) return 0;
      return 1;
    }

    @Override
    public synchronized boolean checkWord( StringBuffer word )
    {
      // A positive comparison raises imin to the midpoint and a negative one lowers imax, until
      // the two are adjacent. With 5 entries the first probe is index 2; if the word is greater,
      // imin becomes 2 and the next probe is 3.
      int imin = 0;
      int imax = wordCount;
      do {
        int idx = (imax+imin) / 2;
        int compare = compareWord( word, idx );
        if ( compare == 0 )
          return true;
        else if ( compare > 0 )
          imin = idx;
        else
          imax = idx;
      } while ( (imax-imin) > 1 );

      // Entry imin is compared only if it is the first one; any later imin already compared above.
      return imin == 0 && wordCount > 0 && compareWord( word, 0 ) == 0;
    }

    /**
     * Tries to find alternatives for misspelled word. Algorithm:
     * A. Find possible replacements for every letter by letter.
     * B. Check if the instead of the letter it is missing.
     * C. Check if at the place of the letter it has doubled letter.
     * D. Check if there is no space at the place of the letter.
     * E. Check if two letters at the place of the letter are not swapped.
     */
    @Override
    public synchronized DefaultListModel getAlternatives( String word )
    {
      // Candidates are kept in the order found, and a spelling reached by two different edits is
      // added twice.
      DefaultListModel ret = new DefaultListModel();
      for ( int i = 0; i < word.length(); i++ )
      {
        StringBuffer _word;

        if (i>0) {
          // Substitution: the letter before i is replaced by an apostrophe (j = 0) or a through z
          // (j = 1 to 26), upper-cased if the replaced letter was upper case.
          for( int j = 0; j <= 26; j++ )
          {
            // replace original letter with any other letter from alphabet
            char letter = ( j == 0 ) ? '\'' : (char)( j + (int)'a' - 1 );
            if (Character.isUpperCase(word.charAt(i-1)))
              letter = Character.toUpperCase(letter);
            _word = new StringBuffer( word.substring(0,i-1) + letter + word.substring(i) );
            if ( checkWord( _word ) )
              ret.addElement( _word.toString() );
          }
        }

        for( int j = 0; j <= 26; j++ )
        {
          char letter = ( j == 0 ) ? '\'' : (char)( j + (int)'a' - 1 );

          // add missing letter
          if ( ( i > 0 && Character.isUpperCase(word.charAt(i-1)) &&
                  Character.isUpperCase(word.charAt(i)) ) ||
               ( i==0 && Character.isUpperCase(word.charAt(0)) ) )
          // add missing upper case letter
            letter = Character.toUpperCase(letter);

          // Insertion at i. At i = 0 on a capitalized word the new letter leads in upper case and
          // the old first letter is lowered, so Ello becomes Hello.
          if (i == 0 && Character.isUpperCase(word.charAt(0)) &&
              Character.isLowerCase(word.charAt(1))) {
              _word = new StringBuffer(String.valueOf(letter)+Character.toLowerCase(word.charAt(0))+
                                       word.substring(1));
          } else {
            _word = new StringBuffer( word.substring(0,i) + letter + word.substring(i) );
          }
          if ( checkWord( _word ) )
            ret.addElement( _word.toString() );
        }

        if ( i > 0 )
        {
          // remove duplicated letter
          if (word.length() > 2) {
            // Deletion of the letter before i, tried only for words longer than two characters.
            _word = new StringBuffer( word.substring(0,i-1) + word.substring(i) );
            if ( checkWord( _word ) )
              ret.addElement( _word.toString() );
          }
        }

        if ( i > 1 )
        {
          // swap letters
          if (i == 2 && Character.isUpperCase(word.charAt(0)) &&
              Character.isLowerCase(word.charAt(1)))
            _word = new StringBuffer(String.valueOf(Character.toUpperCase(word.charAt(1)))+
                                     Character.toLowerCase(word.charAt(0))+
                                     word.substring(2));
          else
            _word = new StringBuffer( word.substring(0,i-2) + word.charAt(i-1) + word.charAt(i-2) + word.substring(i) );
          if ( checkWord( _word ) )
            ret.addElement( _word.toString() );
        }

        // Split test: the first part has at least two characters and the second at least three, so
        // inthe at i = 2 gives in the.
        if ( i > 1 && i < word.length() - 2) {
          // test if this is not two words instead of one
          _word = new StringBuffer( word.substring(0,i) );
          if(checkWord(_word)) {
            _word = new StringBuffer( word.substring(i) );
            if(checkWord(_word)) {
              ret.addElement( word.substring(0,i)+" "+word.substring(i) );
            }
          }
        }

      }
      return ret;
    }
    /**
     * Loads the dictionary, prints the file name, then prints each word SpellCheck rejects,
     * right-aligned to column 30, with its line number.
     */
    public static void main( String [] args )
    {
      if (args.length > 0) {
        final SimpleDictionary sc = new SimpleDictionary();
        System.out.println(args[0]);
        sc.loadDictionary();
        final SpellCheck checker = new SpellCheck( sc );
        WordParser reader = new WordParser()
        {
          protected void useWord(StringBuffer word)
          {
            if( !checker.checkWord( word ) ) {
              for(int i=0;i<30-word.length();i++) System.out.print(" ");
              System.out.println(word+"  [line:"+lineno+"]");
            }
          }

        };
        try {
          reader.checkFile( args[0] );
        }
        catch (IOException e) { }
      }
      else
      {
        System.out.println("Usage: java SpellCheck [filename]");
      }
    }

    @Override
    public boolean isEmpty()
    {
      // True while no bytes are held, whether nothing has loaded or the file was empty.
      if(words == null || words.length == 0)
        return true;
      else
        return false;
   }

    @Override
    public void setIgnoreCase(boolean ignore )
    {
      ignoreCase = ignore;
    }
}
