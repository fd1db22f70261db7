package unnamed;

/** Holds DRM server response. */
public final class KeyResponse {
  /**
   * Raw response bytes returned by the license server.
   */
  public byte[] data;
  /**
   * Stays 0 unless the listener sets it.
   */
  public long expiryTime = 0;
}
