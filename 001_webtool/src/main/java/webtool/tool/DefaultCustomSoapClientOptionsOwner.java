package webtool.tool;

import com.ellelia.util.DefaultCustomObjectOwner;

/**
 * An owner of SOAP client settings (timeout, SOAP version, transport, attachments, encoding,
 * header constraints) that the tools below it use unless they set their own.
 */
public interface DefaultCustomSoapClientOptionsOwner extends DefaultCustomObjectOwner {
}
