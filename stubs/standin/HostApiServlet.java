/*
 * Part of the host stand-in (stubs/): the few host endpoints under /rest/api/2 that drive the host-side jobs — issue
 * search (query language, the simple-search form, statistics per value), issue create/edit/move, project delete,
 * user-profile update and putting a field on the default screen — firing the events the host fires. Not the real host.
 */
package standin;

import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.event.ProjectDeletedEvent;
import com.atlassian.jira.event.issue.IssueEvent;
import com.atlassian.jira.event.type.EventType;
import com.atlassian.jira.event.user.UserProfileUpdatedEvent;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.customfields.impl.FieldValidationException;
import com.atlassian.jira.issue.ModifiedValue;
import com.atlassian.jira.issue.customfields.view.CustomFieldParamsImpl;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.screen.FieldScreenManager;
import com.atlassian.jira.issue.search.SearchContext;
import com.atlassian.jira.issue.search.SearchRequest;
import com.atlassian.jira.issue.search.searchers.transformer.SearchInputTransformer;
import com.atlassian.jira.issue.statistics.StatisticsMapper;
import com.atlassian.jira.issue.transport.FieldValuesHolder;
import com.atlassian.jira.issue.util.DefaultIssueChangeHolder;
import com.atlassian.jira.jql.parser.DefaultJqlQueryParser;
import com.atlassian.jira.jql.parser.JqlParseException;
import com.atlassian.jira.plugin.webfragment.SimpleLinkManager;
import com.atlassian.jira.plugin.webfragment.model.JiraHelper;
import com.atlassian.jira.plugin.webfragment.model.SimpleLink;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.query.Query;
import com.atlassian.query.clause.Clause;
import com.google.common.collect.ImmutableMap;
import com.pridedor.accounts.account.api.Account;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.ofbiz.core.entity.GenericValue;

/**
 * GET search?jql= (or the form's parameters), GET search/form?jql=, GET search/statistics?jql=;
 * POST issue {project, issuetype, summary, parent, customfield_N}, PUT issue/{key} {summary, issuetype, parent,
 * customfield_N}, POST issue/{key}/move {project}; DELETE project/{key}; PUT user?username= {displayName};
 * GET menu?section=; POST screens/addToDefault/{fieldId}. Errors answer {"errorMessages": [...], "errors": {...}}.
 */
public class HostApiServlet extends HttpServlet
{
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final SearchContext SEARCH_CONTEXT = new SearchContext() { };

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        String path = request.getPathInfo() == null ? "" : request.getPathInfo();
        String[] parts = path.replaceAll("^/+|/+$", "").split("/");
        String method = request.getMethod();
        try
        {
            ApplicationUser user = HostUser.of(HostData.signedInUser());
            if (is(method, parts, "GET", "search"))
            {
                answer(response, 200, search(request, user));
                return;
            }
            if (is(method, parts, "GET", "search", "form"))
            {
                response.setContentType("text/html;charset=UTF-8");
                response.getWriter().write(form(request.getParameter("jql"), user));
                return;
            }
            if (is(method, parts, "GET", "search", "statistics"))
            {
                answer(response, 200, statistics(request.getParameter("jql"), user));
                return;
            }
            if (is(method, parts, "POST", "issue"))
            {
                // Jira's create and edit calls take the values inside a "fields" object, with
                // project and issue type given as objects; here they are flat top-level strings,
                // for example {"project": "A", "issuetype": "Task", "summary": "x"}.
                answer(response, 201, createIssue(read(request), user));
                return;
            }
            if (is(method, parts, "PUT", "issue", "*"))
            {
                editIssue(browsableIssue(parts[1], user), read(request), user);
                response.setStatus(204);
                return;
            }
            if (is(method, parts, "POST", "issue", "*", "move"))
            {
                answer(response, 200, moveIssue(browsableIssue(parts[1], user), read(request), user));
                return;
            }
            if (is(method, parts, "DELETE", "project", "*"))
            {
                deleteProject(parts[1], user);
                response.setStatus(204);
                return;
            }
            if (is(method, parts, "PUT", "user"))
            {
                updateUser(request.getParameter("username"), read(request), user);
                response.setStatus(204);
                return;
            }
            if (is(method, parts, "GET", "menu"))
            {
                answer(response, 200, menu(Objects.toString(request.getParameter("section"), ""), request, user));
                return;
            }
            if (is(method, parts, "POST", "screens", "addToDefault", "*"))
            {
                addToDefaultScreen(parts[2], user);
                answer(response, 200, ImmutableMap.of("id", parts[2]));
                return;
            }
            throw new Refusal(404, "No host endpoint " + request.getMethod() + " " + path, null);
        }
        catch (Refusal refusal)
        {
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("errorMessages", refusal.field == null ? Collections.singletonList(refusal.getMessage()) : Collections.emptyList());
            body.put("errors", refusal.field == null ? Collections.emptyMap() : ImmutableMap.of(refusal.field, refusal.getMessage()));
            answer(response, refusal.status, body);
        }
    }

    /** The call's method and path segments match; "*" matches any one segment. */
    private static boolean is(String method, String[] parts, String expectedMethod, String... expected)
    {
        if (!method.equals(expectedMethod) || parts.length != expected.length)
        {
            return false;
        }
        for (int i = 0; i < parts.length; i++)
        {
            if (!expected[i].equals("*") && !expected[i].equals(parts[i]))
            {
                return false;
            }
        }
        return true;
    }

    // ---- search

    /** The issues the query selects; without jql, the query the simple-search form's parameters translate to. */
    private Map<String, Object> search(HttpServletRequest request, ApplicationUser user) throws Refusal
    {
        String jql = request.getParameter("jql");
        CustomField field = accountField();
        if (jql == null && field != null && request.getParameterValues(field.getId()) != null)
        {
            FieldValuesHolder holder = new Holder();
            holder.put(field.getId(), Arrays.asList(request.getParameterValues(field.getId())));
            Clause clause = transformer(field).getSearchClause(user, holder);
            jql = clause == null ? "" : clause.toString();
        }
        jql = Objects.toString(jql, "");
        List<String> keys = new ArrayList<>();
        for (Long id : search(jql, user))
        {
            keys.add(HostData.get().issue(id).key);
        }
        // Jira's search answers a page of results with startAt, maxResults and total, plus issues
        // given as objects with id, key and fields; here every match comes back at once as a bare
        // key, and the query that was run is echoed.
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("jql", jql);
        answer.put("total", keys.size());
        answer.put("issues", keys);
        return answer;
    }

    private static java.util.Set<Long> search(String jql, ApplicationUser user) throws Refusal
    {
        try
        {
            return IssueSearch.search(jql, user);
        }
        catch (JqlParseException e)
        {
            throw new Refusal(400, e.getMessage(), null);
        }
    }

    /** The simple-search form of the Account field, rendered and read from the query by the field's searcher. */
    private String form(String jql, ApplicationUser user) throws Refusal
    {
        CustomField field = requiredAccountField();
        FieldValuesHolder holder = new Holder();
        if (jql != null)
        {
            transformer(field).populateFromQuery(user, holder, parse(jql), SEARCH_CONTEXT);
        }
        return field.getCustomFieldSearcher().getSearchRenderer(field).getEditHtml(user, SEARCH_CONTEXT, holder, Collections.emptyMap(), null);
    }

    /** The selected issues counted per Account value by the searcher's statistics mapper, each with its narrowed query. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> statistics(String jql, ApplicationUser user) throws Refusal
    {
        CustomField field = requiredAccountField();
        String query = jql == null ? "" : jql;
        StatisticsMapper<Object> mapper = field.getCustomFieldSearcher().getStatisticsMapper(field);
        Map<Object, Integer> counts = new TreeMap<>(mapper.getComparator());
        for (Long id : search(query, user))
        {
            String document = IssueSearch.indexValue(HostData.get().issue(id).values.get(field.getIdAsLong()));
            Object value = document == null ? null : mapper.getValueFromLuceneField(document);
            if (value != null || !mapper.isFieldAlwaysPartOfAnIssue())
            {
                counts.merge(value, 1, Integer::sum);
            }
        }
        List<Map<String, Object>> stats = new ArrayList<>();
        for (Map.Entry<Object, Integer> count : counts.entrySet())
        {
            Map<String, Object> stat = new LinkedHashMap<>();
            stat.put("account", count.getKey() == null ? null : ((Account) count.getKey()).getKey());
            stat.put("count", count.getValue());
            stat.put("jql", mapper.getSearchUrlSuffix(count.getKey(), new SearchRequest(parse(query))).getQuery().toString());
            stats.add(stat);
        }
        return ImmutableMap.of("jql", query, "stats", stats);
    }

    private static Query parse(String jql) throws Refusal
    {
        try
        {
            return new DefaultJqlQueryParser().parseQuery(jql);
        }
        catch (JqlParseException e)
        {
            throw new Refusal(400, e.getMessage(), null);
        }
    }

    private static SearchInputTransformer transformer(CustomField field)
    {
        return field.getCustomFieldSearcher().getSearchInputTransformer(field);
    }

    // ---- issues

    private Map<String, Object> createIssue(JsonNode body, ApplicationUser user) throws Refusal
    {
        HostData data = HostData.get();
        HostData.ProjectRec project = browsableProject(body, user);
        HostData.IssueRec issue = new HostData.IssueRec();
        issue.id = data.nextId();
        issue.projectId = project.id;
        // Jira refuses an issue without a summary; here a missing summary is read from the missing
        // node as null and is stored that way.
        issue.summary = body.path("summary").getTextValue();
        setType(issue, body);
        for (CustomField field : accountFields(body))
        {
            Account value = accountValue(field, body.get(field.getId()).getTextValue());
            if (value != null)
            {
                issue.values.put(field.getIdAsLong(), value);
            }
        }
        synchronized (data.issues)
        {
            issue.key = nextKey(project);
            data.issues.add(issue);
        }
        publish(new IssueEvent(new HostIssue(issue), user, null, EventType.ISSUE_CREATED_ID));
        // Jira's answer to a create also carries a self link to the new issue; here only id and
        // key are returned.
        return ImmutableMap.of("id", String.valueOf(issue.id), "key", issue.key);
    }

    /** Changes the given fields; a changed parent is one change group of the issue's history, the event's change log. */
    private void editIssue(HostData.IssueRec issue, JsonNode body, ApplicationUser user) throws Refusal
    {
        HostData data = HostData.get();
        String oldParent = issue.parentId == null ? null : data.issue(issue.parentId).key;
        Map<CustomField, Account> values = new LinkedHashMap<>();
        for (CustomField field : accountFields(body))
        {
            values.put(field, accountValue(field, body.get(field.getId()).getTextValue()));
        }
        if (body.has("issuetype") || body.has("parent"))
        {
            setType(issue, body);
        }
        if (body.has("summary"))
        {
            issue.summary = body.get("summary").getTextValue();
        }
        String newParent = issue.parentId == null ? null : data.issue(issue.parentId).key;
        GenericValue changeLog = null;
        // Only a parent change is written to the history and passed as the event's change log.
        // Jira also records changes of summary, issue type and custom fields, so an edit of only
        // those fires the event here with a null change log.
        if (!Objects.equals(oldParent, newParent))
        {
            long group = data.nextId();
            data.recordChange(group, issue.id, "Parent", oldParent, newParent);
            changeLog = new GenericValue("ChangeGroup", ImmutableMap.of("id", group, "issue", issue.id, "author", user.getKey()));
        }
        HostIssue hostIssue = new HostIssue(issue);
        for (Map.Entry<CustomField, Account> value : values.entrySet())
        {
            value.getKey().updateValue(null, hostIssue, new ModifiedValue(value.getKey().getValue(hostIssue), value.getValue()),
                    new DefaultIssueChangeHolder());
        }
        publish(new IssueEvent(hostIssue, user, changeLog, EventType.ISSUE_UPDATED_ID));
    }

    /** Moves the issue to another project, where it gets the next key. */
    private Map<String, Object> moveIssue(HostData.IssueRec issue, JsonNode body, ApplicationUser user) throws Refusal
    {
        HostData data = HostData.get();
        HostData.ProjectRec target = browsableProject(body, user);
        synchronized (data.issues)
        {
            issue.projectId = target.id;
            // The old key is overwritten and no longer finds the issue, unlike Jira, where a moved
            // issue's former key still leads to it.
            issue.key = nextKey(target);
        }
        publish(new IssueEvent(new HostIssue(issue), user, null, EventType.ISSUE_MOVED_ID));
        return ImmutableMap.of("id", String.valueOf(issue.id), "key", issue.key);
    }

    /** The project the body names, which the user may browse. */
    private static HostData.ProjectRec browsableProject(JsonNode body, ApplicationUser user) throws Refusal
    {
        HostData data = HostData.get();
        HostData.ProjectRec project = data.project(body.path("project").getTextValue());
        // Jira requires the Create Issues permission to create, Edit Issues to edit and Move
        // Issues to move an issue. Here all three calls check only Browse Projects, through this
        // method and browsableIssue.
        if (project == null || !data.hasProjectPermission(user.getUsername(), project, "BROWSE_PROJECTS"))
        {
            throw new Refusal(400, "A valid project is required.", "project");
        }
        return project;
    }

    private static HostData.IssueRec browsableIssue(String key, ApplicationUser user) throws Refusal
    {
        HostData data = HostData.get();
        HostData.IssueRec issue = data.issue(key);
        if (issue == null || !data.hasProjectPermission(user.getUsername(), data.project(issue.projectId), "BROWSE_PROJECTS"))
        {
            throw new Refusal(404, "Issue Does Not Exist", null);
        }
        return issue;
    }

    /** Sets the type (by id or name) and parent (by key) the body names; a sub-task needs a parent in its project, an issue none. */
    private static void setType(HostData.IssueRec issue, JsonNode body) throws Refusal
    {
        HostData data = HostData.get();
        HostData.IssueTypeRec type = data.issueType(body.has("issuetype") ? body.get("issuetype").getTextValue() : issue.type);
        HostData.IssueRec parent = body.has("parent") ? data.issue(body.get("parent").getTextValue())
                : issue.parentId == null ? null : data.issue(issue.parentId);
        if (type == null)
        {
            throw new Refusal(400, "A valid issue type is required.", "issuetype");
        }
        if (type.subTask != (parent != null) || parent != null && (parent.projectId != issue.projectId || parent.parentId != null))
        {
            throw new Refusal(400, type.subTask ? "A sub-task needs a parent issue of its project." : "Only a sub-task has a parent.", "parent");
        }
        issue.type = type.id;
        issue.parentId = parent == null ? null : parent.id;
    }

    private static String nextKey(HostData.ProjectRec project)
    {
        // Jira draws the number from a per-project counter that never goes back; here it is the
        // highest number now in the project plus one. So if A-1 to A-3 exist and A-3 is moved to
        // B, the next issue created in A gets A-3 again.
        int last = HostData.get().allIssues().stream().filter(i -> i.key.startsWith(project.key + "-"))
                .mapToInt(i -> Integer.parseInt(i.key.substring(project.key.length() + 1))).max().orElse(0);
        return project.key + "-" + (last + 1);
    }

    // ---- the Account field

    /** The custom fields the body names. */
    private static List<CustomField> accountFields(JsonNode body)
    {
        List<CustomField> fields = new ArrayList<>();
        for (CustomField field : customFields())
        {
            if (body.has(field.getId()) && field.getCustomFieldType() != null)
            {
                fields.add(field);
            }
        }
        return fields;
    }

    /** The field's value for a submitted one, as the field's type reads it; a value the type refuses answers its message. */
    private static Account accountValue(CustomField field, String submitted) throws Refusal
    {
        try
        {
            return (Account) field.getCustomFieldType().getValueFromCustomFieldParams(
                    new CustomFieldParamsImpl(field, Collections.singletonList(submitted)));
        }
        catch (FieldValidationException e)
        {
            throw new Refusal(400, e.getMessage(), field.getId());
        }
    }

    private static String searcherKey()
    {
        return PluginXml.get().pluginKey() + ":accounts.searcher";
    }

    /** The custom field searched by the plug-in's Account searcher, or null. */
    private static CustomField accountField()
    {
        return customFields().stream()
                .filter(f -> f.getCustomFieldSearcher() != null && f.getCustomFieldSearcher().getKey().equals(searcherKey()))
                .findFirst().orElse(null);
    }

    private static CustomField requiredAccountField() throws Refusal
    {
        CustomField field = accountField();
        if (field == null)
        {
            throw new Refusal(404, "There is no Account field.", null);
        }
        return field;
    }

    private static java.util.Collection<CustomField> customFields()
    {
        return component(CustomFieldManager.class).getCustomFieldObjects();
    }

    // ---- projects, users, screens

    private void deleteProject(String key, ApplicationUser user) throws Refusal
    {
        HostData data = HostData.get();
        requireAdministrator(user);
        HostData.ProjectRec project = data.project(key);
        if (project == null)
        {
            throw new Refusal(404, "No project could be found with key '" + key + "'.", null);
        }
        synchronized (data.issues)
        {
            data.issues.removeIf(issue -> issue.projectId == project.id);
        }
        synchronized (data.projects)
        {
            data.projects.remove(project);
        }
        publish(new ProjectDeletedEvent(user, new HostProject(project)));
    }

    private void updateUser(String userName, JsonNode body, ApplicationUser user) throws Refusal
    {
        HostData data = HostData.get();
        HostData.UserRec old = data.user(userName);
        if (old == null)
        {
            throw new Refusal(404, "The user named '" + userName + "' does not exist", null);
        }
        if (!old.name.equals(user.getUsername()))
        {
            requireAdministrator(user);
        }
        // a new record: the user objects handed out before keep the profile they were read with
        HostData.UserRec changed = JSON.convertValue(old, HostData.UserRec.class);
        if (body.has("displayName"))
        {
            changed.displayName = body.get("displayName").getTextValue();
        }
        synchronized (data.users)
        {
            data.users.set(data.users.indexOf(old), changed);
        }
        publish(new UserProfileUpdatedEvent(new HostUser(changed)));
    }

    private void addToDefaultScreen(String fieldId, ApplicationUser user) throws Refusal
    {
        requireAdministrator(user);
        if (customFields().stream().noneMatch(f -> f.getId().equals(fieldId)))
        {
            throw new Refusal(404, "No field with id " + fieldId, null);
        }
        component(FieldScreenManager.class).getFieldScreens().iterator().next().getTabs().get(0).addFieldScreenLayoutItem(fieldId);
    }

    private static void requireAdministrator(ApplicationUser user) throws Refusal
    {
        if (!HostData.get().hasGlobalPermission(user.getUsername(), "ADMINISTER"))
        {
            throw new Refusal(403, "You must be a host administrator.", null);
        }
    }

    // ---- menus

    /** A menu section's links as the host's header drop-downs load them, its link factories' links included. */
    private static List<Map<String, Object>> menu(String section, HttpServletRequest request, ApplicationUser user)
    {
        List<Map<String, Object>> links = new ArrayList<>();
        for (SimpleLink link : component(SimpleLinkManager.class).getLinksForSection(section, user, new JiraHelper(request)))
        {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("id", link.getId());
            entry.put("label", link.getLabel());
            entry.put("url", link.getUrl());
            links.add(entry);
        }
        return links;
    }

    // ---- plumbing

    private static void publish(Object event)
    {
        component(EventPublisher.class).publish(event);
    }

    private static <T> T component(Class<T> type)
    {
        return ComponentAccessor.getComponent(type);
    }

    private static JsonNode read(HttpServletRequest request) throws IOException, Refusal
    {
        JsonNode body = request.getContentLength() == 0 ? null : JSON.readTree(request.getInputStream());
        if (body == null || !body.isObject())
        {
            throw new Refusal(400, "The body must be a JSON object.", null);
        }
        return body;
    }

    private static void answer(HttpServletResponse response, int status, Object body) throws IOException
    {
        response.setStatus(status);
        response.setContentType("application/json;charset=UTF-8");
        JSON.writeValue(response.getWriter(), body);
    }

    private static final class Holder extends HashMap<String, Object> implements FieldValuesHolder
    {
    }

    private static final class Refusal extends Exception
    {
        final int status;
        final String field;

        Refusal(int status, String message, String field)
        {
            super(message);
            this.status = status;
            this.field = field;
        }
    }
}
