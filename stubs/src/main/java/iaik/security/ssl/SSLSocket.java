// Stand-in for the toolkit's iaik.security.ssl.SSLSocket (the toolkit's TLS library can't be had
// here): a JDK TLS socket made from the SSLContext carries the data.
package iaik.security.ssl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

/**
 * A TLS client socket.
 */
public class SSLSocket extends Socket {

  /**
   * Only streams, timeout and close reach this JDK socket; other Socket methods act on the
   * unconnected parent Socket, unlike the toolkit's SSLSocket.
   */
  private final javax.net.ssl.SSLSocket socket;

  /** Connects to the given host and port and speaks TLS over the connection. */
  public SSLSocket(String host, int port, SSLContext context) throws IOException {
    socket = (javax.net.ssl.SSLSocket) context.getContext().getSocketFactory().createSocket(host, port);
  }

  /** Speaks TLS over the given connected socket, to the given host and port. */
  public SSLSocket(Socket underlying, SSLContext context, String host, int port) throws IOException {
    socket = (javax.net.ssl.SSLSocket) context.getContext().getSocketFactory().createSocket(underlying, host, port, true);
  }

  public InputStream getInputStream() throws IOException {
    return socket.getInputStream();
  }

  public OutputStream getOutputStream() throws IOException {
    return socket.getOutputStream();
  }

  public void setSoTimeout(int timeout) throws SocketException {
    socket.setSoTimeout(timeout);
  }

  public void close() throws IOException {
    socket.close();
  }
}
