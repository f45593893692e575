package com.ellelia.util;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.util.Set;

/**
 * Encapsulates a path and the method for converting it to a path relative to
 * the base location of its parent branch. The path may include variables, which
 * are kept unresolved in the stored path.
 */
public class RelativeLocation implements RelocatableBranch
{
   /**
    * Version of the data written by writeExternal. readExternal accepts 1 to 4. Version 1 has no
    * backup flag, a backup path can follow only from 3 on, and from 4 on backslashes in URL, tcm:/
    * and builtin: paths are kept.
    */
   private static final int               VERSION                             = 4;
   /**
    * readFrom maps this class name to the util package name, so streams written under it still
    * load.
    */
   private static final String            NL_COM_PARASOFT_FILE_RELATIVELOCATION = "com.ellelia.file.RelativeLocation"; //$NON-NLS-1$
   private static final String            NL_COM_PARASOFT_UTIL_RELATIVELOCATION = "com.ellelia.util.RelativeLocation"; //$NON-NLS-1$
   
   private static final String            NL_TCM                              = "tcm:/"; //$NON-NLS-1$
   private static final String            NL_BUILTIN                          = "builtin:"; //$NON-NLS-1$
   /**
    * Relative paths are stored with this separator on every platform and turned back into
    * FILE_SEPARATOR_CHAR on read.
    */
   private static final char              NL_NORMALIZED_FILE_SEPARATOR_CHAR   = '\\';
   
   /**
    * Read both when writing and when restoring paths, so changing it changes the separator
    * conversion in both directions.
    */
   public static char FILE_SEPARATOR_CHAR = File.separatorChar;

   /**
    * Kept as given, trimmed, with any variables left unresolved.
    */
   private transient String               _path;
   private transient String               _backupPath;
   /**
    * Set only for variable-free relative paths that could be made absolute; null otherwise.
    */
   private transient String               _cachedAbsolutePath;
   private transient Branch              _parentBranch;
   private transient boolean              _persistAsRelativePath;

   /**
    * Creates a new RelativeLocation for the class to read into.
    */
   public RelativeLocation()
   {
      // readFrom creates instances through this constructor by reflection and then fills them with
      // readExternal.
      this((String) null, (Branch) null, true);
   }

   /**
    * Create a new location, converting the file to a path relative to project's
    * parent branch.
    * 
    * @param file Original source file.
    */
   public RelativeLocation(BaseLocation file, Branch parent)
   {
      this(file, parent, true);
   }

   /**
    * Create a new location, converting the file to a path relative to project's
    * parent branch.
    * 
    * @param file Original source file.
    */
   public RelativeLocation(BaseLocation file, Branch parent, boolean persistAsRelativePath)
   {
      this(file != null ? file.toString() : null, parent, persistAsRelativePath);
   }

   /**
    * Create a new location from an existing path string by first converting the
    * path to a resolved file and then converting the file to a path relative to
    * project's parent branch. This implementation calculates whether to keep the
    * path relative based on whether the original path is a relative path, which
    * may fail on absolute paths on a different platform.
    * 
    * @param filePath Original source file path.
    */
   public RelativeLocation(String filePath, Branch parent)
   {
      // A URL, tcm:/ or builtin: path counts as absolute here, so it is not persisted as relative.
      this(filePath, parent, !isAbsolutePath(filePath));
   }

   /**
    * Create a new location from an existing path string by first converting the
    * path to a resolved file and then converting the file to a path relative to
    * project's parent branch.
    * 
    * @param filePath Original source file path.
    */
   public RelativeLocation(String filePath, Branch parent, boolean persistAsRelativePath)
   {
      _path = StringUtil.getNotNullString(filePath).trim();
      _parentBranch = parent;
      _persistAsRelativePath = persistAsRelativePath;
      // Runs last because it needs _path and looks up the base location for this object.
      updateCachedAbsolutePath();
   }

   /**
    * Get the path to the resource this file points to.
    * 
    * @return Relative path to resource.
    */
   public String getPath()
   {
      // Returns the persisted form, not _path itself, and equals and hashCode work on this form.
      return getSerializablePath(_path, _cachedAbsolutePath, _persistAsRelativePath);
   }

   /**
    * Returns whether the path contains a variable.
    * 
    * @return true if this is a path with a variable
    */
   public boolean isVariablePath()
   {
      return VariableResolverUtil.containsVariable(_path);
   }

   /**
    * Get the parent branch. This is a dynamic value which may change after save.
    * It can be used to set the location relative to itself rather than the
    * ultimate ancestor (the project).
    */
   @Override
   public Branch getParentBranch()
   {
      return _parentBranch;
   }

   /**
    * Set the parent branch. This is a dynamic value which may change after save.
    * It can be used to set the location relative to itself rather than the
    * ultimate ancestor (the project).
    */
   @Override
   public void setParentBranch(Branch parent)
   {
      _parentBranch = parent;
   }

   public boolean getPersistAsRelativePath()
   {
      return _persistAsRelativePath;
   }
   
   public boolean isUsingDataSource(Set<String> ds)
   {
      // Backslashes become forward slashes before the check. A null or empty set, or a path
      // without variables, gives false.
      if (ds != null && ds.size() > 0 && isVariablePath() && VariableResolverUtil.isUsingAccessorForColumns(ds, _path.replace("\\", "/"))) //$NON-NLS-1$
      {
         return true;
      }
      return false;
   }

   // ///////////////////
   // Persistence
   // //////////////////

   public final void writeOn(SerializationOutput out) throws IOException
   {
      out.startClass(this);
      // Outer wrapper version, and readFrom accepts only 1. writeExternal writes the data version
      // separately.
      out.writeByteVersion(1);
      out.writeClassName();
      writeExternal(out);
      out.endClass();
   }

   public void writeExternal(SerializationOutput out) throws IOException
   {
      out.writeByteVersion(VERSION);

      boolean pathHasVariables = VariableResolverUtil.containsVariable(_path);
      // If resolution returns the path unchanged, the backup read earlier is written instead, so
      // it survives another save.
      String resolvedPath = pathHasVariables ? AppVariableResolverComposite.resolve(_path, this) : null;
      if (StringUtil.equals(_path, resolvedPath) && StringUtil.hasContent(_backupPath))
      { //if we can't resolve path use the backup path
         resolvedPath = _backupPath;
      }
      // A backup is written only for variable paths whose resolved form is non-empty and differs
      // from the path.
      boolean hasResolvedFailoverPath = pathHasVariables && StringUtil.hasContent(resolvedPath) && !StringUtil.equals(_path, resolvedPath);

      // readExternal reads these in the same order: flag, optional backup, path.
      out.writeBoolean(hasResolvedFailoverPath, "resolveVariablePath"); //$NON-NLS-1$
      if (hasResolvedFailoverPath)
      {
         writePath(out, resolvedPath, null, "backupPath"); //$NON-NLS-1$
      }
      writePath(out, _path, _cachedAbsolutePath, "path"); //$NON-NLS-1$

   }

   private void writePath(SerializationOutput out, String path, String cachedAbsolutePath, String name) throws IOException
   {
      String pathToSerialize = getSerializablePath(path, cachedAbsolutePath, _persistAsRelativePath);

      if (pathToSerialize == null)
      {
         AppLogger.firewall("null path!"); //$NON-NLS-1$
         pathToSerialize = ""; //$NON-NLS-1$
      }

      // Absolute and non-file paths keep their separators. On Unix a relative "data/in.csv" is
      // written as "data\in.csv".
      if (!RelativeLocation.isAbsolutePath(pathToSerialize))
      {
         pathToSerialize = pathToSerialize.replace(FILE_SEPARATOR_CHAR, RelativeLocation.NL_NORMALIZED_FILE_SEPARATOR_CHAR);
      }

      out.writeUTF(pathToSerialize, name);
   }

   public static RelativeLocation readFrom(SerializationInput in, Branch parentBranch) throws IOException, ClassNotFoundException
   {
      in.startClass();

      RelativeLocation location;
      int v = in.readByteVersion();
      // This checks the wrapper version from writeOn, not VERSION.
      if (v != 1)
      {
         throw new UnsupportedVersion(v);
      }

      String className = in.readClassName();

      if (StringUtil.equals(className, NL_COM_PARASOFT_FILE_RELATIVELOCATION))
      {
         className = NL_COM_PARASOFT_UTIL_RELATIVELOCATION;
      }
      try
      {
         // The named class needs a public no-argument constructor. An unknown name throws
         // ClassNotFoundException.
         location = (RelativeLocation) Class.forName(className).newInstance();
      }
      catch (InstantiationException e)
      {
         throw new IOException(e.getMessage());
      }
      catch (IllegalAccessException e)
      {
         throw new IOException(e.getMessage());
      }

      // Set before readExternal, since readExternal caches the absolute path using the base
      // location.
      location.setParentBranch(parentBranch);
      location.readExternal(in);
      in.endClass();
      return location;
   }

   public void readExternal(SerializationInput in) throws IOException
   {
      int version = in.readByteVersion();
      if (version < 1 || version > VERSION)
      {
         throw new UnsupportedVersion(version);
      }
      boolean hasBackupPath = false;
      switch (version)
      {
         case 1:
            break;
         case 2:
         case 3:
         case 4:
            // Version 1 has no flag. A version 2 stream carries the flag, but a backup string is
            // read only from version 3 on.
            hasBackupPath = in.readBoolean("resolveVariablePath");//$NON-NLS-1$
            break;
         default:
            throw new UnsupportedVersion(version);
      }

      _backupPath = null;
      if (version > 2 && hasBackupPath)
      {
         _backupPath = in.readUTF("backupPath"); //$NON-NLS-1$
         _backupPath = restoreFileSeparator(_backupPath, version);
      }

      _path = in.readUTF("path"); //$NON-NLS-1$
      _path = restoreFileSeparator(_path, version);

      // The relative setting is not stored. A stored relative path turns it on, and an absolute or
      // non-file path turns it off.
      _persistAsRelativePath = !isAbsolutePath(_path);

      updateCachedAbsolutePath();
   }

   protected static String restoreFileSeparator(String path, int version)
   {
      String ret = path;

      // Before version 4 every backslash is converted, including in URLs. From 4 on, non-file
      // paths are left as read. On Windows both replacements change nothing.
      if (version < 4)
      {
         ret = path.replace(NL_NORMALIZED_FILE_SEPARATOR_CHAR, FILE_SEPARATOR_CHAR);
      }
      else
      {
         //for non file paths don't modify
         if (!isNonFile(path))
         {
            ret = path.replace(NL_NORMALIZED_FILE_SEPARATOR_CHAR, FILE_SEPARATOR_CHAR);
         }
      }
      return ret;
   }

   @Override
   public boolean equals(Object o)
   {
      if (!(o instanceof RelativeLocation))
      {
         return false;
      }
      RelativeLocation other = (RelativeLocation) o;
      // Two locations are equal when their persisted forms and relative settings match, even if
      // their stored paths differ.
      if (Util.equals(getPath(), other.getPath()) && _persistAsRelativePath == other._persistAsRelativePath)
      {
         return true;
      }
      return false;
   }

   @Override
   public int hashCode()
   {
      int hash = 0;
      String path = getPath();
      if (path != null)
      {
         hash += path.hashCode();
      }
      // Adds 1 for relative locations, matching equals, which also compares this flag.
      if (_persistAsRelativePath)
      {
         ++hash;
      }
      return hash;
   }

   @Override
   public String toString()
   {
      return getPath();
   }

   // ///////////////////
   // Helper Methods
   // //////////////////

   /**
    * Returns the path in the form it is persisted: relative to the base location
    * when relative is set, otherwise absolute.
    */
   private String getSerializablePath(String path, String cachedAbsolutePath, boolean relative)
   {
      //if variable and relative then return variable
      //if variable and absolute return variable
      if (VariableResolverUtil.containsVariable(path) && ((relative && !isAbsolutePath(path)) || (!relative && isAbsolutePath(path))))
      {
         // A variable path is returned as written when its absoluteness matches the requested
         // mode. Otherwise it falls through and goes through the base like any other path.
         return path;
      }

      // In absolute mode tcm:/ paths are kept as written.
      if (isTeamServerUrl(path) && !relative)
      {
         return path;
      }

      String ret = path;

      // The cached absolute path is preferred, and setParentBranch does not clear it. After a
      // parent change the relative form is therefore recomputed from the same file against the new
      // base.
      BaseLocation file = getFile(cachedAbsolutePath != null ? cachedAbsolutePath : path);
      if (relative)
      {
         BaseLocation base = getBase();
         if (base != null)
         {
            ret = base.getRelativePath(file);
         }
         else
         {
            ret = file.toString();
         }

         //as a failover try and use the original path
         if (isAbsolutePath(ret))
         {
            // If the base gives no relative path, the original string is used. An original that is
            // absolute is kept, but it is logged.
            ret = path;

            if (isAbsolutePath(ret))
            {
               // if we couldn't make it relative and it's still absolute - log it
               AppLogger.firewall("Could not serialize relative path!"); //$NON-NLS-1$
            }
         }
      }
      else
      {
         ret = file.toString();
      }

      if (ret == null)
      {
         // Falls back to the stored string when the base or file yields null.
         ret = path;
      }
      return ret;
   }

   public BaseLocation getFile(VariableResolver vr)
   {
      // With variables in _path the cache is always null, so this test is in effect on _path.
      String resolvedPath = _cachedAbsolutePath != null ? _cachedAbsolutePath : _path;
      if (VariableResolverUtil.containsVariable(resolvedPath))
      {
         try
         {
            // Variables are resolved on a forward-slash copy. _path keeps its own separators.
            String cleanVarPath = _path.replace("\\", "/"); //$NON-NLS-1$
            resolvedPath = VariableResolverUtil.resolve(cleanVarPath, vr, this);
         }
         catch (ParseException e)
         {
            // On a parse error the backup from the last read is tried. It is resolved if it has
            // variables and used as is otherwise. If that also fails, the unresolved path is used.
            if (StringUtil.hasContent(_backupPath))
            {
               if (VariableResolverUtil.containsVariable(_backupPath))
               {
                  String cleanBackupVarPath = _backupPath.replace("\\", "/"); //$NON-NLS-1$
                  try
                  {
                     resolvedPath = VariableResolverUtil.resolve(cleanBackupVarPath, vr, this);
                  }
                  catch (ParseException e1)
                  {
                     AppLogger.logException(e);
                     AppLogger.logException(e1);
                  }
               }
               else
               { // if the backup path has no variables just use it
                  resolvedPath = _backupPath;
               }
            }
            else
            {
               AppLogger.logException(e);
            }
         }
      }
      return getFile(resolvedPath);
   }
   
   private BaseLocation getFile(String path)
   {
      BaseLocation ret = null;
      // Absolute and non-file paths are used directly. Others are resolved against getBase().
      if (isAbsolutePath(path))
      {
         ret = BaseLocationFactory.getLocation(path);
      }
      else
      {
         ret = BaseLocationFactory.getLocation(getBase(), path);
      }
      return ret;
   }

   private BaseLocation getBase()
   {
      // Uses the registered base location when this location's branch gives none.
      BaseLocation base = BranchUtil.getBaseLocation(this);
      if (base == null)
      {
         base = BaseLocationUtil.getRegisteredBaseLocation();
      }

      return base;
   }

   private void updateCachedAbsolutePath()
   {
      // Cleared first, so a path that is now variable or absolute leaves no stale value.
      _cachedAbsolutePath = null;

      if (!VariableResolverUtil.containsVariable(_path) && !isAbsolutePath(_path))
      { //if path isn't already absolute, see if we can make it absolute
         // Absolute mode yields the resolved file's string, and it is cached only if that string
         // is absolute.
         String absPath = getSerializablePath(_path, null, false);
         if (isAbsolutePath(absPath))
         {
            _cachedAbsolutePath = absPath;
         }
      }
   }

   /**
    * Whether the path is absolute (starting with a slash or drive letter) or
    * refers to a non-file resource.
    * 
    * @param path Whether this string is an absolute path.
    * @return True if path is absolute
    */
   public static boolean isAbsolutePath(String path)
   {
      // Null gives false. File.isAbsolute depends on the platform: "C:\x" is absolute on Windows
      // but not on Unix.
      if (path != null && (new File(path).isAbsolute() || isNonFile(path)))
      {
         return true;
      }
      else
      {
         return false;
      }
   }

   public static boolean isNonFile(String path)
   {
      if (path != null && (isURL(path) || isTeamServerUrl(path) || isBuiltinUri(path)))
      {
         return true;
      }

      return false;
   }

   private static boolean isURL(String urlStr)
   {
      boolean ret = false;
      if (urlStr != null)
      {
         try
         {
            // Both the parse and toURL must succeed. "a/b" fails toURL because the URI is not
            // absolute. "C:/x" parses with scheme "C" but has no URL handler, so it is not a URL.
            new URI(urlStr).toURL();
            ret = true;
         }
         catch (MalformedURLException e)
         {
            ret = false;
         }
         catch (URISyntaxException e)
         {
            ret = false;
         }
         catch (IllegalArgumentException e)
         {
            ret = false;
         }
      }
      return ret;
   }

   protected static boolean isTeamServerUrl(String urlStr)
   {
      // Case-sensitive prefix match.
      if (urlStr != null && urlStr.startsWith(NL_TCM))
      {
         return true;
      }
      return false;
   }

   protected static boolean isBuiltinUri(String uriStr)
   {
      if (uriStr != null && uriStr.startsWith(NL_BUILTIN))
      {
         return true;
      }
      return false;
   }
}
