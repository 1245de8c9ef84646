/*
 * Stores both keys and values of a Properties table as hex text of their PBEWithMD5AndDES
 * ciphertext, with the key derived from a pass phrase. Each public accessor encrypts the plain key
 * first and looks up that ciphertext. Lookups only work because this encryption is deterministic:
 * the salt and iteration count are fixed, so equal input yields equal hex text. Failures in either
 * direction are swallowed and reported as null or as the caller's default.
 */
package de.solrotix.utilities.config;

import de.teldelin.utilities.Utility;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class EncryptedProperties extends Properties {
    private Cipher encryptCipher;
    private Cipher decryptCipher;
    private static byte[] salt = {
        (byte) 0x00,(byte) 0x00,(byte) 0x00,(byte) 0x00,
        (byte) 0x00,(byte) 0x00,(byte) 0x00,(byte) 0x00
    };

    public EncryptedProperties(String passPhrase) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {
        // Iteration count 20 with the class salt. Both ciphers share the key and parameters, so
        // decrypt inverts encrypt.
        PBEParameterSpec paramSpec = new PBEParameterSpec(salt, 20);
        SecretKey key = SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(new PBEKeySpec(passPhrase.toCharArray()));
        encryptCipher = Cipher.getInstance("PBEWithMD5AndDES/CBC/PKCS5Padding");
        decryptCipher = Cipher.getInstance("PBEWithMD5AndDES/CBC/PKCS5Padding");
        encryptCipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);
        decryptCipher.init(Cipher.DECRYPT_MODE, key, paramSpec);
    }

    public String getProperty(String key) {
        try {
            // Any exception from encrypting, looking up or decrypting yields null.
            return decrypt(super.getProperty(encrypt(key)));
        } catch (Exception e) {
            return null;
        }
    }

    public String getProperty(String key, String defaultValue) {
        try {
            String property = super.getProperty(encrypt(key));
            // A missing entry returns the default without trying to decrypt.
            if (property == null) return defaultValue;
            return decrypt(property);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public synchronized Object setProperty(String key, String value) {
        try {
            // Returns the previous value still in encrypted form, as the superclass stored it.
            return super.setProperty(encrypt(key), encrypt(value));
        } catch (Exception e) {
            return null;
        }
    }

    public synchronized Object remove(String key) {
        try {
            return super.remove(encrypt(key));
        } catch (Exception e) {
            return null;
        }
    }

    public synchronized Enumeration propertyNames() {
        Vector keys = new Vector();
        Enumeration enumeration = super.propertyNames();
        while (enumeration.hasMoreElements()) {
            try {
                // Names that fail to decrypt, such as entries not written through encrypt, are
                // skipped rather than ending the enumeration.
                keys.addElement(decrypt((String) enumeration.nextElement()));
            } catch (Exception e) {}
        }
        return keys.elements();
    }

    /**
     * Synchronized because both Cipher instances are shared. doFinal leaves each cipher ready for
     * the next call.
     */
    private synchronized String decrypt(String encryptedString) throws UnsupportedEncodingException, BadPaddingException, IllegalBlockSizeException {
        byte[] encrypted = Utility.hexDecoding(encryptedString);
        byte[] decrypted = decryptCipher.doFinal(encrypted);
        return new String(decrypted, "UTF-8");
    }

    private synchronized String encrypt(String plainString) throws UnsupportedEncodingException, BadPaddingException, IllegalBlockSizeException {
        byte[] plain = plainString.getBytes("UTF-8");
        byte[] encrypted = encryptCipher.doFinal(plain);
        return Utility.hexEncoding(encrypted);
    }
}
