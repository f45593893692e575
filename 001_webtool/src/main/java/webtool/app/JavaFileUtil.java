package webtool.app;

import com.ellelia.regex.BadRegExException;
import com.ellelia.regex.RegularExpression;
import com.ellelia.util.AppLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import webtool.util.WebtoolCommonUtil;

/**
 * A jutility for analyzing java files, detecting superfluous imports,
 * extracting comments, and the like.
 */
public class JavaFileUtil
{
   /**
    * Get contents of a java file except comments.
    */
   public static String removeComments( String javaFile )
   {
      // A relative name resolves against the current working directory.
      return removeComments( new File( javaFile ) );
   }


   /**
    * @see removeComments(String)
    */
   public static String removeComments( File javaFile )
   {
      StringBuffer buffer = new StringBuffer();
      Scanner scanner = new Scanner();
      Token head = scanner.scan( javaFile );
      for ( Token next = head;
            next != null; 
            next = next.next() )
      {
         // comment type 0 marks a token outside any comment
         if ( next.getCommentType() == 0 )
         {
            buffer.append( next.toString() );
         }
      }
      return buffer.toString();
   }

   
   /**
    * Keeps only tokens outside comments and quoted strings, leaving bare code.
    */
   public static String removeCommentsAndStrings( File javaFile )
   {
      StringBuffer buffer = new StringBuffer();
      Scanner scanner = new Scanner();
      Token head = scanner.scan( javaFile );
      for ( Token next = head; next != null; next = next.next() )
      {
         if ( !next.isInsideComment() && !next.isInsideQuotations() )
         {
            buffer.append( next.toString() );
         }
      }
      return buffer.toString();
   }

   
   /**
    * @return String containing only the comments in the java file, by file name.
    */
   public static String getComments( String javaFile )
   {
      return getComments( new File( javaFile ) );
   }

   
   /**
    * @see getComments(String)
    */
   public static String getComments( File javaFile )
   {
      StringBuffer buffer = new StringBuffer();
      Scanner scanner = new Scanner();
      Token head = scanner.scan( javaFile );
      for ( Token next = head;
            next != null; 
            next = next.next() )
      {
         if ( next.getCommentType() != 0 )
         {
            buffer.append( next.toString() );
         }
      }
      return buffer.toString();
   }


   /**
    * @return a vector of source dependencies that are unused imports.
    */
   public static Vector/*<File>*/ findUnusedImports( File javaFile )
   {
      // An import counts as unused when it is a direct source dependency but no compiled class
      // file of this source depends on it at run time. If no class files sit beside the source,
      // every source dependency is reported.
      Vector/*<File>*/ sourceDependencies = new Vector();
      Vector/*<File>*/ runtimeDependencies = new Vector();
      try
      {
         DependencyUtil.addDirectSourceDependencies( sourceDependencies, javaFile );
         Vector/*<File>*/ classFiles = getClassFilesForJavaFile( javaFile );
         for ( Iterator/*<File>*/ iter = classFiles.iterator();
               iter.hasNext(); )
         {
            DependencyUtil.addDirectRuntimeDependencies( runtimeDependencies, (File)iter.next() );
         }
      }
      catch ( FileNotFoundException e )
      {
         // Failures are logged and no imports are reported, since partial dependency lists
         // cannot be compared.
         AppLogger.logException( e );
         return new Vector();
      } 
      catch ( IOException e )
      {
         AppLogger.logException( e );
         return new Vector();
      }

      Vector/*<File>*/ unusedImports = new Vector();
      for ( Iterator/*<File>*/ iter = sourceDependencies.iterator();
            iter.hasNext(); )
      {
         Object next = iter.next();
         // Vector.contains compares with equals, so both lists must name files in the same form.
         if ( !runtimeDependencies.contains( next ) )
         {
            unusedImports.add( next );
         }
      }
      return unusedImports;
   }


   /**
    * @return a list of the class names defined in a given java file.
    */
   public static Vector/*<String>*/ getDefinedClasses( File javaFile )
   {
      Vector/*<String>*/ classes = new Vector();
      String contents = null;
      try
      {
         contents = WebtoolCommonUtil.getContents( javaFile );
      }
      catch ( IOException e )
      {
         // An unreadable file yields an empty list.
         return classes;
      }
      
      RegularExpression exp = RegularExpression.create();
      // Needs whitespace after the name, so "class A{" is not matched. Matches inside comments and
      // strings count too.
      final String EXPRESSION = "class\\s+(\\w+)\\s+"; //$NON-NLS-1$
      try 
      { 
         exp.setPattern( EXPRESSION, false );
         exp.initializeMatch( contents );
      }
      catch( BadRegExException e )
      {
         return classes;
      }
      
      while( exp.find() )
      {
         classes.add( exp.getMatch( 1 ) );
      }
      return classes;
   }


   /**
    * @return a vector of the class files defined in a java file, by file name.
    */
   public static Vector/*<File>*/ getClassFilesForJavaFile( File javaFile )
   {
      final String CLASS = "class"; //$NON-NLS-1$
      Vector/*<File>*/ classFiles = new Vector();
      File dir = javaFile.getParentFile();
      // A bare file name has no parent, so the working directory is searched instead.
      if ( dir == null ) { final String USER_DIR = "user.dir"; //$NON-NLS-1$
      dir = new File( System.getProperty( USER_DIR ) ); }
      File[] all = dir.listFiles();
      if ( all == null )
      {
         return classFiles;
      }
      Vector/*<String>*/ definedClasses = getDefinedClasses( javaFile );
      for ( int i = 0; i < all.length; i++ )
      {
         String filename = all[i].getName();
         for ( Iterator/*<String>*/ iter = definedClasses.iterator();
               iter.hasNext(); ) 
         {
            String next = (String)iter.next();
            // Matches Name.class and nested class files such as Name$Inner.class.
            if ( filename.equals( next + "." + CLASS ) || //$NON-NLS-1$
                 ( filename.startsWith( next + "$" ) && //$NON-NLS-1$
                   filename.endsWith( "." + CLASS ) ) ) //$NON-NLS-1$
            {
               classFiles.add( all[i] );
               // Stops at the first matching name so each file is added once.
               break;
            }
         }
      }
      return classFiles;
   }


   public static void printUnusedImports( String filename )
   {
      File javaFile = new File( filename );
      Vector/*<File>*/ unusedImports = findUnusedImports( javaFile );
      for ( Iterator/*<File>*/ iter = unusedImports.iterator();
            iter.hasNext(); )
      {
         Object next = iter.next();
         System.out.println( next );
      }
   }


   /**
    * For each path argument, prints the path, a blank line, its unused imports one per line, then
    * another blank line.
    */
   public static void main( String[] args )
   {
      for ( int i=0; i < args.length; i++ )
      {
         System.out.println( args[i] );
         System.out.println();
         printUnusedImports( args[i] );
         System.out.println();
      }
   }
}
