package webtool.text;

import java.util.Hashtable;

/**
 * Represents the state of a search in a phrase library.
 *
 */
public class PhraseState
{
   /** maps next words to phrase-states */
   Hashtable states = new Hashtable();

   /** if non-null then the phrase matches here! */
   PhraseInfo info = null;

   /** returns the next phrase-state for the specified key */
   public PhraseState lookup(String word, boolean create)
   {
      // Words are matched exactly and case-sensitively. A null word throws NullPointerException,
      // as Hashtable rejects null keys.
      PhraseState state = (PhraseState) states.get(word);

      // With create false the table is never changed and an unknown word gives null.
      if(state == null && create)
      {
         state = new PhraseState();
         states.put(word, state);
      }

      return state;
   }

   public PhraseInfo getInfo()
   {
      return info;
   }

   public void setInfo(PhraseInfo info)
   {
      this.info = info;
   }
}
