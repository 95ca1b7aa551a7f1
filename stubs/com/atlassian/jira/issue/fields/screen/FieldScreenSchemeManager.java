/* Part of the host stand-in (stubs/): finds screen schemes. Not the real host API. */
package com.atlassian.jira.issue.fields.screen;

public interface FieldScreenSchemeManager
{
    /** The scheme with this id, or null. */
    FieldScreenScheme getFieldScreenScheme(Long id);
}
