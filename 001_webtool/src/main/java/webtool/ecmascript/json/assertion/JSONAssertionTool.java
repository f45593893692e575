/*
 * Assertion tool for JSON input: each incoming message is read as a string, recorded on the
 * expected message and parsed into a JSONAssertionNode, which the shared assertion code then
 * queries. It supplies JSONAssertionXPathConfiguration for path handling and a
 * JSONAssertionWizardContext for building assertions in the GUI. When a wizard is opened without a
 * message, it is seeded from the tool's configured message. Serialization writes a version byte
 * before the superclass state, and reading checks that byte before reading the superclass state.
 */
package webtool.ecmascript.json.assertion;

import FESI.Exceptions.EcmaScriptException;

import com.ellelia.api.Context;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.ToolUsable;
import com.ellelia.util.DetailedMessageException;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.List;

import webtool.assertion.Assertion;
import webtool.assertion.IAssertionNode;
import webtool.assertion.IAssertionTool;
import webtool.assertion.xml.IAssertionXPathConfiguration;
import webtool.assertion.xml.gui.wizard.AssertionWizardContext;
import webtool.ecmascript.json.JSONValueFactory;
import webtool.ecmascript.json.assertion.wizard.JSONAssertionWizardContext;
import webtool.ecmascript.json.messaging.ExpectedJSONMessage;
import webtool.mime.DefaultMIMETypeProvider;
import webtool.mime.MIMEType;
import webtool.tool.AbstractAssertionTool;
import webtool.tool.AbstractExpectedMessage;
import webtool.tool.ErrorOutputBatchContext;
import webtool.tool.WebTool;

/**
 * The tool that performs JSON assertions.
 */
public class JSONAssertionTool extends AbstractAssertionTool implements DefaultMIMETypeProvider
  {
    /**
     * Highest serialization version this class can read; readExternal rejects anything above it or
     * below 1.
     */
    private static final int VERSION = 1;

    private static final String DEFAULT_NAME = "JSON Assertor";

    /**
     * The name of the icon to be displayed in the GUI.
     */
    public static final String DEFAULT_ICON = "JSONAssertor";

    public JSONAssertionTool()
    {
      super(DEFAULT_NAME, DEFAULT_ICON);
    }

    @Override
    public boolean endBatch(BatchContext b, Context context, boolean success) throws InterruptedException
    {
      return super.endBatch(b, context, success);
    }

    @Override
    public AssertionWizardContext createWizardContext(AbstractExpectedMessage message)
    {
      // Without a message, the wizard works on a fresh ExpectedJSONMessage that holds a copy of
      // the tool's configured message.
      if (message == null)
      {
        // Create a new AbstractExpectedMessage.
        message = new ExpectedJSONMessage(this);
        // Copy the config message to the AbstractExpectedMessage.
        message.setMessage(_message.getMessage());
        message.setMessageType(2);
      }
      return new JSONAssertionWizardContext(message);
    }

    @Override
    protected IAssertionNode createAssertionNode(ToolUsable input, ErrorOutputBatchContext bc) throws DetailedMessageException, InterruptedException
    {
      IAssertionNode ret = null;
      try
      {
        // The raw text is stored on the expected message before the content check, so even empty
        // input is recorded.
        String jsonStr = WebTool.readString(input);
        _message.setMessageText(jsonStr);
        if (StringUtil.hasContent(jsonStr))
        {
          ret = new JSONAssertionNode(jsonStr, JSONValueFactory.createValue(jsonStr));
        }
        else
        {
          // No content means no node; the caller receives null instead of an exception.
          return null;
        }
      }
      catch (IOException e)
      {
        // Read failures and JSON parse errors are both reported as a DetailedMessageException
        // built by the superclass.
        throw createDetailedMessageException(e);
      }
      catch (EcmaScriptException e)
      {
        throw createDetailedMessageException(e);
      }
      return ret;
    }

    @Override
    protected void initExpectedMessage()
    {
      _message = new ExpectedJSONMessage(this);
      _message.initMessage();
    }

    public IAssertionXPathConfiguration getAssertionXPathConfiguration()
    {
      return new JSONAssertionXPathConfiguration();
    }

    public String getReplaceableName()
    {
      return DEFAULT_NAME;
    }

    @Override
    protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
    {
      int version = in.readByteVersion();
      // The version is validated before any superclass state is read, so an unknown stream fails
      // without consuming further data.
      if (version > VERSION || version < 1)
      {
        throw new UnsupportedVersion(version);
      }
      super.readExternal(in);

      // Holds per-version fields read after the superclass state; version 1 adds none.
      switch (version)
      {
        case 1:
          break;
        default:
          throw new UnsupportedVersion(version);
      }
    }

    @Override
    protected void writeExternal(SerializationOutput out) throws IOException
    {
      // Order must mirror readExternal: version byte first, then superclass state.
      out.writeByteVersion(VERSION);
      super.writeExternal(out);
    }

    public MIMEType getDefaultMIMEType()
    {
      return MIMEType.APPLICATION_JSON;
    }

    public List<String> getSearchFieldNames()
    {
      return Assertion.getSearchFieldNames(false);
    }

    public IAssertionTool.AssertionToolType getToolType() 
    {
      return IAssertionTool.AssertionToolType.JSON;
    }
  }
