package com.ellelia.extension.tool;

import com.ellelia.api.tool.CustomToolException;
import com.ellelia.api.tool.IOutputManager;
import com.ellelia.api.tool.IToolContext;
import com.ellelia.api.tool.IToolInput;
import com.ellelia.extension.ExtensionConstants;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.IToolInputWrapper;
import com.ellelia.tool.NamedToolOutputProvider;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolUsable;
import com.ellelia.tool.ToolUtil;

import java.util.Iterator;

/**
 * An IOutputManager implementation that uses a map of named providers to
 * convert IToolInput to ToolUsable objects and push the outputs forward using
 * the directive specified for the output keys bound to those providers
 */
public class CustomToolOutputManager implements IOutputManager {

  /**
   * The flags passed when applying each output.
   */
  private static final int SETUP_FLAGS = 48;

  /** The mapping of output keys to providers. */
  private final IMappedNamedOutputProviderProvider _provider;
  /** The current batch context being used. */
  private final BatchContext _context;

  /**
   * Constructor for CustomToolOutputManager.
   *
   * @param provider The configurated provider.
   * @param context The context in which execution is running.
   */
  public CustomToolOutputManager(IMappedNamedOutputProviderProvider provider, BatchContext context) {
    _provider = provider;
    _context = context;
  }

  /**
   * Run the output at the key for the input with the context.  The
   * result of the output will be reported to the test context provided.  This
   * function is responsible for handling the multiple outputs, ensuring the
   * reporting of the aggregate results to the context, and converting the
   * IToolInput to ToolUsable.
   *
   * @throws CustomToolException Thrown if the given key cannot be found or
   * if there is an error executing the outputs with the provided batch context.
   * @throws InterruptedException
   *
   * @see IToolContext
   */
  public boolean runOutput(String key, IToolInput input, IToolContext context) throws InterruptedException, CustomToolException {
    boolean success = true;
    if (key != null) {
      NamedToolOutputProvider provider = _provider.getProvider(key);
      if (provider != null) {
        // This is null when the input is not a wrapper and no registered factory matches its
        // class.
        ToolUsable usable = getToolUsable(input);
        // Non-null check to make sure the usable exists.
        if (usable != null) {
          Iterator<Tool> it = provider.getOutputs();
          // See if it is possible to actually run the usable.
          while (it.hasNext()) {
            try {
              // This will allow the setup of the multiple outputs and the
              // combining of the output success and failure states to be
              // provided to the tool context.
              success &= ToolUtil.applyWithExistingBatchContext(it.next(), usable, context, null, SETUP_FLAGS, _context);
            } catch (InterruptedException ie) {
              // Just rethrow the interrupted exceptions so they are handled by the messaging layer.
              throw ie;
            } catch (Throwable t) {
              // Any other Throwable, including errors, is wrapped and ends the loop. Outputs after
              // the failing one do not run.
              throw new CustomToolException(t);
            }
          }
        } else {
          throw new CustomToolException(ExtensionConstants.get("input.must.be.itoolinput"));
        }
      } else {
        throw new CustomToolException(ExtensionConstants.get("cannot.locate.output.with.key", key));
      }
    } else {
      throw new CustomToolException(ExtensionConstants.get("null.key.provided"));
    }

    return success;
  }

  /**
   * Converts the input to a usable if supported by the framework.
   *
   * @param input The input to convert into a ToolUsable.
   * @return The usable representation of the IToolInput.
   */
  private ToolUsable getToolUsable(IToolInput input) {
    ToolUsable usable = null;
    // See if this input is already wrapping a IToolInput provided by the framework, if so reuse that
    // usable that was created from the ToolInput.
    if (input instanceof IToolInputWrapper) {
      IToolInputWrapper wrapper = (IToolInputWrapper) input;
      usable = wrapper.getToolUsable();
    } else {
      // Since this is not a wrapper for a ToolUsable, this is a custom IToolInput and
      // must be converted.
      usable = InputToUsableFactory.createToolUsable(input);
    }

    return usable;
  }
}
