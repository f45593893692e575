package webtool.ecmascript.interpret;

import FESI.Exceptions.EcmaScriptException;

import com.ellelia.html.BeginAnchor;

/**
 * The script object of a <map> element (HTMLMapElement of the W3C DOM): its name and its areas.
 */
public class MapTag extends ECMATag
{
    /** The areas, in document order. */
    private final ECMAArray areas;

    public MapTag(ECMAInterpreter evaluator, ECMANode parent, BeginAnchor tag)
        throws EcmaScriptException
    {
        super(evaluator, parent, tag);
        ECMAUtil.putStringProperty(this, tag, "name", "name", "");
        areas = new ECMAArray(evaluator);
        putProperty("areas", areas, "areas".hashCode());
    }

    /**
     * Adds an area of the map.
     */
    public void add(AreaTag area) throws EcmaScriptException
    {
        areas.putProperty(ECMAUtil.getArrayLength(areas), area);
    }
}
