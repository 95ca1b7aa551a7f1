/*
 * Static argument checks; the class cannot be instantiated.
 */
package com.pridedor.core.ensure;

/**
 * Precondition checks that fail with an {@link IllegalArgumentException}.
 */
public final class Ensure {

    private Ensure() {
    }

    public static void notNull(Object o) {
        if (o == null) {
            throw new IllegalArgumentException("Argument must not be null");
        }
    }

    public static void noneNull(Object... objects) {
        // Rejects a null varargs array first, then checks every element, so a single null argument
        // fails.
        notNull(objects);
        for (Object o : objects) {
            notNull(o);
        }
    }
}
