package webtool.ecmascript.node;

import com.ellelia.api.javascript.Declaration;

/**
 * Abstract class for node declarations, such as functions and variables.
 */

public abstract class DeclNode extends Node implements Declaration {
    String name;
    /**
     * Package-private, so only subclasses in this package can create declarations.
     */
    DeclNode(int line, String n) {
        super(line);
        name = n;
    }

    public String getName(){ return name; }
}
