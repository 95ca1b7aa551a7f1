/*
 * Turns account search parameters into a TranslatedAccountSearch result.
 */
package com.pridedor.accounts.search.api;

public interface AccountSearchTranslator
{
    TranslatedAccountSearch translate(AccountSearchParams searchParams);
}
