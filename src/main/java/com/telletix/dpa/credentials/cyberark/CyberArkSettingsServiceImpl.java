/*
 * Keeps the settings in one in-memory Properties that loadProperties refills, and every public
 * method locks the instance, so a reload never interleaves with a read or a rewrite. Password
 * reads return the decrypted text. updatePasswordPropertyValue changes only memory, and the file
 * changes only when updateFileWithEncryptedProperties rewrites the password lines. Encryption
 * creates the key file when it is absent, while decryption requires it.
 */
package com.telletix.dpa.credentials.cyberark;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.EnumSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the remote CyberArk configuration properties file (keys: see {@link CyberArkProperty}). Password properties
 * are kept encrypted in the file as {@code ENC(...)} (AES-GCM); the key is a random one, created when first needed in
 * the file beside it named like it with ".key" appended. A password written plain in the file is read as it is.
 */
public class CyberArkSettingsServiceImpl implements CyberArkSettingsService {
    private static final Logger LOGGER = LoggerFactory.getLogger(CyberArkSettingsServiceImpl.class);

    private static final String ENCRYPTED_PREFIX = "ENC(";
    private static final String ENCRYPTED_SUFFIX = ")";
    private static final String CIPHER = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_LENGTH_BITS = 128;

    private final Path settingsFile;
    private final Path keyFile;
    private final Properties properties = new Properties();

    /**
     * @param settingsFile path of the CyberArk configuration properties file
     */
    public CyberArkSettingsServiceImpl(@NotNull String settingsFile) {
        this.settingsFile = Path.of(settingsFile).toAbsolutePath();
        // A settings file named cyberark.properties gets its key in cyberark.properties.key in the
        // same directory.
        this.keyFile = this.settingsFile.resolveSibling(this.settingsFile.getFileName() + ".key");
    }

    @Override
    public synchronized void loadProperties() {
        LOGGER.trace("loadProperties()");
        // Cleared first, so a missing or unreadable file leaves every property unset rather than
        // keeping older values.
        properties.clear();
        if (!Files.isRegularFile(settingsFile)) {
            LOGGER.error("CyberArk configuration properties file {} not found.", settingsFile);
            return;
        }
        // ISO-8859-1 is the charset Properties uses for streams, and the rewrite below writes with
        // it too.
        try (Reader reader = Files.newBufferedReader(settingsFile, StandardCharsets.ISO_8859_1)) {
            properties.load(reader);
        } catch (IOException e) {
            LOGGER.error("Could not read CyberArk configuration properties file {}.", settingsFile, e);
        }
    }

    @Override
    public synchronized @Nullable String getPasswordPropertyValue(CyberArkProperty property) {
        final String value = getPropertyValue(property);
        // A value not wrapped in ENC( ) is taken as a plain password and returned as written.
        if (value == null || !isEncrypted(value)) {
            return value;
        }
        try {
            return decrypt(value.substring(ENCRYPTED_PREFIX.length(), value.length() - ENCRYPTED_SUFFIX.length()));
        } catch (GeneralSecurityException | IOException | IllegalArgumentException e) {
            LOGGER.error("Could not decrypt {} of {}; write the plain password in the file again.",
                    property.getKey(), settingsFile, e);
            return null;
        }
    }

    @Override
    public synchronized @Nullable String getPropertyValue(CyberArkProperty property) {
        final String value = properties.getProperty(property.getKey());
        // An empty value, as in "cyberark.appId=", counts as unset.
        return value == null || value.isEmpty() ? null : value;
    }

    @Override
    public synchronized void updatePasswordPropertyValue(CyberArkProperty property, String password) {
        LOGGER.trace("updatePasswordPropertyValue(property=[{}])", property);
        try {
            // Only the in-memory value changes; if encryption fails, the old value stays and only
            // the log reports it.
            properties.setProperty(property.getKey(), ENCRYPTED_PREFIX + encrypt(password) + ENCRYPTED_SUFFIX);
        } catch (GeneralSecurityException | IOException e) {
            LOGGER.error("Could not encrypt {} of {}.", property.getKey(), settingsFile, e);
        }
    }

    /**
     * Replaces, line by line, the values of the password properties in the file with the values held (encrypted);
     * every other line is kept as it is.
     */
    @Override
    public synchronized void updateFileWithEncryptedProperties() throws IOException {
        LOGGER.trace("updateFileWithEncryptedProperties()");
        final List<String> lines = Files.readAllLines(settingsFile, StandardCharsets.ISO_8859_1);
        final Set<CyberArkProperty> passwords = EnumSet.noneOf(CyberArkProperty.class);
        // Collects the password properties that hold a value, so lines of unset ones are never
        // touched.
        Arrays.stream(CyberArkProperty.values()).filter(CyberArkProperty::isPassword)
                .filter(property -> properties.getProperty(property.getKey()) != null).forEach(passwords::add);
        for (int i = 0; i < lines.size(); i++) {
            final String key = keyOf(lines.get(i));
            for (CyberArkProperty property : passwords) {
                if (property.getKey().equals(key)) {
                    // Each line with a matching key is rewritten as key=value, dropping its
                    // original separator and spacing; keys absent from the file are not appended.
                    lines.set(i, key + "=" + properties.getProperty(key));
                }
            }
        }
        Files.write(settingsFile, lines, StandardCharsets.ISO_8859_1);
    }

    /**
     * Finds a key the way Properties does: blank and comment lines (# or !) have none. Otherwise
     * the key runs from the first non-space character to the first '=', ':' or whitespace, so "
     * keystore.password : x" gives keystore.password.
     */
    private static @Nullable String keyOf(String line) {
        final String trimmed = line.stripLeading();
        if (trimmed.isEmpty() || trimmed.startsWith("#") || trimmed.startsWith("!")) {
            return null;
        }
        int end = 0;
        while (end < trimmed.length() && "=: \t\f".indexOf(trimmed.charAt(end)) < 0) {
            end++;
        }
        return trimmed.substring(0, end);
    }

    private static boolean isEncrypted(String value) {
        return value.startsWith(ENCRYPTED_PREFIX) && value.endsWith(ENCRYPTED_SUFFIX);
    }

    /**
     * Layout before Base64 is the IV, then the ciphertext, then the 16-byte tag; an 8-byte
     * password gives 12 + 8 + 16 = 36 bytes, or 48 Base64 characters.
     */
    private String encrypt(String plain) throws GeneralSecurityException, IOException {
        final byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        final Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.ENCRYPT_MODE, key(true), new GCMParameterSpec(TAG_LENGTH_BITS, iv));
        final byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        final byte[] result = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
        System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
        return Base64.getEncoder().encodeToString(result);
    }

    private String decrypt(String encoded) throws GeneralSecurityException, IOException {
        final byte[] data = Base64.getDecoder().decode(encoded);
        final Cipher cipher = Cipher.getInstance(CIPHER);
        // The IV is read from the first 12 bytes, and doFinal checks the tag over the rest,
        // throwing if the key or the data differ.
        cipher.init(Cipher.DECRYPT_MODE, key(false), new GCMParameterSpec(TAG_LENGTH_BITS, data, 0, IV_LENGTH));
        return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
    }

    /**
     * Only encryption passes create = true; decryption never makes a key, since a new one could
     * not open values sealed under the old one.
     */
    private SecretKey key(boolean create) throws GeneralSecurityException, IOException {
        if (!Files.exists(keyFile)) {
            if (!create) {
                throw new IOException("Key file " + keyFile + " not found");
            }
            final KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(256);
            // On POSIX file systems the file is first created readable and writable by its owner
            // alone, and writeString then fills it; elsewhere writeString creates it with default
            // permissions.
            if (FileSystems.getDefault().supportedFileAttributeViews().contains("posix")) {
                Files.createFile(keyFile, PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rw-------")));
            }
            Files.writeString(keyFile, Base64.getEncoder().encodeToString(generator.generateKey().getEncoded()));
        }
        // Trimming drops surrounding whitespace such as a trailing newline; a 256-bit key is 32
        // bytes, or 44 Base64 characters.
        return new SecretKeySpec(Base64.getDecoder().decode(Files.readString(keyFile).trim()), "AES");
    }
}
