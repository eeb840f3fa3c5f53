/*
 * Keeps only the signer and attribute lists of a SignerResult, sharing the same list objects.
 */
package app.fenrotor;

import java.util.ArrayList;

import verifier.SignerResult;

public final class SigningSummary {
    public final ArrayList attributes;
    public final ArrayList signers;

    public SigningSummary(SignerResult signer) {
        int index = signer.index;
        this.signers = signer.signers;
        this.attributes = signer.attributes;
    }
}
