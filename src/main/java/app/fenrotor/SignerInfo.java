/*
 * Holds a signer record's subject, certificate list and chain by reference. getCertificate returns
 * the first certificate in the list, or null when the list is empty.
 */
package app.fenrotor;

import java.security.cert.X509Certificate;
import java.util.ArrayList;

import jarsig.SignerRecord;

public final class SignerInfo {
    public final String subject;
    public final ArrayList certificateChain;
    public final ArrayList certificates;

    public SignerInfo(SignerRecord signer) {
        this.subject = signer.subject;
        this.certificates = signer.certificates;
        this.certificateChain = signer.chain;
    }

    public final X509Certificate getCertificate() {
        ArrayList arrayList = this.certificates;
        return arrayList.isEmpty() ? null : (X509Certificate) arrayList.get(0);
    }
}
