// Stand-in for the toolkit's iaik.cms.ContentInfo (the toolkit can't be had here).
package iaik.cms;

import iaik.asn1.ASN;
import iaik.asn1.ASN1Object;
import iaik.asn1.CON_SPEC;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * ContentInfo ::= SEQUENCE { contentType ContentType, content [0] EXPLICIT ANY DEFINED BY contentType }
 * <p>
 * The content is built by the class registered for its type; SignedData is known from the start.
 */
public class ContentInfo {

  private static final Map<ObjectID, Class<?>> contentClasses = new ConcurrentHashMap<ObjectID, Class<?>>();

  static {
    // Only SignedData is registered in this stub, so a ContentInfo of any other type, Data
    // included, throws CMSParsingException unless its class is registered first; the toolkit's
    // ContentInfo already knows the other standard CMS content types.
    register(ObjectID.cms_signedData, SignedData.class);
  }

  private ObjectID contentType;
  private Content content;

  /**
   * @exception CMSParsingException if the content is missing or of a type that nothing registered
   * @exception CodingException if the ASN.1 structure is wrong
   */
  public ContentInfo(ASN1Object contentInfo) throws CMSParsingException, CodingException {
    if (!contentInfo.isA(ASN.SEQUENCE)) {
      throw new CodingException("No ContentInfo!");
    }
    SEQUENCE seq = (SEQUENCE) contentInfo;
    contentType = (ObjectID) seq.getComponentAt(0);
    if (seq.countComponents() < 2 || !seq.getComponentAt(1).isA(ASN.CON_SPEC)) {
      throw new CMSParsingException("ContentInfo holds no content");
    }
    Class<?> contentClass = contentClasses.get(contentType);
    if (contentClass == null) {
      throw new CMSParsingException("No content class registered for " + contentType);
    }
    try {
      content = (Content) contentClass.getConstructor(ASN1Object.class)
          .newInstance(((CON_SPEC) seq.getComponentAt(1)).getValue());
    } catch (InvocationTargetException ex) {
      if (ex.getCause() instanceof CodingException) {
        throw (CodingException) ex.getCause();
      }
      throw new CMSParsingException("Can't parse " + contentType + ": " + ex.getCause());
    } catch (ReflectiveOperationException ex) {
      throw new CMSParsingException("Can't create " + contentClass.getName() + ": " + ex);
    }
  }

  public ContentInfo(Content content) {
    setContent(content);
  }

  /** Registers the class that builds contents of the given type. */
  public static void register(ObjectID contentType, Class<?> contentClass) {
    contentClasses.put(contentType, contentClass);
  }

  public ObjectID getContentType() {
    return contentType;
  }

  public Content getContent() {
    return content;
  }

  /** Sets the content and, with it, the content type. */
  public void setContent(Content content) {
    this.content = content;
    this.contentType = content.getContentType();
  }

  public ASN1Object toASN1Object() {
    SEQUENCE seq = new SEQUENCE();
    seq.addComponent(contentType);
    seq.addComponent(new CON_SPEC(0, content.toASN1Object(), false));
    return seq;
  }

  public byte[] getEncoded() {
    return DerCoder.encode(toASN1Object());
  }
}
