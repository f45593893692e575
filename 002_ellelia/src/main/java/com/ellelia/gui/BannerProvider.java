package com.ellelia.gui;


/**
 * Provides a banner for a wizard page.
 */
public interface BannerProvider {
}
