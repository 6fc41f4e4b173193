package com.belroria.blue.activity;

import android.app.SearchManager;
import android.os.Bundle;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.infra.InfraUtils;
import com.belroria.blue.search.LocalSearch;
import com.belroria.blue.search.SearchSpecification;

import unnamed.MailAccount;

/**
 * The search screen: a message list over the results of a search. While it is open the account
 * picker of the lists does not reset its filter.
 */
public class Search extends MessageList {
    public static boolean searchActive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The text typed into the system's search box arrives as the query: the account's inbox
        // (the default account's without one) is searched for it.
        String query = getIntent().getStringExtra(SearchManager.QUERY);
        BluePreferences preferences = BluePreferences.getPreferences(this);
        MailAccount account = getIntent().hasExtra(EXTRA_ACCOUNT) && getIntent().getStringExtra(EXTRA_ACCOUNT) != null
                ? preferences.getAccount(getIntent().getStringExtra(EXTRA_ACCOUNT)) : preferences.getDefaultAccount();
        if (query != null && account != null && !getIntent().hasExtra(EXTRA_SEARCH_SPEC)) {
            LocalSearch search = new LocalSearch(query);
            search.addAccountUuid(account.getUuid());
            search.addAllowedFolder(InfraUtils.getInboxFolderId(account));
            search.and(SearchSpecification.SearchField.SUBJECT, query, SearchSpecification.Operator.CONTAINS);
            getIntent().putExtra(EXTRA_SEARCH_SPEC, search);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        searchActive = true;
    }

    @Override
    protected void onStop() {
        searchActive = false;
        super.onStop();
    }
}
