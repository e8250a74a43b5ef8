// Stand-in for the toolkit's iaik.cms.SecurityProvider (the toolkit can't be had here): the named
// JCA provider signs and hashes.
package iaik.cms;

import iaik.asn1.structures.AlgorithmID;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

/**
 * Chooses the JCA provider that CMS operations use; without a name, the JDK's default providers.
 */
public class SecurityProvider {

  /** The JCA provider's name, or null for the default providers. */
  final String providerName;

  public SecurityProvider(String providerName) {
    this.providerName = providerName;
  }

  MessageDigest getMessageDigest(AlgorithmID algorithm) throws GeneralSecurityException {
    return providerName == null ? MessageDigest.getInstance(algorithm.getName())
        : MessageDigest.getInstance(algorithm.getName(), providerName);
  }
}
