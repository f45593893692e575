package webtool.text;

import com.ellelia.util.StringUtil;

/**
 * A library of multi-word phrases.  This class lets you add new phrases.
 *
 */

public class PhraseLibrary
{
   /** initial search state */
   PhraseState init = new PhraseState();

   /** adds a new phrase to the library */
   public PhraseState add(String phrase)
   {
      String []words = StringUtil.strtok(phrase);
      if(words == null || words.length == 0)
         return null;

      // Walks one state per word from init, creating missing ones, so phrases with the same
      // leading words share states.
      PhraseState state = init;
      for(int i = 0; i < words.length; i++)
         state = state.lookup(words[i], true);

      return state;
   }
}
