/*
 * Encrypts text with AES-GCM under a key loaded once from the classpath resource /crypto-keys.txt.
 * Decryption first unwraps an RSA-OAEP-encrypted AES key with the loaded private key. The static
 * initializer parses the file into five strings and then builds the RSA key pair and the AES key;
 * any failure aborts class initialization, so later uses throw NoClassDefFoundError. encrypt
 * returns ciphertext, a random IV and the preloaded wrapped key, which decrypt consumes. A round
 * trip works only if encrypted.aes.key is the RSA encryption of aes.key.
 */
package kd.laver.dfa.common.secret;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecretUtil {

    private static final String RSA_ALGORITHM = "RSA";
    private static final String RSA_TRANSFORMATION = "RSA/ECB/OAEPWithSHA-256AndMGF1Padding"; // 使用OAEP填充
    private static final String AES_ALGORITHM = "AES";
    private static final String AES_TRANSFORMATION = "AES/GCM/NoPadding"; // 使用GCM模式

    // 配置文件路径
    private static final String KEY_FILE_PATH = "/crypto-keys.txt";

    // 固定密钥（从配置文件读取）
    private static String FIXED_RSA_PRIVATE_KEY;
    private static String FIXED_RSA_PUBLIC_KEY;
    private static String FIXED_AES_KEY;
    private static String ENCRYPTED_AES_KEY;
    private static String FIXED_IV;

    /**
     * Assigned only in the static block; aesKey serves encrypt alone, since decrypt uses a local
     * key unwrapped with RSA.
     */
    private static KeyPair rsaKeyPair;
    private static SecretKey aesKey;

    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    static {
        // 静态初始化块，加载固定密钥
        loadKeysFromFile();

        // loadKeysFromFile runs before and outside this try, so its RuntimeException propagates
        // unwrapped; only key-building errors get wrapped here.
        try {
            // 加载固定的RSA密钥对
            rsaKeyPair = loadRSAKeyPair();

            // 加载固定的AES密钥
            byte[] decodedKey = Base64.getDecoder().decode(FIXED_AES_KEY);
            // SecretKeySpec accepts most lengths; a decoded aes.key that is not 16, 24 or 32 bytes
            // fails later at Cipher.init, not here.
            aesKey = new SecretKeySpec(decodedKey, AES_ALGORITHM);

        } catch (Exception e) {
            throw new RuntimeException("初始化密钥失败", e);
        }
    }

    /**
     * 从配置文件加载密钥
     */
    private static void loadKeysFromFile() {
        // A missing resource yields a null stream, and the InputStreamReader constructor then
        // throws NullPointerException, which this IOException catch does not handle.
        try (InputStream inputStream = SecretUtil.class.getResourceAsStream(KEY_FILE_PATH);
             BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {

            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue; // 跳过空行和注释行
                }

                // Limit 2 keeps any '=' inside the value, so Base64 padding survives:
                // "aes.key=abc==" gives key "aes.key" and value "abc==".
                String[] parts = line.split("=", 2);
                if (parts.length != 2) {
                    continue;
                }

                String key = parts[0].trim();
                String value = parts[1].trim();

                // Unknown keys are ignored and a repeated key keeps its last value.
                switch (key) {
                    case "rsa.private.key":
                        FIXED_RSA_PRIVATE_KEY = value;
                        break;
                    case "rsa.public.key":
                        FIXED_RSA_PUBLIC_KEY = value;
                        break;
                    case "aes.key":
                        FIXED_AES_KEY = value;
                        break;
                    case "encrypted.aes.key":
                        ENCRYPTED_AES_KEY = value;
                        break;
                    case "iv":
                        FIXED_IV = value;
                        break;
                }
            }

            // 验证必要的密钥是否已加载
            if (FIXED_RSA_PRIVATE_KEY == null || FIXED_RSA_PUBLIC_KEY == null ||
                    FIXED_AES_KEY == null || ENCRYPTED_AES_KEY == null || FIXED_IV == null) {
                // All five values are required, including the two only EncryptionResult reads.
                throw new RuntimeException("部分密钥未从配置文件加载成功");
            }

        } catch (IOException e) {
            throw new RuntimeException("加载密钥文件失败: " + e.getMessage(), e);
        }
    }

    /**
     * 加载固定的RSA密钥对
     */
    private static KeyPair loadRSAKeyPair() throws Exception {
        // 解码公钥和私钥
        byte[] publicKeyBytes = Base64.getDecoder().decode(FIXED_RSA_PUBLIC_KEY);
        byte[] privateKeyBytes = Base64.getDecoder().decode(FIXED_RSA_PRIVATE_KEY);

        // 使用X509EncodedKeySpec加载公钥
        X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(publicKeyBytes);

        // 使用PKCS8EncodedKeySpec加载私钥
        PKCS8EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(privateKeyBytes);

        // 创建KeyFactory实例
        KeyFactory keyFactory = KeyFactory.getInstance(RSA_ALGORITHM);

        // 生成公钥和私钥
        PublicKey publicKey = keyFactory.generatePublic(publicKeySpec);
        PrivateKey privateKey = keyFactory.generatePrivate(privateKeySpec);

        return new KeyPair(publicKey, privateKey);
    }



    /**
     * 使用固定的AES密钥进行加密
     */
    public static EncryptionResult encrypt(String plainText) {
        try {
            // 每次加密生成随机IV（长度与配置的IV一致）
            byte[] iv = new byte[Base64.getDecoder().decode(FIXED_IV).length];
            // The IV takes the decoded length of the configured iv (12 bytes if it decodes to 12),
            // but its content is fresh random bytes on every call.
            SECURE_RANDOM.nextBytes(iv);

            // 加密
            Cipher aesCipher = Cipher.getInstance(AES_TRANSFORMATION);
            // With a 128-bit tag, doFinal appends 16 tag bytes, so a 3-byte UTF-8 plaintext yields
            // 19 bytes of ciphertext.
            GCMParameterSpec gcmParameterSpec = new GCMParameterSpec(128, iv);
            aesCipher.init(Cipher.ENCRYPT_MODE, aesKey, gcmParameterSpec);
            byte[] encryptedData = aesCipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));

            // 组合IV和密文
            byte[] ivWithEncryptedData = new byte[iv.length + encryptedData.length];
            System.arraycopy(iv, 0, ivWithEncryptedData, 0, iv.length);
            System.arraycopy(encryptedData, 0, ivWithEncryptedData, iv.length, encryptedData.length);

            // Ciphertext and IV are returned as separate Base64 strings; the constructor attaches
            // ENCRYPTED_AES_KEY as the wrapped key.
            return new EncryptionResult(Base64.getEncoder().encodeToString(encryptedData),
                    Base64.getEncoder().encodeToString(iv));

        } catch (Exception e) {
            throw new RuntimeException("加密失败", e);
        }
    }

    /**
     * 使用固定的私钥解密AES密钥，然后用AES密钥解密数据
     */
    public static String decrypt(EncryptionResult encryptionResult) {
        try {
            // 解密AES密钥（使用RSA-OAEP + SHA-256）
            Cipher rsaCipher = Cipher.getInstance(RSA_TRANSFORMATION);
            // The private key unwraps the AES key carried in the result, so decrypt ignores the
            // aesKey field.
            rsaCipher.init(Cipher.DECRYPT_MODE, rsaKeyPair.getPrivate());
            byte[] encryptedAESKeyBytes = Base64.getDecoder().decode(encryptionResult.getEncryptedAESKey());
            byte[] aesKeyBytes = rsaCipher.doFinal(encryptedAESKeyBytes);
            SecretKey aesKey = new SecretKeySpec(aesKeyBytes, AES_ALGORITHM);

            // 准备解密
            byte[] iv = Base64.getDecoder().decode(encryptionResult.getEncryptedIV());
            byte[] cipherText = Base64.getDecoder().decode(encryptionResult.getEncryptedData());

            // 使用AES-GCM解密
            Cipher aesCipher = Cipher.getInstance(AES_TRANSFORMATION);
            GCMParameterSpec gcmParameterSpec = new GCMParameterSpec(128, iv);
            aesCipher.init(Cipher.DECRYPT_MODE, aesKey, gcmParameterSpec);
            // GCM verifies the tag here, so altered ciphertext or a wrong IV or key throws and is
            // rethrown as 解密失败.
            byte[] decryptedData = aesCipher.doFinal(cipherText);

            return new String(decryptedData, "UTF-8");

        } catch (Exception e) {
            throw new RuntimeException("解密失败", e);
        }
    }

    /**
     * 获取固定的公钥（Base64编码）
     */
    public static String getPublicKey() {
        // X.509 encoding, the same form loadRSAKeyPair parses.
        return Base64.getEncoder().encodeToString(rsaKeyPair.getPublic().getEncoded());
    }

    /**
     * 获取固定的私钥（Base64编码）
     */
    public static String getPrivateKey() {
        // The PKCS#8 encoding, the same form loadRSAKeyPair parses.
        return Base64.getEncoder().encodeToString(rsaKeyPair.getPrivate().getEncoded());
    }

    /**
     * 加密结果封装类
     */
    public static class EncryptionResult {
        private final String encryptedData;
        private final String encryptedIV;
        private final String encryptedAESKey;

        /**
         * Data paired with the configured IV decrypts only if it was encrypted under that same IV.
         */
        public EncryptionResult(String encryptedData) {
            this.encryptedData = encryptedData;
            this.encryptedIV = FIXED_IV; // 使用固定的IV
            this.encryptedAESKey = ENCRYPTED_AES_KEY; // 使用预先加密好的AES密钥
        }

        /**
         * Used by encrypt to attach its per-call random IV.
         */
        private EncryptionResult(String encryptedData, String encryptedIV) {
            this.encryptedData = encryptedData;
            this.encryptedIV = encryptedIV;
            this.encryptedAESKey = ENCRYPTED_AES_KEY; // 使用预先加密好的AES密钥
        }

        public String getEncryptedIV() { return encryptedIV; }
        public String getEncryptedData() { return encryptedData; }
        public String getEncryptedAESKey() { return encryptedAESKey; }
    }

}
