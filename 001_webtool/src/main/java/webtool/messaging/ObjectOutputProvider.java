/*
 * Lets a tool hand objects to receiver tools: only ObjectOutputReceiver instances are accepted as
 * outputs, and the candidate list offered is narrowed to receiver classes not in the exclusion
 * list. Receivers are refreshed whenever they are attached. The provider's name and optional menu
 * name take part in equality and are saved through a versioned stream format; reading accepts
 * versions 1 to 3, while writing always produces version 3.
 */
package webtool.messaging;

import com.ellelia.file.ClassDescriptor;
import com.ellelia.file.FileUtil;
import com.ellelia.tool.DualNameOutputProvider;
import com.ellelia.tool.ObjectOutputReceiver;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolOutputProvider;
import com.ellelia.util.Branch;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

public class ObjectOutputProvider
    extends ToolOutputProvider
    implements DualNameOutputProvider, ParasoftExternalizable,
               RelocatableBranch
{
   /**
    * Written by writeExternal; readExternal still understands versions 1 and 2.
    */
   private static final int VERSION = 3;

   protected String name = "";

   protected String menuName;

   /**
    * Checked with Vector.contains, so only the exact class is excluded; a subclass of an excluded
    * class is still offered.
    */
   protected Vector<Class<?>> excludedTools = new Vector<Class<?>>();

   public ObjectOutputProvider()
   {
      super();
   }

   public ObjectOutputProvider(String name, Branch parent)
   {
      this(name, null, parent);
   }

   public ObjectOutputProvider(String name, String menuName, Branch parent)
   {
      super();
      this.setOutputProviderName(name);
      this.menuName = menuName;
      this.setParentBranch(parent);
   }

   @Override
   public String getOutputProviderName()
   {
      return name;
   }

   public void setOutputProviderName(String name)
   {
      this.name = name;
   }

   public void setOutputProviderMenuName(String menuName)
   {
      this.menuName = menuName;
   }

   /**
    * Example: a menu name of null or "" with name "Out" yields "Out".
    */
   public String getOutputProviderMenuName()
   {
      if (menuName != null && menuName.length() != 0) return menuName;
      else return name;
   }

   public void addExcludedTool(Class<?> cls)
   {
      this.excludedTools.add(cls);
   }

   @Override
   public void addOutput(RelocatableBranch output)
   {
      // The superclass adds the output first, then receivers are refreshed; outputs of other types
      // are added without a refresh.
      super.addOutput(output);

      if (output instanceof ObjectOutputReceiver)
      {
         ((ObjectOutputReceiver) output).refresh();
      }
   }


   @Override
   public void addOutput(RelocatableBranch output, int index)
   {
      super.addOutput(output, index);

      if (output instanceof ObjectOutputReceiver)
      {
         ((ObjectOutputReceiver) output).refresh();
      }
   }


   @Override
   public boolean isValidOutput(Object output)
   {
      if (output instanceof ObjectOutputReceiver)
      {
         return true;
      }
      else
      {
         return false;
      }
   }


   @Override
   public Iterator<?> getPossibleOutputs(Vector<?> currentOutputs)
   {
      // Entries that are not ClassDescriptor instances are dropped, as are descriptors of
      // non-receiver classes.
      Iterator<?> itr = super.getPossibleOutputs(currentOutputs);
      Vector<Object> vec = new Vector<Object>();

      while (itr.hasNext())
      {
         Object obj = itr.next();
         if (obj instanceof ClassDescriptor)
         {
            Class<?> cls = ((ClassDescriptor) obj).getDescribedClass();
            if (ObjectOutputReceiver.class.isAssignableFrom(cls)
                  && (!excludedTools.contains(cls)))
            {
               vec.add(obj);
            }
         }
      }

      return vec.iterator();
   }

   @Override
   public boolean equals(Object obj)
   {
      // The superclass's equality must hold before name and menu name are compared.
      if (!super.equals(obj))
      {
         return false;
      }
      if (obj == this)
      {
         return true;
      }
      if (!(obj instanceof ObjectOutputProvider))
      {
         return false;
      }
      ObjectOutputProvider other = (ObjectOutputProvider) obj;

      if (name.equals(other.name)
            && StringUtil.equals(menuName, other.menuName))
      {
         return true;
      }

      return false;
   }


   @Override
   public int hashCode()
   {
      // Uses only the name, which equal providers always share.
      return name.hashCode();
   }


   @Override
   public void readExternal(SerializationInput in)
      throws IOException, ClassNotFoundException
   {
      int version;
      int i;
      Tool tool;
      int size;

      // Existing outputs are cleared so tools read from a version 1 stream replace them rather
      // than pile up.
      removeOutputs();

      version = in.readIntVersion();
      // Version 1 streams carry no superclass data.
      if (version > 1)
      {
         super.readExternal(in);
      }

      switch (version)
      {
         case 3:
            // Version 3 adds the menu name ahead of the name, so the same name read as version 2
            // follows.
            menuName = FileUtil.readUTF(in, "menuName"); // fall through is ok
         case 2:
            name = in.readUTF("name");
            break;
         case 1:
            name = in.readUTF("name");

            size = in.readInt("toolsSize");

            // A stored size of -1 means no tools were saved.
            if (size != -1)
            {
               for (i = 0; i < size; i++)
               {
                  tool = Tool.readFrom(in, this);
                  // Calls the superclass directly, so receivers are not refreshed while the stream
                  // is still being read.
                  super.addOutput(tool);
               }
            }

            break;
         default:
            throw new UnsupportedVersion(version);
      }
   }


   @Override
   public void writeExternal(SerializationOutput out)
      throws IOException
   {
      // The order here (version, superclass data, menu name, name) must match the version 3 path
      // of readExternal.
      out.writeIntVersion(VERSION);
      super.writeExternal(out);
      FileUtil.writeUTF(out, menuName, "menuName");
      out.writeUTF(name, "name");
   }
}
