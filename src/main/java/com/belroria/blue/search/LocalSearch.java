package com.belroria.blue.search;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.EqualityContract;

/**
 * A search over the local messages: a name, the accounts and folders it covers and a tree of
 * conditions. An empty account set means all accounts.
 */
public class LocalSearch implements SearchSpecification {
    public static final String ALL_ACCOUNTS = "allAccounts";

    public String name;
    public String accountEmail;
    public final Set<String> accountUuids = new HashSet<>();
    public final List<String> folderNames = new ArrayList<>();
    public ConditionsTreeNode conditions;
    public EqualityContract filterGroup;

    public LocalSearch() {
    }

    public LocalSearch(String name) {
        this.name = name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public void setAccountEmail(String accountEmail) {
        this.accountEmail = accountEmail;
    }

    /** Adds an account; the "allAccounts" marker clears the set, so all accounts are searched. */
    public void addAccountUuid(String uuid) {
        if (ALL_ACCOUNTS.equals(uuid)) {
            accountUuids.clear();
            return;
        }
        accountUuids.add(uuid);
    }

    public boolean searchAllAccounts() {
        return accountUuids.isEmpty();
    }

    /** The accounts searched, or the single "allAccounts" marker. */
    public String[] getAccountUuids() {
        if (accountUuids.isEmpty()) {
            return new String[]{ALL_ACCOUNTS};
        }
        return accountUuids.toArray(new String[0]);
    }

    /** Limits the search to the folder, as a FOLDER EQUALS condition. */
    public void addAllowedFolder(String folderName) {
        folderNames.add(folderName);
        and(new SearchCondition(SearchField.FOLDER, Operator.EQUALS, folderName));
    }

    public List<String> getFolderNames() {
        return Collections.unmodifiableList(folderNames);
    }

    public boolean isSingleFolder() {
        return folderNames.size() == 1;
    }

    /** The name, which names the folder type of a search over all accounts (for example INBOX). */
    public String getFolderTypeName() {
        return name;
    }

    public ConditionsTreeNode and(SearchCondition condition) {
        conditions = conditions == null ? new ConditionsTreeNode(condition) : conditions.and(condition);
        return conditions;
    }

    public ConditionsTreeNode and(SearchField field, String value, Operator operator) {
        return and(new SearchCondition(field, operator, value));
    }

    public ConditionsTreeNode or(SearchCondition condition) {
        conditions = conditions == null ? new ConditionsTreeNode(condition) : conditions.or(condition);
        return conditions;
    }

    public ConditionsTreeNode addCondition(SearchField field, String value, Operator operator) {
        return and(field, value, operator);
    }

    /** The root of the conditions; an empty search has an empty AND node. */
    public ConditionsTreeNode getConditions() {
        if (conditions == null) {
            return new ConditionsTreeNode(null, ConditionsTreeNode.Operator.AND);
        }
        return conditions.getRoot();
    }

    /** The text the user searches for: the value of the first subject, sender or content condition. */
    public String getQuery() {
        if (conditions == null) {
            return null;
        }
        for (ConditionsTreeNode node : getConditions()) {
            SearchField field = node.condition.field;
            if (field == SearchField.SUBJECT || field == SearchField.SENDER || field == SearchField.MESSAGE_CONTENTS) {
                return node.condition.value;
            }
        }
        return null;
    }

    public String getSearchQuery() {
        return getQuery();
    }

    /** True when the user typed a query. */
    public boolean isManualSearch() {
        return getQuery() != null;
    }

    public EqualityContract getFilterGroup() {
        return filterGroup;
    }

    /** A copy that can be renamed and narrowed without changing this one; the conditions are copied too. */
    @Override
    public LocalSearch clone() {
        Parcel parcel = Parcel.obtain();
        try {
            writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            LocalSearch copy = new LocalSearch(parcel);
            copy.filterGroup = filterGroup;
            return copy;
        } finally {
            parcel.recycle();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(accountEmail);
        dest.writeStringList(new ArrayList<>(accountUuids));
        dest.writeStringList(folderNames);
        dest.writeParcelable(conditions == null ? null : conditions.getRoot(), flags);
    }

    public LocalSearch(Parcel in) {
        name = in.readString();
        accountEmail = in.readString();
        List<String> uuids = new ArrayList<>();
        in.readStringList(uuids);
        accountUuids.addAll(uuids);
        in.readStringList(folderNames);
        conditions = in.readParcelable(LocalSearch.class.getClassLoader());
    }

    public static final Parcelable.Creator<LocalSearch> CREATOR = new Parcelable.Creator<LocalSearch>() {
        @Override
        public LocalSearch createFromParcel(Parcel in) {
            return new LocalSearch(in);
        }

        @Override
        public LocalSearch[] newArray(int size) {
            return new LocalSearch[size];
        }
    };
}
