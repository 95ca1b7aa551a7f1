/*
 * Immutable value holder behind AccountDto. The constructor stores ten values and each getter
 * returns one of them unchanged. AccountDtoBuilder.from fills it from an Account after converting
 * the users, customer and category to their DTO forms. Equality, hash code and toString all cover
 * the same ten fields, so two instances built from identical inputs compare equal and land in the
 * same hash bucket.
 */
package com.pridedor.account.api;

import com.pridedor.accounts.account.api.Account;
import com.pridedor.category.api.CategoryDto;
import com.pridedor.customer.api.CustomerDto;
import com.pridedor.platform.user.api.UserDto;

import java.util.Objects;

import javax.annotation.Nullable;

public class AccountDtoImpl implements AccountDto {

    private final int id;

    private final String key;

    private final String name;

    private final UserDto tempoLead;

    private final UserDto tempoContact;

    private final Account.Status status;

    private final CustomerDto customer;

    private final CategoryDto category;

    private final Integer monthlyBudget;

    private final boolean global;

    /**
     * Assigns every argument as given, with no null checks. Nullable arguments stay null, and the
     * referenced DTO objects are shared with the caller.
     */
    public AccountDtoImpl(
            final int id,
            final String key,
            final String name,
            final UserDto tempoLead,
            final UserDto tempoContact,
            final Account.Status status,
            final CustomerDto customer,
            final CategoryDto category,
            final Integer monthlyBudget,
            final boolean global) {

        this.id = id;
        this.key = key;
        this.name = name;
        this.tempoLead = tempoLead;
        this.tempoContact = tempoContact;
        this.status = status;
        this.customer = customer;
        this.category = category;
        this.monthlyBudget = monthlyBudget;
        this.global = global;
    }

    @Override
    public int getId() {
        return this.id;
    }

    @Override
    public String getKey() {
        return this.key;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public UserDto getLead() {
        return this.tempoLead;
    }

    @Override
    @Nullable
    public UserDto getContact() {
        return this.tempoContact;
    }

    @Override
    public Account.Status getStatus() {
        return this.status;
    }

    @Override
    @Nullable
    public CustomerDto getCustomer() {
        return this.customer;
    }

    @Override
    @Nullable
    public CategoryDto getCategory() {
        return this.category;
    }

    @Override
    @Nullable
    public Integer getMonthlyBudget() {
        return this.monthlyBudget;
    }

    @Override
    public boolean isGlobal() {
        return this.global;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // instanceof also admits subclasses of AccountDtoImpl, which are then judged by these
        // fields alone.
        if (!(o instanceof AccountDtoImpl)) return false;
        final AccountDtoImpl that = (AccountDtoImpl) o;
        // Objects.equals boxes the int id and the boolean global before comparing, and treats two
        // nulls as equal. A missing contact, customer, category or budget on both sides therefore
        // still matches.
        return Objects.equals(this.id, that.id) &&
                Objects.equals(this.key, that.key) &&
                Objects.equals(this.name, that.name) &&
                Objects.equals(this.tempoLead, that.tempoLead) &&
                Objects.equals(this.tempoContact, that.tempoContact) &&
                Objects.equals(this.status, that.status) &&
                Objects.equals(this.customer, that.customer) &&
                Objects.equals(this.category, that.category) &&
                Objects.equals(this.monthlyBudget, that.monthlyBudget) &&
                Objects.equals(this.global, that.global);
    }

    @Override
    public int hashCode() {
        // Hashes the same ten fields that equals compares, so equal instances always get equal
        // hash codes.
        return Objects.hash(this.id, this.key, this.name, this.tempoLead, this.tempoContact, this.status, this.customer, this.category, this.monthlyBudget, this.global);
    }

    @Override
    public String toString() {
        // Nested DTOs print through their own toString, and a null field prints as the text null.
        return "AccountDtoImpl{" +
                "id=" + this.id +
                ", key=" + this.key +
                ", name=" + this.name +
                ", tempoLead=" + this.tempoLead +
                ", tempoContact=" + this.tempoContact +
                ", status=" + this.status +
                ", customer=" + this.customer +
                ", category=" + this.category +
                ", monthlyBudget=" + this.monthlyBudget +
                ", global=" + this.global +
                "}";
    }
}
