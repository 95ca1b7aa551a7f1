/*
 * Contract for reading, searching, creating, updating and deleting one attribute type. Each call
 * returns a ServiceOutcome that carries either the result or the errors.
 */
package com.pridedor.accounts.attributes.api;

import com.atlassian.jira.bc.ServiceOutcome;

import java.util.Collection;

public interface AttributeService<T extends Attribute> {
    ServiceOutcome<T> getAttributeByKey(String key);

    ServiceOutcome<T> getAttributeById(int id);

    ServiceOutcome<Collection<T>> getAttributes();

    ServiceOutcome<Collection<T>> searchAttributes(String search);

    ServiceOutcome<T> createAttribute(T attribute);

    ServiceOutcome<T> updateAttribute(T attribute);

    ServiceOutcome<Boolean> deleteAttribute(int id);

    ServiceOutcome<Boolean> deleteAttribute(int id, boolean evenIfArchived);
}
