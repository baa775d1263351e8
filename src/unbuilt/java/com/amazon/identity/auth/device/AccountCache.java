/*
 * Caches account entries in static state: one current entry for lookups without an account id,
 * plus a map keyed by realm and account id. A cached entry is returned only while it is non-null
 * and complete. Otherwise getOrCreate asks EntryProvider to create one and falls back to
 * LocalEntryStore, while findEntry only asks EntryProvider to find one. Every path into the shared
 * state goes through a synchronized method, since get and findEntry are reached only via
 * synchronized callers.
 */
package com.amazon.identity.auth.device;

import android.content.Context;
import android.text.TextUtils;

import com.amazon.identity.auth.accounts.AmazonAccountManager;
import com.amazon.identity.auth.device.storage.LocalEntryStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AccountCache {
	
	/**
	 * Returned by findEntry when EntryProvider finds nothing; it is never put in the map.
	 */
	private static final AccountEntry defaultEntry = new DefaultAccountEntry(null, null);
	
	/**
	 * Used when accountId is empty; clearAll leaves it in place.
	 */
	private static AccountEntry currentEntry = null;
	
	private static Map< String, AccountEntry > entriesByKey =
		new HashMap<String, AccountEntry>();
	
    public static AccountEntry get( final Context context )
    {
        return getOrCreate( context, null , null );
    }

    public static synchronized AccountEntry getOrCreate( final Context context, final String accountId,
            final String realm)
    {
        final Context appContext = context.getApplicationContext();

        // Empty or null ids read currentEntry; otherwise realm "eu" and id "a1" look up "eu/a1".
        AccountEntry entry = (TextUtils.isEmpty( accountId )) ? currentEntry :
            entriesByKey.get( buildKey( accountId, realm ) );
        
        if (isUsable(entry)) {
        	return entry;
        }
        else {
        	// Attempt to return a freshly created entry
        	entry = EntryProvider.create( appContext, accountId, realm );
            // A null from EntryProvider.create falls back to LocalEntryStore.
            if (entry == null) {
                // If we can't create an entry; fail over to reading the local one
            	entry = new LocalEntryStore(appContext).readEntry();
            }
        	
        	// Whatever was obtained is stored, even if incomplete, and isUsable makes the next
        	// call rebuild it.
        	if (!TextUtils.isEmpty( accountId )) {
            	entriesByKey.put( buildKey( accountId, realm ), entry );
            }
            else {
            	currentEntry = entry;
            }
        	
        	return entry;
        }
    }

    public static synchronized AccountEntry getForUser( final Context context, final String accountId )
    {
        // With realm null, the map key is the bare account id.
        return findEntry( context, accountId, null );
    }
    
	public static synchronized void clearAll() {
		entriesByKey.clear();
	}
	
	public static synchronized void removeMatching(final String accountId) {
		List<String> keysToRemove = new ArrayList<String>();
		for (String key : entriesByKey.keySet()) {
			// This is a substring test, so "a1" also removes "a12" and "eu/a1".
			if (key.contains(accountId)) {
				keysToRemove.add(key);
			}
		}
		for (String key : keysToRemove) {
			entriesByKey.remove(key);
		}
	}


    private static AccountEntry findEntry( final Context context, final String accountId, final String realm )
    {
		AmazonAccountManager mgr = new AmazonAccountManager(context);
    	// Null ids and the primary account may create entries through getOrCreate; other accounts
    	// are only looked up.
    	if (accountId == null || mgr.isPrimaryAccount(accountId)) {
    		return getOrCreate(context, accountId, realm);
    	}
        final String key = buildKey( accountId, realm );
        AccountEntry entry = entriesByKey.get( key );
        final Context appContext = context.getApplicationContext();

        if (isUsable(entry)) {
        	return entry;
        }
        else {
        	entry = EntryProvider.find( appContext, accountId, realm);
            if (entry == null) {
        	    // Nothing is cached here, so the next call queries EntryProvider again.
        	    return defaultEntry;
            }
        	else {
        		entriesByKey.put(key, entry);
        		return entry;
        	}
        }
    }
	
	private static boolean isUsable(AccountEntry entry) {
		return entry != null && !entry.isIncomplete();
	}

    // Keys are "realm/accountId", or just the account id when no realm is given
    private static String buildKey( final String accountId, final String realm )
    {
    	if (TextUtils.isEmpty(realm)) {
    		return accountId;
    	}
    	else {
    		return String.format("%s/%s", realm, accountId);
    	}
    }
	
}
