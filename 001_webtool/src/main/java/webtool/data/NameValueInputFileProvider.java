package webtool.data;

/**
 * A name and value whose value may name a file to upload (a multipart file input).
 */
public interface NameValueInputFileProvider extends NameValueProvider
{
    void setIsInputFile(boolean isInputFile);
}
