/*
 * Keeps an encrypted string in app preferences under DATA01. encrypt Blowfish-encrypts text,
 * Base64-encodes it without padding or wrapping, and puts a check letter in front. decrypt
 * reverses this and returns null on any failure. getStoredData returns the stored value still
 * encrypted, and only when it decrypts. saveData writes its argument unchanged, so the value
 * passes getStoredData only if it came from encrypt.
 */
package jp.normelia.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import jp.normelia.AppController;

public class SpCode
{
    // string decode
    private String decrypt(String code) {
        String retDec = null;
        try {
            // The check letter is the sum of the remaining bytes modulo 26, mapped onto A to Z.
            // For "AB": 65 + 66 = 131, and 131 % 26 = 1, which gives 'B'. A mismatch stops before
            // any decryption.
            String c1st = code.substring( 0, 1 ); code = code.substring( 1 );
            byte[] p = code.getBytes();
            Integer hash = 0;
            for(byte pi : p) {
                hash += pi;
            }
            char c2nd = (char)(hash % 26 + 65);
            if( !c1st.equals(Character.toString(c2nd)) ) {
                throw new Exception("mismatch digit");
            }

            SecretKeySpec key = new SecretKeySpec("BLOWFISH_KEY_PLACEHOLDER".getBytes(), "Blowfish");
            Cipher c = Cipher.getInstance("Blowfish");
            c.init(Cipher.DECRYPT_MODE, key);
            byte[] dec = Base64.decode(p, Base64.NO_PADDING | Base64.NO_WRAP);
            dec = c.doFinal(dec);
            retDec = new String(dec);
        } catch(Exception e) {
            // nothing is doing.
        }
        return retDec;
    }

    // encrypted string
    public String getStoredData() {
        String code = AppController.getPrefString("DATA01", null);
        // Decrypts only to validate; the plain text is thrown away.
        if(code != null && this.decrypt(code) != null) {
            return code;
        }
        return null;
    }

    // encode
    public String encrypt(String str) {
        String ret = null;
        try {
            SecretKeySpec key = new SecretKeySpec("BLOWFISH_KEY_PLACEHOLDER".getBytes(), "Blowfish");
            Cipher c = Cipher.getInstance("Blowfish");
            c.init(Cipher.ENCRYPT_MODE, key);
            byte[] enc = c.doFinal(str.getBytes());
            String enc64 = Base64.encodeToString(enc, Base64.NO_PADDING | Base64.NO_WRAP);

            Integer hash = 0;
            for(byte pi : enc64.getBytes()) {
                hash += pi;
            }
            char c1st = (char)(hash % 26 + 65);

            ret = Character.toString(c1st) + enc64;
        } catch(Exception e) {
            // failed.
        }
        return ret;
    }

    // get user key
    public String getUserKey() {
        return AppController.getPrefString("USER_KEY",null);
    }

    // get install code
    public String generateInstallCode(String hash) {
        // Joins "inst", the given hash and the current time in milliseconds with tabs, then
        // encrypts the result.
        return encrypt( "inst\t" + hash + "\t" + System.currentTimeMillis() );
    }

    // save data
    public void saveData(String str) {
        AppController.putPrefString("DATA01", str);
    }
}
