/*
 * Backs createStyleSheet. It builds an empty ECMAStyleSheet, copies the first argument as a string
 * into its href, and appends the sheet to the styleSheets array of the document found through
 * Write.getDocument. The sheet is returned even when no document is found, so a script still gets
 * a usable sheet then.
 */
package webtool.ecmascript.interpret;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

/**
 * document.createStyleSheet([href[, index]]) of Internet Explorer: a new, empty style sheet,
 * added to document.styleSheets.
 */
public class CreateStyleSheet extends BuiltinFunctionObject
{
    private static final String NL_NAME = "createStyleSheet";
    private static final String NL_STYLE_SHEETS = "styleSheets";

    public CreateStyleSheet(ECMAInterpreter evaluator)
    {
        super(evaluator.getFunctionPrototype(), evaluator, NL_NAME, 2);
    }

    public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
    {
        ECMAInterpreter interpreter = (ECMAInterpreter) getEvaluator();
        ECMAStyleSheet sheet = new ECMAStyleSheet(interpreter);
        if (arguments.length > 0)
            sheet.putProperty("href", new ESString(arguments[0].toString()), "href".hashCode());
        ECMADocument document = Write.getDocument(thisObject, interpreter);
        if (document != null)
        {
            ESValue value = document.getProperty(NL_STYLE_SHEETS, NL_STYLE_SHEETS.hashCode());
            // A styleSheets value that is not an object, such as undefined, is left alone, and the
            // new sheet is then added to no array.
            if (value instanceof ESObject)
            {
                ESObject sheets = (ESObject) value;
                sheets.putProperty(ECMAUtil.getNextArrayIndex(sheets), sheet);
            }
        }
        return sheet;
    }
}
