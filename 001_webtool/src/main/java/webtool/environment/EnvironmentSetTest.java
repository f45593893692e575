/*
 * Builds one environment whose single variable holds the NonLatinChars characters, wraps it in an
 * EnvironmentSet, and checks every stream that getReferencedFiles yields. Each stream must be a
 * NamedByteArrayInputStream whose bytes, decoded with the charset EnvironmentFileUtil reports, are
 * non-empty, name that charset, and still contain the original characters.
 */
package webtool.environment;

import com.ellelia.test.TestCase;
import com.ellelia.util.NamedByteArrayInputStream;
import com.ellelia.util.StringUtil;

import java.util.Iterator;
import java.util.Vector;

import webtool.environment.file.EnvironmentFileUtil;

public class EnvironmentSetTest extends TestCase{

	public EnvironmentSetTest(String name) {
		super(name);
	}
				
	private final String NonLatinChars = "\u0710\u1200";
	
	public void testGetReferencedFilesEncoding() throws Exception {
		Vector envs = new Vector();
		Environment env = new Environment("env1", null);
		EnvironmentVariable var = new EnvironmentVariable("var1", NonLatinChars);
		env.addVariable(var);
		envs.add(env);
		EnvironmentSet set = new EnvironmentSet(envs);
		Iterator files = set.getReferencedFiles();
		
		while (files.hasNext()){
			Object fileStreamObj = files.next();
			assertTrue(fileStreamObj instanceof NamedByteArrayInputStream);
			NamedByteArrayInputStream fileStream = (NamedByteArrayInputStream)fileStreamObj;
			// The buffer is sized from available() before reading, and the loop reads one byte at
			// a time until available() reaches zero.
			byte[] bytesOfFile = new byte[fileStream.available()];

			int i = 0;
			while (fileStream.available() > 0){
				bytesOfFile[i] = (byte) fileStream.read();
				i++;
			}
			// Decoding uses the same charset the content is expected to declare, so the characters
			// survive only if the stream was written in that charset.
			String xmlContent = new String(bytesOfFile, EnvironmentFileUtil.getCharsetString());
			assertTrue("xml content was empty", StringUtil.hasContent(xmlContent));
			assertTrue("Charset not specified in xml ",xmlContent.contains(EnvironmentFileUtil.getCharsetString()));
			assertTrue("Incorrect encoding used in stream",xmlContent.contains(NonLatinChars));					
		}
	}
}
