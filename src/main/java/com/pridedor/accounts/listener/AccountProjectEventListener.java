/*
 * Deletes account links scoped to a project when that project is deleted. Spring calls
 * afterPropertiesSet, which subscribes the listener to the event publisher, and destroy, which
 * unsubscribes it. In between, each ProjectDeletedEvent that carries a project deletes the links
 * whose scope is that project's id.
 */
package com.pridedor.accounts.listener;

import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.event.ProjectDeletedEvent;
import com.atlassian.jira.project.Project;
import com.pridedor.accounts.link.ao.AccountLinkAOService;
import com.pridedor.accounts.link.api.AccountLink;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

/**
 * component listening to ProjectDeletedEvent events
 */
public class AccountProjectEventListener implements InitializingBean, DisposableBean {

    private final EventPublisher eventPublisher;
    private final AccountLinkAOService accountLinkAOService;

    public AccountProjectEventListener(EventPublisher eventPublisher,
                                       AccountLinkAOService accountLinkAOService) {
        this.eventPublisher = eventPublisher;
        this.accountLinkAOService = accountLinkAOService;
    }

    @EventListener
    public void onProjectDeletedEvent(ProjectDeletedEvent event) {
        Project deletedProject = event.getProject();
        // An event without a project gives no id to match against, so no links are touched.
        if (deletedProject != null) {
            // Only links of the PROJECT scope type are removed, so a link whose scope id has the
            // same value under another scope type is left alone.
            accountLinkAOService.deleteLinksToScope(deletedProject.getId(), AccountLink.ScopeType.PROJECT);
        }
    }

    @Override
    public void destroy() throws Exception {
        eventPublisher.unregister(this);
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        eventPublisher.register(this);
    }
}
