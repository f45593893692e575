package webtool.test;

/**
 * Factory for named SOAP stub creation data.
 */
public interface StubCreationDataInstanceFactory 
{
  StubCreationDataInstance createSOAPStubCreationData( String name );
}
