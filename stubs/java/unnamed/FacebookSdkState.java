// Stand-in for the social sign-in SDK's state checks (SDK not served here).
package unnamed;

public final class FacebookSdkState {
    private FacebookSdkState() {
    }

    /** The stand-in needs no setup, so it is always ready. */
    public static boolean isInitialized() {
        return true;
    }

    /** Whether an activity result belongs to the SDK (its request codes). */
    public static boolean isFacebookRequestCode(int requestCode) {
        return requestCode >= CallbackManagerImpl.REQUEST_CODE_BASE
                && requestCode < CallbackManagerImpl.REQUEST_CODE_BASE + CallbackManagerImpl.RequestCodeOffset.values().length;
    }
}
