/*
 * Searches text for one or more configured terms, either as literal substrings (optionally
 * case-insensitive and optionally whole-word) or as regular expressions, and reports each hit or
 * each miss to a SearchToolContext. doSearch drives the work: it iterates the selected search
 * terms, locates occurrences through indexOf/doWordSearch or getRegexMatches, and computes line
 * numbers with getLineNumber. Settings such as ignoreCase, regex, displayWhenFound and the
 * per-term message and whole-word maps are shared state read during every search.
 * readExternal/writeExternal persist those settings in a versioned layout, and readFrom/writeOn
 * wrap that layout with a class-name header so the right class is rebuilt on load.
 */
package webtool.tool;

import com.ellelia.regex.BadRegExException;
import com.ellelia.regex.RegularExpression;
import com.ellelia.tool.BatchContext;
import com.ellelia.util.Branch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

import webtool.app.WebtoolConstants;
import webtool.data.MultiValue;
import webtool.data.StringCollectionValue;
import webtool.data.TestValue;

public class TextSearcher {
    /**
     * Highest layout version readExternal accepts; writeExternal always writes this version, so
     * the two must be kept in step when fields are added.
     */
    private static final int VERSION = 4;
    public static final String STR_DEFAULT_OUTPUT_MESSAGE = 
    	WebtoolConstants.get("default.output.message");
    public static final String STR_DEFAULT_FAILURE_MESSAGE = 
    	WebtoolConstants.get("search.string.not.found");

    /** the user's search terms (single value or MultiValue-parameterized) */
    private MultiValue searchTerms;    
    
    /** if set, do a case insensitive search */
    private boolean ignoreCase;
    
    /** if set, search pattern is treated as a regex */
    private boolean regex;
    
    /** if set, output message is displayed only for 1st search hit */
    private boolean onlyReportFirstOccurrance;
    
    /** 
     * Determines whether the output message should be displayed when
     * the search term is found. Otherwise a message should be displayed when
     * the string is not found.
     */
    private boolean displayWhenFound = true;
    
    /** 
     * The message to display if the search term is found in the text. Can use
     * %0 as a stand-in for the search term.
     */
    private Vector<String> messages;
    
    /**
     * Maps each search phrase to its message. In regex mode %0 is for the
     * regex match and %1 is for the search term; otherwise %0 is for the
     * search term.
     */
    private HashMap<String, String> messageAssociations;
    
    /**
     * Maps a search term to a whole-word flag; consulted only in the literal (non-regex) branch of
     * doSearch, and a missing or null entry means false.
     */
    private HashMap<String, Boolean> treatAsWord;
    
    /**
     * Only stored, serialized and exposed through its getter and setter in this class; no search
     * logic reads it.
     */
    private boolean applyCurrentMessageToAll;
    
    /**
     * Constructs a TextSearcher.
     */
    public TextSearcher() {
        // Starts with an empty string collection, so a fresh searcher yields no terms and doSearch
        // returns true without reporting anything.
        searchTerms = new MultiValue(new StringCollectionValue());
        
        messages = new Vector<>();
        // Element 0 is the default output message; setDefaultOutputMessage overwrites this slot.
        messages.add(STR_DEFAULT_OUTPUT_MESSAGE);
        messageAssociations = new HashMap<>();
        treatAsWord = new HashMap<>();
    }

    /** 
     *  If the search terms contain a valid test value string, search the given
     *  string content for that term, respecting the other search settings, such
     *  as the case-sensitivity and regular expression settings.
     */
    public boolean doSearch(String content, SearchToolContext context) {
        // Becomes false once any reportMatch call returns true; the non-short-circuit & below
        // keeps calling reportMatch for later hits even after that.
        boolean success = true;
        boolean isFirstOccurrance;
        for (Iterator<String> it = getSearchTerms(context); it.hasNext();) {
            String searchTerm = it.next();
            // Reset per term so onlyReportFirstOccurrance limits reports per term, not across all
            // terms.
            isFirstOccurrance = true;
            // Ignore empty search terms.
            if (searchTerm.length() < 1)
                continue;
            String match = null;
            boolean found = false;                
            if (isRegex()) {
                try {
                    MatchInfo info;
                    int i = 0;
                    // Collects every match up front; an empty vector means the term was not found.
                    Vector<MatchInfo> matches = getRegexMatches(searchTerm, content);
                    found = !matches.isEmpty();
                    for (Iterator<MatchInfo> matchesIt = matches.iterator(); matchesIt.hasNext();) {
                        info = matchesIt.next();
                        match = info.getMatch();
                        // When displayWhenFound is false, matches are only counted through found
                        // and nothing is reported here.
                        if (displayWhenFound) {                            
                            i = info.getStartIdx();                                
                            if (onlyReportFirstOccurrance() && !isFirstOccurrance) {
                                break;
                            }
                            success = success & !context.reportMatch(searchTerm, 
                                match, getLineNumber(content, i));
                            isFirstOccurrance = false;
                            i = i + match.length();
                        }
                    }
                }
                catch (BadRegExException e) {
                    // A bad pattern is reported and the loop moves on to the next term; found
                    // stays false, so with displayWhenFound false the term is also reported as
                    // missing below.
                    context.reportFatalError(e);
                }
            }
            else {
                // If we are ignoring case, then searching is a bit more
                // difficult because it is hard to calculate the actual
                // substring to report when searchTerm changes case.
                // Therefore, we find the matched substring in the response and
                // use that.
                int i = 0;                
                // indexOf returns -1 when no more occurrences exist (or either string is null),
                // which ends the loop via the i >= 0 test.
                while (i < content.length() && i >= 0) {
                    i = indexOf(content, searchTerm, i);
                    if (i != -1) {                        
                        
                        boolean isMatch;
                        // In whole-word mode an occurrence embedded in a larger word still
                        // advances i but does not count toward found.
                        if (treatTermAsWord(searchTerm)) {
                            isMatch = doWordSearch(content, searchTerm, i);
                        }
                        else {
                            isMatch = true;
                        }
                        found |= isMatch;
                        
                        // Taking the text from content rather than searchTerm reports the actual
                        // casing found, e.g. term "cat" matched case-insensitively in "The CAT"
                        // reports "CAT".
                        match = content.substring(i, i + searchTerm.length());
                        if (displayWhenFound && isMatch) {
                            if (onlyReportFirstOccurrance() && !isFirstOccurrance) {
                                break;
                            }
                            success = success & !context.reportMatch(searchTerm, 
                                match, getLineNumber(content, i));
                            isFirstOccurrance = false;
                        }
                        // Advancing by the term length skips overlapping occurrences: searching
                        // "aa" in "aaa" finds only index 0, then resumes at 2.
                        i += match.length();
                    }
                }
            }    
            
            // Miss reporting: when the caller wants to hear about absent terms, the term itself is
            // passed as the match with line -1 because there is no position.
            if (!displayWhenFound && !found) {
                success = success & !context.reportMatch(searchTerm, searchTerm, -1);
            }
        }
        return success;
    }
    
    /**
     * A StringCollectionValue yields its whole collection; any other selected value is evaluated
     * against the context and wrapped as a one-element list.
     */
    private Iterator<String> getSearchTerms(BatchContext context) {
        TestValue value = searchTerms.getSelectedTestValue();
        Collection<String> c = null;
        if (value instanceof StringCollectionValue) {
            c = ((StringCollectionValue) value).getCollection();
        }
        else {
            c = new Vector<>();
            c.add(value.getValue(context));
        }
        return c.iterator();
    }
    
    private int getLineNumber(String response, int index) {
        return StringUtil.numberOfOccurrences(response.substring(0, index), "\n") + 1;
    }
    
    /**
     * Uses search for the first hit and then find for each following one, recording the matched
     * text and its start offset; returns an empty vector when the first search fails.
     */
    private Vector<MatchInfo> getRegexMatches(String pattern, String body)
            throws BadRegExException {
        Vector<MatchInfo> matches = new Vector<>();
        RegularExpression regX= RegularExpression.create();
        regX.setPattern(pattern, ignoreCase);
        if (regX.search(body)) {
            MatchInfo info = new MatchInfo(regX.group(), regX.start());
            matches.add(info);
            while (regX.find()) {                
                info = new MatchInfo(regX.group(), regX.start());                
                matches.add(info);                
            }
            return matches;
        }
        return matches;
    }
    
    /**
     * Calls StringUtil.indexOfIgnoreCase or String.indexOf based on the
     * ignoreCase property.
     */
    public int indexOf(String whole, String piece, int index) {
        // Null input behaves like "not found", which makes the doSearch loop stop.
        if (piece == null || whole == null) {
            return -1;
        }
        if (ignoreCase) {
            return StringUtil.indexOfIgnoreCase(whole, piece, index);
        }
        else {
            return whole.indexOf(piece, index);
        }
    }
    
    /**
     * Replaces parameters in the message associated with the search string
     * with the search string and the match.
     */
    protected String createMessage(String s, String match, BatchContext context) {  
        // Parameterized terms have no per-term entries, so the shared default found or not-found
        // message is used; otherwise the message comes from messageAssociations for term s.
        String message = searchTerms.isParameterized() ? (
            displayWhenFound ? STR_DEFAULT_OUTPUT_MESSAGE : STR_DEFAULT_FAILURE_MESSAGE
            )
            : messageAssociations.get(s);            
        // Example: message "Found %0 for %1", term "a.c", match "abc" gives "Found abc for a.c";
        // in literal mode only %0 is replaced, with the term.
        if (regex) {
            String temp = StringUtil.replace(message, "%0", match);
            return StringUtil.replace(temp, "%1", s);
        }
        else {
            return StringUtil.replace(message, "%0", s);
        }
    }
    
    public MultiValue getSearchTerms() {
        return searchTerms;
    }
    
    public void setSearchTerms(Collection<String> searchTerms) {
        setSearchTerms(new MultiValue(new StringCollectionValue(searchTerms)));
    }
    
    public void setSearchTerms(MultiValue searchTerms) {
        // A null argument is replaced with an empty MultiValue so later calls on searchTerms need
        // no null checks.
        if (searchTerms == null)
            this.searchTerms = new MultiValue();
        else
            this.searchTerms = searchTerms;
    }
    
    public boolean isIgnoreCase() {
        return ignoreCase;
    }
    
    public void setIgnoreCase(boolean ignoreCase) {
        this.ignoreCase = ignoreCase;
    }    
    
    public void setDefaultOutputMessage(String outputMessage) {
        // Creates the list if a setter left it null, then either adds or overwrites slot 0 so the
        // default message always sits first.
        if (messages == null) {
            messages = new Vector<>();
        }
        if (messages.size() == 0) {
            messages.add(outputMessage);
        }
        else {
            messages.setElementAt(outputMessage, 0);
        }
    }
    
    public void setOutputMessages(Vector<String> messages) {
        this.messages = messages;    
    }
    
    public void setMessageAssociations(HashMap<String, String> associations) {
        this.messageAssociations = associations;
    }
    
    public Vector<String> getOutputMessages() {
        return messages;
    }
    
    public void setApplyMessageToAll(boolean value) {
        applyCurrentMessageToAll = value;
    }
    
    public boolean getApplyMessageToAll() {
    	return applyCurrentMessageToAll;
    }
    
    public HashMap<String, String> getMessageAssociations() {
        return messageAssociations;
    }
    
    
    public boolean isRegex() {
        return regex;
    }
    
    public void setRegex(boolean regex) {
        this.regex = regex;
    }
    
    public boolean onlyReportFirstOccurrance() {
        return onlyReportFirstOccurrance;
    }
    
    public void setOnlyReportFirstOccurrance(boolean firstOccurance) {
        this.onlyReportFirstOccurrance = firstOccurance;
    }
    
    public boolean getDisplayWhenFound() {
        return displayWhenFound;
    }
    
    public void setDisplayWhenFound(boolean displayWhenFound) {
        this.displayWhenFound = displayWhenFound;
    }
    
    public boolean isParameterized() {
        return searchTerms.isParameterized();
    }
    
    /**
     * Must read fields in exactly the order writeExternal writes them; any other version number
     * raises UnsupportedVersion.
     */
    public void readExternal(SerializationInput in, Branch parentBranch) 
            throws IOException, ClassNotFoundException {
        int version = in.readByteVersion();
        if (version >= 1 && version <= VERSION) {
            // All three collections are rebuilt, so nothing from the object's earlier state
            // survives a load.
            messages = new Vector<>();
            messageAssociations = new HashMap<>();
            treatAsWord = new HashMap<>();
            // Newer versions fall through to read the fields older versions also stored.
            switch (version) {
                case 4: 
                    // Version 4 stores messages, associations and word flags as named lists, each
                    // item preceded by prepareForListItem.
                    in.readUTF("message", messages);
                    
                    int size = in.startList("messageAssociation");
                    
                    String key;
                    String value;
                    for (int i = 0; i < size; i++) {
                        in.prepareForListItem();
                        key = in.readUTF("key");
                        value = in.readUTF("value");
                        messageAssociations.put(key, value);
                    }
                    in.endList();
                    
                    //treatAsWord
                    size = in.startList("treatAsWord");
                    boolean boolValue;
                    for (int i = 0; i < size; i++) {
                        in.prepareForListItem();
                        key = in.readUTF("key");
                        boolValue = in.readBoolean("value");
                        treatAsWord.put(key, boolValue);
                    }
                    in.endList();
                case 3:
                    // Version 3 stored the same three collections as counted sequences; version 4
                    // already read them as lists and must skip this block.
                    if (version < 4) {
                        int mSize = in.readInt("messagesSize");
                        for (int i = 0; i < mSize; i++) {
                            messages.add(in.readUTF("message"));
                        }
                        int mASize = in.readInt("messageAssociationsSize");
                        for (int i = 0; i < mASize; i++) {
                            key = in.readUTF("key");
                            value = in.readUTF("value");
                            messageAssociations.put(key, value);
                        }
                        int tASize = in.readInt("treatAsWordSize");
                        for (int i = 0; i < tASize; i++) {
                            key = in.readUTF("key");
                            boolValue = in.readBoolean("value");
                            treatAsWord.put(key, new Boolean(boolValue));
                        }
                    }
                    // Present from version 3 onward; older data leaves it at its prior value until
                    // the version < 3 block below sets it.
                    applyCurrentMessageToAll = in.readBoolean("applyCurrentMessageToAll");
                case 2:
                    // Present from version 2 onward; version 1 data leaves this flag unchanged.
                    onlyReportFirstOccurrance = in.readBoolean("onlyReportFirstOccurrance");
                case 1:
            }
            // Search terms follow the version-specific fields in every version.
            searchTerms = MultiValue.readFrom(in, parentBranch);
            // Versions 1 and 2 stored one default message as a second MultiValue; it becomes the
            // only message and is assigned to every stored term, with whole-word off for each.
            if (version < 3)
            {
               messages = new Vector<>();
               messageAssociations = new HashMap<>();
               treatAsWord = new HashMap<>();
               String defaultMessage = MultiValue.readFrom(in, parentBranch).getFixedValue();
               messages.add(defaultMessage);
               TestValue storedTerms = searchTerms.getFixedTestValue();
               // Only a fixed StringCollectionValue gives per-term keys; otherwise the association
               // and word maps stay empty.
               if (storedTerms != null && storedTerms instanceof StringCollectionValue) {
                  Collection<String> set = ((StringCollectionValue) storedTerms).getCollection();
                  for (String key : set) 
                  {
                     messageAssociations.put(key, defaultMessage);
                     
                     //set each of these to false initially
                     treatAsWord.put(key, new Boolean(false));
                  }
               }
               applyCurrentMessageToAll = false;
            }
            ignoreCase = in.readBoolean("ignoreCase");
            regex = in.readBoolean("regex");
            // Read with true as the extra argument, mirroring the matching writeBoolean call in
            // writeExternal.
            displayWhenFound = in.readBoolean("displayWhenFound", true);
        }
        else {
            throw new UnsupportedVersion(version);
        }
    }
    
    public void writeExternal(SerializationOutput out) throws IOException { 
        // Layout written: messages, association list, word-flag list, applyCurrentMessageToAll,
        // onlyReportFirstOccurrance, search terms, ignoreCase, regex, displayWhenFound.
        out.writeByteVersion(VERSION);
        out.writeUTF(messages, "message");
        
        String key;
        String value;
        // The list size is written before the items, so null messages are counted out first to
        // keep the declared size equal to the items written.
        int associationCount = 0;
        for (String message : messageAssociations.values()) {
            if (message != null) {
                associationCount++;
            }
        }
        out.startList("messageAssociation", associationCount);
        for (Map.Entry<String, String> entry : messageAssociations.entrySet()) {
            key = entry.getKey();
            value = entry.getValue();
            // Entries with a null message get no list item and are not counted in the list
            // size.
            if (value != null) {
                out.prepareForListItem();
                out.writeUTF(key, "key");
                out.writeUTF(value, "value");
            }
        }
        out.endList();
        
        out.startList("treatAsWord", treatAsWord.size());
        for (Map.Entry<String, Boolean> entry : treatAsWord.entrySet()) {
            out.prepareForListItem();
            key = entry.getKey();
            out.writeUTF(key, "key");
            Boolean wholeWord = entry.getValue(); 
            // A null flag is written as false, matching how treatTermAsWord reads a null.
            out.writeBoolean(wholeWord != null ? wholeWord : false, "value");
        }
        out.endList();
        
        out.writeBoolean(applyCurrentMessageToAll, "applyCurrentMessageToAll");
        out.writeBoolean(onlyReportFirstOccurrance, "onlyReportFirstOccurrance");
        searchTerms.writeOn(out);
        out.writeBoolean(ignoreCase, "ignoreCase");
        out.writeBoolean(regex, "regex");
        
        out.writeBoolean(displayWhenFound, "displayWhenFound", true);
    }
    
    /**
     * Utility method that creates and reads an object from a SerializationInput.
     */
    public static TextSearcher readFrom(SerializationInput in, Branch parentBranch) 
            throws IOException, ClassNotFoundException {
        int version;
        TextSearcher searcher;
        String className;
        
        // The wrapper layout is its own version 1 and is separate from the VERSION of the inner
        // fields.
        in.startClass();
        //Version 1 just contains the name of the class to instantiate.
        version = in.readByteVersion();
        if (version == 1) {
            className = in.readClassName();
            try {
                // Rebuilds the class named in the stream through its no-argument constructor, so a
                // stored subclass comes back as that subclass; ClassNotFoundException from forName
                // propagates unchanged while the two reflection failures become IOExceptions.
                searcher = (TextSearcher) Class.forName(className).newInstance();
            }
            catch(InstantiationException e) {
                throw new IOException(e);
            }
            catch(IllegalAccessException e) {
                throw new java.io.IOException(e);
            }
            
            // Now, read the contents of the object
            searcher.readExternal(in, parentBranch);
            in.endClass();
            return searcher;
        }
        else {
            throw new UnsupportedVersion(version);
        }
    }
    
    /** Utility method that writes this object to the SerializationOutput. */
    public final void writeOn(SerializationOutput out) throws IOException {
        // Write the version and class name of this object.
        out.startClass(this);
        // Being final, this header layout is fixed for subclasses, which may still override
        // writeExternal to extend the body.
        out.writeByteVersion(1);
        out.writeClassName();
        writeExternal(out);
        out.endClass();
    }
    
    /**
     * Pairs a regex match's text with its start offset in the searched content, so doSearch can
     * compute the line number.
     */
    private class MatchInfo {
        String match;
        int startIdx;
        
        public MatchInfo(String match, int stIdx) {
            this.match = match;
            this.startIdx = stIdx;
        }
        
        public String getMatch() {
            return match;
        }
        
        public int getStartIdx() {
            return startIdx;
        }
    }
    
    
    
    
    
    /**
     * Returns false for terms that have no entry or a null entry.
     */
    private boolean treatTermAsWord(String term) {
        Boolean flag = treatAsWord.get(term);
        return flag != null ? flag : false;
    }
    
    private boolean doWordSearch(String content, String searchTerm, int i) {
        // At index 0 there is no preceding character, so the slice starts at the term itself.
        int charBefore = (i - 1) != -1 ? i - 1 : i;
        // Includes one character after the term when one exists; otherwise the slice ends with the
        // term.
        int charAfter = (i + searchTerm.length() + 1) <= content.length() 
            ? i + searchTerm.length() + 1 : i + searchTerm.length(); 
        String tempMatch = content.substring(charBefore, charAfter);
        // A \W is required only on the sides where a neighbouring character was included. Example:
        // content "a cat.", term "cat", i 2 gives slice " cat." and pattern \W\Qcat\E\W, which
        // matches; in "scatter" the neighbours are letters, so it fails.
        String regxp = new StringBuilder(
            charBefore == i ? "" : "\\W").append(
            Pattern.quote(ignoreCase ? searchTerm.toLowerCase() : searchTerm)).append(
            charAfter == i + searchTerm.length() + 1 ? "\\W" : "").toString();
         
        // Under ignoreCase both the slice and the quoted term are lowercased so the comparison
        // ignores case.
        return ignoreCase ? tempMatch.toLowerCase().matches(regxp) :
            tempMatch.matches(regxp);
    }
    
    public HashMap<String, Boolean> getTreatedAsWord() {
        return treatAsWord;
    }
    
    public void setTreatedAsWord(HashMap<String, Boolean> map)  {
        this.treatAsWord = map;
    }
}
