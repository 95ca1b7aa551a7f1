/*
 * Shared ActiveObjects logic for attribute types such as categories. Subclasses supply the entity
 * class, a builder, extra columns and a change test, and this class handles lookups, create,
 * update and delete. Lookups by ID go through a cache that expires after 30 minutes, while key
 * lookups, listings and existence checks query the database directly. Every write evicts the
 * touched ID so that the next lookup by ID reloads it. The constructor calls getEntityClass, so
 * subclasses must return a constant from it without using their own fields.
 */
package com.pridedor.accounts.attributes.ao.service;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.pridedor.accounts.attributes.ao.entity.AttributeEntity;
import com.pridedor.accounts.attributes.ao.entity.CustomerEntity;
import com.pridedor.accounts.attributes.api.Attribute;
import com.pridedor.accounts.permission.ao.CustomerPermissionEntity;
import com.pridedor.core.cache.api.CacheObject;
import com.pridedor.core.query.QueryBuilder;
import com.pridedor.platform.api.cache.CacheExpirationPolicyBuilder;
import com.pridedor.platform.api.cache.ObjectCache;
import com.pridedor.platform.api.cache.ObjectCacheFactory;
import com.pridedor.platform.api.user.UserRepository;

import java.util.Collection;

import javax.annotation.Nonnull;

import net.java.ao.DBParam;
import net.java.ao.EntityStreamCallback;
import net.java.ao.Query;

import org.apache.log4j.Logger;

/**
 * Base ActiveObjects implementation for attribute services, caching attributes by ID.
 */
public abstract class AttributeAOServiceImpl<E extends AttributeEntity, T extends Attribute>
        implements AttributeAOService<E, T> {

    private final Logger log = Logger.getLogger(getClass());
    protected final ActiveObjects ao;
    protected final UserRepository userRepository;
    /**
     * Keyed by attribute ID. Each value is a wrapper whose attribute may be null.
     */
    private final ObjectCache<Integer, CacheObject<T>> attributeCache;

    protected AttributeAOServiceImpl(ActiveObjects ao, UserRepository userRepository,
                                     ObjectCacheFactory objectCacheFactory) {
        this.ao = ao;
        this.userRepository = userRepository;

        // The cache name comes from the entity class, for example
        // "com.pridedor.accounts.attributes.ao.entity.CategoryEntity.account.link.cache", so each
        // subclass gets its own cache.
        this.attributeCache = objectCacheFactory.getCache(
                getEntityClass().getName() + ".account.link.cache", new AttributeLoader(), CacheExpirationPolicyBuilder.minutes(30));
    }

    private class AttributeLoader implements ObjectCache.CacheLoader<Integer, CacheObject<T>> {
        @Override
        public CacheObject<T> load(@Nonnull Integer attributeId) {
            log.debug("AttributeLoader.load for attribute id: " + attributeId);
            // A null attribute is wrapped and cached as well, so a miss is remembered until it is
            // evicted or expires.
            T attribute = buildAttributeFromEntity(getEntityById(attributeId));
            return new CacheObject(attribute);
        }
    }

    @Override
    public T getAttributeByKey(String key) {
        // Selects the subclass's columns where KEY equals the argument. Only the first row read is
        // used.
        Query query = new QueryBuilder().add(
                new QueryBuilder.Clause(AttributeEntity.ATTRIBUTE.KEY.name(), "=", key)).build(getFieldNames());

        Collection<E> entities = getEntitiesByQuery(query);

        return (entities != null && !entities.isEmpty())
                ? buildAttributeFromEntity(entities.iterator().next()) : null;
    }

    @Override
    public T getAttributeById(int attributeId) {
        // Served from the cache, so database changes made outside this service show only after
        // eviction or the 30-minute expiry.
        return attributeCache.get(attributeId).getValue();
    }

    @Override
    public Collection<T> getAttributes() {
        // A TreeSet sorts by the attribute's natural order and drops any attribute that compares
        // equal to one already added.
        Collection<T> attributes = Sets.newTreeSet();
        // A null query makes getEntitiesByQuery select every row.
        for (E entity : getEntitiesByQuery(null)) {
            attributes.add(buildAttributeFromEntity(entity));
        }

        return attributes;
    }

    @Override
    public T updateAttribute(T attribute) {
        E entity = getEntityById(attribute.getId());
        if (entity == null)
            return null;

        // Saves and evicts only when the subclass reports a difference. Otherwise the stored
        // entity is rebuilt unchanged.
        if (haveChanged(attribute, entity)) {
            entity.setKey(attribute.getKey());
            entity.setName(attribute.getName());
            addExtraFields(entity, attribute);
            entity.save();

            // Eviction comes after save, so a reload cannot pick up the old row.
            attributeCache.remove(attribute.getId());
        }

        return buildAttributeFromEntity(entity);
    }

    @Override
    public T createAttribute(T attribute) {
        // Key and name go into the create call because both columns are not-null. The subclass's
        // extra fields are set afterwards and need the second save.
        E entity = ao.create(getEntityClass(), new DBParam(AttributeEntity.ATTRIBUTE.KEY.name(), attribute.getKey()),
                new DBParam(AttributeEntity.ATTRIBUTE.NAME.name(), attribute.getName()));

        addExtraFields(entity, attribute);
        entity.save();

        // Evicts a "not found" cached for the new entity's ID by an earlier lookup.
        attributeCache.remove(entity.getID());

        return buildAttributeFromEntity(entity);
    }

    protected abstract void addExtraFields(E entity, T attribute);

    @Override
    public boolean deleteAttribute(int attributeId) {
        boolean isSuccess = false;
        E entity = getEntityById(attributeId);

        if (entity != null) {
            // Remove a customer's permissions before deleting it; other attributes have none
            if (entity instanceof CustomerEntity) {
                // Every permission row whose customer ID equals this entity's ID is deleted one by
                // one, before the customer itself.
                CustomerPermissionEntity[] cpes = ao.find(CustomerPermissionEntity.class, CustomerPermissionEntity.CUSTOMER_PERM.CUSTOMER_ID + " = ?", entity.getID());
                for (CustomerPermissionEntity cpe : cpes) {
                    ao.delete(cpe);
                }
            }
            ao.delete(entity);

            // Evicts the ID so that a later lookup does not return the deleted attribute.
            attributeCache.remove(attributeId);

            isSuccess = true;
        }

        return isSuccess;
    }

    @Override
    public boolean doesAttributeExist(String key) {
        // Counts straight from the database, so it can disagree with a cached getAttributeById
        // result until eviction.
        return ao.count(getEntityClass(), Query.select().where(AttributeEntity.ATTRIBUTE.KEY + " = ?", key)) > 0;
    }

    @Override
    public boolean doesAttributeExist(int id) {
        // Also bypasses the cache, like the key version.
        return ao.count(getEntityClass(), Query.select().where(AttributeEntity.ATTRIBUTE.ID + " = ?", id)) > 0;
    }

    private Collection<E> getEntitiesByQuery(Query query) {
        final Collection<E> entities = Lists.newArrayList();

        if (query == null) {
            query = Query.select(getFieldNames());
        }

        // Collects the streamed entities into a list. They carry only the columns named in the
        // query.
        ao.stream(getEntityClass(), query, new EntityStreamCallback<E, Integer>() {
            @Override
            public void onRowRead(E entity) {
                entities.add(entity);
            }
        });

        return entities;
    }

    private E getEntityById(int attributeId) {
        return ao.get(getEntityClass(), attributeId);
    }

    protected T buildAttributeFromEntity(E entity) {
        if (entity == null)
            return null;

        // The cast is unchecked, so getBuilder must return a builder whose build() yields T, or a
        // ClassCastException surfaces at the caller.
        return (T) getBuilderFromEntity(entity).build();
    }

    protected Attribute.Builder getBuilderFromEntity (E entity) {
    	// Subclasses extend the builder returned here with their own fields, as CategoryAOService
    	// does with the category type.
    	return getBuilder().key(entity.getKey()).name(entity.getName()).id(entity.getID());
	}

	protected String getFieldNames() {
        // Subclasses override this to add their columns. The result drives both the key query and
        // the full listing.
        return AttributeEntity.ATTRIBUTE.valuesToString();
    }

    protected abstract boolean haveChanged(T attribute, E entity);
}
