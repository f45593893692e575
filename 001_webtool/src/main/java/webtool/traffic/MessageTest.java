/*
 * Unit test checking that Message.getContentSize reports the byte length of plain string content
 * and of ByteStringWrapper content built from a string or from bytes, under the default, UTF-8 and
 * UTF-16 encodings. After each setContent, it also checks that setAlternateContentLength overrides
 * the reported size, and that the next setContent drops that override again.
 */
package webtool.traffic;

import com.ellelia.net.ByteStringWrapper;

import java.io.UnsupportedEncodingException;

import org.junit.Assert;
import org.junit.Test;

public class MessageTest {

    @Test
    public void testMessageLength() throws UnsupportedEncodingException {
        final String TEST_MSG = "352457857028879227465149303522415781739088169";
        Message msg = new Message();
        msg.setContent(TEST_MSG);
        Assert.assertEquals(TEST_MSG.getBytes().length, msg.getContentSize());
        // altSize is raised before each override, giving the values 3 to 11 across the three loop
        // passes, so no override repeats the one before it.
        int altSize = 2;
        for (String enc : new String[] { null, "UTF-8", "UTF-16" }) {
            // A null encoding means the platform default; Java's UTF-16 encoder writes a two-byte
            // byte order mark first, so that array is twice the character count plus two.
            byte[] byteData = enc != null ? TEST_MSG.getBytes(enc) : TEST_MSG.getBytes();
            altSize++;
            msg.setContent(new ByteStringWrapper(TEST_MSG, enc));
            Assert.assertEquals(byteData.length, msg.getContentSize());
            msg.setAlternateContentLength(altSize);
            Assert.assertEquals(altSize, msg.getContentSize());
            altSize++;
            msg.setContent(new ByteStringWrapper(byteData, enc));
            Assert.assertEquals(byteData.length, msg.getContentSize());
            msg.setAlternateContentLength(altSize);
            Assert.assertEquals(altSize, msg.getContentSize());
            altSize++;
            // Bytes wrapped with no encoding must still report their raw byte count.
            msg.setContent(new ByteStringWrapper(byteData, null));
            Assert.assertEquals(byteData.length, msg.getContentSize());
            msg.setAlternateContentLength(altSize);
            Assert.assertEquals(altSize, msg.getContentSize());
        }
    }
}
