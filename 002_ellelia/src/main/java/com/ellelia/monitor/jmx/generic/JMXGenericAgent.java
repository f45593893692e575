/*
 * Connects to a remote JMX MBean server over RMI, reads numeric MBean attribute values into
 * monitor output, and builds a Swing tree for browsing the MBeans. init must run before collect or
 * getBrowseView, because both use the connection it stores. collect walks the selected attributes
 * and turns each value into a CounterValue. getBrowseView groups every MBean name by its domain
 * and splits the rest of the name into tree levels. It keeps only MBeans with at least one numeric
 * attribute and caches the tree in browseView.
 */
package com.ellelia.monitor.jmx.generic;

import com.ellelia.file.FileUtil;
import com.ellelia.monitor.MonitorConstants;
import com.ellelia.monitor.MonitorException;
import com.ellelia.monitor.jmx.JMXAgent;
import com.ellelia.monitor.jmx.MBeanAttribute;
import com.ellelia.monitor.jmx.MBeanAttributeContainer;
import com.ellelia.monitor.output.CounterValue;
import com.ellelia.monitor.output.MonitorOutput;
import com.ellelia.monitor.view.MonitorProgress;
import com.ellelia.simulator.logger.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

public class JMXGenericAgent extends JMXAgent
{
  /**
   * Set by init and used by collect, getBrowseView and getAttributes; it stays null until an init
   * succeeds.
   */
  protected MBeanServerConnection connection;
  /**
   * Kept so that a later init can close the previous connector before it opens a new one.
   */
  private JMXConnector connector;
  
  public JMXGenericAgent()
  {
     
  }
  
  
  public void init() throws MonitorException
  {
      try
      {          
          String NL_URL = "service:jmx:rmi://" + host +"/jndi/rmi://"+ host +":"+port+"/jmxrmi";
   
          JMXServiceURL serviceUrl = new JMXServiceURL(NL_URL);
          // Closes the connector from an earlier init so that repeated inits replace the
          // connection instead of stacking connectors.
          FileUtil.close(connector);
          connector = JMXConnectorFactory.connect(serviceUrl);
          connection = connector.getMBeanServerConnection();  
          // State 1 marks a working connection; state 3 is the error state used here and in
          // collect.
          state = 1;
      } catch(Exception e)
      {
          state = 3;
          stateDetails = e.getMessage();
      }
  }
  
  
  /**
   * Adds at most one CounterValue per selected attribute. If the attribute's name is not listed in
   * its MBean's metadata, nothing is added for it.
   */
  public MonitorOutput collect()
  {
      MonitorOutput output = new MonitorOutput(); 
      if (selectedAttributes.getAttributes().size() > 0 )
      {     
          Iterator i = selectedAttributes.getAttributes().iterator();
          while (i.hasNext())
          {
             MBeanAttribute attrib = (MBeanAttribute)i.next();
             CounterValue cv = new CounterValue();
             try                   
             {
                // The MBean metadata is fetched again for every attribute on every collect, so a
                // renamed or removed attribute shows up at once.
                ObjectName on = new ObjectName(attrib.getObjectName());
                MBeanInfo info = connection.getMBeanInfo(on);
                MBeanAttributeInfo[] attribs = info.getAttributes();
                for(int index = 0; index < attribs.length; index ++)
                {
                   MBeanAttributeInfo attribInfo = attribs[index];
                   if (attribInfo.getName().equals(attrib.getName()))
                   {
                     Object attrValue = connection.getAttribute(on, attribInfo.getName());
                     // Try to convert to integer or double
                     try {
                        cv = new CounterValue(Integer.parseInt(String.valueOf(attrValue)));
                     } catch(NumberFormatException e1)
                     {
                        try {
                           cv = new CounterValue(Double.parseDouble(String.valueOf(attrValue)));
                        } catch(NumberFormatException e2)
                        {
                           cv = new CounterValue(0L);
                        }      
                      }
                     cv.setID(attrib.getPathAsString());
                     cv.setTitle(attrib.getName());
                     output.addValue(cv);
                     // Stops at the first metadata entry whose name matches.
                     break;
                   }
                }
             }             
             catch(Exception e)
             {
                 // A bad object name or a lost connection still yields an entry, valued 0.0 and
                 // carrying the exception class and message. setState then marks the agent as
                 // failed, but the loop goes on with the remaining attributes.
                 cv = new CounterValue(0.0);
                 cv.setErrorDesc(e.getClass().getName()+": "+e.getMessage());
                 cv.setID(attrib.getPathAsString());
                 cv.setTitle(attrib.getName());
                 output.addValue(cv);
                 setState(3, e.getMessage());
             }
          }
      
      }
      // Sorting happens only after every value has been added, and the output takes the agent's
      // name as its ID.
      sort(output);      
      output.setID(name);                              
      return output;      
  }

  
  /**
   * Rebuilds the tree when none is cached or reset is true, and otherwise returns the cached tree.
   * Progress goes to mp as 0/0 at the start, part/total after each category, and 100/100 in
   * finally, so the bar finishes even on error. On error the exception is logged and whatever was
   * built so far is shown.
   */
  public JComponent getBrowseView(MonitorProgress mp, boolean reset)
  {
    if ((browseView == null) || (browseView != null && reset))
    {      
      MBeanAttributeContainer rootAttrib = new MBeanAttributeContainer();
      rootAttrib.setName(MonitorConstants.get("root"));
      DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(rootAttrib);
      try
      {      
          mp.currentProgress(0,0);
          
          // Fetch the MBeans
          QueryExp qe = null;
          // A null name pattern and a null query match every registered MBean.
          Set set = connection.queryNames(null, qe);
          HashMap<String, Vector<ObjectName>> categoryMap = new HashMap<String, Vector<ObjectName>>();
          Iterator i = set.iterator();
          while (i.hasNext())
          {          
             Object o = i.next();
             ObjectName on = (ObjectName)o;
             // For example "java.lang:type=Memory" falls into category "java.lang".
             String category = getCategory(on.toString()); 
             
             
             // Collects the names per category so that each category node is built in a single
             // pass below.
             if (categoryMap.get(category) != null)
             {
                 Vector<ObjectName> categoryEntries = categoryMap.get(category);
                 categoryEntries.add(on);
             } else
             {
                 Vector<ObjectName> categoryEntries = new Vector<ObjectName>();
                 categoryEntries.add(on);
                 categoryMap.put(category, categoryEntries);
             }              
          }     
          
          // Add the MBeans grouped by categories     
          int part = 0;
          int total = categoryMap.size();          
          Iterator<Map.Entry<String,Vector<ObjectName>>> iterator = categoryMap.entrySet().iterator(); 
          while (iterator.hasNext()) 
          { 
             Map.Entry<String, Vector<ObjectName>> e = iterator.next();
             String categoryName = e.getKey();
             Vector<ObjectName> categoryObjects = e.getValue();
 
             MBeanAttributeContainer attribContainer = new MBeanAttributeContainer();
             attribContainer.setName(categoryName);
             
             // Create the category node
             MBeanAttributeContainer catAttribContainer = new MBeanAttributeContainer();
             catAttribContainer.setName(categoryName);
             DefaultMutableTreeNode catNode = new DefaultMutableTreeNode(catAttribContainer);
             
             Iterator j = categoryObjects.iterator();
             while(j.hasNext())
             {
                ObjectName on = (ObjectName)j.next();
                Vector<String> levelNames = parseObjectName(on);
                addObjectName(catNode, on, levelNames);
             } // while
             // A category is added only if at least one of its MBeans had numeric attributes.
             if (catNode.getChildCount() > 0 )
             {
               rootNode.add(catNode); 
             }
            
            // Display progress bar
            part ++;
            // Progress counts categories rather than MBeans, so a large category advances the bar
            // by only one step.
            mp.currentProgress(part, total);
          } // while
                     
      } catch(Exception e)
      {
         Log.root().error(MonitorConstants.get("unable.to.create.browse.view", new Object[] { e.getMessage()} ));
      }
      finally
      {          
         // End progress
         mp.currentProgress(100,100);
      }
      browseView = new JTree(rootNode);
      browseView.setRootVisible(true);
    }    
    return browseView;
  }

  
  /**
   * Splits the name on colons and commas and drops the first token, which is the domain. For
   * example "java.lang:type=MemoryPool,name=Eden" gives ["type=MemoryPool", "name=Eden"].
   */
  private Vector<String> parseObjectName(ObjectName on)
  {
      Vector<String> tokens = new Vector<String>(); 
      // Remove the category
      StringTokenizer stok = new StringTokenizer(on.toString(),":,");
      if (stok.hasMoreTokens())
      {
        stok.nextToken();
      }
      while (stok.hasMoreTokens())
      {
         tokens.add(stok.nextToken());
      }
      return tokens;
  }
  
  
  /**
   * Recursive: each call takes off the first level name. For ["type=MemoryPool", "name=Eden"], the
   * first call finds or creates a "type=MemoryPool" child and recurses with ["name=Eden"]. That
   * second call adds a leaf holding the attributes. levelNames must be non-empty on entry because
   * lastElement runs before the size check.
   */
  private void addObjectName(DefaultMutableTreeNode rootNode, ObjectName on, Vector<String> levelNames)
  {  
      DefaultMutableTreeNode leafNode = null;
      MBeanAttributeContainer ac = getAttributes(on);
      // Attributes are fetched again at every recursion level. The container is named after the
      // last level, because only the leaf keeps it.
      ac.setName(levelNames.lastElement());
      
      // MBeans without numeric attributes add no nodes at any level.
      if (levelNames.size() > 0 && ac.getAttributes().size() > 0)
      {
        String curName = levelNames.firstElement();
        levelNames.removeElementAt(0);
        
        if (levelNames.size() == 0)
        {
           // Leaf node
           if (ac.getAttributes().size() > 0)
           {
              leafNode = new DefaultMutableTreeNode(ac);      
              rootNode.add(leafNode);
           }
        } else
        { 
          // Find node or create it
          DefaultMutableTreeNode existingNode = findChildNode(rootNode, curName);
          if (existingNode != null)
          {
              leafNode = existingNode;
          } else
          {
              MBeanAttributeContainer newContainer = new MBeanAttributeContainer();
              newContainer.setName(curName);
              leafNode = new DefaultMutableTreeNode(newContainer);
          }          
          // Adding a child that already exists moves it to the end of its parent's children,
          // because DefaultMutableTreeNode.add first removes it from its old parent.
          rootNode.add(leafNode); 
          
          addObjectName(leafNode, on, levelNames);
        }
      }
  }
  
  
  /**
   * Keeps only attributes whose value text parses as an int or a double. A value that throws, such
   * as a null, skips just that attribute. An exception from getAttribute or getMBeanInfo ends the
   * scan and returns what was collected so far, which may be an empty container.
   */
  private MBeanAttributeContainer getAttributes(ObjectName on)
  {
      MBeanAttributeContainer attribContainer = new MBeanAttributeContainer();
      try                   
      {
         MBeanInfo info = connection.getMBeanInfo(on);
         
         MBeanAttributeInfo[] attribs = info.getAttributes();
         for(int index=0; index < attribs.length; index++)
         {
            MBeanAttributeInfo attribInfo = attribs[index];
            Object attrValue = connection.getAttribute(on, attribInfo.getName());
            try {
                Number value = null;
                try {
                   value = Integer.parseInt(attrValue.toString());
                } catch(NumberFormatException e1)
                {
                   try {
                     value = Double.parseDouble(attrValue.toString());
                   } catch(NumberFormatException e)
                   {
                   }
                }
                if (value != null)
                {      
                        MBeanAttribute attrib = new MBeanAttribute();
                        attrib.setName(attribInfo.getName());
                        attrib.setDesc(attribInfo.getDescription());
                        // The value is stored as the text of the parsed number, so "1e3" is stored
                        // as "1000.0".
                        attrib.setValue(value.toString());
                        attrib.setObjectName(on.toString());
                        attribContainer.addAttribute(attrib);
                }
            } catch(Exception e)
            {
            }
        } // for
      } catch(Exception e)
      {
      }
      return attribContainer;
  }
  
  
  /**
   * Linear search by container name that returns null if no child matches. Every child's user
   * object must be an MBeanAttributeContainer, or the cast fails.
   */
  private DefaultMutableTreeNode findChildNode(DefaultMutableTreeNode rootNode, String name)
  {
      DefaultMutableTreeNode node = null;
      for(int i=0; i < rootNode.getChildCount(); i++)
      {
          DefaultMutableTreeNode childNode = (DefaultMutableTreeNode)rootNode.getChildAt(i);
          MBeanAttributeContainer container = (MBeanAttributeContainer)childNode.getUserObject();
          if (container.getName().equals(name))              
          {
              node = childNode;
              break;
          }
      }
      
      return node;
  }
  
  
  /**
   * Returns the text before the first colon, which is the ObjectName domain.
   */
  private String getCategory(String objString)
  {
      StringTokenizer stok = new StringTokenizer(objString,":");
      return stok.nextToken();
  }
  
  
  /**
   * A standalone probe against localhost port 7744 that prints every MBean name and reads each
   * attribute. Unlike init, the first host part of this URL also carries the port.
   */
  public static void main(String[] args) throws Exception
  {      
      String NL_HOST = "localhost";
      int port = 7744;
          String NL_URL = "service:jmx:rmi://" + NL_HOST  +":"+port+"/jndi/rmi://"+ NL_HOST  +":"+port+"/jmxrmi";
          JMXServiceURL serviceUrl = new JMXServiceURL(NL_URL);
          JMXConnector connector = JMXConnectorFactory.connect(serviceUrl);
          MBeanServerConnection connection = connector.getMBeanServerConnection();  
       
      QueryExp qe = null;
      Set set = connection.queryNames(null, qe);
      Iterator i = set.iterator();
      while (i.hasNext())
      {
           
          Object o = i.next();
          System.out.println(o);          
          ObjectName on = (ObjectName)o;
          try                   
          {
              MBeanInfo info = connection.getMBeanInfo(on);
              MBeanAttributeInfo[] attribs = info.getAttributes();
              for(int index=0; index < attribs.length; index++)
              {
                 try {
                    MBeanAttributeInfo attribInfo = attribs[index];
                    Object attrValue = connection.getAttribute(on, attribInfo.getName());
                    Number value = null;
                    try {
                       value = Integer.parseInt(attrValue.toString());
                    } catch(NumberFormatException e)
                    {
                    }
                    
                    // Tries double only when the int parse failed.
                    if (value == null)
                    {
                       try {
                         value = Double.parseDouble(attrValue.toString());
                       } catch(NumberFormatException e)
                       {
                       }
                    }
                            
                 } catch(Exception e)
                 {
                 }
                 
             } // for
          } catch(Exception e)
          {
          }
      }    
  }
}
