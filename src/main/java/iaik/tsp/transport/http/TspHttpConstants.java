package iaik.tsp.transport.http;

/**
 * MIME types used for time-stamping over HTTP.
 */
public interface TspHttpConstants {
	
  /**
   * MIME type for request as a String value
   */
  public static final String CONTENT_TYPE_REQUEST = "application/timestamp-query";  

  /**
   * MIME type for reply as a String value
   */
  public static final String CONTENT_TYPE_REPLY = "application/timestamp-reply";  

  /**
   * Alternative MIME type for reply as a String value
   */
  public static final String CONTENT_TYPE_RESPONSE = "application/timestamp-response";  
  
}
