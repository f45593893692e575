package webtool.css.node;

import com.ellelia.java.javacc.Token;
import com.ellelia.net.LinedPartialURL;
import com.ellelia.net.PartialURL;

import java.net.MalformedURLException;

import webtool.css.CSSVisitor;

/**
 * Value node for a url(...) token; the accessors return the text between the parentheses without
 * quotes or padding spaces.
 */
public class URIValue extends Value {
    
    public URIValue(Token t) {
        super(t);
    }
    
    public void accept(CSSVisitor v) {
        v.visit(this);
    }
    
    public String getURLText() {
        return stripQuotes(text);
    }
    
    public PartialURL getURL() {
        try {
            // Returns null instead of throwing when the stripped text is not a valid URL; the
            // token's line number goes with the URL.
            return new LinedPartialURL(stripQuotes(text), lineNumber);
        }
        catch (MalformedURLException e) {
            return null;
        }
    }

    /**
     * Strip off quotation marks from between '(' and ')' in text.  Also
     * strip off whitespace.  If text has an unrecognized format, just
     * return an unmodified text.
     */
    public static String stripQuotes(String text) {
        // Example: url( "a.png" ) gives a.png. Text with no '(' is returned unchanged.
        int begin;
        int end;
        // scan for '('
        begin=text.indexOf('(', 0);
        if (begin<0) return text;

        // skip over ", and leading whitespace
        for (begin++;;begin++) {
            if (begin>=text.length()) return text;
            switch (text.charAt(begin)) {
            case '"':
            case '\'':
            case ' ':
                break;
            default:
                // Starts just before the last ')' and moves left past quotes and spaces, mirroring
                // the scan from '('.
                end = text.lastIndexOf(')')-1;
                if (end<begin-1) return text;
                // skip over ", and trailing whitespace
                for (;;end--) {
                    switch (text.charAt(end)) {
                    case '"':
                    case '\'':
                    case ' ':
                        // trailing quote or whitespace,
                        // retract the end bookmark
                        if (end<begin) return text;
                        break;
                    default:
                        return text.substring(begin, end+1);
                    }
                }
            }
            if (begin>text.length()) return text;
        }
    }
}
