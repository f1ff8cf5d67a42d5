/*
 * Keeps long values in the app's private shared preferences with both the entry name and the value
 * AES-encrypted and Base64-encoded. initKeys writes one key entry, and getEncryptCipher and
 * getDecryptCipher read that entry back and fill both static ciphers together on the first call
 * that finds it. storeLong and loadLong encrypt the caller's name with the same encrypt cipher and
 * use the result as the preference name, so loadLong finds what storeLong wrote by encrypting the
 * name again. Until initKeys has run, no cipher exists: storeLong writes nothing and loadLong
 * returns its default.
 */
package com.belrorex.memospeed.custom;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.belrorex.memospeed.R;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class PrefsCipher {
    /**
     * The two ciphers share one key, are assigned together, and stay null until the key entry
     * exists; they are shared by every caller in the process.
     */
    private static Cipher encryptCipher;
    private static Cipher decryptCipher;
    // Stores a new random key, encrypted with the fixed key, under the encrypted fixed salt
    public static void initKeys(Context context){
        try {
            // makeKeyBytes(32) returns the same bytes on every call, and ECB with a fixed key and
            // fixed input gives fixed output, so the entry name built below matches the one the
            // getters rebuild.
            byte[] keyHexStringBytes = makeKeyBytes(32);
            Cipher tempCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            tempCipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyHexStringBytes, "AES"));
            // A new random 16-byte value on each call, so calling initKeys again replaces the
            // entry; a later process that reads the new entry cannot find or decrypt values
            // written under the previous one.
            final byte[] keyBytes = new byte[16];
            SecureRandom secureRandom = new SecureRandom();
            secureRandom.nextBytes(keyBytes);
            byte[] saltBytes = makeSaltBytes(16);

            // tempCipher is reused after doFinal, which returns it to its initialised state. PKCS5
            // padding adds a full block to a 16-byte input, so each result is 32 bytes before
            // Base64.
            String encryptedValueBytesBase64 = Base64.encodeToString(tempCipher.doFinal(keyBytes), Base64.NO_WRAP);
            String encryptedKeyBytesBase64 = Base64.encodeToString(tempCipher.doFinal(saltBytes), Base64.NO_WRAP);

            SharedPreferences sharedPref = context.getSharedPreferences(
                    context.getResources().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
            // The entry name is the encrypted salt and the value is the encrypted random value;
            // commit writes synchronously, so a getter called right after sees the entry.
            sharedPref.edit().putString(encryptedKeyBytesBase64,encryptedValueBytesBase64).commit();
        } catch (NoSuchPaddingException e) {
            // Failures are only printed, so no entry is written and the getters keep returning
            // null.
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
    }

    public static void storeLong(Context context, String key, long value) {
        try {
            // Null here means initKeys has not yet stored the key entry, and the call does
            // nothing.
            if (getEncryptCipher(context) != null){
                SharedPreferences sharedPref = context.getSharedPreferences(
                        context.getResources().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                // The caller's name is encrypted and encoded without line breaks; loadLong must
                // build the preference name exactly this way to find the entry.
                String encryptedKeyBase64Encoded = Base64.encodeToString(getEncryptCipher(context).doFinal(key.getBytes("UTF-8")), Base64.NO_WRAP);
                // The value is stored as decimal text; for example 1234 is encrypted as the UTF-8
                // bytes of "1234", and loadLong parses it back with Long.parseLong.
                String encryptedValueBase64Encoded = Base64.encodeToString(getEncryptCipher(context).doFinal(String.valueOf(value).getBytes("UTF-8")), Base64.NO_WRAP);
                sharedPref.edit().putString(encryptedKeyBase64Encoded, encryptedValueBase64Encoded).commit();
            }

        }
        catch (IOException e) {
            // Covers UnsupportedEncodingException from getBytes, which is an IOException subclass.
            e.printStackTrace();
        }
        catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Byte i is i + 36, so every call with the same size gives identical bytes; with size 32 the
     * values run from 36 to 67.
     */
    private static byte[] makeKeyBytes(int size) {
        final byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) bytes[i] = (byte) (i + 36);
        return bytes;
    }

    /**
     * Returns def when no cipher exists yet, no entry is stored under the encrypted name, or
     * decryption or parsing fails.
     */
    public static long loadLong(Context context, String key, long def) {
        long value = def;
        try {
            if (getEncryptCipher(context) != null){
                String encryptedKeyBase64Encoded = Base64.encodeToString(getEncryptCipher(context).doFinal(key.getBytes("UTF-8")), Base64.NO_WRAP);
                SharedPreferences sharedPref = context.getSharedPreferences(
                        context.getResources().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                String encryptedValueBase64Encoded = sharedPref.getString(encryptedKeyBase64Encoded, null);
                if(encryptedValueBase64Encoded!=null){
                    byte[] encryptedValue = Base64.decode(encryptedValueBase64Encoded, Base64.NO_WRAP);
                    // getEncryptCipher has already succeeded, so the decrypt cipher was filled in
                    // the same step and is not null here.
                    byte[] decryptedValueBytes = (getDecryptCipher(context).doFinal(encryptedValue));
                    // Digits and a possible minus sign are single ASCII bytes, so the default
                    // charset decodes them as they were written.
                    String decryptedValue = new String(decryptedValueBytes);
                    value = Long.parseLong(decryptedValue);
                }
            }

        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            // Decrypted text that is not a decimal long also falls back to def.
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Fills both ciphers on the first call that finds the key entry; without it, returns null and
     * checks again on the next call.
     */
    private static Cipher getDecryptCipher(Context context) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        if(decryptCipher == null){
            byte[] keyHexStringBytes = makeKeyBytes(32);
            Cipher encryptedSalt_cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            encryptedSalt_cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyHexStringBytes, "AES"));
            byte[] saltBytes = makeSaltBytes(16);
            // Rebuilds the entry name initKeys used: the fixed salt encrypted under the fixed key.
            String keyEntryName = Base64.encodeToString(encryptedSalt_cipher.doFinal(saltBytes), Base64.NO_WRAP);
            SharedPreferences encryptionSharedPref = context.getSharedPreferences(
                    context.getResources().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
            String storedKeyBase64 = encryptionSharedPref.getString(keyEntryName, null);

            if (storedKeyBase64 != null){
                byte[] encryptedValueBytes = Base64.decode(storedKeyBase64, Base64.NO_WRAP );
                // The decoded bytes themselves become the key; the 32 bytes initKeys stored give a
                // 32-byte AES key.
                SecretKeySpec secretKeySpec = new SecretKeySpec(encryptedValueBytes, "AES");

                // Both fields are reassigned here so they always hold the same key.
                encryptCipher = Cipher.getInstance("AES");
                encryptCipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);

                decryptCipher = Cipher.getInstance("AES");
                decryptCipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            }
        }
        return decryptCipher;
    }

    /**
     * Byte i is i + 70; with size 16 the values run from 70 to 85.
     */
    private static byte[] makeSaltBytes(int size) {
        final byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) bytes[i] = (byte) (i + 70);
        return bytes;
    }

    /**
     * Same lookup as getDecryptCipher; whichever runs first fills both fields, and the other then
     * returns its cached cipher.
     */
    private static Cipher getEncryptCipher(Context context) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if(encryptCipher == null){
            byte[] keyHexStringBytes = makeKeyBytes(32);
            Cipher encryptedSalt_cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            encryptedSalt_cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyHexStringBytes, "AES"));
            byte[] saltBytes = makeSaltBytes(16);
            String keyEntryName = Base64.encodeToString(encryptedSalt_cipher.doFinal(saltBytes), Base64.NO_WRAP);
            SharedPreferences encryptionSharedPref = context.getSharedPreferences(
                    context.getResources().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
            String storedKeyBase64 = encryptionSharedPref.getString(keyEntryName, null);

            if (storedKeyBase64 != null){
                byte[] encryptedValueBytes = Base64.decode(storedKeyBase64, Base64.NO_WRAP );
                SecretKeySpec secretKeySpec = new SecretKeySpec(encryptedValueBytes, "AES");

                encryptCipher = Cipher.getInstance("AES");
                encryptCipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);

                decryptCipher = Cipher.getInstance("AES");
                decryptCipher.init(Cipher.DECRYPT_MODE, secretKeySpec);

            }

        }
        return encryptCipher;
    }
}
