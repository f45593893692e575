/*
 * Registers five pairs with InputToUsableFactory, each mapping an input interface (text, data,
 * DOM, browser contents, traffic) to the singleton factory that turns such input into a usable
 * object.
 */
package webtool.app;

import com.ellelia.api.tool.IBrowserContentsInput;
import com.ellelia.api.tool.IDataInput;
import com.ellelia.api.tool.IDomInput;
import com.ellelia.api.tool.ITextInput;
import com.ellelia.api.tool.ITrafficInput;
import com.ellelia.extension.tool.InputToUsableFactory;

import webtool.browsercontroller.BrowserContentsUsableFromInputFactory;
import webtool.packet.TextUsableFromInputFactory;
import webtool.tool.DataProviderFromInputFactory;
import webtool.tool.DomUsableFromInputFactory;
import webtool.traffic.TrafficUsableFromInputFactory;

public class UsableToInputFactoryInitializer
{
  /**
   * Each call repeats all five registrations, with the interface's Class object as the key passed
   * to addFactory.
   */
  public static void initializeFactories()
  {
    InputToUsableFactory.addFactory(ITextInput.class,
        TextUsableFromInputFactory.getInstance());
    InputToUsableFactory.addFactory(IDataInput.class,
        DataProviderFromInputFactory.getInstance());
    InputToUsableFactory.addFactory(IDomInput.class,
        DomUsableFromInputFactory.getInstance());
    InputToUsableFactory.addFactory(IBrowserContentsInput.class,
        BrowserContentsUsableFromInputFactory.getInstance());
    InputToUsableFactory.addFactory(ITrafficInput.class,
        TrafficUsableFromInputFactory.getInstance());
  }
}
