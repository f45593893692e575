/*
 * Declares getters for an RFH2 header's field configuration and for each of its four folder
 * configurations.
 */
package webtool.messaging.mq;

public interface RFH2HeaderContainer {
  ApplyableMQRFH2FieldsConfiguration getMQRFH2FieldsConfiguration();

  ApplyableMcdFolderConfiguration getMcdFolderConfiguration();

  ApplyablePscFolderConfiguration getPscFolderConfiguration();

  ApplyableJmsFolderConfiguration getJmsFolderConfiguration();

  ApplyableUsrFolderConfiguration getUsrFolderConfiguration();
}
