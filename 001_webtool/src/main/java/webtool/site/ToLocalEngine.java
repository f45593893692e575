/*
 * Writes published site content into folders on the local disk, following the site's folder tree.
 * enter() works out the folder for a WebDirectory, creates it if needed and makes it current; it
 * pushes the previous folder onto a stack. exit() pops that folder back, so each enter() must be
 * paired with an exit(). Each beginTransfer overload finds a target file under the current folder,
 * deletes any existing copy and returns a new FileOutputStream. It also records that file in
 * lastFile. The exists() methods check the same paths without writing.
 */
package webtool.site;

import com.ellelia.util.AppLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Stack;

import webtool.app.WebtoolConstants;

/**
 * Publishes files to a local SpecificTarget.
 * 
 */
class ToLocalEngine extends PublishEngine
{
   /**
    * Set by every beginTransfer overload to the file most recently opened for writing.
    */
   File lastFile;
   /**
    * Folder that file names resolve against; it is null until the first enter(), which then bases
    * its path on the target's local directory.
    */
   File currdir;
   /**
    * Holds the currdir values saved by enter(), including the first null, so exit() can restore
    * them in reverse order.
    */
   Stack  dirs = new Stack();

   ToLocalEngine(WebSite site, SpecificTarget aTarget)
   {
      super(site, aTarget);
      currdir = null;
   }

   /**
    * Enters a directory with a creating of the directory on a local disk (if 
    * it does not exist).
    */
   @Override
   void enter(WebDirectory dir, TargetInfo info) throws InterruptedException, IOException
   {
      File targetDir;
      // An alternate folder replaces the directory's own name. An absolute path is used as-is. A
      // relative path resolves against the target's local directory for a child of WebRoot, and
      // against currdir otherwise. For example, altDir "img" under the root gives
      // localDirectory/img.
      if (info != null && info.getAltDir() != null) {
         WebDirectory parent = dir.getParent();
         File test = new File(info.getAltDir());
         if (test.isAbsolute()) {
            targetDir = test;
         } else if (parent instanceof WebRoot) {
            targetDir = new File(target.getLocalDirectory(), info.getAltDir());         
         } else {
            targetDir = new File(currdir, info.getAltDir());            
         }
      }
      
      else if (currdir == null) {
         targetDir = new File(target.getLocalDirectory(), dir.getName());
      }
      
      else{
         targetDir = new File(currdir, dir.getName());
      }

      // A failed mkdirs is only reported, and the folder still becomes current, so later opens in
      // it fail with an IOException.
      if (!targetDir.exists()) {
         if (!targetDir.mkdirs()) {
            AppLogger.showMessage(WebtoolConstants.get("unable.to.create.compound10", targetDir.getPath()));
         }
      }
      // Pushing before reassigning lets exit() return to the parent; calling exit() with an empty
      // stack throws EmptyStackException.
      dirs.push(currdir);
      currdir = targetDir;
   }

   /**
    * Exit directory 
    */
   @Override
   void exit() throws InterruptedException, IOException
   {
      currdir = (File) dirs.pop();
   }

   private File getTargetFile(DynamicItem item, int numberDynamic) {
      return new File(currdir, getTargetName(item, numberDynamic));
   }
   
   File getTargetFile(StaticItem item, TargetInfo info){
      File file;
      // For static items an absolute alternate path names the file itself, not a folder.
      if (info != null && info.getAltDir() != null) {
         File test = new File(info.getAltDir());
         if (test.isAbsolute()) {
            file = test;
         } else {
            file = new File(currdir, info.getAltDir());
         }
      } else {
         file = new File(currdir, getTargetName(item));
      }

      return file;
      
   }
   
   /**
    * Start transfer for the dynamic item.
    */
   @Override
   OutputStream beginTransfer(DynamicItem item, int numberDynamic) throws IOException, InterruptedException{
      File targetFile = getTargetFile(item, numberDynamic);
      lastFile = targetFile;
      
      // Any existing file is deleted first; the result of delete() is ignored.
      if (targetFile.exists()){
         targetFile.delete();
      }
         
      try{
         return new FileOutputStream(targetFile);
      }
      
      catch (FileNotFoundException fnfe){
         // The FileNotFoundException becomes a plain IOException with a localized message, and the
         // original cause is not attached.
         throw new IOException(WebtoolConstants.get("unable.to.open.compound4", targetFile.getPath() ));
      }
      
   }

   /**
    * Start transfer for the static item.
    */
   @Override
   OutputStream beginTransfer(StaticItem item, TargetInfo info) throws IOException, InterruptedException{
      File targetFile = getTargetFile(item, info);
      lastFile = targetFile;
      
      if (targetFile.exists()){
         targetFile.delete();
      }
         
      try{
         return new FileOutputStream(targetFile);
      }
      
      catch (FileNotFoundException fnfe){
         throw new IOException(WebtoolConstants.get("unable.to.open.compound4", targetFile.getPath() ));
      }
   }
   
   /**
    * Start transfer of the index or master file.
    */
   @Override
   OutputStream beginTransfer(String strFileName) throws IOException, InterruptedException{
      // The name resolves directly against currdir; if currdir is still null, it is relative to
      // the process working directory.
      File targetFile = new File(currdir, strFileName); 
      lastFile = targetFile;
      
      if (targetFile.exists()){
         targetFile.delete();
      }
         
      try{
         return new FileOutputStream(targetFile);
      }
      
      catch (FileNotFoundException fnfe){
         throw new IOException(WebtoolConstants.get("unable.to.open.compound4", targetFile.getPath() ));
      }
      
   }

   @Override
   boolean exists(StaticItem item, TargetInfo info){
      return getTargetFile(item, info).exists();
   }

   boolean exists(DynamicItem item, int numberDynamic) {
      return getTargetFile(item, numberDynamic).exists();
   }

}
