/*
 * A Target subtype created only through its Builder, which starts from an existing Target and
 * returns a Budget.
 */
package com.pridedor.accounts.budget.api;

import com.pridedor.accounts.target.api.Target;

public class Budget extends Target {

	private Budget(Budget.Builder builder) {
		super(builder);
	}

	public static class Builder extends Target.Builder {

		public Builder(Target target) {
			super(target);
		}

		@Override
		public Budget build() {
			return new Budget(this);
		}
	}

}
