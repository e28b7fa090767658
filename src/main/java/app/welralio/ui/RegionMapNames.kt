package app.welralio.ui

// The names RegionMapView.kt uses for the map classes and fields that stand under other names in
// the Java files; each hands on to the one that holds the value.

typealias MarkerSource = Marker
typealias MarkerCluster = MapCluster
typealias ProjectedPoint = Point
typealias MarkerOrder = KeyComparator
typealias FlyState = AngleRange
typealias MapRunnable = GlobeFrameRunnable
typealias CatalogueClickListener = ClickHandler
typealias AccessibilityHelper = ButtonAccessibilityDelegate

var TunnelState2.lastTick: Long get() = connectedSince; set(value) { connectedSince = value }
var TunnelState2.elapsed: Long get() = sessionTime; set(value) { sessionTime = value }
var TunnelState2.duration: Long get() = bytesReceived; set(value) { bytesReceived = value }
var TunnelState2.clockStart: Long get() = bytesSent; set(value) { bytesSent = value }
var TunnelState2.velocityX: Double get() = latitude; set(value) { latitude = value }
var TunnelState2.velocityY: Double get() = longitude; set(value) { longitude = value }
var TunnelState2.spin: Spin? get() = routingRules; set(value) { routingRules = value }
var TunnelState2.fly: AngleRange? get() = dnsConfig; set(value) { dnsConfig = value }
var TunnelState2.keepSpinning: Boolean get() = killSwitch; set(value) { killSwitch = value }
var TunnelState2.manualCamera: Boolean get() = autoConnect; set(value) { autoConnect = value }
var TunnelState2.current: CameraState get() = inBounds; set(value) { inBounds = value }
var TunnelState2.start: CameraState get() = outBounds; set(value) { outBounds = value }
var TunnelState2.target: CameraState get() = limitBounds; set(value) { limitBounds = value }
var TunnelState2.mode: String get() = region; set(value) { region = value }
var TunnelState2.zoomLimit: Double get() = pingInterval; set(value) { pingInterval = value }
var TunnelState2.focus: OrbitMapFocus? get() = server; set(value) { server = value }
var TunnelState2.preview: OrbitMapPreview? get() = profile; set(value) { profile = value }

val Spin.startVelocity: Double get() = angularVelocity
val Spin.endVelocity: Double get() = spinRate

/** The camera with the defaults of CameraState's synthetic constructor (photo and reveal 1.0). */
fun CameraState(
    lat: Double = 18.0,
    lon: Double = 57.0,
    zoom: Double = 0.0,
    scale: Double = 2.0,
    frame: FrameGeometry? = null
) = CameraState(lat, lon, zoom, scale, frame, 1.0, 1.0)

/** overview is the planet style (photo): 1 on the globe, falling as the camera zooms in. */
val CameraState.overview: Double get() = photo

fun CameraState.copy(
    lat: Double = this.lat,
    lon: Double = this.lon,
    zoom: Double = this.zoom,
    frame: FrameGeometry? = this.frame,
    overview: Double = this.photo
) = CameraState(lat, lon, zoom, scale, frame, overview, reveal)

/** globeWeight is the frame's base (1 on the globe), logZoom its scale. */
val FrameGeometry.globeWeight: Double get() = base
val FrameGeometry.logZoom: Double get() = scale

fun FrameGeometry.copy(logZoom: Double = scale) = FrameGeometry(art, base, width, logZoom, x, yArt, yMap)

fun OrbitRegionPresentation.copy(
    countryCode: String? = this.countryCode,
    title: String = this.title,
    city: String = this.city
) = OrbitRegionPresentation(id, countryCode, title, city, enabled, available)

typealias TransformListener = ViewportUpdater

val OrbitMapFocus.regionId: String? get() = regionID
val OrbitMapFocus.showStatus: Boolean get() = session
val OrbitMapFocus.globeFirst: Boolean get() = connecting

/** A flight's length in seconds (sweep), its starting speed and its distance in degrees. */
val AngleRange.duration: Double get() = sweep
val AngleRange.startVelocity: Double get() = velocity
val AngleRange.distance: Double get() = end

val OrbitMapRenderer.pendingFrame get() = frameRef
