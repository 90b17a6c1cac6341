/*
 * Combines a list of conditions into one that passes only when every element passes, with
 * list-based equality and a readable string form.
 */
package ir.tapsell.plus;

import java.io.Serializable;
import java.util.List;

public final class AndPredicate implements Serializable, Condition {
    /**
     * Stored exactly as passed in, not copied; each element must be a Condition, or test throws
     * ClassCastException when it reaches that element.
     */
    public final List predicates;

    public AndPredicate(List list) {
        this.predicates = list;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof AndPredicate)) {
            return false;
        }
        // Equality follows List.equals, so the same conditions in a different order are not equal.
        return this.predicates.equals(((AndPredicate) obj).predicates);
    }

    @Override
    public final int hashCode() {
        return this.predicates.hashCode() + 306654252;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("Predicates.and(");
        boolean first = true;
        for (Object obj : this.predicates) {
            if (!first) {
                sb.append(',');
            }
            sb.append(obj);
            first = false;
        }
        sb.append(')');
        return sb.toString();
    }

    @Override
    public final boolean test(Object obj) {
        // Checks conditions in list order and returns at the first failure, so later ones are not
        // run; an empty list gives true.
        for (int i = 0; i < this.predicates.size(); i++) {
            if (!((Condition) this.predicates.get(i)).test(obj)) {
                return false;
            }
        }
        return true;
    }
}
