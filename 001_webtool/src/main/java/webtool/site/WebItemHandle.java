package webtool.site;

import com.ellelia.file.FileUtil;
import com.ellelia.file.StrCacheReader;
import com.ellelia.file.StrCacheWriter;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.ReadyProvider;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;

import java.io.IOException;
import java.util.Iterator;

import webtool.app.WebtoolConstants;
import webtool.mime.MIMEType;
import webtool.monkey.MonkeyItem;
import webtool.path.PathItem;
import webtool.path.PathItemHandle;
import webtool.project.WebProject;

/**
 * This class implements a lightweight method of referencing a web item in
 *  a web project. See WebItemReference for details. As a general rule, things extending 
 *  this class should be considered
 *  a reference to a static page.
 *  
 *  See the subclasses for details about what different kind of item this class
 *  represents.
 * 
 */
public class WebItemHandle implements WebItemReference, ReadyProvider, Branch
{
   private static final String NL_DOES_NOT_MATCH = " does not match site ";

   /** A handle to a static page */
   public static final int BASIC_HANDLE = 0;
   /** A handle to a script page */
   public static final int SCRIPT_HANDLE = 1;
   // A handle to a filesystem reference
   public static final int FILE_HANDLE = 2;
   // A handle to a URL
   public static final int URL_HANDLE = 3;
   // A handle to a group reference
   public static final int NAMED_HANDLE = 4;
   // A handle to a DOMDoc path item reference    
   public static final int PATH_HANDLE = 5;
   // A handle to a reference to an INSERT: URL
   public static final int INSERT_HANDLE = 6;
   // A handle to a reference to an ENV: URL
   public static final int ENV_HANDLE = 7;
   
   /** The current serialization version for this class */
   private static final int VERSION = 6;
   /** The current protocol version for this class, which control the writing of type information */
   public static final int PROTOCOL_VERSION = 3;
   
   /** Cache of the web site ID */
   protected int siteID = -1;
   /** Struct contains true iff this object represents a directory */
   boolean dir;
   /** Struct contains web item path name */
   protected String[] item;
   /** Struct contains web site URL name */
   protected String site = null;
   
   protected WebProject project = null;

   private transient Branch parentBranch;
   
   protected WebItemHandle() {
   }

   protected WebItemHandle(String[] item, boolean d, String site, WebProject project) {
      this.item = item;
      this.dir = d;
      this.site = site;
      this.project = project;
   }

   /**
    * Create a reference to a StaticItem.
    */
   protected WebItemHandle(StaticItem anItem)
   {
      siteID = anItem.getSite().getSiteID();
      dir = anItem.isDirectory();
      item = anItem.getCacheRepresentation();
      this.site = anItem.getSiteName();
      project = anItem.getProject();
   }

   /**
    * Return the pointed to WebItem.
    * 
    * @return the pointed-to web item, or null if unresolvable.
    */
   @Override
   public WebItem getWebItem()
   {
      return getWebItem(project);
   }
   
   /**
    * Resolves this WebItemReference to a WebItem object against the sites
    * contained in the given project.
    * @param project the project whose sites are searched
    * @return null if the item is not resolvable; otherwise a WebItem.
    */
   @Override
   public WebItem getWebItem(WebProject project)
   {
      if (project == null) {
         return null;
      }
      
      // If we have no site, then, we need to iterate over every site in the project.
      if (site == null) {
         // With no site name, every site in the project is tried, and the first one that resolves
         // the segments wins.
         Iterator<WebSite> it = project.getSites();
         while (it.hasNext()) {
            WebSite aSite = it.next();
            WebItem item = this.getItem(aSite);
            if (item != null) {
               return item;
            }
         }
         return null;
      }
            
      WebSite aSite;

      // First try siteID, then try site name.
      aSite = project.lookup(siteID);
      if (aSite == null) {
         aSite = project.lookup(site);
      }
      if (aSite != null) {
         return this.getItem(aSite);
      }
      return null;
   }
   
   /**
    * Restore the pointed to WebItem from the given site.
    * 
    * @return the pointed-to web item, or null if unresolvable.
    */
   private WebItem getItem(WebSite site)
   {
      if(site == null)
      {
         return null;
      }
      return site.restoreItem(item);
   }
  
   /**
    * Return the path of this WebItemReference relative to the site root,
    * starting with ".".
    */
   public String getRelativePath()
   {
      // An empty segment list means the site root itself.
      if (item.length == 0)
      {
         return ".";
      }

      char separator = '/';

      StringBuffer b = new StringBuffer();
      b.append(".");
      // For segments {"a", "b"} this builds "./a/b".
      for (int i = 0; i < item.length; i++) {
         b.append(separator);
         b.append(item[i]);
      }

      return b.toString();
   }

   /**
    * Obtain name of the last component in this path name
    */
   @Override
   public String getName()
   {
      if (item.length==0)
      {
         return "";
      }
      
      return item[item.length - 1];
   }

   /**
    * Return the number of path segments in this reference.
    */
   @Override
   public int depth()
   {
      return item.length;
   }
   
   /**
    * Obtain parent path name. If this item has no
    * components in its name, null is returned.
    */
   @Override
   public WebItemReference getReferenceParent()
   {
      if (item.length == 0) {
         return null;
      }

      String[] segments = new String[item.length-1];
      for (int i=0; i<segments.length; i++) {
         segments[i] = item[i];
      }

      return new WebItemHandle(segments,true,site,project);
   }

   /**
    * Return true iff this reference refers to a directory.
    */
   @Override
   public boolean isDirectory()
   {
      return dir;
   }
   
   /**
    * Return true iff this reference refers to the same item as the given
    * static item.
    */
   protected boolean staticMatches(StaticItem page)
   {
      if (page == null) {
         return false;
      }
      
      // Only the static-item case is decided here; matches handles other kinds of reference.
      return page.matches(item, item.length - 1);
   }

   @Override
   public boolean matches(WebItemReference ref)
   {
      // Look for the web item associated with this reference.
      WebItem w = ref.getCachedItem();
      // A reference that caches an item is compared through that item; only static items can
      // match.
      if (w != null) {
         if (w instanceof StaticItem)
         {
            return staticMatches((StaticItem)w);
         }
         return false;
      }

      if (ref instanceof ScriptItemHandle) {
         return false;
      } else if (!(ref instanceof WebItemHandle)) {
         return false;
      }

      WebItemHandle handle = (WebItemHandle) ref;
      
      // Handles match only when their segment lists have the same length and are equal element by
      // element. Scanning from the last segment does not change the result.
      if (item.length != handle.item.length)
      {
         return false;
      }
      
      // Return true iff both segment paths are equal
      {
         for (int i = item.length-1; i>=0; i--)
         {
            if (!item[i].equals(handle.item[i]))
            {
               return false;
            }
         }
         
         return true;
      }
   }
   
   /**
    * Return true iff this is the reference parent of the r reference. 
    */
   @Override
   public boolean isReferenceParentOf(WebItemReference r)
   {
      if (r instanceof WebItem) {
         StaticItem si = ((WebItem)r).getItem();
         if (si == null || si.getParent() == null) {
            return false;
         }
         else return matches(si.getParent());
      }

      WebItemHandle handle = (WebItemHandle) r;
      
      WebItem w = handle.getCachedItem();
      if (w != null) {
         return matches(w.getParent());
      }
      
      // The other handle must be exactly one segment longer and share all of this handle's
      // segments. For example, {"a"} is the parent of {"a", "b"}.
      if (item.length + 1 != handle.item.length) return false;
      
      for (int i = item.length-1; i>=0; i--)
      {
         if (!item[i].equals(handle.item[i]))
         {
            return false;
         }
      }
      
      return true;
   }

   protected boolean isReferenceAncestorOf(StaticItem r) {
      // True only when the item's path starts with all of this handle's segments.
      if (r.startsWith(item)==item.length) {
         return true;
      }
      return false;
   }

   @Override
   public boolean isReferenceAncestorOf(WebItemReference r) {
      if (r instanceof WebItem) {
         StaticItem si = ((WebItem)r).getItem();
         if (si == null) {
            return false;
         }
         else return isReferenceAncestorOf(si);
      }

      WebItemHandle handle = (WebItemHandle) r;

      WebItem w = handle.getCachedItem();
      if (w != null) {
         return isReferenceAncestorOf((WebItemReference) w);
      }

      // An ancestor must be strictly shorter, so equal paths are not ancestors of each other.
      if (item.length >= handle.item.length) return false;

      for (int i = item.length-1; i>=0; i--)
      {
         if (!item[i].equals(handle.item[i]))
         {
            return false;
         }
      }

      return true;

   }
   
   /**
    * Return the cached item of this reference, if any.
    * 
    * This class keeps no cached item, so null is returned.
    */
   @Override
   public WebItem getCachedItem() {
      return null;
   }
   
   @Override
   public String toString()
   {
      if(getWebItem()==null)
      {
         return WebtoolConstants.get("unresolved.reference.to.compound2",displayString(),site);
      }
      else
      {
         return displayString();
      }
   }
   
   @Override
   public final String displayString()
   {
      return displayString(false);
   }
   
   /**
    * Return a display string describing this web item reference.
    * 
    * @param fullURL Indicates whether the returned string should use the 
    * absolute URL (with site name) or the relative URL.
    */
   @Override
   public String displayString(boolean fullURL)
   {
      if (fullURL) {
         return getAbsolutePath();
      }
      else {
         return getRelativePath();
      }
   }
   
   public String getAbsolutePath() {
      if (site==null||site.length()==0) {
         return getRelativePath();
      }
      
      StringBuffer buf = new StringBuffer();
      final String NL_HTTP = "http://";
      final String NL_HTTPS = "https://";

      if (site.startsWith(NL_HTTP) || site.startsWith(NL_HTTPS))
      {
      	int idx = site.lastIndexOf('/');
      	if (idx > 7)
      	{
      		buf.append(site.substring(0,idx));
      	}
      	else
      	{
      		buf.append(site);
      	}
      }
      else
      {
      	buf.append(site.replace('\\','/'));
      }
      // Drops the leading "." so that the segments follow the site with a single '/'.
      buf.append(getRelativePath().substring(1));
      return buf.toString();
   }
   
   /**
    * Obtain name of site for which this item has a reference
    */
   @Override
   public String getSiteName() {
      return site;
   }

   /**
    * Return an integer code indicating which kind of handle this is.
    */
   public int getType() {
      return WebItemHandle.BASIC_HANDLE;
   }
   
   @Override
   public boolean isReady()
   {
      if(getWebItem() != null)
      {
         return true;
      }
      else
      {
         return false;
      }
   }
   
   /**
    * Return the MIME type of the referenced item, or CONTENT_UNKNOWN if it
    * cannot be resolved.
    */
   @Override
   public MIMEType getMIMEType()
   {
      WebItem item = getWebItem();
      if(item != null)
      {
         return item.getMIMEType();
      }
      else
      {
         return MIMEType.CONTENT_UNKNOWN;
      }
   }
   
   /**
    * Return the base item for this reference.
    */
   @Override
   public WebItemReference getSourceReference()
   {
      WebItem item = getWebItem();
      if(item != null)
      {
         return item;
      }
      else
      {
         return this;
      }
   }
 
   public static WebItemReference create(WebItem item)
   {
       // Return the item itself if nothing is going to be
       // unloaded.
       if (!StaticItem.flagCache) {
           return item;
       }
       
       // Wrap the item in a handle of the matching kind.
        if(item instanceof ScriptItem )
        {
            return new ScriptItemHandle((ScriptItem)item);
        }
        else if(item instanceof PathItem )
        {
           if(((PathItem)item).getBrowserItem() != null)
           {
              return new PathItemHandle((PathItem)item);
           }
           else
           {
              // A path item without a browser item is referenced through its closest item. A
              // closest item of any other kind falls through and the item itself is returned.
              WebItem wi = ((PathItem)item).getClosestItem(); 
              if(wi instanceof ScriptItem)
              {
                 return new ScriptItemHandle((ScriptItem)wi);
              }
              else if (wi instanceof StaticItem)
              {
                 return new WebItemHandle((StaticItem)wi);
              }
           }
        }
        if(item instanceof StaticItem)
        {
            StaticItem s = (StaticItem)item;
            // Only static items whose parent is a WebDirectoryCache are wrapped. All other items
            // are returned unwrapped.
            if (s.getParent() instanceof WebDirectoryCache)
            {
               return new WebItemHandle(s); 
            }
        }
        return item;
   }
   
   public static WebItemReference createAlways(WebItem item) {
       if(item instanceof ScriptItem )
       {
           return new ScriptItemHandle((ScriptItem)item);
       }
       else if(item instanceof PathItem )
       {
           return new PathItemHandle((PathItem)item);
       }
       else if (item instanceof StaticItem){
           return new WebItemHandle((StaticItem)item);
       }
       // Items of other kinds are logged and returned unwrapped; null is returned as null.
       if(item!=null)
       {
          AppLogger.firewall(Util.debugString(item));
       }
       return item;
  }
   
   public static WebItemHandle create(String arg)
   {
      if (arg == null)
      {
         return null;
      }
      
      // Strip the leading "./"
      if (arg.length() > 2 && arg.charAt(0) == '.' && (arg.charAt(1) == '/' || arg.charAt(1) == '\\'))
      {
         arg = arg.substring(2);
      }

      return new WebItemHandle(StringUtil.strtok(arg, "/\\"),false,null,null);
   }
   
   /**
    * Restore existing object of this class from a serialization stream.
    */
   protected void readExternal(SerializationInput in, StrCacheReader scr, int useVersion) throws IOException, ClassNotFoundException
   {
      int version  = 0;
      // A useVersion of 0 means the version byte is still in the stream. Otherwise the caller has
      // already read it.
      if(useVersion == 0)
      {
          version = in.readByteVersion();
      }
      else
      {
          version = useVersion;
      }
      switch (version)
      {
          // Version 1 stores only dir and the segments, and never uses the string cache.
          case 1:
             {
                dir = in.readBoolean("dir");
                int size;
                size = in.readInt("segmentsSize");
                item = new String[size];
                for(int i=0;i<size;i++)
                {
                   item[i] = FileUtil.readUTF(in,"segment");
                   if (item[i] == null)
                      item[i] = "";
                }
             }
             return;
          case 2:
          case 3:
             // These versions store no site name
             break;
          case 4:
          case 5:
          case 6:
             // Version 5 adds the site id before the site name, while version 6 moves the segments
             // and the id ahead of the name. Versions 4 and 5 read their segments after dir,
             // below.
             if (version==5) {
                 siteID = in.readInt("siteID",-1);
             }
             if (version==6) {
                  int size;
                  size = in.startList("segment");
                  item = new String[size];
                  for(int i=0;i<size;i++)
                  {
                      in.prepareForListItem();
                      if (scr == null) {
                          item[i] = in.readUTF("segment");
                      }
                      else {
                          item[i] = scr.read(in);
                      }
                  }
                  in.endList();
                  siteID = in.readInt("siteID",-1);
             }
             if (scr == null) {
                site = FileUtil.readUTF(in,"site");
             }
             else {
                site = scr.read(in);
             }
             break;
         default:
            throw new UnsupportedVersion(version);
      }
      dir = in.readBoolean("dir");
      if (version<6) {
          int size;
          size = in.readInt("segmentsSize");
          item = new String[size];
          for(int i=0;i<size;i++)
          {
              if (scr == null) {
                  item[i] = in.readUTF("segment");
              }
              else {
                  item[i] = scr.read(in);
              }
          }
      }
   }
    
   /**
    * Restore a WebItemHandle from file, and properly dispatch to the correct subclass of the handle.
    * @return The WebItemReference read from the stream. Clients can downcast this type to get
    * more information.
    * @throws IOException
    * @throws ClassNotFoundException
    */
   public static WebItemReference readFrom(SerializationInput in, StrCacheReader scr) throws IOException, ClassNotFoundException {
       return readFrom(in,scr,null);
   }
   
   public static WebItemReference readFrom(SerializationInput in, StrCacheReader scr, Branch parent) throws IOException, ClassNotFoundException {
      in.startClass();
      
      // This byte is the protocol version. For values below 3 it also serves as the layout version
      // passed to readExternal, and a 0 makes readExternal read a further byte.
      int v = in.readByteVersion();
      WebItemHandle handle = null;
      // endClass sits in finally so that it also runs for the early returns and on exceptions.
      try {
         // References written with protocol versions 1 and 2 carry no type field
         if (v < 3) {
            handle = new WebItemHandle();
            handle.readExternal(in,scr,v);
            return handle;
         }

         // Capture the type field
         int type = in.readByte("type");
         
         // File, URL, named, insert and environment references are separate types and are returned
         // directly. Only basic, script and path handles share the read below.
         switch (type) {
         case WebItemHandle.BASIC_HANDLE:
            handle = new WebItemHandle();
            break;
         case WebItemHandle.SCRIPT_HANDLE:
           handle = new ScriptItemHandle();
           break;
        case FILE_HANDLE:
           FileReference fr = new FileReference();
           fr.setParentBranch(parent);
           fr.readExternal(in, scr);
           return fr;
        case URL_HANDLE:
           URLReference ur = new URLReference();
           ur.readExternal(in,scr);
           return ur;
        case NAMED_HANDLE:
           NamedReference nr = new NamedReference();
           nr.readExternal(in, scr);
           return nr;
        case PATH_HANDLE:
           handle = new PathItemHandle();
           break;
        case INSERT_HANDLE:
            InsertReference ir = new InsertReference();
            ir.readExternal(in, scr);
            return ir;
        case ENV_HANDLE:
            EnvironmentURIReference eur = new EnvironmentURIReference();
            eur.setParentBranch(parent);
            eur.readExternal(in, scr);
            return eur;
         default:
            throw new IOException();
         }
         
         // The parent branch is set before the body is read. The project is taken from the
         // enclosing branch afterwards, since readExternal does not set it.
         handle.parentBranch = parent;
         handle.readExternal(in,scr,0);
         if (parent!=null) {
            handle.project = (WebProject)BranchUtil.getBranch(parent,WebProject.class);
         }
      } finally {
         in.endClass();
      }
      return handle;
   }

   protected static void writeAsExternal(WebItem item, SerializationOutput out, StrCacheWriter scw) throws IOException
   {
      // Writes the same layout as writeExternal, version 6, from a live item without building a
      // handle first.
      StaticItem sitem = item.getItem();
      out.writeByteVersion(VERSION);
      WebSite site = item.getSite();

      String[] segments = null;

      if (sitem!=null) {
         segments = sitem.getCacheRepresentation();
      }
      else {
         segments = getCacheRepresentation(item);
      }
      
      // The order must stay segments, site id, site name, dir, which is the order readExternal
      // reads for version 6.
      out.startList("segment",segments.length);
      for (int i=0; i<segments.length; i++) {
         out.prepareForListItem();
         if (scw==null) {
            String v = segments[i];
            if (v==null) v=""; 
            out.writeUTF(v,"segment");
         }
         else {
            scw.write(out,segments[i]);
         }
      }
      out.endList();

      int siteId = -1;
      if (site!=null) {
         siteId = site.getSiteID();
      }

      out.writeInt(siteId,"siteID");
      
      String siteName = (site==null) ? null : site.toString();
      if (scw==null) {
         FileUtil.writeUTF(out,siteName,"site");
      }
      else {
         scw.write(out,siteName);
      }
      out.writeBoolean(item.isDirectory(),"dir");
   }

   /**
    * Compute the path segments of the item relative to its site root.
    * @return the segments, or an empty array if the item has no site or lies outside it
    */
   protected static String[] getCacheRepresentation(WebItem item)
   {
      WebSite site = item.getSite();
      if (site==null)
         return new String[0];
      
      String url = item.getURL();
      int idx = SiteUtil.findURLArguments(url);
      if(idx>-1)
      {
         url = url.substring(0,idx);
      }
      String rootURL = site.getRoot().getURL();

      String[] segments;
      if (url.startsWith(rootURL)) {
          segments = StringUtil.strtok(url.substring(rootURL.length()),"\\/");
      }
      else {
         // A URL outside the site root is logged and gives an empty segment list, which resolves
         // to the site root.
         AppLogger.firewall(item.displayString() + NL_DOES_NOT_MATCH + site.toString());
         segments = new String[0];
      }
      return segments;
   }

   /**
    * Output existing object of this class to a serialization stream.
    */
   protected void writeExternal(SerializationOutput out, StrCacheWriter scw) throws IOException
   {
      out.writeByteVersion(VERSION);
      
      out.startList("segment",item.length); 
      for (int i=0;i<item.length;i++) {
         out.prepareForListItem();
         if (scw==null) {
            String v = item[i];
            // Null segments are written as empty strings when there is no string cache. With a
            // cache, the raw value is passed on.
            if (v==null) {
               v="";
            }
            out.writeUTF(v,"segment");
         }
         else {
            scw.write(out,item[i]);
         }
      }
      out.endList();
      out.writeInt(siteID,"siteID",-1);
      if (scw == null) {
         FileUtil.writeUTF(out,site,"site");
      }
      else {
         scw.write(out,site);
      }
      out.writeBoolean(dir,"dir");
   }

   @Override
   public final void writeHandle(SerializationOutput out, StrCacheWriter scw) throws IOException {
      out.startClass(this);
      // The protocol version must come before the type byte and the body, which is the order
      // readFrom reads them in.
      out.writeByteVersion(PROTOCOL_VERSION);
      out.startBufferingWrites();
      // Capture the type field, for polymorphism later
      out.writeByte(getType(),"type");
      out.stopBufferingWrites();
      writeExternal(out, scw);        
      out.endClass();
   }
   
   public static void writeHandle(WebItem item, SerializationOutput out, StrCacheWriter scw) throws IOException {
      out.startClass(item);
      out.writeByteVersion(PROTOCOL_VERSION);
      out.startBufferingWrites();
 
      // Capture the type field, for polymorphism later
      if(item instanceof ScriptItem)
      {
         out.writeByte(SCRIPT_HANDLE,"type");
         out.stopBufferingWrites();
         ScriptItemHandle.writeAsExternal((ScriptItem)item,out, scw);    
      }
      else if (item instanceof MonkeyItem) {
         if (((MonkeyItem)item).isStatic()) {
            out.writeByte(BASIC_HANDLE,"type");
            out.stopBufferingWrites();
            WebItemHandle.writeAsExternal(item,out, scw);            
         }
         else {
            out.writeByte(SCRIPT_HANDLE,"type");
            out.stopBufferingWrites();
            ScriptItemHandle.writeAsExternal((MonkeyItem)item,out, scw);            
         }
      }
      else if(item instanceof PathItem)
      {
         out.writeByte(PATH_HANDLE,"type");
         out.stopBufferingWrites();
         PathItemHandle.writeAsExternal(item,out, scw);    
      }
      else if(item instanceof StaticItem)
      {
         out.writeByte(BASIC_HANDLE,"type");
         out.stopBufferingWrites();
         WebItemHandle.writeAsExternal(item,out, scw);
      }
      else throw new IOException(WebtoolConstants.get("unexpected.item.compound", item));

      out.endClass();
   }
   
   @Override
   public Branch getParentBranch(){
       return parentBranch;
   }
}
