package wizard.rule;

import java.util.Hashtable;

/**
 * Keeps the kinds of components a rule may be built from, by name. installComponents registers
 * the built-in kinds once.
 */
public final class CustomComponentManager {

    private static final Hashtable<String, Class<? extends RuleComponent>> kinds =
        new Hashtable<String, Class<? extends RuleComponent>>();

    private CustomComponentManager() {
    }

    public static synchronized void installComponents() {
        if (!kinds.isEmpty()) {
            return;
        }
        register(NodeComponent.KIND, NodeComponent.class);
        register(OutputComponent.KIND, OutputComponent.class);
        register(CodeComponent.KIND, CodeComponent.class);
        register(NumberComponent.KIND, NumberComponent.class);
        register(NumberAssertComponent.KIND, NumberAssertComponent.class);
    }

    public static synchronized void register(String kind, Class<? extends RuleComponent> type) {
        kinds.put(kind, type);
    }

    /** The component class of this kind, or null. */
    public static synchronized Class<? extends RuleComponent> lookup(String kind) {
        return kinds.get(kind);
    }
}
