/*
 * Shows unverified mode reports as a tree table. Its constructor and each table hook it overrides
 * use a shared TreeTableViewFactoryCommon, so columns, sorting, header and model work as in the
 * other tree table factories. onDoubleClick is not overridden here, so double clicks keep the
 * superclass behaviour. Serialization adds a version number after the superclass data.
 */
package webtool.loadtest.sim.view.treetable;

import com.ellelia.simulator.api.output.SimRunnableOutput;
import com.ellelia.simulator.output.OutputFilter;
import com.ellelia.simulator.output.SimRunnableOutputSorter;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.swing.DecoratedSortableTableHeader;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Enumeration;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import webtool.loadtest.sim.view.UnverifiedModeReportViewFactory;

/**
 * Tree table view of unverified mode reports.
 * <p>
 * The tree table behaviour is shared through {@link TreeTableViewFactoryCommon}.
 */
public class UnverifiedModeReportTreeTableViewFactory extends UnverifiedModeReportViewFactory {

	private final static int VERSION = 1;
    /**
     * Created when the field initializers run, before the constructor body calls configureColumns.
     */
    private TreeTableViewFactoryCommon common = new TreeTableViewFactoryCommon(this);

    public UnverifiedModeReportTreeTableViewFactory(Enumeration<SimRunnableOutput> outputsEnum, SimulationOutput simOutput, OutputFilter filter) {
        super(outputsEnum, simOutput);
        // Removes the suite, index and path columns from the column properties and the id map.
        common.configureColumns();
    }

	@Override
	protected SimRunnableOutputSorter getTableSorter(int columnIndex) {
        return common.getTableSorter(columnIndex);
	}

	/**
	 * The header it returns sorts by rebuilding the tree model rather than by reordering table
	 * rows.
	 */
	protected DecoratedSortableTableHeader createTableHeader() {
		return common.createTableHeader();
	}

	@Override
	protected void sort(SimRunnableOutputSorter sorter) {
		common.sort(sorter);
	}

    @Override
    protected int getDefaultSelectedColumn() {
        return common.getDefaultSelectedColumn();
    }

    protected JTable createTable() {
        return common.createTable();
    }

    @Override
    public String getUnavailableString() {
        return common.getUnavailableString();
    }

    protected DefaultTableModel createTableModel() {
        return common.createTableModel();
    }

	@Override
	protected void fillTable(DefaultTableModel model) {
        common.fillTable(model);
    }

    @Override
    public void writeExternal(SerializationOutput out) throws IOException {
		// The superclass data are buffered and the version is written after them; readExternal
		// reads them back in the same order.
		out.startBufferingWrites();
        super.writeExternal(out);
        out.stopBufferingWrites();
        out.writeIntVersion(VERSION);
    }

    @Override
    public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
        super.readExternal(in);
        int version = in.readIntVersion();
        switch (version) {
        // Only version 1 is accepted; any other value throws UnsupportedVersion.
        case VERSION:
            break;
        default:
            throw new UnsupportedVersion(version);
        }
    }
}
