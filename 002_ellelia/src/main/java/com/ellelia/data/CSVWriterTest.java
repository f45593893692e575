/*
 * Tests the CSV writers by overriding createWriter to return a StringWriter, so the output can be
 * read back from memory through getWriter. GenericCSVWriter is checked for field escaping and for
 * the name of its single file. ClassCSVWriter is checked for switching to the next mapped file
 * after finish.
 */
package com.ellelia.data;

import com.ellelia.test.TestCase;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Tests CSV writing to a file.
 */
public class CSVWriterTest extends TestCase {

  public CSVWriterTest(final String name) {
    super(name);
  }

  /**
   * Creates a single-file writer for parent_dir/myfile.csv with comma separators whose output
   * stays in memory.
   */
  private AbstractCSVWriter getWriter() throws Exception {
  	return new GenericCSVWriter(new File("parent_dir"), ".csv", ",", true, "myfile") {
  		protected Writer createWriter(File file) throws IOException {
  			return new StringWriter();
  		}
  	};
  }

  /**
   * The expected text shows the escaping rules: a field containing a comma or a newline is wrapped
   * in quotes, an embedded quote is doubled without wrapping, rows are joined by "\n", and no
   * newline is written after the last row.
   */
  public void testEscaping() throws Exception {
    AbstractCSVWriter writer = getWriter();
    writer.write("a,a");
    writer.write("b\"b");
    writer.newRow();
    writer.write("c,c");
    writer.write("d\"d");
    writer.write("f\nf");
    StringWriter sw = (StringWriter)writer.getWriter();
    StringBuffer buff = sw.getBuffer();
    assertEquals("\"a,a\",b\"\"b\n\"c,c\",d\"\"d,\"f\nf\"", buff.toString());
    writer.finish();
  }

  public void testCSVWriter() throws Exception {
    // Test writing multiple files, based on java class
    Map map = new TreeMap(new Comparator() {
      public int compare(Object o1, Object o2) {
        return o1.toString().compareTo(o2.toString());
      }
    });
    map.put(Object.class, "object");
    map.put(String.class, "string");
    AbstractCSVWriter writer = new ClassCSVWriter(new File("parent_dir"), ".csv", ",", true, map) {
    		protected Writer createWriter(File file) throws IOException {
    			return new StringWriter();
    		}
    	};
    assertEquals(new File("parent_dir/object.csv"), writer.getFile());
    writer.write("quux");
    writer.write("corge");
    writer.newRow();
    writer.write("grault");    
    writer.write("waldo");
    StringWriter sw = (StringWriter)writer.getWriter();
    StringBuffer buff = sw.getBuffer();
    assertEquals("quux,corge\ngrault,waldo", buff.toString());
    // resets output so "foo,bar...." is not appended to prev text
    writer.finish();
    
    // After finish the writer points at the second mapped file, and the expected text shows it
    // starts with empty output.
    assertEquals(new File("parent_dir/string.csv"), writer.getFile()); 
    writer.write("foo");
    writer.write("bar");
    writer.newRow();
    writer.write("baz");    
    writer.write("qux");
    sw = (StringWriter)writer.getWriter();
    buff = sw.getBuffer();
    assertEquals("foo,bar\nbaz,qux", buff.toString());
    
    // Test writing single file
    writer = getWriter();
    // A fresh single-file writer reports the name passed to its constructor, with the extension
    // appended.
    assertEquals(new File("parent_dir/myfile.csv"), writer.getFile());
    writer.write("aaa");
    writer.write("bbb");
    writer.newRow();
    writer.write("ccc");
    writer.write("ddd");
    sw = (StringWriter)writer.getWriter();
    buff = sw.getBuffer();
    assertEquals("aaa,bbb\nccc,ddd", buff.toString());
    writer.finish();	
  }  

  public static Test suite() {
    return new TestSuite(CSVWriterTest.class);
  }

  public static void main(String[] args) {
    start(CSVWriterTest.class, args);
  }
}
