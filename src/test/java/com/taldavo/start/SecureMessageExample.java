package com.taldavo.start;

import static com.taldavo.start.SdkExampleStart.print;

import com.taldavo.sdk.SdkTestSupport;
import com.taldavo.sdk.SdkTestSupport.Result;
import com.taldavo.sdk.entity.securemessage.detail.MessageDetail;
import com.taldavo.sdk.entity.securemessage.detail.NewMessageDraft;
import com.taldavo.sdk.entity.securemessage.detail.SecureMessageContact;
import com.taldavo.sdk.entity.securemessage.mailbox.Inbox;
import com.taldavo.sdk.entity.securemessage.mailbox.InboxMessage;
import com.taldavo.sdk.internal.entity.securemessage.detail.MessageDetailImpl;
import com.taldavo.sdk.manager.SecureMessageManager;

import java.util.List;

/**
 * The SDK example's part for secure messages (S7).
 */
final class SecureMessageExample {

    private SecureMessageExample() {
    }

    static void run(SdkTestSupport support) throws Exception {
        System.out.println("secure messages (S7):");
        SecureMessageManager m = support.sdk.getSecureMessageManager();
        Result<Inbox> inbox = new Result<>();
        m.getInbox(support.consumer, 0, 10, null, inbox);
        print("inbox", inbox.await().value.getMessages().size() + " messages");
        Result<List<SecureMessageContact>> contacts = new Result<>();
        m.getContacts(support.consumer, contacts);
        NewMessageDraft draft = m.getNewMessageDraft();
        Result<Void> refused = new Result<>();
        m.sendMessage(support.consumer, draft, refused);
        print("empty draft", refused.await());
        draft.setRecipientContact(contacts.await().value.get(0));
        draft.setTopicType(m.getTopicTypes().get(0));
        draft.setSubject("Question about my results");
        draft.setBody("Should I repeat the test?");
        Result<Void> sent = new Result<>();
        m.sendMessage(support.consumer, draft, sent);
        print("sent", sent.await());
        Result<Inbox> changes = new Result<>();
        m.updateInbox(support.consumer, inbox.value, changes);
        InboxMessage newest = changes.await().value.getMessages().get(0);
        Result<MessageDetail> answer = new Result<>();
        m.getMessageDetail(support.consumer, newest, answer);
        print("inbox after the changes", inbox.value.getMessages().size() + " messages, the newest: "
                + ((MessageDetailImpl) answer.await().value).getSubject());
    }
}
