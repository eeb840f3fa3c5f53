/*
 * Converts verification issues into ErrorIssue objects tied to VerifyProblem constants. A static
 * table, filled once when the class loads, maps the integer ids 1 to 39 to problems. toIssues
 * walks a list in order. It keeps each ErrorIssue as it is and turns every other issue into a new
 * ErrorIssue built from its id and arguments.
 */
package app.fenrotor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public abstract class IssueMapper {
    /**
     * Keys are boxed Integer ids and values are VerifyProblem constants. Each id from 1 to 39
     * appears once, grouped as V2 signature, V3 signature, source stamp, APK-level and JAR
     * signature problems.
     */
    public static final HashMap codeToError = new HashMap();

    static {
        codeToError.put(Integer.valueOf(1), VerifyProblem.V2_SIG_MALFORMED_SIGNERS);
        codeToError.put(Integer.valueOf(2), VerifyProblem.V2_SIG_NO_SIGNERS);
        codeToError.put(Integer.valueOf(3), VerifyProblem.V2_SIG_MALFORMED_SIGNER);
        codeToError.put(Integer.valueOf(4), VerifyProblem.V2_SIG_MALFORMED_SIGNATURE);
        codeToError.put(Integer.valueOf(5), VerifyProblem.V2_SIG_NO_SIGNATURES);
        codeToError.put(Integer.valueOf(6), VerifyProblem.V2_SIG_MALFORMED_CERTIFICATE);
        codeToError.put(Integer.valueOf(7), VerifyProblem.V2_SIG_NO_CERTIFICATES);
        codeToError.put(Integer.valueOf(8), VerifyProblem.V2_SIG_MALFORMED_DIGEST);
        codeToError.put(Integer.valueOf(9), VerifyProblem.V3_SIG_MALFORMED_SIGNERS);
        codeToError.put(Integer.valueOf(10), VerifyProblem.V3_SIG_NO_SIGNERS);
        codeToError.put(Integer.valueOf(11), VerifyProblem.V3_SIG_MALFORMED_SIGNER);
        codeToError.put(Integer.valueOf(12), VerifyProblem.V3_SIG_MALFORMED_SIGNATURE);
        codeToError.put(Integer.valueOf(13), VerifyProblem.V3_SIG_NO_SIGNATURES);
        codeToError.put(Integer.valueOf(14), VerifyProblem.V3_SIG_MALFORMED_CERTIFICATE);
        codeToError.put(Integer.valueOf(15), VerifyProblem.V3_SIG_NO_CERTIFICATES);
        codeToError.put(Integer.valueOf(16), VerifyProblem.V3_SIG_MALFORMED_DIGEST);
        codeToError.put(Integer.valueOf(17), VerifyProblem.SOURCE_STAMP_NO_SIGNATURE);
        codeToError.put(Integer.valueOf(18), VerifyProblem.SOURCE_STAMP_MALFORMED_CERTIFICATE);
        codeToError.put(Integer.valueOf(19), VerifyProblem.SOURCE_STAMP_UNKNOWN_SIG_ALGORITHM);
        codeToError.put(Integer.valueOf(20), VerifyProblem.SOURCE_STAMP_MALFORMED_SIGNATURE);
        codeToError.put(Integer.valueOf(21), VerifyProblem.SOURCE_STAMP_DID_NOT_VERIFY);
        codeToError.put(Integer.valueOf(22), VerifyProblem.SOURCE_STAMP_VERIFY_EXCEPTION);
        codeToError.put(Integer.valueOf(23), VerifyProblem.SOURCE_STAMP_EXPECTED_DIGEST_MISMATCH);
        codeToError.put(Integer.valueOf(24), VerifyProblem.SOURCE_STAMP_SIGNATURE_BLOCK_WITHOUT_CERT_DIGEST);
        codeToError.put(Integer.valueOf(25), VerifyProblem.SOURCE_STAMP_CERT_DIGEST_AND_SIG_BLOCK_MISSING);
        codeToError.put(Integer.valueOf(26), VerifyProblem.SOURCE_STAMP_NO_SUPPORTED_SIGNATURE);
        codeToError.put(Integer.valueOf(27), VerifyProblem.SOURCE_STAMP_CERTIFICATE_MISMATCH_BETWEEN_SIGNATURE_BLOCK_AND_APK);
        codeToError.put(Integer.valueOf(28), VerifyProblem.MALFORMED_APK);
        codeToError.put(Integer.valueOf(29), VerifyProblem.UNEXPECTED_EXCEPTION);
        codeToError.put(Integer.valueOf(30), VerifyProblem.SOURCE_STAMP_SIG_MISSING);
        codeToError.put(Integer.valueOf(31), VerifyProblem.SOURCE_STAMP_MALFORMED_ATTRIBUTE);
        codeToError.put(Integer.valueOf(32), VerifyProblem.SOURCE_STAMP_UNKNOWN_ATTRIBUTE);
        codeToError.put(Integer.valueOf(33), VerifyProblem.SOURCE_STAMP_MALFORMED_LINEAGE);
        codeToError.put(Integer.valueOf(34), VerifyProblem.SOURCE_STAMP_POR_CERT_MISMATCH);
        codeToError.put(Integer.valueOf(35), VerifyProblem.SOURCE_STAMP_POR_DID_NOT_VERIFY);
        codeToError.put(Integer.valueOf(36), VerifyProblem.JAR_SIG_NO_SIGNATURES);
        codeToError.put(Integer.valueOf(37), VerifyProblem.JAR_SIG_PARSE_EXCEPTION);
        codeToError.put(Integer.valueOf(38), VerifyProblem.SOURCE_STAMP_INVALID_TIMESTAMP);
        codeToError.put(Integer.valueOf(39), VerifyProblem.SOURCE_STAMP_SIGNATURE_SCHEME_NOT_AVAILABLE);
    }

    /**
     * Returns a new list with the same length and order as the input, and leaves the input
     * unchanged. An empty list gives an empty list. Every element must be a VerifyIssue, or a
     * ClassCastException stops the conversion.
     */
    public static ArrayList toIssues(List issues) {
        ArrayList retIssues = new ArrayList(issues.size());
        Iterator iterator = issues.iterator();

        while(iterator.hasNext()) {
            VerifyIssue issue = (VerifyIssue)iterator.next();
            // An issue that is already mapped goes into the result as the same object rather than
            // being rebuilt.
            if (issue instanceof ErrorIssue) {
                retIssues.add((ErrorIssue)issue);
            } else {
                // The int id is boxed so that the lookup matches the table's Integer keys. For
                // example, an issue with id 5 maps to V2_SIG_NO_SIGNATURES.
                Integer id = issue.id;
                VerifyProblem problem = (VerifyProblem)codeToError.get(id);
                // For a plain VerifyIssue, getArgs returns its own array, so the new ErrorIssue
                // shares that array with the source issue.
                Object[] args = issue.getArgs();
                retIssues.add(new ErrorIssue(problem, args));
            }
        }

        return retIssues;
    }
}
