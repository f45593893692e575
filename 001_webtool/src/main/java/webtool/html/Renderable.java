package webtool.html;

/**
 * Implemented by items that can show their page in an {@link HTMLRenderer}.
 */
public interface Renderable
{
  void displayInRenderer(HTMLRenderer renderer);
}
