package webtool.path;

import com.ellelia.data.DataSource;
import com.ellelia.data.DataSourceUser;
import com.ellelia.data.DataSourceUserVisitor;
import com.ellelia.file.FileUtil;
import com.ellelia.tool.TopBatchContext;
import com.ellelia.util.Branch;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Set;
import java.util.Vector;

import webtool.html.extract.Extraction;
import webtool.project.WebProject;
import webtool.xml.SelectedXPath;

/**
 * The extractions of a path item: values taken from the page it loads and
 * checked, or written to a data source.
 */
public class ExtractionList implements DataSourceUser, RelocatableBranch
{
    private static final int VERSION = 1;

    private Vector<Extraction> extractions = new Vector<Extraction>();
    private String dataSourceName;
    private Branch parent;

    public ExtractionList(Branch parent)
    {
        this.parent = parent;
    }

    public Vector<Extraction> getExtractions()
    {
        return extractions;
    }

    public void setExtractions(Vector<? extends Extraction> v)
    {
        extractions = (v == null) ? new Vector<Extraction>() : new Vector<Extraction>(v);
    }

    public void addExtraction(Extraction extraction, String dataSource)
    {
        extractions.addElement(extraction);
        if (dataSource != null) {
            dataSourceName = dataSource;
        }
    }

    public String getDataSourceName()
    {
        return dataSourceName;
    }

    public void setDataSourceName(String name)
    {
        dataSourceName = name;
    }

    public boolean isEmpty()
    {
        return extractions.isEmpty();
    }

    // --- DataSourceUser ---

    public void dataSourceNameChanged(String oldName, String newName)
    {
        if (StringUtil.equals(dataSourceName, oldName)) {
            dataSourceName = newName;
        }
    }

    public void addDataSources(TopBatchContext context)
    {
        WebProject project = WebProject.getWebProject(this);
        if (project != null && dataSourceName != null) {
            DataSource source = project.getDataSource(dataSourceName);
            if (source != null) {
                context.addDataSource(source);
            }
        }
    }

    public boolean directlyUsesDataSource(String name)
    {
        return StringUtil.equals(dataSourceName, name);
    }

    public void addReferencedColumnNames(Set<String> columnNames)
    {
        for (Extraction e : extractions) {
            if (e.getWritableColumn() != null && e.getWritableColumn().getName() != null) {
                columnNames.add(e.getWritableColumn().getName());
            }
        }
    }

    public void acceptVisitor(DataSourceUserVisitor visitor)
    {
        visitor.visit(this);
    }

    public Branch getParentBranch()
    {
        return parent;
    }

    public void setParentBranch(Branch parent)
    {
        this.parent = parent;
    }

    // --- serialization ---

    public void writeOn(SerializationOutput out) throws IOException
    {
        out.writeByteVersion(VERSION);
        FileUtil.writeUTF(out, dataSourceName, "dataSourceName");
        out.startList("extraction", extractions.size());
        for (Extraction e : extractions) {
            out.prepareForListItem();
            e.writeOn(out);
        }
        out.endList();
    }

    public static ExtractionList readFrom(SerializationInput in, Branch parent) throws IOException, ClassNotFoundException
    {
        int version = in.readByteVersion();
        if (version != VERSION) {
            throw new UnsupportedVersion(version);
        }
        ExtractionList list = new ExtractionList(parent);
        list.dataSourceName = FileUtil.readUTF(in, "dataSourceName");
        int n = in.startList("extraction");
        for (int i = 0; i < n; i++) {
            in.prepareForListItem();
            SelectedXPath x = SelectedXPath.readFrom(in, list);
            if (x instanceof Extraction) {
                list.extractions.addElement((Extraction) x);
            }
        }
        in.endList();
        return list;
    }
}
