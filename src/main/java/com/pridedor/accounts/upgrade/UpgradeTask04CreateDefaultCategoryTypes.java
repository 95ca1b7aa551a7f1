/*
 * Build 104 upgrade: inserts four category types, Billable, Capitalized, Internal and Operational,
 * each with a display name and an i18n key, through Active Objects, logging each one before it is
 * created.
 */
package com.pridedor.accounts.upgrade;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.sal.api.message.Message;
import com.pridedor.accounts.attributes.ao.entity.CategoryTypeEntity;

import java.util.Collection;

import net.java.ao.DBParam;

/**
 build 104
 */
public class UpgradeTask04CreateDefaultCategoryTypes extends UpgradeAccounts {

    private final ActiveObjects ao;

    public UpgradeTask04CreateDefaultCategoryTypes(ActiveObjects ao) {
        this.ao = ao;
    }

    @Override
    protected int getMinorBuildNumber() {
        return 4;
    }

    @Override
    public String getShortDescription() {
        return "Create default Category Types";
    }

    @Override
    public Collection<Message> doUpgrade() throws Exception {
        logNotification();
        // Each call inserts a row without first looking for an existing type of the same name.
        createCategoryType("Billable", "tempo-accounts.category.type.billable");
        createCategoryType("Capitalized", "tempo-accounts.category.type.capitalized");
        createCategoryType("Internal", "tempo-accounts.category.type.internal");
        createCategoryType("Operational", "tempo-accounts.category.type.operational");
        return null;
    }

    /**
     * Creates and returns the entity with the NAME and I18N_KEY columns set; doUpgrade ignores the
     * returned entity.
     */
    private CategoryTypeEntity createCategoryType(String name, String i18nKey) {
        log.info("Create Default Category Type: " + name);
        return ao.create(CategoryTypeEntity.class,
                new DBParam("NAME", name),
                new DBParam("I18N_KEY", i18nKey));
    }
}
