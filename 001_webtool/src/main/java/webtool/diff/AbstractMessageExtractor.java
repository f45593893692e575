/*
 * Turns a traced invocation into a ConversionMessage for diffing. Subclasses supply the traced
 * message and say whether it is a request, while getMessage does the shared work: it returns an
 * empty message when nothing was traced, and otherwise looks up the data model by the message's
 * path using the manager set through setDataModelManager. That setter needs to run before
 * getMessage, or the lookup receives a null manager.
 */
package webtool.diff;

import com.ellelia.net.ByteStringWrapper;
import com.ellelia.net.DOMStringWrapper;
import com.ellelia.net.traffic.IInvocation;
import com.ellelia.net.traffic.ITracedMessage;
import com.ellelia.xml.convert.ConversionMessage;
import com.ellelia.xml.convert.DataModel;
import com.ellelia.xml.convert.DataModelManager;
import com.ellelia.xml.convert.EmptyConversionMessage;
import com.ellelia.xml.convert.XmlConversionStrategy;
import com.ellelia.xml.convert.util.DataModelUtil;

public abstract class AbstractMessageExtractor implements IMessageExtractor<IInvocation>
{
    protected DataModelManager _manager;

    /**
    * Provide the traced message
    * @param raw the source
    * @return a traced message
    */
    public abstract ITracedMessage getTracedMessage(IInvocation raw);

    /**
     * Take a DataModelManager from the strategy
     * @param strategy the strategy which should provide the DataModelManager
     */
    public void setDataModelManager(XmlConversionStrategy strategy)
    {
        // A null strategy leaves any previously taken manager in place rather than clearing it.
        if(strategy != null) _manager = strategy.getDataModelManager();
    }

    /**
     * Builds a conversion message from the traced message of the given invocation.
     */
    public final ConversionMessage getMessage(IInvocation message)
    {
        // Because getMessage is final, subclasses shape its result only through getTracedMessage
        // and createEmptyConversionMessage.
        ITracedMessage msg = getTracedMessage(message); 
        if(!msg.hasMessage())
        {
            return createEmptyConversionMessage();
        }
        
        ConversionMessage ret = null;        
        
        DataModel model = DataModelUtil.getDataModelByPath(msg.getDataModelPath(), _manager);
        
        DOMStringWrapper xmlWrapper = msg.getXmlMessage();        
        // The XML form wins when present; otherwise the raw body bytes are wrapped with the
        // message's own character encoding.
        if(xmlWrapper != null)
        {
            ret = new ConversionMessage(xmlWrapper, model);
        }
        else
        {
            ByteStringWrapper bsw = new ByteStringWrapper(msg.getBodyBytes(),msg.getCharacterEncoding());
                                                                      
            ret = new ConversionMessage(bsw, model);            
        }
        
        return ret;
    }
    
    public final DataModelManager getModelManager()
    {
        return _manager;    
    }
    
    public abstract boolean isRequest();

    /**
     * Hook for the no-message case, so a subclass can return its own empty message type.
     */
    protected ConversionMessage createEmptyConversionMessage()
    {
        return new EmptyConversionMessage();
    }
    
}
