/*
 * Supplies a five-column text field for an RSA key length and checks what is typed there.
 * getBitLength parses the text and falls back to 0 when it is not an integer. isValid accepts only
 * values from 512 to 2048 inclusive.
 */
package webtool.xml.encryption;

import javax.swing.JComponent;
import javax.swing.JTextField;

import webtool.app.WebtoolConstants;

/**
 * Simple control to set the bit length of an RSA key
 */
public class RSABitLengthControl implements BitLengthControl {

    // Strings
    private static final String STR_BIT_LENGTH_MUST =
        WebtoolConstants.get("bit.length.must.be");
   
    protected JTextField field;
    
    public RSABitLengthControl() {
    	field = new JTextField(5);
    }
    
    public int getBitLength() {
        int length = 0;
        try {
        	length = Integer.parseInt(field.getText());
        }
        catch(NumberFormatException e) {
        	// Ignore and return 0
        }
        return length;
    }
        
    public JComponent getComponent() {
    	return field;
    }

    public boolean isValid() {
    	int length = getBitLength();
    	// For example, "1024" passes, while "4096" fails and so does "abc", which is read as 0.
    	if (length >=512 && length <= 2048) {
    		return true;
    	}
    	return false;
    }
    
    public String getErrorMessage() {
        return STR_BIT_LENGTH_MUST;
    }
}
