/*
 * Converts an Account into an AccountDto by copying its own fields and handing the lead, contact,
 * customer and category to their builders, so the nested objects also become DTOs.
 */
package com.pridedor.account.api;

import com.pridedor.accounts.account.api.Account;
import com.pridedor.category.api.CategoryDtoBuilder;
import com.pridedor.customer.api.CustomerDtoBuilder;
import com.pridedor.platform.user.api.TempoUserDtoBuilder;

public final class AccountDtoBuilder {

  public static AccountDto from(Account account) {
    // A null account gives a null DTO, so callers need not check before converting.
    if (account == null) {
      return null;
    }
    // Arguments are positional, so their order must match the AccountDtoImpl constructor; a
    // missing customer or category arrives as null.
    return new AccountDtoImpl(
        account.getId(),
        account.getKey(),
        account.getName(),
        TempoUserDtoBuilder.from(account.getTempoLead()),
        TempoUserDtoBuilder.from(account.getTempoContact()),
        account.getStatus(),
        CustomerDtoBuilder.from(account.getCustomer()),
        CategoryDtoBuilder.from(account.getCategory()),
        account.getMonthlyBudget(),
        account.isGlobal()
    );
  }

}
