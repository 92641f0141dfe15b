/*
 * Writes and reads the key header placed before encrypted data: a 52-byte fixed block, one entry
 * per recipient holding an RSA-encrypted envelope with a fresh AES key and IV, and a 4-byte end
 * marker. write makes the key and IV, wraps them for each public key and feeds chosen header bytes
 * into an MD5withRSA signer. read checks the fixed block, starts verification with the first
 * public key over the same bytes and unwraps the first envelope the private key can open. The
 * signer, key and IV stay in fields, read through the getters after write or read.
 */
package com.solmeno.mfx.encryption.model;

import com.solmeno.mfx.encryption.Utils.Constants;
import com.solmeno.mfx.encryption.Utils.EncryptionUtils;
import com.solmeno.mfx.keymanagement.KeyService;
import com.solmeno.mfx.keymanagement.PrivateKey;
import com.solmeno.mfx.keymanagement.PublicKey;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.util.ArrayList;
import java.util.Collection;

public class CryptoHeader {

    /**
     * Scratch buffer: write fills it with the 52-byte fixed block, then overwrites its first 24
     * bytes for each recipient and its first 4 with the end marker.
     */
    private byte[] headerBytes = new byte[52];

    /**
     * Set to 228 by both constructors and recomputed by read from the recipient count; write
     * leaves it unchanged.
     */
    private long headerLength;
    /**
     * write records only its presence and length, as extra-field type 2, in the fixed block; a
     * null value gives type 0 and length 0.
     */
    private byte[] forwardedSignature;
    private PrivateKey privateKeyRecord;
    private Collection<PublicKey> publicKeys;
    private Signature signer;
    private byte[] aesKeyBytes;
    private byte[] iv;
    /**
     * Signature length in bytes, the RSA modulus size rounded up; only write sets it.
     */
    private int sigLen;


    /**
     * Single-recipient form: the key goes into a new list, so write emits exactly one envelope.
     */
    public CryptoHeader(PublicKey publicKey, PrivateKey privateKey, byte[] forwardedSignature) {
        this.forwardedSignature = forwardedSignature;
        this.publicKeys = new ArrayList<>();
        this.publicKeys.add(publicKey);
        this.privateKeyRecord = privateKey;
        headerLength = 228;
    }

    /**
     * The collection is kept as given; read uses its first element to verify the signature.
     */
    public CryptoHeader(Collection<PublicKey> publicKeys, PrivateKey privateKey, byte[] forwardedSignature){
        this.forwardedSignature = forwardedSignature;
        this.publicKeys = publicKeys;
        this.privateKeyRecord = privateKey;
        headerLength = 228;
    }

    public void write(OutputStream output) throws Exception {
        java.security.PrivateKey privateKey = getCleanPrivateKey(privateKeyRecord);

        // The signer is set up for signing and fed header bytes below, but sign() is not called in
        // this class; it is exposed through getSigner.
        signer = Signature.getInstance("MD5withRSA");
        signer.initSign(privateKey);

        // A fresh buffer, so a second write starts from zeros rather than from the end marker left
        // by the first.
        headerBytes = new byte[52];

        // Fixed block, big-endian: 0 cookie, 4 block length 52, 8 header version 3, 12 encryption
        // type 3, 16 time in seconds, 20 extra-field type, 24 extra-field length, 28 signature
        // length, 32 originator key version, 36 originator key ID, 50 recipient count; read checks
        // these same fields.
        EncryptionUtils.int_to_big_endian(0xdeadbeef, headerBytes, 0);
        EncryptionUtils.int_to_big_endian(headerBytes.length, headerBytes, 4);
        EncryptionUtils.int_to_big_endian(3, headerBytes, 8);
        EncryptionUtils.int_to_big_endian(3, headerBytes, 12);
        // Seconds since the epoch, cast to int; these four bytes are among the signed ones.
        EncryptionUtils.int_to_big_endian((int) (System.currentTimeMillis() / 1000L), headerBytes, 16);

        if (forwardedSignature == null) {
            EncryptionUtils.int_to_big_endian(0, headerBytes, 20);
            EncryptionUtils.int_to_big_endian(0, headerBytes, 24);
        } else {
            EncryptionUtils.int_to_big_endian(2, headerBytes, 20);
            EncryptionUtils.int_to_big_endian(forwardedSignature.length, headerBytes, 24);
        }

        // Bytes needed to hold the modulus: a 2048-bit key gives (2048 + 7) / 8 = 256. The cast
        // requires a CRT private key, otherwise ClassCastException.
        sigLen = (((RSAPrivateCrtKey) privateKey).getModulus().bitLength() + 7) / 8;

        EncryptionUtils.int_to_big_endian(sigLen, headerBytes, 28);

        /* Originator key */
        EncryptionUtils.short_to_big_endian(privateKeyRecord.getKeyOptions().getKeyVersion(), headerBytes, 32);

        EncryptionUtils.put_key_id(privateKeyRecord.getKeyID(), headerBytes, 36);

        // Checked before anything is written, so an oversized list leaves the output stream
        // untouched.
        if(publicKeys.size()>Constants.MAX_PUBLIC_KEYS_NUMBER){
            throw new Exception("Maximum number of public keys exceed. The max number of public keys is 99");
        }
        // Stored as a short at offset 50; read uses it as the number of recipient entries to loop
        // over.
        short size = (short) publicKeys.size();
        EncryptionUtils.short_to_big_endian(size, headerBytes, 50);

        output.write(headerBytes);

        // Only the timestamp (bytes 16-19) and bytes 36-51, from the originator key ID through the
        // count, are signed; read feeds the same ranges in the same order, so both sides must
        // change together.
        signer.update(headerBytes, 16, 4);
        signer.update(headerBytes, 36, 16);

        // generate AES key and IV
        short symmetricKeySizeInBytes = 32;
        // One 32-byte AES key and one 16-byte IV are shared by every recipient; only their
        // RSA-wrapped envelopes differ.
        aesKeyBytes = new byte[symmetricKeySizeInBytes];
        SecureRandom random = new SecureRandom();
        random.nextBytes(aesKeyBytes);
        iv = new byte[16];
        random.nextBytes(iv);

        for (PublicKey publicKeyRecord: publicKeys) {
            // Envelope plaintext, 16 + 16 + 32 = 64 bytes: 0 value 1, 4 value 20, 8 IV length, 12
            // IV, 28 key length, 32 key; read takes the IV length from offset 8 and the key from
            // offset 32.
            byte[] digitalEnvelopeBytes = new byte[16 + iv.length + symmetricKeySizeInBytes];
            EncryptionUtils.int_to_big_endian(0x01, digitalEnvelopeBytes, 0);
            EncryptionUtils.int_to_big_endian(20, digitalEnvelopeBytes, 4); // word cnt
            EncryptionUtils.int_to_big_endian(iv.length, digitalEnvelopeBytes, 8);
            System.arraycopy(iv, 0, digitalEnvelopeBytes, 12, iv.length);
            EncryptionUtils.int_to_big_endian(symmetricKeySizeInBytes, digitalEnvelopeBytes, 12 + iv.length);
            System.arraycopy(aesKeyBytes, 0, digitalEnvelopeBytes, 16 + iv.length, symmetricKeySizeInBytes);
            java.security.PublicKey publicKey = getCleanPublicKey(publicKeyRecord);
            AsymmetricAlgorithm rsa = new RSAEncryption();
            byte[] digitalEnvelopBytesEncrypted = rsa.encrypt(publicKey, digitalEnvelopeBytes);
            // Recipient entry in the first 24 bytes: 0 type 0xa69, 2 key version, 4 envelope
            // length, 8 key ID; bytes 8-23 are signed, the envelope bytes are not.
            EncryptionUtils.short_to_big_endian((short) 0xa69, headerBytes, 0);
            EncryptionUtils.short_to_big_endian(publicKeyRecord.getKeyOptions().getKeyVersion(), headerBytes, 2);
            EncryptionUtils.int_to_big_endian(digitalEnvelopBytesEncrypted.length, headerBytes, 4);
            EncryptionUtils.put_key_id(publicKeyRecord.getKeyID(), headerBytes, 8);
            signer.update(headerBytes, 8, 16);
            output.write(headerBytes, 0, 24);
            output.write(digitalEnvelopBytesEncrypted);
        }

        // write end of session keys
        EncryptionUtils.short_to_big_endian((short) 0xd0a, headerBytes, 0);
        EncryptionUtils.short_to_big_endian(symmetricKeySizeInBytes, headerBytes, 2);
        output.write(headerBytes, 0, 4);
    }


    /**
     * Needs at least one public key in the collection for verification and the private key that
     * opens an envelope; on success the stream sits just past the end marker, at the data after
     * the header.
     */
    public void read(InputStream input) throws Exception {
        this.signer = Signature.getInstance("MD5withRSA");
        // A local buffer, so the headerBytes field is left as it was.
        byte[] headerBytes = new byte[52];
        EncryptionUtils.readFully(input, headerBytes, 0, headerBytes.length);

        int cookie = EncryptionUtils.big_endian_to_int(headerBytes, 0);
        if (cookie != 0xdeadbeef)
            throw new Exception("Encrypted file has incorrect cookie");

        int headerVers = EncryptionUtils.big_endian_to_int(headerBytes, 8);
        if (headerVers != 3)
            throw new Exception("Encrypted file has incorrect header version");

        int headerLength = EncryptionUtils.big_endian_to_int(headerBytes, 4);
        if (headerLength != headerBytes.length)
            throw new Exception("Encrypted file has incorrect header length");

        int encryptionType = EncryptionUtils.big_endian_to_int(headerBytes, 12);
        if (encryptionType != 3)
            throw new Exception("Encrypted file has incorrect encryption type");

        // Type 0 requires length 0, type 2 allows any non-negative length; the extra bytes
        // themselves are not read here.
        int extraFieldType = EncryptionUtils.big_endian_to_int(headerBytes, 20);
        if (extraFieldType != 0 && extraFieldType != 2)
            throw new Exception("Encrypted file has unknown type of extra data");

        int extraFieldLen = EncryptionUtils.big_endian_to_int(headerBytes, 24);
        if (extraFieldLen < 0 || (extraFieldType == 0 && extraFieldLen != 0))
            throw new Exception("Encrypted file has invalid extra field length");

        // Only the sign is checked; the value is not compared with the verifying key's modulus
        // size.
        int signatureLength = EncryptionUtils.big_endian_to_int(headerBytes, 28);
        if (signatureLength <= 0)
            throw new Exception("Encrypted file has invalid signature length");

        // The count drives the entry loop, and each recipient beyond the first adds one
        // HEADER_PUBLIC_KEY_LENGTH to HEADER_MIN_LENGTH.
        int publicKeysSize = EncryptionUtils.big_endian_to_short(headerBytes, 50);
        this.headerLength = Constants.HEADER_MIN_LENGTH + (Constants.HEADER_PUBLIC_KEY_LENGTH * (publicKeysSize-1));

        // Verification uses the first key of the collection over the same ranges write signed; an
        // empty collection throws NoSuchElementException here.
        PublicKey publicKeyRecord = publicKeys.iterator().next();
        java.security.PublicKey publicKey = getCleanPublicKey(publicKeyRecord);
        signer.initVerify(publicKey);
        signer.update(headerBytes, 16, 4);
        signer.update(headerBytes, 36, 16);

        java.security.PrivateKey privateKey = getCleanPrivateKey(privateKeyRecord);

        // Every entry's envelope is read even after one has opened, so the stream advances past
        // all of them before the end marker.
        for (int i = 1; i <= publicKeysSize; i++){
            headerBytes = readDestHeader(input);
            // the recipient's key ID is signed, as in write
            signer.update(headerBytes, 8, 16);

            // Length of the RSA-encrypted envelope that follows the entry; readDestHeader has
            // already checked it is not negative.
            int destKeyLen = EncryptionUtils.big_endian_to_int(headerBytes, 4);
            short symmetricKeySizeInBytes = 32;
            byte[] symmKeyBytes = new byte[destKeyLen];

            EncryptionUtils.readFully(input, symmKeyBytes, 0, destKeyLen);
            if (this.iv != null) {
                // an earlier envelope fit: only read past the remaining ones
                continue;
            }
            try {
                AsymmetricAlgorithm rsa = new RSAEncryption();
                byte[] decryptedSymmetricKey = rsa.decrypt(privateKey, symmKeyBytes);

                // The decrypted layout matches write: IV length at 8, IV from 12, key at 32; with
                // a 16-byte IV, 16 + ivLen is also 32.
                int ivLen = EncryptionUtils.big_endian_to_int(decryptedSymmetricKey, 8);

                if (ivLen < 0) {
                    throw new Exception("Not a valid Autoweb digital envelope (bad word size)");
                }
                byte[] envelopeIv = new byte[ivLen];
                System.arraycopy(decryptedSymmetricKey, 12, envelopeIv, 0, ivLen);
                byte[] symmetricKey = new byte[symmetricKeySizeInBytes];
                System.arraycopy(decryptedSymmetricKey, 16 + ivLen, symmetricKey, 0, symmetricKeySizeInBytes);
                byte[] envelopeAesKey = new byte[symmetricKeySizeInBytes];
                System.arraycopy(decryptedSymmetricKey, 32, envelopeAesKey, 0, envelopeAesKey.length);
                this.aesKeyBytes = envelopeAesKey;
                this.iv = envelopeIv;
            } catch (InvalidKeyException e) {
                //try next private key
                if (i == publicKeysSize) {
                    // A failed envelope is fatal only on the last entry, and the catch runs only
                    // while no earlier envelope has opened, since those later iterations skip the
                    // try.
                    throw new InvalidKeyException("Error: Invalid key");
                }
            } catch (BadPaddingException e) {
                //try next private key
                if (i == publicKeysSize) {
                    throw new InvalidKeyException("Error: Invalid key");
                }
            }

        }

        // Consumes the 4-byte end marker without checking its contents.
        byte[] temp = new byte[4];
        EncryptionUtils.readFully(input, temp, 0, 4);
    }

    /**
     * Consumes and returns 24 bytes for a recipient entry or only the 4-byte end marker, so
     * callers can tell them apart by array length; any other entry type throws.
     */
    public static byte[] readDestHeader(InputStream awEncryptedFile) throws Exception {
        byte[] headerBytes = new byte[24];

        /* Read key entry */
        EncryptionUtils.readFully(awEncryptedFile, headerBytes, 0, 4);

        short keyEntryType = EncryptionUtils.big_endian_to_short(headerBytes, 0);

        // 0xd0a marks the end of the recipient entries, and its second short carries the key size.
        if (keyEntryType == 0xd0a) {
                /* Symmetric key in clear text
                 * We will have to stop session key reading */

            short sessionKeyLen = EncryptionUtils.big_endian_to_short(headerBytes, 2);

            if (sessionKeyLen <= 0 || sessionKeyLen > 32) {
                throw new Exception("Encrypted file has invalid symmetric key size");
            }

        } else if (keyEntryType != 0xa69) {
            throw new Exception("Encrypted file has invalid list of session keys");
        } else {
                /* Public key encrypted session key
                 * We will keep reading until we get the signer information */
            EncryptionUtils.readFully(awEncryptedFile, headerBytes, 4, 20);


            // Only the sign is checked; the caller reads the envelope bytes that follow.
            int destKeyLen = EncryptionUtils.big_endian_to_int(headerBytes, 4);
            if (destKeyLen < 0) {
                throw new Exception("Encrypted file has invalid dest key length");
            }
            return headerBytes;

        }

        byte[] destHeader = new byte[]{headerBytes[0], headerBytes[1], headerBytes[2], headerBytes[3]};
        return destHeader;

    }

    public byte[] getHeaderBytes() {
        return headerBytes;
    }

    /**
     * Set by write, or by read only when some envelope opened; otherwise null.
     */
    public byte[] getAesKeyBytes() {
        return aesKeyBytes;
    }

    public byte[] getIv() {
        return iv;
    }

    /**
     * A new KeyService for each lookup; protected, so a subclass can override how keys are
     * resolved.
     */
    protected java.security.PrivateKey getCleanPrivateKey(PrivateKey privateKey) throws Exception {
        KeyService keyService = new KeyService();
        return keyService.getCleanPrivateKey(privateKey);
    }

    protected java.security.PublicKey getCleanPublicKey(PublicKey publicKey) throws Exception {
        KeyService keyService = new KeyService();
        return keyService.getCleanPublicKey(publicKey);
    }

    public long getHeaderLength() {
        return headerLength;
    }

    public int getSigLen() {
        return sigLen;
    }

    /**
     * In signing state after write and verifying state after read; neither sign nor verify is
     * called in this class.
     */
    public Signature getSigner() {
        return signer;
    }
}
