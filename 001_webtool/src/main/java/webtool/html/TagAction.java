package webtool.html;

import com.ellelia.html.HTMLUtil;
import com.ellelia.util.StringUtil;

import webtool.link.FormLink;
import webtool.link.FrameLink;
import webtool.link.LinkType;
import webtool.link.OtherLink;

/**
 * Base for handlers that pull one attribute value out of a tag's text and pass it to action().
 * Only the first occurrence of the attribute that is followed by '=' is reported.
 */
public abstract class TagAction {
    /**
     * Offset in the scanned text of the first character of the last reported value, just past any
     * opening quote. A blank-value call for a missing attribute leaves it unchanged.
     */
    protected int index;
    
    protected abstract void action(String value, LinkType type)
    throws InterruptedException;
    
    /**
     * Entities are decoded only after the value has been cut out, so an encoded quote inside the
     * value never ends it.
     */
    protected void rawAction(String value, LinkType type)
    throws InterruptedException {
        value = HTMLUtil.processCharacterEntities(value);
        action(value, type);
    }
    
    /**
     * Defaults to OtherLink.type, so a missing attribute produces no call at all.
     */
    protected final void check(StringBuffer sb, int start, String attr)
    throws InterruptedException {
        check(sb, start, attr, OtherLink.type);
    }
    
    protected void check(StringBuffer sb, int start, String attr, LinkType type)
    throws InterruptedException {
        int attrStart=start;
        boolean found = false;
        
        //walk sequentially passed the found index
            while (true) {
                // A negative result means the attribute is not in the tag. The loop then ends and
                // only the form/frame fallback below can still run.
                attrStart = StringUtil.indexOfHTMLTokenIgnoreCase(sb, attrStart, attr);
                if (attrStart < 0) {
                    break;
                }
                //if the found attribute is followed by anything but zero or more white spaces and a '=
                //char, then this isn't it
                int i=attrStart;
                while (HTMLUtil.isValidWhitespace(sb.charAt(i))) i++;
                if (sb.charAt(i) != '=') {
                    continue;
                }
                i++;
                while (HTMLUtil.isValidWhitespace(sb.charAt(i))) i++;

                // parsing is a bit different depending on how the value is quoted.
                // if attribute values are quoted, use those to mark the beginning/end,
                // if not, then just parse till white space, a '>' char, or a double quote char.
                
                int endQuote;
                switch (sb.charAt(i)) {
                // update the index to point to the beginning of the value
                    case '"':
                        i++;
                        // An unclosed quote runs the value to the end of the buffer rather than
                        // failing.
                        for (endQuote = i; endQuote < sb.length() && sb.charAt(endQuote) != '"'; ++endQuote) {}
                        break;
                    case '\'':
                        i++;
                        for (endQuote = i; endQuote < sb.length() && sb.charAt(endQuote) != '\''; ++endQuote) {}
                        break;
                    default:
                        // if value is unquoted, then we'll need to start looking for the stop conditions on the next char
                        endQuote = i+1;
                        while (endQuote < sb.length() && sb.charAt(endQuote) != '"' && sb.charAt(endQuote) != '>'
                        && !HTMLUtil.isValidWhitespace(sb.charAt(endQuote))) 
                            ++endQuote;
                } // end switch
                // Set before rawAction so action() can read where the value starts.
                this.index = i;
                rawAction(sb.substring(i, endQuote), type);
                found = true;
                // Only the first real attribute match is handled.
                break;
            }
            
        // forms and frames still get processed, with a blank value, when the attribute is missing

        if (!found && (type instanceof FormLink || type instanceof FrameLink)) {
            rawAction("", type);
        }
    }
    
    /**
     * Same default as the StringBuffer overload: missing attributes are silently skipped.
     */
    protected final void check(String sb, int start, String attr)
    throws InterruptedException {
        check(sb, start, attr, OtherLink.type);
    }
    
    protected void check(String sb, int start, String attr, LinkType type)
    throws InterruptedException {
        int attrStart=start;
        boolean found = false;
        
        //walk sequentially passed the found index
            while (true) {
                attrStart = HTMLUtil.indexOfHTMLTokenIgnoreCase(sb, attrStart, attr);
                if (attrStart < 0) {
                    break;
                }
                //if the found attribute is followed by anything but zero or more white spaces and a '=
                //char, then this isn't it
                int i=attrStart;
                while (HTMLUtil.isValidWhitespace(sb.charAt(i)))
                    i++;
                if (sb.charAt(i) != '=') {
                    continue;
                }
                i++;
                while (HTMLUtil.isValidWhitespace(sb.charAt(i))) i++;

                // parsing is a bit different depending on how the value is quoted.
                // if attribute values are quoted, use those to mark the beginning/end,
                // if not, then just parse till white space, a '>' char, or a double quote char.
                
                int endQuote;
                switch (sb.charAt(i)) {
                // update the index to point to the beginning of the value
                    case '"':
                        i++;
                        for (endQuote = i; endQuote < sb.length() && sb.charAt(endQuote) != '"'; ++endQuote) {}
                        break;
                    case '\'':
                        i++;
                        for (endQuote = i; endQuote < sb.length() && sb.charAt(endQuote) != '\''; ++endQuote) {}
                        break;
                    default:
                        // if value is unquoted, then we'll need to start looking for the stop conditions on the next char
                        endQuote = i+1;
                        while (endQuote < sb.length() && sb.charAt(endQuote) != '"' && sb.charAt(endQuote) != '>'
                        && !HTMLUtil.isValidWhitespace(sb.charAt(endQuote))) 
                            ++endQuote;
                } // end switch
                this.index = i;
                // Unlike the StringBuffer overload, this one trims the value before decoding, so
                // quoted padding is dropped here but kept there.
                rawAction(sb.substring(i, endQuote).trim(), type);
                found = true;
                break;
            }
            
        // forms and frames still get processed, with a blank value, when the attribute is missing

        if (!found && (type instanceof FormLink || type instanceof FrameLink)) {
            rawAction("", type);
        }
    }
    
    /**
     * Hook that does nothing by default. Subclasses override it.
     */
    protected void beginCheckingTag() {   }
}
