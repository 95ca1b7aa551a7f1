/*
 * Serves the page for one account, found by id or key. doExecute runs the base action's checks and
 * refuses users without browse permission on the account. It moves a configuration request from a
 * user without manage permission to the overview section, then fills a missing section and tab
 * from the first links the view helper offers. It then requires the web resource context for that
 * section and tab, gathers the links the user may see and records the account in the user's
 * history. getAccount loads and caches the account every other step reads, and getPanelSectionHtml
 * renders with the section, tab and links doExecute settled.
 */
package com.pridedor.accounts.account.view;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.plugin.webfragment.model.SimpleLink;
import com.atlassian.webresource.api.assembler.PageBuilderService;
import com.google.common.collect.Lists;
import com.pridedor.accounts.account.api.Account;
import com.pridedor.accounts.account.api.AccountService;
import com.pridedor.accounts.customfield.api.AccountsCustomFieldService;
import com.pridedor.accounts.history.api.AccountHistoryService;
import com.pridedor.accounts.link.api.AccountLink;
import com.pridedor.accounts.link.rest.AccountLinkBean;
import com.pridedor.accounts.permission.api.AccountsAccessManager;
import com.pridedor.core.license.api.TempoCoreLicenseService;
import com.pridedor.core.permission.api.TempoAccessService;
import com.pridedor.core.permission.api.TempoPermissionManager;
import com.pridedor.platform.api.project.ProjectRepository;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.api.user.UserAuthenticationContext;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class AccountView extends AccountsWebActionSupport
{
    private final AccountsViewHelper accountsViewHelper;
    private final PageBuilderService pageBuilderService;
    private final AccountHistoryService accountHistoryService;
    private final AccountsCustomFieldService accountsCustomFieldService;
    private final AccountsAccessManager accountsAccessManager;
    private final ProjectRepository projectRepository;
    /**
     * Lookup identifiers used by getAccount; when both are set, id wins and key is ignored.
     */
    private Integer id = null;
    private String key = null;
    private String tab;
    private String section;
    /**
     * Cache filled by getAccount on the first successful lookup; stays null while nothing is
     * found.
     */
    private Account account;
    /**
     * Starts empty in the constructor and is filled by doExecute with the links the user may
     * browse; getLinks and getPanelSectionHtml read it.
     */
    private Collection<AccountLinkBean> links;
    private static final String ACCOUNT_MANAGER = "tempo.account.manager";

    public AccountView(AccountService accountService,
                       AccountsViewHelper accountsViewHelper,
                       PageBuilderService pageBuilderService,
                       AccountHistoryService accountHistoryService,
                       AccountsAccessManager accountsAccessManager,
                       AccountsCustomFieldService accountsCustomFieldService,
                       TempoCoreLicenseService tempoCoreLicenseService,
                       TempoPermissionManager tempoPermissionManager,
                       UserAuthenticationContext authenticationContext,
                       ProjectRepository projectRepository,
                       TempoAccessService tempoAccessService)
    {
        super(tempoCoreLicenseService, tempoAccessService, tempoPermissionManager, accountService, authenticationContext);
        this.accountsViewHelper = accountsViewHelper;
        this.pageBuilderService = pageBuilderService;
        this.accountHistoryService = accountHistoryService;
        this.accountsCustomFieldService = accountsCustomFieldService;
        this.accountsAccessManager = accountsAccessManager;
        this.projectRepository = projectRepository;
        // Required at construction, so the general account view resources are requested for every
        // outcome, including permission violations; the section- and tab-specific context is added
        // later in doExecute.
        this.pageBuilderService.assembler().resources().requireContext("account.view");
        this.links = Lists.newArrayList();
    }

    @Override
    protected String doExecute() throws Exception
    {
        // check any required data
        String success = super.doExecute();
        if (!"success".equals(success))
        {
            // Any result from the base checks other than success is passed back untouched, before
            // the account is looked up.
            return success;
        }
        final TempoUser loggedInTempoUser = getLoggedInTempoUser();
        // check if the user has permission to browse the account
        if (!accountsAccessManager.hasBrowseAccountPermission(loggedInTempoUser, getAccount()))
        {
            return "permissionviolation";
        }

        // make sure only the user with permissions get to see the configuration screen
        if (ShowAccountSectionCondition.CONFIGURATION.equals(section) && !accountsAccessManager.hasManageAccountPermission(loggedInTempoUser, getAccount()))
        {
            // Section and tab are replaced together, so a configuration tab named in the request
            // is not kept under the overview section.
            section = OVERVIEW;
            tab = SUMMARY;
        }

        if (StringUtils.isBlank(section))
        {
            Iterator<SimpleLink> sectionIterator = getAccountSections().iterator();
            // With no section given, the title of the first section link for this account is used;
            // an empty list falls back to OVERVIEW.
            section = sectionIterator.hasNext() ? sectionIterator.next().getTitle() : OVERVIEW;
        }

        if (StringUtils.isBlank(tab))
        {
            Iterator<SimpleLink> tabIterator = getAccountTabs().iterator();
            // Must come after the section default, because getAccountTabs lists tabs for the
            // current section field; an empty list falls back to SUMMARY.
            tab = tabIterator.hasNext() ? tabIterator.next().getTitle() : SUMMARY;
        }

        // require the js context related to the particular tab
        if (!StringUtils.isBlank(section))
        {
            // For example, section configuration and tab details require
            // tempo.accounts.view.configuration.details; the tab-only form below applies when the
            // section is still blank after the defaults.
            pageBuilderService.assembler().resources().requireContext("tempo.accounts.view." + section + "." + tab);
        }
        else
        {
            pageBuilderService.assembler().resources().requireContext("tempo.accounts.view." + tab);
        }

        // required to provide links for all panels on the left side of the account view screen
        for (AccountLink link : getAccount().getLinks())
        {
            // we only consider links that the user has permissions to see
            if (isAccountLead() || accountsAccessManager.hasBrowseLinkPermission(loggedInTempoUser, link))
            {
                // Account leads get every link of the account, bypassing the per-link check that
                // applies to other users.
                links.add(new AccountLinkBean(link, projectRepository, tempoPermissionManager, loggedInTempoUser));
            }
        }

        // store the viewed account in the account history
        accountHistoryService.storeAccount(getLoggedInTempoUser(), getAccount());
        // Only reached after every check has passed, so denied requests leave the history
        // unchanged.
        return "success";
    }

    public String getPanelSectionHtml()
    {
        // Uses the section, tab and links settled by doExecute, and passes a manage-permission
        // result computed afresh on each call.
        return accountsViewHelper.getAccountPanel(
                section,
                tab,
                getAccount(),
                getLinks(),
                accountsAccessManager.hasManageAccountPermission(getLoggedInTempoUser(), getAccount())
        );
    }

    public List<SimpleLink> getAccountTabs()
    {
        return accountsViewHelper.getAccountTabs(section, getAccount());
    }

    public List<SimpleLink> getAccountSections()
    {
        return accountsViewHelper.getAccountSections(ACCOUNT_MANAGER, getAccount());
    }

    public String getCustomFieldName()
    {
        return accountsCustomFieldService.getAccountCustomFieldSearchName().get();
    }

    /**
     * @return Returns account instance if there is one with the set id or key.
     */
    public Account getAccount()
    {
        if (account != null)
        {
            return account;
        }

        ServiceOutcome<Account> result = null;

        // id is tried first; key is used only when id is null.
        if (getId() != null)
        {
            result = accountService.getAccountById(getId());
        }
        else if (getKey() != null)
        {
            result = accountService.getAccountByKey(getKey());
        }

        if (result == null)
        {
            account = null;
        }
        else if (result.isValid())
        {
            // Only a valid outcome is cached; an invalid one leaves account null, so every later
            // call repeats the service lookup.
            account = result.getReturnedValue();
        }

        return account;
    }

    public boolean isAccountLead()
    {
        return super.isAccountLead(getAccount());
    }

    public Integer getId()
    {
        return id;
    }

    public void setId(Integer id)
    {
        this.id = id;
    }

    public String getKey()
    {
        return key;
    }

    public void setKey(String key)
    {
        this.key = key;
    }

    public String getTab()
    {
        return tab;
    }

    public void setTab(String tab)
    {
        this.tab = tab;
    }

    public String getSection()
    {
        return section;
    }

    public void setSection(String section)
    {
        this.section = section;
    }

    public Collection<AccountLinkBean> getLinks()
    {
        // Returns the live collection built by doExecute; it is empty before doExecute has run.
        return links;
    }
}
