/*
 * Builds the AquaLogic repository client from an address and credentials, exposing it only as
 * AquaLogicRepository; construction failures surface as ServiceException.
 */
package webtool.test.wizard.bea;

import javax.xml.rpc.ServiceException;

import webtool.bea.repository.AquaLogicRepository;
import webtool.bea.repository.AquaLogicRepositoryImpl;

public class AquaLogicRepositoryFactory {

  public static AquaLogicRepository createInstance(
      String registryAddress, String username, String password )
          throws ServiceException {

    return new AquaLogicRepositoryImpl(
        registryAddress, username, password );
  }
}
