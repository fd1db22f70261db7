package unnamed;

import android.annotation.TargetApi;
import android.media.MediaDrm;

/**
 * MediaDrm needs API level 18.
 */
@TargetApi(18)
public interface DrmRequestListener {
  /**
   * Executes a provisioning request and returns the response data.
   *
   * @param request the provisioning request to execute
   * @return the server's response
   * @throws Exception if a problem occurred executing the request
   */
  byte[] requestProvisioning(MediaDrm.ProvisionRequest request) throws Exception;

  /**
   * Executes a key request and returns the response data.
   *
   * @param request the key request to execute
   * @return the server's response wrapped by a KeyResponse object
   * @throws Exception if a problem occurred executing the request
   */
  KeyResponse requestLicense(MediaDrm.KeyRequest request) throws Exception;
}
