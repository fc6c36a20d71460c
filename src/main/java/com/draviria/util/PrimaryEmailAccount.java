/*
 * Returns the first account name that matches the platform's e-mail pattern, looking at
 * Google-type accounts first and then at all accounts.
 */
package com.draviria.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Patterns;

/**
 * Finds the e-mail address of the device's primary account: the first Google account whose name is
 * an e-mail address, else the first account of any type that is one. Needs GET_ACCOUNTS; without
 * it, or with no such account, the answer is null.
 */
public class PrimaryEmailAccount {

	private static final String GOOGLE_ACCOUNT_TYPE = "com.google";

	public static String getPrimaryEmailAccount(Context context) {
		try {
			AccountManager accountManager = AccountManager.get(context);
			// Google accounts are scanned first, so their address wins even when an account of
			// another type is listed before them.
			String email = findEmail(accountManager.getAccountsByType(GOOGLE_ACCOUNT_TYPE));
			if (email == null) {
				email = findEmail(accountManager.getAccounts());
			}
			return email;
		} catch (SecurityException e) {
			return null;
		}
	}

	private static String findEmail(Account[] accounts) {
		if (accounts == null) {
			return null;
		}
		for (Account account : accounts) {
			// Names that fail Patterns.EMAIL_ADDRESS, such as plain user names, are skipped; the
			// first one that passes is returned.
			if (account.name != null && Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
				return account.name;
			}
		}
		return null;
	}
}
