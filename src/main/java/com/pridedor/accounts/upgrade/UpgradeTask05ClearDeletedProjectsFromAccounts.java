/*
 * Build 105 upgrade: loads the account links whose scope type is PROJECT, looks up each link's
 * scope as a project id, and deletes each link whose project no longer exists.
 */
package com.pridedor.accounts.upgrade;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.sal.api.message.Message;
import com.pridedor.accounts.link.ao.AccountLinkEntity;
import com.pridedor.accounts.link.api.AccountLink;
import com.pridedor.core.query.QueryBuilder;

import java.util.Collection;

import net.java.ao.Query;

public class UpgradeTask05ClearDeletedProjectsFromAccounts extends UpgradeAccounts {

    private final ActiveObjects ao;
    private final ProjectManager projectManager;

    public UpgradeTask05ClearDeletedProjectsFromAccounts(ActiveObjects ao, ProjectManager projectManager) {
        this.ao = ao;
        this.projectManager = projectManager;
    }

    @Override
    protected int getMinorBuildNumber() {
        return 5;
    }

    @Override
    public String getShortDescription() {
        return "Clear deleted projects from accounts";
    }

    @Override
    public Collection<Message> doUpgrade() throws Exception {
        logNotification();

        // Filters on the scope-type column equal to PROJECT, so links with other scope types are
        // never checked or deleted.
        final Query query = new QueryBuilder().add(new QueryBuilder.Clause(AccountLinkEntity.ACCOUNT_LINK.SCOPE_TYPE.name(), "=",
                AccountLink.ScopeType.PROJECT))
                .build(AccountLinkEntity.ACCOUNT_LINK.valuesToString());
        for (AccountLinkEntity accountLinkEntity : ao.find(AccountLinkEntity.class, query)) {
            // The Jira project manager returns null for an id with no project, which marks the
            // link as pointing at a deleted project.
            Project linkProject = projectManager.getProjectObj(accountLinkEntity.getScope());
            if (linkProject == null) {
                // Deletion happens while looping over the array that ao.find already returned, so
                // removals do not change the rows being iterated.
                ao.delete(accountLinkEntity);
            }
        }
        return null;
    }
}
