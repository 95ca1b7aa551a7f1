package com.pridedor.accounts.attributes.ao.service;

import com.atlassian.activeobjects.tx.Transactional;
import com.pridedor.accounts.attributes.ao.entity.AttributeEntity;
import com.pridedor.accounts.attributes.api.Attribute;

import java.util.Collection;

/**
 * Contains the methods for executing queries related to attributes (customers/categories).
 */
@Transactional
public interface AttributeAOService<E extends AttributeEntity, T extends Attribute> {

    /**
     * Returns a sorted collection (based on the natural order of the {@link Attribute}) of all attributes in the database.
     * @return a sorted {@link Collection} of {@link Attribute}.
     * @see Attribute
     */
    Collection<T> getAttributes();

    /**
     * Creates an attribute in the database.
     * @param attribute the attribute to create
     * @return the created attribute
     */
    T createAttribute(T attribute);

    /**
     * Updates an entry in the database that matches the input attribute.
     * @param attribute the attribute to update
     * @return the updated {@link Attribute}, or null if no entry matches the input attribute.
     */
    T updateAttribute(T attribute);

    /**
     * Deletes an attribute from the database.
     * @param attributeId the ID of the attribute to delete
     * @return true if the attribute has been deleted successfully; false otherwise (the ID does not exist).
     */
    boolean deleteAttribute(int attributeId);

    /**
     * Retrieves an attribute from the database by its key.
     * @param key the attribute key.
     * @return the corresponding {@link Attribute}, or null if none exists.
     */
    T getAttributeByKey(String key);

    /**
     * Retrieves an attribute by its ID.
     * @param attributeId the attribute ID.
     * @return the corresponding {@link Attribute}.
     */
    T getAttributeById(int attributeId);

    /**
     * Checks if an attribute exists in the database.
     * @param key the attribute key.
     * @return true if the attribute exists in the database; false otherwise.
     */
    boolean doesAttributeExist(String key);

    /**
     * Checks if an attribute exists in the database.
     * @param attributeId the attribute ID.
     * @return true if the attribute exists in the database; false otherwise.
     */
    boolean doesAttributeExist(int attributeId);

    
    /**
     * This is the entity class the queries run against. The implementation also uses its name to
     * build the cache name.
     */
    Class<E> getEntityClass();

    /**
     * This returns a fresh builder for the concrete attribute type. Callers cast it to the subtype
     * builder.
     */
    Attribute.Builder getBuilder();

	/**
	 * When onlyActiveAccounts is true, accounts with status ARCHIVED are not counted.
	 */
	boolean isUsedByAnyAccount(int id, boolean onlyActiveAccounts);
    
}
