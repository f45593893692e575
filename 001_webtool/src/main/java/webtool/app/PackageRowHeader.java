package webtool.app;

import java.util.Vector;

/**
 * A row of the dependency table for a package or jar file: its run-time dependencies.
 */
class PackageRowHeader implements RowHeader
{
    private final String name;
    private Vector dependencies;

    PackageRowHeader(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public Vector getDependencies()
    {
        if (dependencies == null) {
            dependencies = DependencyUtil.getAllRuntimeDependencies(name);
            if (dependencies == null)
                dependencies = new Vector();
        }
        return dependencies;
    }
}
