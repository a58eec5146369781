package ir.syrodex.retail.infrastructure;

import android.util.Base64;
import android.util.Log;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * The static key and ciphers are shared by all instances and replaced by each new MCrypt. Both
 * ciphers use "AES" with the provider's default mode and padding, so data round-trips only between
 * ciphers built the same way.
 */
public class MCrypt
{
    private static Cipher ecipher;

    private static Cipher dcipher;

    private static SecretKey key;

    public MCrypt()
    {
        try
        {
            // read the key bytes stored under the device id
            byte[] keybyte = FileManager.ReadByte(Lib.getUniquePsuedoID());
            Log.d("EncryptDecryptStringWithDES", "key size: " + keybyte.length);

            // make the key
            key = new SecretKeySpec(keybyte, "AES");

            ecipher = Cipher.getInstance("AES");
            dcipher = Cipher.getInstance("AES");

            // initialize the ciphers with the given key

            ecipher.init(Cipher.ENCRYPT_MODE, key);

            dcipher.init(Cipher.DECRYPT_MODE, key);

        }
        catch (NoSuchAlgorithmException e)
        {
            Log.d("EncryptDecryptStringWithDES_Error", "No Such Algorithm:" + e.getMessage());
        }

        catch (NoSuchPaddingException e)
        {
            Log.d("EncryptDecryptStringWithDES_Error", "No Such Padding:" + e.getMessage());
        }
        catch (InvalidKeyException e)
        {
            Log.d("EncryptDecryptStringWithDES_Error", "Invalid Key:" + e.getMessage());
        }
    }

    /**
     * Output uses Base64.DEFAULT, so it contains line breaks. Any failure returns null.
     */
    public String encrypt(String str)
    {
        try
        {
            // Encode the string into bytes using utf-8
            byte[] utf8 = str.getBytes("UTF8");

            // Encrypt
            byte[] enc = ecipher.doFinal(utf8);

            // Encode bytes to base64 to get a string
            return Base64.encodeToString(enc, Base64.DEFAULT);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A wrong key, bad padding or invalid Base64 returns null.
     */
    public String decrypt(String str)
    {
        try
        {
            if(str.equals(""))               // blank input is returned unchanged
                return str;

            // Decode base64 to get bytes
            byte[] dec = Base64.decode(str, Base64.DEFAULT);

            // Decrypt
            byte[] utf8 = dcipher.doFinal(dec);

            // Decode using utf-8
            return new String(utf8, "UTF8");

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }
}
