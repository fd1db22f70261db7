// Stand-in for the services library's ResultCallback (renamed; not served here): told once a pending result is ready.
package unnamed;

public interface ResultCallback<R extends CredentialResult> {
    void onResult(R result);
}
