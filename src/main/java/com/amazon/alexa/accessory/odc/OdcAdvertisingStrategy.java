package com.amazon.alexa.accessory.odc;

import com.amazon.alexa.accessory.Accessory;
import com.amazon.alexa.accessory.crypto.CryptoKeyDataStore;
import com.amazon.alexa.accessory.internal.bluetooth.BleAdvertisementData;
import com.amazon.alexa.accessory.internal.bluetooth.DefaultAccessoryScanRecord;
import com.amazon.alexa.accessory.internal.util.Logger;
import com.amazon.alexa.accessory.internal.util.Preconditions;
import com.amazon.alexa.accessory.internal.util.RedactionUtil;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

/**
 * Interface that enforces a single method to be implemented by target devices when
 * parsing scan records, that will determine if a device's advertising data was
 * sent by an ODC-compatible device
 */
public interface OdcAdvertisingStrategy {

    /**
     * Method that will determine whether scan record data contains BLE manufacturer data
     * According to BLE SIG specifications, or "BTSIG".
     * Checks will depend on the location of the data within the GCD advertising data
     *
     * @param scanRecordData BleAdvertisementData object to parse
     * @param accessory      Associated Accessory
     * @return boolean cast of whether scan record data can be parsed and follows the
     * BLE SIG specifications
     */
    boolean doesMatch(BleAdvertisementData scanRecordData, Accessory accessory);

    /**
     * Default implementation that does not locate any advertising data matches
     */
    class NoopAdvertisingStrategy implements OdcAdvertisingStrategy {
        @Override
        public boolean doesMatch(BleAdvertisementData scanRecordData, Accessory accessory) {
            return false;
        }
    }

    /**
     * Default implementation for determining whether an advertising data object
     * follows the BLE SIG standardized format
     */
    class BtSigAdvertisingStrategy implements OdcAdvertisingStrategy {
        private final CryptoKeyDataStore keyStore;
        /**
         * Six zero bytes: the length of the random-number-with-hash field and the all-zero value
         * treated as "no data".
         */
        private static final byte[] emptyRandomNumberWithHash = new byte[6];

        public BtSigAdvertisingStrategy(CryptoKeyDataStore keyStore) {
            Preconditions.notNull(keyStore, "keyStore");
            this.keyStore = keyStore;
        }

        @Override
        public boolean doesMatch(BleAdvertisementData scanRecordData, Accessory accessory) {
            // Decode the AccessoryScanRecord
            byte[] randomNumberWithHashBytes;
            try {
                // Only the first six bytes of the product specific data are used; copyOfRange pads
                // with zeros if the data is shorter, so short data reads as absent.
                randomNumberWithHashBytes = Arrays.copyOfRange(
                        DefaultAccessoryScanRecord.createFrom(scanRecordData).getProductSpecificData(), 0, 6);
            } catch (IllegalArgumentException e) {
                Logger.w("ODC: Failed to parse advertising data for " +
                        RedactionUtil.redact(accessory) + ", ignoring scan record: ", e);
                // Unparseable advertising data counts as a non-match rather than an error for the
                // caller.
                return false;
            }

            // An all-zero field means there is nothing to verify, so the key store is not
            // consulted.
            if (advertisementHasValidRandomNumberWithHash(randomNumberWithHashBytes)) {
                CryptoKeyDataStore.NegotiatedData keyData = keyStore.getData(accessory.getAddress());
                // Without negotiated key data for this address the advertisement cannot be
                // verified and is rejected.
                if (keyData != null) {
                    // Deserialize the hash and the random number from the product specific data
                    RandomNumberWithHash randomNumberWithHash = extractRandomNumberWithHash(randomNumberWithHashBytes);

                    // Generate a hash using the serialized random number and the authentication key
                    byte[] expectedHash = generateRandomAddressHash(keyData, randomNumberWithHash.randomNumber);

                    // Validate the hash with the one provided in the random number with hash
                    return Arrays.equals(randomNumberWithHash.hash, expectedHash);
                }
            }

            return false;
        }

        private boolean advertisementHasValidRandomNumberWithHash(byte[] randomNumberWithHashBytes) {
            // The length check guards against a field shorter than six bytes; equality with the
            // zero array rejects an absent field.
            return (emptyRandomNumberWithHash.length <= randomNumberWithHashBytes.length &&
                    !Arrays.equals(randomNumberWithHashBytes, emptyRandomNumberWithHash));
        }

        private RandomNumberWithHash extractRandomNumberWithHash(byte[] randomNumberWithHashBytes) {
            // Layout is the 3-byte hash followed by the 3-byte random number.
            byte[] hash = Arrays.copyOfRange(randomNumberWithHashBytes, 0, 3);
            byte[] randomNumber = Arrays.copyOfRange(randomNumberWithHashBytes, 3, 6);
            return new RandomNumberWithHash(hash, randomNumber);
        }

        private byte[] generateRandomAddressHash(CryptoKeyDataStore.NegotiatedData keyData, byte[] randomNumber) {
            // Stays all zeros if the cipher step throws, so a failed hash only matches an
            // advertised hash of three zero bytes.
            byte[] hash = new byte[3];
            try {
                Cipher cipher = Cipher.getInstance(keyData.cipherTransform);
                // Thirteen zero bytes plus the 3-byte random number make one 16-byte input block.
                byte[] padding = new byte[13]; // pad with 13 0's
                // The IV is all zeros, so the result depends only on the key and the random
                // number.
                byte[] ivBytes = new byte[16];
                IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
                cipher.init(Cipher.ENCRYPT_MODE, keyData.authenticationKey, ivSpec);
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                byteArrayOutputStream.write(padding);
                byteArrayOutputStream.write(randomNumber);
                // Bytes 13 to 15 of the ciphertext, the last three, form the hash compared against
                // the advertisement.
                hash = Arrays.copyOfRange(cipher.doFinal(byteArrayOutputStream.toByteArray()), 13, 16);
            } catch (Exception e) {
                Logger.e("ODC: Unable to generate hash with odc key: ", e);
            }

            return hash;
        }

        /**
         * Holds the two 3-byte halves of the advertised field; arrays are stored as given.
         */
        private static class RandomNumberWithHash {
            final byte[] hash;
            final byte[] randomNumber;

            public RandomNumberWithHash(byte[] hash, byte[] randomNumber) {
                this.hash = hash;
                this.randomNumber = randomNumber;
            }
        }
    }
}
