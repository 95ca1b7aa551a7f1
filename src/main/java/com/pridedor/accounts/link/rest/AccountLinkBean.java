/*
 * Carries one account link as a JSON/XML body for the REST layer, filled either by binding a
 * request or by copying an AccountLink. For project-scoped links the constructor taking a
 * ProjectRepository looks the project up and checks whether the user may browse it. Only then does
 * it expose the project key and name; otherwise name falls back to the scope number as text and
 * key stays null. Other constructors and factories cover callers that already hold the project,
 * non-project scopes, picker entries and id overrides.
 */
package com.pridedor.accounts.link.rest;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.permission.ProjectPermissions;
import com.pridedor.accounts.link.api.AccountLink;
import com.pridedor.core.permission.api.TempoPermissionManager;
import com.pridedor.platform.api.project.ProjectRepository;
import com.pridedor.platform.api.project.TempoProject;
import com.pridedor.platform.api.user.TempoUser;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Every field is written as an attribute of a "link" element, and unknown JSON properties are
 * ignored rather than failing the bind.
 */
@XmlRootElement(name = "link")
@JsonIgnoreProperties(ignoreUnknown = true)
public class AccountLinkBean
{
    @XmlAttribute private int id;
    @XmlAttribute private AccountLink.ScopeType scopeType;
    /**
     * For PROJECT scope this holds the project id, which the first constructor passes to
     * projectRepository.getProject.
     */
    @XmlAttribute private long scope;
    @XmlAttribute private int accountId;
    /**
     * key and name are derived for output only; BEAN_TO_LINK in LinkResource never reads them back
     * into a domain link.
     */
    @XmlAttribute private String key;
    @XmlAttribute private String name;
    @XmlAttribute private AccountLink.LinkType linkType;
    @XmlAttribute private boolean defaultAccount;

    /**
     * JAXB needs a no-argument constructor to unmarshal, and the static factories below also start
     * from it.
     */
    @SuppressWarnings("unused")
    private AccountLinkBean()
    {}

    /**
     * Copies the link fields, then resolves key and name only for PROJECT scope; other scope types
     * leave both null.
     */
    public AccountLinkBean(AccountLink link, ProjectRepository projectRepository,
            TempoPermissionManager tempoPermissionManager, TempoUser user)
    {
        this.id = link.getId();
        this.scopeType = link.getScopeType();
        this.scope = link.getScope();
        this.accountId = link.getAccountId();
        this.linkType = link.getLinkType();
        this.defaultAccount = link.isDefaultAccount();
        // Calling equals on the constant keeps a null scopeType from throwing; it simply skips the
        // project lookup.
        if (AccountLink.ScopeType.PROJECT.equals(this.scopeType)) {
            ServiceOutcome<TempoProject> result = projectRepository.getProject(link.getScope());
            // A failed lookup and a denied BROWSE_PROJECTS check are treated alike, so a hidden
            // project and a missing one look the same to the caller.
            if (result.isValid() && tempoPermissionManager.hasUserProjectPermission(
                    ProjectPermissions.BROWSE_PROJECTS.permissionKey(), result.get(), user)) {
                this.key = result.get().getKey();
                this.name = result.get().getName();
            } else {
                // For example, a link with scope 10000 that the user cannot browse gets name
                // "10000" and a null key.
                this.name = String.valueOf(link.getScope());
            }
        }
    }
    
    /**
     * The caller supplies the project and the permission result; scopeType is not checked, and
     * project is dereferenced whenever hasBrowsePermission is true.
     */
    public AccountLinkBean(AccountLink link, TempoProject project, boolean hasBrowsePermission)
    {
        this.id = link.getId();
        this.scopeType = link.getScopeType();
        this.scope = link.getScope();
        this.accountId = link.getAccountId();
        this.linkType = link.getLinkType();
        this.defaultAccount = link.isDefaultAccount();
        if (hasBrowsePermission) {
            this.key = project.getKey();
            this.name = project.getName();
        } else {
            this.name = String.valueOf(link.getScope());
        }
    }

    /**
     * key and name stay null, matching what the first constructor produces for non-project scopes.
     */
    public static AccountLinkBean fromNonProjectScope(AccountLink link)
    {
        AccountLinkBean bean = new AccountLinkBean();
        bean.id = link.getId();
        bean.scopeType = link.getScopeType();
        bean.scope = link.getScope();
        bean.accountId = link.getAccountId();
        bean.linkType = link.getLinkType();
        bean.defaultAccount = link.isDefaultAccount();
        return bean;
    }

    public static AccountLinkBean fromProjectScope(AccountLink link, TempoProject project)
    {
        AccountLinkBean bean = new AccountLinkBean();
        bean.id = link.getId();
        bean.scopeType = link.getScopeType();
        bean.scope = link.getScope();
        bean.accountId = link.getAccountId();
        bean.linkType = link.getLinkType();
        bean.defaultAccount = link.isDefaultAccount();
        // A null project stands for "not visible", giving the same fallback as a denied
        // permission.
        if (project != null) {
            bean.key = project.getKey();
            bean.name = project.getName();
        } else {
            bean.name = String.valueOf(link.getScope());
        }
        return bean;
    }

    /**
     * Used for picker entries, so id and accountId stay 0 and defaultAccount stays false.
     */
    public AccountLinkBean(AccountLink.ScopeType scopeType, long scope, String name, AccountLink.LinkType linkType)
    {
        this.scopeType = scopeType;
        this.scope = scope;
        this.name = name;
        this.linkType = linkType;
    }

    /**
     * Copies every field but replaces the id; updateLink uses it so the id in the path wins over
     * any id in the body.
     */
    public AccountLinkBean(AccountLinkBean linkBean, int id)
    {
        this.id = id;
        this.scopeType = linkBean.getScopeType();
        this.scope = linkBean.getScope();
        this.accountId = linkBean.getAccountId();
        this.key = linkBean.getKey();
        this.name = linkBean.getName();
        this.linkType = linkBean.getLinkType();
        this.defaultAccount = linkBean.defaultAccount;
    }

    public int getId()
    {
        return id;
    }

    public AccountLink.ScopeType getScopeType()
    {
        return scopeType;
    }
    
    /**
     * The only setter; every other field is fixed once the bean is built or bound.
     */
    public void setScopeType(AccountLink.ScopeType scopeType)
    {
        this.scopeType = scopeType;
    }

    public long getScope()
    {
        return scope;
    }

    public int getAccountId()
    {
        return accountId;
    }

    public String getKey()
    {
        return key;
    }

    public String getName()
    {
        return name;
    }

    public AccountLink.LinkType getLinkType()
    {
        return linkType;
    }

    public boolean isDefaultAccount()
    {
        return defaultAccount;
    }
}
