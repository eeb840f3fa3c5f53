/*
 * Represents a verification issue either by numeric id, with format null, or by format string,
 * with id -1. toString uses the format when there is one, and otherwise lists the id followed by
 * the arguments.
 */
package app.fenrotor;

/** An issue found during verification, described either by an id or by a format string. */
public class VerifyIssue {
    public final Object[] args;

    public final int id;
    public final String format;

    public VerifyIssue(int errorId, Object... args) {
        id = errorId;
        format = null;
        this.args = args;
    }

    public VerifyIssue(String format, Object... args) {
        id = -1;
        this.format = format;
        this.args = args;
    }

    /**
     * Returns the stored array itself, not a copy, so changes to it show in this issue.
     */
    public Object[] getArgs() {
        return args;
    }

    @Override
    public String toString() {
        if (format != null) {
            return String.format(format, args);
        } else {
            // For example, id 3 with arguments "a" and 7 gives "mIssueId: 3, a, 7". With no
            // arguments, it gives just "mIssueId: 3".
            StringBuilder builder = new StringBuilder("mIssueId: " + id);
            for (Object arg : args) {
                builder.append(", ").append(arg.toString());
            }
            String result = builder.toString();
            return result;
        }
    }
}
