/*
 * Detects links that a simulated script event creates by changing an anchor's href.
 * beforeEventSimulated records the href, and afterEventSimulated compares against it, so the two
 * calls must be made in that order for the same element. A changed, non-null href is reported to
 * LinkAction as a new A_HREF link.
 */
package webtool.html;

import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import webtool.ecmascript.interpret.AnchorTag;
import webtool.link.UserLink;

class JavaScriptEventLinkFinder {
        private static final String NL_HREF = "href"; 

        private String origLinkValue;

        void beforeEventSimulated(ESObject element) throws EcmaScriptException {
            origLinkValue = getLinkValue(element);
        }
        
        void afterEventSimulated(ESObject element, LinkAction links) throws EcmaScriptException, InterruptedException {
            String currentLinkValue = getLinkValue(element);
            if (currentLinkValue != null && !currentLinkValue.equals(origLinkValue)) {
                links.beginLink();
                links.rawAction(currentLinkValue, UserLink.A_HREF);
            }
        }

        /**
         * Returns null for elements that are not AnchorTag and for href values that are not
         * strings, so those are never reported.
         */
        private static String getLinkValue(ESObject element) throws EcmaScriptException {
            String ret = null;
            
            if (element instanceof AnchorTag) {
                ESValue href = ((AnchorTag)element).getProperty(NL_HREF);
                if (href instanceof ESString) {
                    ret = href.toString();
                }
            } 
            return ret;
        }
    }
