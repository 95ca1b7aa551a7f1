/* Part of the host stand-in (stubs/): picks the clause name a custom field is searched by. Not the real host API. */
package com.atlassian.jira.issue.customfields.searchers.transformer;

import com.atlassian.jira.user.ApplicationUser;

public interface CustomFieldInputHelper
{
    /** The field's name when no other field has it, else its primary clause name "cf[id]". */
    String getUniqueClauseNameForCustomField(ApplicationUser user, String primaryName, String fieldName);
}
