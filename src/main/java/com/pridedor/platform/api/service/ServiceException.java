package com.pridedor.platform.api.service;

import com.atlassian.jira.util.ErrorCollection;

/**
 * Carries a service's errors out of code that cannot return an outcome.
 */
public class ServiceException extends RuntimeException {

    private final ErrorCollection errorCollection;

    public ServiceException(ErrorCollection errorCollection) {
        // The collection must not be null: its messages and field errors form the exception
        // message.
        super(errorCollection.getErrorMessages() + " " + errorCollection.getErrors());
        this.errorCollection = errorCollection;
    }

    public ErrorCollection getErrorCollection() {
        return errorCollection;
    }
}
