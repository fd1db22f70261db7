// Stand-in for the video player library's track encryption box (not served here): how a track's samples are encrypted.
package unnamed;

public final class KeyInfo {

    public final boolean isEncrypted;
    public final int initializationVectorSize;
    public final byte[] keyId;

    public KeyInfo(boolean isEncrypted, int initializationVectorSize, byte[] keyId) {
        this.isEncrypted = isEncrypted;
        this.initializationVectorSize = initializationVectorSize;
        this.keyId = keyId;
    }
}
