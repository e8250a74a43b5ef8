// Stand-in for the toolkit's iaik.cms.CMSParsingException (the toolkit can't be had here).
package iaik.cms;

/**
 * Thrown when a CMS structure is missing or of a type that can't be parsed.
 */
public class CMSParsingException extends CMSException {

  public CMSParsingException(String msg) {
    super(msg);
  }
}
