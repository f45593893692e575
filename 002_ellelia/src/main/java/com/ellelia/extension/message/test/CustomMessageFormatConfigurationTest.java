/*
 * Checks that CustomConfigurationProvider.readConfig turns extension descriptor XML files into
 * CustomMessageFormatConfiguration objects. Each test finds its file with getFile, turns it into a
 * URL with FileUtil.toURL and reads it. The first test compares scalar settings and the message
 * type list against fixed values. The second runs validateLocalization over two descriptors,
 * checking the description and that the names of the fields inside the configuration groups match
 * an expected list exactly.
 */
package com.ellelia.extension.message.test;

import com.ellelia.extension.CustomConfigurationProvider;
import com.ellelia.extension.message.CustomMessageFormatConfiguration;
import com.ellelia.extension.message.MessageType;
import com.ellelia.file.FileUtil;
import com.ellelia.gui.ApplyableConfiguration;
import com.ellelia.gui.ApplyableConfigurationGroup;
import com.ellelia.test.TestCase;
import com.ellelia.util.StringUtil;

import java.io.File;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import org.junit.Test;

public class CustomMessageFormatConfigurationTest extends TestCase 
{
	public CustomMessageFormatConfigurationTest(String theName) 
	{
		super(theName);
	}
	
	@Test
	public void testReadMessageFormatExtension() throws Exception
	{	
		File xml = getFile( "messageFormatExtension.xml" );
		URL extensionDescriptorUrl = FileUtil.toURL(xml);
			
		// readConfig takes the target class so it can return a typed configuration; the
		// assertNotNull below is what catches a descriptor that could not be read.
		CustomMessageFormatConfiguration cmfc = CustomConfigurationProvider.readConfig(extensionDescriptorUrl, CustomMessageFormatConfiguration.class);
		assertNotNull(cmfc);
		
		assertTrue(StringUtil.equals("text/plain", cmfc.getDefaultMimetype()));
		assertEquals(4, cmfc.getSpecificVersion());
		assertTrue(StringUtil.equals("com.ellelia.Version3Updater", cmfc.getSpecificVersionUpdater()));
		assertTrue(StringUtil.equals("com.ellelia.SchemaGenerator", cmfc.getGeneratorClass()));
		
		// Each message type is sorted by its ID; any type that reaches the final else branch must
		// be named Login3, so every entry in the list is checked against some name.
		List<MessageType> mcList = cmfc.getMessageTypes();
		for (int i = 0; i < mcList.size(); i++)
		{
			MessageType messageType = mcList.get(i);
			if (StringUtil.equals(messageType.getID(), ""))
			{
				assertTrue(StringUtil.equals("Login1", messageType.getName()));
				assertTrue(StringUtil.equals("com.ellelia.extension.xsd1", messageType.getXSD()));
			}
			else if (StringUtil.equals(messageType.getID(), ""))
			{
				assertTrue(StringUtil.equals("Login2", messageType.getName()));
			}
			else
			{
				assertTrue(StringUtil.equals("Login3", messageType.getName()));
			}
		}
		
		assertTrue(StringUtil.equals("FIXClient.gif", cmfc.getClientIcon()));
		assertTrue(StringUtil.equals("", cmfc.getClientDefaultTransport()));
		assertTrue(StringUtil.equals("FIXResponder.gif", cmfc.getResponderIcon()));
	}
	
	/*
	 * Tests that all GUI elements are either localized or static.
	 * We have two test files:
	 * - localized.xml contains elements that should be localized,
	 *   as well as unlocalized elements.
	 * - nonlocalized.xml contains only non-localized elements.
	 */
	@Test
	public void testReadMessageFormatExtensionLocalization() throws Exception
	{
		List<String> localizedExpected = new LinkedList<String>();
		// Localized and unlocalized labels sit in one list, so the check shows that both kinds of
		// field appear side by side in the same descriptor.
		localizedExpected.add("");
		localizedExpected.add("Unlocalized"); // this field is explicitly declared to be not localized
		localizedExpected.add("and my smile will sink down into your pupils");
		localizedExpected.add("and heaven knows what it will become.");
		validateLocalization("localized.xml", "I'm going to smile", localizedExpected);

		List<String> nonlocalizedExpected = new LinkedList<String>();
		// non-localized elements should still have their names displayed
		nonlocalizedExpected.add("Application Version ID Type");
		nonlocalizedExpected.add("Application Version ID Value");
		validateLocalization("nonlocalized.xml", "Financial Information eXchange", nonlocalizedExpected);
	}

	/**
	 * The expected list is consumed: each name seen is removed from it. For expected [A, B],
	 * fields A then B empty the list and pass, while fields A then A fail on the second A. Callers
	 * must therefore pass a fresh list on each call.
	 */
	private void validateLocalization(String fileName, String description, List<String> expected) throws Exception {
		File xml = getFile(fileName);
		URL extensionDescriptorUrl = FileUtil.toURL(xml);

		CustomMessageFormatConfiguration cmfc =
			CustomConfigurationProvider.readConfig(extensionDescriptorUrl, CustomMessageFormatConfiguration.class);
		assertNotNull(cmfc);
		assertEquals("Incorrect description: ", description, cmfc.getDescription());
		List<ApplyableConfiguration> configs = cmfc.getApplyableConfigurations();
		for (ApplyableConfiguration section : configs)
		{
			// The cast requires every top-level applyable configuration to be a group; any other
			// kind throws ClassCastException and fails the test.
			ApplyableConfigurationGroup group = (ApplyableConfigurationGroup)section;
			for (ApplyableConfiguration field : group.getConfigs())
			{
				String configName = field.getName();
				assertTrue("Saw unexpected label: " + configName, expected.contains(configName));
				// List.remove(Object) drops only the first match, so a label expected twice must
				// be listed twice.
				expected.remove(configName);
			}
		}

		// Catches labels that never appeared, which the per-field check above cannot detect.
		assertTrue("Did not see all expected labels", expected.isEmpty());
	}
}
