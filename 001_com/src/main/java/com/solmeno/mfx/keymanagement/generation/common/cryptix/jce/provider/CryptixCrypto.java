/*
 * Registers two JCA service classes under this provider, and each one forwards every call to the
 * RSA engine that KeyPairGenerator.getInstance("RSA") or KeyFactory.getInstance("RSA") returns
 * when the service object is constructed. The provider adds no RSA logic of its own: key
 * generation, spec conversion and key translation all come from that delegate.
 */
package com.solmeno.mfx.keymanagement.generation.common.cryptix.jce.provider;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyFactorySpi;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

/**
 * The Cryptix provider, registered as "CryptixCrypto": an RSA KeyPairGenerator, which takes its
 * randomness from the caller's SecureRandom, and an RSA KeyFactory. The RSA arithmetic and
 * encodings are the JDK's.
 */
public final class CryptixCrypto extends Provider {

    public CryptixCrypto() {
        super("CryptixCrypto", "1.0", "Cryptix JCE provider: RSA key pair generator and key factory");
        // The value is a class name, not an instance, so the JCA creates the class by reflection
        // through its public no-argument constructor; that is why both nested classes are public
        // static and have one.
        put("KeyPairGenerator.RSA", RSAKeyPairGenerator.class.getName());
        put("KeyFactory.RSA", RSAKeyFactory.class.getName());
    }

    public static final class RSAKeyPairGenerator extends KeyPairGeneratorSpi {

        private final KeyPairGenerator generator;

        /**
         * The delegate is looked up in the constructor, so the NoSuchAlgorithmException surfaces
         * when this service is instantiated, not on the first generateKeyPair call.
         */
        public RSAKeyPairGenerator() throws NoSuchAlgorithmException {
            generator = KeyPairGenerator.getInstance("RSA");
        }

        /**
         * Only this keysize form of initialize is overridden; the AlgorithmParameterSpec form
         * keeps KeyPairGeneratorSpi's default, which throws UnsupportedOperationException.
         */
        public void initialize(int keysize, SecureRandom random) {
            generator.initialize(keysize, random);
        }

        public KeyPair generateKeyPair() {
            return generator.generateKeyPair();
        }
    }

    public static final class RSAKeyFactory extends KeyFactorySpi {

        private final KeyFactory factory;

        public RSAKeyFactory() throws NoSuchAlgorithmException {
            factory = KeyFactory.getInstance("RSA");
        }

        protected PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException {
            return factory.generatePublic(keySpec);
        }

        protected PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {
            return factory.generatePrivate(keySpec);
        }

        /**
         * The requested spec class is passed through unchanged, so whichever spec classes the
         * delegate supports, such as RSAPublicKeySpec, are the ones this factory supports.
         */
        protected <T extends KeySpec> T engineGetKeySpec(Key key, Class<T> keySpec)
                throws InvalidKeySpecException {
            return factory.getKeySpec(key, keySpec);
        }

        protected Key engineTranslateKey(Key key) throws InvalidKeyException {
            return factory.translateKey(key);
        }
    }
}
