package webtool.file;

import java.io.File;

/**
 * The file tree of the rule wizard: it shows directories and rule files only.
 */
public class RuleWizardFileTree extends WebtoolFileTree
{
    private static final long serialVersionUID = 1L;
    private static final String NL_RULE_EXTENSION = ".rule";

    public RuleWizardFileTree(File root)
    {
        super(root);
    }

    protected boolean accept(File file)
    {
        if (!super.accept(file))
            return false;
        return file.isDirectory() || file.getName().toLowerCase().endsWith(NL_RULE_EXTENSION);
    }
}
