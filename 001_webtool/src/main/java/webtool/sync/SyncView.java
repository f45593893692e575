/*
 * Shows out-of-sync items as a one-column error view and stores it as a version number followed by
 * the inherited view state.
 */
package webtool.sync;

import com.ellelia.file.StrCacheWriter;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import java.io.IOException;

import webtool.app.WebtoolConstants;
import webtool.errview.ErrorContextLoader;
import webtool.errview.ErrorView;
import webtool.errview.OpenReportProgress;

/**
 * The out of sync view.
 */
class SyncView extends ErrorView {
    private final static String STR_OUT_SYNC_ITEMS   = 
        WebtoolConstants.get("out.of.sync.items" );
	private final static String NL_UNSUPPORTED_VERSION = "Unsupported version";

	/**
	 * Same setup as the no-argument constructor, then init runs immediately.
	 */
	SyncView( final boolean doInit ) {
		this();
		init();
	}

	SyncView () {
		super(STR_OUT_SYNC_ITEMS, true );
		this.columnLayout = 1;
	}

	protected void readExternal(SerializationInput in, 
	                            OpenReportProgress orp, ErrorContextLoader loader)
		throws IOException, ClassNotFoundException {

		int v = in.readIntVersion();
		// Newer versions are rejected before any inherited state is read.
		if (v > VERSION )
			throw new IOException( NL_UNSUPPORTED_VERSION );

		super.readExternal(in, orp, loader );

		// Only version 1 passes; zero or negative versions fail after the inherited state was
		// read.
		switch( v ) {
			case 1 : break;
			default: throw new IOException();
		}
	}

	protected void writeExternal( SerializationOutput out, StrCacheWriter scw )
		throws IOException {

		// Written first so readExternal can check it before the inherited fields.
		out.writeIntVersion(VERSION);
		super.writeExternal( out, scw );
	}

	private final static byte VERSION = 1;
}
