/*
 * Captures a SignerResult's index as the version, along with its signer, digest and attribute
 * lists. The lists are the same objects, so getSigners exposes a list that the SignerResult also
 * sees.
 */
package app.fenrotor;

import java.util.ArrayList;

import verifier.SignerResult;

public final class SignerSummary {
    public final int version;
    public final ArrayList signers;
    public final ArrayList digests;
    public final ArrayList attributes;

    public SignerSummary(SignerResult signer) {
        this.version = signer.index;
        this.signers = signer.signers;
        this.digests = signer.digests;
        this.attributes = signer.attributes;
    }

    public final ArrayList getSigners() {
        return this.signers;
    }
}
