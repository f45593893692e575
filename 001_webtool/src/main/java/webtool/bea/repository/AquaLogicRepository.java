package webtool.bea.repository;

import java.rmi.RemoteException;
import java.util.Vector;

/**
 * An AquaLogic Enterprise Repository as the test wizard browses it: log in, list the assets of a
 * type, find an asset's WSDL and read the policies applied to assets. Every call after
 * authTokenCreate() runs in the session it opened.
 */
public interface AquaLogicRepository
{
  /**
   * Logs in with the user name and password given when the client was made.
   */
  public void authTokenCreate() throws RemoteException;

  /**
   * The assets of the given asset type (for example "service"): a Vector of AssetDescription.
   */
  public Vector getAssets( String assetType ) throws RemoteException;

  /**
   * The URL of the asset's WSDL file. fileId picks one of the asset's files; -1 takes the first
   * WSDL file. Null when the asset has none.
   */
  public String getWsdlUrl( AssetDescription asset, long fileId ) throws RemoteException;

  /**
   * The policies applied to the given assets, each once: a Vector of PolicyDescription, whose
   * assertions are AssertionDescriptions of the first of the assets that the policy is applied to.
   */
  public Vector getPoliciesForAssets( AssetDescription assets[] ) throws RemoteException;
}
