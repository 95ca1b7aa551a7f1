/* Part of the host stand-in (stubs/): the query-language operators. Not the real host API. */
package com.atlassian.query.operator;

public enum Operator
{
    EQUALS("="),
    NOT_EQUALS("!="),
    LIKE("~"),
    NOT_LIKE("!~"),
    LESS_THAN("<"),
    LESS_THAN_EQUALS("<="),
    GREATER_THAN(">"),
    GREATER_THAN_EQUALS(">="),
    IN("in"),
    NOT_IN("not in"),
    IS("is"),
    /**
     * Jira's own Operator also has history operators such as WAS and CHANGED; this stub has none.
     */
    IS_NOT("is not");

    private final String displayString;

    Operator(final String displayString)
    {
        this.displayString = displayString;
    }

    public String getDisplayString()
    {
        return displayString;
    }
}
