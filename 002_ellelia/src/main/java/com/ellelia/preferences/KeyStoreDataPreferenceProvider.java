/*
 * Declares get/set pairs for two stores, a private store and a certificate store. Each store has a
 * type, a path given as a RelativeLocation, and a password, plus an alias for the certificate and
 * an alias and password for the private key.
 */
package com.ellelia.preferences;

import com.ellelia.util.RelativeLocation;

public interface KeyStoreDataPreferenceProvider 
{
	public String getPrivateStoreType(); 
	public void setPrivateStoreType(String value); 
	
	public String getCertificateStoreType(); 
	public void setCertificateStoreType(String value);
	
	public RelativeLocation getPrivateStorePath(); 
	public void setPrivateStorePath(RelativeLocation value); 
	
	public RelativeLocation getCertificateStorePath(); 
	public void setCertificateStorePath(RelativeLocation value); 
	
	public String getPrivateStorePassword(); 
	public void setPrivateStorePassword(String value); 
	
	public String getCertificateStorePassword();
	public void setCertificateStorePassword(String value); 
	
	public String getPrivateKeyAlias(); 
	public void setPrivateKeyAlias(String value); 
	
	public String getPrivateKeyPassword(); 
	public void setPrivateKeyPassword(String value); 
	
	public String getCertificateAlias(); 
	public void setCertificateAlias(String value); 
	
	public boolean getKeyStoreContainsKeys();
	public void setKeyStoreContainsKeys(boolean value);
	
	/**
	 * It takes an untyped Object, so each implementation decides what kind of datastore it
	 * accepts.
	 */
	public boolean isSSLReady(Object sslDatastore);

}
