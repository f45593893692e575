/*
 * Holds the choices for generating clients from an XML schema: schema path, endpoint, a schema
 * wrapper, the selected element names as QNames, and a single client type. Each getGenerate method
 * compares type with one constant. Exactly one is true when type is 0, 1 or 2, and none is true
 * otherwise.
 */
package webtool.test.wizard;

import com.ellelia.xml.SchemaWrapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.xerces.xs.XSObject;

public class CreateFromSchemaOptions extends SourceOptions {

    public static final int SOAP_CLIENT = 0;

    public static final int MESSAGING_CLIENT = 1;

    public static final int CLIENT_TESTER = 2;

    /**
     * Starts at 1, MESSAGING_CLIENT, so messaging clients are chosen until setType is called.
     */
    private int type = 1;

    private String schemaPath = "";

    private String endpoint;

    private List<QName> values = new ArrayList<QName>();

    private SchemaWrapper sw;

    public CreateFromSchemaOptions() {
    	super();
    }

    @Override
    public boolean hasOptions() {
    	return true;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getSchemaPath() {
        return schemaPath;
    }

    public void setSchemaPath(String schemaPath) {
    	this.schemaPath = schemaPath;
     }

    public SchemaWrapper getSchemaWrapper() {
        return this.sw;
    }

    public void setSchemaWrapper(SchemaWrapper sw) {
        this.sw = sw;
    }

    public Iterator<QName> getQNames() {
    	return values.iterator();
    }

    /**
     * Replaces the selection rather than extending it, since the list is cleared first. Entries
     * that are not XSObject, nulls included, are skipped. For example, [elementA, "x", elementB]
     * yields two QNames in that order, and duplicates are kept.
     */
    public void addSelectedElements(Object[] selections) {
    	clearQNames();
    	for (int i = 0; i < selections.length; i++) {
    		if (selections[i] instanceof XSObject) {
    			XSObject obj = (XSObject)selections[i];
    			if (obj != null){
    				QName qname = new QName(obj.getNamespace(),obj.getName());
    				addQName(qname);
    			}
    		}
    	}
    }

    public void addQName(QName value) {
    	this.values.add(value);
    }

    public void clearQNames() {
    	this.values.clear();
    }

    public boolean hasQNames() {
    	return !this.values.isEmpty();
    }

    public boolean getGenerateSOAPClients() {
        if (type == SOAP_CLIENT) {
            return true;
        } else {
            return false;
        }
    }

    public boolean getGenerateMessagingClients() {
        if (type == MESSAGING_CLIENT) {
            return true;
        } else {
            return false;
        }
    }
    public boolean getGenerateClientTesters() {
        if (type == CLIENT_TESTER) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * No range check is made; a value outside 0..2 makes all three getGenerate methods return
     * false.
     */
    public void setType(int type) {
        this.type = type;
    }

}
