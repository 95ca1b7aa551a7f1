/*
 * Caches, per issue id, the account an issue is assigned to, and drops entries when issues or
 * accounts change. The cache loader tries the issue's account id, then its account key, then the
 * value of the account custom field. It stores the result wrapped, so a missing account is cached
 * too. The public lookups read through the cache and turn a missing account into an error outcome.
 * Event listeners only receive events after afterPropertiesSet registers this bean and until
 * destroy unregisters it.
 */
package com.pridedor.accounts.account.impl;

import com.atlassian.event.api.EventListener;
import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.event.issue.IssueEvent;
import com.atlassian.jira.event.type.EventType;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.CustomField;
import com.google.common.collect.Lists;
import com.pridedor.account.api.event.AccountDeletedEvent;
import com.pridedor.account.api.event.AccountUpdatedEvent;
import com.pridedor.accounts.account.ao.AccountAOService;
import com.pridedor.accounts.account.api.Account;
import com.pridedor.accounts.customfield.api.AccountsCustomFieldService;
import com.pridedor.core.cache.api.CacheObject;
import com.pridedor.platform.api.cache.CacheExpirationPolicyBuilder;
import com.pridedor.platform.api.cache.ObjectCache;
import com.pridedor.platform.api.cache.ObjectCacheFactory;
import com.pridedor.platform.api.event.EventPublisher;
import com.pridedor.platform.api.issue.IssueRepository;
import com.pridedor.platform.api.issue.TempoIssue;
import com.pridedor.platform.jira.issue.JiraIssueUtils;

import java.util.List;

import javax.annotation.Nonnull;

import org.apache.commons.lang.NotImplementedException;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class IssueAccountCache implements InitializingBean, DisposableBean {

    private final Logger log = Logger.getLogger(getClass());

    private final EventPublisher eventPublisher;
    private final AccountsCustomFieldService accountsCustomFieldService;
    private final IssueRepository issueRepository;
    private final AccountAOService accountAOService;
    private final ObjectCache<Long, CacheObject<Account>> issueAccountCache;

    @Autowired
    public IssueAccountCache(EventPublisher eventPublisher, ObjectCacheFactory objectCacheFactory,
            AccountsCustomFieldService accountsCustomFieldService, IssueRepository issueRepository,
            AccountAOService accountAOService) {
        this.accountsCustomFieldService = accountsCustomFieldService;
        this.issueRepository = issueRepository;
        this.accountAOService = accountAOService;
        log.debug("Creating IssueAccountCache...");
        this.eventPublisher = eventPublisher;
        // The cache is named after this class and uses a 30-minute expiration policy.
        // IssueAccountLoader fills each entry on first access.
        issueAccountCache = objectCacheFactory.getCache(getClass().getName() + ".issue.account.key.cache",
                new IssueAccountLoader(),
                CacheExpirationPolicyBuilder.minutes(30L));
    }

    private class IssueAccountLoader implements ObjectCache.CacheLoader<Long, CacheObject<Account>> {

        @Override
        public CacheObject<Account> load(@Nonnull Long issueId) {
            log.debug("IssueAccountLoader.load for issue: " + issueId);
            Account account = getAccountForIssue(issueId);
            // Wrapping the result in CacheObject lets a null account be stored. Issues without an
            // account are then not resolved again on every read, but only after invalidation or
            // expiry.
            return new CacheObject<>(account);
        }
    }

    private Account getAccountForIssue(Long issueId) {
        TempoIssue issue = issueRepository.getIssueObject(issueId);
        if (issue != null) {
            // A NotImplementedException from the issue's account accessors is logged at debug
            // level only, and the custom field lookup still runs.
            try {
                if (issue.getAccountId() != null) {
                    // The account id is narrowed with intValue because the persistence lookup
                    // takes an int.
                    Account accountById = accountAOService.getAccountById(issue.getAccountId().intValue());
                    if (accountById != null) {
                        return accountById;
                    }
                }
                if (issue.getAccountKey() != null) {
                    Account accountByKey = accountAOService.getAccountByKey(issue.getAccountKey());
                    if (accountByKey != null) {
                        return accountByKey;
                    }
                }
            } catch (NotImplementedException e) {
                log.debug(e);
            }
            // The custom field is the last resort. If the field cannot be obtained or holds no
            // value, the result is null. Its value is cast straight to Account.
            ServiceOutcome<CustomField> accountCustomField = accountsCustomFieldService.getAccountCustomField();
            if (accountCustomField.isValid()) {
                Account accountCustomFieldValue =
                        (Account) accountCustomField.getReturnedValue().getValue(JiraIssueUtils.toIssue(issue));
                if (accountCustomFieldValue != null) {
                    return accountCustomFieldValue;
                }
            }
        }

        return null;
    }

    public ServiceOutcome<Account> getCurrentAccountObjectForIssue(Long issueId) {
        // A null cached account becomes an error outcome whose message includes the issue id.
        Account account = issueAccountCache.get(issueId).getValue();
        if (account == null) {
            return ServiceOutcomeImpl.error("Unknown account for " + issueId);
        }

        return ServiceOutcomeImpl.ok(account);
    }

    public ServiceOutcome<Integer> getCurrentAccountForIssue(Long issueId) {
        Account account = issueAccountCache.get(issueId).getValue();
        if (account == null) {
            return ServiceOutcomeImpl.error("Unknown account for " + issueId);
        }

        // Same lookup as above, but it returns the account's numeric id instead of the object.
        return ServiceOutcomeImpl.ok(account.getId());
    }

    @Deprecated
    public ServiceOutcome<Integer> getCurrentAccountForIssue(String issueKey) {
        // Resolves the key to an issue, then delegates to the id-based lookup; an unknown key
        // gives an error outcome.
        TempoIssue issue = issueRepository.getIssueObject(issueKey);
        if (issue != null) {
            return getCurrentAccountForIssue(Long.valueOf(issue.getId()));
        }
        return ServiceOutcomeImpl.error("Unknown issue " + issueKey);
    }

    @EventListener
    public void onIssueEvent(IssueEvent event) {
        // Only update, work-started and move events invalidate entries; all other issue event
        // types leave the cache as it is.
        if (EventType.ISSUE_UPDATED_ID.equals(event.getEventTypeId())
                || EventType.ISSUE_WORKSTARTED_ID.equals(event.getEventTypeId())
                || EventType.ISSUE_MOVED_ID.equals(event.getEventTypeId())) {
            Issue issue = event.getIssue();
            if (issue != null) {
                log.debug("Removing entry from issueAccountCache for issue " + issue.getKey());
                issueAccountCache.remove(issue.getId());
                // The entries of the issue's subtasks are removed along with the issue's own
                // entry.
                for (Issue subTask : issue.getSubTaskObjects()) {
                    log.debug("Removing entry from issueAccountCache for sub task " + subTask.getKey());
                    issueAccountCache.remove(subTask.getId());
                }
            }
        }
    }

    @EventListener
    public void onAccountDeleteEvent(AccountDeletedEvent accountDeletedEvent) {
        removeIssuesWithAccount(accountDeletedEvent.getAccount().getKey());
    }

    @EventListener
    public void onAccountUpdatedEvent(AccountUpdatedEvent accountUpdatedEvent) {
        removeIssuesWithAccount(accountUpdatedEvent.getAccount().getKey());
    }

    /**
     * Matching is by account key, and entries holding no account never match. Ids are collected
     * first and removed in a second loop, so the cache is not changed while its keys are being
     * walked.
     */
    private void removeIssuesWithAccount(String accountKey) {
        List<Long> issueIdsToRemove = Lists.newArrayList();
        for (Long issueId : issueAccountCache.getKeys()) {
            Account cachedAccount = issueAccountCache.get(issueId).getValue();
            if (cachedAccount != null && StringUtils.equals(cachedAccount.getKey(), accountKey)) {
                issueIdsToRemove.add(issueId);
            }
        }

        for (Long issueIdToRemove : issueIdsToRemove) {
            issueAccountCache.remove(issueIdToRemove);
        }
    }

    @Override
    public void destroy() throws Exception {
        // Unregistering here stops the event listeners from receiving events once the bean is
        // destroyed.
        eventPublisher.unregister(this);
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Registering only after construction means no event reaches the listeners before the
        // cache field is set.
        eventPublisher.register(this);
    }
}
