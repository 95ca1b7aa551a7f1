/*
 * Holds the error message keys used across the accounts code as string constants, grouped by
 * subject: permissions, accounts, custom field values, issues, categories, category types,
 * customers, leads, links, projects, search and targets. Fields in an interface are implicitly
 * public static final. As compile-time constants, their values are copied into the classes that
 * use them, so a changed value takes effect there only after those classes are recompiled. Each
 * value is a key in the same tempo-accounts namespace as the key the status JQL function passes to
 * getText, not message text itself.
 */
package com.pridedor.accounts.error;

public interface AccountErrorKeys {

    /**
     * The four permission keys share the error.permission segment and differ only by which
     * permission is missing.
     */
    String ERROR_NO_MANAGE_ACCOUNT_PERMISSION = "tempo-accounts.error.permission.noManageAccountsPermission";
    String ERROR_NO_BROWSE_PERMISSION = "tempo-accounts.error.permission.noBrowseAccountPermission";
    String ERROR_NO_BROWSE_PROJECT_PERMISSION = "tempo-accounts.error.permission.noBrowseProjectPermission";
    String ERROR_NO_VIEW_ACCOUNTS_PERMISSION = "tempo-accounts.error.permission.noViewAccountsPermission";

    /**
     * Account keys mostly sit under error.account, but the scope key below uses error.link.scope
     * and the delete keys use error.delete.account.
     */
    String ERROR_ACCOUNT_GLOBAL_HAS_NO_PROJECT_LINKS = "tempo-accounts.error.account.global.has.no.project.links";
    String ERROR_ACCOUNT_INVALID = "tempo-accounts.error.account.invalid";
    String ERROR_ACCOUNT_NAME_INVALID = "tempo-accounts.error.account.name.invalid";
    String ERROR_ACCOUNT_KEY_ALREADY_EXISTS = "tempo-accounts.error.account.key.alreadyexists";
    String ERROR_ACCOUNT_KEY_DUPLICATE = "tempo-accounts.error.account.key.duplicate";
    String ERROR_ACCOUNT_KEY_BLANK = "tempo-accounts.error.account.key.blank";
    String ERROR_ACCOUNT_NAME_BLANK = "tempo-accounts.error.account.name.blank";
    String ERROR_ACCOUNT_SEARCH_BLANK = "tempo-accounts.error.account.search.blank";
    String ERROR_ACCOUNT_LEAD_BLANK = "tempo-accounts.error.account.lead.blank";
    String ERROR_ACCOUNT_STATUS_INVALID = "tempo-accounts.error.account.status.invalid";
    String ERROR_ACCOUNT_MONTHLY_BUDGET_INVALID = "tempo-accounts.error.account.monthlybudget.invalid";
    String ERROR_ACCOUNT_KEY_INVALID = "tempo-accounts.error.account.key.invalid";
    /**
     * The ILLEGAL constant maps to the key ending in wrong.format, unlike the INVALID one above
     * it.
     */
    String ERROR_ACCOUNT_KEY_ILLEGAL = "tempo-accounts.error.account.key.wrong.format";
    /**
     * This shares its key string with ERROR_ACCOUNT_INVALID, so both constants produce the same
     * message.
     */
    String ERROR_ACCOUNT_ID_INVALID = "tempo-accounts.error.account.invalid";
    String ERROR_ACCOUNT_DELETE_ISSUE_FOUND = "tempo-accounts.error.delete.account.issue";
    String ERROR_ACCOUNT_DELETE_LINK_FOUND = "tempo-accounts.error.delete.account.link";
    String ERROR_ACCOUNT_ID_NOT_FOUND = "tempo-accounts.error.account.id.notfound";
    String ERROR_ACCOUNT_SCOPE_INVALID = "tempo-accounts.error.link.scope.invalid";
    String ERROR_ACCOUNT_NOT_FOUND = "tempo-accounts.error.account.notfound";

    String ERROR_CUSTOM_FIELD_VALUE_NAN = "tempo-accounts.error.customfield.value.nan";
    String ERROR_CUSTOM_FIELD_NULL = "tempo-accounts.error.customfield.null";

    String ERROR_ISSUE_KEY_BLANK = "tempo-accounts.error.issue.key.blank";
    String ERROR_ISSUE_NOT_FOUND = "tempo-accounts.error.issue.notfound";

    String ERROR_CATEGORY_INVALID = "tempo-accounts.error.category.invalid";
    String ERROR_CATEGORY_IN_USE = "tempo-accounts.error.category.in.use";
    String ERROR_CATEGORY_KEY_BLANK = "tempo-accounts.error.category.key.blank";
    String ERROR_CATEGORY_KEY_INVALID = "tempo-accounts.error.category.key.invalid";
    String ERROR_CATEGORY_KEY_DUPLICATE = "tempo-accounts.error.category.key.duplicate";
    String ERROR_CATEGORY_NAME_BLANK = "tempo-accounts.error.category.name.blank";

    String ERROR_CATEGORY_TYPE_INVALID = "tempo-accounts.error.category.type.invalid";
    String ERROR_CATEGORY_TYPE_NOT_FOUND = "tempo-accounts.error.category.type.notfound";

    String ERROR_CUSTOMER_INVALID = "tempo-accounts.error.customer.invalid";
    String ERROR_CUSTOMER_IN_USE = "tempo-accounts.error.customer.in.use";
    String ERROR_CUSTOMER_KEY_BLANK = "tempo-accounts.error.customer.key.blank";
    String ERROR_CUSTOMER_KEY_INVALID = "tempo-accounts.error.customer.key.invalid";
    String ERROR_CUSTOMER_KEY_DUPLICATE = "tempo-accounts.error.customer.key.duplicate";
    String ERROR_CUSTOMER_NAME_BLANK = "tempo-accounts.error.customer.name.blank";

    String ERROR_LEAD_INVALID = "tempo-accounts.error.lead.invalid";
    String ERROR_LEAD_INVALID_USER = "tempo-accounts.error.lead.invalid.user";

    /**
     * One key covers both the unknown and the global case, so a message built from it cannot tell
     * them apart.
     */
    String ERROR_LINK_ACCOUNT_UNKNOWN_OR_GLOBAL = "tempo-accounts.error.link.account.unknown.or.global";
    String ERROR_LINK_BLANK = "tempo-accounts.error.link.blank";
    String ERROR_LINK_DEFAULT_NOTFOUND = "tempo-accounts.error.link.default.notfound";
    String ERROR_LINK_DELETE = "tempo-accounts.error.link.delete";
    String ERROR_LINK_NOTFOUND = "tempo-accounts.error.link.notfound";

    String ERROR_CATEGORY_NAME_INCONSISTENT = "tempo-accounts.error.category.name.inconsistent";
    String ERROR_CUSTOMER_NAME_INCONSISTENT = "tempo-accounts.error.customer.name.inconsistent";

    /**
     * This key lives under tempo-accounts.import.error, while every other key here starts with
     * tempo-accounts.error.
     */
    String ERROR_PROJECT_KEY_INVALID = "tempo-accounts.import.error.projectkey.invalid";
    String ERROR_PROJECT_NOT_FOUND = "tempo-accounts.error.project.notfound";

    String ERROR_SEARCH_INVALID_FIELD_NAME = "tempo-accounts.error.search.invalid.field.name";
    String ERROR_SEARCH_FIELD_VALUE_NOT_NUMBER = "tempo-accounts.error.search.field.not.number";

    /**
     * The target constants map to keys under error.budget, so the constant names and the key text
     * use different words.
     */
    String ERROR_TARGET_INVALID = "tempo-accounts.error.budget.invalid";
    String ERROR_TARGET_NOT_FOUND = "tempo-accounts.error.budget.notfound";
    String ERROR_TARGET_SCOPE_INVALID = "tempo-accounts.error.budget.invalid.scope";
    String ERROR_TARGET_SCOPE_DUPLICATE = "tempo-accounts.error.budget.duplicate.scope";
    String ERROR_TARGET_TYPE_INVALID = "tempo-accounts.error.budget.invalid.type";

}
