/*
 * Evicts a user's cached accounts when that user's profile is updated. Once Spring has set up the
 * bean, afterPropertiesSet registers it with the event publisher. Each UserProfileUpdatedEvent is
 * then resolved by its username to a user object, and that user's accounts are removed from the
 * account service cache. destroy unregisters the listener when the bean is disposed.
 */
package com.pridedor.accounts.listener;

import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.event.user.UserProfileUpdatedEvent;
import com.pridedor.accounts.account.ao.AccountAOService;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.api.user.UserRepository;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

/**
 * component listening to UserProfileUpdatedEvent events
 */
public class UserUpdatedEventListener implements InitializingBean, DisposableBean {

    private final EventPublisher eventPublisher;
    private final UserRepository userRepository;
    private final AccountAOService accountAOService;

    public UserUpdatedEventListener(EventPublisher eventPublisher,
                                    UserRepository userRepository,
                                    AccountAOService accountAOService) {
        this.eventPublisher = eventPublisher;
        this.userRepository = userRepository;
        this.accountAOService = accountAOService;
    }

    @EventListener
    public void onUserProfileUpdatedEvent(UserProfileUpdatedEvent event) {
        // The event carries only a username, so the user object needed for eviction is looked up
        // through the repository.
        TempoUser updatedUser = userRepository.getUserByName(event.getUsername());
        // When no user matches the username, nothing is evicted.
        if (updatedUser != null) {
            accountAOService.removeUsersAccountsFromCache(updatedUser);
        }
    }

    @Override
    public void destroy() throws Exception {
        // Unregistering stops cache evictions from reaching a bean that Spring is disposing of.
        eventPublisher.unregister(this);
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        eventPublisher.register(this);
    }
}
