/* Part of the host stand-in (stubs/): submitted form values, by field or parameter name. Not the real host API. */
package com.atlassian.jira.issue.transport;

import java.util.Map;

public interface FieldValuesHolder extends Map<String, Object>
{
}
