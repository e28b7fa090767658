/*
 * Holds a fixed lookup from lowercase profile IDs to the Android package names of their apps, kept
 * in insertion order. packagesFor lowercases the ID first, so "Telegram" and "telegram" find the
 * same list. availablePackages narrows that list to the packages in a given set, keeping map
 * order. It has one extra rule for gemini.
 */
package app.welralio.ui;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import kotlin.Pair;
import kotlin.collections.EmptyList;
import kotlin.collections.EmptySet;
import kotlin.collections.MapsKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

/**
 * Abstract with only static members, so it is used without instances.
 */
public abstract class ProfileRegistry {
    /** Maps a lowercase profile ID to the package names of its apps. */
    public static final LinkedHashMap packagesByProfile;

    static {
        // linkedMapOf keeps insertion order. Every key is lowercase, which packagesFor relies on
        // after lowercasing.
        LinkedHashMap profiles = MapsKt.linkedMapOf(new Pair[]{new Pair("telegram", ArraysKt.asList(new String[]{"org.telegram.messenger", "org.thunderdog.challegram"})), new Pair("youtube", CollectionsKt.listOf("com.google.android.youtube")), new Pair("whatsapp", ArraysKt.asList(new String[]{"com.whatsapp", "com.whatsapp.w4b"})), new Pair("instagram", ArraysKt.asList(new String[]{"com.instagram.android", "com.instagram.lite"})), new Pair("facebook", ArraysKt.asList(new String[]{"com.facebook.katana", "com.facebook.lite", "com.facebook.orca"})), new Pair("linkedin", CollectionsKt.listOf("com.linkedin.android")), new Pair("slack", CollectionsKt.listOf("com.Slack")), new Pair("discord", CollectionsKt.listOf("com.discord")), new Pair("chatgpt", CollectionsKt.listOf("com.openai.chatgpt")), new Pair("claude", CollectionsKt.listOf("com.anthropic.claude")), new Pair("gemini", ArraysKt.asList(new String[]{"com.google.android.apps.bard", "com.google.android.googlequicksearchbox"})), new Pair("grok", CollectionsKt.listOf("ai.x.grok")), new Pair("x", CollectionsKt.listOf("com.twitter.android")), new Pair("reddit", CollectionsKt.listOf("com.reddit.frontpage")), new Pair("netflix", CollectionsKt.listOf("com.netflix.mediaclient")), new Pair("steam", CollectionsKt.listOf("com.valvesoftware.android.steam.community"))});
        packagesByProfile = profiles;
    }

    public static List packagesFor(String profileID) {
        LinkedHashMap linkedHashMap = packagesByProfile;
        // Locale.ROOT keeps the lowercasing the same on every device locale; under a Turkish
        // locale, for example, "I" would otherwise lower to a dotless i.
        String lowerCase = profileID.toLowerCase(Locale.ROOT);
        List list = (List) linkedHashMap.get(lowerCase);
        // An unknown ID returns the empty list, never null.
        return list == null ? EmptyList.INSTANCE : list;
    }

    /**
     * The result is a new LinkedHashSet in the profile's list order. For example, "WhatsApp" with
     * bundles {com.whatsapp.w4b, com.other} gives {com.whatsapp.w4b}, and an unknown ID gives an
     * empty set.
     */
    public static Set availablePackages(String profileID, Set bundles) {
        // Gemini is only offered when the Google app is among the given packages.
        if (profileID.equalsIgnoreCase("gemini") && !bundles.contains("com.google.android.googlequicksearchbox")) {
            return EmptySet.INSTANCE;
        }
        Iterable candidates = packagesFor(profileID);
        Collection linkedHashSet = new LinkedHashSet();
        for (Object obj : candidates) {
            if (bundles.contains((String) obj)) {
                linkedHashSet.add(obj);
            }
        }
        return (Set) linkedHashSet;
    }

    // Other names callers use for the members above.
    public static final LinkedHashMap PROFILES = packagesByProfile;

    public static List getProfilePackages(String profileID) {
        return packagesFor(profileID);
    }
}
