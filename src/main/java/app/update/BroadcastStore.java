/*
 * Keeps push broadcasts in a SharedPreferences file as a JSON array, checks incoming broadcasts,
 * and filters stored ones by the signed-in tenant and user. Reads go through loadBroadcasts, which
 * caches the parsed list against the last raw string. Writes in this class go through
 * saveBroadcasts, which also adds tenant-scoped ids to a bounded seen-id list so removed notices
 * are not added again. createBroadcast is the check that loadBroadcasts, mergeBroadcast and
 * parsePortalNotification each run. The synchronized instance methods do load, change and save
 * sequences, and update items that get dropped or dismissed are offered to the update notifier.
 */
package app.update;

import android.content.Context;
import android.content.SharedPreferences;

import app.access.WriteFilter;
import app.connection.ProtectedStateStore;
import app.welralio.android.push.ApkUpdateDownloadService;
import app.welralio.android.push.WelraLioFirebaseMessagingService;
import app.log.MessagingHelpers;
import kotlin.collections.ArraysKt;
import kotlin.collections.EmptyList;
import kotlin.ranges.IntRange;
import kotlin.ranges.IntProgressionIterator;
import kotlin.ranges.RangesKt;
import kotlin.Result.Failure;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The static helpers and the static cache are shared by all callers; only the instance methods are
 * synchronized, and they lock the instance they are called on.
 */
public final class BroadcastStore {
    private static final String PREFS_NAME = "welralio_push_broadcasts";
    private static final String KEY = "messages";
    private static final String SEEN_NOTICES_KEY = "seen_customer_notices";
    /**
     * Raw JSON string that cachedMessages was parsed from; loadBroadcasts compares the stored
     * string to it and reuses the cache when they are equal, so both fields are always set
     * together.
     */
    public static String lastRawMessages;
    public static final BroadcastStore INSTANCE = new BroadcastStore();
    // Broadcast ids are push_ followed by 32 lowercase hex digits.
    public static final Regex pushIdPattern = new Regex("^push_[0-9a-f]{32}$");
    /**
     * Only these two category values pass createBroadcast; an empty category is turned into
     * message before this check.
     */
    public static final Set<String> allowedCategories = ArraysKt.toSet(new String[]{"message", "update"});
    /**
     * Replaced as a whole by loadBroadcasts and handed out as is on cache hits; addBroadcast
     * copies it with toMutableList before adding, which leaves the cached list unchanged.
     */
    public static List cachedMessages = EmptyList.INSTANCE;

    /**
     * Checks that a push's tenant and optional user match the stored prod session, falling back to
     * the push recipient binding when no auth_session is stored. A null or blank tenantId never
     * matches. A null userId matches any user of the tenant, while a non-null one must be
     * non-blank and equal. A non-prod environment, a missing record or any thrown error yields
     * false.
     */
    public static boolean isSessionMatch(WelraLioFirebaseMessagingService context, String tenantId, String userId) {
        Object result;
        try {
            Object companion = ProtectedStateStore.Companion;
            Context appContext = context.getApplicationContext();
            ProtectedStateStore store = new ProtectedStateStore(appContext);
            JSONObject object = store.readProtected("auth_session");
            if (object == null) object = store.readProtected("push_recipient_binding");
            boolean matches;
            if (object != null && Intrinsics.areEqual(object.optString("environment"), "prod")) {
                String sessionTenantId = object.optString("tenant_id");
                String sessionUserId = object.optString("user_id");
                // For example, tenantId t1 with userId null matches a session for t1 whatever its
                // user, but userId "" fails the blank check.
                matches = tenantId != null && !StringsKt.isBlank(tenantId) && tenantId.equals(sessionTenantId)
                        && (userId == null || !StringsKt.isBlank(userId) && userId.equals(sessionUserId));
            } else {
                matches = false;
            }
            result = matches;
        } catch (Throwable th) {
            result = MessagingHelpers.toFailure(th);
        }
        return (Boolean) (result instanceof Failure ? Boolean.FALSE : result);
    }

    /**
     * Hands update broadcasts that are neither downloaded nor downloading to the update notifier.
     */
    public static void showPendingBroadcasts(Context context, ArrayList list) {
        // The first pass keeps only update-category items, so message items never reach the
        // notifier.
        ArrayList updates = new ArrayList<>();
        int size = list.size();
        int i = 0;
        int index = 0;
        while (index < size) {
            Object element = list.get(index);
            index++;
            if (((PushBroadcastMessage) element).isUpdate()) {
                updates.add(element);
            }
        }
        int updateCount = updates.size();
        while (i < updateCount) {
            Object element = updates.get(i);
            i++;
            PushBroadcastMessage item = (PushBroadcastMessage) element;
            // Skips broadcasts with a downloaded release or an active download, so the notifier
            // only gets updates that still need action.
            if (DirectUpdateStore.INSTANCE.getDownloadedRelease(context, item.broadcastId) == null) {
                long[] timings = ApkUpdateDownloadService.timings;
                String broadcastId = item.broadcastId;
                if (!ApkUpdateDownloadService.activeDownloadIds.contains(broadcastId)) {
                    // A failure in one notifier call is swallowed so the rest of the list is still
                    // processed.
                    try {
                        UpdateNotifier notifier = UpdateNotifier.INSTANCE;
                        Context appContext = context.getApplicationContext();
                        UpdateNotifier.show(appContext, item);
                    } catch (Throwable th) {
                        MessagingHelpers.toFailure(th);
                    }
                }
            }
        }
    }

    /**
     * Merges an incoming message into the stored copy with the same id and recipient,
     * keeping the stored item's local state. Returns null when they cannot be merged.
     */
    public static PushBroadcastMessage mergeBroadcast(PushBroadcastMessage existing, PushBroadcastMessage incoming) {
        // A merge needs the same non-null tenant, the same user (both may be null) and the same
        // broadcast id; anything else returns null, and upsertBroadcast then leaves the stored
        // list as it is.
        String tenantId = incoming.tenantID;
        if (tenantId != null && tenantId.equals(existing.tenantID) && Intrinsics.areEqual(incoming.userID, existing.userID)
                && Intrinsics.areEqual(incoming.broadcastId, existing.broadcastId)) {
            String category = incoming.category;
            // Only message-to-message merges go ahead; update items are never changed through this
            // path.
            if (category.equals("message") && existing.category.equals("message")) {
                String awardId = incoming.awardID;
                String existingAwardId = existing.awardID;
                // A stored award id can't be swapped for a different one; a stored null accepts
                // any incoming id, including null.
                if (existingAwardId == null || existingAwardId.equals(awardId)) {
                    if (awardId != null) {
                        // Award ids start with a letter or digit and hold at most 120 characters
                        // from letters, digits and _ . : -; for example a:1 passes, while _x and
                        // an empty string fail.
                        Pattern pattern = Pattern.compile("^[A-Za-z0-9][A-Za-z0-9_.:-]{0,119}$");
                        if (!pattern.matcher(awardId).matches()) {
                            return null;
                        }
                    }
                    // Runs the incoming fields back through createBroadcast so merged title and
                    // body meet the same limits as freshly parsed ones.
                    PushBroadcastMessage validated = createBroadcast(incoming.broadcastId, category, incoming.title,
                            incoming.body, incoming.sentAt, incoming.actionUrl);
                    if (validated != null) {
                        return PushBroadcastMessage.copy(existing, validated.title, validated.body, null, false, null, null, incoming.awardID, 499);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Parses the stored JSON array into messages, or reuses cachedMessages when the raw string
     * equals the one parsed last time. Entries that aren't objects or that fail createBroadcast
     * are dropped. If the whole array can't be parsed, the result is an empty list.
     */
    public static List<PushBroadcastMessage> loadBroadcasts(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        String string = context.getSharedPreferences(PREFS_NAME, 0).getString(KEY, null);
        EmptyList empty = EmptyList.INSTANCE;
        Object fallback = empty;
        if (string == null) {
            return empty;
        }
        // String equality, not identity, decides a cache hit, so reading an unchanged value again
        // skips JSON parsing.
        if (string.equals(lastRawMessages)) {
            return cachedMessages;
        }
        Object result;
        try {
            JSONArray jsonArray = new JSONArray(string);
            List items = CollectionsKt.createListBuilder();
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject object = jsonArray.optJSONObject(i);
                if (object != null) {
                    String broadcastId = object.optString("broadcast_id");
                    String category = object.optString("category", "message");
                    String title = object.optString("title");
                    String body = object.optString("body");
                    String sentAt = object.optString("sent_at");
                    String actionUrl = object.optString("action_url");
                    // action_url is passed only when the key is present; createBroadcast also
                    // turns an empty or blank link into null.
                    PushBroadcastMessage item = createBroadcast(broadcastId, category, title, body, sentAt, object.has("action_url") ? actionUrl : null);
                    if (item != null) {
                        // Falls back to the displayed key when read is absent, so entries that
                        // only carry displayed still keep their read state.
                        boolean read = object.has("read") ? object.optBoolean("read", false)
                                : object.optBoolean("displayed", false);
                        String tenantValue = object.optString("tenant_id");
                        String tenantId = !StringsKt.isBlank(tenantValue) ? tenantValue : null;
                        String userValue = object.optString("user_id");
                        // A user id stored as the literal text null counts as no user, as does a
                        // blank one.
                        String userId = !StringsKt.isBlank(userValue) && !userValue.equals("null") ? userValue : null;
                        // optString gives an empty string when award_id is missing; the pattern
                        // rejects empty text, so a missing award ends up null.
                        String awardId = object.optString("award_id");
                        if (awardId != null) {
                            Pattern pattern = Pattern.compile("^[A-Za-z0-9][A-Za-z0-9_.:-]{0,119}$");
                            if (!pattern.matcher(awardId).matches()) {
                                awardId = null;
                            }
                        } else {
                            awardId = null;
                        }
                        items.add(PushBroadcastMessage.copy(item, null, null, null, read, tenantId, userId, awardId, 63));
                    }
                }
            }
            result = CollectionsKt.build(items);
        } catch (Throwable th) {
            result = MessagingHelpers.toFailure(th);
        }
        // On failure the fallback empty list is cached as well, so the same unparsable string is
        // not parsed again until it changes.
        List list = (List) (!(result instanceof Failure) ? result : fallback);
        lastRawMessages = string;
        cachedMessages = list;
        return list;
    }

    /**
     * Builds a message broadcast from a portal notification payload, or returns null if the
     * payload is not addressed to the given recipient or any field is invalid.
     */
    public static PushBroadcastMessage parsePortalNotification(
            String tenantId,
            String userId,
            JSONObject notification) {
        boolean hasUserId = notification.has("user_id");
        String awardId = null;
        Object resolved = null;
        // Needs a user_id key and a non-blank tenantId. A JSON null user_id means the notice is
        // for the whole tenant, and a non-string user_id rejects the notice.
        if (hasUserId && !StringsKt.isBlank(tenantId)) {
            String boundUserId;
            if (notification.isNull("user_id")) {
                boundUserId = null;
            } else {
                Object rawUserId = notification.opt("user_id");
                if (rawUserId instanceof String) {
                    boundUserId = (String) rawUserId;
                } else {
                    boundUserId = null;
                }
                if (boundUserId == null) {
                    return null;
                }
            }
            // A bound user must be non-blank and equal to userId; when user_id is null, any user
            // of the tenant is accepted.
            if (boundUserId == null || !StringsKt.isBlank(boundUserId) && boundUserId.equals(userId)) {
                String notificationId = notification.optString("portal_notification_id");
                // Portal ids are pnt_ plus 32 characters, 36 in all. Swapping the prefix for push_
                // gives a 37-character id that createBroadcast still checks against pushIdPattern,
                // so those 32 characters must be lowercase hex.
                if (StringsKt.startsWith(notificationId, "pnt_", false) && notificationId.length() == 36) {
                    Object rawTitle = notification.opt("title");
                    String title;
                    if (rawTitle instanceof String) {
                        title = (String) rawTitle;
                    } else {
                        title = null;
                    }
                    // Title and body must be JSON strings; numbers or objects reject the notice
                    // rather than being converted.
                    if (title != null) {
                        Object rawBody = notification.opt("body");
                        String body;
                        if (rawBody instanceof String) {
                            body = (String) rawBody;
                        } else {
                            body = null;
                        }
                        if (body != null) {
                            String broadcastId = "push_".concat(StringsKt.removePrefix(notificationId, "pnt_"));
                            // Cut to at most 80 / 1000 code points without splitting surrogate pairs.
                            if (title.length() > 80) {
                                // The length check counts chars, so a title of 50 surrogate pairs
                                // (100 chars, 50 code points) enters here, but min keeps all 50
                                // code points and the title stays the same.
                                title = title.substring(0,
                                        title.offsetByCodePoints(0, Math.min(80, title.codePointCount(0, title.length()))));
                            }
                            // Same cut for the body: for example, 1200 plain characters become the
                            // first 1000.
                            if (body.length() > 1000) {
                                body = body.substring(0,
                                        body.offsetByCodePoints(0, Math.min(1000, body.codePointCount(0, body.length()))));
                            }
                            String createdAt = notification.optString("created_at");
                            // Portal notices always become message category with no link, since
                            // createBroadcast rejects a message that carries a link.
                            PushBroadcastMessage parsed = createBroadcast(broadcastId, "message", title, body, createdAt, null);
                            if (parsed != null) {
                                String actionUrl = notification.optString("action_url");
                                // The labeled block lets each rejection of action_url skip
                                // straight to returning the message with no award id.
                                awardLookup: {
                                    Object awardResult;
                                    try {
                                        if (actionUrl == null) {
                                            break awardLookup;
                                        }
                                        URI uri = new URI(actionUrl);
                                        // Only a plain https link to one of the two listed portal
                                        // hosts can carry an award id; it must have no user info,
                                        // explicit port, query or fragment.
                                        if (!Intrinsics.areEqual(uri.getScheme(), "https")
                                                || !ArraysKt.toSet(new String[]{"app.portal.example", "app.dev.portal.example"})
                                                .contains(uri.getHost()) || uri.getRawUserInfo() != null
                                                || uri.getPort() != -1 || uri.getRawQuery() != null
                                                || uri.getRawFragment() != null) {
                                            break awardLookup;
                                        }
                                        String rawPath = uri.getRawPath();
                                        // The award id is whatever follows /billing/access-awards/
                                        // in the raw path. For example,
                                        // /billing/access-awards/aw_1 gives aw_1, while aw_1/x
                                        // fails the pattern because / is not allowed.
                                        if (!StringsKt.startsWith(rawPath, "/billing/access-awards/", false)) {
                                            rawPath = null;
                                        }
                                        String candidate;
                                        if (rawPath != null) {
                                            candidate = StringsKt.removePrefix(rawPath, "/billing/access-awards/");
                                            awardResult = candidate;
                                        } else {
                                            candidate = null;
                                            awardResult = null;
                                        }
                                        if (awardResult != null) {
                                            Pattern pattern = Pattern.compile("^[A-Za-z0-9][A-Za-z0-9_.:-]{0,119}$");
                                            if (!pattern.matcher(candidate).matches()) {
                                                awardResult = null;
                                            }
                                        } else {
                                            awardResult = null;
                                        }
                                    } catch (Throwable th) {
                                        // URI syntax errors end here, and the award id stays null.
                                        awardResult = MessagingHelpers.toFailure(th);
                                    }
                                    // resolved stays null on failure, so awardId is null whenever
                                    // reading the link threw.
                                    if (!(awardResult instanceof Failure)) {
                                        resolved = awardResult;
                                    }
                                    awardId = (String) resolved;
                                }
                                return PushBroadcastMessage.copy(parsed, null, null, null, false, tenantId, boundUserId, awardId, 127);
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Reads the seen-notice id list, keeps only entries matching pushIdPattern and returns at most
     * the first 200; an unparsable value gives an empty list.
     */
    public static List<String> loadSeenNoticeIds(Context context) {
        Object result;
        try {
            int i = 0;
            // Defaults to an empty JSON array when nothing has been saved yet.
            String string = context.getSharedPreferences(PREFS_NAME, 0).getString(SEEN_NOTICES_KEY, "[]");
            JSONArray jsonArray = new JSONArray(string);
            IntRange indices = RangesKt.until(0, jsonArray.length());
            ArrayList allIds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(indices, 10));
            Iterator iterator = indices.iterator();
            while (((IntProgressionIterator) iterator).hasNext()) {
                // optString turns non-string entries into text, which then fails the id pattern
                // and is dropped.
                allIds.add(jsonArray.optString(((IntProgressionIterator) iterator).nextInt()));
            }
            ArrayList validIds = new ArrayList<>();
            int size = allIds.size();
            while (i < size) {
                Object element = allIds.get(i);
                i++;
                String id = (String) element;
                Regex pattern = pushIdPattern;
                if (pattern.matches(id)) {
                    validIds.add(element);
                }
            }
            // Lists written by saveBroadcasts hold at most 200 ids, so for them this limit drops
            // nothing.
            result = CollectionsKt.take(validIds, 200);
        } catch (Throwable th) {
            result = MessagingHelpers.toFailure(th);
        }
        EmptyList empty = EmptyList.INSTANCE;
        return (List) (result instanceof Failure ? empty : result);
    }

    /**
     * Accepts a non-blank link of at most 1200 chars that has no whitespace or #, an https scheme
     * in any case, a non-blank host and no user info. Anything else, including null or a malformed
     * URI, yields false.
     */
    public static boolean isSafeHttpsUrl(String urlString) {
        boolean safe = false;
        if (urlString != null && !StringsKt.isBlank(urlString) && urlString.length() <= 1200) {
            // Whitespace and fragments are never allowed.
            for (int ci = 0; ci < urlString.length(); ci++) {
                if (MessagingHelpers.isWhitespaceOrSpace(urlString.charAt(ci))) {
                    return false;
                }
            }
            // Checked on the raw text, so even an empty trailing # is refused.
            if (StringsKt.contains(urlString, '#', false)) {
                return false;
            }
            Object result;
            try {
                // Malformed URIs end up in the failure path and are rejected.
                URI uri = new URI(urlString);
                if (StringsKt.equals(uri.getScheme(), "https", true)) {
                    String host = uri.getHost();
                    if (host != null && !StringsKt.isBlank(host)) {
                        String rawUserInfo = uri.getRawUserInfo();
                        if (rawUserInfo == null || rawUserInfo.length() == 0) {
                            String rawFragment = uri.getRawFragment();
                            if (rawFragment == null || rawFragment.length() == 0) {
                                safe = true;
                            }
                        }
                    }
                }
                result = safe;
            } catch (Throwable th) {
                result = MessagingHelpers.toFailure(th);
            }
            return (Boolean) (result instanceof Failure ? Boolean.FALSE : result);
        }
        return false;
    }

    /**
     * Trims the fields and requires a push id matching pushIdPattern, a category of message or
     * update (empty becomes message), and a non-empty title and body. The title may hold at most
     * 80 code points and no control characters, and the body at most 1000 code points and no
     * control characters other than newline and tab. Messages must have no link and updates a link
     * that passes isSafeHttpsUrl. Returns the new PushBroadcastMessage, or null on the first
     * failed rule.
     */
    public static PushBroadcastMessage createBroadcast(String broadcastId, String category, String title, String body, String sentAt, String actionUrl) {
        String id = StringsKt.trim(broadcastId).toString();
        String cat = StringsKt.trim(category).toString();
        if (cat.length() == 0) {
            cat = "message";
        }
        String titleText = title.toString();
        String trimmedTitle;
        // A title equal to null in any case, which optString gives for a JSON null, counts as
        // missing.
        if (titleText == null || (trimmedTitle = StringsKt.trim(titleText).toString()) == null
                || trimmedTitle.length() <= 0 || trimmedTitle.equalsIgnoreCase("null")) {
            trimmedTitle = null;
        }
        if (trimmedTitle != null) {
            String bodyText = body.toString();
            String trimmedBody;
            if (bodyText == null || (trimmedBody = StringsKt.trim(bodyText).toString()) == null
                    || trimmedBody.length() <= 0 || trimmedBody.equalsIgnoreCase("null")) {
                trimmedBody = null;
            }
            if (trimmedBody != null) {
                String url;
                // An empty or blank link becomes null, which the later rule that messages carry no
                // link relies on.
                if (actionUrl == null || (url = StringsKt.trim(actionUrl).toString()) == null || url.length() <= 0) {
                    url = null;
                }
                if (pushIdPattern.matches(id) && allowedCategories.contains(cat)) {
                    int length = trimmedTitle.length();
                    int i = 0;
                    // The limits count code points, so a title of 80 emoji (160 chars) passes
                    // here, which is why parsePortalNotification also cuts by code points.
                    if (trimmedTitle.codePointCount(0, length) <= 80 && trimmedBody.codePointCount(0, trimmedBody.length()) <= 1000) {
                        for (int titleIndex = 0; titleIndex < trimmedTitle.length(); titleIndex++) {
                            // Titles reject every control character below space, including newline
                            // and tab.
                            if (trimmedTitle.charAt(titleIndex) < ' ') {
                                return null;
                            }
                        }
                        for (; i < trimmedBody.length(); i++) {
                            char ch = trimmedBody.charAt(i);
                            // Bodies allow newline and tab but reject other control characters,
                            // such as carriage return.
                            if (ch < ' ' && ch != '\n' && ch != '\t') {
                                return null;
                            }
                        }
                        // Messages carry no link; updates need a safe https link.
                        if (cat.equals("message") && url != null || cat.equals("update") && !isSafeHttpsUrl(url)) {
                            return null;
                        }
                        // sentAt is only trimmed, not checked, so an empty time is kept as is.
                        return new PushBroadcastMessage(id, cat, trimmedTitle, trimmedBody, StringsKt.trim(sentAt).toString(), url, false, null, null, null);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Builds the visibility filter from the prod auth_session only, without the push recipient
     * binding that isSessionMatch falls back to. With no session, a non-prod one or a read error,
     * both ids are null.
     */
    public static WriteFilter currentUserFilter(Context context) {
        String userId = null;
        Object result;
        try {
            Object companion = ProtectedStateStore.Companion;
            Context appContext = context.getApplicationContext();
            JSONObject object = new ProtectedStateStore(appContext).readProtected("auth_session");
            result = object;
            if (result == null || !Intrinsics.areEqual(object.optString("environment"), "prod")) {
                result = null;
            }
        } catch (Throwable th) {
            result = MessagingHelpers.toFailure(th);
        }
        JSONObject session = (JSONObject) (result instanceof Failure ? null : result);
        String tenantId;
        // Blank ids become null, so the filter never gets empty strings.
        if (session == null || (tenantId = session.optString("tenant_id")) == null || StringsKt.isBlank(tenantId)) {
            tenantId = null;
        }
        if (session != null) {
            String userIdRaw = session.optString("user_id");
            if (userIdRaw != null && !StringsKt.isBlank(userIdRaw)) {
                userId = userIdRaw;
            }
        }
        return new WriteFilter(1, tenantId, userId);
    }

    /**
     * Stores the broadcasts and also records the ids of tenant-scoped notices, so that
     * removed ones are not added again.
     */
    public static boolean saveBroadcasts(Context context, List<PushBroadcastMessage> broadcasts, boolean syncWrite) {
        // Writes the list and the seen-id list through one editor, so both are applied together.
        // syncWrite picks commit, which reports success, over apply, after which this method
        // returns true.
        try {
            JSONArray jsonArray = new JSONArray();
            for (PushBroadcastMessage item : broadcasts) {
                // Fields go under the keys loadBroadcasts reads; optional ones are left out when
                // null, and read is always written, so entries saved here never need the displayed
                // fallback.
                JSONObject object = new JSONObject().put("broadcast_id", item.broadcastId).put("category", item.category)
                        .put("title", item.title).put("body", item.body).put("sent_at", item.sentAt);
                if (item.actionUrl != null) object.put("action_url", item.actionUrl);
                object.put("read", item.read);
                if (item.tenantID != null) object.put("tenant_id", item.tenantID);
                if (item.userID != null) object.put("user_id", item.userID);
                if (item.awardID != null) object.put("award_id", item.awardID);
                jsonArray.put(object);
            }
            SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, 0).edit().putString(KEY, jsonArray.toString());
            // The editor is not applied yet, so loadBroadcasts on the next line still returns the
            // previously stored list.
            List<String> seenIds = loadSeenNoticeIds(context);
            // Ids from both the old and the new list are recorded, so an item removed in this save
            // is still marked seen.
            ArrayList combined = (ArrayList) CollectionsKt.plus(loadBroadcasts(context), broadcasts);
            ArrayList visibleNotices = new ArrayList<>();
            for (Object element : combined) {
                if (((PushBroadcastMessage) element).tenantID != null) {
                    visibleNotices.add(element);
                }
            }
            ArrayList currentIds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(visibleNotices, 10));
            for (Object element : visibleNotices) {
                currentIds.add(((PushBroadcastMessage) element).broadcastId);
            }
            // The set drops duplicates and keeps first-seen order, then the newest 200 remain; for
            // example, 195 seen ids plus 10 new ones keep the last 200 of the 205.
            List boundedSeenIds = CollectionsKt.takeLast(CollectionsKt.toList(CollectionsKt.toMutableSet(CollectionsKt.plus(seenIds, currentIds))), 200);
            editor.putString(SEEN_NOTICES_KEY, new JSONArray(boundedSeenIds).toString());
            if (syncWrite) {
                return editor.commit();
            }
            editor.apply();
            return true;
        } catch (Throwable th) {
            // Rethrows without wrapping, so JSON or storage errors reach the caller with their own
            // type.
            throw sneakyThrow(th);
        }
    }

    /**
     * Removes the stored items with this id that pass the current user filter and saves with
     * apply. Any removed update item is then offered to the notifier. Returns false when nothing
     * matched.
     */
    public final synchronized boolean dismissBroadcast(Context context, String broadcastId) {
        List<PushBroadcastMessage> details = loadBroadcasts(context);
        WriteFilter filter = currentUserFilter(context);
        ArrayList matching = new ArrayList<>();
        for (Object element : details) {
            PushBroadcastMessage item = (PushBroadcastMessage) element;
            if (Intrinsics.areEqual(item.broadcastId, broadcastId) && (Boolean) filter.invoke(item)) {
                matching.add(element);
            }
        }
        if (matching.isEmpty()) return false;
        ArrayList remaining = new ArrayList<>();
        for (Object element : details) {
            if (!matching.contains((PushBroadcastMessage) element)) remaining.add(element);
        }
        saveBroadcasts(context, remaining, false);
        showPendingBroadcasts(context, matching);
        return true;
    }

    /**
     * Delegates to setBroadcastRead; that nested synchronized call takes the same lock again,
     * which Java allows.
     */
    public final synchronized boolean markRead(Context context, String broadcastId) {
        return setBroadcastRead(context, broadcastId, true);
    }

    /**
     * Returns the first stored item with this id only if the current user filter accepts it; a
     * later item with the same id is never considered.
     */
    public final synchronized PushBroadcastMessage findBroadcast(Context context, String broadcastId) {
        PushBroadcastMessage found = null;
        for (PushBroadcastMessage candidate : loadBroadcasts(context)) {
            if (Intrinsics.areEqual(candidate.broadcastId, broadcastId)) {
                found = candidate;
                break;
            }
        }
        return found != null && ((Boolean) currentUserFilter(context).invoke(found)).booleanValue() ? found : null;
    }

    /**
     * Returns the filtered items with the newest first, by reversing the storage order in which
     * addBroadcast appends. asReversed gives a reversed view of the filtered list rather than a
     * copy.
     */
    public final synchronized List<PushBroadcastMessage> getVisibleBroadcasts(Context context) {
        List<PushBroadcastMessage> broadcasts = loadBroadcasts(context);
        List visible;
        if (broadcasts.isEmpty()) {
            visible = EmptyList.INSTANCE;
        } else {
            WriteFilter filter = currentUserFilter(context);
            ArrayList result = new ArrayList<>();
            for (Object element : broadcasts) {
                if ((Boolean) filter.invoke(element)) {
                    result.add(element);
                }
            }
            visible = CollectionsKt.asReversed(result);
        }
        return visible;
    }

    /**
     * Adds a tenant-scoped notice, or merges it into the stored copy with the same id.
     */
    public final synchronized void upsertBroadcast(Context context, PushBroadcastMessage incoming) {
        // This method ignores items without a tenant.
        if (incoming.tenantID == null) return;
        List<PushBroadcastMessage> broadcasts = loadBroadcasts(context);
        PushBroadcastMessage existing = null;
        for (PushBroadcastMessage candidate : broadcasts) {
            if (Intrinsics.areEqual(candidate.broadcastId, incoming.broadcastId)) {
                existing = candidate;
                break;
            }
        }
        // A new id goes through addBroadcast, which also applies the seen-id check and the size
        // limit.
        if (existing == null) {
            addBroadcast(context, incoming);
            return;
        }
        PushBroadcastMessage replacement = mergeBroadcast(existing, incoming);
        if (replacement == null) return;
        // Saves only when the merge changed something, so repeated identical pushes cause no
        // synchronous write.
        if (!replacement.equals(existing)) {
            ArrayList updated = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(broadcasts, 10));
            for (PushBroadcastMessage broadcast : broadcasts) {
                // Replaces every stored item with this id, not just the first one found.
                updated.add(Intrinsics.areEqual(broadcast.broadcastId, existing.broadcastId) ? replacement : broadcast);
            }
            saveBroadcasts(context, updated, true);
        }
    }

    /**
     * Adds the item if its id is new. If the stored item is an update whose title, body or link
     * differ, it is replaced by a copy of updateItem built with the stored item's sentAt and read
     * values. Returns the save result after a write.
     */
    public final synchronized boolean updateBroadcast(Context context, PushBroadcastMessage updateItem) {
        List<PushBroadcastMessage> broadcasts = loadBroadcasts(context);
        PushBroadcastMessage existingItem = null;
        Iterator iterator = broadcasts.iterator();
        while (true) {
            if (iterator.hasNext()) {
                PushBroadcastMessage broadcastItem = (PushBroadcastMessage) iterator.next();
                if (Intrinsics.areEqual(broadcastItem.broadcastId, updateItem.broadcastId)) {
                    existingItem = broadcastItem;
                    break;
                }
            } else {
                break;
            }
        }
        if (existingItem == null) return addBroadcast(context, updateItem);
        // A stored message with the same id is left alone and reported as false; a stored update
        // with the same content reports true without writing.
        if (!existingItem.isUpdate() ||
            (existingItem.title.equals(updateItem.title) &&
             existingItem.body.equals(updateItem.body) &&
             Intrinsics.areEqual(existingItem.actionUrl, updateItem.actionUrl))) {
            return existingItem.isUpdate();
        }
        ArrayList updated = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(broadcasts, 10));
        for (PushBroadcastMessage item : broadcasts) {
            if (Intrinsics.areEqual(item.broadcastId, updateItem.broadcastId)) {
                updated.add(PushBroadcastMessage.copy(updateItem, null, null, item.sentAt, item.read, null, null, null, 943));
            } else {
                updated.add(item);
            }
        }
        return saveBroadcasts(context, updated, true);
    }

    /**
     * Appends a new broadcast unless its id is already stored or, for tenant-scoped items, already
     * seen. Then it keeps the newest 20 and offers dropped update items to the notifier.
     */
    public final synchronized boolean addBroadcast(Context context, PushBroadcastMessage broadcast) {
        ArrayList broadcasts = (ArrayList) CollectionsKt.toMutableList(loadBroadcasts(context));
        boolean duplicate = false;
        if (!broadcasts.isEmpty()) {
            int size = broadcasts.size();
            for (int index = 0; index < size; index++) {
                if (Intrinsics.areEqual(((PushBroadcastMessage) broadcasts.get(index)).broadcastId, broadcast.broadcastId)) {
                    duplicate = true;
                    break;
                }
            }
        }
        if (duplicate) {
            return false;
        }
        // Items without a tenant skip the seen-id check, so they can be added again after being
        // removed.
        if (broadcast.tenantID == null || !loadSeenNoticeIds(context).contains(broadcast.broadcastId)) {
            broadcasts.add(PushBroadcastMessage.copy(broadcast, null, null, null, false, null, null, null, 959));
            // For example, with 20 stored items plus the new one, takeLast drops the oldest, so
            // the new item is kept.
            List kept = CollectionsKt.takeLast(broadcasts, 20);
            // The pending release's id is looked up among all items, including those about to be
            // dropped.
            PushBroadcastMessage pendingRelease = DirectUpdateStore.INSTANCE.getPendingRelease(context);
            String releaseId = pendingRelease != null ? pendingRelease.broadcastId : null;
            PushBroadcastMessage releaseNotice = null;
            for (Object element : broadcasts) {
                PushBroadcastMessage candidate = (PushBroadcastMessage) element;
                if (Intrinsics.areEqual(candidate.broadcastId, releaseId) && candidate.isUpdate()) {
                    releaseNotice = candidate;
                    break;
                }
            }
            // The notice of the pending release stays stored even when the limit would drop it.
            if (releaseNotice != null) {
                boolean containsReleaseNotice = false;
                if (!kept.isEmpty()) {
                    Iterator iterator = kept.iterator();
                    while (iterator.hasNext()) {
                        if (Intrinsics.areEqual(((PushBroadcastMessage) iterator.next()).broadcastId, releaseId)) {
                            containsReleaseNotice = true;
                            break;
                        }
                    }
                }
                if (!containsReleaseNotice) {
                    // Putting the release notice first and keeping the 19 newest others holds the
                    // total at 20.
                    kept = CollectionsKt.plus(CollectionsKt.listOf(releaseNotice), CollectionsKt.takeLast(kept, 19));
                }
            }
            boolean saved = saveBroadcasts(context, kept, true);
            // Dropped items are offered only after a successful save, so a failed write reports
            // nothing.
            if (saved) {
                ArrayList dropped = new ArrayList<>();
                for (Object element : broadcasts) {
                    PushBroadcastMessage previousItem = (PushBroadcastMessage) element;
                    boolean isKept = false;
                    if (!kept.isEmpty()) {
                        Iterator iterator = kept.iterator();
                        while (iterator.hasNext()) {
                            if (Intrinsics.areEqual(((PushBroadcastMessage) iterator.next()).broadcastId, previousItem.broadcastId)) {
                                isKept = true;
                                break;
                            }
                        }
                    }
                    if (!isKept) {
                        dropped.add(element);
                    }
                }
                showPendingBroadcasts(context, dropped);
            }
            return saved;
        }
        return false;
    }

    /**
     * Sets the read flag of the first item with this id if the filter accepts it. An unchanged
     * flag returns true without writing, and a missing or filtered-out item returns false.
     */
    public final synchronized boolean setBroadcastRead(Context context, String broadcastId, boolean read) {
        List<PushBroadcastMessage> broadcasts = loadBroadcasts(context);
        PushBroadcastMessage found = null;
        for (PushBroadcastMessage candidate : broadcasts) {
            if (Intrinsics.areEqual(candidate.broadcastId, broadcastId)) {
                found = candidate;
                break;
            }
        }
        PushBroadcastMessage target = null;
        if (found != null) {
            if ((Boolean) currentUserFilter(context).invoke(found)) {
                target = found;
            }
            if (target != null) {
                if (target.read == read) return true;

                ArrayList updated = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(broadcasts, 10));
                for (PushBroadcastMessage item : broadcasts) {
                    // Matches by equals on the whole item, so any stored item equal to the target
                    // is updated too.
                    updated.add(Intrinsics.areEqual(item, target) ? PushBroadcastMessage.copy(item, null, null, null, read, null, null, null, 959) : item);
                }
                // Saved with apply, so the returned true doesn't confirm that the write reached
                // storage.
                return saveBroadcasts(context, updated, false);
            }
        }
        return false;
    }

    // Rethrows checked exceptions without wrapping them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T lets the compiler accept rethrowing any Throwable; the
        // RuntimeException return type only lets callers write throw sneakyThrow(th).
        throw (T) thrown;
    }
}
