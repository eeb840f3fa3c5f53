/*
 * Tests an int against one fixed id. The kind is stored, but every kind gives the same test.
 */
package app.fenrotor;

import java.util.function.IntPredicate;

public final class IdMatcher implements IntPredicate {
    public final int kind;

    public IdMatcher(int i) {
        this.kind = i;
    }

    @Override
    public final boolean test(int i) {
        switch (kind) {
            case 0:
                return i == -1029262406;
        }
        return i == -1029262406;
    }
}
