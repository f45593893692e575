/*
 * Matches known phrases in text by stepping word by word through a PhraseLibrary state machine
 * that starts at its init state. parse splits the text and feeds each word to next, which moves
 * the shared current state and passes any PhraseInfo found to accept.
 */
package webtool.text;

import com.ellelia.util.StringUtil;

/**
 * a parser to recognize phrases in a particular text
 *
 */
public class PhraseParser
{
   private final static String NL_IN_MY_OPINION = "in my opinion";
   private final static String NL_I_QUESTION_WHETHER = "i question whether";

   PhraseLibrary lib;
   PhraseState state;

   public PhraseParser(PhraseLibrary lib)
   {
      this.lib = lib;
      state = lib.init;
   }

   public void parse(String text)
   {
      String []words = StringUtil.strtok(text);
      if(words == null || words.length == 0)
         return;

      // Restarts from init so that a partial match left by an earlier call does not carry over.
      state = lib.init;
      for (int i = 0; i < words.length; i++)
      {
         next(words[i]);
      }
   }

   public void next(String word)
   {
      PhraseState next = state.lookup(word, false);
      // On a miss the current word is retried from init, so in "in in my opinion" the phrase
      // is still reported.
      if(next == null)
      {
         // A miss at init is not retried, because the same lookup would miss again and recurse
         // forever.
         boolean retry = state != lib.init;
         state = lib.init;
         if(retry)
            next(word);
      }
      else
      {
         // Only states that end a phrase carry info.
         if(next.getInfo() != null)
            accept(next.getInfo());

         state = next;
      }
   }

   public void accept(PhraseInfo info)
   {
      System.out.println(info);
   }

   public static void main(String[] args) throws Exception
   {
      PhraseLibrary lib = new PhraseLibrary();
      PhraseState state;

      state = lib.add(NL_IN_MY_OPINION);
      if(state != null)
         state.info = new PhraseInfo();

      state = lib.add(NL_I_QUESTION_WHETHER);
      if(state != null)
         state.info = new PhraseInfo();

      PhraseParser p = new PhraseParser(lib);
      // A missing first argument throws ArrayIndexOutOfBoundsException.
      p.parse(args[0]);
   }
}
