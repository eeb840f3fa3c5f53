/*
 * Takes the signer, digest and attribute lists of a SignerResult into final fields, storing the
 * digests as certificates. The lists are shared by reference, not copied. It also streams the
 * signature entry ids through IdMatcher.
 */
package app.fenrotor;

import java.util.ArrayList;

import verifier.SignerResult;

public final class SignerCollector {
    public final ArrayList certificates;
    public final ArrayList attributes;
    public final ArrayList signers;

    public SignerCollector(SignerResult signer) {
        int index = signer.index;
        this.signers = signer.signers;
        this.certificates = signer.digests;
        this.attributes = signer.attributes;
        signer.signatureEntries.stream().mapToInt(new IdExtractor(1)).anyMatch(new IdMatcher(0));
    }
}
