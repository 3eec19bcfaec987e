/*
 * Stores account and session data in a local SQLite database opened through DatabaseHelper. It
 * keeps accounts, their auth tokens and extras, SSO tokens, a key/value meta table and a history
 * of client app names. Every method is static and stands alone: it builds its own helper, opens
 * the database, and closes the cursor, database and helper in a finally block, so no connection
 * outlives a call. Every writer except recordHistory runs in a transaction that is marked
 * successful only as its last step, so an early return or an exception rolls the work back. Auth
 * tokens and extras hang off an accounts row by its _id, so addAccount must have run for a name
 * before setAuthToken or setUserData can store anything for it.
 */
package com.lenovo.lsf.lenovoid.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.lenovo.lsf.lenovoid.utility.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class DBDataStorage {

	 /**
	  * Projection for getUserData, which reads the value from index 1 of this array.
	  */
	 private static final String[] keyValueColumns = {"key", "value"};

	/**
	 * Maps a token to a user id in the meta table under the key "Userid#" plus the token,
	 * inserting or updating as needed. Any exception is printed and swallowed, so callers get no
	 * sign of failure.
	 */
	static void cacheUserId(Context context, String token, String userId) {
		LogUtil.d("DBDataStorage", "catcheUserId: key == "
				+ (token == null ? null : "***"));
		LogUtil.d("DBDataStorage", "catcheUserId: value == "
				+ userId);
		DatabaseHelper openHelper = null;
		SQLiteDatabase db = null;
		try {
			openHelper = new DatabaseHelper(context);
			db = openHelper.getWritableDatabase();
			// Everything up to setTransactionSuccessful, including the trim below, is rolled back
			// if any step throws.
			db.beginTransaction();

			// In LIKE, '_' matches any single character, so 'Userid_%' also counts the
			// "Userid#..." keys written below.
			long count = DatabaseUtils.longForQuery(db,
					"select count(*) from meta WHERE key like 'Userid_%'", null);
			// Once ten or more user ids are cached, drop the rows holding the same value
			if (count >= 10) {
				// Removes every cached token whose user id equals the new one, so one user id
				// keeps a single row. Example: with 10 rows where token A maps to "42", caching
				// token B for "42" deletes A's row and then inserts B's, leaving 10 rows.
				db.delete("meta", "key like 'Userid_%'  AND value=?",
						new String[] { userId });
			}

			// Used only as an existence check: null means no row has this exact key yet.
			String k = getMetaKey(db, "Userid#" + token);
			LogUtil.d("DBDataStorage", "k == " + k);
			if (k == null) {
				LogUtil.d("DBDataStorage", "k case 1");
				ContentValues content = new ContentValues();
				content.put("key", "Userid#" + token);
				content.put("value", userId);
				db.insert("meta", null, content);
			} else {
				LogUtil.d("DBDataStorage", "k case 2");
				ContentValues values = new ContentValues();
				values.put("value", userId);
				db.update("meta", values, "key = ?",
						new String[] { "Userid#"
								+ token });
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// endTransaction commits only if setTransactionSuccessful was reached; otherwise the
			// writes above are discarded.
			if (db != null) {
				db.endTransaction();
				db.close();
			}
			if (openHelper != null) {
				openHelper.close();
			}
		}

	}

	/**
	 * Reads the user id cached by cacheUserId for a token, or returns null if none is cached.
	 * There is no catch block, so a database error reaches the caller after the finally block has
	 * closed everything.
	 */
	static String getUserId(Context context, String token) {
		DatabaseHelper openHelper = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		String value = null;
		try {
			LogUtil.d("DBDataStorage", "HHHH getUserId token = "+ (token == null ? null : "***"));
			openHelper = new DatabaseHelper(context);
			db = openHelper.getReadableDatabase();
			cursor = db.query("meta", new String[] { "value" }, "key = ?",
					new String[] { "Userid#" + token },
					null, null, null);
			if (cursor != null) {
				if (cursor.moveToNext()) {
					value = cursor.getString(0);
					// The return inside try still runs the finally block, which logs this value
					// and closes the resources.
					return value;
				}
			}
		} finally {
			LogUtil.d("DBDataStorage", "HHHH getUserId value = "+ value);
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
			if (openHelper != null) {
				openHelper.close();
			}
		}
		return null;
	}

	/**
	 * Same insert-or-update flow as cacheUserId, but the key is "Location#" plus the token and the
	 * stored value is a location.
	 */
	static void cacheLocation(Context context, String token, String location) {
		LogUtil.d("DBDataStorage", "catcheLocation: key == "
				+ (token == null ? null : "***"));
		LogUtil.d("DBDataStorage", "catcheLocation: value == "
				+ location);
		DatabaseHelper openHelper = null;
		SQLiteDatabase db = null;
		try {
			openHelper = new DatabaseHelper(context);
			db = openHelper.getWritableDatabase();
			db.beginTransaction();
			
			// 'Location_%' matches the "Location#..." keys through the single-character '_'
			// wildcard.
			long count = DatabaseUtils.longForQuery(db,
					"select count(*) from meta WHERE key like 'Location_%'", null);
			// Once ten or more locations are cached, drop the rows holding the same value
			if (count >= 10) {
				db.delete("meta", "key like 'Location_%'  AND value=?",
						new String[] { location });
			}
			
			
			String k = getMetaKey(db, "Location#" + token);
			LogUtil.d("DBDataStorage", "k == " + k);
			if (k == null) {
				LogUtil.d("DBDataStorage", "k case 1");
				ContentValues content = new ContentValues();
				content.put("key", "Location#" + token);
				content.put("value", location);
				db.insert("meta", null, content);
			} else {
				LogUtil.d("DBDataStorage", "k case 2");
				ContentValues values = new ContentValues();
				values.put("value", location);
				db.update("meta", values, "key = ?",
						new String[] { "Location#"
								+ token });
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
			if (openHelper != null) {
				openHelper.close();
			}
		}
	}

	/**
	 * Creates an accounts row with the fixed account type. It returns true only when a new row was
	 * inserted, so false means a null name, a duplicate name, a failed insert or an exception.
	 */
	static boolean addAccount(Context context, String username) {
		DatabaseHelper openHelper = null;
		LogUtil.d("DBDataStorage","addAccount : username =="	+username);
		SQLiteDatabase db = null;
		if (username == null) {
			return false;
		}
		try {
			openHelper = new DatabaseHelper(context);
			db = openHelper.getWritableDatabase();
			db.beginTransaction();
			// Duplicates are checked by name and type together, so the same name under another
			// type does not block the insert.
			long numMatches = DatabaseUtils.longForQuery(db,
					"select count(*) from accounts WHERE name=? AND type=?",
					new String[] { username, "com.lenovo.lsf.account" });
			if (numMatches > 0) {
				LogUtil.w("DBDataStorage",
						"insertAccountIntoDatabase: " + username
								+ ", skipping since the account already exists");
				// Returning before setTransactionSuccessful lets endTransaction roll back, though
				// nothing has been written at this point.
				return false;
			}

			ContentValues values = new ContentValues();
			values.put("name", username);
			values.put("type", "com.lenovo.lsf.account");
			// SQLiteDatabase.insert returns -1 on failure, which is caught by the check below.
			long accountId = db.insert("accounts", "name", values);
			if (accountId < 0) {
				LogUtil.w("DBDataStorage",
						"insertAccountIntoDatabase: " + username
								+ ", skipping the DB insert failed");
				return false;
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
			if (openHelper != null) {
				openHelper.close();
			}
		}
		return true;
	}

	/**
	 * Replaces the token of one type for an existing account: the old row of that type is deleted
	 * and a new one holding the cookie, TTL and time is inserted. It returns false if the account
	 * is missing or the insert fails, and in either case the transaction rolls back, so the old
	 * token survives.
	 */
	static boolean setAuthToken(Context context, String username,
			String authTokenType, String sidCookie, String authTokenTtl,
			String authTokenTime) {
		DatabaseHelper openHelper = null;
		LogUtil.d("DBDataStorage",
				"setAuthToken : username ==" + username);
		SQLiteDatabase db = null;
		if (username == null) {
			return false;
		}
		try {
			openHelper = new DatabaseHelper(context);
			db = openHelper.getWritableDatabase();
			db.beginTransaction();

			final long accountId = getAccountId(db, username);
			// A missing account gives -1 from getAccountId; the early return skips
			// setTransactionSuccessful, so nothing is changed.
			if (accountId < 0) {
				return false;
			}

			// Deleting first keeps at most one row per account and type, so getAuthToken's
			// single-row read is unambiguous.
			db.delete("authtokens", "accounts_id=" + accountId + " AND type=?",
					new String[] { authTokenType });
			ContentValues values = new ContentValues();
			values.put("accounts_id", accountId);
			values.put("type", authTokenType);
			values.put("authtoken", sidCookie);
			values.put("authtokenTtl", authTokenTtl);
			values.put("authtokenTime", authTokenTime);
			long authTokenId = db.insert("authtokens", "authtoken", values);

			if (authTokenId < 0) {
				return false;
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
			if (openHelper != null) {
				openHelper.close();
			}
		}
		return true;
	}

	/**
	 * Returns one column of the token row that matches the type and account name; colName picks
	 * the column, such as the token, TTL or time stored by setAuthToken. It returns null when no
	 * row matches or on any exception.
	 */
	static String getAuthToken(Context context, String username,
			String authTokenType, String colName) {
		DatabaseHelper openHelper = null;
		LogUtil.d("DBDataStorage",
				"getAuthTokenByColumName : username ==" + username);
		SQLiteDatabase db = null;
		Cursor cursor = null ;
		try {
			openHelper = new DatabaseHelper(context);
			db = openHelper.getReadableDatabase();
			// The subquery turns the account name plus the fixed type into the _id, so the lookup
			// needs only one query.
			cursor = db
					.query("authtokens",
							new String[] { colName },
							"type = ? and accounts_id=(select _id FROM accounts WHERE name=? AND type=?)",
							new String[] { authTokenType, username,
									"com.lenovo.lsf.account" }, null, null,
							null);
			if (cursor != null && cursor.moveToNext()) {
				String endString = cursor.getString(0);
				return endString;
			}

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
			if (openHelper != null) {
				openHelper.close();
			}

		}

		return null;
	}

	/**
	 * Same lookup as getAuthToken, but the SSO table is keyed directly by account name instead of
	 * by account _id.
	 */
	static String getSsoAuthToken(Context context, String username,
			String authTokenType, String colName) {
		DatabaseHelper openHelper = null;
		LogUtil.d("DBDataStorage",
				"getSsoAuthTokenByColumName : username ==" + username);
		SQLiteDatabase db = null;
		Cursor c = null ;
		try {
			openHelper = new DatabaseHelper(context);
			db = openHelper.getReadableDatabase();
			c = db.query("authtokens_sso", new String[] { colName },
					"type = ? and accounts_name = ?", new String[] {
							authTokenType, username }, null, null, null);
			if (c != null && c.moveToNext()) {
				String endString = c.getString(0);
				return endString;
			}
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (c != null) {
				c.close();
			}

			if (db != null) {
				db.close();
			}
			if (openHelper != null) {
				openHelper.close();
			}

		}
		return null;
	}

	/**
	 * Deletes token rows either from the SSO table or from the regular table, chosen by isSso.
	 */
	static void deleteAuthToken2(Context context, String sidCookie, boolean isSso) {
		LogUtil.d("DBDataStorage", "deleteAuthToken()");
		DatabaseHelper openHelper = null;
		SQLiteDatabase db = null;
		try {
			openHelper = new DatabaseHelper(context);
			db = openHelper.getWritableDatabase();
			db.beginTransaction();
			// When sidCookie is null the where clause is null, so every row of the chosen table is
			// deleted.
			db.delete((isSso ? "authtokens_sso": "authtokens"), sidCookie != null ? "authtoken= ?": null, sidCookie != null ? new String[] { sidCookie }: null);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
			if (openHelper != null) {
				openHelper.close();
			}

		}
	}

	/**
	 * Lists all account names ordered by _id, which is insertion order for rowid keys. It returns
	 * null, not an empty array, when there are no accounts or a query fails.
	 */
	public static String[] getAccounts(Context context) {
		DatabaseHelper openHelper = null;
		SQLiteDatabase db = null;
		String[] value = null;
		Cursor cursor = null ;
		try {
			openHelper = new DatabaseHelper(context);
			db = openHelper.getReadableDatabase();
			cursor = db.query("accounts", new String[] { "name" }, null, null,null, null, "_id");
			int count = 0;
			if(cursor!=null){
				count = cursor.getCount();
			}
			LogUtil.d("DBDataStorage", "getAccounts : count == " + count);
			// The loop reads exactly getCount() rows, advancing the cursor once per slot after
			// moveToFirst.
			if (count != 0) {
				value = new String[cursor.getCount()];
				cursor.moveToFirst();
				for (int i = 0; i < value.length; i++) {
					value[i] = cursor.getString(cursor.getColumnIndex("name"));
					cursor.moveToNext();
				}
				return value;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
			if (openHelper != null) {
				openHelper.close();
			}
		}

		// Reached only when there are no rows or an exception occurred; value is still null in
		// both cases.
		return value;
	}

	/**
	 * Inserts or updates one key/value extra for the named account. A null name or an unknown
	 * account makes it return without writing anything.
	 */
	static void setUserData(Context context, 
			String key,
			String value,
			String accountName) {

		if(accountName == null) {
			LogUtil.w("DBDataStorage", "setUserData : accountName is null!");
			return;
		}
		DatabaseHelper openHelper = null;
		SQLiteDatabase db = null;
		try {
			openHelper = new DatabaseHelper(context);
			db = openHelper.getWritableDatabase();
			db.beginTransaction();
			long accountId = getAccountId(db, accountName);
			// Returning here skips setTransactionSuccessful, so the transaction ends as a
			// rollback.
			if (accountId < 0) {
				return;
			}
			// getExtraId gives -1 when the account has no extra with this key, which selects the
			// insert branch.
			long extrasId = getExtraId(db,accountId,key);
			if (extrasId < 0) {
				extrasId = insertExtra(db, accountId, key, value);
				if (extrasId < 0) {
					return;
				}
			} else {
				ContentValues values = new ContentValues();
				values.put("value", value);
				// extrasId comes from the database as a long, so concatenating it into the clause
				// needs no binding.
				db.update("extras", values, "_id=" + extrasId, null);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
			if (openHelper != null) {
				openHelper.close();
			}
		}
	}

	/**
	 * Reads an extra written by setUserData, with the account resolved through the same
	 * name-and-type subquery used by getAuthToken. It returns null for a null name, no match or an
	 * exception.
	 */
	static String getUserData(Context context,
			String key,
			String accountName) {
		LogUtil.w("DBDataStorage", "getUserData : accountName="+accountName+"==key=="+key);
		if (accountName == null) {
			LogUtil.w("DBDataStorage", "getUserData : accountName is null!");
			return null;
		}
		DatabaseHelper openHelper = null;
		SQLiteDatabase db = null;
		Cursor cursor = null ;
		try {
			openHelper = new DatabaseHelper(context);
			db = openHelper.getReadableDatabase();
			cursor = db
					.query("extras",
							keyValueColumns,
							"key = ? and accounts_id=(select _id FROM accounts WHERE name=? AND type=?)",
							new String[] { key, accountName, "com.lenovo.lsf.account" }, null, null,
							null);
			LogUtil.w("DBDataStorage", "getUserData : cursor="+cursor);
			if (cursor != null) {
				if (cursor.moveToNext()) {
					// Index 1 is "value" in keyValueColumns.
					String value = cursor.getString(1);
					LogUtil.w("DBDataStorage", "getUserData : value="+value);
					return value;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor !=null){
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
			if (openHelper != null) {
				openHelper.close();
			}
		}
		return null;
	}

	/**
	 * Inserts or updates an arbitrary meta row under the exact key given, with none of the
	 * prefixing or trimming used by the token caches.
	 */
	static void cacheData(Context context, String key, String value) {
		DatabaseHelper openHelper = null;
		SQLiteDatabase db = null;
		try {
			openHelper = new DatabaseHelper(context);
			db = openHelper.getWritableDatabase();
			db.beginTransaction();
			String k = getMetaKey(db, key);
			if (k == null) {
				LogUtil.i("DBDataStorage", "insert value:"+ value);
				ContentValues content = new ContentValues();
				content.put("key", key);
				content.put("value", value);
				db.insert("meta", null, content);
				LogUtil.i("DBDataStorage", "value:" + value);
			} else {
				LogUtil.i("DBDataStorage", "update value:"+ value);
				ContentValues values = new ContentValues();
				values.put("value", value);
				db.update("meta", values, "key = ?", new String[] { key });
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
			if (openHelper != null) {
				openHelper.close();
			}
		}
	}

	/**
	 * Reads a meta value by exact key; getCommonDataLike is the pattern-matching variant.
	 */
	static String getCommonData(Context context, String key) {
		DatabaseHelper openHelper = null;
		Cursor cursor = null ;
		SQLiteDatabase db = null;
		String endString = null;
		try {
			LogUtil.d("DBDataStorage",
					"HHHH getCommenData key = " + key);
			openHelper = new DatabaseHelper(context);
			LogUtil.d("DBDataStorage", "HHHH openHelper = "+ openHelper);
			db = openHelper.getReadableDatabase();
			  cursor = db.query("meta", new String[] { "value" }, "key = ?",new String[] { key }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToNext()) {
					endString = cursor.getString(0);
					return endString;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			LogUtil.d("DBDataStorage",	"HHHH getCommenData value = " + endString);
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
			if (openHelper != null) {
				openHelper.close();
			}
		}
		return null;
	}


	/**
	 * Reads a meta value whose key matches the caller's LIKE pattern, where '%' and '_' act as
	 * wildcards.
	 */
	static String getCommonDataLike(Context context, String key) {
		DatabaseHelper openHelper = null;
		Cursor cursor = null ;
		SQLiteDatabase db = null;
		String endString = null;
		try {
			LogUtil.d("DBDataStorage",	"HHHH getCommenData key = " + key);
			openHelper = new DatabaseHelper(context);
			LogUtil.d("DBDataStorage", "HHHH openHelper = "+ openHelper);
			db = openHelper.getReadableDatabase();
			  // No ORDER BY is given, so when several keys match, this query does not fix which
			  // row comes first.
			  cursor = db.query("meta", new String[] { "value" }, "key like ?",new String[] { key }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToNext()) {
					endString = cursor.getString(0);
					return endString;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			LogUtil.d("DBDataStorage",	"HHHH getCommenData value = " + endString);
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
			if (openHelper != null) {
				openHelper.close();
			}
		}
		return null;
	}
	
	
	
	/**
	 * Records that a client app name was used, refreshing its time if present or inserting it
	 * otherwise. It also trims old entries while scanning. There is no transaction, so the trim
	 * and the write commit separately.
	 */
	static void recordHistory(Context context, String clientAppName) {
		DatabaseHelper openHelper = null;
		SQLiteDatabase db = null;
		Cursor cursorHis = null ;
		try {
			openHelper = new DatabaseHelper(context);
			db = openHelper.getWritableDatabase();
			// Ordering oldest first means the trim below removes the least recently used names
			// first.
			cursorHis = db.query("history", null, null, null, null, null, "time asc");
			boolean found = false;
			if (cursorHis != null) {
				try {
					int count = cursorHis.getCount();
					while (cursorHis.moveToNext()) {
						// A null projection returns the table's own column order, and column 1 is
						// read as the name.
						String history = cursorHis.getString(1);
						if (clientAppName.equals(history)) {
							found = true;
							break;
						} else if (count > 10) {
							db.delete("history", "name=?",new String[] { history });
							count--;
						}
					}
				} catch (Exception e) {
					// a failed scan counts as not found, so the name gets inserted
					found = false;
				} finally {
					cursorHis.close();
				}
			}
			// The time is in epoch milliseconds and sets the entry's place in the oldest-first
			// order.
			ContentValues values = new ContentValues();
			values.put("name", clientAppName);
			values.put("time", System.currentTimeMillis());
			if (found) {
				db.update("history", values, "name=?",new String[] { clientAppName });
			} else {
				db.insert("history", null, values);
			}

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (db != null) {
				db.close();
			}
			if (openHelper != null) {
				openHelper.close();
			}
		}
	}

	/**
	 * Returns all recorded names in the order the query gives, with no sort requested. It returns
	 * an empty list rather than null when nothing is read.
	 */
	static List getHistory(Context context) {
		DatabaseHelper openHelper = null;
		SQLiteDatabase db = null;
		List ret = new ArrayList();
		try {
			openHelper = new DatabaseHelper(context);
			db = openHelper.getReadableDatabase();
			Cursor cursorHis = db.query("history", null, null, null, null,null, null);
			if (cursorHis != null) {
				try {
					while (cursorHis.moveToNext()) {
						// Column 1 is taken as the name, as in recordHistory.
						ret.add(cursorHis.getString(1));
					}
				} catch (Exception e) {
					// keep the names read so far
				} finally {
					cursorHis.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
			if (openHelper != null) {
				openHelper.close();
			}
		}
		return ret;
	}

	/**
	 * Inserts an extras row and returns its row id, or -1 if the insert fails, which setUserData
	 * treats as failure.
	 */
	private static long insertExtra(SQLiteDatabase db,
	                                long accountId, String key, String value) {
		ContentValues values = new ContentValues();
		values.put("key", key);
		values.put("accounts_id", accountId);
		values.put("value", value);
		long extrasId = db.insert("extras", "key", values);
		return extrasId;
	}


	/**
	 * Returns the _id of the account's extra for this key, or -1 when absent. It runs on the
	 * caller's open database inside the caller's transaction.
	 */
	private static long getExtraId(SQLiteDatabase db, long accountId, String key) {
		Cursor cursor = db.query("extras",
				new String[] { "_id" }, "accounts_id=" + accountId + " AND key=?",
				new String[] { key },
				null, null, null);
		try {
			if (cursor.moveToNext()) {
				return cursor.getLong(0);
			}
			return -1;
		} finally {
			cursor.close();
		}
	}


	/**
	 * Returns the _id of the account with this name and the fixed type, or -1 if there is none.
	 * Callers treat any negative value as a missing account.
	 */
	private static long getAccountId(SQLiteDatabase db, String accountName) {
		Cursor cursor = db.query("accounts",
				new String[] { "_id" }, "name=? AND type=?",
				new String[] { accountName, "com.lenovo.lsf.account" },
				null, null, null);
		try {
			if (cursor.moveToNext()) {
				return cursor.getLong(0);
			}
			return -1;
		} finally {
			cursor.close();
		}
	}


	/**
	 * Returns the key itself when a meta row has exactly this key, or null otherwise. Callers use
	 * it to choose between insert and update inside their transaction.
	 */
	private static String getMetaKey(SQLiteDatabase db, String key) {
		Cursor cursor = db.query("meta",
				new String[] { "key" }, "key= ?",
				new String[] { key },
				null, null, null);
		try {
			if (cursor.moveToNext()) {
				return cursor.getString(0);
			}
			return null;
		} finally {
			cursor.close();
		}
	}



}
