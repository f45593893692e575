/*
 * Reuses the WSDL creation panel for WSIL input. It swaps in WSIL title and label text and reads
 * its options from a WSILSourceState.
 */
package webtool.test.wizard;

import com.ellelia.util.AppLogger;
import com.ellelia.util.Util;

import webtool.app.WebtoolConstants;

public class CreateFromWsilPanel extends CreateFromWsdlPanel{
    private static final String STR_CREATE_FROM_WSIL = WebtoolConstants.get("create.from.wsil");
    private static final String STR_WSIL_URL = WebtoolConstants.get("wsil.url");

    public CreateFromWsilPanel(WSILSourceState state){
        super(state);
    }
    
    protected String getCreateFromName(){
        return STR_CREATE_FROM_WSIL;
    }
    
    protected String getURLLabelName(){
        return STR_WSIL_URL;
    }
    
    /**
     * Returns the state's own options when it is a WSILSourceState. Any other state is logged, and
     * a fresh options object built from an empty string and false is returned.
     */
    protected CreateFromWsdlOptions getOptions() {
        if (this.state instanceof WSILSourceState) {
            WSILSourceState wsilState = (WSILSourceState) this.state;
            return wsilState.getSourceOptions();
        } else {
            AppLogger.firewall("Unexpected: " + Util.debug(this.state));
            return new CreateFromWsdlOptions("", false);
        }
    }
}
