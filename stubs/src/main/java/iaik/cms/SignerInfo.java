// Stand-in for the toolkit's iaik.cms.SignerInfo (the toolkit can't be had here): signing is
// handed on to Bouncy Castle's CMS generator, through the JCA provider that the SignedData names.
package iaik.cms;

import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Attribute;
import iaik.x509.X509Certificate;

import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cms.CMSAttributeTableGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInfoGeneratorBuilder;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SimpleAttributeTableGenerator;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * A CMS SignerInfo. It is signed when it is added to a SignedData; the content-type attribute (if
 * missing) and the message-digest attribute are then added to the signed attributes.
 */
public class SignerInfo {

  private final CertificateIdentifier signerIdentifier;
  private final AlgorithmID digestAlgorithm;
  /** The signature algorithm, or null to choose it from the key and the digest. */
  private final AlgorithmID signatureAlgorithm;
  private final PrivateKey privateKey;
  private Attribute[] signedAttributes;
  private Attribute[] unsignedAttributes;
  private SecurityProvider securityProvider = new IaikProvider();
  /** The signed SignerInfo, once signed or read. */
  SignerInformation signerInformation;

  /** The signature algorithm is chosen from the key and the digest algorithm. */
  public SignerInfo(CertificateIdentifier signerIdentifier, AlgorithmID digestAlgorithm, PrivateKey privateKey) {
    this(signerIdentifier, digestAlgorithm, null, privateKey);
  }

  public SignerInfo(CertificateIdentifier signerIdentifier, AlgorithmID digestAlgorithm,
      AlgorithmID signatureAlgorithm, PrivateKey privateKey) {
    this.signerIdentifier = signerIdentifier;
    this.digestAlgorithm = digestAlgorithm;
    this.signatureAlgorithm = signatureAlgorithm;
    this.privateKey = privateKey;
  }

  SignerInfo(SignerInformation signerInformation, SecurityProvider securityProvider) throws CodingException {
    this.signerInformation = signerInformation;
    this.securityProvider = securityProvider;
    this.signerIdentifier = CertificateIdentifier.of(signerInformation.getSID());
    this.digestAlgorithm = new AlgorithmID(Utils.fromBC(signerInformation.getDigestAlgorithmID()));
    this.signatureAlgorithm = null;
    this.privateKey = null;
  }

  public void setSignedAttributes(Attribute[] attributes) {
    signedAttributes = attributes;
  }

  public void setUnsignedAttributes(Attribute[] attributes) {
    unsignedAttributes = attributes;
  }

  /**
   * Returns the signed attributes of the given type, or null if there are none.
   */
  public Attribute[] getSignedAttributes(ObjectID type) {
    List<Attribute> found = new ArrayList<Attribute>();
    if (signerInformation != null) {
      AttributeTable table = signerInformation.getSignedAttributes();
      ASN1EncodableVector all = table == null ? new ASN1EncodableVector()
          : table.getAll(new ASN1ObjectIdentifier(type.getID()));
      for (int i = 0; i < all.size(); i++) {
        try {
          found.add(new Attribute(Utils.fromBC(all.get(i))));
        } catch (CodingException ex) {
          throw new IllegalStateException(ex.getMessage());
        }
      }
    } else if (signedAttributes != null) {
      for (Attribute attribute : signedAttributes) {
        if (attribute.getType().equals(type)) {
          found.add(attribute);
        }
      }
    }
    return found.isEmpty() ? null : found.toArray(new Attribute[0]);
  }

  public AlgorithmID getDigestAlgorithm() {
    return digestAlgorithm;
  }

  public CertificateIdentifier getSignerIdentifier() {
    return signerIdentifier;
  }

  public SecurityProvider getSecurityProvider() {
    return securityProvider;
  }

  /** Tells whether the signer identifier of this SignerInfo identifies the given certificate. */
  public boolean isSignerCertificate(X509Certificate cert) throws Exception {
    return signerIdentifier.identifies(cert);
  }

  /**
   * Signs the given content with the given provider.
   *
   * @exception NoSuchAlgorithmException if the signature can't be made
   */
  void sign(byte[] content, ObjectID contentType, SecurityProvider provider) throws NoSuchAlgorithmException {
    securityProvider = provider;
    try {
      String algorithm = signatureAlgorithm != null ? signatureAlgorithm.getName()
          : digestAlgorithm.getName().replace("-", "") + "with"
              + (privateKey.getAlgorithm().equals("EC") ? "ECDSA" : privateKey.getAlgorithm());
      JcaContentSignerBuilder signerBuilder = new JcaContentSignerBuilder(algorithm);
      JcaDigestCalculatorProviderBuilder digestBuilder = new JcaDigestCalculatorProviderBuilder();
      if (provider.providerName != null) {
        signerBuilder.setProvider(provider.providerName);
        digestBuilder.setProvider(provider.providerName);
      }
      SignerInfoGeneratorBuilder builder = new SignerInfoGeneratorBuilder(digestBuilder.build())
          .setContentDigest(AlgorithmIdentifier.getInstance(DerCoder.encode(digestAlgorithm.toASN1Object())));
      if (signedAttributes == null) {
        builder.setDirectSignature(true);
      } else {
        final AttributeTable given = toTable(signedAttributes);
        builder.setSignedAttributeGenerator(new CMSAttributeTableGenerator() {
          public AttributeTable getAttributes(java.util.Map parameters) {
            AttributeTable table = given;
            if (table.get(CMSAttributes.contentType) == null) {
              table = table.add(CMSAttributes.contentType, (ASN1ObjectIdentifier) parameters.get(CONTENT_TYPE));
            }
            return table.remove(CMSAttributes.messageDigest)
                .add(CMSAttributes.messageDigest, new DEROctetString((byte[]) parameters.get(DIGEST)));
          }
        });
      }
      if (unsignedAttributes != null) {
        builder.setUnsignedAttributeGenerator(new SimpleAttributeTableGenerator(toTable(unsignedAttributes)));
      }
      CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
      generator.addSignerInfoGenerator(signerIdentifier.build(builder, signerBuilder.build(privateKey)));
      signerInformation = generator.generate(new CMSProcessableByteArray(
          new ASN1ObjectIdentifier(contentType.getID()), content), true).getSignerInfos().iterator().next();
    } catch (Exception ex) {
      NoSuchAlgorithmException nsae = new NoSuchAlgorithmException("Can't sign: " + ex.getMessage());
      nsae.initCause(ex);
      throw nsae;
    }
  }

  private static AttributeTable toTable(Attribute[] attributes) {
    ASN1EncodableVector v = new ASN1EncodableVector();
    for (Attribute attribute : attributes) {
      v.add(org.bouncycastle.asn1.cms.Attribute.getInstance(DerCoder.encode(attribute.toASN1Object())));
    }
    return new AttributeTable(v);
  }
}
