/*
 * Runs rules over the File behind an input and accepts only inputs that are a File, or
 * DataProviders that supply one. apply first prepares the rules through bootstrap. Then, for each
 * enabled rule that has a compiled enforcer, it sets that rule as current, resets its enforcer,
 * searches the file and runs the collectors, in that order. The persisted state is a version byte
 * followed by the parent's state.
 */
package webtool.wizard.files;

import java.io.File;
import java.io.IOException;

import com.ellelia.tool.BatchContext;
import com.ellelia.tool.ToolUsable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import webtool.wizard.Engine;
import webtool.wizard.GenericClientCreator;
import webtool.wizard.GenericEnforcer;
import webtool.wizard.RuleEnforcer;
import webtool.wizard.SingleEnforcer;

/**
 * Enforces rules about files themselves (name, size, place) rather than their content: each
 * rule runs over the File of the input, whose properties are read through its getters.
 */
public class FileEnforcer extends GenericEnforcer {

    private static final String NL_FILES = "Files";
    private static final int VERSION = 1;

    public FileEnforcer(Engine engine, RuleEnforcer enforcer) {
        super(engine, enforcer);
        // An empty anonymous subclass of GenericClientCreator compiles the rules with its default
        // behaviour.
        creator = new GenericClientCreator(this) { };
    }

    /** Inputs that are, or provide, a local file. */
    public boolean accepts(ToolUsable usable, webtool.mime.MIMEType type) {
        return usable != null && getFile(usable) != null;
    }

    private static File getFile(ToolUsable usable) {
        Object item = usable.getSpecific();
        if (item instanceof File) {
            return (File)item;
        }
        // Falls back to asking a DataProvider for a File; any other input, or a provider that
        // supplies no File, gives null.
        if (usable instanceof webtool.tool.DataProvider) {
            Object f = ((webtool.tool.DataProvider)usable).getSpecific(File.class);
            return f instanceof File ? (File)f : null;
        }
        return null;
    }

    public boolean apply(ToolUsable usable, BatchContext cxt) throws InterruptedException {
        File file = getFile(usable);
        if (file == null) {
            // An input with no file is skipped, and apply still returns true.
            return true;
        }
        bootstrap();
        SingleEnforcer[] enforcers = getEnforcers();
        // The rules and the enforcers are read at the same index; a null entry in either, or a
        // disabled rule, is skipped.
        for (int i = 0; i < rules.length; i++) {
            if (rules[i] != null && rules[i].isEnabled() && enforcers[i] != null) {
                setCurrentRule(rules[i]);
                // The reset clears what the last input left in the rule's clients, and the
                // collectors run only once the search over the whole file has finished.
                enforcers[i].reset();
                enforcers[i].search(file);
                enforcers[i].doCollectors();
            }
        }
        return true;
    }

    public String getName() {
        return NL_FILES;
    }

    protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
        int version = in.readByteVersion();
        // Only version 1 is read; any other version throws before the parent's state is touched.
        if (version != VERSION) {
            throw new UnsupportedVersion(version);
        }
        super.readExternal(in);
    }

    protected void writeExternal(SerializationOutput out) throws IOException {
        out.writeByteVersion(VERSION);
        super.writeExternal(out);
    }
}
