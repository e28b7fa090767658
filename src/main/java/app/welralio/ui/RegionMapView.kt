/*
 * Builds an interactive map section: a stack of layers (saved snapshot, render surface, gesture
 * view, globe view, pin layer) over a bottom catalogue of region buttons. Camera pose, mode,
 * animation timing and the saved preview live in the passed-in memory object, which can already
 * hold a focus from an earlier instance, so the init block compares the old focus with the new one
 * before choosing a camera move. Gestures write a pose straight into memory, while animateTo sets
 * a start, target and duration and clears any spin. scheduleFrame posts the render and frame
 * runnables, and layoutMarkers projects region places onto the last rendered frame and merges
 * nearby pins. Attaching registers power-save, thermal and animator-scale listeners; detaching
 * saves a preview bitmap first and then removes them.
 */
package app.welralio.ui

import app.devicelink.ClickHandler as ClickAction
import app.devicelink.ChainedComparator as SortComparator
import android.animation.ValueAnimator
import android.content.Context
import android.content.IntentFilter
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.os.SystemClock
import android.provider.Settings
import android.view.Gravity
import android.view.TextureView
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import app.billing.ProbeCallbacks
import app.welralio.android.WelraLioMainActivity
import app.welralio.android.R
import app.tunnel.vpn.TaggedHolder
import observers.AnimatorDurationObserver
import org.json.JSONObject
import power.PowerSaveReceiver
import java.lang.ref.WeakReference
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.hypot
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * The constructor values are fixed for the life of the view; only the camera fields in memory and
 * the few mutable properties below change afterwards.
 */
class RegionMapView(
    activity: WelraLioMainActivity,
    val memory: TunnelState2,
    val countryCode: String?,
    val regionTitle: String,
    fallbackRegion: String,
    val autoSelected: Boolean,
    val showStatus: Boolean,
    val connectionStatus: String,
    val regions: List<OrbitRegionPresentation>,
    val selectedRegionID: String?,
    val labelTransform: (List<String>) -> Unit,
    val compact: Boolean,
    val interactive: Boolean,
    val catalogLoading: Boolean,
    val catalogHint: String?,
    val regionSupplier: () -> Unit,
    val fallbackSupplier: () -> Unit,
    val globeFirst: Boolean,
    val tallLayout: Boolean,
    val scaleTransform: (String) -> Unit
) : FrameLayout(activity) {
    /**
     * While false, gestures are ignored, the map view is disabled, no preview is captured and
     * neither pins nor the focus marker are shown.
     */
    var ready = false
    /**
     * Supplies rendered frames: its pendingFrame gates scheduleFrameIfVisible and its takeFrame
     * feeds captureFrame; while it is null neither does anything.
     */
    var frameSource: OrbitMapRenderer? = null
    var frameCounter = 0
    var lastCamera: CameraState? = null
    /**
     * Surface timestamp that belongs to lastFrame; captureFrame saves a bitmap only when this
     * equals the surface's current timestamp.
     */
    var lastTimestamp = 0L
    /**
     * Timestamp of the frame last stored as the preview, so the same frame is not read back twice.
     */
    var lastBitmapTimestamp = 0L
    /**
     * Keeps frameRunnable from being posted more than once; onDetachedFromWindow resets it.
     */
    var frameQueued = false
    var released = false
    var heightAnimator: ValueAnimator? = null
    /**
     * Pixel height the last height change aimed at, so updateAccessibility does not restart an
     * animation that already heads there.
     */
    var targetHeight = 0
    /**
     * Set when the thermal status is SEVERE or worse; together with powerSaveOn it turns
     * animations off.
     */
    var thermalThrottled = false
    var thermalRegistered = false
    /**
     * Pixels kept free at the bottom for the catalogue; it is subtracted from the usable map
     * height in viewHeightDegrees and in marker placement.
     */
    var bottomInset = 0
    var coveredBySheet = false
        set(value) {
            field = value
            // When covered, the height animation is ended, the pending render is dropped and
            // lastTick is zeroed, the same reset every pause path here makes.
            if (value) {
                cancelAnimator()
                removeCallbacks(renderRunnable)
                memory.lastTick = 0
            } else {
                // Uncovering restarts rendering right away.
                scheduleFrame()
            }
            // The map view and region buttons are enabled only while not covered, so their state
            // is refreshed on every change.
            updateAccessibility()
        }

    val density = resources.displayMetrics.density
    /**
     * Recorded with every saved preview; a preview is reused only under the same value.
     */
    val useGradient = Palette.paletteEnabled

    /**
     * True when fonts are scaled up or the screen is at most 300dp per unit of font scale: at
     * fontScale 1.0 a 320dp width gives false and 300dp gives true. It widens the region buttons
     * and raises the section height.
     */
    val narrowScreen = resources.configuration.let {
        it.fontScale > 1f || it.screenWidthDp <= it.fontScale * 300f
    }
    /**
     * Country places are parsed from the raw JSON only once per process and kept in placeCache;
     * each country code maps to its latitude, longitude and scale, in the JSON's key order.
     */
    val placeIndex: Map<String, Place> = placeCache ?: run {
        val input = activity.resources.openRawResource(R.raw.orbit_country_places)
        val source = input.bufferedReader(Charsets.UTF_8).use { it.readText() }
        val json = JSONObject(source)
        json.keys().asSequence().associateTo(LinkedHashMap<String, Place>()) { code ->
            val value = json.getJSONObject(code)
            code to Place(
                code,
                value.getDouble("latitude"),
                value.getDouble("longitude"),
                value.getDouble("scale"),
                false
            )
        }.also { placeCache = it }
    }
    /**
     * One resolver is shared by all instances through geoLookup; the first instance creates it and
     * later ones reuse it.
     */
    val placeResolver = geoLookup ?: TaggedHolder(
        MainActivityCallback(activity, 5)
    ).also { geoLookup = it }

    // Resolve the selected server before copying the server list.
    val selectedMatch = ResponseParsers.resolveRegion(selectedRegionID, countryCode, regionTitle, fallbackRegion)
    /**
     * The resolved city, or the fallback region name when nothing matched.
     */
    val selectedName = selectedMatch?.city ?: fallbackRegion
    /**
     * May be null; a null place keeps the camera on the globe and adds "Map location unavailable"
     * to the description while status is shown.
     */
    val selectedPlace = placeResolver.resolveLocation(
        selectedName,
        selectedMatch?.let { placeIndex[it.country] }
    )

    /**
     * Normalized copy of the regions. The selected row, when status is shown and a match exists,
     * takes the connection's title and resolved city so the list agrees with the header; every
     * other row gets its resolved country and keeps its own city when none is resolved.
     */
    val planItems = regions.map { region ->
        val match = ResponseParsers.resolveRegion(region.id, region.countryCode, region.title, region.city)
        if (showStatus && region.id == selectedRegionID && selectedMatch != null) {
            region.copy(
                countryCode = selectedMatch.country,
                title = regionTitle,
                city = selectedName
            )
        } else {
            region.copy(countryCode = match?.country, city = match?.city ?: region.city)
        }
    }
    /**
     * Only regions whose place resolves get a marker; the country code is upper-cased before the
     * lookup, and the resolver still runs with a null country place.
     */
    val markerSources = planItems.mapNotNull { region ->
        val place = placeIndex[region.countryCode?.uppercase()]
        placeResolver.resolveLocation(region.city, place)?.let { MarkerSource(region.id, it) }
    }
    /**
     * Pin views keyed by their cluster's joined ids, reused between layout passes so existing pins
     * are only moved.
     */
    val pinViews = LinkedHashMap<String, View>()
    /**
     * Top layer that holds the cluster pins and the placed marker.
     */
    val pinLayer = TouchPassThroughLayout(activity, this)
    /**
     * Marker for the selected place, built on first use and shown only by layoutMarkers.
     */
    private val placedMarker by lazy {
        ImageView(activity).apply {
            val flag = IconLoader.loadFlag(activity, selectedPlace?.code)
            val color = offlineColor
            setImageDrawable(flag ?: IconLoader.loadGlyph(
                activity,
                if (showStatus) "shield" else "sync",
                color,
                false
            ))
            // In a 48dp square a flag gets 14dp side and 16dp top/bottom padding (a 20×16dp
            // image), while the glyph gets 12dp all round (24×24dp).
            if (flag != null) setPadding(dp(14), dp(16), dp(14), dp(16)) else setPadding(dp(12), dp(12), dp(12), dp(12))
            background = roundedBackground(Palette.background(), 24, color)
            tag = "orbit.placed-location"
            // distinct drops repeats, such as a title equal to the city.
            contentDescription = listOfNotNull(regionTitle, selectedName, connectionDescription)
                .filterNot { it.isBlank() }.distinct().joinToString(". ")
            importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_YES
            visibility = GONE
        }
    }
    val regionScroll = HorizontalScrollView(activity).apply { isHorizontalScrollBarEnabled = false }
    val mapView = MapGestureView(
        activity,
        TransformListener(this),
        ProbeCallbacks(this, 4),
        OrbitMapTask(this, 0)
    )
    /**
     * Colour for the connection state; any status not listed, including "off", uses the accent
     * colour.
     */
    val statusColor = when (connectionStatus) {
        "verified" -> Palette.success()
        "failed" -> Palette.error()
        "attention", "blocked", "recovering" -> Palette.warning()
        else -> Palette.accent()
    }
    /**
     * "off" uses the muted colour; it also tints the placed marker and the selected pin's outline.
     */
    val offlineColor = if (connectionStatus == "off") Palette.muted() else statusColor

    /**
     * Not opaque, so until the surface draws, the snapshot layer under it shows through.
     */
    val textureView = TextureView(activity).apply {
        isOpaque = false
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
    }
    /**
     * A saved preview is reused only if it was captured under the current palette setting; without
     * one the snapshot stays INVISIBLE but keeps its layout space.
     */
    val capturedFrame = memory.preview?.takeIf { it.lightAppearance == useGradient }
    val snapshotView = ImageView(activity).apply {
        setImageBitmap(capturedFrame?.bitmap)
        visibility = if (capturedFrame != null) VISIBLE else INVISIBLE
        scaleType = ImageView.ScaleType.FIT_XY
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
    }
    val globeView = OrbitMapView(activity, this)
    /**
     * Created by an OrbitMapTask on first access and cast to TextView by the getter below.
     */
    private val fallbackNoticeLazy = lazy(OrbitMapTask(this, 1))
    private val fallbackNotice: TextView
        get() = fallbackNoticeLazy.value as TextView
    /**
     * Seeded from the reused preview so onLayout can place pins before the first new frame is
     * taken.
     */
    var lastFrame: CameraFrame? = capturedFrame?.frame
    /**
     * Posted only when the renderer has a pending frame; renderRunnable, below, is posted on every
     * scheduleFrame.
     */
    val frameRunnable = MapRunnable(this, 1)
    val powerManager = activity.getSystemService(Context.POWER_SERVICE) as PowerManager
    var powerSaveOn = powerManager.isPowerSaveMode
    /**
     * Thermal callbacks exist only from API 29, so on older systems the listener is null and
     * thermalThrottled stays false.
     */
    val thermalListener = if (Build.VERSION.SDK_INT >= 29) {
        ThermalStatusListener(WeakReference(this))
    } else {
        null
    }
    /**
     * The receiver and the observer below are registered on attach and removed on detach.
     */
    val powerSaveReceiver = PowerSaveReceiver(this, 1)
    val scrollListener = ScrollChangeListener(this)
    val animatorObserver = AnimatorDurationObserver(this, Handler(Looper.getMainLooper()))
    /**
     * Each region button with its row, kept so updateAccessibility can set their enabled state and
     * visibility.
     */
    val regionButtons = ArrayList<Pair<View, OrbitRegionPresentation>>()
    val renderRunnable = MapRunnable(this, 0)

    /**
     * Reconciles the camera with the focus the shared memory held before, then builds the layers
     * and the catalogue.
     */
    init {
        setClipChildren(true)
        // Touches are not split between children, so one gesture stays with one layer.
        setMotionEventSplittingEnabled(false)
        val selectedId = selectedRegionID
        val place = selectedPlace
        val focus = OrbitMapFocus(selectedId, place, showStatus, globeFirst)
        val camera = memory
        val previousFocus = camera.focus
        // A null previous focus means no earlier instance set one.
        camera.focus = focus
        if (previousFocus == null) {
            // First build: fly to the place over 2800ms only when status is shown and the place is
            // known; otherwise the camera is left as it is.
            if (showStatus && place != null) {
                camera.mode = "region"
                animateTo(CameraState(place.lat, place.lon, 1.0, place.scale), 2800L)
            }
        } else if (camera.spin != null && place == null &&
            (globeFirst || (camera.keepSpinning && !previousFocus.globeFirst))
        ) {
            // A running spin is kept across the rebuild.
            if (globeFirst) camera.keepSpinning = false
        } else {
            val current = camera.current
            // Turning globe-first on while fully zoomed out jumps straight to the current pose.
            // Without frame data the globe weight counts as 1.0 only at zoom exactly 0.0, so zoom
            // 0.0005 with no frame fails the test.
            if (globeFirst && !previousFocus.globeFirst && place == null && current.zoom < 0.001 &&
                (current.frame?.globeWeight ?: if (current.zoom == 0.0) 1.0 else 0.0) > 0.999
            ) {
                camera.mode = "globe"
                memory.manualCamera = false
                animateTo(memory.current, 0L)
            } else {
                val regionMode = camera.mode == "region"
                // An unchanged focus never moves the camera. With status hidden and not
                // globe-first, the camera resets only if the old focus showed status, or was
                // globe-first with a place or in region mode.
                val newPose = when {
                    previousFocus == focus -> null
                    !showStatus && !globeFirst ->
                        if (previousFocus.showStatus ||
                            (previousFocus.globeFirst && (previousFocus.place != null || regionMode))
                        ) CameraState() else null
                    // Otherwise it moves when there is a place, the old focus had none, or the
                    // selected id changed: to the place if known, else to the default pose.
                    !showStatus && !globeFirst || place != null || previousFocus.place == null ||
                        previousFocus.regionId != selectedId ->
                        if (place != null) CameraState(place.lat, place.lon, 1.0, place.scale) else CameraState()
                    else -> null
                }
                if (newPose != null) {
                    // A target at zoom 0.0 counts as the globe, any other zoom as a region.
                    memory.mode = if (newPose.zoom == 0.0) "globe" else "region"
                    memory.manualCamera = false
                    animateTo(newPose, 2800L)
                } else if (previousFocus.globeFirst != globeFirst) {
                    animateTo(memory.current, 0L)
                }
            }
        }
        memory.zoomLimit = if (globeFirst) 65.0 else 1.5
        // FrameLayout draws later children on top, so the order runs snapshot, surface, gesture
        // view, globe view, then pins; the gesture view alone has 20dp side margins.
        addView(snapshotView, FrameLayout.LayoutParams(-1, -1))
        addView(textureView, FrameLayout.LayoutParams(-1, -1))
        setBackgroundColor(Palette.background())
        addView(mapView, FrameLayout.LayoutParams(-1, -1).apply {
            leftMargin = dp(20)
            rightMargin = dp(20)
        })
        addView(globeView, FrameLayout.LayoutParams(-1, -1))
        addView(pinLayer, FrameLayout.LayoutParams(-1, -1))
        // The marker is 48dp square; layoutMarkers offsets it by 24dp so its centre sits on the
        // point.
        pinLayer.addView(placedMarker, FrameLayout.LayoutParams(dp(48), dp(48)))
        textureView.surfaceTextureListener = MapSurfaceListener(this)

        val list = LinearLayout(activity).apply {
            setPadding(dp(20), 0, dp(20), 0)
            val autoTitle = localize("Авто · Рекомендуем", "Auto · Recommended")
            val autoDetail = localize("Подберём подходящий сервер", "We’ll find a suitable server")
            (listOf(
                OrbitRegionPresentation("auto", null, autoTitle, autoDetail, true, true)
            ) + planItems).forEach { item ->
                val button = LayoutHelper.createLinearLayout(1, 16, activity).apply {
                    minimumHeight = dp(56)
                    setPadding(dp(10), dp(9), dp(10), dp(9))
                    val selected = if (item.id == "auto") autoSelected else item.id == selectedRegionID
                    background = roundedBackground(
                        if (selected) Palette.selectedSurface() else Palette.surface(),
                        10, if (selected) statusColor else Palette.outline()
                    )
                    // The ripple in the foreground stays above the rounded background, and
                    // isSelected lets state-based drawables show the choice.
                    foreground = rippleForeground(); isSelected = selected
                    val titleRow = LinearLayout(activity).apply {
                        gravity = Gravity.CENTER_VERTICAL
                        IconLoader.loadFlag(activity, item.countryCode)?.let {
                            addView(ImageView(activity).apply {
                                setImageDrawable(it)
                                importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
                            }, LinearLayout.LayoutParams(dp(20), dp(15)).apply {
                                marginEnd = dp(6)
                            })
                        }
                        // Selected rows get a trailing check mark after the title.
                        addView(makeLabel(
                            "${item.title}${if (selected) " ✓" else ""}", 12f,
                            Palette.onSurface(), 600
                        ))
                    }
                    addView(titleRow)
                    if (item.city.isNotBlank()) addView(makeLabel(item.city, 10f, Palette.muted(), 400))
                    // The connection description is spoken only on the row whose id matches the
                    // selected region.
                    contentDescription = listOfNotNull(
                        item.title, item.city,
                        if (item.id == selectedRegionID) connectionDescription else ""
                    ).filterNot { it.isBlank() }.joinToString(". ")
                    tag = "orbit.region.${item.id}"
                    isFocusable = true
                    setAccessibilityDelegate(AccessibilityHelper(5))
                    ResponseParsers.attachPressEffect(this)
                    setOnClickListener(ClickAction(5, this@RegionMapView, item))
                }
                regionButtons.add(Pair(button, item))
                // Auto is 194dp wide (260dp on narrow screens), other rows 164dp (240dp); all fill
                // the scroll's height.
                addView(button, LinearLayout.LayoutParams(if (item.id == "auto") {
                    if (narrowScreen) dp(260) else dp(194)
                } else {
                    if (narrowScreen) dp(240) else dp(164)
                }, -1).apply { marginEnd = dp(8) })
            }
        }
        regionScroll.addView(list, FrameLayout.LayoutParams(-2, -1))
        regionScroll.tag = "orbit.regions"

        val catalogue = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            tag = "orbit.catalogue"
            val header = LinearLayout(activity).apply {
                gravity = Gravity.CENTER_VERTICAL
                setPadding(dp(24), 0, dp(24), 0)
                addView(makeLabel(localize("Страна подключения", "Connection country"), 11f, Palette.accent(), 500), LinearLayout.LayoutParams(0, -2, 1f))
                if (catalogLoading) {
                    addView(ProgressBar(activity).apply {
                        contentDescription = localize("Загружаем страны", "Loading countries")
                    }, LinearLayout.LayoutParams(dp(20), dp(20)))
                }
                // "All" has a 48dp minimum size so it meets the usual touch target.
                addView(makeLabel(localize("Все", "All"), 12f, Palette.accent(), 500).apply {
                    gravity = Gravity.CENTER
                    minimumWidth = dp(48)
                    minimumHeight = dp(48)
                    tag = "orbit.catalogue.open"
                    isFocusable = true
                    foreground = rippleForeground()
                    setAccessibilityDelegate(AccessibilityHelper(5))
                    ResponseParsers.attachPressEffect(this)
                    setOnClickListener(CatalogueClickListener(this@RegionMapView, 0))
                })
            }
            addView(header, LinearLayout.LayoutParams(-1, dp(48)))
            // Row height is 72dp scaled by font size but at least 64dp: fontScale 1.3 gives 93.6,
            // rounded to 94dp.
            addView(regionScroll, LinearLayout.LayoutParams(
                -1, dp(max(64, (72 * resources.configuration.fontScale).roundToInt()))
            ))
            // With no regions, a tappable line shows loading text, the given hint or a default
            // prompt; its listener differs from the "All" button's.
            if (planItems.isEmpty()) {
                addView(makeLabel(
                    if (catalogLoading) {
                        localize("Загружаем страны…", "Loading countries…")
                    } else {
                        catalogHint ?: localize(
                            "Проверить доступные страны",
                            "Check available countries"
                        )
                    },
                    12f, Palette.accent(), 400
                ).apply {
                    setPadding(dp(24), dp(8), dp(24), dp(8))
                    minimumHeight = dp(48)
                    tag = "orbit.catalogue.retry"
                    isFocusable = true
                    foreground = rippleForeground()
                    setAccessibilityDelegate(AccessibilityHelper(5))
                    ResponseParsers.attachPressEffect(this)
                    setOnClickListener(CatalogueClickListener(this@RegionMapView, 1))
                }, LinearLayout.LayoutParams(-1, -2))
            }
        }
        // Added with catalogueHeight, which is 0 unless the mode is "regions".
        addView(catalogue, FrameLayout.LayoutParams(-1, dp(catalogueHeight()), Gravity.BOTTOM))
        addView(fallbackNotice, FrameLayout.LayoutParams(-2, -2, Gravity.START or Gravity.BOTTOM).apply {
            leftMargin = dp(24); bottomMargin = dp(12)
        })
        updateAccessibility()
    }

    fun dp(value: Int) = (value * density).roundToInt()

    /**
     * Empty when status is hidden; "connecting" and "connected" both read as connecting, and any
     * other status as the current connection.
     */
    private val connectionDescription: String
        get() = when {
            !showStatus -> ""
            connectionStatus == "verified" ->
                localize("Подключено", "Connected")
            connectionStatus == "connecting" || connectionStatus == "connected" ->
                localize("Подключаемся…", "Connecting…")
            else -> localize("Текущее соединение", "Current connection")
        }

    /**
     * From API 28 the numeric weight is used directly; earlier, weights ≤300 map to the light
     * family, ≥600 to medium, and 700+ also gets bold, so 500 gives plain sans-serif.
     */
    fun makeLabel(text: String, size: Float, color: Int, weight: Int) = TextView(context).apply {
        this.text = text; textSize = size; setTextColor(color)
        typeface = if (Build.VERSION.SDK_INT >= 28) {
            Typeface.create(Typeface.SANS_SERIF, weight, false)
        } else {
            Typeface.create(
                when {
                    weight <= 300 -> "sans-serif-light"
                    weight >= 600 -> "sans-serif-medium"
                    else -> "sans-serif"
                },
                if (weight >= 700) Typeface.BOLD else Typeface.NORMAL
            )
        }
        includeFontPadding = false; setLineSpacing(0f, 1.15f)
    }

    /**
     * The ripple is the on-surface colour at alpha 36 of 255, and the white rounded mask keeps it
     * inside 10dp corners.
     */
    fun rippleForeground() = RippleDrawable(
        ColorStateList.valueOf(Color.argb(
            36, Color.red(Palette.onSurface()), Color.green(Palette.onSurface()), Color.blue(Palette.onSurface())
        )), null, roundedBackground(-1, 10, null)
    )

    // The map layers leave room at the bottom for the covering sheet.
    fun updateBottomInset(value: Int) {
        bottomInset = value
        val layers = listOf(snapshotView, textureView, globeView, pinLayer, mapView)
        layers.forEach { view ->
            (view.layoutParams as? FrameLayout.LayoutParams)?.takeIf { it.bottomMargin != value }?.let {
                it.bottomMargin = value
                view.layoutParams = it
            }
        }
        // With an inset equal to the catalogue height the translation is 0 and the catalogue is
        // fully shown; with 0 it sits its whole height below the bottom edge.
        findViewWithTag<View>("orbit.catalogue")?.translationY = (dp(catalogueHeight()) - value).toFloat()
    }

    /**
     * Catalogue height in dp, non-zero only in "regions" mode: at fontScale 1.0 it is 72 + 60 =
     * 132, or 196 when the list is empty and the 64dp message line is added.
     */
    fun catalogueHeight() = if (memory.mode == "regions") {
        val content = max(64, (72 * resources.configuration.fontScale).roundToInt())
        val error = if (planItems.isEmpty()) max(64, (60 * resources.configuration.fontScale).roundToInt()) else 0
        content + 60 + error
    } else 0

    /**
     * Switches mode and flies to that mode's pose: 2800ms to the selected place (or the default
     * pose when there is none), 2400ms to the fixed "regions" pose, 1800ms otherwise. animateTo
     * runs before updateAccessibility because the height animation starts only while
     * memory.duration is above zero.
     */
    fun setMode(next: String) {
        memory.mode = next; memory.manualCamera = false
        val pose = when (next) {
            "region" -> selectedPlace?.let { CameraState(it.lat, it.lon, 1.0, it.scale) } ?: CameraState()
            "regions" -> CameraState(25.0, 10.0, 0.0, 1.0, FrameGeometry(0.0, 1.0, 0.0, 0.0, 0.5, 0.0, 0.4))
            else -> CameraState()
        }
        animateTo(
            pose,
            when (next) {
                "region" -> 2800L
                "regions" -> 2400L
                else -> 1800L
            }
        ); updateAccessibility(); scheduleFrame()
    }

    // Pans by the given offsets, then zooms by the factor around the focus point.
    fun applyGesture(panX: Double, panY: Double, zoomFactor: Double, focusX: Double, focusY: Double) {
        // Ignored until ready and while covered by the sheet.
        if (ready && !coveredBySheet) {
            val state = memory
            val wasManual = state.manualCamera
            // The pan is applied first, and the zoom then works from the panned pose.
            var pose = ResponseParsers.panCamera(state.current, panX, panY, viewWidthDegrees(), viewHeightDegrees())
            if (zoomFactor != 1.0) {
                val width = viewWidthDegrees()
                val height = viewHeightDegrees()
                // This check turns away NaN, infinite and non-positive factors, since abs(NaN) <=
                // MAX_VALUE is false.
                if (abs(zoomFactor) <= Double.MAX_VALUE && !(zoomFactor <= 0.0) && zoomFactor != 1.0) {
                    val globe = ResponseParsers.projection(width, height, CameraState())
                    val radius = ResponseParsers.projection(width, height, pose).radius
                    val globeRadius = globe.radius
                    // The radius cannot shrink below the whole-globe radius, unless it is already
                    // smaller, and cannot grow past the larger of itself, the globe radius and 4×
                    // width. Globe 150, width 400, radius 300 and factor 10 give 3000, clamped to
                    // 1600.
                    val targetRadius = (radius * zoomFactor).coerceIn(
                        min(globeRadius, radius),
                        max(radius, max(globeRadius, 4 * width))
                    )
                    if (targetRadius != radius) {
                        // zoom moves by log(radius ratio) / log(width / globe radius). With width
                        // 400 and globe radius 150 the divisor is ln 2.67 ≈ 0.98, so doubling the
                        // radius adds about 0.71 zoom. zoom and overview are clamped to 0..1, but
                        // logZoom takes the full log.
                        val log = ln(targetRadius / radius)
                        val zoomStep = log / max(0.01, ln(max(1.01, width / globeRadius)))
                        val frame = ResponseParsers.frameOf(pose)
                        val zoomed = pose.copy(
                            zoom = (pose.zoom + zoomStep).coerceIn(0.0, 1.0),
                            frame = frame.copy(logZoom = frame.logZoom + log),
                            overview = (pose.overview - zoomStep).coerceIn(0.0, 1.0)
                        )
                        val startLat = pose.lat
                        // Geographic point under the focus before zooming.
                        val anchor = if (abs(focusX) <= Double.MAX_VALUE && abs(focusY) <= Double.MAX_VALUE) {
                            // Inverse orthographic projection: the focus is turned into offsets in
                            // globe radii, and a point outside the disc (hypot > 1) gives no
                            // anchor.
                            val projection = ResponseParsers.projection(width, height, pose)
                            val nx = (focusX - projection.centerX) / projection.radius
                            val ny = (projection.centerY - focusY) / projection.radius
                            if (!(hypot(nx, ny) > 1.0)) {
                                val latRad = startLat * RADIANS_PER_DEGREE
                                // depth is the point's height toward the viewer on the unit
                                // sphere; tilting it by the camera latitude gives the anchor's
                                // latitude and longitude.
                                val depth = sqrt(max(0.0, 1 - nx * nx - ny * ny))
                                val lon = ResponseParsers.normalizeLongitude(
                                    atan2(nx, cos(latRad) * depth - sin(latRad) * ny) / RADIANS_PER_DEGREE + pose.lon
                                )
                                val lat = asin((sin(latRad) * depth + cos(latRad) * ny).coerceIn(-1.0, 1.0)) /
                                    RADIANS_PER_DEGREE
                                ProjectedPoint(lon, lat, true)
                            } else {
                                null
                            }
                        } else {
                            null
                        }
                        // Rotate the zoomed camera so the anchor stays under the focus.
                        pose = if (anchor != null) {
                            val projection = ResponseParsers.projection(width, height, zoomed)
                            val nx = (focusX - projection.centerX) / projection.radius
                            val ny = (projection.centerY - focusY) / projection.radius
                            if (!(hypot(nx, ny) > 1.0)) {
                                val depth = sqrt(max(0.0, 1 - nx * nx - ny * ny))
                                // Solves for a camera latitude c that puts the anchor's latitude
                                // under the focus: sin(anchorLat) = hypot(ny, depth)·sin(c +
                                // tilt). The two roots are arc − tilt and π − arc − tilt, and the
                                // 1e-12 floor avoids dividing by zero.
                                val tilt = atan2(ny, depth)
                                val arc = asin(
                                    (sin(anchor.y * RADIANS_PER_DEGREE) / max(1e-12, hypot(ny, depth)))
                                        .coerceIn(-1.0, 1.0)
                                )
                                val candidates = listOfNotNull(arc - tilt, PI - arc - tilt).map {
                                    val degrees = it / RADIANS_PER_DEGREE
                                    (degrees % 360.0 + 540) % 360.0 - 180
                                }
                                // Only latitudes within ±85° are kept, or every root clamped to
                                // that range when none fits; the one nearest the starting latitude
                                // wins, so the globe does not flip.
                                val inRange = candidates.filter { -85.0 <= it && it <= 85.0 }
                                    .ifEmpty { candidates.map { it.coerceIn(-85.0, 85.0) } }
                                val lat = inRange.minBy { abs(it - startLat) }
                                val latRad = lat * RADIANS_PER_DEGREE
                                // The longitude offset of the focus at the new latitude is taken
                                // from the anchor's longitude, so the anchor stays under the
                                // finger.
                                val lonOffset = atan2(nx, cos(latRad) * depth - sin(latRad) * ny) / RADIANS_PER_DEGREE
                                zoomed.copy(lat = lat, lon = ResponseParsers.normalizeLongitude(anchor.x - lonOffset))
                            } else {
                                zoomed
                            }
                        } else {
                            zoomed
                        }
                    }
                }
            }
            // The pose becomes current, target and start at once with zero duration, which stops
            // any flight, spin, fly or momentum; the camera is then marked manual.
            state.current = pose
            state.target = pose
            state.start = pose
            state.duration = 0
            state.elapsed = 0
            state.clockStart = 0
            state.velocityX = 0.0
            state.velocityY = 0.0
            state.spin = null
            state.fly = null
            state.keepSpinning = false
            state.manualCamera = true
            // Refreshes only on the first gesture after a non-manual camera, not on every move.
            if (!wasManual) updateAccessibility()
            scheduleFrame()
        }
    }

    /**
     * False when the system animator scale turns animators off, power saving is on, or the device
     * is thermally throttled.
     */
    fun animationsEnabled() = ValueAnimator.areAnimatorsEnabled() &&
        !powerSaveOn && !thermalThrottled

    fun animateTo(next: CameraState, duration: Long) {
        val focus = memory
        // A region flight already heading to the same target with no spin or momentum is left
        // running, so its timing does not restart.
        if (focus.mode == "region" && focus.duration > 0L && focus.target == next &&
            focus.spin == null && focus.velocityX == 0.0 && focus.velocityY == 0.0) return
        // Current horizontal velocity, carried into the next flight.
        val velocity = focus.spin?.let {
            val seconds = focus.elapsed / 1000.0
            // Spin speed decays toward its end value as end + (start − end)·e^(−1.8t): start 100
            // and end 10 give about 24.9 after one second.
            exp(max(0.0, seconds) * -1.8) * (it.startVelocity - it.endVelocity) + it.endVelocity
        } ?: focus.fly?.let {
            val seconds = focus.elapsed / 1000.0
            // Fly speed runs from startVelocity at p = 0 to 0 at p = 1, where 3 − 4 + 1 = 0, plus
            // a 6p(1 − p) share of distance per duration that peaks mid-flight.
            val p = (seconds / it.duration).coerceIn(0.0, 1.0)
            val ramp = 6 * p
            val blend = (ramp - ramp * p) * it.distance / it.duration
            (3 * p * p - 4 * p + 1) * it.startVelocity + blend
        } ?: 0.0
        // The next flight starts from wherever the camera is now, and every timer, momentum, spin
        // and fly is reset.
        focus.start = focus.current
        focus.target = next
        SystemClock.uptimeMillis()
        focus.elapsed = 0
        focus.clockStart = 0
        focus.lastTick = 0
        focus.velocityX = 0.0
        focus.velocityY = 0.0
        focus.spin = null
        focus.fly = null
        focus.keepSpinning = false
        // With animations off the duration is 0, and the pose applies on the last line.
        focus.duration = if (animationsEnabled()) duration else 0L
        // A region flight keeps a large carried speed (above 45) by becoming a fly, built from the
        // start and target longitudes, that speed and the duration in seconds.
        if (focus.mode == "region" && focus.duration > 0L && abs(velocity) > 45.0) {
            val start = focus.start
            focus.fly = FlyState(start.lon, next.lon, velocity, focus.duration / 1000.0)
        }
        if (focus.duration == 0L) focus.current = next
    }

    /**
     * Rebuilds the map's spoken description, shows or hides the region row and catalogue, sets
     * enabled states and resizes the whole section for the current mode.
     */
    fun updateAccessibility() {
        lastCamera = null
        val state = memory
        val status = listOfNotNull(
            localize(
                "Карта. Перемещайте и меняйте масштаб",
                "Interactive map. Drag and pinch to explore"
            ),
            if (!showStatus && state.mode != "region") "" else regionTitle,
            connectionDescription,
            if (showStatus && selectedPlace == null) {
                localize("Место на карте недоступно", "Map location unavailable")
            } else ""
        ).filterNot { it.isBlank() }.joinToString(". ")
        mapView.contentDescription = status

        val regionRow = state.mode == "regions"
        regionScroll.visibility = if (regionRow) VISIBLE else GONE
        mapView.isEnabled = ready && !coveredBySheet
        regionButtons.forEach { (button, item) -> button.isEnabled = !coveredBySheet && interactive && item.enabled }
        regionButtons.forEach { (button, _) -> button.visibility = if (state.mode == "regions") VISIBLE else GONE }

        // Map height in dp per case: the regions mode 516 (narrow) or 306, narrow screens 406,
        // screens of 700dp or more without tallLayout 202, status 154, else 122.
        val height = when {
            state.mode == "regions" -> if (narrowScreen) 516 else 306
            narrowScreen -> 406
            resources.configuration.screenHeightDp >= 700 && !tallLayout -> 202
            showStatus -> 154
            else -> 122
        }
        val catalogue = findViewWithTag<View>("orbit.catalogue")
        catalogue?.visibility = if (state.mode == "regions") VISIBLE else GONE
        val catalogueHeightPx = dp(catalogueHeight())
        if (catalogue != null) {
            val params = catalogue.layoutParams
            if (params != null && params.height != catalogueHeightPx) {
                params.height = catalogueHeightPx
                catalogue.layoutParams = params
            }
        }
        setMinimumHeight(0)
        layoutParams?.let {
            // The section height is the catalogue plus the map: in regions mode at fontScale 1.0
            // with rows on a wide screen, 132 + 306 = 438dp.
            val expanded = dp(catalogueHeight() + height)
            // Nothing changes when the height already matches, or when an animation is already
            // running toward the same target.
            if (it.height != expanded && (targetHeight != expanded || heightAnimator?.isRunning != true)) {
                heightAnimator?.cancel()
                targetHeight = expanded
                // The 400ms animation runs only when the view is laid out, shown, focused, not
                // covered, not narrow, animations are on and a camera animation is in progress;
                // otherwise the height and inset jump at once.
                if (isLaidOut && !coveredBySheet && isShown && hasWindowFocus() &&
                    state.duration > 0L && animationsEnabled() &&
                    !narrowScreen) {
                    val bottom = bottomInset
                    val animation = ValueAnimator.ofInt(getHeight(), expanded).apply {
                        duration = 400L
                        interpolator = AccelerateDecelerateInterpolator()
                        addUpdateListener(HeightUpdateListener(this@RegionMapView, bottom, catalogueHeightPx))
                        start()
                    }
                    heightAnimator = animation
                } else {
                    updateBottomInset(catalogueHeightPx)
                    it.height = expanded
                    layoutParams = it
                }
            }
        }
        // While the height animation runs, the inset is not set here.
        if (heightAnimator?.isRunning == true) return
        updateBottomInset(catalogueHeightPx)
    }

    fun onPowerSaveChanged() {
        powerSaveOn = powerManager.isPowerSaveMode
        // If animations just turned off, any height animation jumps to its end.
        if (!animationsEnabled()) cancelAnimator()
        memory.lastTick = 0
        scheduleFrame()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Restores the shared resolver if another instance's detach cleared it.
        if (geoLookup == null) geoLookup = placeResolver
        powerSaveOn = powerManager.isPowerSaveMode
        if (Build.VERSION.SDK_INT >= 29) {
            thermalListener?.let {
                // The current thermal status is read before the listener is registered, so the
                // first state is known without waiting for a callback.
                thermalThrottled = powerManager.currentThermalStatus >= PowerManager.THERMAL_STATUS_SEVERE
                powerManager.addThermalStatusListener(it)
                thermalRegistered = true
            }
        }
        context.contentResolver.registerContentObserver(
            Settings.Global.getUriFor(Settings.Global.ANIMATOR_DURATION_SCALE), false, animatorObserver
        )
        context.registerReceiver(
            powerSaveReceiver,
            IntentFilter(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED)
        )
        viewTreeObserver.addOnScrollChangedListener(scrollListener)
        updateAccessibility()
        scheduleFrame()
    }

    override fun onDetachedFromWindow() {
        // The preview is saved first, while the surface can still be read.
        captureFrame()
        heightAnimator?.cancel(); heightAnimator = null
        if (Build.VERSION.SDK_INT >= 29 && thermalRegistered) {
            thermalListener?.let {
                powerManager.removeThermalStatusListener(it)
                thermalRegistered = false
            }
        }
        context.unregisterReceiver(powerSaveReceiver)
        viewTreeObserver.removeOnScrollChangedListener(scrollListener)
        context.contentResolver.unregisterContentObserver(animatorObserver)
        removeCallbacks(renderRunnable)
        removeCallbacks(frameRunnable)
        frameQueued = false
        // The shared resolver is cleared only if it is this view's own, by identity.
        if (geoLookup === placeResolver) geoLookup = null
        memory.lastTick = 0
        super.onDetachedFromWindow()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Pins are placed only once a rendered or saved frame exists.
        if (lastFrame != null) layoutMarkers()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // A new size invalidates the cached camera and needs a new frame.
        super.onSizeChanged(w, h, oldw, oldh); lastCamera = null; scheduleFrame()
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        memory.lastTick = 0
        // Losing window focus ends the height animation and stops rendering; lastTick is zeroed
        // either way.
        if (hasWindowFocus) scheduleFrame() else { cancelAnimator(); removeCallbacks(renderRunnable) }
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        if (visibility == VISIBLE) {
            scheduleFrame()
        } else {
            cancelAnimator(); removeCallbacks(renderRunnable)
            memory.lastTick = 0
        }
    }

    // Saves the current surface as a preview bitmap for the next view.
    fun captureFrame() {
        // Only a ready, unreleased view with a readable surface is captured.
        if (ready && !released) {
            val texture = textureView
            if (texture.isAvailable) {
                val surfaceTexture = texture.surfaceTexture
                if (surfaceTexture != null) {
                    val timestamp = surfaceTexture.timestamp
                    // The renderer may hand over the frame that matches the surface timestamp,
                    // which becomes lastFrame.
                    frameSource?.takeFrame(timestamp)?.let { rendered ->
                        lastFrame = rendered
                        lastTimestamp = timestamp
                    }
                    val frame = lastFrame
                    // A bitmap is stored only when lastFrame belongs to the surface's current
                    // timestamp, so the image and its frame data match.
                    if (frame != null && lastTimestamp == timestamp && texture.width > 0 && texture.height > 0) {
                        // This exact frame was already saved.
                        if (lastBitmapTimestamp == timestamp && memory.preview?.frame == frame) return
                        try {
                            val width = texture.width
                            val height = texture.height
                            val target = if (width > 0 && height > 0) {
                                // The longest side is capped at 1080px: 1440×720 scales by 0.75 to
                                // 1080×540, and smaller surfaces keep their size.
                                val scale = min(1.0, 1080.0 / max(width, height))
                                Pair(
                                    max(1, (width * scale).roundToInt()),
                                    max(1, (height * scale).roundToInt())
                                )
                            } else {
                                Pair(0, 0)
                            }
                            val rendered = texture.getBitmap(target.first, target.second)
                            if (rendered != null) {
                                // The surface moved on while reading; don't label an older image.
                                if (surfaceTexture.timestamp != timestamp) {
                                    rendered.recycle()
                                    return
                                }
                                memory.preview = OrbitMapPreview(rendered, frame, useGradient)
                                lastBitmapTimestamp = timestamp
                            }
                        } catch (ignored: RuntimeException) {
                        } catch (ignored: OutOfMemoryError) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Usable map height in dp: pixel height minus the bottom inset, divided by density.
     */
    fun viewHeightDegrees() = (height - bottomInset).toDouble() / density
    fun viewWidthDegrees() = width.toDouble() / density

    fun scheduleFrame() {
        val run = renderRunnable
        // Removing before posting leaves at most one pending render; it is posted only while
        // attached and the window is visible.
        removeCallbacks(run)
        if (isAttachedToWindow && windowVisibility == VISIBLE) postOnAnimation(run)
        scheduleFrameIfVisible()
    }

    fun scheduleFrameIfVisible() {
        // The frame runnable is posted only when a frame is pending and the view is attached,
        // visible, shown, focused and not covered.
        if (!frameQueued) {
            val source = frameSource
            if (source != null && source.pendingFrame.get() != null && isAttachedToWindow &&
                windowVisibility == VISIBLE && isShown && !coveredBySheet &&
                hasWindowFocus()) {
                frameQueued = true
                postOnAnimation(frameRunnable)
            }
        }
    }

    fun cancelAnimator() {
        heightAnimator?.let {
            // The field is cleared before end() runs the final update, so code that reads
            // heightAnimator during that update finds none.
            heightAnimator = null
            if (it.isStarted) it.end()
        }
    }

    fun roundedBackground(color: Int, radius: Int, stroke: Int?) = GradientDrawable().apply {
        setColor(color)
        cornerRadius = dp(radius).toFloat()
        if (stroke != null) setStroke(dp(1), stroke)
    }

    fun layoutMarkers() {
        val frame = lastFrame
        // The last rendered frame's camera and size are used when present, so pins match the image
        // on screen rather than a camera that may have moved on.
        val presentedPose = frame?.camera ?: memory.current
        val scale = density
        val availableWidth = (frame?.let { it.width.toDouble() / scale } ?: viewWidthDegrees()).coerceAtLeast(1.0)
        val availableHeight = (lastFrame?.let { it.height.toDouble() / scale } ?: viewHeightDegrees()).coerceAtLeast(1.0)
        // Converts frame dp to view pixels: a 360dp frame in a 1080px-wide view gives 3.0.
        val displayScaleX = width / availableWidth
        val displayScaleY = (height - bottomInset) / availableHeight
        // Markers closer than 48dp are merged into one pin.
        val clustered: List<MarkerCluster> = if (ready && !released && !coveredBySheet) {
            val focusId = if (showStatus) selectedRegionID else null
            val clusters = ArrayList<MarkerCluster>()
            val projection = ResponseParsers.projection(availableWidth, availableHeight, presentedPose)
            // The comparator gets the focused id only while status is shown; whichever marker
            // comes first keeps its position as the cluster centre.
            for (source in markerSources.sortedWith(SortComparator(MarkerOrder(2, focusId), 3))) {
                val place = source.place
                val point = ResponseParsers.project(place.lat, place.lon, presentedPose)
                val x = point.x * projection.radius + projection.centerX
                val y = projection.centerY - point.y * projection.radius
                // Only points on the visible side and inside the frame are kept.
                if (point.visible && !(x < 0.0) && !(x > availableWidth) && !(y < 0.0) && !(y > availableHeight)) {
                    // Points are clamped 24dp, or half the frame if smaller, from the edges so a
                    // 48dp pin stays inside.
                    val inset = min(24.0, min(availableWidth / 2.0, availableHeight / 2.0))
                    val clampedX = x.coerceIn(inset, availableWidth - inset)
                    val clampedY = y.coerceIn(inset, availableHeight - inset)
                    // A marker joins the first cluster whose centre is within 48dp, measured
                    // against that centre and not against the other members.
                    val index = clusters.indexOfFirst { hypot(it.x - clampedX, it.y - clampedY) < 48.0 }
                    if (index < 0) {
                        clusters.add(MarkerCluster(listOf(source.id), clampedX, clampedY))
                    } else {
                        val existing = clusters[index]
                        clusters[index] = MarkerCluster(existing.ids + source.id, existing.x, existing.y)
                    }
                }
            }
            clusters
        } else emptyList()
        val ids = clustered.map { cluster -> cluster.ids.joinToString("|") }.toSet()

        // Pins whose key no longer appears are removed; the keys are copied first so the map can
        // be changed while looping.
        pinViews.keys.filterNot(ids::contains).toList().forEach {
            pinLayer.removeView(pinViews.remove(it))
        }
        clustered.forEach { cluster ->
            val id = cluster.ids.joinToString("|")
            val pin = pinViews[id] ?: run {
                // Content, colours and alpha are set when a pin is first built; later passes only
                // enable and move it.
                val pinServers = cluster.ids.mapNotNull { rowId -> planItems.firstOrNull { it.id == rowId } }
                // Up to three flags, offset diagonally: with three, x is −6, 0, +6dp and y is +5,
                // 0, −5dp. Adding them in reverse puts the first country on top.
                val countries = pinServers.mapNotNull { it.countryCode }.distinct().take(3)
                val layout = FrameLayout(context).apply {
                    minimumWidth = dp(48); minimumHeight = dp(48)
                    for ((i, code) in countries.withIndex().reversed()) {
                        IconLoader.loadFlag(context, code)?.let { flag ->
                            addView(ImageView(context).apply {
                                setImageDrawable(flag)
                                importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
                                translationX = dp(i * 6 - (countries.size - 1) * 3).toFloat()
                                translationY = ((countries.size - 1) * 2.5f + i * -5) * density
                            }, FrameLayout.LayoutParams(dp(20), dp(15), Gravity.CENTER))
                        }
                    }
                    // A count badge appears only when the cluster covers more than one server.
                    if (pinServers.size > 1) addView(makeLabel(
                        pinServers.size.toString(), 10f, Palette.accent(), 600
                    ).apply {
                        gravity = Gravity.CENTER
                        setPadding(dp(4), 0, dp(4), 0)
                        background = roundedBackground(Palette.surface(), 8, null)
                        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
                    }, FrameLayout.LayoutParams(-2, dp(16), Gravity.TOP or Gravity.END))
                    background = roundedBackground(
                        Palette.surface(), 24,
                        if (cluster.ids.contains(selectedRegionID)) offlineColor else Palette.accent()
                    )
                    foreground = rippleForeground(); isFocusable = true
                    isSelected = cluster.ids.contains(selectedRegionID)
                    // Pins without any available server are dimmed.
                    alpha = when {
                        showStatus && cluster.ids.contains(selectedRegionID) -> 1f
                        pinServers.isNotEmpty() && pinServers.any { it.available } -> 1f
                        else -> 0.6f
                    }
                    tag = "orbit.pin.$id"
                    contentDescription = pinServers.joinToString("; ") {
                        val summary = it.title + ", " + it.city
                        val unavailable = if (!it.available) {
                            LocalizedStrings.translate("Серверы временно недоступны")
                        } else ""
                        listOfNotNull(
                            summary,
                            unavailable,
                            if (it.id == selectedRegionID) connectionDescription else ""
                        ).filterNot { part -> part.isBlank() }.joinToString(". ")
                    }
                    setAccessibilityDelegate(AccessibilityHelper(5))
                    ResponseParsers.attachPressEffect(this)
                    setOnClickListener(ClickAction(6, this@RegionMapView, cluster))
                }
                pinLayer.addView(layout, FrameLayout.LayoutParams(dp(48), dp(48)))
                pinViews[id] = layout
                layout
            }
            pin.isEnabled = interactive
            // Cluster coordinates are frame dp; scaled to pixels and shifted by 24dp, they centre
            // the 48dp pin.
            pin.translationX = (cluster.x * displayScaleX - dp(24)).toFloat()
            pin.translationY = (cluster.y * displayScaleY - dp(24)).toFloat()
        }

        // The selected place gets its own marker unless a pin already shows it.
        val zoom = presentedPose.zoom
        // The marker shows when status is shown or zoom is above 0.82, and only if the selected id
        // is not among the plan rows.
        val showFocus = selectedPlace?.takeIf {
            ready && !released && !coveredBySheet && (showStatus || zoom > 0.82) &&
                planItems.none { item -> item.id == selectedRegionID }
        }
        val focused = showFocus?.let { focus -> ResponseParsers.project(focus.lat, focus.lon, presentedPose) }
        if (focused != null && focused.visible) {
            val projection = ResponseParsers.projection(availableWidth, availableHeight, presentedPose)
            val x = (focused.x * projection.radius + projection.centerX) * displayScaleX
            val y = (projection.centerY - focused.y * projection.radius) * displayScaleY
            // It is hidden outside the map area, yet its position is still clamped 24dp from the
            // edges.
            placedMarker.visibility = if (x >= 0.0 && x <= width && y >= 0.0 && y <= height - bottomInset) VISIBLE else GONE
            val inset = min(dp(24).toDouble(), width / 2.0)
            val verticalInset = min(dp(24).toDouble(), max(0, height - bottomInset) / 2.0)
            placedMarker.translationX = (x.coerceIn(inset, width - inset) - dp(24)).toFloat()
            placedMarker.translationY = (y.coerceIn(
                verticalInset,
                max(0, height - bottomInset) - verticalInset
            ) - dp(24)).toFloat()
            // Without status the marker fades in as zoom goes from 0.82 to 1.0: zoom 0.91 passes
            // 0.5 to fadeIn, and the scale follows alpha from 0.88 up to 1.0.
            placedMarker.alpha = if (showStatus) 1f else ResponseParsers.fadeIn((zoom - 0.82) / 0.18).toFloat()
            placedMarker.scaleX = placedMarker.alpha * 0.12f + 0.88f
            placedMarker.scaleY = placedMarker.scaleX
            return
        }
        // Reached whenever the focus marker is not placed above.
        placedMarker.visibility = GONE
    }

    /**
     * Process-wide state shared by every instance: the place index, the resolver and the
     * localization helper.
     */
    companion object {
        /**
         * π / 180.
         */
        private const val RADIANS_PER_DEGREE = 0.017453292519943295

        @JvmField
        var geoLookup: TaggedHolder? = null
        /**
         * Filled by the first instance's placeIndex and reused by all later ones.
         */
        var placeCache: LinkedHashMap<String, Place>? = null
        var placesJson: JSONObject? = null

        @JvmStatic
        fun localize(russian: String, english: String): String {
            // English only when the language is "en"; every other value gives the Russian text.
            if (LocalizedStrings.language == "en") {
                return english
            }
            return russian
        }

        @JvmStatic
        fun fallbackNoticeOf(view: RegionMapView): TextView = view.fallbackNotice

        @JvmStatic
        fun buildPlacedMarker(activity: WelraLioMainActivity, view: RegionMapView): ImageView = view.placedMarker
    }
}
