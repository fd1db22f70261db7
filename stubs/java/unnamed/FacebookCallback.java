// Stand-in for the social sign-in SDK's result callback (SDK not served here).
package unnamed;

public interface FacebookCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
