/*
 * Specification that matches attributes whose key or name contains the search text, ignoring case.
 * The query is fixed at construction. AttributeServiceImpl passes whole attribute lists through
 * getAllSatisfiedBy from the Specification interface.
 */
package com.pridedor.accounts.attributes.filters;

import com.google.common.base.Strings;
import com.pridedor.accounts.attributes.api.Attribute;
import com.pridedor.core.ensure.Ensure;
import com.pridedor.core.specification.Specification;

public class AttributeSearchMatch<T extends Attribute> implements Specification<T> {

    private final String searchQuery;

    public AttributeSearchMatch(String searchQuery) {
        // A null query is rejected, while an empty query matches every non-null instance.
        Ensure.notNull(searchQuery);
        this.searchQuery = searchQuery;
    }

    @Override
    public boolean satisfiedBy(T instance) {
        if (instance == null) {
            return false;
        }

        if (Strings.isNullOrEmpty(searchQuery)) {
            return true;
        }

        // Both sides are lowercased, so query "ac" matches key "ACME". A null key or name just
        // fails its own test.
        return (instance.getKey() != null && instance.getKey().toLowerCase().contains(searchQuery.toLowerCase()))
                || (instance.getName() != null && instance.getName().toLowerCase().contains(searchQuery.toLowerCase()));
    }
}
