/*
 * Converts an Account into an AccountDtoImpl for the api package, mapping the users, customer and
 * category through their own DTO builders.
 */
package com.pridedor.accounts.account.api;

import com.pridedor.account.api.AccountDto;
import com.pridedor.account.api.AccountDtoImpl;
import com.pridedor.accounts.attributes.api.CategoryDtoBuilder;
import com.pridedor.accounts.attributes.api.CustomerDtoBuilder;
import com.pridedor.platform.api.user.UserDtoBuilder;

import javax.annotation.Nullable;

public final class AccountDtoBuilder {

    @Nullable
    public static AccountDto from(@Nullable final Account account) {
        // A null account gives null. Otherwise getCustomer and getCategory each run a service
        // lookup here, and an unset status arrives as OPEN.
        return account == null ? null : new AccountDtoImpl(
                account.getId(),
                account.getKey(),
                account.getName(),
                UserDtoBuilder.from(account.getTempoLead()),
                UserDtoBuilder.from(account.getTempoContact()),
                account.getStatus(),
                CustomerDtoBuilder.from(account.getCustomer()),
                CategoryDtoBuilder.from(account.getCategory()),
                account.getMonthlyBudget(),
                account.isGlobal()
        );
    }

}
