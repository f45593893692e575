package webtool.site;

import com.ellelia.net.FTPConnection;

import java.io.IOException;
import java.io.OutputStream;

import webtool.app.WebtoolConstants;

/**
 * Publishes files to an FTP SpecificTarget: the site's directories are made and entered below
 * the target's FTP directory, and each item is stored in the directory entered last.
 */
class ToFTPEngine extends PublishEngine
{
   private FTPConnection ftp;
   /** The number of directories entered, the target's own directory included. */
   private int depth;

   ToFTPEngine(WebSite site, SpecificTarget aTarget)
   {
      super(site, aTarget);
   }

   /**
    * The site's root enters the target's directory, connecting first; any other directory is
    * made below the current one if it does not exist.
    */
   @Override
   void enter(WebDirectory dir, TargetInfo info) throws InterruptedException, IOException
   {
      if (ftp == null) {
         ftp = target.connectFTP(null, true);
      } else if (!ftp.mkdirs(dir.getName())) {
         throw new IOException(WebtoolConstants.get("unable.to.create.compound10", dir.getName()));
      }
      depth++;
   }

   /** Leaving the target's own directory ends the connection. */
   @Override
   void exit() throws InterruptedException, IOException
   {
      if (--depth > 0) {
         ftp.chdir("..");
      } else {
         ftp.disconnect();
         ftp = null;
      }
   }

   @Override
   OutputStream beginTransfer(DynamicItem item, int numberDynamic) throws IOException, InterruptedException
   {
      return beginTransfer(getTargetName(item, numberDynamic));
   }

   @Override
   OutputStream beginTransfer(StaticItem item, TargetInfo info) throws IOException, InterruptedException
   {
      return beginTransfer(getTargetName(item));
   }

   @Override
   OutputStream beginTransfer(String strFileName) throws IOException, InterruptedException
   {
      return ftp.openDangerousOutputStream(strFileName);
   }

   @Override
   boolean exists(StaticItem item, TargetInfo info)
   {
      try {
         return ftp.list("").contains(getTargetName(item));
      } catch (IOException e) {
         return false;
      } catch (InterruptedException e) {
         Thread.currentThread().interrupt();
         return false;
      }
   }
}
