// Stand-in for the toolkit's iaik.cms.CMSException (the toolkit can't be had here).
package iaik.cms;

/**
 * Thrown when a CMS operation fails.
 */
public class CMSException extends Exception {

  public CMSException(String msg) {
    super(msg);
  }
}
