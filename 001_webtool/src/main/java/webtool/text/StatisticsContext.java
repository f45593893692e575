/*
 * Accumulates readability statistics over a stream of word and symbol tokens. The stream is fed
 * through doWord and doSymbol, which keep running counters for words, sentences, syllables, hard
 * words, pronouns, quotes and, optionally, per-word frequencies. A sentence closes on a '.', '?'
 * or '!' symbol, on a gap in line numbers, or when show or dump folds the open sentence into the
 * totals. show writes one comma-separated row of averages, a fog index and a Flesch-Kincaid grade,
 * then resets; dump writes a labelled report without resetting. The getters expose ratios and
 * return 0 whenever their denominator is zero, and up to three slots score words against positive
 * and negative sets.
 */
package webtool.text;

import com.ellelia.api.Context;
import com.ellelia.gui.TextResultWindow;
import com.ellelia.reporting.Test;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.Tool;
import com.ellelia.util.DoubleUtil;
import com.ellelia.util.EmptyIterator;
import com.ellelia.util.Sorter;
import com.ellelia.util.VectorUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import webtool.app.WebtoolConstants;
import webtool.site.AuxInteger;
import webtool.site.WebItem;
import webtool.site.WebItemReference;

public class StatisticsContext extends BatchContext {
    /**
     * Labels are loaded once per class from WebtoolConstants; this one is written by show as a
     * header line when the output window is still empty.
     */
    private static final String STR_NAME_AVG_SYL = WebtoolConstants.get("name.avg.syl.hw");

    private static final String STR_TEXT_STATISTICS = WebtoolConstants.get("text.statistics");

    private static final String STR_MOST_FREQUENT_WORDS = WebtoolConstants.get("most.frequent.words");

    /**
     * Contractions whose stem is not found by dropping "n't": "can't" maps to "can" and "won't"
     * maps to "will".
     */
    private static final String NL_CAN = "can", NL_WILL = "will";


    /**
     * Static, so it is shared by every instance; when true, each slot hit is printed to standard
     * output as the slot number, a sign and the word.
     */
    public static boolean showSlots = false;


    /**
     * Word sets come from Frequency in the constructor: top holds the frequent words, and fp, sp,
     * tp and op hold first-, second-, third-person and other pronouns.
     */
    HashSet top, fp, sp, tp, op;
    /**
     * Maps a lowercased word to its AuxInteger count; it is created lazily only while collectWords
     * is on and set back to null by reset.
     */
    HashMap words;
    /**
     * The slot arrays are indexed 0 to 2 and filled by setSlot; slotWords holds a net score, +1
     * per positive hit and -1 per negative hit.
     */
    HashSet[] slotPos = new HashSet[3];
    HashSet[] slotNeg = new HashSet[3];
    PhraseParser[] slotLib = new PhraseParser[3];
    int[] slotWords = new int[3];

    int nWords = 0;
    /**
     * Counts the words seen while an odd number of quote symbols has passed, that is, the words
     * inside an open quotation.
     */
    int qWords = 0;
    int nFreq = 0;
    long wordLen=0;
    int nSentence=0;
    int nSyllables=0;
    /**
     * Holds the word count of the sentence in progress; each place that closes a sentence adds it
     * to sentenceLen and clears it.
     */
    int inSentence=0;
    /**
     * Counts words with more than two syllables, as counted by SyllableParser.
     */
    int nHW=0;
    int nHW2=0;   // words longer than 6 characters
    int nQuotes=0;
    int nCaps=0;
    int nQuestions=0;
    int nExclamations=0;
    int nSymbols=0;
    int nNumbers=0;
    int nPronouns=0;
    long sentenceLen=0;
    boolean collectWords = false;

    boolean inPara = false;
    /**
     * Holds the last line number seen. The start value of -2 makes the first word open a paragraph
     * when its line is -1 or higher, since 0 > -1.
     */
    int last = -2;
    int nPara = 0;

    int fpCt, spCt, tpCt;


    public StatisticsContext(boolean isRecursive, Context parentContext,
                             Test test, BatchContext parent, Tool tool) {
        super(isRecursive, parentContext, test, parent, tool);

        top = Frequency.getTop();
        fp = Frequency.getFirstPerson();
        sp = Frequency.getSecondPerson();
        tp = Frequency.getThirdPerson();
        op = Frequency.getOtherPronouns();
    }


    // called for each incoming word; a gap in line numbers starts a new paragraph
    public void doWord(StringBuffer _word, int line) {
        if (line > last + 1) {
            nPara++;

            if (inSentence > 0) {
                nSentence++;
                sentenceLen += inSentence;
                inSentence = 0;
            }
        }
        last = line;

        String word = _word.toString();

        nWords++;

        // An odd quote count means an opening quote has not been closed yet.
        if ((nQuotes & 1) == 1)
            qWords++;

        wordLen += word.length();
        inSentence++;

        String lower = word.toLowerCase();

        // Every phrase parser sees each lowercased word before any contraction stripping.
        for (int i = 0; i < 3; i++)
            if (slotLib[i] != null)
                slotLib[i].next(lower);


        if (isNumber(word))
            nNumbers++;

        // x > 0 means an apostrophe that is not the first character; a word that starts with an
        // apostrophe takes the plain branch.
        int x = lower.indexOf('\'');
        boolean isFreq = false;

        if (x > 0) {
            String frag;
            int len = lower.length();
            // Handles "n't" endings. For "don't", len is 5 and x is 3, with 'n' before and 't'
            // after the apostrophe, so frag becomes "do". "can't" becomes "can" and "won't"
            // becomes "will".
            if (len > 4 && x == len - 2 &&
                    lower.charAt(x - 1) == 'n' && lower.charAt(x + 1) == 't') {
                if (len == 5 && lower.charAt(0) == 'c' && lower.charAt(1) == 'a')
                    frag = NL_CAN;
                else if (len == 5 && lower.charAt(0) == 'w' && lower.charAt(1) == 'o')
                    frag = NL_WILL;
                else
                    frag = lower.substring(0, x - 1);
            }
            else
                frag = lower.substring(0, x);

            // The word is replaced by frag only in three cases: frag is frequent, the word ends in
            // "'s" (as in "dog's" to "dog"), or the apostrophe is last (as in "dogs'" to "dogs").
            // Otherwise the full word is kept for slots and word counts, while pronouns are still
            // checked on frag.
            if (top.contains(frag)) {
                isFreq = true;
                lower = frag;
            }
            else if (len > 3 && x == len - 2 && lower.charAt(x + 1) == 's')
                lower = frag;
            else if (x == len -1)
                lower = frag;

            // Pronoun sets are tried in order, so a word found in several sets counts once, for
            // the first match.
            if (fp.contains(frag)) {
                fpCt++;
                nPronouns++;
            }
            else if (sp.contains(frag)) {
                spCt++;
                nPronouns++;
            }
            else if (tp.contains(frag)) {
                tpCt++;
                nPronouns++;
            }
            else if (op.contains(frag))
                nPronouns++;
        }
        else {
            if (top.contains(lower))
                isFreq = true;
        
            if (fp.contains(lower)) {
                fpCt++;
                nPronouns++;
            }
            else if (sp.contains(lower)) {
                spCt++;
                nPronouns++;
            }
            else if (tp.contains(lower)) {
                tpCt++;
                nPronouns++;
            }
            else if (op.contains(lower))
                nPronouns++;
        }

        // Slot matching uses lower after contraction handling; only slotPos is null-checked, so
        // slotNeg must be set whenever slotPos is.
        for (int i = 0; i < 3; i++)
            if (slotPos[i] != null) {
                if (slotPos[i].contains(lower)) {
                    if (showSlots)
                        System.out.println((i+1)+" +"+lower);
                    slotWords[i]++;
                }
                else if (slotNeg[i].contains(lower)) {
                    if (showSlots)
                        System.out.println((i+1)+" -"+lower);
                    slotWords[i]--;
                }
            }

        // Frequent words are counted in nFreq but never entered into the words map, so the
        // frequency list holds only less common words.
        if (isFreq)
            nFreq++;
        else if (collectWords) {
            if (words == null)
                words = new HashMap();

            AuxInteger val = (AuxInteger)words.get(lower);
            if (val == null) {
                val = new AuxInteger(0);
                words.put(lower, val);
            }
            val.setValue(val.getValue() + 1);
        }

        // A syllable count of 0 is raised to 1, so each word adds at least one syllable.
        int sy = SyllableParser.countSyllables(word);
        if (sy == 0)
            sy = 1;
        nSyllables += sy;
        if (sy > 2)
            nHW++;
        if (word.length() > 6)
            nHW2++;

        // A capitalised word that is not the first of its sentence counts toward nCaps. The second
        // letter must be lowercase, so all-caps words such as "NASA" are not counted.
        if (inSentence != 1 && word.length() > 1 &&
            Character.isUpperCase(word.charAt(0)) && Character.isLowerCase(word.charAt(1)))
            nCaps++;
    }

    /**
     * Each symbol token counts toward nSymbols. A terminator closes a sentence only if that
     * sentence has words, so a token such as "..." counts once. '.' is tested first, so a token
     * like "?." counts as a plain sentence rather than a question.
     */
    public void doSymbol(StringBuffer _word) {
        nSymbols++;

        String word = _word.toString();

        if (word.indexOf('.') >= 0) {
            if (inSentence > 0) {
                nSentence++;
                sentenceLen += inSentence;
                inSentence = 0;
            }
        }
        else if (word.indexOf('?') >= 0) {
            if (inSentence > 0) {
                nQuestions++;
                nSentence++;
                sentenceLen += inSentence;
                inSentence = 0;
            }
        }
        else if (word.indexOf('!') >= 0) {
            if (inSentence > 0) {
                nExclamations++;
                nSentence++;
                sentenceLen += inSentence;
                inSentence = 0;
            }
        }

        // Quotes are tested apart from terminators, so a token like ".\"" both ends a sentence and
        // flips the quote state.
        if (word.indexOf('\"') >= 0)
            nQuotes++;
    }


    /**
     * Closes the open sentence first so that the last sentence, if it lacks a terminator, still
     * counts. show writes a row only when there are words and sentences, and it always resets
     * afterwards.
     */
    void show(WebItemReference ref, TextResultWindow out) {
        if (inSentence > 0) {
            nSentence++;
            sentenceLen += inSentence;
            inSentence = 0;
        }

        if (nWords > 0 && nSentence > 0) {
            // The header is written only into an empty window, so consecutive show calls share one
            // header.
            if (out.getText().length() == 0)
                out.append(STR_NAME_AVG_SYL+"\n");

            if (ref instanceof WebItem) {
                String url = ((WebItem)ref).getURL();
                if (url != null)
                    out.append("\""+url+"\"");
                else
                    out.append("\""+ref.displayString()+"\"");
            }
            else
                out.append("\""+ref.displayString()+"\"");

            double avgSyllables = (double)nSyllables / nWords;
            out.append(", "+DoubleUtil.toString(avgSyllables, 2));
            // Columns after the quoted name: average syllables, percent hard words, percent
            // frequent words, average sentence length, fog index, Flesch-Kincaid.
            out.append(", "+DoubleUtil.toString(nHW * 100.0 / nWords, 2));
            out.append(", "+DoubleUtil.toString(nFreq * 100.0 / nWords, 2));

            double avgSentenceLen = (double)sentenceLen / nSentence;
            out.append(", "+DoubleUtil.toString(avgSentenceLen, 2));

            // With 100 words, 5 sentences and 10 hard words: 0.4 * (20 + 10) = 12.00.
            double fogIndex = 0.4*((double)nWords / nSentence + nHW * 100.0 / nWords);
            out.append(", "+DoubleUtil.toString(fogIndex, 2));

            // With an average sentence length of 20 and 1.5 syllables per word: 0.39*20 + 11.8*1.5
            // - 15.59 = 7.8 + 17.7 - 15.59 = 9.91.
            double fleschKincaid = 0.39*avgSentenceLen + 11.8*avgSyllables - 15.59;
            out.append(", "+DoubleUtil.toString(fleschKincaid, 2)+"\n");
        }

        // reset clears the counters for the next reference but keeps the slot sets, phrase
        // parsers, collectWords flag and pronoun sets.
        reset();
    }


    /**
     * Unlike show, dump does not reset, so its counts stay available to the getters afterwards.
     */
    void dump(TextResultWindow out) {
        if (inSentence > 0) {
            nSentence++;
            sentenceLen += inSentence;
            inSentence = 0;
        }

        out.append(STR_TEXT_STATISTICS+"\n");

        // These averages stay 0 when their count is zero; the fog index and Flesch-Kincaid are
        // computed below only when both counts are non-zero.
        double avgSentenceLen=0, avgSyllables=0;

        out.append(WebtoolConstants.get("total.words.compound", Integer.toString(nWords))+"\n");
        if (nWords > 0) {
            out.append("  "+
                WebtoolConstants.get("average.word.length.compound", DoubleUtil.toString((double)wordLen / nWords, 2))+"\n");

            avgSyllables = (double)nSyllables / nWords;
            out.append("  "+WebtoolConstants.get("average.of.syllables.compound", DoubleUtil.toString(avgSyllables, 2))+"\n");
            out.append("  "+WebtoolConstants.get("number.of.hard.compound", Integer.toString(nHW), DoubleUtil.toString(nHW * 100.0 / nWords, 2))
								+"\n");
            out.append("  "+WebtoolConstants.get("number.of.hard.compound2", Integer.toString(nHW2), DoubleUtil.toString(nHW2 * 100.0 / nWords, 2))
                 + "\n");

            out.append("  "+
							WebtoolConstants.get("most.freq.words.compound", Integer.toString(nFreq), DoubleUtil.toString(nFreq * 100.0 / nWords, 2))
										+"\n");
            out.append("  "+
                WebtoolConstants.get("first.person.words.compound", Integer.toString(fpCt), DoubleUtil.toString(fpCt * 100.0 / nWords, 2))
                    +"\n");

            out.append("  "+
							WebtoolConstants.get("second.person.words.compound", Integer.toString(spCt), DoubleUtil.toString(spCt * 100.0 / nWords, 2))
																+"\n");

            out.append("  "+
                WebtoolConstants.get("third.person.words.compound", Integer.toString(tpCt), DoubleUtil.toString(tpCt * 100.0 / nWords, 2))
                + "\n");

            out.append("  "+WebtoolConstants.get("name.words.starts.compound", Integer.toString(nCaps), DoubleUtil.toString(nCaps * 100.0 / nWords, 2))
								+"\n");
        }

        out.append(WebtoolConstants.get("total.sentences.compound", Integer.toString(nSentence))+"\n");
        if (nSentence > 0) {
            avgSentenceLen = (double)sentenceLen / nSentence;
            out.append("  "+WebtoolConstants.get("average.sentence.length.compound", DoubleUtil.toString(avgSentenceLen, 2))+"\n");
            // nQuotes / 2 counts quote pairs using integer division, so 5 quote marks report 2
            // pairs; the ratio is pairs per sentence.
            out.append("  "+
                WebtoolConstants.get("number.of.quotes.compound", Integer.toString(nQuotes / 2), DoubleUtil.toString(0.5 * nQuotes / nSentence, 2))
									+"\n");
        }

        if (nWords > 0 && nSentence > 0) {
            double fogIndex = 0.4*((double)nWords / nSentence + nHW * 100.0 / nWords);
            out.append(WebtoolConstants.get("fog.index.compound", DoubleUtil.toString(fogIndex, 2))+"\n");

            double fleschKincaid = 0.39*avgSentenceLen + 11.8*avgSyllables - 15.59;
            out.append(WebtoolConstants.get("flesch.kincaid.compound", DoubleUtil.toString(fleschKincaid, 2))+"\n");
        }

        Iterator it;
        if (words != null) {
            out.append("\n"+STR_MOST_FREQUENT_WORDS+"\n");

            // Words seen only once are left out of the list.
            Vector v = new Vector();
            it = words.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry)it.next();
                AuxInteger val = (AuxInteger)entry.getValue();
                if (val.getValue() < 2)
                    continue;

                v.add(new WordCount((String)entry.getKey(), val.getValue()));
            }

            // Sorts by descending count, then alphabetically for equal counts.
            VectorUtil.sort(v, new Sorter() {
                public int compare(Object a, Object b) {
                    WordCount wa = (WordCount)a;
                    WordCount wb = (WordCount)b;

                    int diff = wb.ct - wa.ct;
                    if (diff != 0)
                        return diff;
                    return wa.word.compareTo(wb.word);
                }
            });

            it = v.iterator();
            while (it.hasNext()) {
                WordCount wc = (WordCount)it.next();
                out.append(Integer.toString(wc.ct)+" "+wc.word+"\n");
            }
        }

    }


    /**
     * Clears counters only; the slot parsers keep whatever internal state they hold.
     */
    void reset() {
        nWords = 0;
        nFreq = 0;
        wordLen=0;
        nSentence=0;
        nSyllables=0;
        inSentence=0;
        nHW=0;
        nHW2=0;
        nQuotes=0;
        nCaps=0;
        sentenceLen=0;
        fpCt = spCt = tpCt = 0;
        words = null;
        qWords = 0;
        slotWords[0] = slotWords[1] = slotWords[2] = 0;
        nQuestions = nExclamations = nSymbols = 0;
        nPronouns = 0;
        nNumbers = 0;
        nPara = 0;
        last = -2;
    }


    public double getAverageWordLength() {
        if (nWords == 0)
            return 0;
        return (double)wordLen / (double)nWords;
    }

    public double getAverageSyllables() {
        if (nWords == 0)
            return 0;
        return (double)nSyllables / (double)nWords;
    }

    public double getHardWords() {
        if (nWords == 0)
            return 0;
        return (double)nHW / (double)nWords;
    }

    public double getHardWords2() {
        if (nWords == 0)
            return 0;
        return (double)nHW2 / (double)nWords;
    }

    public double getMostFrequent() {
        if (nWords == 0)
            return 0;
        return (double)nFreq / (double)nWords;
    }

    public double getFP() {
        if (nWords == 0)
            return 0;
        return (double)fpCt / (double)nWords;
    }

    public double getSP() {
        if (nWords == 0)
            return 0;
        return (double)spCt / (double)nWords;
    }

    public double getTP() {
        if (nWords == 0)
            return 0;
        return (double)tpCt / (double)nWords;
    }

    public double getPronouns() {
        if (nWords == 0)
            return 0;
        return (double)nPronouns / (double)nWords;
    }

    public double getNumbers() {
        if (nWords == 0)
            return 0;
        return (double)nNumbers / (double)nWords;
    }

    public double getNameWords() {
        if (nWords == 0)
            return 0;
        return (double)nCaps / (double)nWords;
    }

    public double getNumWords() {
        return nWords;
    }

    /**
     * Average quoted words per quote pair: 30 quoted words and 6 quote marks give 30*2/6 = 10.
     */
    public double getQuoteWords() {
        if (nQuotes == 0)
            return 0;
        return qWords*2 / (double)nQuotes;
    }

    public double getNumSentences() {
        return nSentence;
    }

    public double getAverageSentenceLength() {
        if (nSentence == 0)
            return 0;
        return (double)sentenceLen / (double)nSentence;
    }

    public double getQuotes() {
        if (nSentence == 0)
            return 0;
        // Quote pairs per sentence: 8 quote marks over 20 sentences give 0.5*8/20 = 0.2.
        return .5*nQuotes/((double)nSentence);
    }

    public double getSymbolRatio() {
        if (nWords == 0)
            return 0;
        return (double)nSymbols / (double)nWords;
    }

    public double getExclamations() {
        if (nSentence == 0)
            return 0;
        // Returns a percentage, unlike most getters, which return fractions: 2 exclamations in 40
        // sentences give 5.0.
        return nExclamations * 100. / nSentence;
    }

    public double getQuestions() {
        if (nSentence == 0)
            return 0;
        return nQuestions * 100. / nSentence;
    }

    public double getFogIndex() {
        if (nWords == 0 || nSentence == 0)
            return 0;
        return 0.4*((double)nWords / nSentence + nHW * 100.0 / (double)nWords);
    }

    /**
     * index must be 0, 1 or 2. If pos is non-null, neg must be too, since doWord checks only
     * slotPos before using slotNeg.
     */
    public void setSlot(int index, HashSet pos, HashSet neg, PhraseParser lib) {
        slotPos[index] = pos;
        slotNeg[index] = neg;
        slotLib[index] = lib;
    }

    public double getSlot(int index) {
        if (nWords == 0)
            return 0;
        // The net score can be negative, so this ratio can be below zero.
        return (double)slotWords[index] / (double)nWords;
    }

    public double getFleschKincaid() {
        if (nWords == 0 || nSentence == 0)
            return 0;

        double avgSyllables = (double)nSyllables / nWords;
        double avgSentenceLen = (double)sentenceLen / nSentence;
        return 0.39*avgSentenceLen + 11.8*avgSyllables - 15.59;
    }

    /**
     * Average words per paragraph, where paragraphs are counted from line gaps in doWord.
     */
    public double getParagraphSize() {
        if (nWords == 0 || nPara == 0)
            return 0;
        else
            return ((double)nWords) / nPara;
    }

    public void collectWords(boolean b) {
        collectWords = b;
    }

    /**
     * Entries map words to AuxInteger counts; an empty iterator is returned if no words were
     * collected or after reset.
     */
    public Iterator getWords() {
        if (words == null)
            return new EmptyIterator();
        return words.entrySet().iterator();
    }

    /**
     * true if s consists only of digits, signs and number separators
     */
    public static boolean isNumber(String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!Character.isDigit(c) && c != '-' && c != '.' && c != ',' && c != '+')
                return false;
        }
        return true;
    }


    /**
     * Adds one to a slot's net score outside the word-set matching in doWord; the index is not
     * range-checked.
     */
    public void addSlotWord(int slot) {
        slotWords[slot]++;
    }
}
