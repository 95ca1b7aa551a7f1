/*
 * Base for validators that check a single imported value. validate returns the errors it found,
 * and an empty collection means the value is valid. The key and name fields are set only by the
 * four-argument constructor. KeyField, NameField, PositiveIntegerField, ProjectKeysField and
 * UserField use the two-argument one, which leaves both fields null.
 */
package com.pridedor.accounts.importer.impl.fields;

import com.atlassian.jira.util.ErrorCollection;
import com.pridedor.platform.api.i18n.I18nResources;
import com.pridedor.platform.api.user.UserAuthenticationContext;

public abstract class Field {

    protected UserAuthenticationContext authContext;
    protected I18nResources i18nResources;
    protected String key;
    protected String name;

    public Field(UserAuthenticationContext authContext, I18nResources i18nResources) {
        this.authContext = authContext;
        this.i18nResources = i18nResources;
    }

    public Field(String key, String name, UserAuthenticationContext authContext, I18nResources i18nResources) {
        this.key = key;
        this.name = name;
        this.authContext = authContext;
        this.i18nResources = i18nResources;
    }

    public abstract ErrorCollection validate(String value, String errorPrefix);

}
