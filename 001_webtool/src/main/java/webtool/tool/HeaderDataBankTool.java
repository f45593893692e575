package webtool.tool;

import com.ellelia.util.RelocatableBranch;

import webtool.data.WritableColumn;

/**
 * <code>HeaderDataBankTool</code> is a data bank to which extracted header
 * names and writable columns can be added.
 */
public interface HeaderDataBankTool extends RelocatableBranch {
	
	/**
	 * Both methods only add. The interface offers no way to remove headers or columns.
	 */
	public void addExtractHeader(String headerName);
	
	public void addWritableColumn(WritableColumn column);
}
