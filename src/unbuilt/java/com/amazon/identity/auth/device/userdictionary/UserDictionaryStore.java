/*
 * Keeps one shared, lazily created store that implements UserDictionary by forwarding addWord and
 * getWords to a WordStore built over AppStorage for the first Context given to getInstance.
 */
package com.amazon.identity.auth.device.userdictionary;

import android.content.Context;

import com.amazon.identity.auth.device.framework.AppStorage;

import java.util.List;

import org.json.JSONException;

public class UserDictionaryStore implements UserDictionary {

    private static UserDictionaryStore instance = null;
    private final WordStore wordStore;

    private UserDictionaryStore(final Context context) {
        wordStore = new WordStore(AppStorage.getInstance(context));
    }

    /**
     * Obtains an instance of the store.
     */
    public static synchronized UserDictionaryStore getInstance(
            final Context context) {

        // Synchronized, so concurrent first calls create only one store; the Context passed on
        // later calls is ignored.
        if (instance == null) {
            instance = new UserDictionaryStore(context);
        }

        return instance;
    }

    @Override
    public void addWord(final String word)
            throws UserDictionaryHelper.UserDictionaryInvalidUserLoginException {
        wordStore.addWord(word);
    }

    @Override
    public List<String> getWords() throws JSONException {
        return wordStore.getWords();
    }

}
