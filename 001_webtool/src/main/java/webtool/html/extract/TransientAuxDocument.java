package webtool.html.extract;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import java.io.IOException;

import org.w3c.dom.Document;

import webtool.site.AuxData;

/**
 * Auxiliary data holding the cleaned-up DOM document of a page, cached for building extractions.
 * It is never saved.
 */
public class TransientAuxDocument implements AuxData
{
  private final Document document;

  public TransientAuxDocument(Document document)
  {
    this.document = document;
  }

  public Document getDocument()
  {
    return document;
  }

  public void writeExternal(SerializationOutput out, boolean cache) throws IOException
  {
    // transient: nothing is saved
  }

  public int readExternal(SerializationInput in, boolean cache) throws IOException, ClassNotFoundException
  {
    return 0;
  }

  public AuxData load(SerializationInput in, boolean cache) throws IOException, ClassNotFoundException
  {
    return null;
  }

  public boolean isTransient()
  {
    return true;
  }
}
