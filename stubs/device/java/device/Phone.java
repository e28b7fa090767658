// Host part of the start command (a stand-in for a phone, not app code): runs the app under Robolectric
// as a phone does (the Application, then the launcher activity through the manifest's launcher intent)
// and carries out typed commands on what is on screen.
package device;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import static org.robolectric.Shadows.shadowOf;

@RunWith(Phone.Runner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi", shadows = {PhoneNetwork.Lookups.class, PhoneNetwork.Tunnel.class, PhoneNetwork.Storage.class, PhoneNetwork.Descriptor.class, PhonePackages.class, PhonePackages.Installer.class,
        PhoneCamera.Session.class, PhoneCamera.Frames.class, PhoneCamera.Preview.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {

    /**
     * Robolectric's runner, with the replacement server's classes and Host left to the host's own
     * class loader, so that the commands (mail, reset, device-request) reach the server that Host started.
     */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws org.junit.runners.model.InitializationError {
            super(testClass);
        }

        @Override
        protected org.robolectric.internal.bytecode.InstrumentationConfiguration createClassLoaderConfig(org.junit.runners.model.FrameworkMethod method) {
            return new org.robolectric.internal.bytecode.InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("backend").doNotAcquireClass("device.Host").build();
        }
    }

    public static PrintStream out = System.out;
    private static ActivityController<? extends Activity> controller;

    /** Starts the launcher activity that the manifest names, as the home screen does. */
    public static Activity launch() throws ClassNotFoundException {
        // A new app process: no service of an earlier one runs.
        services.clear();
        lastStartIds.clear();
        DeviceKeyStore.install();
        HttpPatch.install();
        // This phone has no system Credential Manager service: Google sign-in goes to the Play
        // services provider that the manifest names (the stand-in), as on phones before Android 14.
        org.robolectric.shadows.ShadowServiceManager.setServiceAvailability(android.content.Context.CREDENTIAL_SERVICE, false);
        Application app = RuntimeEnvironment.getApplication();
        PhoneCamera.install(app);
        // The phone's networks: Robolectric keeps them from test to test, made under the shadows of the
        // test before; made again, they are this phone's network stand-in (PhoneNetwork.Lookups).
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        for (Network network : connectivity.getAllNetworks()) {
            shadowOf(connectivity).addNetwork(org.robolectric.shadows.ShadowNetwork.newInstance(shadowOf(network).getNetId()), connectivity.getNetworkInfo(network));
            // As a phone's, each network has its link (the interface it runs on).
            shadowOf(connectivity).setLinkProperties(network, link(connectivity.getNetworkInfo(network).getType()));
        }
        // ALLOW=permission,... : permissions the user turned on before (e.g. notifications).
        for (String permission : System.getenv().getOrDefault("ALLOW", "").split(",")) {
            if (!permission.isBlank()) {
                allow(permission);
            }
        }
        startProviders(app);
        installApps(app);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // Shown on the screen, its window has the focus, as on a phone.
        controller = Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true);
        idle();
        return controller.get();
    }

    /**
     * Creates the manifest's content providers, as the system does when it starts the app's process
     * (Robolectric leaves them to the test): androidx.startup's provider initialises WorkManager.
     */
    static void startProviders(Application app) throws ClassNotFoundException {
        try {
            android.content.pm.ProviderInfo[] providers = app.getPackageManager().getPackageInfo(app.getPackageName(),
                    android.content.pm.PackageManager.GET_PROVIDERS | android.content.pm.PackageManager.GET_META_DATA).providers;
            for (android.content.pm.ProviderInfo provider : providers == null ? new android.content.pm.ProviderInfo[0] : providers) {
                @SuppressWarnings("unchecked")
                Class<? extends android.content.ContentProvider> cls = (Class<? extends android.content.ContentProvider>) Class.forName(provider.name);
                Robolectric.buildContentProvider(cls).create(provider);
            }
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Other apps on this phone, each with a launcher entry (what app routing lists): two of known services and one other. */
    static void installApps(Application app) {
        org.robolectric.shadows.ShadowPackageManager packages = shadowOf(app.getPackageManager());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (String[] each : new String[][] {{"com.whatsapp", "WhatsApp"}, {"com.discord", "Discord"}, {"org.example.notes", "Notes"}}) {
            android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
            info.packageName = each[0];
            info.applicationInfo = new android.content.pm.ApplicationInfo();
            info.applicationInfo.packageName = each[0];
            info.applicationInfo.nonLocalizedLabel = each[1];
            packages.installPackage(info);
            ResolveInfo entry = new ResolveInfo();
            entry.activityInfo = new android.content.pm.ActivityInfo();
            entry.activityInfo.packageName = each[0];
            entry.activityInfo.name = each[0] + ".Main";
            entry.activityInfo.applicationInfo = info.applicationInfo;
            entry.nonLocalizedLabel = each[1];
            packages.removeResolveInfosForIntent(launcher, each[0]);
            packages.addResolveInfoForIntent(launcher, entry);
        }
        // A browser that offers Custom Tabs (what the Telegram sign-in through a temporary gateway opens).
        Intent web = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://")).addCategory(Intent.CATEGORY_BROWSABLE);
        Intent tabs = new Intent("android.support.customtabs.action.CustomTabsService").setPackage("org.example.browser");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Main";
        ResolveInfo service = new ResolveInfo();
        service.serviceInfo = new android.content.pm.ServiceInfo();
        service.serviceInfo.packageName = "org.example.browser";
        service.serviceInfo.name = "org.example.browser.Tabs";
        packages.removeResolveInfosForIntent(web, "org.example.browser");
        packages.addResolveInfoForIntent(web, browser);
        packages.removeResolveInfosForIntent(tabs, "org.example.browser");
        packages.addResolveInfoForIntent(tabs, service);
    }

    public static Activity activity() {
        return controller.get();
    }

    /**
     * The test ends as the app's process does: the activity this test launched is destroyed (from
     * whatever state it is in), so its views undo their registrations (the globe's receiver) while
     * this test's Robolectric still holds them, not when work left running redraws it in a later test.
     */
    public static void end() {
        if (controller != null && controller.get().getApplication() == RuntimeEnvironment.getApplication()) {
            controller.close();
        }
    }

    /** Lets the main looper run what is due now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper and background threads run for that many seconds of clock time. */
    public static void waitSeconds(double seconds) throws InterruptedException {
        long end = System.nanoTime() + (long) (seconds * 1e9);
        do {
            Thread.sleep(50);
            connected();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        } while (System.nanoTime() < end);
    }

    /**
     * The phone is online: WorkManager's network watchers (androidx.work callbacks) hear of the
     * active network with internet, as the system tells them, so work that needs a connection runs.
     */
    static void connected() {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        Network network = manager.getActiveNetwork();
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        for (int capability : new int[]{NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED,
                NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED, NetworkCapabilities.NET_CAPABILITY_TRUSTED,
                NetworkCapabilities.NET_CAPABILITY_NOT_VPN, NetworkCapabilities.NET_CAPABILITY_NOT_METERED,
                NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING, NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED,
                NetworkCapabilities.NET_CAPABILITY_NOT_CONGESTED, NetworkCapabilities.NET_CAPABILITY_NOT_VCN_MANAGED}) {
            shadowOf(capabilities).addCapability(capability);
        }
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        if (network != null) {
            // What the system answers the app about it (ConnectivityManager.getNetworkCapabilities).
            shadowOf(manager).setNetworkCapabilities(network, capabilities);
        }
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(manager).getNetworkCallbacks())) {
            if (network != null && callback.getClass().getName().startsWith("androidx.work.")) {
                callback.onAvailable(network);
                callback.onCapabilitiesChanged(network, capabilities);
            }
        }
    }

    /** The windows now shown, bottom first: the activity's, then dialogs and pop-ups. */
    static List<View> windows() {
        List<View> shown = new ArrayList<>();
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.getVisibility() == View.VISIBLE && root.isAttachedToWindow()) {
                shown.add(root);
            }
        }
        return shown;
    }

    /** The texts and content descriptions now on screen, dialogs included, one an entry. */
    public static List<String> texts() {
        idle();
        List<String> texts = new ArrayList<>();
        for (View root : windows()) {
            collect(root, texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView text && text.getText() != null && text.getText().length() > 0) {
            texts.add(text.getText().toString());
        } else if (view instanceof EditText field && field.getHint() != null) {
            texts.add(field.getHint().toString());
        }
        if (view.getContentDescription() != null && view.getContentDescription().length() > 0) {
            texts.add(view.getContentDescription().toString());
        }
        if (view instanceof ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** The shown view whose text or description is that text (the top window first), else null. */
    public static View find(String wanted) {
        List<View> roots = windows();
        for (boolean exact : new boolean[] {true, false}) {
            for (int i = roots.size() - 1; i >= 0; i--) {
                View hit = find(roots.get(i), wanted, exact);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    private static View find(View view, String wanted, boolean exact) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        for (CharSequence label : labels(view)) {
            if (label != null && (exact ? label.toString().equals(wanted) : label.toString().contains(wanted))) {
                return view;
            }
        }
        if (view instanceof ViewGroup group) {
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View hit = find(group.getChildAt(i), wanted, exact);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    private static CharSequence[] labels(View view) {
        CharSequence text = view instanceof TextView t ? t.getText() : null;
        CharSequence hint = view instanceof TextView t ? t.getHint() : null;
        return new CharSequence[] {text, hint, view.getContentDescription()};
    }

    /** Clicks the shown view with that text or description, or its nearest clickable parent. */
    public static boolean tap(String wanted) {
        View view = find(wanted);
        // An item of a list (a dialog's choices): the list hears of the tap on its item, as a touch does.
        if (view != null && view.getParent() instanceof android.widget.AdapterView<?> list && !view.isClickable()) {
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
            idle();
            return true;
        }
        while (view != null && !view.isClickable()) {
            view = view.getParent() instanceof View parent ? parent : null;
        }
        if (view == null) {
            return false;
        }
        view.performClick();
        idle();
        return true;
    }

    /** Types into the field whose hint or text is that label. */
    public static boolean type(String field, String text) {
        View view = find(field);
        if (!(view instanceof EditText edit)) {
            return false;
        }
        edit.requestFocus();
        edit.setText(text);
        idle();
        return true;
    }

    /** The back key: to the top window, as a phone delivers it. */
    public static void back() {
        List<View> roots = windows();
        View top = roots.isEmpty() ? null : roots.get(roots.size() - 1);
        if (top != null && top != activity().getWindow().getDecorView()) {
            top.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
            top.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        } else {
            activity().onBackPressed();
        }
        idle();
    }

    /** Delivers an intent to the running activity, as a notification or a link does. */
    public static void intent(String action, List<String> extras) {
        Intent intent = new Intent(action).setPackage(activity().getPackageName());
        for (String extra : extras) {
            int eq = extra.indexOf('=');
            intent.putExtra(extra.substring(0, eq), extra.substring(eq + 1));
        }
        controller.newIntent(intent);
        idle();
    }

    /** A PNG of the screen: each shown window drawn over the ones below it. */
    public static void shot(String file) throws IOException {
        idle();
        View base = activity().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, base.getWidth()), Math.max(1, base.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (View root : windows()) {
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            canvas.save();
            if (root != base) {
                canvas.drawColor(0x66000000);
                canvas.translate((bitmap.getWidth() - root.getWidth()) / 2f, (bitmap.getHeight() - root.getHeight()) / 2f);
            }
            root.draw(canvas);
            canvas.restore();
        }
        try (OutputStream png = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }

    /**
     * Hands the app's messaging service (the manifest's MESSAGING_EVENT service) a data message
     * of key=value pairs (a + in a value stands for a space), on a thread of its own as FCM
     * does; false when the app has none.
     */
    public static boolean push(String pairs) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(event, 0);
        if (found.isEmpty()) {
            return false;
        }
        @SuppressWarnings("unchecked")
        Class<? extends FirebaseMessagingService> cls =
                (Class<? extends FirebaseMessagingService>) Class.forName(found.get(0).serviceInfo.name);
        FirebaseMessagingService service = Robolectric.buildService(cls).create().get();
        RemoteMessage.Builder message = new RemoteMessage.Builder(app.getPackageName() + "@fcm.googleapis.com");
        for (String pair : pairs.trim().split("\\s+")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.startsWith("for=")) {
                // for=ADDRESS: the server addresses the message to that account (its tenant and user ids).
                synchronized (Host.server.state()) {
                    for (backend.State.Account account : Host.server.state().accounts.values()) {
                        if (pair.substring(eq + 1).equalsIgnoreCase(account.email)) {
                            message.addData("tenant_id", account.tenantId).addData("user_id", account.id);
                        }
                    }
                }
            } else if (eq > 0) {
                message.addData(pair.substring(0, eq), pair.substring(eq + 1).replace('+', ' '));
            }
        }
        RemoteMessage built = message.build();
        Thread delivery = new Thread(() -> service.onMessageReceived(built), "fcm-delivery");
        delivery.start();
        while (delivery.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            delivery.join(50);
        }
        idle();
        return true;
    }

    /**
     * "token TOKEN": Firebase hands the app's messaging service a new registration token (as FCM
     * does when it issues or rotates one), on a thread of its own.
     */
    public static String newToken(String token) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        if (found.isEmpty()) {
            return "no messaging service";
        }
        @SuppressWarnings("unchecked")
        Class<? extends FirebaseMessagingService> cls =
                (Class<? extends FirebaseMessagingService>) Class.forName(found.get(0).serviceInfo.name);
        FirebaseMessagingService service = Robolectric.buildService(cls).create().get();
        Thread delivery = new Thread(() -> service.onNewToken(token.trim()), "fcm-token");
        delivery.start();
        while (delivery.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            delivery.join(50);
        }
        idle();
        return "new token " + token.trim();
    }

    /** "work NAME ...": the app's unique WorkManager work of those names: its state and tags (the worker class among them). */
    static List<String> work(String names) throws Exception {
        androidx.work.WorkManager manager = androidx.work.WorkManager.getInstance(RuntimeEnvironment.getApplication());
        List<String> lines = new ArrayList<>();
        for (String name : names.trim().split("\\s+")) {
            for (androidx.work.WorkInfo info : manager.getWorkInfosForUniqueWork(name).get()) {
                lines.add("work " + name + " " + info.getState() + " " + info.getTags() + " next run in "
                        + Duration.ofMillis(Math.max(0, info.getNextScheduleTimeMillis() - System.currentTimeMillis())).toMinutes() + " min");
            }
        }
        return lines.isEmpty() ? List.of("no such work") : lines;
    }

    /** "mail ADDRESS": the mails the replacement server sent to the address (kind and link token), oldest first. */
    static List<String> mail(String address) {
        List<String> lines = new ArrayList<>();
        synchronized (Host.server.state()) {
            for (backend.State.Mail mail : Host.server.state().outbox) {
                if (mail.to().equalsIgnoreCase(address.trim())) {
                    lines.add(mail.kind() + " " + mail.token());
                }
            }
        }
        return lines;
    }

    /**
     * "reset ADDRESS NEWPASSWORD": what the password-reset page the mail links to does: sends the
     * latest reset token mailed to the address with the new password to the replacement server.
     */
    static String resetPassword(String rest) throws IOException {
        String[] words = rest.trim().split("\\s+", 2);
        String token = null;
        for (String line : mail(words[0])) {
            if (line.startsWith("password_reset ")) {
                token = line.substring("password_reset ".length());
            }
        }
        if (token == null || words.length < 2) {
            return "no reset mail for " + words[0];
        }
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection)
                new java.net.URL(Host.server.baseUrl() + "/v1/auth/password-reset/complete").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream body = connection.getOutputStream()) {
            body.write(new org.json.JSONObject().put("token", token).put("password", words[1]).toString()
                    .getBytes(java.nio.charset.StandardCharsets.UTF_8));
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
        int status = connection.getResponseCode();
        return status == 204 ? "password reset for " + words[0] : "reset refused: HTTP " + status;
    }

    /**
     * "verify ADDRESS": what the verification link of the latest verification mail to the address
     * does: sends its token to the replacement server.
     */
    static String verifyEmail(String address) throws IOException {
        String token = null;
        for (String line : mail(address)) {
            if (line.startsWith("email_verification ")) {
                token = line.substring("email_verification ".length());
            }
        }
        if (token == null) {
            return "no verification mail for " + address;
        }
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection)
                new java.net.URL(Host.server.baseUrl() + "/v1/auth/email/verification/complete").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream body = connection.getOutputStream()) {
            body.write(("{\"token\":\"" + token + "\"}").getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        int status = connection.getResponseCode();
        return status / 100 == 2 ? "email verified for " + address.trim() : "verification refused: HTTP " + status;
    }

    /**
     * "telegram-confirm" / "telegram-cancel": the user confirms (or cancels) the sign-in on Telegram's
     * authorization page that the app opened (the latest one started): confirmed, the replacement
     * server's Telegram stand-in gives its code; the page returns to the link the authorization
     * names, with the code (or error=access_denied) and its state.
     */
    public static String telegramConfirm(backend.State state) {
        return telegramPage(state, true);
    }

    public static String telegramCancel(backend.State state) {
        return telegramPage(state, false);
    }

    private static String telegramPage(backend.State state, boolean confirm) {
        Intent page = null;
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (started.getData() != null && "oauth.telegram.org".equals(started.getData().getHost())) {
                page = started;
            }
        }
        if (page == null) {
            return "no Telegram authorization opened";
        }
        android.net.Uri auth = page.getData();
        android.net.Uri.Builder back = android.net.Uri.parse(auth.getQueryParameter("redirect_uri")).buildUpon();
        if (confirm) {
            synchronized (state) {
                back.appendQueryParameter("code", backend.AccountHandlers.telegramAuthorize(state, auth.getQueryParameter("client_id"),
                        auth.getQueryParameter("redirect_uri"), auth.getQueryParameter("code_challenge"), auth.getQueryParameter("nonce")));
            }
        } else {
            back.appendQueryParameter("error", "access_denied");
        }
        android.net.Uri link = back.appendQueryParameter("state", auth.getQueryParameter("state")).build();
        controller.newIntent(new Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE));
        idle();
        return (confirm ? "confirmed" : "cancelled") + " in Telegram; returned to " + link.getHost() + link.getPath();
    }

    /**
     * "notice ADDRESS TITLE | BODY": the portal posts a notice to the inbox of the account with
     * that e-mail on the replacement server (the app lists it from GET /v1/notifications).
     */
    static String notice(String rest) {
        String[] words = rest.trim().split("\\s+", 2);
        String[] text = (words.length > 1 ? words[1] : "").split("\\|", 2);
        backend.State state = Host.server.state();
        synchronized (state) {
            for (backend.State.Account account : state.accounts.values()) {
                if (account.email != null && account.email.equalsIgnoreCase(words[0])) {
                    state.settings.addNotice(account.id, text[0].trim(), text.length > 1 ? text[1].trim() : "", state.now().toString());
                    return "notice for " + account.email;
                }
            }
        }
        return "no account " + words[0];
    }

    /**
     * "pay ADDRESS" / "card ADDRESS": what the user does on the payment provider's web page: pays
     * the account's latest open checkout, or enters a card in its latest open card setup.
     */
    static String payOnWeb(String address, boolean checkout) throws IOException {
        String page;
        synchronized (Host.server.state()) {
            page = backend.BillingHandlers.openSessionPage(Host.server.state(), Host.server.baseUrl(), address, checkout);
        }
        if (page == null) {
            return "no open " + (checkout ? "checkout" : "card setup") + " for " + address.trim();
        }
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(page).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream body = connection.getOutputStream()) {
            body.write("{\"brand\":\"visa\",\"last4\":\"4242\"}".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        int status = connection.getResponseCode();
        return status / 100 == 2 ? (checkout ? "paid checkout for " : "card added for ") + address.trim() : "refused: HTTP " + status;
    }

    /** The other device's latest request ("device-request"), for "device-join". */
    static backend.DeviceHandlers.Authorization lastRequest;

    /**
     * "device-join": what the other device does once its request was approved: it collects its
     * tokens and registers itself, so that it is among the account's devices.
     */
    static String deviceJoin() throws IOException {
        if (lastRequest == null) {
            return "no device request";
        }
        java.net.HttpURLConnection pickup = (java.net.HttpURLConnection)
                new java.net.URL(Host.server.baseUrl() + "/v1/auth/device-authorizations/token").openConnection();
        pickup.setRequestMethod("POST");
        pickup.setDoOutput(true);
        pickup.setRequestProperty("Content-Type", "application/json");
        try (OutputStream body = pickup.getOutputStream()) {
            body.write(new org.json.JSONObject(Map.of("device_code", lastRequest.deviceCode)).toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        if (pickup.getResponseCode() != 200) {
            return "not signed in: HTTP " + pickup.getResponseCode();
        }
        String token;
        try (java.io.InputStream in = pickup.getInputStream()) {
            token = new org.json.JSONObject(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8)).getString("token");
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
        java.net.HttpURLConnection register = (java.net.HttpURLConnection)
                new java.net.URL(Host.server.baseUrl() + "/v1/devices/register").openConnection();
        register.setRequestMethod("POST");
        register.setDoOutput(true);
        register.setRequestProperty("Content-Type", "application/json");
        register.setRequestProperty("Authorization", "Bearer " + token);
        try (OutputStream body = register.getOutputStream()) {
            body.write(new org.json.JSONObject(Map.of("client_device_id", lastRequest.deviceCode, "platform", lastRequest.platform,
                    "device_name", lastRequest.deviceName + " (" + lastRequest.clientLabel + ")", "os_version", "14", "app_version", "1.4.25"))
                    .toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        return "device joined: HTTP " + register.getResponseCode();
    }

    /**
     * "device-request [LABEL]": what another device (a TV or desktop client) does when it asks to
     * be signed in: a pending request on the replacement server; prints its code and QR link.
     */
    static String deviceRequest(String label) {
        backend.State state = Host.server.state();
        synchronized (state) {
            backend.DeviceHandlers.Authorization request = backend.DeviceHandlers.createRequest(state,
                    label.isBlank() ? "Living room TV" : label.trim(), "androidtv", "tv", "TV");
            lastRequest = request;
            return "device request " + request.userCode.substring(0, 5) + "-" + request.userCode.substring(5)
                    + " " + request.qrLink();
        }
    }

    /** "notifications": each posted notification: id, title, text and its action labels. */
    static List<String> notifications() {
        List<String> lines = new ArrayList<>();
        android.app.NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager.class);
        for (android.app.Notification n : shadowOf(manager).getAllNotifications()) {
            StringBuilder line = new StringBuilder("notification " + n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)
                    + " | " + n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
            for (android.app.Notification.Action action : n.actions == null ? new android.app.Notification.Action[0] : n.actions) {
                line.append(" [").append(action.title).append("]");
            }
            lines.add(line.toString());
        }
        return lines;
    }

    /**
     * "notification-action LABEL": the user taps that action of a posted notification (or the
     * notification itself, for its title): its pending intent is sent; a service it starts runs, as
     * the system runs it; an activity it starts is printed.
     */
    static String notificationAction(String label) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        android.app.NotificationManager manager = app.getSystemService(android.app.NotificationManager.class);
        for (android.app.Notification n : shadowOf(manager).getAllNotifications()) {
            android.app.PendingIntent chosen = label.equals(String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE))) ? n.contentIntent : null;
            for (android.app.Notification.Action action : n.actions == null ? new android.app.Notification.Action[0] : n.actions) {
                if (label.contentEquals(action.title)) {
                    chosen = action.actionIntent;
                }
            }
            if (chosen != null) {
                chosen.send();
                idle();
                return "sent " + label + "; " + runStarted();
            }
        }
        return "no notification shows " + label;
    }

    /**
     * "allow": the user taps Allow in the system's permission dialog that the app asked for (the
     * last pending request): the permissions are granted and the activity hears the result.
     * "allow PERMISSION": the same for the app's unanswered request of that permission; else the user
     * turns that permission on in the system settings.
     */
    static String allow(String permission) {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = controller == null || activity().isDestroyed() ? null : shadowOf(activity()).getLastRequestedPermission();
        if (!permission.isBlank() && (request == null || request == answered || !List.of(request.requestedPermissions).contains(permission.trim()))) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission.trim());
            if (permission.trim().equals("android.permission.REQUEST_INSTALL_PACKAGES")) {
                // The system's "Install unknown apps" switch for this app (Special app access).
                shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
            }
            return "allowed " + permission.trim();
        }
        if (request == null) {
            return "no permission asked for";
        }
        answered = request;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        activity().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        idle();
        return "allowed " + String.join(", ", request.requestedPermissions);
    }

    /** The permission request that "allow" last answered. */
    private static org.robolectric.shadows.ShadowActivity.PermissionsRequest answered;

    /**
     * "restart": the app is closed and opened again from the launcher, as a user does after
     * swiping it away: the activity is destroyed, then the launcher intent starts a new one
     * (stored files and preferences stay, as on a phone; a service that runs, as the VPN's in the
     * foreground, goes on in the app's process).
     */
    public static String restart() throws ClassNotFoundException {
        controller.pause().stop().destroy();
        idle();
        Map<Class<?>, org.robolectric.android.controller.ServiceController<? extends android.app.Service>> running = new java.util.HashMap<>(services);
        Map<Class<?>, Integer> startIds = new java.util.HashMap<>(lastStartIds);
        launch();
        services.putAll(running);
        lastStartIds.putAll(startIds);
        return "restarted " + activity().getClass().getName();
    }

    /**
     * "network-drop": the phone loses its network (as when Wi-Fi drops) and a moment later is on the
     * other kind (Wi-Fi or mobile data), a new network; the app's network callbacks hear of both, as the
     * system tells them (lost, then available with its capabilities and link).
     */
    public static String networkDrop() {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        Network lost = manager.getActiveNetwork();
        android.net.NetworkInfo info = manager.getActiveNetworkInfo();
        shadowOf(manager).setDefaultNetworkActive(false);
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(manager).getNetworkCallbacks())) {
            if (lost != null) {
                callback.onLost(lost);
            }
        }
        idle();
        // Robolectric names a network by its kind: the new one is the other kind's.
        int type = info != null && info.getType() == ConnectivityManager.TYPE_WIFI ? ConnectivityManager.TYPE_MOBILE : ConnectivityManager.TYPE_WIFI;
        Network back = org.robolectric.shadows.ShadowNetwork.newInstance(type);
        android.net.NetworkInfo backInfo = org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, android.net.NetworkInfo.State.CONNECTED);
        shadowOf(manager).addNetwork(back, backInfo);
        shadowOf(manager).setActiveNetworkInfo(backInfo);
        shadowOf(manager).setDefaultNetworkActive(true);
        connected();
        android.net.LinkProperties link = link(type);
        shadowOf(manager).setLinkProperties(back, link);
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(back);
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(manager).getNetworkCallbacks())) {
            callback.onAvailable(back);
            callback.onCapabilitiesChanged(back, capabilities);
            callback.onLinkPropertiesChanged(back, link);
        }
        idle();
        return "network lost" + (lost == null ? "" : " (" + lost.getNetworkHandle() + ")") + ", now on network " + back.getNetworkHandle();
    }

    /** The link of a network of that kind: the interface it runs on (wlan0 for Wi-Fi, rmnet0 for mobile data). */
    static android.net.LinkProperties link(int type) {
        android.net.LinkProperties link = new android.net.LinkProperties();
        link.setInterfaceName(type == ConnectivityManager.TYPE_WIFI ? "wlan0" : "rmnet0");
        return link;
    }

    /** "background": the user leaves the app for the home screen; its activity is paused and stopped. */
    public static String background() {
        controller.pause().stop();
        idle();
        return "in background";
    }

    /** "foreground": the user comes back to the app from the recent apps; its activity is restarted and resumed. */
    public static String foreground() {
        controller.restart().resume();
        idle();
        return "in foreground";
    }

    /** "later MINUTES": that much time passes for the replacement server (its clock moves on), as while the phone lies unused. */
    public static String later(String minutes) {
        backend.State state = Host.server.state();
        state.clock = java.time.Clock.offset(state.clock, java.time.Duration.ofMinutes(Long.parseLong(minutes.trim())));
        return "server clock at " + state.now();
    }

    /** The services now running, one instance a service as the system keeps them, until one stops itself. */
    private static final Map<Class<?>, org.robolectric.android.controller.ServiceController<? extends android.app.Service>> services = new java.util.HashMap<>();

    private static final Map<Class<?>, Integer> lastStartIds = new java.util.HashMap<>();

    /**
     * Hands one start to the service's running instance, as the system does: a service that stopped
     * itself (stopSelf(), or stopSelf(id) of its latest start) is destroyed and a new one created.
     */
    public static android.app.Service startService(Class<? extends android.app.Service> cls, Intent started) {
        org.robolectric.android.controller.ServiceController<? extends android.app.Service> service = services.get(cls);
        int lastStart = lastStartIds.getOrDefault(cls, 0);
        if (service != null && shadowOf(service.get()).isStoppedBySelf()
                && (shadowOf(service.get()).getStopSelfId() == 0 || shadowOf(service.get()).getStopSelfId() == lastStart)) {
            service.destroy();
            service = null;
        }
        if (service == null) {
            service = Robolectric.buildService(cls, started).create();
            services.put(cls, service);
        }
        lastStartIds.put(cls, lastStart + 1);
        service.withIntent(started).startCommand(0, lastStart + 1);
        return service.get();
    }

    /**
     * "vpn-consent": the user taps OK in the system's VPN connection request that the app opened
     * (VpnService.prepare's intent): the app is prepared from now on and the activity hears RESULT_OK.
     */
    /** "telegram-unreachable": the phone's network no longer reaches Telegram's data centres (as where they are blocked). */
    public static volatile boolean telegramUnreachable;

    static String telegramUnreachable() {
        telegramUnreachable = true;
        return "Telegram's data centres unreachable";
    }

    static String vpnConsent() {
        Intent consent = android.net.VpnService.prepare(RuntimeEnvironment.getApplication());
        if (consent == null) {
            return "VPN consent already given";
        }
        org.robolectric.shadows.ShadowVpnService.setPrepareResult(null);
        shadowOf(activity()).receiveResult(consent, Activity.RESULT_OK, null);
        idle();
        return "VPN consent given";
    }

    /**
     * "installer": the package installer's sessions of this app (id, package, size); "installer
     * confirm" (it asks the user to confirm, with its confirmation screen), "installer ok" (installed)
     * or "installer failed": the installer sends that status of the latest one to the receiver the
     * app committed it with.
     */
    static List<String> installer(String outcome) throws Exception {
        android.content.pm.PackageInstaller installer = RuntimeEnvironment.getApplication().getPackageManager().getPackageInstaller();
        List<String> lines = new ArrayList<>();
        int latest = -1;
        for (android.content.pm.PackageInstaller.SessionInfo info : installer.getAllSessions()) {
            lines.add("install session " + info.getSessionId() + " " + info.getAppPackageName() + " " + info.getSize() + " bytes");
            latest = Math.max(latest, info.getSessionId());
        }
        if (!outcome.isBlank() && latest >= 0) {
            int status = switch (outcome.trim()) {
                case "ok" -> android.content.pm.PackageInstaller.STATUS_SUCCESS;
                case "confirm" -> android.content.pm.PackageInstaller.STATUS_PENDING_USER_ACTION;
                default -> android.content.pm.PackageInstaller.STATUS_FAILURE;
            };
            Intent result = new Intent().putExtra(android.content.pm.PackageInstaller.EXTRA_SESSION_ID, latest)
                    .putExtra(android.content.pm.PackageInstaller.EXTRA_STATUS, status);
            if (status == android.content.pm.PackageInstaller.STATUS_PENDING_USER_ACTION) {
                // The installer's own confirmation screen, for the app to open.
                result.putExtra(Intent.EXTRA_INTENT, new Intent("android.content.pm.action.CONFIRM_INSTALL").putExtra(android.content.pm.PackageInstaller.EXTRA_SESSION_ID, latest));
            }
            statusReceiver(installer, latest).send(RuntimeEnvironment.getApplication(), 0, result);
            idle();
            lines.add("install session " + latest + " " + outcome.trim());
        }
        return lines.isEmpty() ? List.of("no install session") : lines;
    }

    /**
     * The receiver of the session's status that the app committed it with: an IntentSender of one of
     * the app's pending intents, which sends it with the status filled in.
     */
    private static android.app.PendingIntent statusReceiver(android.content.pm.PackageInstaller installer, int id) throws Exception {
        android.content.IntentSender sender = PhonePackages.Installer.committed;
        java.lang.reflect.Field created = org.robolectric.shadows.ShadowPendingIntent.class.getDeclaredField("createdIntents");
        created.setAccessible(true);
        for (Object pending : new ArrayList<>((List<?>) created.get(null))) {
            if (((android.app.PendingIntent) pending).getIntentSender().equals(sender)) {
                return (android.app.PendingIntent) pending;
            }
        }
        throw new IllegalStateException("no status receiver for install session " + id);
    }

    /** Runs the services the app asked the system to start, and names the activities it started. */
    static String runStarted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<String> ran = new ArrayList<>();
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            @SuppressWarnings("unchecked")
            Class<? extends android.app.Service> cls = (Class<? extends android.app.Service>) Class.forName(started.getComponent().getClassName());
            startService(cls, started);
            ran.add("ran service " + cls.getSimpleName());
        }
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            boolean toApp = started.getComponent() != null && started.getComponent().getClassName().equals(activity().getClass().getName());
            if (toApp && activity().isDestroyed()) {
                // The app was closed: the system starts the activity with the intent.
                controller = Robolectric.buildActivity(activity().getClass(), started).setup().windowFocusChanged(true);
                ran.add("started the activity with " + started.getAction());
            } else if (toApp) {
                controller.newIntent(started);
                ran.add("delivered " + started.getAction() + " to the activity");
            } else {
                ran.add("started activity " + started + (started.getData() != null ? " at " + started.getDataString() : ""));
            }
        }
        idle();
        return ran.isEmpty() ? "nothing started" : String.join("; ", ran);
    }

    /** Carries out one command line and prints what it gives. */
    public static void command(String line) throws Exception {
        String[] words = line.trim().split("\\s+", 2);
        String verb = words[0];
        String rest = words.length > 1 ? words[1] : "";
        switch (verb) {
            case "texts" -> texts().forEach(out::println);
            case "tap" -> out.println(tap(rest) ? "tapped " + rest : "no view shows " + rest);
            case "type" -> {
                int eq = rest.indexOf('=');
                out.println(eq > 0 && type(rest.substring(0, eq), rest.substring(eq + 1))
                        ? "typed into " + rest.substring(0, eq) : "no field " + rest);
            }
            case "back" -> {
                back();
                out.println("back");
            }
            case "wait" -> {
                waitSeconds(Double.parseDouble(rest));
                out.println("waited " + rest + " s");
            }
            case "shot" -> {
                shot(rest);
                out.println("wrote " + rest);
            }
            case "intent" -> {
                List<String> parts = new ArrayList<>(List.of(rest.split("\\s+")));
                intent(parts.remove(0), parts);
                out.println("delivered " + rest);
            }
            case "push" -> out.println(push(rest) ? "pushed " + rest : "no messaging service");
            case "notifications" -> notifications().forEach(out::println);
            case "notification-action" -> out.println(notificationAction(rest));
            case "started" -> out.println(runStarted());
            case "installer" -> installer(rest).forEach(out::println);
            case "token" -> out.println(newToken(rest));
            case "work" -> work(rest).forEach(out::println);
            case "vpn-consent" -> out.println(vpnConsent());
            case "telegram-unreachable" -> out.println(telegramUnreachable());
            case "allow" -> out.println(allow(rest));
            case "camera-qr" -> out.println(PhoneCamera.qr(rest));
            case "camera-blank" -> out.println(PhoneCamera.blank());
            case "mail" -> mail(rest).forEach(out::println);
            case "reset" -> out.println(resetPassword(rest));
            case "verify" -> out.println(verifyEmail(rest));
            case "device-request" -> out.println(deviceRequest(rest));
            case "device-join" -> out.println(deviceJoin());
            case "pay" -> out.println(payOnWeb(rest, true));
            case "card" -> out.println(payOnWeb(rest, false));
            case "notice" -> out.println(notice(rest));
            case "telegram-confirm" -> out.println(telegramConfirm(Host.server.state()));
            case "telegram-cancel" -> out.println(telegramCancel(Host.server.state()));
            case "restart" -> out.println(restart());
            case "background" -> out.println(background());
            case "foreground" -> out.println(foreground());
            case "later" -> out.println(later(rest));
            case "network-drop" -> out.println(networkDrop());
            case "" -> { }
            default -> out.println("unknown command: " + verb);
        }
    }

    /** Starts the app, then reads commands from standard input until its end. */
    @Test
    public void run() throws Exception {
        launch();
        out.println("started " + activity().getClass().getName());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            out.println("> " + line);
            try {
                command(line);
            } catch (Exception | LinkageError e) {
                out.println("failed: " + e);
                e.printStackTrace();
            }
            out.flush();
        }
    }
}
