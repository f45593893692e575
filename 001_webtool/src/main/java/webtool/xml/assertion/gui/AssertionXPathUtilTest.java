/*
 * Checks that splitting an XPath into chunks and appending them back one at a time rebuilds the
 * same string. After each append, the last step's name must come out without any prefix, index or
 * predicate.
 */
package webtool.xml.assertion.gui;

import java.util.List;

import org.junit.Assert;
import org.junit.Test;

public class AssertionXPathUtilTest {
    
    @Test
    public void testGetChunkElementNames() {
        String xpath  = "/root/alpha/beta[1]/*:gamma/*:delta[2]/@*:epsilon[namespace-uri(.)=\"ns1\"]";
        String elnames[] = new String[]{"root", "alpha", "beta", "gamma", "delta", "epsilon"};
        
        StringBuilder newxpath = new StringBuilder();
        List<String> chunks = AssertionXPathUtil.getElementChunks(xpath);
        
        int i = 0;
        // For example, after "/root/alpha/beta[1]" is built, getElementName must return "beta".
        for (String chunk : chunks) {
            AssertionXPathUtil.addChunk(newxpath, chunk);
            Assert.assertEquals(elnames[i++], AssertionXPathUtil.getElementName(newxpath.toString()));
        }
        
        // The chunks plus addChunk must reproduce every separator and predicate unchanged.
        Assert.assertEquals(xpath, newxpath.toString());
    }

}
