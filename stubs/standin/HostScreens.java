/*
 * Part of the host stand-in (stubs/): the host's screens. The host has one default screen (one tab) serving every
 * operation of every issue type of every project; the fields put on it are kept in the host database (table
 * HOST_SCREEN_FIELD). Not the real host API.
 */
package standin;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.screen.FieldScreen;
import com.atlassian.jira.issue.fields.screen.FieldScreenLayoutItem;
import com.atlassian.jira.issue.fields.screen.FieldScreenManager;
import com.atlassian.jira.issue.fields.screen.FieldScreenScheme;
import com.atlassian.jira.issue.fields.screen.FieldScreenSchemeItem;
import com.atlassian.jira.issue.fields.screen.FieldScreenSchemeManager;
import com.atlassian.jira.issue.fields.screen.FieldScreenTab;
import com.atlassian.jira.issue.fields.screen.issuetype.IssueTypeScreenScheme;
import com.atlassian.jira.issue.fields.screen.issuetype.IssueTypeScreenSchemeEntity;
import com.atlassian.jira.issue.fields.screen.issuetype.IssueTypeScreenSchemeManager;
import com.atlassian.jira.issue.operation.IssueOperation;
import com.atlassian.jira.project.Project;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class HostScreens implements FieldScreenManager, FieldScreenSchemeManager, IssueTypeScreenSchemeManager
{
    private static final long DEFAULT_SCHEME_ID = 1L;

    private final Tab tab = new Tab();
    private final FieldScreen screen = new FieldScreen()
    {
        @Override
        public List<FieldScreenTab> getTabs()
        {
            return Collections.singletonList(tab);
        }
    };
    /** The default entry (no operation): the default screen. */
    private final FieldScreenSchemeItem defaultItem = new FieldScreenSchemeItem()
    {
        @Override
        public IssueOperation getIssueOperation()
        {
            return null;
        }

        @Override
        public FieldScreen getFieldScreen()
        {
            return screen;
        }
    };
    private final FieldScreenScheme scheme = new FieldScreenScheme()
    {
        @Override
        public Collection<FieldScreenSchemeItem> getFieldScreenSchemeItems()
        {
            return Collections.singletonList(defaultItem);
        }

        @Override
        public FieldScreenSchemeItem getFieldScreenSchemeItem(IssueOperation issueOperation)
        {
            return getFieldScreenSchemeItems().stream()
                    .filter(item -> Objects.equals(item.getIssueOperation(), issueOperation))
                    .findFirst().orElse(null);
        }
    };
    /** The default entry (no issue type): the default screen scheme. */
    private final IssueTypeScreenSchemeEntity defaultEntity = new IssueTypeScreenSchemeEntity()
    {
        @Override
        public String getIssueTypeId()
        {
            return null;
        }

        @Override
        public Long getFieldScreenSchemeId()
        {
            return DEFAULT_SCHEME_ID;
        }
    };
    private final IssueTypeScreenScheme issueTypeScheme = () -> Collections.singletonList(defaultEntity);

    public HostScreens() throws SQLException
    {
        HostDatabase.execute("CREATE TABLE IF NOT EXISTS HOST_SCREEN_FIELD (FIELD_ID VARCHAR(255) PRIMARY KEY, POSITION INT)");
    }

    @Override
    public Collection<FieldScreen> getFieldScreens()
    {
        return Collections.singletonList(screen);
    }

    @Override
    public FieldScreenScheme getFieldScreenScheme(Long id)
    {
        // Only the one built-in scheme id resolves here. Any other id, null included, gives null,
        // whereas Jira's manager looks up whichever schemes it has stored under that id.
        return Objects.equals(id, DEFAULT_SCHEME_ID) ? scheme : null;
    }

    @Override
    public IssueTypeScreenScheme getIssueTypeScreenScheme(Project project)
    {
        Objects.requireNonNull(project, "project");
        return issueTypeScheme;
    }

    /** The scheme of the entry for the issue's type, else of the default entry. */
    @Override
    public FieldScreenScheme getFieldScreenScheme(Issue issue)
    {
        String typeId = issue.getIssueType() == null ? null : issue.getIssueType().getId();
        IssueTypeScreenSchemeEntity entity = getIssueTypeScreenScheme(issue.getProjectObject()).getEntities().stream()
                .filter(e -> Objects.equals(e.getIssueTypeId(), typeId)).findFirst()
                .orElse(defaultEntity);
        return getFieldScreenScheme(entity.getFieldScreenSchemeId());
    }

    private static final class Tab implements FieldScreenTab
    {
        @Override
        public synchronized List<FieldScreenLayoutItem> getFieldScreenLayoutItems()
        {
            List<FieldScreenLayoutItem> items = new ArrayList<>();
            try (Connection connection = HostDatabase.getConnection();
                    Statement select = connection.createStatement();
                    ResultSet rows = select.executeQuery("SELECT FIELD_ID FROM HOST_SCREEN_FIELD ORDER BY POSITION"))
            {
                while (rows.next())
                {
                    String fieldId = rows.getString(1);
                    items.add(() -> fieldId);
                }
            }
            catch (SQLException e)
            {
                throw new IllegalStateException("Cannot read the fields of the default screen", e);
            }
            return items;
        }

        @Override
        public boolean isContainsField(String fieldId)
        {
            return getFieldScreenLayoutItems().stream().anyMatch(item -> item.getFieldId().equals(fieldId));
        }

        @Override
        public synchronized void addFieldScreenLayoutItem(String fieldId)
        {
            if (isContainsField(fieldId))
            {
                return;
            }
            try (Connection connection = HostDatabase.getConnection();
                    PreparedStatement insert = connection.prepareStatement(
                            "INSERT INTO HOST_SCREEN_FIELD (FIELD_ID, POSITION) SELECT ?, COALESCE(MAX(POSITION), 0) + 1 FROM HOST_SCREEN_FIELD"))
            {
                insert.setString(1, fieldId);
                insert.executeUpdate();
            }
            catch (SQLException e)
            {
                throw new IllegalStateException("Cannot put field " + fieldId + " on the default screen", e);
            }
        }
    }
}
