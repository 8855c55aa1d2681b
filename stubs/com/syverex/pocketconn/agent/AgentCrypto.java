/*
 * Part of the stand-in for the Pocket Conn desktop agent server (see AgentServer), which can't be
 * had here: the server's side of what the app's PConnCrypto speaks. It holds the agent's RSA key
 * pair with its PConnKeyID, unwraps the AES key that the app wraps with the public key (the app's
 * BC "RSA" is raw RSA: decrypted with RSA/ECB/NoPadding, leading zero bytes dropped) and runs
 * AES/CBC/PKCS5Padding with PConnCrypto's fixed IV. Base64 as Android's DEFAULT writes it (line
 * breaks) is read with the MIME decoder.
 */
package com.syverex.pocketconn.agent;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class AgentCrypto {

    // the IV PConnCrypto uses for every message
    private static final byte[] IV = "1234567891123456".getBytes();

    // length of the AES key text the app makes (PConnKeySize), 16 characters: AES-128
    final int keySize = 16;
    final KeyPair keys;
    final String keyId = UUID.randomUUID().toString();

    AgentCrypto() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keys = generator.generateKeyPair();
    }

    // PConnPublic: the X.509 encoded public key in base64
    String publicKey() {
        return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
    }

    byte[] unwrapKey(String wrapped) throws Exception {
        Cipher rsa = Cipher.getInstance("RSA/ECB/NoPadding");
        rsa.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        byte[] key = rsa.doFinal(Base64.getMimeDecoder().decode(wrapped));
        int start = 0;
        while (start < key.length && key[start] == 0) {
            start++;
        }
        return Arrays.copyOfRange(key, start, key.length);
    }

    String decrypt(byte[] key, String payload) throws Exception {
        return new String(aes(Cipher.DECRYPT_MODE, key).doFinal(Base64.getMimeDecoder().decode(payload)), "UTF-8");
    }

    String encrypt(byte[] key, String text) throws Exception {
        return Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes("UTF-8")));
    }

    private static Cipher aes(int mode, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(IV));
        return cipher;
    }
}
