package com.pridedor.core.specification;

import java.util.Collection;
import java.util.stream.Collectors;

/**
 * A condition on instances of T.
 */
public interface Specification<T> {

    boolean satisfiedBy(T instance);

    /**
     * The candidates that satisfy this specification, in their original order.
     */
    default Collection<T> getAllSatisfiedBy(Collection<T> candidates) {
        // Returns a new list; the candidates are left unchanged.
        return candidates.stream().filter(this::satisfiedBy).collect(Collectors.toList());
    }
}
