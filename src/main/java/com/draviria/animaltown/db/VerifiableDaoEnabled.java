/*
 * Subclasses supply getMD5HashString. isVerified appends the salt, hashes the result and compares
 * it with the md5_hash column that ORMLite fills, ignoring case and the spaces around the stored
 * value.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.draviria.acore.EventLogger;
import com.draviria.animaltown.db.support.Verifiable;
import com.draviria.backend.Utility;

import java.security.NoSuchAlgorithmException;

/**
 * Base of the market rows that are checked when read (AssetHelper.verify). Each row carries the
 * MD5 of its getMD5HashString text plus a fixed salt, as the server computed it; a row whose
 * stored hash does not match the recomputed one is not verified, and a row without a stored hash
 * is not verified either.
 */
public abstract class VerifiableDaoEnabled<T, ID> extends BaseDaoEnabled<T, ID> implements Verifiable {

	/**
	 * Appended after the field text; any other value makes every stored row fail the check.
	 */
	private static final String HASH_SALT = "###kiwigame";

	@DatabaseField(columnName = "md5_hash")
	private String md5Hash;

	/**
	 * The fields of the row joined as text, in the order the server hashed them.
	 */
	public abstract String getMD5HashString();

	@Override
	public boolean isVerified() {
		if (md5Hash == null) {
			return false;
		}
		String expectedHash = md5(getMD5HashString() + HASH_SALT);
		// A null from md5 counts as unverified, so without MD5 every row is rejected instead of
		// throwing.
		return expectedHash != null && expectedHash.equalsIgnoreCase(md5Hash.trim());
	}

	/**
	 * Lower-case hex MD5 of the text, or null when MD5 is not available.
	 */
	public static String md5(String text) {
		try {
			return Utility.getMD5(text);
		} catch (NoSuchAlgorithmException e) {
			EventLogger.DATABASE.error("MD5 is not available", e);
			return null;
		}
	}
}
