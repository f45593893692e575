/*
 * Exercises CustomXMLConversionStrategy built from extension descriptors stored as resources
 * beside this class. Most tests register a converter under the class name the descriptor gives and
 * then build the strategy. runNativeToXML drives a round trip from native bytes to XML, compares
 * the XML with an expected resource, and converts it back to native form. Other tests cover option
 * sets, schema URI generation, the default version, format detection done directly and through
 * XmlConversionManager, and how exceptions from a converter that fails on purpose are wrapped.
 */
package com.ellelia.extension.message.test;

import com.ellelia.api.internal.ComParasoftFacadeManager;
import com.ellelia.api.message.CustomConversionException;
import com.ellelia.api.message.IConversionContext;
import com.ellelia.api.message.ICustomXMLConverter;
import com.ellelia.api.message.INativeMessage;
import com.ellelia.api.message.IXMLMessage;
import com.ellelia.app.ComParasoftFacade;
import com.ellelia.extension.CustomConfigurationProvider;
import com.ellelia.extension.message.CustomMessageFormatConfiguration;
import com.ellelia.extension.message.CustomXMLConversionStrategy;
import com.ellelia.extension.message.MessageType;
import com.ellelia.file.FileUtil;
import com.ellelia.net.ByteStringWrapper;
import com.ellelia.preferences.ClassInstanceManager;
import com.ellelia.soavirt.messages.binaryfix.BinaryFIXConverter;
import com.ellelia.soavirt.messages.binaryfix.BinaryFIXMessage;
import com.ellelia.soavirt.messages.fix.FIXConverter;
import com.ellelia.soavirt.messages.fix.FIXMessage;
import com.ellelia.soavirt.messages.fix.FIXStringConverter;
import com.ellelia.util.StringUtil;
import com.ellelia.xml.XMLUtil;
import com.ellelia.xml.convert.AutoDetectMessageFormat;
import com.ellelia.xml.convert.ConversionContext;
import com.ellelia.xml.convert.ConversionException;
import com.ellelia.xml.convert.ConversionMessage;
import com.ellelia.xml.convert.DataModel;
import com.ellelia.xml.convert.DataModelPath;
import com.ellelia.xml.convert.DefaultConversionContext;
import com.ellelia.xml.convert.DefaultDataModel;
import com.ellelia.xml.convert.OptionSet;
import com.ellelia.xml.convert.OptionUtil;
import com.ellelia.xml.convert.SchemaUriGenerator;
import com.ellelia.xml.convert.StandardConversion;
import com.ellelia.xml.convert.StringOption;
import com.ellelia.xml.convert.XmlConversionManager;
import com.ellelia.xml.convert.XmlConversionStrategy;
import com.ellelia.xml.convert.XmlConverter;

import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * test for object: CustomXMLConversionStrategy
 */
public class CustomXMLConversionStrategyTest {
	/**
	 * Resource names are resolved relative to this class's package by Class.getResource; only the
	 * generator descriptor has its schema generator registered in testSchemaGenerator.
	 */
	private static final String EXTENSION_URL_GENERATOR = "_CustomXMLConversionStrategyTest_fix_withGenerator.xml";
	private static final String EXTENSION_URL_SCHEMAS = "_CustomXMLConversionStrategyTest_fix_withSchemas.xml";
	private final String EXPECTED_FIX_AS_XML = "_CustomXMLConversionStrategyTest_expected.xml";
	private final String FIX_MESSAGE = "";
	private final String INVALID_FIX_MESSAGE = "";

	/**
	 * Option names, each used as both the first and third argument of a StringOption.Definition in
	 * the option tests.
	 */
	private final String FIX_APP_TYPE = "ApplVerIDType"; //$NON-NLS-1$
	private final String FIX_APP_VALUE = "ApplVerIDValue"; //$NON-NLS-1$



	/**
	 * BeforeClass runs once before any test in the class, which is why the method must be static.
	 */
	@BeforeClass
	public static void setUp() throws Exception {
		// Avoid exception due to missing parasoft facade
		ComParasoftFacadeManager.setFacade(ComParasoftFacade.getInstance());
	}

	@Test
	public void testConversion() throws Exception {
		// A null option set makes runNativeToXML fall back to the strategy's default options; the
		// returned native text must equal the input, proving a lossless round trip.
		ConversionMessage nativeMessage = runNativeToXML(new FIXConverter(), null, new ByteStringWrapper(FIX_MESSAGE, "UTF-8")); //$NON-NLS-1$
		Assert.assertEquals(FIX_MESSAGE, nativeMessage.getString());

		nativeMessage = runNativeToXML(new FIXConverter(), null, new ByteStringWrapper(FIX_MESSAGE, "UTF-8")); //$NON-NLS-1$
		Assert.assertEquals(FIX_MESSAGE, nativeMessage.getString());

		// The same data goes through FIXStringConverter, so both text converters must yield the
		// single expected XML resource.
		nativeMessage = runNativeToXML(new FIXStringConverter(), null, new ByteStringWrapper(FIX_MESSAGE, "UTF-8")); //$NON-NLS-1$
		Assert.assertEquals(FIX_MESSAGE, nativeMessage.getString());

	}

	@Test
	public void testBinaryConversion() throws Exception {
		// The text message is parsed and re-encoded as binary; its raw bytes go in with no
		// charset, and the bytes that come back are parsed again so the text forms can be
		// compared.
		BinaryFIXMessage message = new BinaryFIXMessage(FIXMessage.parse(FIX_MESSAGE));
		ConversionMessage nativeMessage = runNativeToXML(new BinaryFIXConverter(), null, new ByteStringWrapper(message.toByteArray(), null));
		message = BinaryFIXMessage.parse(nativeMessage.getBytes());
		Assert.assertEquals(FIX_MESSAGE, message.toString());

	}

	@Test
	public void testOptions() throws Exception {

		ArrayList<StringOption.Definition> defs = new ArrayList<StringOption.Definition>();
		// Values 1128 and debug must convert successfully; the second half of the test swaps in
		// invalid values that must make conversion throw.
		defs.add(new StringOption.Definition(FIX_APP_TYPE, "1128", FIX_APP_TYPE)); //$NON-NLS-1$
		defs.add(new StringOption.Definition(FIX_APP_VALUE, "debug", FIX_APP_VALUE)); //$NON-NLS-1$

		ConversionMessage nativeMessage = runNativeToXML(new FIXConverter(), OptionUtil.createGeneralOptionSet(defs), new ByteStringWrapper(FIX_MESSAGE, "UTF-8")); //$NON-NLS-1$

		// Only containment is checked, so content the options add around the message does not fail
		// the test.
		Assert.assertTrue(nativeMessage.getString().contains(FIX_MESSAGE));

		defs.clear();
		defs.add(new StringOption.Definition(FIX_APP_TYPE, "INVALID", FIX_APP_TYPE)); //$NON-NLS-1$
		defs.add(new StringOption.Definition(FIX_APP_VALUE, "Invalid Value", FIX_APP_VALUE)); //$NON-NLS-1$

		// Only ConversionException is caught; an assertion failure inside runNativeToXML still
		// propagates and fails the test.
		try {
			nativeMessage = runNativeToXML(new FIXConverter(), OptionUtil.createGeneralOptionSet(defs), new ByteStringWrapper(FIX_MESSAGE, "UTF-8")); //$NON-NLS-1$
			Assert.fail("Conversion exception expected.");
		} catch (ConversionException ex) {
			// expected
		}
	}

	@Test
	public void testBinaryOptions() throws Exception {

		ArrayList<StringOption.Definition> defs = new ArrayList<StringOption.Definition>();
		defs.add(new StringOption.Definition(FIX_APP_TYPE, "1128", FIX_APP_TYPE)); //$NON-NLS-1$
		defs.add(new StringOption.Definition(FIX_APP_VALUE, "debug", FIX_APP_VALUE)); //$NON-NLS-1$

		BinaryFIXMessage message = new BinaryFIXMessage(FIXMessage.parse(FIX_MESSAGE));
		// Binary counterpart of testOptions: the valid option set is applied to the binary
		// converter, and the decoded result must contain the original message.
		ConversionMessage nativeMessage = runNativeToXML(new BinaryFIXConverter(), OptionUtil.createGeneralOptionSet(defs), new ByteStringWrapper(message.toByteArray(), null));
		message = BinaryFIXMessage.parse(nativeMessage.getBytes());
		Assert.assertTrue(message.toString().contains(FIX_MESSAGE));

	}

	/**
	 * Converts the native data to XML, checks it against the expected XML and converts it back.
	 */
	private ConversionMessage runNativeToXML(ICustomXMLConverter converter, OptionSet optionSet, ByteStringWrapper nativeData) throws Exception {
		// Every converter is compared against this one expected XML resource, so text, string and
		// binary converters must all produce identical XML.
		String expectedXml = FileUtil.getContents(new InputStreamReader(this.getClass().getResourceAsStream(EXPECTED_FIX_AS_XML)));
		URL configUrl = this.getClass().getResource(CustomXMLConversionStrategyTest.EXTENSION_URL_GENERATOR );
		CustomMessageFormatConfiguration config = CustomConfigurationProvider.readConfig(configUrl, CustomMessageFormatConfiguration.class);

		Assert.assertNotNull(config);

		// The caller chooses which FIX converter the strategy uses by registering it under the
		// descriptor's class name before the strategy is built.
		ClassInstanceManager.getManager().addClassJunit(config.getClassName(), converter);

		CustomXMLConversionStrategy strategy = new CustomXMLConversionStrategy(config);

		if ( optionSet == null ) {
			optionSet = strategy.newConversionOptionSet();
		}

		// The same context, and thus the same options, is used for both conversion directions.
		DefaultConversionContext context = new DefaultConversionContext(optionSet, null);
		ConversionMessage nativeMessage = new ConversionMessage(nativeData, null);
		ConversionMessage xmlMessage = strategy.newDataToXmlConverter().convert(nativeMessage, context);
		Assert.assertTrue(XMLUtil.isGoodXML(xmlMessage.getString(), true));
		//Compare after converting line endings.
		Assert.assertEquals(StringUtil.convertToUnixNewLines(expectedXml), StringUtil.convertToUnixNewLines(xmlMessage.getString()));
		// The native result goes back to the caller, which compares it with the original input.
		return strategy.newXmlToDataConverter().convert(xmlMessage, context);
	}

	@Test
	public void testSchemaGenerator() throws Exception {
		URL configUrl = this.getClass().getResource(CustomXMLConversionStrategyTest.EXTENSION_URL_GENERATOR );
		CustomMessageFormatConfiguration config = CustomConfigurationProvider.readConfig(configUrl, CustomMessageFormatConfiguration.class);


		if ( config == null ) {
			Assert.fail("CustomMessageFormatConfiguration expected to be a not null but is null");
			return;
		}
		CustomXMLConversionStrategy strategy = new CustomXMLConversionStrategy(config);

		// The generator class named in the descriptor is loaded by name and created through its
		// no-arg constructor, then registered under that same name; the schemas descriptor below
		// is tested without registering one.
		ClassInstanceManager.getManager().addClassJunit(config.getGeneratorClass(), Class.forName(config.getGeneratorClass()).newInstance());

		assertUriGenerator(config, strategy, true);
		assertUriGenerator(config, strategy, false);

		configUrl = this.getClass().getResource(CustomXMLConversionStrategyTest.EXTENSION_URL_SCHEMAS );
		config = CustomConfigurationProvider.readConfig(configUrl, CustomMessageFormatConfiguration.class);

		if ( config == null ) {
			Assert.fail("CustomMessageFormatConfiguration expected to be a not null but is null");
			return;
		}

		strategy = new CustomXMLConversionStrategy(config);
		assertUriGenerator(config, strategy, true);
		assertUriGenerator(config, strategy, false);
	}

	/**
	 * In the valid case the first message type is used, or the second when the first has ID
	 * Invalid, so at least two types are required. For types [Invalid, X], the model path is X.
	 * The invalid case always uses path Invalid. The URI text must be non-empty exactly when the
	 * model is valid, so the generator must return a non-null URI even in the invalid case.
	 */
	private void assertUriGenerator(CustomMessageFormatConfiguration config, CustomXMLConversionStrategy strategy, boolean bValidModel) {
		SchemaUriGenerator generator = strategy.getSchemaUriGenerator();
		DataModel model;
		if (bValidModel) {
			List<MessageType> types = config.getMessageTypes();
			Assert.assertNotNull(types);
			Assert.assertTrue(types.size() > 1);
			MessageType messageType = types.get(0);

			// assumes only one invalid message type in xml extension file
			if ("Invalid".equals(messageType.getID())) {
				messageType = types.get(1);
			}

			model = new DefaultDataModel(strategy.getId(), new DataModelPath(messageType.getID()), "");
		} else {
			model = new DefaultDataModel(strategy.getId(), new DataModelPath("Invalid"), "");
		}

		OptionSet emptyOptions = OptionUtil.createGeneralOptionSet(new ArrayList<StringOption.Definition>());
		URI uri = generator.generateSchemaUri(model, emptyOptions);

		// Argument order is message, expected, actual: the URI text is the failure message and
		// bValidModel the expected flag.
		Assert.assertEquals(uri.toString(), bValidModel, !uri.toString().isEmpty());
	}

	@Test
	public void testVersionUpdate() throws Exception {
		URL configUrl = this.getClass().getResource(CustomXMLConversionStrategyTest.EXTENSION_URL_GENERATOR );
		CustomMessageFormatConfiguration config = CustomConfigurationProvider.readConfig(configUrl, CustomMessageFormatConfiguration.class);

		if ( config == null ) {
			Assert.fail("CustomMessageFormatConfiguration expected to be a not null but is null");
			return;
		}

		CustomXMLConversionStrategy strategy = new CustomXMLConversionStrategy(config);

		// Called with -1 and an empty map, the option set's version must equal the specific
		// version in the descriptor.
		OptionSet optionset = strategy.createOptionSet(-1, new HashMap<String, String>());
		Assert.assertEquals(config.getSpecificVersion(), optionset.getVersion());
	}

	@Test
	public void testFormatDetection() throws Exception {
		ByteStringWrapper message = new ByteStringWrapper(FIX_MESSAGE, "UTF-8"); //$NON-NLS-1$

		FIXConverter converter = new FIXConverter();
		URL configUrl = this.getClass().getResource(CustomXMLConversionStrategyTest.EXTENSION_URL_GENERATOR );
		CustomMessageFormatConfiguration config = CustomConfigurationProvider.readConfig(configUrl, CustomMessageFormatConfiguration.class);
		ClassInstanceManager.getManager().addClassJunit(config.getClassName(), converter);
		CustomXMLConversionStrategy strategy = new CustomXMLConversionStrategy(config);

		// getValidModels must find at least one model for the FIX text.
		Assert.assertTrue(!strategy.getValidModels(message, null).isEmpty());

		// setString changes the wrapper in place. Replacing every '=' breaks FIX's tag=value
		// fields, and detection must then return null rather than an empty list.
		message.setString(FIX_MESSAGE.replace('=','?'));
		Assert.assertEquals(strategy.getValidModels(message, null), null);
	}

	@Test
	public void testAutoDetectMessageFormat() throws Exception {
		ByteStringWrapper message = new ByteStringWrapper(FIX_MESSAGE, "UTF-8"); //$NON-NLS-1$

		FIXConverter converter = new FIXConverter();

		URL configUrl = this.getClass().getResource(CustomXMLConversionStrategyTest.EXTENSION_URL_GENERATOR );
		CustomMessageFormatConfiguration config = CustomConfigurationProvider.readConfig(configUrl, CustomMessageFormatConfiguration.class);

		ClassInstanceManager.getManager().addClassJunit(config.getClassName(), converter);

		CustomXMLConversionStrategy strategy = new CustomXMLConversionStrategy(config);
		XmlConversionManager manager = XmlConversionManager.getInstance();
		// The manager is a shared singleton, so this registration stays in place for later tests
		// in the same JVM.
		manager.registerStrategy(strategy);

		XmlConversionStrategy actualStrategy = AutoDetectMessageFormat.getXmlConversionStrategy(message);
		Assert.assertEquals(strategy, actualStrategy);

		message.setString(FIX_MESSAGE.replace('=','?'));

		// Once the text no longer looks like FIX, auto-detection must fall back to the plain-text
		// strategy.
		Assert.assertEquals(StandardConversion.PLAIN_TEXT.getStrategy(), AutoDetectMessageFormat.getXmlConversionStrategy(message));
	}


	@Test
	public void negativeTest() {
		CustomMessageFormatConfiguration config = new CustomMessageFormatConfiguration();

		// Only the converter class name is set on an otherwise empty configuration, pointing at
		// the converter below that fails on purpose.
		config.setClassNameJUnit(BadCustomXMLConverter.class.getName());

		XmlConversionStrategy strategy = new CustomXMLConversionStrategy(config);

		// The context is built with a null option set.
		ConversionContext conversionContext = new DefaultConversionContext(null);

		XmlConverter xmlConverter = strategy.newXmlToDataConverter();

		ConversionException conversionException = null;
		try {
			// BadCustomXMLConverter.toNative returns null; XML-to-native conversion must still end
			// in a ConversionException.
			xmlConverter.convert(new ConversionMessage("<root>abc</root>", null, null), conversionContext);
		} catch (ConversionException ce) {
			conversionException = ce;
		}

		Assert.assertNotNull(conversionException);

		xmlConverter = strategy.newDataToXmlConverter();

		conversionException = null;
		try {
			xmlConverter.convert(new ConversionMessage("", null, null), conversionContext);
		} catch (ConversionException ce) {
			conversionException = ce;
		}

		Assert.assertNotNull(conversionException);

		// Only the native-to-XML failure is checked for its cause: the NullPointerException thrown
		// inside toXML must be kept as the cause of the ConversionException.
		Assert.assertTrue(conversionException.getCause() instanceof NullPointerException);
	}


	/**
	 * Public and static so it can be named by class name and built without an enclosing instance;
	 * toNative returns null and toXML throws NullPointerException, feeding the two cases in
	 * negativeTest.
	 */
	public static class BadCustomXMLConverter implements ICustomXMLConverter {

		@Override
		public INativeMessage toNative(IXMLMessage xmlMessage, IConversionContext context) throws CustomConversionException {
			return null;
		}

		@Override
		public IXMLMessage toXML(INativeMessage nativeMessage, IConversionContext context) throws CustomConversionException {
			Object nullObject = null;
			nullObject.toString();
			return null;
		}

	}

}
