// Part of the stand-in for the toolkit's iaik.cms (the toolkit can't be had here): the content of
// a ContentInfo.
package iaik.cms;

import iaik.asn1.ASN1Object;
import iaik.asn1.ObjectID;

/**
 * A CMS content type. A class that ContentInfo builds from an encoding has a public constructor
 * taking the content's ASN1Object.
 */
public interface Content {

  ObjectID getContentType();

  ASN1Object toASN1Object();
}
