// Stand-in for the school side's QR code maker (the school's admin app prints the day's code that
// teachers scan): encrypts QrHelper JSON exactly as Utils.decrypt in the app reads it, so a run
// can make the code it scans.
package stubserver;

import com.google.gson.Gson;
import com.prilavia.myschoolrteacher.BuildConfig;
import com.prilavia.myschoolrteacher.pojo.QrHelper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class QrMaker {

    private QrMaker() {
    }

    /** The code text for a school on a date given as MM/dd/yyyy. */
    public static String make(String orgId, String schoolId, String date) {
        return encrypt(new Gson().toJson(new QrHelper(orgId, schoolId, date)));
    }

    /** Today's code for a school. */
    public static String today(String orgId, String schoolId) {
        return make(orgId, schoolId, new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH).format(new Date()));
    }

    /**
     * Base64 of a random 16-byte IV followed by AES/CBC/PKCS5Padding cipher text, under the key
     * SHA-256(BuildConfig.QR_KEY).
     */
    public static String encrypt(String text) {
        try {
            byte[] key = MessageDigest.getInstance("SHA-256").digest(BuildConfig.QR_KEY.getBytes(StandardCharsets.UTF_8));
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + sealed.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(sealed, 0, out, iv.length, sealed.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Prints today's code: QrMaker ORG_ID SCHOOL_ID [MM/dd/yyyy] */
    public static void main(String[] args) {
        System.out.println(args.length > 2 ? make(args[0], args[1], args[2]) : today(args[0], args[1]));
    }
}
