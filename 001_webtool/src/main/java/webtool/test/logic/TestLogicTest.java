/*
 * Checks how test logic variables convert between Boolean, Integer and String through the
 * converting constructors, and that a while-condition control follows a change of a variable's
 * type. The first test covers the defaults (false, 0 and the empty string), values set with
 * setValue, and casts in every direction. The second test builds a suite with one String variable,
 * changes its type to Boolean through the variable panel's table, and expects the condition
 * control to switch from StringConditionControl to BooleanConditionControl after refresh and
 * apply.
 */
package webtool.test.logic;

import com.ellelia.test.TestCase;
import com.ellelia.util.VectorUtil;

import java.util.Iterator;
import java.util.Vector;

import junit.framework.Test;

import webtool.test.TestSuite;

/**
 * Tests for test logic variable changing or init.
 *
 */
public class TestLogicTest
    extends TestCase
{
    private static final String NL_DEFAULT_CHANGED =
        "Default value changed!"; // NOTRANS

    private static final String NL_SET_CHANGED =
        "setValue() changed!"; // NOTRANS

    private static final String NL_BOOLEAN =
        "Boolean"; // NOTRANS

    private static final String NL_EMPTY =
        ""; // NOTRANS

    private static final String NL_WHITESPACE =
        "      "; // NOTRANS
    
    private static final String NL_MINUS =
        "-"; // NOTRANS

    private static final String NL_FALSE =
        "false"; // NOTRANS

    private static final String NL_FALSE2 =
        "FaLse"; // NOTRANS

    private static final String NL_TRUE =
        "true"; // NOTRANS

    private static final String NL_ONE =
        "1"; // NOTRANS

    private static final String NL_ZERO =
        "0"; // NOTRANS

    private static final String NL_ZEROS =
        "00000"; // NOTRANS

    private static final String NL_SOME_TEXT =
        "akjgva 28yn24/;];`\\l/["; // NOTRANS

    private static final String NL_26537 =
        "26537"; // NOTRANS

    private static final String NL_1234567890 =
        "1234567890"; // NOTRANS

    /**
     * Strings expected to convert to the integer 0: empty, all spaces, "false" in any letter case,
     * "0" and "00000".
     */
    private static final String[] stringsToFalse =
	{ NL_EMPTY, NL_WHITESPACE, NL_FALSE, NL_FALSE2, NL_ZERO, NL_ZEROS };

    /**
     * Strings expected to convert to boolean true: free text, "true", "1", a long digit string and
     * a lone minus sign.
     */
    private static final String[] stringsToTrue =
	{ NL_SOME_TEXT, NL_TRUE, NL_ONE, NL_1234567890, NL_MINUS };

    /**
     * Concatenating with the int literal gives "-26537" and "-0000026537"; both must read as
     * integer -26537 and as boolean true, so leading zeros are ignored.
     */
    private static final String[] stringsToInt =
        { NL_MINUS + 26537, NL_MINUS + NL_ZEROS + 26537 };

    public TestLogicTest(String name) {
        super(name);
    }

    public void testChangeVariableTypes() {
        TestLogicBoolean tLBoolFalse = new TestLogicBoolean();
        assertEquals(NL_DEFAULT_CHANGED, NL_FALSE,
            tLBoolFalse.getValue(null));

        TestLogicBoolean tLBoolTrue = new TestLogicBoolean();
        tLBoolTrue.setValue(NL_TRUE);
        assertEquals(NL_SET_CHANGED, NL_TRUE,
            tLBoolTrue.getValue(null));

	TestLogicInteger tLInt = new TestLogicInteger(tLBoolFalse);
	// A false Boolean must become the integer 0, shown as "0".
	assertEquals("false not set to 0!", String.valueOf(0),
            tLInt.getValue(null));

	TestLogicString tLString = new TestLogicString(tLBoolFalse);
	assertEquals("String not set to 'false'!", "false",
            tLString.getValue(null));

	tLString = new TestLogicString(tLBoolTrue);
	assertEquals("String not set to 'true'!", "true",
            tLString.getValue(null));

	// test for integers here
	TestLogicInteger tLIntZero = new TestLogicInteger();
	assertEquals(NL_DEFAULT_CHANGED, NL_ZERO, tLIntZero.getValue(null));

	TestLogicInteger tLInt26537 = new TestLogicInteger();
	tLInt26537.setValue(NL_26537);
	assertEquals(NL_SET_CHANGED, NL_26537, tLInt26537.getValue(null));

	// The integer 0 must convert to false, and the nonzero 26537 to true.
	TestLogicBoolean tLBool = new TestLogicBoolean(tLIntZero);
	assertEquals("0 not set to false!", NL_FALSE,
            tLBool.getValue(null));
	
	tLBool = new TestLogicBoolean(tLInt26537);
	assertEquals("26537 not set to true", NL_TRUE,
            tLBool.getValue(null));

	tLString = new TestLogicString(tLInt26537);
	assertEquals("26537 not set to '26537'", NL_26537,
            tLString.getValue(null));

	// test for strings here
	TestLogicString tLStringTest = new TestLogicString();
	assertEquals(NL_DEFAULT_CHANGED, NL_EMPTY,
            tLStringTest.getValue(null));
	
	// The same String variable is reused: each pass sets a new text and builds a fresh Integer
	// from it, so every case starts from the current text only.
	Iterator itFalse = VectorUtil.toVector(stringsToFalse).iterator();
	while(itFalse.hasNext()) {
	    String testVal = (String)itFalse.next();
	    tLStringTest.setValue(testVal);
	    // should cast to 0
	    tLInt = new TestLogicInteger(tLStringTest);
	    assertEquals("String cast to wrong int!", NL_ZERO,
                tLInt.getValue(null));
	}
	
	// Every string here must give true as a boolean, including a lone "-", which is not a number.
	Iterator itTrue = VectorUtil.toVector(stringsToTrue).iterator();
	while(itTrue.hasNext()) {
	    String testVal = (String)itTrue.next();
	    tLStringTest.setValue(testVal);
	    tLBool = new TestLogicBoolean(tLStringTest);
	    assertEquals("String cast to wrong boolean!", NL_TRUE,
                tLBool.getValue(null));
	}

	// A numeric string must convert both ways: to true as a boolean and to its normalized integer
	// text, for example "-0000026537" to "-26537".
	Iterator itNum = VectorUtil.toVector(stringsToInt).iterator();
	while(itNum.hasNext()) {
	    String testVal = (String)itNum.next();
	    tLStringTest.setValue(testVal);
	    tLBool = new TestLogicBoolean(tLStringTest);
	    assertEquals("Numeric String cast to wrong boolean!", NL_TRUE,
                tLBool.getValue(null));
	    tLInt = new TestLogicInteger(tLStringTest);
	    assertEquals("Numeric String cast to wrong int!", NL_MINUS + 26537,
                tLInt.getValue(null));
	}
    }
    
    public void testRefreshTestLogicVariableConditionControl() {
        // The suite has exactly one variable, a String, which is row 0 of the variable panel.
        TestLogicVariable[] tlVarArray = {
            new TestLogicString()
        };
        Vector testLogicVariables = VectorUtil.toVector(tlVarArray);
        TestSuite testSuite = new TestSuite();
        testSuite.setTestLogicVariables(testLogicVariables);
        WhileVariableCondition whileCondition = 
            new WhileVariableCondition(1, testSuite);
        WhileConditionControl wCC = new WhileConditionControl(whileCondition);
        TestLogicVariableCondition whileVariableCondition =
            whileCondition.getVariableCondition();
        
        // set the whileCondition VariableCondition to a proper value.
        VariableCondition vc = (VariableCondition)whileVariableCondition
            .getAvailableConditions().get(0);
        whileVariableCondition.setVariableCondition(vc);  
        
        // This precondition confirms that the String variable gives a string control before the
        // type is changed.
        assertTrue("Initialization problem!", whileVariableCondition
            .getVariableCondition().createControl() 
            instanceof StringConditionControl);

        TestLogicVariablePanel testLogicVariablePanel =
            new TestLogicVariablePanel(testSuite);
                
        // Writes "Boolean" into row 0, column 1 of the panel's table; apply then commits the
        // change to the suite's variable.
        testLogicVariablePanel.getTableModel().setValueAt(NL_BOOLEAN, 0, 1);          
        testLogicVariablePanel.apply();            
        // refresh comes before apply so the control reloads from the changed suite before writing
        // its condition back; without it the stale string condition would be written.
        wCC.refresh(); 
        wCC.apply();
        vc = whileVariableCondition.getVariableCondition();
        assertTrue("VariableCondition does not reflect actual variable type!",
            vc.createControl() instanceof BooleanConditionControl);
    }

    public static Test suite() {
        return new junit.framework.TestSuite(TestLogicTest.class);
    }

    public static void main(String[] args) {
        start(TestLogicTest.class, args);
    }
}
