/*
 * Builds user avatar addresses from the host's configured base URL and the user's key, with no
 * permission check. The unsized address and each of the four sized ones share one base string,
 * built per call.
 */
package com.pridedor.platform.jira.user;

import com.atlassian.jira.config.properties.ApplicationProperties;
import com.google.common.collect.ImmutableMap;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.api.user.UserAvatarService;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Avatar addresses under the host's base URL: {@code <base>/secure/useravatar?ownerId=<user key>},
 * with {@code &size=<pixels>} for the sized ones.
 */
public class JiraUserAvatarService implements UserAvatarService {

    private static final String BASE_URL_KEY = "jira.baseurl";
    /**
     * Each size becomes a map key such as "24x24", mapped to the base address plus "&size=24".
     */
    private static final int[] SIZES = {16, 24, 32, 48};

    private final ApplicationProperties applicationProperties;

    public JiraUserAvatarService(ApplicationProperties applicationProperties) {
        this.applicationProperties = applicationProperties;
    }

    @Override
    public URI getAvatarUrlNoPermCheck(TempoUser user) {
        return user == null ? null : URI.create(avatarUrl(user));
    }

    @Override
    public Map<String, URI> getAvatarURLs(TempoUser user) {
        if (user == null) {
            return ImmutableMap.of();
        }
        String avatarUrl = avatarUrl(user);
        ImmutableMap.Builder<String, URI> urls = ImmutableMap.builder();
        for (int size : SIZES) {
            urls.put(size + "x" + size, URI.create(avatarUrl + "&size=" + size));
        }
        return urls.build();
    }

    private String avatarUrl(TempoUser user) {
        // A missing base URL becomes an empty string, and one trailing slash is dropped, so bases
        // "B/" and "B" both give "B/secure/useravatar".
        String baseUrl = StringUtils.removeEnd(
                StringUtils.defaultString(applicationProperties.getDefaultBackedString(BASE_URL_KEY)), "/");
        // The key is form-encoded as UTF-8, so a key "a b" appears as "a+b".
        return baseUrl + "/secure/useravatar?ownerId=" + URLEncoder.encode(user.getKey(), StandardCharsets.UTF_8);
    }
}
