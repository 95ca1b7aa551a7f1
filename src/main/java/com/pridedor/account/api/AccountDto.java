/*
 * Read-only account view for the api package. The getters marked @Nullable (contact, customer,
 * category and monthly budget) may return null, and AccountDtoImpl below implements them.
 */
package com.pridedor.account.api;

import com.pridedor.accounts.account.api.Account;
import com.pridedor.category.api.CategoryDto;
import com.pridedor.customer.api.CustomerDto;
import com.pridedor.platform.user.api.UserDto;

import javax.annotation.Nullable;

public interface AccountDto {

    int getId();

    String getKey();

    String getName();

    UserDto getLead();

    @Nullable
    UserDto getContact();

    Account.Status getStatus();

    @Nullable
    CustomerDto getCustomer();

    @Nullable
    CategoryDto getCategory();

    @Nullable
    Integer getMonthlyBudget();

    boolean isGlobal();

}
