/*
 * Checks a Base64 signature over a text with an RSA public key given as Base64 X.509 bytes, using
 * SHA1withRSA. Empty input or any failure during verification gives false, while a key that cannot
 * be decoded throws.
 */
package unnamed;

import android.text.TextUtils;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public final class Security {

    /**
     * s is the Base64 public key, s1 the signed data and s2 the Base64 signature; if any of them
     * is null or empty the method returns false before decoding anything.
     */
    public static boolean verifySignature(String s, String s1, String s2) {
        if (TextUtils.isEmpty(s1) || TextUtils.isEmpty(s) || TextUtils.isEmpty(s2))
            return false;
        PublicKey publickey = decodePublicKey(s);
        return verifySignatureWithKey(publickey, s1, s2);
    }

    private static PublicKey decodePublicKey(String s) {
        try {
            // A Base64 decoding failure surfaces as StartupException and, like an invalid key
            // spec, is rethrown as IllegalArgumentException to the caller of verifySignature.
            byte abyte0[] = Base642.decode(s);
            KeyFactory factory = KeyFactory.getInstance("RSA");
            return factory.generatePublic(new X509EncodedKeySpec(abyte0));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            throw new IllegalArgumentException(e);
        } catch (StartupException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static boolean verifySignatureWithKey(PublicKey publickey, String s, String s1) {
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(publickey);
            // getBytes uses the platform default charset, so the text must encode to the same
            // bytes that were signed.
            signature.update(s.getBytes());
            if (!signature.verify(Base642.decode(s1)))
                return false;
        } catch (NoSuchAlgorithmException e) {
            return false;
        } catch (InvalidKeyException e) {
            return false;
        } catch (SignatureException e) {
            return false;
        } catch (StartupException e) {
            return false;
        }
        return true;
    }

}
