/*
 * Estimates syllables by counting runs of consecutive vowels, with y treated as a vowel and a
 * final e ignored. StatisticsContext raises a zero result to one.
 */
package webtool.text;

public class SyllableParser {
    static boolean isVowel(char c) {
        return c == 'a' || c == 'e' || c == 'i' || c == 'o' || c == 'u' || c == 'y';
    }

    /**
     * The word must be non-empty, since charAt(0) throws otherwise. Only lowercase vowels count.
     * For "bite" the e is dropped, leaving one run; "the" gives 0.
     */
    public static int countSyllables(String word) {
        int ct = 0;

        boolean inVowel = isVowel(word.charAt(0));
        if (inVowel)
            ct++;

        int len = word.length();
        if (word.charAt(len - 1) == 'E' || word.charAt(len - 1) == 'e')
            len--;

        for (int i = 1; i < len; i++) {
            if (isVowel(word.charAt(i))) {
                if (!inVowel) {
                    inVowel = true;
                    ct++;
                }
            }
            else
                inVowel = false;
        }

        return ct;
    }
}
