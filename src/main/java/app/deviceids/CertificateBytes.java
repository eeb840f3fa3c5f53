/*
 * Wraps a full certificate, giving the parent its first 25 bytes to hash while getCertBytes
 * returns the whole array.
 */
package app.deviceids;

import java.util.Arrays;

public final class CertificateBytes extends CertificateData {
    public final byte[] certBytes;

    public CertificateBytes(byte[] bytes) {
        super(Arrays.copyOfRange(bytes, 0, 25));
        this.certBytes = bytes;
    }

    @Override
    public final byte[] getCertBytes() {
        return this.certBytes;
    }
}
