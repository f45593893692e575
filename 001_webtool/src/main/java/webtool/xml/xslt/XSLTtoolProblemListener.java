package webtool.xml.xslt;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.TransformerException;

import webtool.tool.ErrorOutputBatchContext;

/**
 *  Class which implements listener for errors in XSLT transformation
 */
class XSLTtoolProblemListener implements ErrorListener {
    /**
     * Each callback forwards to this tool, along with the object and batch context fixed at
     * construction.
     */
    private XSLT_Tool xsltTool = null;
    private ErrorOutputBatchContext bc = null;
    private Object objectToTransform = null;

    /**
     * Initializes object with given parameters
     * @param tool xslt tool object
     * @param objToTransform object to transform
     * @param batchContext error batch context
     */
    XSLTtoolProblemListener(XSLT_Tool tool, Object objToTransform, 
                            ErrorOutputBatchContext batchContext) {
        this.xsltTool = tool;
        this.objectToTransform = objToTransform;
        this.bc = batchContext;
    }
   
    /**
     * Reports the given message through the xslt tool.
     * @param msg error message
     * @return false value
     */
    public boolean message(String msg) {
        // The message is reported with a null second argument.
        xsltTool.report(msg, null);
        // Always returns false.
        return false;
    }
    
    /**
     * Reports warning
     * @param exception the TransformerException Object
     * @throws javax.xml.transform.TransformerException
     */
    @Override
    public void warning(TransformerException exception) throws TransformerException{
        // true marks the report as a warning.
        xsltTool.report(exception, true, objectToTransform, bc);
    }

    /**
     * Reports error
     * @param exception the TransformerException Object
     * @throws javax.xml.transform.TransformerException
     */
    @Override
    public void error(TransformerException exception) throws TransformerException{
        xsltTool.report(exception, false, objectToTransform, bc);
    }

    /**
     * Reports fatal error
     * @param exception the TransformerException Object
     * @throws javax.xml.transform.TransformerException
     */
    @Override
    public void fatalError(TransformerException exception) throws TransformerException{
        // Fatal errors are reported just like ordinary errors, with the warning flag false.
        xsltTool.report(exception, false, objectToTransform, bc);
    } 
}
