/*
 * Holds two string-enumeration settings, the message type and the bytes-message read method, as a
 * named leaf branch of a configuration tree. Callers fill the choice lists through init, then read
 * or change each selection either through the raw configuration objects or as an index into its
 * choices. The private index helpers turn a selected string into its position and back. Only the
 * two settings are handed out for persistence through getExternalizables; the parent link and the
 * client flag are transient and are not among them.
 */
package webtool.messaging;

import com.ellelia.gui.ApplyableConfiguration;
import com.ellelia.gui.ApplyableStringEnumerationConfiguration;
import com.ellelia.util.Branch;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.StringUtil;

import java.awt.Component;
import java.util.List;
import java.util.Vector;

public class JMSMessageTypeProperties implements Branch, ApplyableConfiguration {

    public static final String STR_MESSAGE_TYPE = MessagingConstants.get("message.type");

    private ApplyableStringEnumerationConfiguration _msgType;
    private ApplyableStringEnumerationConfiguration _bytesMessageReadMethod;
    private transient Branch _parent;
    private transient boolean _isClient = true;

    public JMSMessageTypeProperties(String msgType,
            String byteMessageMethod,
            Branch parent) {
        _parent = parent;
        _msgType = new ApplyableStringEnumerationConfiguration(msgType);
        _bytesMessageReadMethod = new ApplyableStringEnumerationConfiguration(byteMessageMethod);
    }

    public Branch getParentBranch() {
        return _parent;
    }

    public int getSelectedMessageTypeIndex() {
        return getSelectedIndex(_msgType);
    }

    public void setSelectedMessageTypeIndex(int index) {
        setSelectedIndex(_msgType, index);
    }

    public int getSelectedBytesMessageMethodIndex() {
        return getSelectedIndex(_bytesMessageReadMethod);
    }

    public void setSelectedBytesMessageMethodIndex(int index) {
        setSelectedIndex(_bytesMessageReadMethod, index);
    }

    /**
     * There are no child configurations; callers get null, not an empty vector.
     */
    public Vector<ApplyableConfiguration> getApplyableConfigurations() {
        return null;
    }

    public Object getKey() {
        return getName();
    }

    public String getName() {
        return STR_MESSAGE_TYPE;
    }

    public void init(String messageTypeName, String[] messageTypeChoices,
            String bytesMessageMethodName, String[] byteMessageMethodChoices) {
        _msgType.init(messageTypeName, messageTypeChoices);
        _bytesMessageReadMethod.init(bytesMessageMethodName, byteMessageMethodChoices);
    }

    public ApplyableStringEnumerationConfiguration getMsgType() {
        return _msgType;
    }

    public void setMsgType(ApplyableStringEnumerationConfiguration msgType) {
        this._msgType = msgType;
    }

    public ApplyableStringEnumerationConfiguration getBytesMessageMethod() {
        return _bytesMessageReadMethod;
    }

    public void setBytesMessageMethod(ApplyableStringEnumerationConfiguration bytesMessageReadMethod) {
        this._bytesMessageReadMethod = bytesMessageReadMethod;
    }

    public Component createControl(Branch parent) {
        return null;
    }

    /**
     * Builds a new list on each call, with the message type first and the bytes read method
     * second.
     */
    public List<ParasoftExternalizable> getExternalizables() {
        List<ParasoftExternalizable> list = new Vector<ParasoftExternalizable>();
        list.add(_msgType);
        list.add(_bytesMessageReadMethod);
        return list;
    }

    /**
     * Finds the current string in the choice list by linear search and keeps the first match. The
     * result is -1 for a null config, a null choice list, or a selection not among the choices.
     * For example, choices {A, B, C} with selection B give 1.
     */
    private static int getSelectedIndex(ApplyableStringEnumerationConfiguration config) {
        int selectedIndex = -1;
        if (config != null) {
            final String[] choices = config.getChoices();
            final String selected = config.getString();
            if (choices != null) {
                for (int i = 0; i < choices.length; i++) {
                    if (StringUtil.equals(selected, choices[i])) {
                        selectedIndex = i;
                        break;
                    }
                }
            }
        }
        return selectedIndex;
    }

    /**
     * A negative or too-large index is ignored and the selection stays as it was. So setting index
     * 3 on a three-item list does nothing, and the -1 returned by getSelectedIndex cannot be
     * written back to clear a selection.
     */
    private void setSelectedIndex(ApplyableStringEnumerationConfiguration config, int index) {
        if (config != null) {
            final String[] options = config.getChoices();
            if (options != null && index >= 0 && index < options.length) {
                config.setString(options[index]);
            }
        }
    }

    public boolean getIsClient() {
        return _isClient;
    }

    /**
     * This is package-private, so only code in this package can switch the flag. It starts true
     * and is not part of the externalized settings.
     */
    void setIsClient(boolean isClient) {
        _isClient = isClient;
    }
}
