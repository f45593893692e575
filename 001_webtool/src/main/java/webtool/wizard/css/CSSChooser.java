/*
 * Decides whether a parsed CSS node matches a set of selected wizard node types. Construction
 * walks the type tree from a NodeComponent through setBits, which turns each leaf name into one
 * boolean flag. When no fixed label matches, the name goes into the property or descriptor name
 * list instead. accept(Object) asks the node to call back one of the visit overloads; each
 * overload stores its verdict in the shared accept field, and accept returns that field. Flags
 * only ever go from false to true, so the choices from every setBits call add up.
 */
package webtool.wizard.css;

import com.ellelia.util.AppLogger;
import com.ellelia.util.UnreachableCodeException;

import java.util.Enumeration;
import java.util.Vector;

import webtool.css.CSSVisitor;
import webtool.css.node.Angle;
import webtool.css.node.AttributeOpRestriction;
import webtool.css.node.AttributeRestriction;
import webtool.css.node.CSSNode;
import webtool.css.node.CharSetRule;
import webtool.css.node.ClassRestriction;
import webtool.css.node.ComboSelector;
import webtool.css.node.CommaExpr;
import webtool.css.node.Descriptor;
import webtool.css.node.DivExpr;
import webtool.css.node.EqualsExpr;
import webtool.css.node.FontFaceRule;
import webtool.css.node.Freq;
import webtool.css.node.FunctionExpr;
import webtool.css.node.HexColor;
import webtool.css.node.IDRestriction;
import webtool.css.node.Identifier;
import webtool.css.node.ImportRule;
import webtool.css.node.Length;
import webtool.css.node.MediaRule;
import webtool.css.node.MinusExpr;
import webtool.css.node.NoOpExpr;
import webtool.css.node.NumberValue;
import webtool.css.node.PageRule;
import webtool.css.node.Percentage;
import webtool.css.node.PlusExpr;
import webtool.css.node.Property;
import webtool.css.node.PseudoClassRestriction;
import webtool.css.node.PseudoFunctionRestriction;
import webtool.css.node.RGBValue;
import webtool.css.node.RuleSet;
import webtool.css.node.SimpleDeclaration;
import webtool.css.node.SimpleSelector;
import webtool.css.node.StringValue;
import webtool.css.node.Time;
import webtool.css.node.URIValue;
import webtool.css.node.UnicodeRange;
import webtool.css.node.UnknownAtRule;
import webtool.css.node.UnknownDeclaration;
import webtool.css.node.UnknownSelector;
import webtool.wizard.Chooser;

import wizard.node.AnyNode;
import wizard.node.GroupNode;
import wizard.rule.NodeComponent;

/**
 * Acts both as the filter handed to the wizard and as the visitor that the CSS node classes
 * dispatch to. Two accept calls running at once on one instance would overwrite each other's
 * verdict, because they share the accept field.
 */
public class CSSChooser implements Chooser, CSSVisitor {
   
    /**
     * Labels for the at-rule kinds. setBits compares leaf names against these and all the labels
     * below, ignoring case.
     */
    private static final String NL_CHARSET = "@charset"; //$NON-NLS-1$
    private static final String NL_FONT_FACE = "@font-face"; //$NON-NLS-1$
    private static final String NL_IMPORT = "@import"; //$NON-NLS-1$
    private static final String NL_MEDIA = "@media"; //$NON-NLS-1$
    private static final String NL_PAGE = "@page"; //$NON-NLS-1$
    private static final String NL_UNKNOWN = "@unknown"; //$NON-NLS-1$
    private static final String NL_RULE = "Rule"; //$NON-NLS-1$
	
	/**
	 * Selector labels use A and B as placeholders for the parts joined by the combinator. A leaf
	 * named "A" selects simple selectors.
	 */
	private static final String NL_ = "A"; //$NON-NLS-1$
	private static final String NL_B = "A B"; //$NON-NLS-1$
	private static final String NL_A_PLUS_B = "A + B"; //$NON-NLS-1$
	private static final String NL_A_GR_B = "A > B"; //$NON-NLS-1$
	private static final String NL_UNKNOWN_SELECTOR = "UnknownSelector"; //$NON-NLS-1$
    
    private static final String NL_UNKNOWN_DECLARATION = "UnknownDeclaration"; //$NON-NLS-1$
    
    /**
     * Attribute labels, one for the bare attribute test and one for each operator form handled in
     * visit(AttributeOpRestriction).
     */
    private static final String NL_BRAC_B = "[B]"; //$NON-NLS-1$
    private static final String NL_B_EQ_C = "[B=C]"; //$NON-NLS-1$
    private static final String NL_B_TIL_EQ_C = "[B~=C]"; //$NON-NLS-1$
    private static final String NL_B_OR_EQ_C = "[B|=C]"; //$NON-NLS-1$
    private static final String NL_CLASS = ".CLASS"; //$NON-NLS-1$
    private static final String NL_ID = "#ID"; //$NON-NLS-1$
    
    /**
     * A leaf named either "ID" or "#ID" enables ID restrictions.
     */
    private static final String NL_ID2 = "ID"; //$NON-NLS-1$
    private static final String NL_PSEUDO = ":pseudo"; //$NON-NLS-1$
    private static final String NL_PSEUDO_ARGS = ":pseudo(args)"; //$NON-NLS-1$
    
    /**
     * Value and expression labels, each enabling one visit overload for the matching node class.
     */
    private static final String NL_UNKNOWN_PROPERTY = "UnknownProperty"; //$NON-NLS-1$
    private static final String NL_ANGLE = "Angle"; //$NON-NLS-1$
    private static final String NL_FREQUENCY = "Frequency"; //$NON-NLS-1$
    private static final String NL_HEXCOLOR = "HexColor"; //$NON-NLS-1$
    private static final String NL_IDENTIFIER = "Identifier"; //$NON-NLS-1$
    private static final String NL_LENGTH = "Length"; //$NON-NLS-1$
    private static final String NL_NUMBER = "Number"; //$NON-NLS-1$
    private static final String NL_PERCENTAGE = "Percentage"; //$NON-NLS-1$
    private static final String NL_RGB = "RGB"; //$NON-NLS-1$
    private static final String NL_STRING = "String"; //$NON-NLS-1$
    private static final String NL_TIME = "Time"; //$NON-NLS-1$
    private static final String NL_UNICODE = "Unicode"; //$NON-NLS-1$
    private static final String NL_URI = "URI"; //$NON-NLS-1$ 
    private static final String NL_A_DIV_B = "a/b"; //$NON-NLS-1$
    private static final String NL_PLUS_A = "+a"; //$NON-NLS-1$
    private static final String NL_MINUS_A = "-a"; //$NON-NLS-1$
    
    /**
     * Suffix, including its leading space, that marks a leaf name as a descriptor rather than a
     * property. setBits strips it before storing the name.
     */
    private static final String NL_DESCRIPTOR = " descriptor"; //$NON-NLS-1$

    /**
     * Verdict written by the visit overload that the latest accept call dispatched to. It is read
     * back right after dispatch.
     */
    private boolean accept;
	/**
	 * Number of leaf nodes seen by setBits. Zero means nothing was selected, and accept then
	 * matches only null.
	 */
	private int bits = 0;
    
    private boolean _charset = false;
    private boolean _fontface = false;
    private boolean _import = false;
    private boolean _media = false;
    private boolean _page = false;
    private boolean _unknownAt = false;
    
    private boolean _rule = false;
 
	private boolean _simpleSelector = false;
	private boolean _descendantSelector = false;
	private boolean _adjacentSelector = false;
	private boolean _childSelector = false;
	private boolean _unknownSelector = false;
    
    private boolean _attRestriction = false;
	private boolean _attEqRestriction = false;
	private boolean _attIncludesRestriction = false;
	private boolean _attDashMatchRestriction = false;
    private boolean _classRestriction = false;
    private boolean _idRestriction = false;
    private boolean _pseudoRestriction = false;
    private boolean _pseudoFunctionRestriction = false;
    
    private boolean _unknownProperty = false;
    private boolean _angle = false; 
    private boolean _frequency = false; 
    
    private boolean _hexColor = false; 
    private boolean _identifier = false; 
    private boolean _length = false; 
    private boolean _number = false;
    private boolean _percentage = false; 
    private boolean _RGB = false; 
    private boolean _string = false; 
    private boolean _time = false; 
    private boolean _unicode = false; 
    private boolean _URI = false; 
    
    private boolean _div = false;
    private boolean _plus = false;
    private boolean _minus = false;
    
    /**
     * Names taken from leaf nodes that a Property or Descriptor declaration must match, ignoring
     * case. Each list stays null until setBits stores its first name, and duplicates are kept.
     */
    private Vector _properties = null;
    private Vector _descriptors = null;
    
    private boolean _unknownDeclaration = false;

	// CSSVisitor
    
    public void visit(CharSetRule r) {
        accept = _charset;
    }

    public void visit(FontFaceRule r) {
        accept = _fontface;
    }

    public void visit(ImportRule r) {
        accept = _import;
    }

    public void visit(MediaRule r) {
        accept = _media;
    }

    public void visit(PageRule r) {
        accept = _page;
    }

    public void visit(UnknownAtRule r) {
        accept = _unknownAt;
    }

    public void visit(RuleSet r) {
        accept = _rule;
    }

    public void visit(SimpleDeclaration d) {
        // Reset first so that a declaration that is neither a Property nor a Descriptor, or whose
        // list is still null, is rejected.
        accept = false;
        Vector vec = null;
        if (d instanceof Property) {
            vec = _properties;
        } else if (d instanceof Descriptor) {
            vec = _descriptors;
        }
        if (vec != null) {
            // Linear search in which the first name equal ignoring case ends the method. For
            // example, a selected leaf "Color" matches a declaration named "color".
            String name = d.name();
            Enumeration enumr = vec.elements();
            while (enumr.hasMoreElements()) {
                String prop = (String) enumr.nextElement();
                if (name.equalsIgnoreCase(prop)) {
                    accept = true;
                    return;
                }
            }
        }
    }

    public void visit(UnknownDeclaration d) {
        accept = _unknownDeclaration;
    }

    public void visit(SimpleSelector s) {
        accept = _simpleSelector;
    }

    public void visit(ComboSelector s) {
        // the op is 0 for descendant, otherwise the combinator character
        switch (s.getOp()) {
        case 0:
            accept = _descendantSelector;
            break;
        case '+':
            accept = _adjacentSelector;
            break;
        case '>':
            accept = _childSelector;
            break;
        // An operator other than 0, '+' or '>' is treated as impossible, and the exception
        // propagates out of accept.
        default:
            throw new UnreachableCodeException();
        }
    }

    public void visit(UnknownSelector s) {
        accept = _unknownSelector;
    }

    public void visit(AttributeRestriction s) {
        accept = _attRestriction;
    }

    public void visit(AttributeOpRestriction s) {
        // 0: "=", 1: "~=", 2: "|="
        switch (s.getOp()) {
        case 0:
            accept = _attEqRestriction;
            break;
        case 1:
            accept = _attIncludesRestriction;
            break;
        case 2:
            accept = _attDashMatchRestriction;
            break;
        // Operator values outside 0 to 2 are treated as impossible, and the exception propagates
        // out of accept.
        default:
            throw new UnreachableCodeException();
        }
    }

    public void visit(ClassRestriction s) {
        accept = _classRestriction;
    }

    public void visit(IDRestriction s) {
        accept = _idRestriction;
    }

    public void visit(PseudoClassRestriction s) {
        accept = _pseudoRestriction;
    }

    public void visit(PseudoFunctionRestriction s) {
        accept = _pseudoFunctionRestriction;
    }

    /**
     * Function, comma, equals and no-op expressions are never selectable. These four overloads
     * reject whatever setBits saw.
     */
    public void visit(FunctionExpr e) {
        accept = false;
    }

    public void visit(CommaExpr e) {
        accept = false;
    }

    public void visit(DivExpr e) {
        accept = _div;
    }

    public void visit(EqualsExpr e) {
        accept = false;
    }

    public void visit(NoOpExpr e) {
        accept = false;
    }

    public void visit(MinusExpr e) {
        accept = _minus;
    }

    public void visit(PlusExpr e) {
        accept = _plus;
    }
    
    public void visit(Angle v) {
        accept = _angle;
    }

    public void visit(Freq v) {
        accept = _frequency;
    }

    public void visit(HexColor v) {
        accept = _hexColor;
    }

    public void visit(Identifier v) {
        accept = _identifier;
    }

    public void visit(Length v) {
        accept = _length;
    }

    public void visit(NumberValue v) {
        accept = _number;
    }

    public void visit(Percentage v) {
        accept = _percentage;
    }

    public void visit(RGBValue v) {
        accept = _RGB;
    }

    public void visit(StringValue v) {
        accept = _string;
    }

    public void visit(Time v) {
        accept = _time;
    }

    public void visit(UnicodeRange v) {
        accept = _unicode;
    }

    public void visit(URIValue v) {
        accept = _URI;
    }

    // Chooser

    public void setBits(AnyNode node) {
        // Group nodes contribute only through their children, recursively. Nesting depth therefore
        // does not matter, and a group never counts toward bits.
        if (node instanceof GroupNode) {
            Enumeration enumr = ((GroupNode)node).getChildren();
            while (enumr.hasMoreElements()) {
                setBits((AnyNode) enumr.nextElement());
            }
        } else {
            // Every leaf counts, even one whose name matches no label or repeats an earlier one.
            bits++;
            String name = node.getName();

            // Fixed labels are tested first, in this order. A leaf whose name equals a label
            // ignoring case, such as "length", never becomes a property name.
            if (name.equalsIgnoreCase(NL_CHARSET)) {
                _charset = true;
            } else if (name.equalsIgnoreCase(NL_FONT_FACE)) {
                _fontface = true;
            } else if (name.equalsIgnoreCase(NL_IMPORT)) {
                _import = true;
            } else if (name.equalsIgnoreCase(NL_MEDIA)) {
                _media = true;
            } else if (name.equalsIgnoreCase(NL_PAGE)) {
                _page = true;
            } else if (name.equalsIgnoreCase(NL_UNKNOWN)) {
                _unknownAt = true;
            } else if (name.equalsIgnoreCase(NL_RULE)) {
                _rule = true;
			} else if (name.equalsIgnoreCase(NL_)) {
				_simpleSelector = true;
			} else if (name.equalsIgnoreCase(NL_B)) {
				_descendantSelector = true;
			} else if (name.equalsIgnoreCase(NL_A_PLUS_B)) {
				_adjacentSelector = true;
			} else if (name.equalsIgnoreCase(NL_A_GR_B)) {
				_childSelector = true;
			} else if (name.equalsIgnoreCase(NL_UNKNOWN_SELECTOR)) {
				_unknownSelector = true;
			} else if (name.equalsIgnoreCase(NL_UNKNOWN_DECLARATION)) {
				_unknownDeclaration = true; 
			} else if (name.equalsIgnoreCase(NL_BRAC_B)) {
				_attRestriction = true;
			} else if (name.equalsIgnoreCase(NL_B_EQ_C)) {
				_attEqRestriction = true;
			} else if (name.equalsIgnoreCase(NL_B_TIL_EQ_C)) {
				_attIncludesRestriction = true; 
			} else if (name.equalsIgnoreCase(NL_B_OR_EQ_C)) {
				_attDashMatchRestriction = true; 
			} else if (name.equalsIgnoreCase(NL_CLASS)) {
				_classRestriction = true;
            } else if (name.equalsIgnoreCase(NL_ID) || name.equalsIgnoreCase(NL_ID2)) {
                _idRestriction = true;
            } else if (name.equalsIgnoreCase(NL_PSEUDO)) {
                _pseudoRestriction = true;
            } else if (name.equalsIgnoreCase(NL_PSEUDO_ARGS)) {
                _pseudoFunctionRestriction = true;
            } else if (name.equalsIgnoreCase(NL_UNKNOWN_PROPERTY)) {
                _unknownProperty = true;
            } else if (name.equalsIgnoreCase(NL_ANGLE)) {
                _angle = true;
            } else if (name.equalsIgnoreCase(NL_FREQUENCY)) { 
                _frequency = true; 
            } else if (name.equalsIgnoreCase(NL_HEXCOLOR)) {
                _hexColor = true; 
            } else if (name.equalsIgnoreCase(NL_IDENTIFIER)) {
                _identifier = true; 
            } else if (name.equalsIgnoreCase(NL_LENGTH)) {
                _length = true; 
            } else if (name.equalsIgnoreCase(NL_NUMBER)) {
                _number = true;
            } else if (name.equalsIgnoreCase(NL_PERCENTAGE)) {
                _percentage = true; 
            } else if (name.equalsIgnoreCase(NL_RGB)) {
                _RGB = true;
            } else if (name.equalsIgnoreCase(NL_STRING)) {
                _string = true; 
            } else if (name.equalsIgnoreCase(NL_TIME)) {
                _time = true; 
            } else if (name.equalsIgnoreCase(NL_UNICODE)) {
                _unicode = true; 
            } else if (name.equalsIgnoreCase(NL_URI)) {
                _URI = true; 			
            } else if (name.equalsIgnoreCase(NL_A_DIV_B)) {
                _div = true;
			} else if (name.equalsIgnoreCase(NL_PLUS_A)) {
				_plus = true;
			} else if (name.equalsIgnoreCase(NL_MINUS_A)) {
				_minus = true;
			} else {
                // Remaining names become declaration names. For example, "font-family descriptor"
                // gives index 11 and stores "font-family" as a descriptor, while "color" is stored
                // as a property.
                if (name.endsWith(NL_DESCRIPTOR)) {
                    int index = name.lastIndexOf(NL_DESCRIPTOR);
                    // A name that is exactly the suffix yields index 0, so it is stored unchanged,
                    // suffix included.
                    if (index > 0) {
                        name = name.substring(0, index);
                    }
                    if (_descriptors == null) {
                        _descriptors = new Vector();
                    }
                    _descriptors.addElement(name);
                } else {
                    if (_properties == null) {
                        _properties = new Vector();
                    }
                    _properties.addElement(name);
                }
            }
        }
    }
    
    public boolean accept(Object node) {
        // With nothing selected, the chooser matches only the absence of a node: null gives true
        // and any node gives false.
        if (bits == 0) {
            if (node == null) {
                return true;
            }
            return false;
        } else {
            // Once something is selected, null never matches.
            if (node == null) {
                return false;
            }
            // Cleared before dispatch so that an object that is not a CSSNode is left as a
            // rejection.
            accept = false;
            // Double dispatch: the node calls the visit overload for its own class, which writes
            // the accept field returned below.
            if (node instanceof CSSNode) {
                ((CSSNode)node).accept(this);
            } else {
                // Objects that are not CSS nodes are passed to AppLogger.firewall and rejected.
                AppLogger.firewall(""); // $NON-NLS-1$
            }
            return accept;
        }
    }

    // Lifecycle

    CSSChooser() {
    }
    
    /**
     * Feeds each element of the component's type list to setBits; every element is cast to
     * AnyNode. The no-argument constructor leaves bits at zero, so that instance matches only null
     * until setBits is called.
     */
    CSSChooser(NodeComponent nc) {
        Enumeration enumr = nc.getTypes().elements();
        while (enumr.hasMoreElements()) {
            setBits((AnyNode)enumr.nextElement());
        }
    }
    
}
