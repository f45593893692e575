package com.ellelia.help;

import com.ellelia.app.App;
import com.ellelia.file.FileUtil;
import com.ellelia.util.AppLogger;
import com.ellelia.util.StringUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * OnlineHelp implementation that displays help pages through an
 * HtmlViewer.
 */

public class NSOnlineHelp implements OnlineHelp
{
   private static final String NL_DOT_HTM = ".htm";
   private static final String NL_INDEX = "index.htm";
   private static final String NL_HTTP = "http://";
   private static final String NL_HTTPS = "https://";
   private static final String NL_DOT_PDF = ".pdf";

   HtmlViewer viewer;
   String hsName;

   /**
    * Does nothing for a null id or when no viewer is set. An empty id can only arrive
    * untranslated, through the callback or button paths, since translateID turns "" into ".htm".
    */
   private void setCurrent( final String id )
   {
      if ( id == null || viewer == null )
      {
         return;
      }

      if ( id.length() == 0 )
      {
         showIndex();
         return;
      }

      // Absolute web addresses go to the viewer unchanged, without being resolved against the help
      // set.
      if ( id.startsWith( NL_HTTP ) || id.startsWith( NL_HTTPS ) )
      {
         viewer.show( id );
         return;
      }

      String name = null;

      try
      {
         name = FileUtil.appendRelativePath( hsName, id );
      }
      catch ( IOException ie )
      {
         // Resolution failures surface to the caller as unchecked exceptions, unlike getURL, which
         // returns null.
         throw new IllegalArgumentException( ie.getMessage() );
      }

      String fname;
      // The anchor is cut off only for the existence check; the viewer still gets the full name,
      // so it can jump to the anchor.
      int hash = name.indexOf( '#' );

      if ( hash >= 0 )
      {
         fname = name.substring( 0, hash );
      }
      else
      {
         fname = name;
      }

      final File file = new File( fname );
      if ( !file.exists() )
      {
         showIndex( fname );
      }
      else
      {
         viewer.show( name );
      }
   }

   /**
    * With exception logging on, a missing page is reported instead of silently falling back to the
    * index.
    */
   private void showIndex( final String fname )
   {
      if ( App.loggingExceptions )
      {
         AppLogger.showMessage(
            HelpConstants.get( "unable.to.show.help.file" ) + ' ' + fname, 0 );
      }
      else
      {
         showIndex();
      }
   }

   /**
    * Shows nothing if the help set has no index.htm.
    */
   private void showIndex()
   {
      final File index = new File( hsName, NL_INDEX );

      if ( index.exists() )
      {
         viewer.show( index.getAbsolutePath() );
      }
   }

   private class HelpKeyAdapter extends KeyAdapter
   {
      String theID;

      HelpKeyAdapter( final String id )
      {
         theID = id;
      }

      public void keyPressed( final KeyEvent ke )
      {
         if ( ke.getKeyCode() == KeyEvent.VK_F1 )
         {
            setCurrent( theID );
         }
      }
   }

   /**
    * Fails on null. Ids with a dot after the first character only get their separators switched to
    * the platform's, e.g. "a\b.htm" becomes "a/b.htm" on '/' systems. Other ids get both separator
    * kinds mapped and ".htm" appended unless they end in ".pdf", e.g. "guide/intro" becomes
    * "guide/intro.htm".
    */
   static String translateID( final String s )
   {
      if ( s.startsWith( NL_HTTP ) || s.startsWith( NL_HTTPS ) )
      {
         return s;
      }
      
      if ( s.indexOf( '.' ) > 0 )
      {
         if ( File.separatorChar == '/' )
         {
            return s.replace( '\\', '/' );
         }
         return s.replace( '/', '\\' );
      }

      final StringBuilder buf = new StringBuilder();

      for ( int i = 0; i < s.length(); i++ )
      {
         switch ( s.charAt( i ) )
         {
            case '/':
            case '\\':
               buf.append( File.separator );
               break;

            default:
               buf.append( s.charAt( i ) );
               break;
         }
      }

      if ( !StringUtil.endsWithIgnoreCase(buf.toString(), NL_DOT_PDF) )
      {
         buf.append( NL_DOT_HTM );
      }
      
      return buf.toString();
   }

   public NSOnlineHelp( final HtmlViewer v,
                        final String s )
   {
      viewer = v;
      hsName = s;
   }

   /**
    * Point the OnlineHelp instance at a different help set.
    */
   public void setRoot( final String s )
   {
      hsName = s;
   }

   /**
    * Change the viewer instance.
    */
   public void setViewer( final HtmlViewer v )
   {
      viewer = v;
   }

   /**
    * Returns the viewer instance.
    */
   public HtmlViewer getViewer()
   {
      return viewer;
   }

   // ---- OnlineHelp methods ----

   /**
    * Associate the given component with a Help ID. If the user hits
    * F1 when focus is on the given component, the help viewer comes
    * up with the relevant topic contents displayed.
    */
   public void setHelp( final JComponent c, final String rawID )
   {
      // Translated once here, at registration, not on each key press.
      final String id = translateID( rawID );

      // Fires when focus is on c or on any component inside it.
      c.registerKeyboardAction( new ActionListener()
      {
         public void actionPerformed( final ActionEvent ae )
         {
            setCurrent( id );
         }
      }, KeyStroke.getKeyStroke( KeyEvent.VK_F1, 0 ), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT );
   }

   /**
    * Associate the given component with a HelpCallback object. If the
    * user hits F1 when focus is on the given component, the help
    * viewer comes up with the relevant topic contents displayed.
    */
   public void setHelp( final JComponent c, final HelpCallback help )
   {
      c.registerKeyboardAction( new ActionListener()
      {
         public void actionPerformed( final ActionEvent ae )
         {
            // The callback is asked on every key press, and its id is passed on without
            // translateID.
            setCurrent( help.getID() );
         }
      }, KeyStroke.getKeyStroke( KeyEvent.VK_F1, 0 ), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT );
   }

   /**
    * Associate the given button with a Help ID. If the user clicks
    * the button, or hits F1 while the button has focus, the help
    * viewer comes up with the relevant topic contents displayed.
    */
   public void setButtonHelp( final AbstractButton b, final String id )
   {
      // This id is not passed through translateID, so callers must give the resolved form.
      b.addKeyListener( new HelpKeyAdapter( id ) );
      b.addActionListener( new ActionListener()
      {
         public void actionPerformed( final ActionEvent ae )
         {
            setCurrent( id );
         }
      } );
   }

   /**
    * Not implemented
    */
   public void setVisible( final boolean visible )
   {
   }

   /**
    * Display the HTML document with the given ID.
    */
   public void show( final String rawID )
   {
      setCurrent( translateID( rawID ) );
   }

   /**
    * Always returns true.
    */
   public boolean isLoaded()
   {
      return true;
   }


   // ---- other extensions ----

   /**
    * Display the HTML document with the given URL.
    */
   public void showURL( final String url )
   {
      if ( viewer != null )
      {
         viewer.show( url );
      }
   }

   /**
    * Return the URL of the file with the given ID.
    */
   public String getURL( final String id0 )
   {
      // Checked before translateID, which would fail on null.
      if ( id0 == null )
      {
         return null;
      }

      final String id = translateID( id0 );

      if ( id.startsWith( NL_HTTP ) || id.startsWith( NL_HTTPS ) )
      {
         return id;
      }

      String name = null;

      try
      {
         name = FileUtil.appendRelativePath( hsName, id );
      }
      catch ( IOException ie )
      {
         // Unlike setCurrent, a resolution failure yields null here rather than an exception.
         return null;
      }

      String fname;
      int hash = name.indexOf( '#' );

      if ( hash >= 0 )
      {
         fname = name.substring( 0, hash );
      }
      else
      {
         fname = name;
      }

      final File file = new File( fname );
      if ( !file.exists() )
      {
         // A missing page falls back to the index path, or to null if there is no index.
         final File index = new File( hsName, NL_INDEX );

         if ( index.exists() )
         {
            return index.getAbsolutePath();
         }
         else
         {
            return null;
         }
      }
      else
      {
         return name;
      }
   }

   /**
    * Returns the file URL of the file with the given ID.
    */
   public URL getFileURL( final String id )
   {
      URL helpURL = null;

      if ( id != null )
      {
         final String url = getURL( id );

         if ( url != null )
         {
            try
            {
               if ( url.startsWith( NL_HTTP ) || url.startsWith( NL_HTTPS ) )
               {
                  helpURL = new URL( url );
               }
               else
               {
                  final File helpFile = new File( url );
                  helpURL = new URL( FileUtil.toURLString( helpFile ) );
               }
            }
            catch ( final MalformedURLException e )
            {
               // The failure is only logged, and null is returned.
               AppLogger.logException( e );
            }
         }
      }

      return helpURL;
   }
}
