/*
 * Label that keeps its literal text in the inherited name field and dispatches through
 * LabelVisitor rather than NodeVisitor.
 */
package webtool.ecmascript.node;

public class TextLabel extends Label {

	public TextLabel(String str)
	{
	    name = str;
	}
	
	public String getText() 
	{
		return name;
	}

	public void accept(LabelVisitor v) 
	{
		v.visit(this);
	}

}
