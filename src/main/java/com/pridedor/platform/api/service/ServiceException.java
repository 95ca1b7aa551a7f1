package com.pridedor.platform.api.service;

import com.atlassian.jira.util.ErrorCollection;
import com.google.common.base.Preconditions;

/**
 * Carries a service's errors out of code that cannot return an outcome.
 */
public class ServiceException extends RuntimeException {

    private final ErrorCollection errorCollection;

    public ServiceException(ErrorCollection errorCollection) {
        super(String.valueOf(Preconditions.checkNotNull(errorCollection, "errorCollection").getErrorMessages())
                + " " + errorCollection.getErrors());
        this.errorCollection = errorCollection;
    }

    public ErrorCollection getErrorCollection() {
        return errorCollection;
    }
}
