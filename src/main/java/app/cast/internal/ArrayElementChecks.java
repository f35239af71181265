/*
 * Scans only the first length slots: with length 3, a null at array[1] throws "at index 1", while
 * a null at index 5 passes.
 */
package app.cast.internal;

public abstract class ArrayElementChecks {
    public static Object[] checkElementsNotNull(Object[] array, int length) {
        for (int i = 0; i < length; i++) {
            if (array[i] == null) {
                throw new NullPointerException("at index " + i);
            }
        }
        return array;
    }
}
