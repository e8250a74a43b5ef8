// Stand-in for the toolkit's iaik.security.ssl.SSLContext (the toolkit's TLS library can't be had
// here): it holds a JDK SSLContext, which does the TLS.
package iaik.security.ssl;

/**
 * The TLS settings of client sockets: the keys and trusted certificates of the JDK SSLContext
 * that is handed in.
 */
public class SSLContext {

  private final javax.net.ssl.SSLContext context;

  public SSLContext(javax.net.ssl.SSLContext context) {
    this.context = context;
  }

  javax.net.ssl.SSLContext getContext() {
    return context;
  }
}
