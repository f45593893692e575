package webtool.diff;

import com.ellelia.xml.convert.ConversionMessage;
import com.ellelia.xml.convert.DataModelManager;
import com.ellelia.xml.convert.XmlConversionStrategy;

/**
 * This interface defines methods needed to retrieve a {@link ConversionMessage} from
 * and object containing it.
 *
 * @param <E> the message object
 */
public interface IMessageExtractor<E> {

    /**
     * Obtains conversion message from object which implements the interface for
     * extracting message
     * @param message object which implements interface
     * @return conversion message extracted from inputted message
     */
    public ConversionMessage getMessage(E message);

    /**
     * sets manager which handles any data models being used
     */
    public void setDataModelManager(XmlConversionStrategy strategy);

    /**
     * get manager which handles any data models that might be used
     */
    public DataModelManager getModelManager();

}
