/* Part of the host stand-in (stubs/): which fields are hidden (a type only: nothing calls its members). Not the real host API. */
package com.atlassian.jira.web;

public interface FieldVisibilityManager
{
}
