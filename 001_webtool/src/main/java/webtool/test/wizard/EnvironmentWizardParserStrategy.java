/*
 * Parser-backed handler strategy: WSDL, WADL and endpoint requests go straight to an
 * EnvironmentWizardParser that shares this strategy's options and configuration. Variables the
 * parser registers in the options are therefore the ones doAddEnvironmentVariables later hands to
 * the configuration.
 */
package webtool.test.wizard;

import webtool.environment.EnvironmentConfiguration;

public class EnvironmentWizardParserStrategy extends AbstractEnvironmentWizardHandlerStrategy {

	private EnvironmentWizardParser parser;
	
	/**
	 * Constructor.
	 *
	 * @param options   environment options
	 * @param config    environment configuration
	 */
	public EnvironmentWizardParserStrategy(EnvironmentOptions options, EnvironmentConfiguration config) {
		super(options, config);
		this.parser = new EnvironmentWizardParser(options, config);
	}

	/**
	 * No per-WSDL setup is done here; the parser keeps its own caches of handled values.
	 */
	@Override
	public void initializeWsdl(String wsdl) {
		// nop
	}

	@Override
	public String handleWsdlAndWadl(String descriptionLanguageLocation, String descriptionLanguageType) {
		return this.parser.parseWsdlWadl(descriptionLanguageLocation, descriptionLanguageType);
	}

	@Override
	public String handleEndpoint(String endpoint) {
		return this.parser.parseEndpoint(endpoint);
	}
	
	/**
	 * Hands the options, with the variables the parser added, to the configuration's addToAll.
	 */
	@Override
	protected void doAddEnvironmentVariables() {
		this.config.addToAll(this.options);
	}
}
