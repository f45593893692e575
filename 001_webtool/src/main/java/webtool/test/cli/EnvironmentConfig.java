/*
 * Loads per-test environments from a config file into a map keyed by the test's workspace path.
 * The constructor parses the file at once, through an inner parser aimed at "Environment"
 * elements. Each environment is built from its Variable children and stored under its path, so
 * getEnvironment returns null for any path the file lacks. Rule breaks and malformed XML surface
 * as an IOException from the constructor.
 */
package webtool.test.cli;

import com.ellelia.util.BaseLocation;
import com.ellelia.util.StringUtil;
import com.ellelia.xml.XMLUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import webtool.environment.Environment;
import webtool.environment.EnvironmentVariable;
import webtool.test.TestConstants;

public class EnvironmentConfig {

    private Map<String, Environment> _environments;

    public EnvironmentConfig(BaseLocation file) throws IOException {
        super();
        // The map must exist before parse runs, because parseSpecific writes into it while the
        // constructor is still executing.
        _environments = new HashMap<String, Environment>();
        EnvConfigParser parser = new EnvConfigParser("Environment");
        parser.parse(file);
    }

    public Environment getEnvironment(String testWsPath) {
        return this._environments.get(testWsPath);
    }

    private class EnvConfigParser extends TestExecutionConfigFileParser {

        public EnvConfigParser(String nodename) {
            super(nodename);
        }

        /**
         * Each Variable must have exactly one Name and one Value descendant, and a non-blank name;
         * the value may be blank. Non-element items are skipped, and a repeated workspace path
         * replaces the earlier environment.
         */
        @Override
        protected void parseSpecific(String testWsPath, Element node) throws IOException {
            // Every parsed environment gets this same fixed name, so environments are told apart
            // only by their map key.
            Environment env = new Environment("~Transient~Environment~", null);
            NodeList variables = node.getElementsByTagName("Variable");
            if (variables.getLength() == 0) {
                throw new IOException(TestConstants.get("env.config.atleast.one.variable"));
            }
            for (int i = 0; i < variables.getLength(); i++) {
                Node subnode = variables.item(i);
                if (subnode instanceof Element) {
                    Element subel = (Element) subnode;
                    NodeList names = subel.getElementsByTagName("Name");
                    NodeList values = subel.getElementsByTagName("Value");
                    if (names.getLength() != 1 || values.getLength() != 1) {
                        throw new IOException(TestConstants.get("env.config.variable.one.name.value"));
                    }
                    String name = XMLUtil.getText(names.item(0));
                    String value = XMLUtil.getText(values.item(0));
                    if (!StringUtil.hasContent(name)) {
                        throw new IOException(TestConstants.get("env.config.variable.name.null"));
                    }
                    EnvironmentVariable var = new EnvironmentVariable(name, value);
                    env.addVariable(var);
                }
            }
            _environments.put(testWsPath, env);
        }

    }

}
