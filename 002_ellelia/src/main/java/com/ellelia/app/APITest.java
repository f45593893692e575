package com.ellelia.app;

import com.ellelia.api.ICustomMessage;
import com.ellelia.net.traffic.IInvocation;
import com.ellelia.net.traffic.ITracedMessage;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Vector;

import org.junit.Assert;
import org.junit.Ignore;
import org.junit.Test;

/**
 * Checks by reflection that the public API interfaces keep their method names and return types, so
 * a signature change to any of them fails here.
 */
public class APITest {

    /**
     * Disabled, so JUnit reports this test as ignored and none of its assertions run.
     */
    @Ignore
    @Test
    public void testIInvocation() throws Exception {

        // Verify that the interface javadoc and the JUnit test are in sync.
        Assert.assertTrue( IInvocation.class.toString().equals (
             "interface com.ellelia.api.IInvocation"));

        // Non-localizable strings.
        String NL_GET_TRANSPORT              = "getTransport";
        String NL_GET_TRANSPORT_VERSION      = "getTransportVersion";
        String NL_GET_REQUEST_MESSAGE        = "getRequestMessage";
        String NL_GET_RESPONSE_MESSAGE       = "getResponseMessage";
        String NL_GET_EXECUTION_TIME         = "getExecutionTime";
        String NL_GET_WSDL_URL               = "getWsdlUrl";
        

        
        // Verify that all interface methods and their attributes match up.
        // Verify that there are exactly 8 methods.
        Method[] methods = IInvocation.class.getDeclaredMethods();
        // getDeclaredMethods counts only methods declared on IInvocation itself, not inherited
        // ones, so the expected total of 8 changes only when this interface's own declarations
        // change.
        Assert.assertTrue( methods != null && methods.length == 8 );

        
        // Verify that all method names match up.
        List<String> methodNames = new Vector<String>();
        for ( Method method : methods ) {
            methodNames.add( method.getName() );
        } // end for
        
        // Presence is checked only for these six names; any other declared methods are covered
        // solely by the count above.
        Assert.assertTrue( methodNames.contains( NL_GET_TRANSPORT ));
        Assert.assertTrue( methodNames.contains( NL_GET_TRANSPORT_VERSION ));
        Assert.assertTrue( methodNames.contains( NL_GET_REQUEST_MESSAGE ));
        Assert.assertTrue( methodNames.contains( NL_GET_RESPONSE_MESSAGE ));
        Assert.assertTrue( methodNames.contains( NL_GET_EXECUTION_TIME ));
        Assert.assertTrue( methodNames.contains( NL_GET_WSDL_URL ));

        
        // Verify that all return types match up.
        for ( Method method : methods ) {
            
            // Class.toString() gives the bare name for primitives ("int", "float", "long"),
            // "interface " plus the name for interfaces and "class " plus the name for classes;
            // the expected strings below follow that format.
            Class<?> type = method.getReturnType();
            
            // A method whose name matches none of these branches passes without any return-type
            // check.
            if ( method.getName().equals( NL_GET_TRANSPORT )) {
                Assert.assertTrue( type.toString().equals( "int" ));
            } else if ( method.getName().equals( NL_GET_TRANSPORT_VERSION )) {
                Assert.assertTrue( type.toString().equals( "float" ));
            } else if ( method.getName().equals( NL_GET_REQUEST_MESSAGE )) {
                
                Assert.assertTrue( type.toString().equals("interface com.ellelia.api.ITracedMessage"));
            } else if ( method.getName().equals( NL_GET_RESPONSE_MESSAGE )) {

                Assert.assertTrue( type.toString().equals("interface com.ellelia.api.ITracedMessage"));
            } else if ( method.getName().equals( NL_GET_EXECUTION_TIME )) {

                Assert.assertTrue( type.toString().equals("long"));
            } else if ( method.getName().equals( NL_GET_WSDL_URL )) {

                Assert.assertTrue( type.toString().equals("class java.lang.String"));
            } 
        }
    }
    


    
    /**
     * Unlike the other two tests in this class, this one is enabled and runs.
     */
    @Test
    public void testICustomMessage() throws Exception {

        // Verify that interface javadoc and the JUnit test are in sync.
        Assert.assertTrue( ICustomMessage.class.toString().equals(
            "interface com.ellelia.api.ICustomMessage" ));

        // Non-localizable strings.
        String NL_GET_BODY_STRING              = "getBodyString";
        String NL_SET_BODY_STRING              = "setBodyString";
        String NL_GET_BODY_BYTES               = "getBodyBytes";
        String NL_SET_BODY_BYTES               = "setBodyBytes";
        String NL_GET_HEADERS                  = "getHeaders";
        String NL_GET_HEADER_FIELD             = "getHeaderField";
        String NL_GET_HEADER_NAMES             = "getHeaderNames";
        String NL_SET_HEADER                   = "setHeader";
        String NL_GET_CONTENT_TYPE             = "getContentType";
        String NL_SET_CONTENT_TYPE             = "setContentType";
        String NL_GET_CHARACTER_ENCODING       = "getCharacterEncoding";
        String NL_SET_CHARACTER_ENCODING       = "setCharacterEncoding";

        
        // Verify that all interface methods and their attributes match up.
        // Verify that there are exactly 12 methods.
        Method[] methods = ICustomMessage.class.getMethods();
        // getMethods returns all public methods, including those inherited from superinterfaces,
        // so 12 covers the whole inherited surface. Overloads of one name each count separately.
        Assert.assertTrue( methods != null && methods.length == 12 );

        
        // Verify that all method names match up.
        List<String> methodNames = new Vector<String>();
        List<Object> returnTypes = new Vector<Object>();
        
        for ( Method method : methods ) {
            methodNames.add( method.getName() );
            returnTypes.add( method.getReturnType() );
        } // end for
        
        Assert.assertTrue( methodNames.contains( NL_GET_BODY_STRING ));
        Assert.assertTrue( methodNames.contains( NL_SET_BODY_STRING ));
        Assert.assertTrue( methodNames.contains( NL_GET_BODY_BYTES  ));
        Assert.assertTrue( methodNames.contains( NL_SET_BODY_BYTES ));
        Assert.assertTrue( methodNames.contains( NL_GET_HEADERS ));
        Assert.assertTrue( methodNames.contains( NL_GET_HEADER_FIELD ));
        Assert.assertTrue( methodNames.contains( NL_GET_HEADER_NAMES ));
        Assert.assertTrue( methodNames.contains( NL_SET_HEADER ));
        Assert.assertTrue( methodNames.contains( NL_GET_CONTENT_TYPE ));
        Assert.assertTrue( methodNames.contains( NL_SET_CONTENT_TYPE ));
        Assert.assertTrue( methodNames.contains( NL_GET_CHARACTER_ENCODING ));
        Assert.assertTrue( methodNames.contains( NL_SET_CHARACTER_ENCODING ));

        // Verify that all return types match.
        for ( Method method : methods ) {

            Class type = method.getReturnType();
            
            if ( method.getName().equals( NL_GET_BODY_STRING )) {
                
                Assert.assertTrue( type.toString().equals( "class java.lang.String" ));
            } else if ( method.getName().equals( NL_SET_BODY_STRING )) {
                
                Assert.assertTrue( type.toString().equals( "void" ));
            } else if ( method.getName().equals( NL_GET_BODY_BYTES )) {
                
                // "class [B" is the runtime name of byte[]: "[" marks an array and "B" the byte
                // element type.
                Assert.assertTrue( type.toString().equals( "class [B" ));
            } else if ( method.getName().equals( NL_SET_BODY_BYTES )) {

                Assert.assertTrue( type.toString().equals( "void" ));
            } else if ( method.getName().equals( NL_GET_HEADERS )) {

                Assert.assertTrue( type.toString().equals( "class java.lang.String" ));
            } else if ( method.getName().equals( NL_GET_HEADER_FIELD )) {

                Assert.assertTrue( type.toString().equals( "class java.lang.Object" ));
            } else if ( method.getName().equals( NL_GET_HEADER_NAMES )) {

                // Generic parameters are erased at runtime, so any Collection<...> return type
                // prints as the raw interface name.
                Assert.assertTrue( type.toString().equals( "interface java.util.Collection" ));
            } else if ( method.getName().equals( NL_SET_HEADER )) {

                Assert.assertTrue( type.toString().equals( "void" ));
            } else if ( method.getName().equals( NL_GET_CONTENT_TYPE )) {
                
                Assert.assertTrue( type.toString().equals( "class java.lang.String" ));
            } else if ( method.getName().equals( NL_SET_CONTENT_TYPE )) {
                
                Assert.assertTrue( type.toString().equals( "void" ));
            }
            else if ( method.getName().equals( NL_GET_CHARACTER_ENCODING )) {
                
                Assert.assertTrue( type.toString().equals( "class java.lang.String" ));
            } else if ( method.getName().equals( NL_SET_CHARACTER_ENCODING )) {
                
                Assert.assertTrue( type.toString().equals( "void" ));
            } // end else if


        } // end for
    }
        
   
    
    /**
     * Disabled, so none of these assertions run.
     */
    @Ignore
    @Test
    public void testITracedMessage() throws Exception {
        
        // Verify that interface javadoc and the JUnit test are in sync.
        Assert.assertTrue( ITracedMessage.class.toString().equals( 
            "interface com.ellelia.api.ITracedMessage" ));

        // Verify that all interface methods and their attributes match up.
        // Verify that there are exactly 5 methods.
        Method[] methods = ITracedMessage.class.getDeclaredMethods();
        // Counts only the methods declared on ITracedMessage itself, not inherited ones.
        Assert.assertTrue( methods != null && methods.length == 5 );

        
        // Verify that all method names match up.
        List<String> methodNames = new Vector<String>();
        for ( Method method : methods ) {
            methodNames.add( method.getName() );
            
            // Verify that all return types match as well.
            if ("hasMessage".equals(method.getName())) {
            	// hasMessage is the only method expected to return boolean. Every other declared
            	// method must return String, so a new method with another return type fails here.
            	Assert.assertEquals("boolean", method.getReturnType().toString());
            } else {
            	Assert.assertTrue( method.getReturnType().toString().equals("class java.lang.String"));
            }
        } // end for
        
        Assert.assertTrue( methodNames.contains( "getDestination" ));
        Assert.assertTrue( methodNames.contains( "getSource" ));
        Assert.assertTrue( methodNames.contains( "getSoapAction" ));
        Assert.assertTrue( methodNames.contains( "getOperationName" ));  
        Assert.assertTrue( methodNames.contains( "hasMessage" ));  
    }
}
