/*
 * Unit tests pin down what TextUsable and ScriptingFriendlyTextUsable return from each of their
 * four constructors: no arguments, text only, text with a MIME type, and text with a MIME type and
 * charset. Both tests make the same checks on each object. The two classes agree on every accessor
 * except toString. TextUsable reports the fixed label "text", while the scripting-friendly class
 * reports the wrapped text itself.
 */
package webtool.packet;

import org.junit.Assert;
import org.junit.Test;

import webtool.mime.MIMEType;

public class TextUsableTest
{
    /**
     * Text, type and charset follow the constructor arguments, while toString, identifier and
     * reference display stay "text" for every constructor.
     */
    @Test public void testTextUsable() 
    {
        // With no arguments the text defaults to an empty string rather than null, the type to
        // TEXT_PLAIN and the charset to null.
        TextUsable t = new TextUsable();
        
        Assert.assertEquals("text", t.toString());
        Assert.assertEquals("", t.getText());
        Assert.assertEquals(MIMEType.TEXT_PLAIN, t.getType());
        Assert.assertEquals(null, t.getCharset());
        Assert.assertEquals("text", t.getIdentifier());
        // Compared with == rather than assertEquals, so getSpecific must hand back this same
        // instance; an equal copy would fail.
        Assert.assertTrue(t == t.getSpecific());
        // The reference's display string matches the identifier, not the text, so "alpha", "beta"
        // and "gamma" never appear in it.
        Assert.assertEquals("text", t.getReference().displayString());
        
        t = new TextUsable("alpha");
        
        Assert.assertEquals("text", t.toString());
        Assert.assertEquals("alpha", t.getText());
        Assert.assertEquals(MIMEType.TEXT_PLAIN, t.getType());
        Assert.assertEquals(null, t.getCharset());
        Assert.assertEquals("text", t.getIdentifier());
        Assert.assertTrue(t == t.getSpecific());
        Assert.assertEquals("text", t.getReference().displayString());
        
        // A text MIME type other than TEXT_PLAIN (EDIFACT is flagged as text) is kept exactly as
        // given, and it changes neither the identifier nor toString.
        t = new TextUsable("beta", MIMEType.APPLICATION_EDIFACT);
        
        Assert.assertEquals("text", t.toString());
        Assert.assertEquals("beta", t.getText());
        Assert.assertEquals(MIMEType.APPLICATION_EDIFACT, t.getType());
        Assert.assertEquals(null, t.getCharset());
        Assert.assertEquals("text", t.getIdentifier());
        Assert.assertTrue(t == t.getSpecific());
        Assert.assertEquals("text", t.getReference().displayString());
        
        // Only the three-argument form sets a charset; every shorter form leaves it null. The JSON
        // type here is stored unchanged, just like the types above.
        t = new TextUsable("gamma", MIMEType.APPLICATION_JSON, "UTF-8");
        
        Assert.assertEquals("text", t.toString());
        Assert.assertEquals("gamma", t.getText());
        Assert.assertEquals(MIMEType.APPLICATION_JSON, t.getType());
        Assert.assertEquals("UTF-8", t.getCharset());
        Assert.assertEquals("text", t.getIdentifier());
        Assert.assertTrue(t == t.getSpecific());
        Assert.assertEquals("text", t.getReference().displayString());
    }
    
    /**
     * Same inputs and checks as above, so the only differing assertions are the toString lines.
     */
    @Test public void testScriptingFriendlyTextUsable()
    {
        ScriptingFriendlyTextUsable t = new ScriptingFriendlyTextUsable();
        
        // toString returns the text, so the no-argument object prints as the empty default, not
        // "text".
        Assert.assertEquals("", t.toString());
        Assert.assertEquals("", t.getText());
        Assert.assertEquals(MIMEType.TEXT_PLAIN, t.getType());
        Assert.assertEquals(null, t.getCharset());
        Assert.assertEquals("text", t.getIdentifier());
        Assert.assertTrue(t == t.getSpecific());
        Assert.assertEquals("text", t.getReference().displayString());
        
        t = new ScriptingFriendlyTextUsable("alpha");
        
        Assert.assertEquals("alpha", t.toString());
        Assert.assertEquals("alpha", t.getText());
        Assert.assertEquals(MIMEType.TEXT_PLAIN, t.getType());
        Assert.assertEquals(null, t.getCharset());
        Assert.assertEquals("text", t.getIdentifier());
        Assert.assertTrue(t == t.getSpecific());
        Assert.assertEquals("text", t.getReference().displayString());
        
        t = new ScriptingFriendlyTextUsable("beta", MIMEType.APPLICATION_EDIFACT);
        
        Assert.assertEquals("beta", t.toString());
        Assert.assertEquals("beta", t.getText());
        Assert.assertEquals(MIMEType.APPLICATION_EDIFACT, t.getType());
        Assert.assertEquals(null, t.getCharset());
        Assert.assertEquals("text", t.getIdentifier());
        Assert.assertTrue(t == t.getSpecific());
        Assert.assertEquals("text", t.getReference().displayString());
        
        t = new ScriptingFriendlyTextUsable("gamma", MIMEType.APPLICATION_JSON, "UTF-8");
        
        // Identifier and reference still read "text" even though toString now yields "gamma".
        Assert.assertEquals("gamma", t.toString());
        Assert.assertEquals("gamma", t.getText());
        Assert.assertEquals(MIMEType.APPLICATION_JSON, t.getType());
        Assert.assertEquals("UTF-8", t.getCharset());
        Assert.assertEquals("text", t.getIdentifier());
        Assert.assertTrue(t == t.getSpecific());
        Assert.assertEquals("text", t.getReference().displayString());
    }
}
