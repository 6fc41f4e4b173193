package com.belroria.blue.infra.models;

/**
 * The messages of one conversation, with the conversations linked to it.
 */
public class MessageListView extends InfraListView {
    public String accountId;
    public String convId;
    public Conversation conversation;
    public InfraMessage[] items = new InfraMessage[0];
    public Member[] membersData = new Member[0];
    public LinkedConversation[] linkedConversations = new LinkedConversation[0];
    public InfraMessage backLink;

    @Override
    public int getInfraItemsLength() {
        return items == null ? 0 : items.length;
    }

    @Override
    public InfraItem getInfraItem(int index) {
        return items[index];
    }
}
