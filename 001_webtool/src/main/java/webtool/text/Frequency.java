/*
 * Holds fixed lowercase word lists: a general list of common English words and four pronoun
 * groups. Each list is handed out as a HashSet, built on first request, so callers can test
 * membership by exact string. Each getter checks its static cache field, fills it once from the
 * matching public array, and returns that same set object on every later call, so all callers
 * share one set per list.
 */
package webtool.text;

import java.util.HashSet;

public class Frequency
{
  /**
   * Caches for the five getters; null means the set has not been built yet. Each stays null until
   * its getter first runs and is never rebuilt afterwards, so edits made to the public arrays
   * after that first call are not seen.
   */
  static HashSet top           = null;
  static HashSet firstPerson   = null;
  static HashSet secondPerson  = null;
  static HashSet thirdPerson   = null;
  static HashSet otherPronouns = null;

  /**
   * Membership is exact and case-sensitive: contains("the") is true but contains("The") is false.
   * Entries such as "one", "two" and "three", which appear twice in the array, collapse to a
   * single element.
   */
  public static HashSet getTop()
  {
    // The set is filled only on the first call. The object returned is the cached set itself, so
    // adding or removing through it changes what every later caller gets.
    if (top == null)
    {
      top = new HashSet();

      for (int ii = 0; ii < words.length; ii++)
      {
        top.add(words[ii]);
      }
    }
    return top;
  }
  /**
   * Uses the same lazy pattern as getTop, over fpWords. A word may belong to several sets: "i",
   * "me" and "my" are also in the top-words set, so a caller checking several sets finds them in
   * each.
   */
  public static HashSet getFirstPerson()
  {
    if (firstPerson == null)
    {
      firstPerson = new HashSet();

      for (int ii = 0; ii < fpWords.length; ii++)
      {
        firstPerson.add(fpWords[ii]);
      }
    }
    return firstPerson;
  }
  /**
   * Backed by spWords; "you" and "your" also appear in the top-words set.
   */
  public static HashSet getSecondPerson()
  {
    if (secondPerson == null)
    {
      secondPerson = new HashSet();

      for (int ii = 0; ii < spWords.length; ii++)
      {
        secondPerson.add(spWords[ii]);
      }
    }
    return secondPerson;
  }
  /**
   * Backed by tpWords, which includes forms such as "hisself" and "theirself", so those spellings
   * also match.
   */
  public static HashSet getThirdPerson()
  {
    if (thirdPerson == null)
    {
      thirdPerson = new HashSet();

      for (int ii = 0; ii < tpWords.length; ii++)
      {
        thirdPerson.add(tpWords[ii]);
      }
    }
    return thirdPerson;
  }
  /**
   * Backed by opWords; entries such as "this", "that" and "which" are also in the top-words set.
   */
  public static HashSet getOtherPronouns()
  {
    if (otherPronouns == null)
    {
      otherPronouns = new HashSet();

      for (int ii = 0; ii < opWords.length; ii++)
      {
        otherPronouns.add(opWords[ii]);
      }
    }
    return otherPronouns;
  }

  /** frequently used words in the english language */
  public static String[] words =
  {
    "the", "of", "and", "a", "to", "in", "is", "you", "that", "it", "he",
    "for", "was", "on", "are", "as", "with", "his", "they", "at", "be", "this",
    "from", "i", "have", "or", "by", "one", "had", "not", "but", "what", "all",
    "were", "when", "we", "there", "can", "an", "your", "which", "their",
    "said", "if", "do", "will", "each", "about", "how", "up", "out", "them",
    "then", "she", "many", "some", "so", "these", "would", "other", "into",
    "has", "more", "her", "two", "like", "him", "see", "time", "could", "no",
    "make", "than", "first", "been", "its", "who", "now", "people", "my",
    "made", "over", "did", "down", "only", "way", "find", "use", "may", "water",
    "long", "little", "very", "after", "words", "called", "just", "where",
    "most", "know", "get", "through", "back", "much", "before", "go", "good",
    "new", "write", "our", "used", "me", "man", "too", "any", "day", "same",
    "right", "look", "think", "also", "around", "another", "came", "come",
    "work", "three", "word", "must", "because", "does", "part", "even",
    "place", "well", "such", "here", "take", "why", "things", "help", "put",
    "years", "different", "away", "again", "off", "went", "old", "number",
    "great", "tell", "men", "say", "small", "every", "found", "still",
    "between", "name", "should", "mr", "home", "big", "give", "air", "line",
    "set", "own", "under", "read", "last", "never", "us", "left", "end",
    "along", "while", "might", "next", "sound", "below", "saw", "something",
    "thought", "both", "few", "those", "always", "looked", "show", "large",
    "often", "together", "asked", "house", "don't", "world", "going", "want",
    "important", "until", "one", "form", "food", "keep", "feet", "land",
    "side", "without", "boy", "once", "life", "enough", "took", "sometimes",
    "four", "head", "above", "kind", "began", "almost", "live", "page", "got",
    "earth", "need", "far", "hand", "high", "year", "mother", "light",
    "parts", "country", "father", "let", "night", "following", "two",
    "picture", "being", "study", "second", "eyes", "soon", "times", "story",
    "boys", "since", "white", "days", "ever", "paper", "hard", "near",
    "better", "best", "across", "during", "today", "others", "however",
    "sure", "means", "knew", "it's", "try", "told", "young", "miles", "ways",
    "thing", "whole", "hear", "example", "heard", "several", "change",
    "answer", "room", "against", "top", "turned", "three", "learn", "point",
    "play", "toward", "five", "using", "himself", "usually"
  };

  public static String[] fpWords =
  {
    "i", "me", "my", "mine", "myself", "we", "us", "ours", "ourself",
    "ourselves"
  };

  public static String[] spWords =
  {
    "you", "your", "yours", "yourself"
  };

  /**
   * Read by getThirdPerson only on its first call; later changes to this array have no effect on
   * the cached set.
   */
  public static String[] tpWords =
  {
    "he", "she", "him", "her", "his", "hers", "himself", "hisself", "herself",
    "they", "them", "their", "theirs", "theirselves", "themselves", "theirself"
  };

  public static String[] opWords =
  {
    "it", "its", "these", "those", "this", "that", "there", "here", "which",
    "whichever", "who", "whom", "whoever", "whomever"
  };
}
