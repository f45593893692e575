/*
 * Checks how DomToolUsable turns a parsed document back into text and bytes. Each test parses a
 * small XML string, wraps it, reads it back, and compares after stripping whitespace between tags,
 * so only content and declaration matter. It covers a UTF-8 declaration, a UTF-16 declaration and
 * no declaration, and also checks the default and explicit MIME type.
 */
package webtool.tool;

import com.ellelia.file.FileUtil;
import com.ellelia.xml.XMLUtil;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;

import org.junit.Assert;
import org.junit.Test;
import org.w3c.dom.Document;

import webtool.mime.MIMETypeUtil;

public class DomToolUsableTest
{

	@Test
	public void testGetInputStream() throws Exception
	{
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><child/></root>";
		Document doc = XMLUtil.buildDocument(new StringReader(xml));
		DomToolUsable usable = new DomToolUsable(doc);
		InputStream is = usable.getInputStream(null);
		byte[] bytes = FileUtil.getBytes(is);
		// 59 is the exact length of the 38-character declaration plus the 21-character body in
		// single-byte UTF-8, so the serialized output carries no added whitespace.
		Assert.assertEquals(59, bytes.length);
		Assert.assertEquals(xml, new String(bytes, "UTF-8").replaceAll(">\\s*<","><").trim());
		
		xml = "<?xml version=\"1.0\" encoding=\"UTF-16\"?><root><child/></root>";
		doc = XMLUtil.buildDocument(new StringReader(xml));
		usable = new DomToolUsable(doc);
		is = usable.getInputStream(null);
		bytes = FileUtil.getBytes(is);
		// 122 bytes equals the 60 characters of this declaration and body at two bytes each plus
		// two extra bytes, consistent with UTF-16 output that starts with a byte order mark.
		Assert.assertEquals(122, bytes.length);
		Assert.assertEquals(xml, new String(bytes, "UTF-16").replaceAll(">\\s*<","><").trim());

		xml = "<root><child/></root>";
		doc = XMLUtil.buildDocument(new StringReader(xml));
		usable = new DomToolUsable(doc);
		is = usable.getInputStream(null);
		bytes = FileUtil.getBytes(is);
		// A document parsed without a declaration still comes back with a UTF-8 declaration and
		// the same 59 bytes.
		Assert.assertEquals(59, bytes.length);
		Assert.assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><child/></root>", new String(bytes, "UTF-8").replaceAll(">\\s*<","><").trim());
	}

	@Test
	public void testGetReader() throws Exception
	{
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><child/></root>";
		Document doc = XMLUtil.buildDocument(new StringReader(xml));
		DomToolUsable usable = new DomToolUsable(doc);
		Reader reader = usable.getReader(null);
		Assert.assertEquals(xml, FileUtil.getContents(reader).replaceAll(">\\s*<","><").trim());

		xml = "<?xml version=\"1.0\" encoding=\"UTF-16\"?><root><child/></root>";
		doc = XMLUtil.buildDocument(new StringReader(xml));
		usable = new DomToolUsable(doc);
		reader = usable.getReader(null);
		// The reader yields characters, so the UTF-16 declaration appears as text with no encoding
		// applied.
		Assert.assertEquals(xml, FileUtil.getContents(reader).replaceAll(">\\s*<","><").trim());

		xml = "<root><child/></root>";
		doc = XMLUtil.buildDocument(new StringReader(xml));
		usable = new DomToolUsable(doc);
		reader = usable.getReader(null);
		Assert.assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><child/></root>", FileUtil.getContents(reader).replaceAll(">\\s*<","><").trim());
	}

	@Test
	public void testToString() throws Exception
	{
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><child/></root>";
		Document doc = XMLUtil.buildDocument(new StringReader(xml));
		DomToolUsable usable = new DomToolUsable(doc);
		Assert.assertEquals(xml, usable.toString().replaceAll(">\\s*<","><").trim());
	}
	
	@Test
	public void testGetType() throws Exception
	{
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><child/></root>";
		Document doc = XMLUtil.buildDocument(new StringReader(xml));
		DomToolUsable usable = new DomToolUsable(doc);
		// The one-argument constructor defaults to text/xml, and an explicit type passed to the
		// second constructor is kept.
		Assert.assertEquals("text/xml", usable.getType().getName());
		usable = new DomToolUsable(doc, MIMETypeUtil.getMimeType("application/xml"));
		Assert.assertEquals("application/xml", usable.getType().getName());
	}
	
}
