package com.ellelia.file;

import java.io.File;
import java.io.IOException;

/**
 * A part of the architecture of the "file" manipulation subsystem. Responsible for visiting all the classes in the
 * ParaSoft distribution. ClassVisitor is abstract, and an anonymous instance of this class should
 * be created in order to perform some function over the files.
 * 
 */
public abstract class ClassVisitor extends FileVisitor
{
    protected static final String NL_TARGET_CLASSES = "target/classes";
    protected static final String NL_CLASS = ".class";
    
    private final File classRoot;

    protected int classVisitCounter = 0;

    {
        // An instance initializer runs for anonymous subclasses too, which cannot declare
        // constructors; the root is fixed once per visitor.
        classRoot = getBldOutputFolder();
    }
    
    private static File getBldOutputFolder()
    {
        File bldroot = FileUtil.findBLDROOT();
        File bldrootTargetClasses = new File(bldroot, NL_TARGET_CLASSES);
        // Prefers the target/classes output folder under BLDROOT and falls back to BLDROOT itself.
        if((bldrootTargetClasses.exists()) && (bldrootTargetClasses.isDirectory()))
        {
            return bldrootTargetClasses;
        }
        return bldroot;
    }
    
    /**
     * This filter should only accept class files
     */
    // override
    public void visitNonDirectory(File file) throws IOException
    {
        // Only files ending in ".class" are considered; other files are ignored.
        if (file != null && file.getName() != null && file.getName().endsWith(NL_CLASS))
        {
                String relPath = FileUtil.getRelativePath(classRoot, file);
                
                // Path separators become dots, e.g. "com/a/B.class" turns into "com.a.B.class".
                String className = relPath.replace(File.separatorChar,'.');
                int dotIndex = className.indexOf('.') + 1;
                int classIndex = className.lastIndexOf(NL_CLASS);
                // The substring is taken only when the end index is not before the start index, so
                // the name is never cut with reversed bounds.
                if(classIndex >= dotIndex)
                {
                    className = className.substring(dotIndex, classIndex);
                }
                
                visitClassName(className);
        }
    }

    public void visitClassName(String className)
    {
        // Loading or initialization failures skip that class so the walk continues. Other
        // exceptions thrown by visit(Class) are not caught here.
        try
        {
            visit(Class.forName(className));
        }
        catch (ClassNotFoundException e)
        {
            // class doesn't conform to standards ... skip.
        }
        catch (NoClassDefFoundError e)
        {
            // class may be missing a dependency...skip.
        }
        catch (ClassFormatError e)
        {
            // bad class file ... skip.
        }
        catch (ExceptionInInitializerError e)
        {
            // Some classes have static initializers that throw exceptions without capturing them.
            // In that case just skip the class.
        }
    }

    /**
     * This method will be called once for each class discovered in the ParaSoft distribution. Following are a few hints
     * to consider in the design of this method:
     * <ul>
     * <li> This is a blocking, synchronous method. Do everything as fast as possible.</li>
     * </ul>
     * 
     * @param theClass A class in the ParaSoft distribution
     */
    public abstract void visit(Class<?> theClass);

    /**
     * Visit the files in the ParaSoft distribution.
     */
    public void visit() throws IOException
    {
        // Walks the whole tree under the resolved class root.
        visit(classRoot);
    }

    /**
     * Gets the number of classes visited.
     */
    public int numClassesVisited()
    {
        return classVisitCounter;
    }

    /**
     * Prints the name of every loadable class under the root.
     */
    public static void main(String[] args) throws IOException
    {
        ClassVisitor visitor = new ClassVisitor()
        {
            public void visit(Class<?> theClass)
            {
                System.out.println(theClass.getName());
            }
        };
        visitor.visit();
    }
}
