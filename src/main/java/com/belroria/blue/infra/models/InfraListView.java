package com.belroria.blue.infra.models;

/**
 * A list view sent by the infra layer for one ui context: the ids of all its items and the items
 * loaded so far.
 */
public abstract class InfraListView {
    public String uiContextId;
    public String[] ids = new String[0];

    public abstract int getInfraItemsLength();

    public abstract InfraItem getInfraItem(int index);
}
