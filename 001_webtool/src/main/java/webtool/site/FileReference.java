/*
 * Refers to a local file outside any site tree, handing path handling to a FileAdaptor that holds
 * the file, its parent branch and whether the path is stored relative to that branch. The factory
 * create decides how much of a tool's input to carry over. The tree queries (parent, ancestor,
 * matches) compare plain File objects, and the reference never resolves to a WebItem. writeHandle
 * writes a header and then a body that readExternal reads back in the same order. Equality and
 * hash code depend on the file alone.
 */
package webtool.site;

import com.ellelia.file.StrCacheReader;
import com.ellelia.file.StrCacheWriter;
import com.ellelia.tool.ActionSet;
import com.ellelia.tool.ToolUsable;
import com.ellelia.util.Branch;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JPopupMenu;

import webtool.app.WebtoolApp;
import webtool.errview.ErrorContext;
import webtool.file.FileAdaptor;
import webtool.mime.MIMEType;
import webtool.project.WebProject;

/**
 * A reference to a local file that is not part of a web site tree,
 * for example a file tested directly by a tool.
 */
public class FileReference implements WebItemReference, RelocatableBranch
{
    private static final int VERSION = 1;

    /**
     * Starts with an empty path so the adaptor is never null; the constructors that take a file,
     * and readExternal, replace that path.
     */
    private final FileAdaptor adaptor = new FileAdaptor(new File(""));

    /**
     * Required for de-serialization.
     */
    public FileReference()
    {
    }

    public FileReference(File file)
    {
        adaptor.setFile(file);
    }

    /**
     * Create a reference whose relative path is computed against a branch.
     */
    public FileReference(File file, Branch parent)
    {
        adaptor.setFile(file);
        adaptor.setParentBranch(parent);
    }

    public FileReference(FileAdaptor fa)
    {
        // Copies the file and branch, then the persistence flag, so the new reference stores its
        // path in the same form the adaptor does.
        this(fa.getFile(), fa.getParentBranch());
        adaptor.setPersistAsRelativePath(fa.getPersistAsRelativePath());
    }

    /**
     * Create the reference a tool reports errors against when it tests a file.
     * @param file the file tested
     * @param input the usable the file came from
     * @param tool the tool testing it
     */
    public static FileReference create(File file, ToolUsable input, Object tool)
    {
        if (input instanceof FileAdaptor) {
            FileAdaptor fa = (FileAdaptor) input;
            // The relative-path flag is kept only when the tested file is the adaptor's own file;
            // any other file just uses the adaptor's branch as its base.
            if (file.equals(fa.getFile())) {
                return new FileReference(fa);
            }
            return new FileReference(file, fa.getParentBranch());
        }
        // A branch input becomes the base for relative paths; any other input gives a reference
        // with no branch.
        if (input instanceof Branch) {
            return new FileReference(file, (Branch) input);
        }
        return new FileReference(file);
    }

    public File getFile()
    {
        return adaptor.getFile();
    }

    public String getAbsolutePath()
    {
        return adaptor.getAbsolutePath();
    }

    public String getRelativePath()
    {
        return adaptor.getRelativePath();
    }

    public boolean isEmptyFile()
    {
        return adaptor.isEmptyFile();
    }

    public boolean persistAsRelativePath()
    {
        return adaptor.getPersistAsRelativePath();
    }

    public void setPersistAsRelativePath(boolean persist)
    {
        adaptor.setPersistAsRelativePath(persist);
    }

    public String getKeyValue(char key)
    {
        return adaptor.getKeyValue(key);
    }

    public Branch getParentBranch()
    {
        return adaptor.getParentBranch();
    }

    public void setParentBranch(Branch parent)
    {
        adaptor.setParentBranch(parent);
    }

    public MIMEType getMIMEType()
    {
        return WebtoolApp.getWebtoolApp().getMIME().getType(getFile());
    }

    /**
     * Adds the file actions of the file's MIME type to an error's popup menu.
     */
    public JPopupMenu standardPopup(JPopupMenu menu, ErrorContext error)
    {
        // A null menu is allowed and replaced, so the caller always gets a menu back.
        if (menu == null) {
            menu = new JPopupMenu();
        }
        // Every action of every set for the file's MIME type is added in order, with no separator
        // between sets.
        Vector<ActionSet> sets = WebtoolApp.getWebtoolApp().getFileActions(getMIMEType());
        if (sets != null) {
            for (ActionSet set : sets) {
                for (Iterator it = set.iterator(); it.hasNext(); ) {
                    menu.add((Action) it.next());
                }
            }
        }
        return menu;
    }

    public WebItem getWebItem()
    {
        return null;
    }

    public WebItem getWebItem(WebProject project)
    {
        return null;
    }

    public WebItem getCachedItem()
    {
        return null;
    }

    public String getName()
    {
        return getFile().getName();
    }

    public int depth()
    {
        return 0;
    }

    public WebItemReference getReferenceParent()
    {
        File parent = getFile().getParentFile();
        // The parent reference keeps this reference's branch; a file with no parent path gives
        // null, which ends an upward walk.
        return (parent == null) ? null : new FileReference(parent, getParentBranch());
    }

    public boolean isDirectory()
    {
        return getFile().isDirectory();
    }

    public boolean matches(WebItemReference ref)
    {
        return (ref instanceof FileReference) && ((FileReference) ref).getFile().equals(getFile());
    }

    public boolean isReferenceParentOf(WebItemReference ref)
    {
        // Compares this file with the other file's direct parent; File.equals compares pathnames,
        // so a relative path and an absolute path to the same place do not match.
        return (ref instanceof FileReference) && getFile().equals(((FileReference) ref).getFile().getParentFile());
    }

    public boolean isReferenceAncestorOf(WebItemReference ref)
    {
        if (!(ref instanceof FileReference)) {
            return false;
        }
        // The walk starts one level above the other file, so a file is never its own ancestor; for
        // example, /a matches /a/b/c on the second step, after /a/b.
        for (File f = ((FileReference) ref).getFile().getParentFile(); f != null; f = f.getParentFile()) {
            if (f.equals(getFile())) {
                return true;
            }
        }
        return false;
    }

    public String displayString()
    {
        return adaptor.toString();
    }

    public String displayString(boolean fullURL)
    {
        return fullURL ? getAbsolutePath() : displayString();
    }

    public String getSiteName()
    {
        return null;
    }

    public WebItemReference getSourceReference()
    {
        return this;
    }

    public void writeHandle(SerializationOutput out, StrCacheWriter scw) throws IOException
    {
        // The header matches the one ExternalReference.writeHandle writes: class start, protocol
        // version, then the buffered type byte; only the body that follows is specific to files.
        out.startClass(this);
        out.writeByteVersion(WebItemHandle.PROTOCOL_VERSION);
        out.startBufferingWrites();
        out.writeByte(WebItemHandle.FILE_HANDLE, "type");
        out.stopBufferingWrites();
        out.writeByteVersion(VERSION);
        // The flag goes first and decides whether the branch-relative or the absolute path is
        // written; readExternal reads the two fields in this same order.
        out.writeBoolean(persistAsRelativePath(), "persistAsRelativePath");
        out.writeUTF(persistAsRelativePath() ? getRelativePath() : getAbsolutePath(), "fileName");
        out.endClass();
    }

    /**
     * Reads the body written by writeHandle; a relative path is resolved against the parent branch.
     */
    public void readExternal(SerializationInput in, StrCacheReader scr) throws IOException
    {
        int version = in.readByteVersion();
        if (version != VERSION) {
            throw new UnsupportedVersion(version);
        }
        boolean relative = in.readBoolean("persistAsRelativePath");
        // Backslashes become the local separator, so a stored name still splits into directories
        // on either kind of platform.
        String name = in.readUTF("fileName").replace('\\', File.separatorChar);
        File file = new File(name);
        // A relative name is resolved against the parent directory of the base file that
        // FileUtil.getBaseFile finds for the adaptor; when none is found, the name stays relative.
        if (!file.isAbsolute()) {
            File base = com.ellelia.file.FileUtil.getBaseFile(adaptor);
            if (base != null) {
                file = new File(base.getParentFile(), name);
            }
        }
        adaptor.setFile(file);
        // Restoring the flag makes the next writeHandle store the path in the same form it was
        // read.
        adaptor.setPersistAsRelativePath(relative);
    }

    public boolean equals(Object o)
    {
        // Equality ignores the branch and the persistence flag, which keeps it consistent with
        // hashCode, built from the file only.
        return (o instanceof FileReference) && matches((FileReference) o);
    }

    public int hashCode()
    {
        return getFile().hashCode();
    }

    public String toString()
    {
        return displayString();
    }
}
