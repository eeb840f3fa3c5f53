package app.fenrotor;

/** An issue tied to a {@link VerifyProblem} and formatted with that problem's format string. */
public final class ErrorIssue extends VerifyIssue {
    public final VerifyProblem error;
    public final Object[] params;

    public ErrorIssue(VerifyProblem e, Object[] args) {
        // The base format comes from the problem, so both toString paths produce the same text.
        super(e.format, args);
        this.error = e;
        this.params = args;
    }

    @Override
    public final Object[] getArgs() {
        // Returns a copy, so callers cannot change the arguments this issue formats with.
        return (Object[]) params.clone();
    }

    @Override
    public final String toString() {
        return String.format(this.error.format, params);
    }
}
