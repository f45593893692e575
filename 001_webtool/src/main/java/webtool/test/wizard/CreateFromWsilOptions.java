/*
 * Options for creating tests from a WSIL location. The location is kept in the inherited wsdlURL
 * field, and getWSILUrl returns that field.
 */
package webtool.test.wizard;

public class CreateFromWsilOptions extends CreateFromWsdlOptions {
    public CreateFromWsilOptions() {
        super("", false);
    }

    public CreateFromWsilOptions(String wsilURL, boolean createFromWsil, boolean addWsdlTests, boolean createServerStubs) {
        super(wsilURL, createFromWsil, addWsdlTests, createServerStubs);
    }

    public String getWSILUrl() {
        return wsdlURL;
    }
}
