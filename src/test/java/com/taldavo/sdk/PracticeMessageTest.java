/*
 * Drives the practice and provider manager and the secure message manager against a signed-in
 * consumer, checking ids, order and validation results. Small helpers carry the common steps: id
 * reads the encrypted id from an AbsIdEntity, byId picks one entity out of a list, ok awaits a
 * Result and returns its value, and providers, general, send, detail and content wrap a single
 * manager call each. The message tests build on each other within one method: the inbox and sent
 * box fetched first are later passed to updateInbox and updateSentMessages to get the changes.
 * Drafts are checked either through the callback's validation map or by validateMessageDraft into
 * a map.
 */
package com.taldavo.sdk;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.widget.ImageView;

import com.taldavo.sdk.SdkTestSupport.Result;
import com.taldavo.sdk.entity.FileAttachment;
import com.taldavo.sdk.entity.Language;
import com.taldavo.sdk.entity.PracticesCategories;
import com.taldavo.sdk.entity.SDKEntity;
import com.taldavo.sdk.entity.consumer.Consumer;
import com.taldavo.sdk.entity.practice.OnDemandSpecialty;
import com.taldavo.sdk.entity.practice.Practice;
import com.taldavo.sdk.entity.practice.PracticeInfo;
import com.taldavo.sdk.entity.provider.AvailableProviders;
import com.taldavo.sdk.entity.provider.EstimatedVisitCost;
import com.taldavo.sdk.entity.provider.Provider;
import com.taldavo.sdk.entity.provider.ProviderInfo;
import com.taldavo.sdk.entity.provider.ProviderType;
import com.taldavo.sdk.entity.securemessage.detail.AddressableMessageDraft;
import com.taldavo.sdk.entity.securemessage.detail.MessageDetail;
import com.taldavo.sdk.entity.securemessage.detail.MessageDraft;
import com.taldavo.sdk.entity.securemessage.detail.NewMessageDraft;
import com.taldavo.sdk.entity.securemessage.detail.SecureMessageContact;
import com.taldavo.sdk.entity.securemessage.mailbox.Inbox;
import com.taldavo.sdk.entity.securemessage.mailbox.MailboxMessage;
import com.taldavo.sdk.entity.securemessage.mailbox.SentMessages;
import com.taldavo.sdk.exception.MessageNotReplyableException;
import com.taldavo.sdk.exception.ValidationException;
import com.taldavo.sdk.internal.entity.AbsIdEntity;
import com.taldavo.sdk.manager.PracticeProvidersManager;
import com.taldavo.sdk.manager.SecureMessageManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Practices and providers, secure messages: each through the SDK's managers against the stand-in, and the
 * rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class PracticeMessageTest {

    static String id(Object entity) {
        // Every entity passed in must be an AbsIdEntity; anything else fails the cast.
        return ((AbsIdEntity) entity).getId().getEncryptedId();
    }

    static List<String> ids(List<? extends SDKEntity> entities) {
        List<String> ids = new ArrayList<>();
        entities.forEach(each -> ids.add(id(each)));
        return ids;
    }

    static <T extends SDKEntity> T byId(List<T> entities, String id) {
        // orElseThrow fails the test when no entity has the id.
        return entities.stream().filter(each -> id(each).equals(id)).findFirst().orElseThrow();
    }

    /** Monday 3 June 2024, 08:00 device time. */
    static Date monday() {
        // clear() zeroes the fields set() does not touch, so seconds and milliseconds are 0 and
        // every call returns an equal Date at exactly 08:00 device time.
        Calendar monday = Calendar.getInstance();
        monday.clear();
        monday.set(2024, Calendar.JUNE, 3, 8, 0);
        return monday.getTime();
    }

    static List<ProviderInfo> providers(PracticeProvidersManager m, Consumer c, PracticeInfo practice, OnDemandSpecialty specialty,
                                        ProviderType type) throws Exception {
        Result<List<ProviderInfo>> found = new Result<>();
        // A single type is wrapped in a one-element set; null leaves the type filter unset, like
        // the other null filters.
        m.findProviders(c, practice, specialty, null, null, type == null ? null : Collections.singleton(type), null, null, null, found);
        return ok(found);
    }

    static ImageView view() {
        // The view is built on Robolectric's application context.
        return new ImageView(RuntimeEnvironment.getApplication());
    }

    static PracticeInfo general(PracticeProvidersManager m, Consumer c) throws Exception {
        Result<List<PracticeInfo>> found = new Result<>();
        m.findPractices(c, null, found);
        // Fails the test if the search lacks practice-general.
        return byId(ok(found), "practice-general");
    }

    @Test
    public void practicesAndProviders() throws Exception {
        SdkTestSupport s = SdkTestSupport.signInAnn();
        PracticeProvidersManager m = s.sdk.getPracticeProvidersManager();
        Result<List<PracticeInfo>> found = new Result<>();
        m.findPractices(s.consumer, null, found);
        // Both practices come back in this order.
        assertEquals(asList("practice-general", "practice-pediatrics"), ids(ok(found)));
        // found was already awaited, so its first entry is practice-general.
        PracticeInfo general = found.value.get(0);
        Result<List<PracticeInfo>> bySource = new Result<>();
        // Searching by the source id returns only the pediatrics practice.
        m.findPracticesBySourceId("src-kids", bySource);
        assertEquals(asList("practice-pediatrics"), ids(ok(bySource)));
        Result<List<Practice>> mine = new Result<>();
        m.getPractices(s.consumer, mine);
        assertEquals(2, ok(mine).size());
        Result<Practice> practice = new Result<>();
        m.getPractice(general, practice);
        assertEquals("General Medicine Online", ok(practice).getName());

        ProviderInfo kim = byId(providers(m, s.consumer, general, null, null), "provider-kim");
        Result<Provider> provider = new Result<>();
        m.getProvider(kim, s.consumer, provider);
        Provider detail = ok(provider);
        // The provider's second spoken language; searching practices by it returns only
        // practice-general.
        Language korean = detail.getSpokenLanguages().get(1);
        Result<List<PracticeInfo>> byLanguage = new Result<>();
        m.findPractices(s.consumer, korean, byLanguage);
        assertEquals(asList("practice-general"), ids(ok(byLanguage)));

        // Dr. Kim works Monday to Friday from 9; Dr. Ortiz Monday, Wednesday and Friday from 13.
        Result<List<Date>> availability = new Result<>();
        // Asks for three days of availability starting from the Monday at 08:00.
        m.getProviderAvailability(s.consumer, detail, monday(), 3, availability);
        // Adding 3,600,000 ms moves 08:00 to 09:00; each following day adds 86,400,000 ms, so the
        // expected list is 09:00 on three consecutive days.
        long nine = monday().getTime() + 3_600_000L;
        assertEquals(asList(new Date(nine), new Date(nine + 86_400_000L), new Date(nine + 2 * 86_400_000L)),
                ok(availability));
        Result<List<Date>> dates = new Result<>();
        // The last argument caps the result; four dates are asked for and four come back.
        m.findFutureAvailableDates(s.consumer, general, null, null, monday(), null, 4, dates);
        assertEquals(4, ok(dates).size());
        Result<AvailableProviders> available = new Result<>();
        // Filtering by the second spoken language leaves only provider-kim, within the limit of 2.
        m.findFutureAvailableProviders(s.consumer, general, null, korean, monday(), null, 2, available);
        assertEquals(asList("provider-kim"), ids(ok(available).getProviders()));

        Result<List<OnDemandSpecialty>> specialties = new Result<>();
        m.getOnDemandSpecialties(s.consumer, general, null, specialties);
        assertEquals(asList("specialty-urgent", "specialty-dermatology"), ids(ok(specialties)));
        Result<EstimatedVisitCost> cost = new Result<>();
        m.getEstimatedVisitCost(s.consumer, detail, cost);
        // Compared with a tolerance of 0.001 since the cost is a floating-point value.
        assertEquals(59.0, ok(cost).getCost(), 0.001);
        assertEquals(3, m.getProviderTypes().size());

        ImageView logo = view();
        ImageView photo = view();
        ImageView specialtyLogo = view();
        // Each loader is built and started for its own view; the size names are passed as strings.
        m.newImageLoader(general, logo, "LOGO_SMALL").build().load();
        m.newImageLoader(kim, photo, "LARGE").build().load();
        m.newImageLoader(specialties.value.get(0), specialtyLogo).build().load();
        // Loading finishes later, so waitFor polls until all three views hold a drawable.
        SdkTestSupport.waitFor(() -> logo.getDrawable() != null && photo.getDrawable() != null && specialtyLogo.getDrawable() != null);
        s.stop();
    }

    @Test
    public void providerSearchIsSimpleInAPracticeWithoutFiltersAndAdvancedOtherwise() throws Exception {
        SdkTestSupport s = SdkTestSupport.signInAnn();
        PracticeProvidersManager m = s.sdk.getPracticeProvidersManager();
        PracticeInfo general = general(m, s.consumer);
        List<String> all = asList("provider-kim", "provider-ortiz", "provider-shah");
        // With no filters inside a practice, all three providers come back.
        assertEquals(all, ids(providers(m, s.consumer, general, null, null)));
        // The second provider type narrows the result to provider-ortiz.
        ProviderType nursePractitioner = m.getProviderTypes().get(1);
        assertEquals(asList("provider-ortiz"), ids(providers(m, s.consumer, general, null, nursePractitioner)));
        Result<List<ProviderInfo>> inNewYork = new Result<>();
        // The seventh argument is a state; the country's second state leaves provider-kim and
        // provider-shah.
        m.findProviders(s.consumer, general, null, null, null, null,
                s.sdk.getInitialization().getCountries().get(0).getStates().get(1), null, null, inNewYork);
        assertEquals(asList("provider-kim", "provider-shah"), ids(ok(inNewYork)));
        Result<List<OnDemandSpecialty>> specialties = new Result<>();
        m.getOnDemandSpecialties(s.consumer, general, null, specialties);
        // a specialty without a practice searches all of the consumer's practices
        assertEquals(asList("provider-kim", "provider-ortiz"),
                ids(providers(m, s.consumer, null, ok(specialties).get(0), null)));
        // Runs only after every assertion above has passed.
        s.stop();
    }

    @Test
    public void practicesByCategoryAndAvailableProviders() throws Exception {
        SdkTestSupport s = SdkTestSupport.signInAnn();
        PracticeProvidersManager m = s.sdk.getPracticeProvidersManager();
        Result<PracticesCategories> withCategories = new Result<>();
        m.getPracticesWithCategories(s.consumer, withCategories);
        PracticesCategories filed = ok(withCategories);
        // General medicine is filed under two subcategories of "Medical" and still comes once
        List<Practice> medical = m.getPracticesByCategory(filed.getPractices(), filed.getCategories().get(0));
        // Compared as sets because the order is not asserted; the size check below proves no
        // practice appears twice.
        assertEquals(new HashSet<>(asList("practice-general", "practice-pediatrics")), new HashSet<>(ids(medical)));
        assertEquals(2, medical.size());
        // The second category has no practices, so the list is empty.
        assertTrue(m.getPracticesByCategory(filed.getPractices(), filed.getCategories().get(1)).isEmpty());

        List<ProviderInfo> all = providers(m, s.consumer, general(m, s.consumer), null, null);
        // getAvailableProviders keeps only the available ones and returns null, not an empty list,
        // when none are available or the input is null.
        assertEquals(asList("provider-kim", "provider-ortiz"), ids(m.getAvailableProviders(all)));
        assertNull(m.getAvailableProviders(Collections.singletonList(byId(all, "provider-shah"))));
        assertNull(m.getAvailableProviders(null));
        s.stop();
    }

    static <T> T ok(Result<T> result) throws Exception {
        // Blocks until the callback fires and fails on any error before returning the value.
        return result.await().assertOk().value;
    }

    static void send(SecureMessageManager m, Consumer c, MessageDraft draft) throws Exception {
        Result<Void> sent = new Result<>();
        // Sending has no value to return, so ok only checks for success.
        m.sendMessage(c, draft, sent);
        ok(sent);
    }

    static MessageDetail detail(SecureMessageManager m, Consumer c, SDKEntity listed) throws Exception {
        Result<MessageDetail> detail = new Result<>();
        // The listed entity must be a MailboxMessage.
        m.getMessageDetail(c, (MailboxMessage) listed, detail);
        return ok(detail);
    }

    static String content(SecureMessageManager m, Consumer c, MessageDetail detail) throws Exception {
        Result<FileAttachment> file = new Result<>();
        // Reads the first attachment and decodes its bytes as UTF-8.
        m.getAttachment(c, detail.getAttachments().get(0), file);
        return new String(ok(file).getContent(), StandardCharsets.UTF_8);
    }

    @Test
    public void secureMessages() throws Exception {
        SdkTestSupport s = SdkTestSupport.signInAnn();
        SecureMessageManager m = s.sdk.getSecureMessageManager();
        Consumer ann = s.consumer;
        Result<List<SecureMessageContact>> contacts = new Result<>();
        m.getContacts(ann, contacts);
        assertEquals(asList("provider-kim", "provider-ortiz", "provider-shah"), ids(ok(contacts)));
        Result<Inbox> inbox = new Result<>();
        // Page 0 with a size of 10 returns the messages newest first.
        m.getInbox(ann, 0, 10, null, inbox);
        assertEquals(asList("message-2", "message-1"), ids(ok(inbox).getMessages()));
        Result<SentMessages> sent = new Result<>();
        // A size of -1 is accepted here, while a size of 0 throws at the call.
        m.getSentMessages(ann, 0, -1, null, sent);
        assertEquals(asList("message-3"), ids(ok(sent).getMessages()));

        // The second entry of the inbox is message-1, whose attachment starts with the cholesterol
        // line.
        MessageDetail labs = detail(m, ann, inbox.value.getMessages().get(1));
        assertTrue(content(m, ann, labs).startsWith("Cholesterol: 180"));
        Result<MessageDetail> statement = new Result<>();
        m.getInboxMessageDetail(ann, "message-2", statement);
        // message-2 cannot be answered, so asking for a reply draft throws at once.
        assertThrows(MessageNotReplyableException.class, () -> m.getReplyDraft(ok(statement)));
        Result<MessageDetail> read = new Result<>();
        // Marking the message read is recorded on the server, which the next assertion reads
        // directly.
        m.updateMessageRead(inbox.value.getMessages().get(0), read);
        ok(read);
        assertTrue(s.server.messages.isRead("message-2"));
        Result<MessageDetail> removed = new Result<>();
        // Removing message-2 means it no longer appears when the inbox is refreshed.
        m.removeMessage(ann, statement.value, removed);
        ok(removed);

        NewMessageDraft draft = m.getNewMessageDraft();
        draft.setRecipientContact(contacts.value.get(0));
        draft.setTopicType(m.getTopicTypes().get(0));
        draft.setSubject("Rash");
        draft.setBody("A rash since Monday.");
        // The attachment is written to the app's cache directory and handed to the draft as a file
        // Uri.
        File note = new File(RuntimeEnvironment.getApplication().getCacheDir(), "symptoms.txt");
        Files.write(note.toPath(), "itchy, red".getBytes(StandardCharsets.UTF_8));
        draft.setAttachment(Uri.fromFile(note));
        send(m, ann, draft);
        // A reply takes its recipient and topic from the original, so only the body is set.
        MessageDraft reply = m.getReplyDraft(labs);
        reply.setBody("Thank you!");
        send(m, ann, reply);
        // A forward needs a new recipient, here the second contact.
        AddressableMessageDraft forward = m.getForwardDraft(labs);
        forward.setRecipientContact(contacts.value.get(1));
        send(m, ann, forward);

        // in the sent box with the attachment kept, then each answered by its provider in the inbox's changes
        Result<SentMessages> sentChanges = new Result<>();
        // Passing the earlier sent box yields the refreshed one: the three new sends, message-5 to
        // message-7, newest first above message-3.
        m.updateSentMessages(ann, sent.value, sentChanges);
        assertEquals(asList("message-7", "message-6", "message-5", "message-3"), ids(ok(sentChanges).getMessages()));
        // Index 2 is message-5, the first send, and its attachment still holds the file's text.
        assertEquals("itchy, red", content(m, ann, detail(m, ann, sent.value.getMessages().get(2))));
        Result<Inbox> inboxChanges = new Result<>();
        m.updateInbox(ann, inbox.value, inboxChanges);
        // message-2 is gone after removal, and the three answers, message-8 to message-10, sit
        // above message-1.
        assertEquals(asList("message-10", "message-9", "message-8", "message-1"), ids(ok(inboxChanges).getMessages()));
        s.stop();
    }

    static NewMessageDraft draftTo(SecureMessageManager m, SecureMessageContact contact) {
        // Sets a recipient and the first topic type, the two fields an empty draft is refused for.
        NewMessageDraft draft = m.getNewMessageDraft();
        draft.setRecipientContact(contact);
        draft.setTopicType(m.getTopicTypes().get(0));
        return draft;
    }

    @Test
    public void draftsNeedARecipientWhoTakesMessagesAndNewOnesATopic() throws Exception {
        SdkTestSupport s = SdkTestSupport.signInAnn();
        SecureMessageManager m = s.sdk.getSecureMessageManager();
        Result<Void> refused = new Result<>();
        // An empty draft is refused through the callback, not by throwing, with both required
        // fields named.
        m.sendMessage(s.consumer, m.getNewMessageDraft(), refused);
        Map<String, String> expected = new HashMap<>();
        expected.put("messageDraft.recipientContact", "FIELD_REQUIRED");
        expected.put("messageDraft.topicType", "FIELD_REQUIRED");
        assertEquals(expected, refused.await().validation);

        Result<List<SecureMessageContact>> contacts = new Result<>();
        m.getContacts(s.consumer, contacts);
        Map<String, String> errors = new HashMap<>();
        // provider-shah is in the contact list yet refused as a selection.
        m.validateMessageDraft(draftTo(m, byId(ok(contacts), "provider-shah")), errors);
        assertEquals(Collections.singletonMap("messageDraft.recipientContact", "FIELD_INVALID_SELECTION"), errors);
        Result<Inbox> inbox = new Result<>();
        m.getInbox(s.consumer, 0, -1, null, inbox);
        errors.clear();
        // A reply draft to message-1 validates without setting a topic.
        m.validateMessageDraft(m.getReplyDraft(detail(m, s.consumer, byId(ok(inbox).getMessages(), "message-1"))), errors);
        assertTrue(errors.isEmpty());

        // A page size of 0 and a null start index both throw at the call instead of reaching the
        // callback.
        assertThrows(ValidationException.class, () -> m.getInbox(s.consumer, 0, 0, null, new Result<>()));
        assertThrows(ValidationException.class, () -> m.getSentMessages(s.consumer, null, 0, null, new Result<>()));
        s.stop();
    }

    @Test
    public void aContactIsUsableOnlyByTheConsumerWhoseListItCameFrom() throws Exception {
        SdkTestSupport s = SdkTestSupport.signInAnn();
        SecureMessageManager m = s.sdk.getSecureMessageManager();
        Result<List<SecureMessageContact>> annContacts = new Result<>();
        m.getContacts(s.consumer, annContacts);
        Result<Consumer> bob = new Result<>();
        // A second consumer signs in through the same SDK instance while the first stays signed
        // in.
        s.sdk.authenticate("bob@example.com", "bob-pass-2", bob);
        NewMessageDraft draft = draftTo(m, byId(ok(annContacts), "provider-ortiz"));
        draft.setBody("Hello");
        // The contact came from the other consumer's list, so sending throws at once.
        assertThrows(ValidationException.class, () -> m.sendMessage(ok(bob), draft, new Result<>()));

        Result<List<SecureMessageContact>> bobContacts = new Result<>();
        m.getContacts(bob.value, bobContacts);
        // The same provider taken from this consumer's own list is accepted with the same draft.
        draft.setRecipientContact(byId(ok(bobContacts), "provider-ortiz"));
        send(m, bob.value, draft);
        s.stop();
    }
}
