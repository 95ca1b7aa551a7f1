package com.pridedor.platform.api.user;

import java.util.Collection;

/**
 * Reads the host's users. The "EvenWhenUnknown" lookups answer an inactive stand-in user for a key
 * or name the host does not know, instead of null.
 */
public interface UserRepository {

    /**
     * Null when the host does not know the key.
     */
    TempoUser getUserByKey(String key);

    TempoUser getUserByKeyEvenWhenUnknown(String key);

    TempoUser getUserByName(String username);

    TempoUser getUserByNameEvenWhenUnknown(String username);

    Collection<TempoUser> getAllUsers();
}
