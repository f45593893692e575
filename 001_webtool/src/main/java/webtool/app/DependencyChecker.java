/*
 * Compares the packages and jar files that a webtool package uses at runtime against the names
 * listed between the BEGIN DEPENDENCIES and END DEPENDENCIES markers of that package's
 * package.html, and can also write that marker block from the actual dependencies. setPackage
 * records the package under inspection. check, getAllowableDependencies and checkStartupDirectory
 * then read package.html through fillAllowableDependencies, which needs currentPackage already
 * set. The three compiled patterns are static and shared by every instance, while the allowed
 * list, the package name and the two flags belong to each instance. checkStartupDirectory applies
 * the same allowed list to the webtool names found in the Python scripts of the startup folder.
 */
package webtool.app;

import com.ellelia.file.FileUtil;
import com.ellelia.regex.RegularExpression;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;

import webtool.util.WebtoolCommonUtil;

/**
 * This class scans the webtool tree and calculates any dependencies that 
 * violate what the package.html file says are allowable dependencies.  It 
 * also has code to generate a HTML formatted dependency list for a package.
 */
public class DependencyChecker {
   private static final String WEBTOOL = "webtool";
   /**
    * check uses this prefix to choose its webtool branch; the trailing dot keeps a bare "webtool",
    * or a name such as "webtoolx", out of that branch.
    */
   private static final String WEBTOOL_PREFIX = WEBTOOL + ".";
   private static final String PARASOFT_PREFIX = "com.ellelia.";
   private static final String PACKAGE_HTML_FILE_NAME = "package.html";

   private static final String COULD_NOT_FIND_PACKAGE_HTML
      = "Could not find " + PACKAGE_HTML_FILE_NAME + " in ";
   private static final String BEGIN_DEPENDENCIES_MARKER = "BEGIN DEPENDENCIES";
   private static final String END_DEPENDENCIES_MARKER = "END DEPENDENCIES";
   private static final String NEED_DEPENDENCY_MARKERS
      = "Need BEGIN DEPENDENCIES and END DEPENDENCIES " +
      "within HTML comments in ";

   /**
    * Matches a two-level webtool name plus the one character after it, which the caller strips.
    * For "webtool.util.io" the match is "webtool.util." and the kept name is "webtool.util". A
    * name that ends the scanned text, with no character after it, is not matched.
    */
   private static final String PACKAGE_HTML_PACKAGE_PATTERN
      = "webtool\\.[0-9a-zA-Z_\\-]+[^0-9a-zA-Z_\\-]";
   /**
    * Matches a jar name made of letters, digits, underscores and hyphens, such as "junit.jar"; for
    * a dotted name like "a.b.jar" only "b.jar" is found.
    */
   private static final String PACKAGE_HTML_JAR_PATTERN
      = "[0-9a-zA-Z_\\-]+\\.jar";
   private static final String NO_DEPENDENCIES_PARAGRAPH 
      = "<p><b>This package has no direct webtool " +
      "dependencies.</b>";
   /**
    * These two comments contain the marker words that fillAllowableDependencies searches for, so
    * the block written by generateHTMLPackageList can be read back from package.html.
    */
   private static final String BEGIN_DEPENDENCIES_COMMENT
      = "<!--BEGIN DEPENDENCIES-->";
   private static final String END_DEPENDENCIES_COMMENT
      = "<!--END DEPENDENCIES-->";
   private static final String DEPENDENCIES_PARAGRAPH 
      = "<p><b>This package has the following direct webtool " +
      "dependencies:</b>";
   private static final String UL_SQUARE_OPEN = "<ul type=\"square\">";
   private static final String LI_HREF_PREFIX = "    <li><a href=\"../";
   private static final String PACKAGE_HTML_HREF_SUFFIX = "/package.html\">";
   private static final String LINK_CLOSE = "</a>";
   private static final String UL_CLOSE = "</ul>";
   /**
    * Only letters and digits follow the dot, so "webtool.util.io" yields "webtool.util" and an
    * underscore ends the name. The test expects group() to return the whole match, "webtool."
    * prefix included.
    */
   private static final String PYTHON_IMPORT_PATTERN = "webtool\\.([0-9a-zA-Z]+)";

   private static final String[] IGNORABLE_DEPENDENCIES = { 
      "FESI.jar",
      "BeaIntegration.jar",
      "vmtools.jar",
      "SoftwareAgIntegration.jar",
      "TeamCollaboration.jar",
      "AmberpointIntegration.jar"
   };
   /**
    * Consulted only for jar-style dependencies in check(), never for webtool or com.ellelia
    * packages.
    */
   private static final Vector ignorableDependencyFailues = new Vector(
      Arrays.asList(IGNORABLE_DEPENDENCIES)
   );

   /**
    * Compiled once in the static block below. If that fails, the trace is printed and any field
    * not yet assigned stays null; the matching methods then catch and print the resulting
    * exception.
    */
   private static RegularExpression regex_PackageHTML_1;
   private static RegularExpression regex_PackageHTML_2;
   private static RegularExpression regex_PythonFile;

   /**
    * Replaced by a new empty Vector on every fillAllowableDependencies call, so it stays empty
    * whenever that method returns early.
    */
   Vector allowableDependencies;
   /** The package under inspection */
   String currentPackage;
   File bldroot;
   File webtoolDir;
   /**
    * True makes getActualDependencies ask only for direct runtime dependencies; false asks for all
    * of them. The constructor sets it to true.
    */
   boolean directCheck;
   /**
    * When true, check skips every com.ellelia name, in its jar branch as well.
    */
   boolean ignoreComParasoft = false;

   static {
      try {
         regex_PythonFile = RegularExpression.create();
         regex_PythonFile.setPattern(PYTHON_IMPORT_PATTERN, false);
         regex_PackageHTML_1 = RegularExpression.create();
         regex_PackageHTML_1.setPattern(PACKAGE_HTML_PACKAGE_PATTERN, false);
         regex_PackageHTML_2 = RegularExpression.create();
         regex_PackageHTML_2.setPattern(PACKAGE_HTML_JAR_PATTERN, false);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Locates the build root through FileUtil.findBLDROOT. package.html paths are resolved under
    * it, and the startup scripts under its webtool folder.
    */
   public DependencyChecker() {
      directCheck = true;
      bldroot = FileUtil.findBLDROOT();
      webtoolDir = new File(bldroot, "webtool");
   }

   public void setIgnoreComParasoft(boolean ignore) {
      ignoreComParasoft = ignore;
   }

   public void setDirectCheck(boolean value){
      directCheck = value;
   }

   /**
    * Maps the dotted name to a path under the build root, e.g. "webtool.tfm" to
    * webtool/tfm/package.html, and collects names only from the text between the first BEGIN
    * DEPENDENCIES and the first END DEPENDENCIES. currentPackage must be set first, or replace
    * fails on null.
    */
   protected void fillAllowableDependencies() 
      throws FileNotFoundException, IOException, DependencyException {
      allowableDependencies = new Vector();
      String relativePath = currentPackage.replace('.', File.separatorChar);
      File packageFile = new File(bldroot, relativePath + File.separatorChar + PACKAGE_HTML_FILE_NAME);

      // A missing package.html is an error only when containsJavaFile reports Java source for that
      // path; otherwise the list stays empty and nothing is allowed.
      if (!packageFile.exists()) {
         if (DependencyUtil.containsJavaFile(packageFile)) {
            throw new FileNotFoundException(COULD_NOT_FIND_PACKAGE_HTML + packageFile);
         } else  {
            return;
         }
      }
      String fileName = currentPackage.replace('.', File.separatorChar);
      File currentDirectory = new File(bldroot, fileName);
      // A folder with no Java source allows nothing, even if its package.html lists names.
      if (!DependencyUtil.containsJavaFile(currentDirectory)) {
         return;
      }
      
      // The finally block closes the stream both on success and when any exception is thrown.
      FileInputStream input = null;
      try {
         input = new FileInputStream(packageFile);
         ByteArrayOutputStream output = new ByteArrayOutputStream();

         FileUtil.copy(input, output);
         // Decodes the bytes with the platform default charset.
         String packageData = output.toString();
         int beginIndex = packageData.indexOf(BEGIN_DEPENDENCIES_MARKER);
         int endIndex = packageData.indexOf(END_DEPENDENCIES_MARKER);

         // Only the presence of the markers is checked, by plain text search. The end marker must
         // also come after the begin marker for the substring call below to succeed.
         if ((beginIndex < 0) || (endIndex < 0)) {
            throw new DependencyException(NEED_DEPENDENCY_MARKERS + currentDirectory);
         }
         String dependencies = packageData.substring(beginIndex, endIndex);
         addPackagesFromPackageHTMLFile(dependencies, allowableDependencies);
      } finally {
         if (input != null) {
            input.close();
         }
      }
   }

   /**
    * Appends every webtool package name first and then every jar name to the caller's vector,
    * without removing duplicates. The test expects this order, ending with "excel.jar",
    * "junit.jar", "mail.jar". A matcher failure is printed, and whatever was appended before it
    * stays.
    */
   public void addPackagesFromPackageHTMLFile(
      String content,
      Vector matches
   ){
      try {
         regex_PackageHTML_1.initializeMatch(content);
         while (regex_PackageHTML_1.find()) {
            String nextMatch = regex_PackageHTML_1.group();
            // Drops the single trailing character the package pattern had to consume, e.g.
            // "webtool.gui<" becomes "webtool.gui".
            nextMatch = nextMatch.substring(0, nextMatch.length() - 1);
            matches.add(nextMatch);
         }
         regex_PackageHTML_2.initializeMatch(content);
         while (regex_PackageHTML_2.find()) {
            String nextMatch = regex_PackageHTML_2.group();
            matches.add(nextMatch);
         }

      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Returns whatever DependencyUtil reports for currentPackage, direct only or all depending on
    * directCheck; check then cuts these names down to packages.
    */
   public Vector getActualDependencies() 
      throws FileNotFoundException, IOException {
      Vector dependencies = null;

      if (directCheck) {
         dependencies = DependencyUtil.getDirectRuntimeDependencies(currentPackage);
      } else {
         dependencies = DependencyUtil.getAllRuntimeDependencies(currentPackage);

      }
      return dependencies;
   }

   public Vector getAllowableDependencies() 
      throws FileNotFoundException, IOException, DependencyException {
      // Re-reads package.html on every call and replaces the previous list.
      fillAllowableDependencies();
      return allowableDependencies;
   }

   /**
    * Reduces each dependency to its top package: "webtool.util.io.X" becomes "webtool.util",
    * "com.ellelia.file.FileUtil" becomes "com.ellelia.file". The package's own name is not
    * reported. Each violation is reported once, in first-seen order. Since package.html parsing
    * collects only webtool names and jar names, every com.ellelia package counts as a violation
    * unless ignoreComParasoft is set.
    */
   public Vector check(String packageName) 
      throws IllegalArgumentException, FileNotFoundException, IOException, DependencyException {
      // setPackage must come before fillAllowableDependencies, which reads package.html for
      // currentPackage.
      setPackage(packageName);
      Vector violations = new Vector();
      fillAllowableDependencies();
      Iterator iter = getActualDependencies().iterator();
      while (iter.hasNext()) {
         String next = (String)iter.next();
         if (next.startsWith(WEBTOOL_PREFIX)) {
            // Cuts the name to two segments. "webtool.util.io.Stream" gives dot1 7 and dot2 12, so
            // "webtool.util"; a name with no second dot is kept whole.
            int dot1 = next.indexOf('.');
            if (dot1 == -1) {
               continue;
            }
            int dot2 = next.indexOf('.', dot1 + 1);
            if (dot2 != -1) {
               next = next.substring(0, dot2);
            }
            if (
               !packageName.equals(next)
                  && !allowableDependencies.contains(next)
                  && !violations.contains(next)
            ){
               violations.add(next);
            }
         } else if (
            next.startsWith(PARASOFT_PREFIX)
               && !ignoreComParasoft
         ) {
            // Cuts the name to three segments. "com.ellelia.file.FileUtil" gives dots at 3, 11 and
            // 16, so "com.ellelia.file".
            int dot1 = next.indexOf('.');
            int dot2 = next.indexOf('.', dot1 + 1);
            if (dot2 == -1) {
               continue;
            }
            int dot3 = next.indexOf('.', dot2 + 1);
            if (dot3 != -1) {
               next = next.substring(0, dot3);
            }
            if (
               !packageName.equals(next)
                  && !allowableDependencies.contains(next)
                  && !violations.contains(next)
            ){
               violations.add(next);
            }
         } else if (
            (DependencyUtil.getJarMap().get(next) != null)
               && !allowableDependencies.contains(next)
               && !next.startsWith(PARASOFT_PREFIX)
               && !ignorableDependencyFailues.contains(next)
               && !violations.contains(next)
         ){
            // Any other name counts only if it is a key of DependencyUtil.getJarMap(). It is
            // reported unless package.html lists it, it is one of the ignorable jars, or it starts
            // with com.ellelia, which can only reach this branch when ignoreComParasoft is set.
            violations.add(next);
         }
      }
      return violations;
   }

   public void setPackage(final String packageName) {
      currentPackage = packageName;
   }

   /**
    * Takes a given packagename and generates an HTML formatted comment block 
    * containing the packages that webtool depends on for that package.
    * 
    * @param packageName source packagename. e.g. "webtool.tfm"
    * @return An HTML formatted comment block containing what the contents of the
    * package.html file should be for the given package.
    */
   public static String generateHTMLPackageList(final String packageName) {
      // If any step throws, only the message is printed and the text appended so far is returned,
      // which may be empty.
      StringBuffer buffer = new StringBuffer();
      try {
         DependencyChecker checker = new DependencyChecker();
         checker.setDirectCheck(true);
         checker.setPackage(packageName);
         // Uses the direct dependencies as reported, without the cutting done in check, so every
         // name DependencyUtil returns gets its own list item.
         Vector list = checker.getActualDependencies();

         if (list.size() >= 1) {
            buffer.append(DEPENDENCIES_PARAGRAPH);
            buffer.append("\n");
            buffer.append(BEGIN_DEPENDENCIES_COMMENT);
            buffer.append("\n");
            buffer.append(UL_SQUARE_OPEN);
            buffer.append("\n");
            Iterator iter = list.iterator();

            while (iter.hasNext()) {
               String nextPackage = iter.next().toString();
               // The link folder is everything after the first dot. "webtool.tfm" gives
               // "../tfm/package.html", "webtool.util.io" gives "../util.io/package.html", and a
               // name with no dot gives "..//package.html".
               int dotLocation = nextPackage.indexOf('.');
               String dirName = "";

               if (dotLocation > -1) {           
                  dirName = nextPackage.substring(dotLocation + 1, nextPackage.length());
               }

               buffer.append(LI_HREF_PREFIX
                  + dirName
                  + PACKAGE_HTML_HREF_SUFFIX
                  + nextPackage
                  + LINK_CLOSE
               );
               buffer.append("\n");
            }
            buffer.append(UL_CLOSE);
            buffer.append("\n");
            buffer.append(END_DEPENDENCIES_COMMENT);
            buffer.append("\n");
         } else {
            // With no dependencies the markers are still written, with nothing between them, so
            // fillAllowableDependencies finds them and allows nothing.
            buffer.append(NO_DEPENDENCIES_PARAGRAPH);
            buffer.append("\n");
            buffer.append(BEGIN_DEPENDENCIES_COMMENT);
            buffer.append("\n");
            buffer.append(END_DEPENDENCIES_COMMENT);
            buffer.append("\n");
         }
      } catch (Exception e) {
         System.out.println(e.getMessage());
      }
      return buffer.toString();
   }

   /**
    * Performs the same type of dependency checking done by check(), except performs 
    * it on all the python files within the "startup" directory under the "webtool" 
    * directory in the build tree.
    */
   public Vector checkStartupDirectory() throws FileNotFoundException, IOException, DependencyException {
      // Uses the allowed list of currentPackage, so setPackage must be called first; all the
      // scripts are checked against that one package.html.
      fillAllowableDependencies();
      String startupName = "startup";
      File startup = new File(webtoolDir, startupName);
      // these are all the startup python files we wish to scan
      File[] pythonFiles = null;
      // A missing startup folder, or one that listFiles cannot read, leaves pythonFiles null and
      // yields no violations.
      if (startup.exists() && startup.isDirectory()) {
         pythonFiles = startup.listFiles();
      }
      Vector packageImports = new Vector();

      if (pythonFiles != null) {
         String pyExtension = ".py";
         for (int index = 0; index < pythonFiles.length; index++) {
            // Only the top level of startup is scanned, and only names ending in ".py".
            if (pythonFiles[index].getName().endsWith(pyExtension)) {
               addReferencesFromPythonFile(pythonFiles[index], packageImports);
            }
         }
      }
      Vector violations = new Vector();
      Iterator iter = packageImports.iterator();
      // packageImports is already free of duplicates, so each violation appears once, in the order
      // first found across the files in listFiles order.
      while(iter.hasNext()) {
         String packageName = (String)iter.next();
         if (
            !allowableDependencies.contains(packageName)
         ){
            violations.add(packageName);
         }

      }
      return violations;
   }

   /**
    * Appends each webtool match not already in references, so calling it for several files builds
    * one list without duplicates. The read happens outside the try block, so its exceptions reach
    * the caller, while matcher failures are only printed.
    */
   public void addReferencesFromPythonFile (
      File pythonFile,
      Vector references
   ) throws IOException {
      String fileContents = WebtoolCommonUtil.getContents(pythonFile);

      try {
         regex_PythonFile.initializeMatch(fileContents);
         while (regex_PythonFile.find()) {
            String nextMatch = regex_PythonFile.group();
            if (!references.contains(nextMatch)) {
               references.add(nextMatch);            
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * @param args[0] name of package under inspection.
    */
   public static void main(String[] args) {
      // Expects the package name as the first argument and prints the generated block.
      System.out.println(generateHTMLPackageList(args[0]));
   }
}
