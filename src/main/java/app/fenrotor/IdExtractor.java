/*
 * Maps stream elements to their integer id. Kind 0 reads SignerResult.id and any other kind reads
 * SignatureEntry.id, so the elements must match the kind or a ClassCastException follows.
 */
package app.fenrotor;

import java.util.function.ToIntFunction;

import verifier.SignatureEntry;
import verifier.SignerResult;

/** A simple idExtractor function for IntStream. */
public final class IdExtractor implements ToIntFunction {
    public final int kind;

    public IdExtractor(int kt) {
       this.kind = kt;
    }

    @Override
    public final int applyAsInt(Object obj) {
        switch (this.kind) {
            case 0:
               return ((SignerResult) obj).id;
            case 1:
               return ((SignatureEntry) obj).id;
        }

        return ((SignatureEntry) obj).id;
    }
}
