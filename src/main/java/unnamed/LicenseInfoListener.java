package unnamed;

/**
 * Told the error code and message a license server answered with.
 */
public interface LicenseInfoListener {
    /**
     * Called before the request fails; optString gives an empty string for a missing field.
     */
    void onLicenseInfo(String type, String message);
}
