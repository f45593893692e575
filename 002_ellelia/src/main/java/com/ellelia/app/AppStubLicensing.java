package com.ellelia.app;

import com.ellelia.stub.lic.IStubLicensing;
import com.ellelia.stub.lic.VersionProvider;

import java.io.File;

/**
 * Implementation of {@link IStubLicensing} which obtains stub licensing
 * information from an application's {@link LicenseValidator} instance.
 * 
 *
 */
public class AppStubLicensing implements IStubLicensing, VersionProvider
{
    /** The application's {@link LicenseValidator} instance to obtain licensing info from. */
    private LicenseValidator _licenseValidator;
    
    /**
     * Creates an <code>AppStubLicensing</code> for the given {@link LicenseValidator} instance.
     *
     * @param licenseValidator A {@link LicenseValidator} instance for which to create this {@link IStubLicensing}.
     */
    public AppStubLicensing(LicenseValidator licenseValidator)
    {
        // Not checked for null. Every method dereferences it, so a null validator throws
        // NullPointerException on the first call rather than here.
        _licenseValidator = licenseValidator;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isStub1KEnabled()
    {
        // Each stub capacity check returns exactly what the validator reports, with no caching.
        return _licenseValidator.isStub1KEnabled();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isStub10KEnabled()
    {
        return _licenseValidator.isStub10KEnabled();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isStub25KEnabled()
    {
        return _licenseValidator.isStub25KEnabled();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isStub50KEnabled()
    {
        return _licenseValidator.isStub50KEnabled();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isStub100KEnabled()
    {
        return _licenseValidator.isStub100KEnabled();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isStub500KEnabled()
    {
        return _licenseValidator.isStub500KEnabled();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isStub1MillionEnabled()
    {
        return _licenseValidator.isStub1MillionEnabled();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isStubUnlimitedEnabled()
    {
        return _licenseValidator.isStubUnlimitedEnabled();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public File getHomeLicenseDir()
    {
        return _licenseValidator.getHomeLicenseDir();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isValidateEnabled()
    {
        return _licenseValidator.isValidateEnabled();
    }

    @Override
    public boolean isVirtualizeEnabled() {
        return _licenseValidator.isVirtualizeEnabled();
    }
    
    @Override
    public int[] getVirtualizeVersion() {
        // Version arrays come only from a validator that also implements VersionProvider;
        // otherwise the result is an empty array, never null, so callers must handle length 0.
        if (_licenseValidator instanceof VersionProvider) {
            VersionProvider versionProvider = (VersionProvider)_licenseValidator;
            return versionProvider.getVirtualizeVersion();
        }
        return new int[0];
        
    }

    @Override
    public int[] getSOAtestVersion() {
        // Same rule as getVirtualizeVersion: an empty array when the validator does not implement
        // VersionProvider.
        if (_licenseValidator instanceof VersionProvider) {
            VersionProvider versionProvider = (VersionProvider)_licenseValidator;
            return versionProvider.getSOAtestVersion();
        }
        return new int[0];
    }
}
