package webtool.app;

import java.io.File;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A package of the sources, as a vertex of the dependency graph between packages.
 */
class PackageVertex
{
    private final String name;
    private final File file;
    private final String root;
    private final Pattern reference;

    /**
     * @param name the name of the package below the root, such as "app"
     * @param file a file or the directory of the package
     * @param root the root package, such as "webtool"
     */
    PackageVertex(String name, File file, String root)
    {
        this.name = name;
        this.file = file;
        this.root = root;
        this.reference = Pattern.compile("\\b" + Pattern.quote(root) + "\\.([a-z_][a-z0-9_]*)\\."); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public String getName()
    {
        return root + "." + name; //$NON-NLS-1$
    }

    public File getFile()
    {
        return file;
    }

    /**
     * Adds the other packages of the root that the contents refer to, in the order first met.
     *
     * @param sourceCode whether the contents are source code, whose comments are then skipped
     */
    public void addActualDependenciesFromContents(Vector dependencies, String contents, boolean sourceCode)
    {
        String text = contents;
        if (sourceCode) {
            Scanner scanner = new Scanner();
            StringBuffer code = new StringBuffer();
            for (Token t = scanner.scan(contents); t != null; t = t.next())
                if (!t.isInsideComment() && !t.isInsideQuotations())
                    code.append(t.toString());
            text = code.toString();
        }
        Matcher m = reference.matcher(text);
        while (m.find()) {
            String dependency = root + "." + m.group(1); //$NON-NLS-1$
            if (!m.group(1).equals(name) && !dependencies.contains(dependency))
                dependencies.add(dependency);
        }
    }

    public String toString()
    {
        return getName();
    }
}
