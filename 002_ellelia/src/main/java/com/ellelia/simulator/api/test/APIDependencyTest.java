/*
 * Checks that the compiled classes under the simulator api package expose only allowed types. It
 * finds that package's directory from where this test class was loaded, walks it recursively,
 * loads each class file by name and uses reflection to test public member signatures against a
 * list of name prefixes. The counters are instance fields that grow across the recursive
 * checkDirectory calls, and the test method asserts on them only after the walk ends.
 * getImportViolations applies the same prefix rule to the import lines of a source file.
 */
package com.ellelia.simulator.api.test;

import com.ellelia.net.URLUtil;
import com.ellelia.test.TestCase;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class APIDependencyTest extends TestCase
{
    /**
     * Summed over every directory visited, including classes with no violations; the test's own
     * class is never counted.
     */
    private int classCount = 0;
    private int violationCount = 0;
    /**
     * Entries are matched with startsWith, so an entry can be a whole package tree such as "java"
     * or a single class name.
     */
    private Vector<String> allowedImports = new Vector<String>();

    public APIDependencyTest(String name)
    {
        super(name);

        allowedImports.add("java");
        allowedImports.add("com.ellelia.api");
        allowedImports.add("com.ellelia.simulator.api");
        allowedImports.add("com.ellelia.util.SerializationInput");
        allowedImports.add("com.ellelia.util.SerializationOutput");
        allowedImports.add("com.ellelia.util.Sorter");
        allowedImports.add("com.ellelia.gui.GradientConstants");
    }

    public void testForNonAPIDependencies() throws Exception
    {
        final String NL_API = "api";

        String thisResource = APIDependencyTest.class.getName().replace('.', '/') + ".class";
        // The resource is found on disk only when the class was loaded from a directory; otherwise
        // the later listFiles call returns null and the assertion in checkDirectory fails.
        URL thisUrl = getClass().getClassLoader().getResource(thisResource);
        assertNotNull(thisUrl);

        // The URL path is decoded as UTF-8 before it is used as a file name.
        String urlPath = URLUtil.decode(thisUrl.getPath(), "UTF-8");
        int index = urlPath.lastIndexOf(NL_API);
        // This relies on the last "api" in the path being the package directory, so an
        // occurrence in a parent folder does not affect the base.
        assertTrue(index > 0);

        // Cuts the path just after "api", so for example
        // ".../com/ellelia/simulator/api/test/APIDependencyTest.class" becomes
        // ".../com/ellelia/simulator/api".
        String apiBaseStr = urlPath.substring(0, index + NL_API.length());

        File apiBase = new File(apiBaseStr);
        // An empty subPackage makes top-level classes join straight onto the api package name.
        checkDirectory(apiBase, "");

        // Every violation has already been printed by checkDirectory, so this message only reports
        // the totals.
        assertTrue("Found " + violationCount + " API violations in " + classCount + " classes.",
                violationCount == 0);

        System.out.println("Checked " + classCount + " API classes. No violations found.");
    }

    /**
     * Entries ending in ".class" are checked and directories are searched with the subpackage
     * extended by "." and the directory name; all other files are ignored.
     */
    protected void checkDirectory(File base, String subPackage) throws Exception
    {
        final String NL_API_PATH = "com.ellelia.simulator.api";
        final String NL_JAVA_EXT = ".class";

        File[] files = base.listFiles();
        assertNotNull(base.getAbsolutePath(), files);

        for (int i = 0; i < files.length; i++)
        {
            File f = files[i];
            Class<?> c = null;

            if (f.getName().endsWith(NL_JAVA_EXT) == true)
            {
                // Joins the pieces into a class name. For example, the file "Foo.class" in
                // directory "test" gives "com.ellelia.simulator.api.test.Foo". Nested class files
                // such as "Foo$1.class" are loaded too.
                String className = NL_API_PATH + subPackage + "." +
                    f.getName().substring(0, f.getName().indexOf(NL_JAVA_EXT));
                // Loading by name needs the class on this test's classpath; a class that cannot be
                // found throws and ends the test with an error.
                c = Class.forName(className);

                if (c.getName().equals(getClass().getName()))
                {
                    // Skipping itself keeps the test class out of both counters.
                    continue;
                }

                Vector<String> violations = getApiViolations(c, allowedImports);

                classCount++;

                if (violations.size() > 0)
                {
                    // Each failing parameter or field is counted on its own, so one method with
                    // two bad parameters adds two.
                    violationCount += violations.size();

                    System.out.println("Class " + c.getName());

                    Iterator<String> iter = violations.iterator();
                    while (iter.hasNext())
                    {
                        System.out.println("    VIOLATION: " + iter.next());
                    }
                }
            }
            else
            {
                if (f.isDirectory())
                {
                    checkDirectory(f, subPackage + "." + f.getName());
                }
            }
        }
    }

    /**
     * Reads a source file line by line and returns each imported name that matches none of the
     * allowed prefixes.
     */
    protected Vector<String> getImportViolations(File f, Vector<String> allowedImports) throws Exception
    {
        Vector<String> importViolations = new Vector<String>();
        final String NL_IMPORT = "import";

        FileInputStream in = null;
        LineNumberReader reader = null;
        try
        {
            in = new FileInputStream(f);
            reader = new LineNumberReader(new InputStreamReader(in));

            String line = reader.readLine();
            while (line != null)
            {
                line = line.trim();
                if (line.startsWith(NL_IMPORT))
                {
                    StringTokenizer stok = new StringTokenizer(line, " ");
                    // Only lines of exactly two space-separated tokens are tested, so "import
                    // static a.B.c;" with three tokens is skipped.
                    if (stok.countTokens() == 2)
                    {
                        stok.nextToken();
                        // The token keeps its trailing semicolon, as in "com.ellelia.api.Foo;",
                        // which does not matter for the prefix test.
                        String imported = stok.nextToken();
                        imported = imported.trim();

                        boolean allowed = false;

                        Iterator<String> i = allowedImports.iterator();
                        while (i.hasNext())
                        {
                            String allowedImport = i.next();
                            if (imported.startsWith(allowedImport) == true)
                            {
                                // It's allowed
                                allowed = true;
                                break;
                            }
                        }

                        if (allowed == false)
                        {
                            importViolations.add(imported);
                        }
                    }

                }

                line = reader.readLine();
            }
        }
        finally
        {
            // Each close is wrapped so that an IOException is ignored and cannot hide the result
            // or skip the other close.
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException ie)
                {
                }
            }

            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (IOException ie)
                {
                }
            }
        }

        return importViolations;
    }

    protected Vector<String> getApiViolations(Class<?> clazz, Vector<String> allowed)
    {
        Vector<String> apiViolations = new Vector<String>();

        // getMethods also returns public methods inherited from superclasses such as Object, so
        // those signatures are checked too.
        Method[] methods = clazz.getMethods();
        for (int i = 0; i < methods.length; i++)
        {
            Method m = methods[i];

            int mod = m.getModifiers();
            if (Modifier.isPublic(mod) || Modifier.isProtected(mod))
            {
                Class[] paramTypes = m.getParameterTypes();
                // A method with no parameters adds nothing; each parameter type is tested
                // separately.
                for (int t = 0; t < paramTypes.length; t++)
                {
                    Class<?> paramType = paramTypes[t];

                    if (checkViolations(paramType, allowed) == false)
                    {
                        // Messages look like "Method a.B.run() x.Y", naming the class, the method
                        // and the rejected type.
                        apiViolations.add("Method " + clazz.getName() + "." + m.getName() + "() " +
                                paramType.getName());
                    }
                }
            }
        }

        Constructor[] constructors = clazz.getConstructors();
        for (int i = 0; i < constructors.length; i++)
        {
            Constructor<?> c = constructors[i];

            int mod = c.getModifiers();
            if (Modifier.isPublic(mod) || Modifier.isProtected(mod))
            {
                Class[] paramTypes = c.getParameterTypes();
                for (int t = 0; t < paramTypes.length; t++)
                {
                    Class<?> paramType = paramTypes[t];

                    if (checkViolations(paramType, allowed) == false)
                    {
                        // A constructor's getName gives the class name, so this reads like
                        // "Constructor a.B.a.B() x.Y".
                        apiViolations.add("Constructor " + clazz.getName() + "." + c.getName() + "() " +
                                paramType.getName());
                    }
                }
            }
        }

        // getFields includes public fields inherited from superclasses and interfaces, so the
        // declaring class tested here may not be clazz itself.
        Field[] fields = clazz.getFields();
        for (int i = 0; i < fields.length; i++)
        {
            Field f = fields[i];

            int mod = f.getModifiers();
            if (Modifier.isPublic(mod) || Modifier.isProtected(mod))
            {
                if (checkViolations(f.getDeclaringClass(), allowed) == false)
                {
                    apiViolations.add("Field " + clazz.getName() + "." + f.getName() + " " +
                            f.getDeclaringClass().getName());
                }
            }
        }

        return apiViolations;
    }

    /**
     * All array levels are unwrapped. Matching is a plain prefix test, so "javax.swing.JTree"
     * passes on the "java" prefix.
     */
    protected boolean checkViolations(Class<?> type, Vector<String> allowed)
    {
        boolean pass = false;

        // For example String[][] unwraps twice to String before the prefix test.
        while (type.isArray())
        {
            type = type.getComponentType();
        }

        Iterator<String> allowedIter = allowed.iterator();
        while (allowedIter.hasNext())
        {
            // The primitive test sits inside the loop, so with an empty allowed list even int
            // fails.
            if (type.isPrimitive() || type.getName().startsWith(allowedIter.next()))
            {
                // It's allowed
                pass = true;
                break;
            }
        }

        // False when no prefix matched the unwrapped type's name.
        return pass;
    }
}
