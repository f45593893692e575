package webtool.wizard;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import com.ellelia.util.AppLogger;

import wizard.rule.CodeComponent;
import wizard.rule.NodeComponent;
import wizard.rule.NumberAssertComponent;
import wizard.rule.NumberComponent;
import wizard.rule.OutputComponent;
import wizard.rule.Rule;
import wizard.rule.RuleComponent;

/**
 * Compiles rules for a GenericEnforcer. Each language gives the client of a node component
 * (createNodeClient) and may widen how a value is split into nodes (expand) and how a property is
 * read (createLookup).
 */
public abstract class GenericClientCreator extends RuleCreator {

    protected GenericClientCreator(GenericEnforcer enforcer) {
        super(enforcer);
    }

    /**
     * Compiles the rule of the context into one enforcer: a root client runs the rule's top
     * components over the input.
     */
    public SingleEnforcer create(RuleContext context) {
        this.ruleContext = context;
        Rule rule = context.getRule();
        RootClient root = new RootClient(rule.getRuleFragment(), this);
        return new SingleEnforcer(root);
    }

    public EnforcerClient createClient(RuleComponent component) {
        if (component instanceof NodeComponent) {
            return createNodeClient((NodeComponent)component);
        } else if (component instanceof OutputComponent) {
            return createOutputClient((OutputComponent)component);
        } else if (component instanceof NumberAssertComponent) {
            return new NumberAssertClient((NumberAssertComponent)component, this);
        } else if (component instanceof NumberComponent) {
            return createNumberClient((NumberComponent)component);
        } else if (component instanceof CodeComponent) {
            return new CodeClient((CodeComponent)component, this);
        }
        return null;
    }

    /** The client of a node component: by default it matches nodes through a Chooser. */
    protected EnforcerClient createNodeClient(NodeComponent nc) {
        return new ChooserNodeClient(nc, this, createChooser(nc));
    }

    /**
     * Accepts a node whose name (read with the "name" lookup, or its class name) is one of the
     * component's types or lies in one of its groups.
     */
    protected Chooser createChooser(final NodeComponent nc) {
        return new Chooser() {
            public boolean accept(Object node) {
                String name = null;
                Lookup l = createLookup("name");
                if (l != null) {
                    Object v = l.lookup(node);
                    name = v == null ? null : v.toString();
                }
                if (name == null && node != null) {
                    name = node.getClass().getSimpleName();
                }
                for (wizard.node.AnyNode t : nc.getTypes()) {
                    if (t.getName().equalsIgnoreCase(name)) {
                        return true;
                    }
                    if (t instanceof wizard.node.GroupNode
                        && ((wizard.node.GroupNode)t).lookup(name) != null) {
                        return true;
                    }
                }
                return false;
            }
        };
    }

    /** Reads the number property of the component from the node through createLookup. */
    protected EnforcerClient createNumberClient(final NumberComponent nc) {
        return new NumberClient(nc, this) {
            public Double getValue(Object node) {
                if (node instanceof NumberNodeProvider) {
                    return ((NumberNodeProvider)node).getValue();
                }
                Lookup l = createLookup(nc.getProperty());
                Object v = l == null ? null : l.lookup(node);
                if (v instanceof Number) {
                    return Double.valueOf(((Number)v).doubleValue());
                }
                if (v instanceof Collection) {
                    return Double.valueOf(((Collection)v).size());
                }
                if (v != null) {
                    try {
                        return Double.valueOf(v.toString().trim());
                    } catch (NumberFormatException e) {
                        return Double.valueOf(Double.NaN);
                    }
                }
                return null;
            }
        };
    }

    public OutputClient createOutputClient(OutputComponent oc) {
        return new OutputClient(oc, this);
    }

    /**
     * Reads the property from a node through its getter ("size" calls getSize() or size()), or
     * null when the name is empty.
     */
    public Lookup createLookup(final String property) {
        if (property == null || property.length() == 0) {
            return null;
        }
        return new DefaultLookup() {
            protected void test(Object obj) {
                while (obj instanceof NodeProvider) {
                    obj = ((NodeProvider)obj).getNode();
                }
                if (obj == null) {
                    return;
                }
                String cap = Character.toUpperCase(property.charAt(0)) + property.substring(1);
                for (String m : new String[] {"get" + cap, "is" + cap, property}) {
                    try {
                        Method method = obj.getClass().getMethod(m);
                        setValue(method.invoke(obj));
                        return;
                    } catch (NoSuchMethodException e) {
                        // try the next form
                    } catch (Exception e) {
                        throw new IllegalArgumentException(property + ": " + e.getMessage(), e);
                    }
                }
            }
        };
    }

    /** Splits a value into the nodes it holds: collections, arrays and enumerations. */
    public Collection<?> expand(Object value) {
        if (value == null) {
            return Collections.emptyList();
        }
        if (value instanceof Collection) {
            return (Collection<?>)value;
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[])value);
        }
        if (value instanceof Enumeration) {
            return Collections.list((Enumeration<?>)value);
        }
        List<Object> single = new ArrayList<Object>();
        single.add(value);
        return single;
    }

    /** Runs the rule's top components over the whole input. */
    static class RootClient extends ParentClient {

        RootClient(RuleComponent fragment, RuleCreator creator) {
            super(fragment, creator);
            initializeEnforcers(fragment, this, creator);
        }

        public boolean acceptIgnoringTriggers(Object data) throws InterruptedException {
            boolean any = false;
            for (EnforcerClient child : children) {
                if (child.getComponent() instanceof OutputComponent) {
                    continue;
                }
                child.visit(data);
                any = true;
            }
            return any;
        }
    }
}
