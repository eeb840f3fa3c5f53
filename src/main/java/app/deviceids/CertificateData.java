/*
 * Base for certificate values that compare and hash by content. The constructor hashes an exactly
 * 25-byte array, equals compares that hash and then the full getCertBytes arrays, and i answers
 * transaction code 1 with a v3.a_2 wrapping the bytes and code 2 with the hash.
 */
package app.deviceids;

import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import p3.s_2;

public abstract class CertificateData extends w3.b_2 implements s_2 {
    public final int certHash;

    public CertificateData(byte[] bytes) {
        super("com.google.android.gms.common.internal.ICertData", 1);
        // Any length other than 25 throws before the hash is stored.
        if (bytes.length != 25){
            throw new IllegalArgumentException();
        }
        certHash = Arrays.hashCode(bytes);
    }

    public static byte[] stringToBytes(String s) {
        try {
            // ISO-8859-1 maps each char below 256 to one byte, so text built from raw byte values
            // converts back unchanged.
            return s.getBytes("ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == null || !(obj instanceof CertificateData)) {
            return false;
        }
        try {
            // keeps the RemoteException handler reachable
            if (false) {
                throw (RemoteException) null;
            }
            s_2 other = (s_2) obj;
            // The hash check comes first, so the full byte comparison runs only when the hashes
            // match.
            boolean same = ((CertificateData) other).certHash ==this.certHash;
            if (same) {
                byte[] first = getCertBytes();
                byte[] second = (byte[]) new v3.a_2(((CertificateData) other).getCertBytes()).f;
                same = Arrays.equals(first, second);
            }
            return same;
        } catch (RemoteException e) {
            Log.e("GoogleCertificates", "Failed to get Google certificates from remote", e);
            return false;
        }
    }

    @Override
    public final int hashCode() {
        return certHash;
    }

    @Override
    public final boolean i(int i, Parcel parcel, Parcel parcel2) {
        byte[] certBytes;
        v3.a_2 instance;
        switch (i) {
            case 1:
                instance = new v3.a_2((certBytes = getCertBytes()));
                parcel2.writeNoException();
                int parcelFlag = x3.a_2.a;
                parcel2.writeStrongBinder(instance);
                return true;
            case 2:
                parcel2.writeNoException();
                parcel2.writeInt(certHash);
                return true;
            // Unknown codes return false and write nothing to the reply parcel.
            default:
                return false;
        }
    }

    public abstract byte[] getCertBytes();
    
}
