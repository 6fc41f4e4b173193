/*
 * Adapts a Conversation to the AbstractThread interface so it can be listed like a mail thread.
 * Most getters pass a conversation field straight through; getRecipients holds the logic, turning
 * the member list into a comma-separated string that AddressUtil.parse reads. The member count
 * decides both how recipients are picked and whether isGroup holds.
 */
package unnamed;

import com.belroria.blue.infra.InfraUtils;
import com.belroria.blue.infra.models.Conversation;
import com.belroria.blue.infra.models.Member;

import java.util.ArrayList;
import java.util.List;

public class ConversationWrapper extends AbstractThread {
  /**
   * Source for the getters below; set by the constructor.
   */
  public Conversation conversation;

    public ConversationWrapper(Conversation conversation) {
      this.conversation = conversation;
    }

  @Override public Address[] getRecipients() {
    // The own account is found through the account id derived from the conversation id, and its
    // email is what the two-member case leaves out.
    String ownAddress = InfraUtils.getAccount(InfraUtils.getAccountId(conversation.id)).getEmail();
    InfraUtils.getAccount(InfraUtils.getAccountId(conversation.id)).getKey();
    StringBuilder addressBuilder = new StringBuilder();

    switch (conversation.conversationMemberData.length) {
      case 2:
        // Two members: list everyone except the own account
        for (Member member : conversation.conversationMemberData) {
          if (!member.address.equals(ownAddress)) {
            addressBuilder.append(member.toString()).append(",");
          }
        }
        // If both members carry the own address, the first member is used so the list is not
        // empty; members A (own) and B give just "B".
        if (addressBuilder.length() == 0) {
          addressBuilder.append(conversation.conversationMemberData[0].toString()).append(",");
        }
        break;
      case 1:
        addressBuilder.append(conversation.getTidbit().author.address)
                      .append(";")
                      .append(conversation.getTidbit().author.name)
                      .append(",");
        break;
      // Covers zero and three or more members: the tidbit author comes first, then each member
      // whose address differs from the author's, so the author appears once.
      default:
        addressBuilder.append(conversation.getTidbit().author.address)
                      .append(";")
                      .append(conversation.getTidbit().author.name)
                      .append(",");
        for (Member member : conversation.conversationMemberData) {
          if (!member.address.equals(conversation.getTidbit().author.address)) {
            addressBuilder.append(member.toString()).append(",");
          }
        }
        break;
    }
    // Drops the trailing comma; each branch appends at least one entry, so the builder is never
    // empty here.
    addressBuilder.deleteCharAt(addressBuilder.length() - 1);
    return AddressUtil.parse(addressBuilder.toString());
  }

  @Override public List<DisplayItem> getAttachments() {
    return new ArrayList<>();
  }

  @Override public String getAvatarUrl() {
    return conversation.getAvatar();
  }

  @Override public String getDisplayName() {
    return conversation.conversationParticipants;
  }

    @Override public long getId() {
      return conversation.clusterId;
    }

 @Override public boolean isSolo() {
    return true;
  }

  @Override public boolean isGroup() {
    return conversation.conversationMemberData.length > 2;
  }

  @Override public boolean isDirect() {
    return !isSolo() && !isGroup() && !isVisibleInPeopleView();
  }

  @Override public String getAccountId() {
      return conversation.accountId;
  }

  @Override public boolean isVisibleInPeopleView() {
    return conversation.isVisibleInPeopleView;
  }

  @Override public String getPhotoUrl() {
    return conversation.getAvatar();
  }

  @Override public String getSubtitle() {
    return conversation.conversationParticipants;
  }

  @Override public void setLabel(String label) {
    //disabled
  }
}
