/* Part of the host stand-in (stubs/): a collection of field errors, general error messages and failure reasons. Not the real host API. */
package com.atlassian.jira.util;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public interface ErrorCollection
{
    void addError(String field, String message);

    void addError(String field, String message, Reason reason);

    void addErrorMessage(String message);

    void addErrorCollection(ErrorCollection errors);

    void addReason(Reason reason);

    Collection<String> getErrorMessages();

    /** Field name to error message. */
    Map<String, String> getErrors();

    Set<Reason> getReasons();

    /** True if there is any field error or error message (a reason alone is not an error). */
    boolean hasAnyErrors();

    /** Why a request failed; declared from the least to the most severe. */
    enum Reason
    {
        VALIDATION_FAILED(400),
        CONFLICT(409),
        NOT_FOUND(404),
        FORBIDDEN(403),
        NOT_LOGGED_IN(401),
        SERVER_ERROR(500);

        private final int httpStatusCode;

        Reason(int httpStatusCode)
        {
            this.httpStatusCode = httpStatusCode;
        }

        public int getHttpStatusCode()
        {
            return httpStatusCode;
        }

        /** The most severe of the reasons, or null if there is none. */
        public static Reason getWorstReason(Collection<Reason> reasons)
        {
            Reason worst = null;
            if (reasons != null)
            {
                for (Reason reason : reasons)
                {
                    if (reason != null && (worst == null || reason.compareTo(worst) > 0))
                    {
                        worst = reason;
                    }
                }
            }
            return worst;
        }
    }
}
