package webtool.tool;

import com.ellelia.api.Context;
import com.ellelia.app.App;
import com.ellelia.file.FileProvider;
import com.ellelia.file.FileUtil;
import com.ellelia.gui.ResultWindow;
import com.ellelia.gui.ToolControl;
import com.ellelia.help.WebBrowser;
import com.ellelia.net.URLUtil;
import com.ellelia.preferences.PreferencesDependentUtil;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.BatchUsable;
import com.ellelia.tool.BatchWrapper;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolUsable;
import com.ellelia.tool.ToolUtil;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.xml.TransformUtil;
import com.ellelia.xml.XMLUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.xml.sax.SAXException;

import webtool.app.WebtoolApp;
import webtool.mime.MIMEType;
import webtool.path.BrowserItem;
import webtool.site.WebItem;
import webtool.tfm.TempFile;
import webtool.tfm.TempFileManager;

/**
 * BrowserTool
 * <p>
 * The BrowserTool class advertises itself as being able to process a ToolUsable that is a WebItem, a FileProvider,
 * a URL or a BrowserItem. It can also process DataProvider objects; those shown in the Component Library as just data.
 * <p>
 * Note that no output is produced from this Tool.
 */
public class BrowserTool extends Tool
{
   private static final String NL_BROWSE = "Browse"; //$NON-NLS-1$
   private static final String NL_UNEXPECTED_TOOL_USABLE = "Unexpected tool usable: "; //$NON-NLS-1$
   private static final String NL_OF = " of "; //$NON-NLS-1$

   private static final String NL_XML_STYLESHEET = "xml-stylesheet"; //$NON-NLS-1$
   private static final String NL_HREF_QUOTE = "href=\""; //$NON-NLS-1$

   /**
    * Tool's icon
    */
   public static final String DEFAULT_ICON = NL_BROWSE;

   /** Changes:
    * 1 version 1 -
    * 2 version 2 - newer icon
    * 3 version 3 - "allowDelete" flag added
    */
   private static final int VERSION = 3;
   
   private WebBrowser browser;

   private boolean allowDelete = true;

   /**
    * Result of the running the tool. During another run, this value and the value of the output result would be
    * replaced by the contents of the next output result file
    */
   private String browseURL = null;

   /** running as JUnit GUI test? */
   private boolean isJUnit = false;
   
   /** 
    * Map of temp files, keyed by identifier 
    * <p> 
    * Note that the map can contain temp files for any number of data providers. this tool does not guarantee to clean
    * up temps that end up in this map. 
    */ 
   private transient Map<String, TempFile> temps;

   /**
    * BrowserTool
    * <p>
    * Constructs a BrowserTool having a WebBrowser.
    */
   public BrowserTool()
   {
      this(new WebBrowser());
   }

   /**
    * BrowserTool
    * <p>
    * Constructs a BrowserTool having the given browser.
    * @param b the WebBrowser to use.
    */
   public BrowserTool( WebBrowser b )
   {
      super(NL_BROWSE, NL_BROWSE);
      browser = b;
      temps = new TreeMap<String, TempFile>();
   }

   /**
    * Is this equal to obj?
    * <p>
    * <code>true</code> if the browsers are equal and the Tool superclass is equal.
    */
   @Override
   public boolean equals(Object obj)
   {
      if (!(obj instanceof BrowserTool))
      {
         return false;
      }

      BrowserTool other = (BrowserTool) obj;
      if ((browser.equals(other.browser)) && (toolEquals(obj)))
      {
         return true;
      }

      return false;
   }

   @Override
   public int hashCode()
   {
      return browser.hashCode();
   }

   @Override
   public ToolControl getNewControl()
   {
      return new BrowserToolControl(this);
   }

   /**
    * isSilent
    * <p>
    * The BrowserTool should not write any output.
    * @return <code>true</code>
    */
   public boolean isSilent()
   {
      return true;
   }

   /**
    * accepts
    * <p>
    * The BrowserTool accepts WebItems, DataProviders, FileProviders, URLs and BrowserItems having an alias.
    * @param usable the ToolUsable to check.
    * @return <code>true</code> if the BrowserTool can process the given usable; <code>false</code> if not.
    */
   @Override
   public boolean accepts( ToolUsable usable )
   {
      return canAccept(usable);
   }
   
   /**
    * Whether the browser tool can accept the given usable 
    * @param usable the best tool usable 
    * @return true if the usable can be accepted 
    */
   public static boolean canAccept( ToolUsable usable )
   {
      if (usable == null)
      {
         return false;
      }

      Object specific = usable.getSpecific();
      if (specific instanceof ToolUsable)
      {
         usable = (ToolUsable) specific;
      }
      else if (specific instanceof BrowserItem)
      {
         return ((BrowserItem) specific).hasAlias();
      }

      if ((!(usable instanceof WebItem)) && (!(usable instanceof DataProvider)) && (!(usable instanceof FileProvider))
            && (!(specific instanceof URL)))
      {
         return false;
      }

      return true;
   }

   /**
    * set isJUnit flag 
    * @param isJUnit is running as a JUnit test
    */
   public void setJUnit( boolean isJUnit )
   {
      this.isJUnit = isJUnit;
   }

   /**
    * applyTool
    * <p>
    * Processes the given ToolUsable.
    * <p>
    * @return <code>Boolean.TRUE</code> if the content was shown; <code>App.FALSE</code> or <code>Boolean.FALSE</code>
    *         otherwise.
    * @param usable the ToolUsable to be processed.
    * @param context the ScenarioContext in which to process the Tool.
    * @exception InterruptedException if the running of the Tool is interrupted.
    */
   protected Object applyTool( ToolUsable usable, BatchContext batchContext, Context context )
         throws InterruptedException
   {
      if (!isJUnit)
      {
         if (WebtoolUtil.requireHighPerformance(this))
         {
            return App.FALSE;
         }
      }

      // Tool usable can be any of WebItem, DataProvider, or BrowserItem.
      // If the useable is just a BrowserItem, we need to find more info in its reference
      Object specific = usable.getSpecific();
      if (usable instanceof BatchWrapper)
      {
         // In this case, we're browsing the whole batch, so get the feature's ToolUsable. 
         if (specific instanceof ToolUsable)
         {
            usable = (ToolUsable) specific;
         }
         else if (specific instanceof BrowserItem)
         {
            BrowserItem browserItem = (BrowserItem) specific;
            usable = browserItem.getKeyItem();
            if (usable == null)
            {
               Logger.getLogger().warn("null ToolUsable"); //$NON-NLS-1$
               return App.FALSE;
            }
         }
         else
         {
            Logger.getLogger().warn(
                  NL_UNEXPECTED_TOOL_USABLE + specific + NL_OF + specific.getClass());
            return App.FALSE;
         }
      }

      // The easy case: it's a file that we can process directly.
      if (usable instanceof FileProvider)
      {
         File file = ((FileProvider) usable).getFile();
         if (file != null)
         {
            return new Boolean(browser.show(file.getAbsolutePath()));
         }
      }

      if (usable instanceof WebItem) // eg a web result
      {
         WebItem webItem = (WebItem) usable;
         
         browseURL = webItem.getURL();
      }
      else if (usable instanceof DataProvider) // eg a canned response
      {
         DataProvider provider = (DataProvider) usable;
         try
         {
            TempFile temp = temps.get(provider.getIdentifier());
            MIMEType type = provider.getType();
            TempFileManager tempManager = WebtoolApp.getWebtoolApp().getTempFileManager();
            String dataContents = ""; //$NON-NLS-1$
            
            if ((temp != null) 
               && (!WebtoolApp.getMIMEType(temp.getFile()).equals(type)))
            {
               // found an existing temp, but it's not the right type, so 
               // dispose of it. 
               temp.remove(); 
               temp = null; 
            }
            
            if (temp == null) 
            {
               // no temp, or found one but it's not needed 
               // create a new one 
               temp = tempManager.createTemp(usable.toString(), 
                                             (type != null) ? "." + type.getDefaultExtension() : "", //$NON-NLS-1$ //$NON-NLS-2$
                                             false); 
               temp.setAlwaysDelete(true); // we're responsible for cleaning these up
  
               // Keep track of this temp, because we may have to delete it later. 
               temps.put(provider.getIdentifier(), temp); 
            }
            
            // If we have any type information, write it as text if it is text data,
            // and as binary otherwise. The file name carries the type's default extension.
            if ((type != null) && (type.isText()))
            {
               Logger.getLogger().debug("writing temp file as text"); //$NON-NLS-1$

               // write the temp file.
               OutputStreamWriter osw = URLUtil.createOutputStreamWriter(new FileOutputStream(temp.getFile()),
                     PreferencesDependentUtil.getPreferencesEncoding());
               Writer writer = new BufferedWriter(osw); 
               try 
               {
                  dataContents = FileUtil.getContents(provider.getReader(batchContext));
                  writer.write(dataContents); 
               } 
               finally 
               {
                  writer.close(); 
               }
            } 
            else
            { 
               Logger.getLogger().debug("writing temp file as binary"); //$NON-NLS-1$

               // write the temp file.
               OutputStream os = null; 
               try 
               {
                  os = new FileOutputStream(temp.getFile()); 
                  InputStream is = provider.getInputStream(batchContext); 
                  FileUtil.copy(is, os);
               } 
               finally 
               {
                  if (os != null)
                  {
                     os.close();
                  }
               }
            }
            
            if ((temp != null) && (type == MIMEType.TEXT_XML) 
                  && (browser.getType() != 2))
            {
               // if the XML names an xml-stylesheet, show the transformed HTML instead;
               // browser type 2 is given the XML as is
               try 
               {
                  String xslHref = getXslFile(dataContents);
                  
                  if (StringUtil.hasContent(xslHref))
                  {
                     temp = getHtmlTempFileFromXml(tempManager, temp, usable.toString(), xslHref); 
                  }
               }
               catch (Exception e) 
               {
                  // swallow the exception and show the XML as is
                  Logger.getLogger().warn(e); 
               }
            }

            browseURL = temp.getFile().getAbsolutePath();
         }
         catch (IOException e)
         {
            Logger.getLogger().warn(e);
            return App.FALSE;
         }
      }
      else if (specific instanceof URL)
      {
         browseURL = specific.toString();
      }
      
      if (browseURL == null)
      {
         return App.FALSE;
      }

      if (!isJUnit)
      {
         return new Boolean(browser.show(browseURL));
      }

      // GUI test // no error for now
      return new Boolean(true);
   }

   /** 
    * Method getHtmlTempFileFromXml
    * Converts XML to HTML and stores the results in a new TempFile that is 
    * returned to the caller. 
    * @param tempManager the manager that creates the temp file
    * @param xmlTempFile  XML file to transmogrify 
    * @param forWhom the forWhom string for the temp file 
    * @param xslFilePath the XSL stylesheet to use for translation
    * @return a new TempFile in HTML
    */
   private TempFile getHtmlTempFileFromXml(TempFileManager tempManager, TempFile xmlTempFile, 
                                           String forWhom, String xslFilePath)
   throws IOException, TransformerException
   {
      TempFile ret = null;
      
      String htmlContent = doTranslation(xmlTempFile.getFile(), xslFilePath); 
      
      // create temp file for html content
      ret = tempManager.createTemp(forWhom, 
                                    "." + MIMEType.TEXT_HTML.getDefaultExtension(), //$NON-NLS-1$
                                    false); 
      ret.setAlwaysDelete(false);
      FileOutputStream  fis = new FileOutputStream(ret.getFile());
      OutputStreamWriter osw = URLUtil.createOutputStreamWriter(fis, 
                                                                PreferencesDependentUtil.getPreferencesEncoding()); 
      BufferedWriter writer = new BufferedWriter(osw);
      try
      {
         writer.write(htmlContent);
         writer.flush();
         fis.flush();
      }
      finally 
      {
         writer.close();
         fis.close();
      }
      return ret;
   }

   /**
     * Method doTranslation
     * Do the actual XSL translation from xml source to xsl source for result 
     * @param xmlFile object
     * @param xslFile the stylesheet file 
     * @return string representing result 
     */
    private String doTranslation(File xmlFile, String xslFile) 
                     throws TransformerException
    {  
       StreamSource xmlSource = new StreamSource(xmlFile); 
       StreamSource xslSource = new StreamSource(xslFile); 
       StringWriter resultWriter = new StringWriter(); 
       StreamResult target = new StreamResult(resultWriter); 
       
       TransformerFactory tFactory = TransformUtil.getTransformerFactory();
       Transformer processor = tFactory.newTransformer(xslSource);
       processor.transform(xmlSource, target); 
       
       return resultWriter.toString();
    }

    
    /**
     * Method getXslFile
     * Allow pi as: 
     * <?xml-stylesheet type="text/xsl" href="x://detail.xsl"?>
     * @param xmlStr the XML text
     * @return the trimmed href of the first xml-stylesheet instruction, or null if none
     */
    private String getXslFile(String xmlStr) 
    throws ParserConfigurationException, SAXException, IOException
    {
       String ret = null;
       Document document = XMLUtil.buildDocumentFromString(xmlStr);
       NodeList nl = document.getChildNodes(); 

       for (int i = 0; i < nl.getLength(); i++)
       {
          Node child = nl.item(i); 
          if (child.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE)
          {
             ProcessingInstruction pi = (ProcessingInstruction) child; 
             
             if (StringUtil.equals(pi.getTarget(), NL_XML_STYLESHEET))
             {
                String piData = pi.getData(); 
                
                if (StringUtil.hasContent(piData))
                {
                   // get rest of href
                   int beginIndex = piData.indexOf(NL_HREF_QUOTE); 
                   if (beginIndex > -1)
                   {
                      beginIndex = beginIndex + 6; // length of href="; 
                      int endIndex = piData.indexOf('\"', beginIndex); 
                      if (endIndex > beginIndex)
                      {
                         ret = piData.substring(beginIndex, endIndex); 
                         
                         // return
                         return ret.trim();
                      }
                   }
                }
             }
          }
       }
       return ret;
    }

    
   /**
    * getUrlJUnit
    * <p>
    * Return the URL or path browsed by the last Tool run.
    * @return The URL or path of the last Tool run.
    */
   public String getUrlJUnit()
   {
      return browseURL;
   }

   /**
    * getBrowser
    * <p>
    * Gets the embedded WebBrowser.
    * @return The WebBrowser of this Tool.
    */
   public WebBrowser getBrowser()
   {
      return browser;
   }

   /**
    * setBrowser
    * <p>
    * Sets the embedded WebBrowser.
    * @param b The WebBrowser to use.
    */
   public void setBrowser( WebBrowser b )
   {
      browser = b;
   }

   @Override
   public ResultWindow getResultWindow()
   {
      return null;
   }

   @Override
   protected void readExternal( SerializationInput in )
         throws IOException, ClassNotFoundException
   {
      int version = in.readByteVersion();
      if (version < 1 || version > VERSION)
      {
         throw new UnsupportedVersion(version);
      }
      super.readExternal(in);
      switch (version)
      {
         case 1:
         case 2:
            break;
         case 3:
            allowDelete = in.readBoolean("allowDelete", true); //$NON-NLS-1$
            break;
         default:
            throw new UnsupportedVersion(version);
      }
      browser = WebBrowser.readFrom(in);
      // V1 had a different icon, update to the regular icon
      if (version < 2)
      {
         setIconName(DEFAULT_ICON);
      }
   }

   @Override
   public boolean wrapBatchUsable( BatchUsable group )
   {
      return true;
   }

   @Override
   protected void writeExternal( SerializationOutput out ) throws IOException
   {
      out.writeByteVersion(VERSION);
      super.writeExternal(out);
      out.writeBoolean(allowDelete, "allowDelete", true); //$NON-NLS-1$
      browser.writeOn(out);
   }
   
    public boolean allowDelete()
    {
       return allowDelete; 
    }

    public void allowDelete(boolean b)
    {
       allowDelete = b; 
    }
    
   public int hasErrorOutput()
   {
      return 0;
   }

   @Override
   public boolean hasNonErrorOutput()
   {
      return false;
   }

   public boolean shouldReport()
   {
      return false;
   }

   @Override
   public boolean endBatch(BatchContext b, Context context, boolean toolResult) 
   throws InterruptedException
    {
        return ToolUtil.defaultEndBatch(b, context, toolResult);
    }
}
