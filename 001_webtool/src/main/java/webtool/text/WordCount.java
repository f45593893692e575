package webtool.text;

/**
 * A word together with the number of times it occurred.
 */
public class WordCount {
    String word;
    int ct;

    public WordCount(String word, int ct) {
        this.word=word;
        this.ct=ct;
    }

    /**
     * Returns only the word, so displays show it without its count.
     */
    public String toString() {
        return word;
    }

    public int getCount() {
        return ct;
    }
}
