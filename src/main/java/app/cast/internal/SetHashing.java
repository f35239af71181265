/*
 * Sums element hash codes with int wraparound, counting null as 0, so a set of the Integers 1 and
 * 2 gives 3 and an empty set gives 0.
 */
package app.cast.internal;

import java.util.Iterator;
import java.util.Set;

public abstract class SetHashing {
    public static int sumHashCodes(Set<?> set) {
        Iterator<?> it = set.iterator();
        int result = 0;
        while (it.hasNext()) {
            Object element = it.next();
            result += element != null ? element.hashCode() : 0;
        }
        return result;
    }
}
