// Stand-in for the toolkit's iaik.cms.IaikProvider (the toolkit can't be had here): the toolkit's
// own JCA provider can't be had, so this one uses the JDK's default providers.
package iaik.cms;

/**
 * The security provider that the name "IAIK" selects, and the one CMS objects start with.
 */
public class IaikProvider extends SecurityProvider {

  public IaikProvider() {
    super(null);
  }
}
