/*
 * Part of the host stand-in (stubs/): the host's issue search. Parses a query with the host parser and evaluates
 * its where clause over the issues the user may browse. Not the real host API.
 */
package standin;

import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.search.ClauseNames;
import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.issue.search.SearchResults;
import com.atlassian.jira.jql.operand.QueryLiteral;
import com.atlassian.jira.jql.parser.DefaultJqlQueryParser;
import com.atlassian.jira.jql.parser.JqlParseException;
import com.atlassian.jira.jql.util.IndexValueConverter;
import com.atlassian.jira.jql.util.JqlCustomFieldId;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.MessageSet;
import com.atlassian.query.Query;
import com.atlassian.query.clause.AndClause;
import com.atlassian.query.clause.Clause;
import com.atlassian.query.clause.NotClause;
import com.atlassian.query.clause.OrClause;
import com.atlassian.query.clause.TerminalClause;
import com.atlassian.query.operand.FunctionOperand;
import com.atlassian.query.operand.MultiValueOperand;
import com.atlassian.query.operand.Operand;
import com.atlassian.query.operator.Operator;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * Fields: the custom fields with a registered index value converter, by name or cf[id]. Operators =, !=, IN, NOT IN,
 * IS, IS NOT. Like the host, a negative operator never matches an issue whose field is empty unless EMPTY is one of
 * the values. A value is compared by index value: the literal's as the converter gives it, the stored value's as the
 * index holds it (a number as is, an object by its id property).
 */
public final class IssueSearch implements SearchService
{
    /**
     * Jira also offers operators such as ~, <, > and WAS for fields that support them; none work
     * here.
     */
    private static final Set<Operator> OPERATORS = EnumSet.of(Operator.EQUALS, Operator.NOT_EQUALS, Operator.IN, Operator.NOT_IN,
            Operator.IS, Operator.IS_NOT);
    private static final Set<Operator> NEGATIVE = EnumSet.of(Operator.NOT_EQUALS, Operator.NOT_IN, Operator.IS_NOT);
    private static final Map<Long, IndexValueConverter> CONVERTERS = new ConcurrentHashMap<>();

    @Override
    public ParseResult parseQuery(ApplicationUser searcher, String query)
    {
        try
        {
            return new ParseResult(new DefaultJqlQueryParser().parseQuery(query), null);
        }
        catch (JqlParseException e)
        {
            return new ParseResult(null, e.getMessage());
        }
    }

    @Override
    public SearchResults search(ApplicationUser searcher, Query query) throws SearchException
    {
        try
        {
            List<Issue> issues = new ArrayList<>();
            issueIds(query, searcher).forEach(id -> issues.add(new HostIssue(HostData.get().issue(id))));
            return new SearchResults(issues);
        }
        catch (JqlParseException e)
        {
            throw new SearchException(e.getMessage());
        }
    }

    public static void registerIndexValueConverter(Long fieldId, IndexValueConverter converter)
    {
        CONVERTERS.put(fieldId, converter);
    }

    /** The ids of the issues the user may browse that the query selects. */
    public static Set<Long> search(String jql, ApplicationUser user) throws JqlParseException
    {
        return issueIds(new DefaultJqlQueryParser().parseQuery(jql), user);
    }

    private static Set<Long> issueIds(Query query, ApplicationUser user) throws JqlParseException
    {
        Clause where = query.getWhereClause();
        Evaluation evaluation = new Evaluation(user);
        if (where != null)
        {
            evaluation.prepare(where);
        }
        HostData data = HostData.get();
        String userName = user == null ? null : user.getUsername();
        // Issues come in stored order; the query's ORDER BY is ignored, unlike Jira, which sorts
        // by it.
        Set<Long> ids = new LinkedHashSet<>();
        for (HostData.IssueRec issue : data.allIssues())
        {
            // Only the project browse permission is checked; Jira also applies issue security
            // levels.
            if (data.hasProjectPermission(userName, data.project(issue.projectId), "BROWSE_PROJECTS")
                    && (where == null || evaluation.matches(where, issue)))
            {
                ids.add(issue.id);
            }
        }
        return ids;
    }

    /** One field: the issue's values (lower case; none when empty) and how a literal is compared with them (null: never equal). */
    private static final class Field
    {
        final Function<HostData.IssueRec, Set<String>> values;
        final Function<QueryLiteral, String> literal;

        Field(Function<HostData.IssueRec, Set<String>> values, Function<QueryLiteral, String> literal)
        {
            this.values = values;
            this.literal = literal;
        }
    }

    private static final class Evaluation
    {
        private final ApplicationUser user;
        private final Map<TerminalClause, Field> fields = new IdentityHashMap<>();
        private final Map<TerminalClause, List<QueryLiteral>> literals = new IdentityHashMap<>();

        Evaluation(ApplicationUser user)
        {
            this.user = user;
        }

        /** Checks every clause and resolves its field and values once. */
        void prepare(Clause clause) throws JqlParseException
        {
            if (!(clause instanceof TerminalClause))
            {
                for (Clause sub : clause.getClauses())
                {
                    prepare(sub);
                }
                return;
            }
            TerminalClause terminal = (TerminalClause) clause;
            // Only custom fields with a registered converter are found; Jira also searches system
            // fields such as project and status.
            Field field = field(terminal.getName());
            if (field == null)
            {
                throw new JqlParseException("Field '" + terminal.getName() + "' does not exist or you do not have permission to view it.");
            }
            if (!OPERATORS.contains(terminal.getOperator()))
            {
                throw new JqlParseException("The operator '" + terminal.getOperator().getDisplayString() + "' is not supported by the '"
                        + terminal.getName() + "' field.");
            }
            validateFunctions(terminal.getOperand(), terminal);
            List<QueryLiteral> values = new HostOperandResolver().getValues(user, terminal.getOperand(), terminal);
            fields.put(terminal, field);
            literals.put(terminal, values == null ? Collections.emptyList() : values);
        }

        private void validateFunctions(Operand operand, TerminalClause clause) throws JqlParseException
        {
            if (operand instanceof MultiValueOperand)
            {
                for (Operand value : ((MultiValueOperand) operand).getValues())
                {
                    validateFunctions(value, clause);
                }
            }
            else if (operand instanceof FunctionOperand)
            {
                MessageSet messages = JqlFunctions.validate(user, (FunctionOperand) operand, clause);
                if (messages != null && messages.hasAnyErrors())
                {
                    throw new JqlParseException(String.join(" ", messages.getErrorMessages()));
                }
            }
        }

        boolean matches(Clause clause, HostData.IssueRec issue)
        {
            if (clause instanceof AndClause)
            {
                return clause.getClauses().stream().allMatch(c -> matches(c, issue));
            }
            if (clause instanceof OrClause)
            {
                return clause.getClauses().stream().anyMatch(c -> matches(c, issue));
            }
            if (clause instanceof NotClause)
            {
                return !matches(((NotClause) clause).getSubClause(), issue);
            }
            TerminalClause terminal = (TerminalClause) clause;
            Field field = fields.get(terminal);
            Set<String> have = field.values.apply(issue);
            boolean any = false;
            for (QueryLiteral literal : literals.get(terminal))
            {
                String value = literal.isEmpty() ? null : field.literal.apply(literal);
                any |= literal.isEmpty() ? have.isEmpty() : value != null && have.contains(value.toLowerCase(Locale.ROOT));
            }
            return NEGATIVE.contains(terminal.getOperator()) ? !any && !have.isEmpty() : any;
        }
    }

    /** The field a clause name means, or null. */
    private static Field field(String name)
    {
        CustomField customField = customField(name);
        IndexValueConverter converter = customField == null ? null : CONVERTERS.get(customField.getIdAsLong());
        if (converter == null)
        {
            return null;
        }
        Long id = customField.getIdAsLong();
        return new Field(issue -> lower(indexValue(stored(issue, id))), converter::convertToIndexValue);
    }

    private static CustomField customField(String name)
    {
        Long id = JqlCustomFieldId.parseId(name);
        CustomFieldManager manager = ComponentAccessor.getComponent(CustomFieldManager.class);
        return manager.getCustomFieldObjects().stream()
                .filter(f -> id != null ? id.equals(f.getIdAsLong()) : ClauseNames.forCustomField(f).contains(name.trim()))
                .findFirst().orElse(null);
    }

    private static Object stored(HostData.IssueRec issue, Long fieldId)
    {
        return issue.values.get(fieldId);
    }

    /** How the index holds a stored value: a number or text as is, another object by its id property. */
    static String indexValue(Object stored)
    {
        if (stored == null || stored instanceof Number || stored instanceof CharSequence)
        {
            return stored == null ? null : stored.toString();
        }
        try
        {
            for (PropertyDescriptor property : Introspector.getBeanInfo(stored.getClass()).getPropertyDescriptors())
            {
                if (property.getName().equals("id") && property.getReadMethod() != null)
                {
                    return String.valueOf(property.getReadMethod().invoke(stored));
                }
            }
        }
        catch (IntrospectionException | ReflectiveOperationException e)
        {
            throw new IllegalStateException("Cannot index " + stored, e);
        }
        return String.valueOf(stored);
    }

    private static Set<String> lower(String... values)
    {
        Set<String> set = new HashSet<>();
        Arrays.stream(values).filter(v -> v != null).forEach(v -> set.add(v.toLowerCase(Locale.ROOT)));
        return set;
    }
}
