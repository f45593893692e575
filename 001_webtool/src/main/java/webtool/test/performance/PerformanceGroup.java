/*
 * Holds a group's id and name, stores them in versioned form, and fills in missing groups for a
 * suite. The recursive createPerformanceGroups walks the suite tree; each tool test whose group id
 * matches no group in the options gets a new group, with a fresh unique id and the test's name,
 * and is pointed at it. readFrom and writeOn wrap the fields in a class envelope (start, int
 * version 1, class name, fields, end), while readExternal checks its own byte version inside.
 */
package webtool.test.performance;

import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

import webtool.test.Test;
import webtool.test.TestSuite;
import webtool.test.ToolTest;

/**
 * A group of responders of a responder suite that share one performance profile. The
 * responders name their group by its id.
 */
public class PerformanceGroup implements ParasoftExternalizable
{
   private static final int VERSION = 1;

   private String _id;
   private String _name;

   public PerformanceGroup()
   {
   }

   public PerformanceGroup(String id, String name)
   {
      _id = id;
      _name = name;
   }

   public String getId()
   {
      return _id;
   }

   public String getName()
   {
      return _name;
   }

   public void setName(String name)
   {
      _name = name;
   }

   public String toString()
   {
      return _name;
   }

   /**
    * Gives each responder of the suite (the tool tests, at any depth) that has no group yet a
    * group of its own, named after it, in the suite's performance options.
    */
   public static void createPerformanceGroups(TestSuite suite)
   {
      TestSuitePerformanceOptions options = suite.getPerformanceOptions();
      // A suite without performance options gets no groups.
      if (options != null) {
         createPerformanceGroups(suite, options);
      }
   }

   private static void createPerformanceGroups(TestSuite suite, TestSuitePerformanceOptions options)
   {
      for (Test test : suite.getTests()) {
         if (test instanceof ToolTest) {
            ToolTest toolTest = (ToolTest) test;
            // A test whose id already names a group is left as it is.
            if (options.getGroupById(toolTest.getPerformanceGroupId()) == null) {
               PerformanceGroup group = new PerformanceGroup(options.getNewUniqueGroupId(), toolTest.getName());
               // The group is added to the options before the test is given its id.
               options.getGroups().add(group);
               toolTest.setPerformanceGroupId(group.getId());
            }
         } else if (test instanceof TestSuite) {
            // Nested suites get the top suite's options, so every group they create lands in that
            // one list.
            createPerformanceGroups((TestSuite) test, options);
         }
      }
   }

   public void readExternal(SerializationInput in)
   throws IOException, ClassNotFoundException
   {
      byte version = in.readByteVersion();
      if (version != VERSION) {
         // Only field version 1 is read; anything else fails before the id and name are read.
         throw new UnsupportedVersion(version);
      }
      _id = in.readUTF("id");
      _name = in.readUTF("name");
   }

   public void writeExternal(SerializationOutput out)
   throws IOException
   {
      out.writeByteVersion(VERSION);
      out.writeUTF(_id, "id");
      out.writeUTF(_name, "name");
   }

   public static PerformanceGroup readFrom(SerializationInput in)
   throws IOException, ClassNotFoundException
   {
      in.startClass();
      int tver = in.readIntVersion();
      // Only envelope version 1 is accepted.
      if (tver != 1) {
         throw new UnsupportedVersion(tver);
      }
      String name = in.readClassName();
      PerformanceGroup group;
      try {
         // The stored class name is instantiated through its no-argument constructor, so a
         // subclass written by writeOn comes back as that subclass; the two reflective failures
         // become an IOException with the same message.
         group = (PerformanceGroup) Class.forName(name).newInstance();
      }
      catch (InstantiationException e) {
         throw new IOException(e.getMessage());
      }
      catch (IllegalAccessException e) {
         throw new IOException(e.getMessage());
      }
      group.readExternal(in);
      in.endClass();
      return group;
   }

   public void writeOn(SerializationOutput out)
   throws IOException
   {
      out.startClass(this);
      // These steps must match readFrom: version, class name, fields, end.
      out.writeIntVersion(1);
      out.writeClassName();
      writeExternal(out);
      out.endClass();
   }
}
