package webtool.imagetest;

/**
 * An object that has an image verifier (for the menus of a rendered page).
 */
public interface ImageVerifierProvider
{
    ImageVerifier getImageVerifier();
}
