package app.android.control;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.util.Log;

import app.welralio.android.vpn.WelraLioVpnService;

import com.google.android.gms.identitycredentials.GetCredentialRequest;

import java.lang.reflect.InvocationTargetException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.NoSuchPaddingException;

import app.soldafen.SoldaFenTransportContext;
import app.billing.TunnelTransport;

/**
 * Which behaviour applies depends on kind and on what payload holds. Each method casts payload to
 * the type it expects, so calling a method on an instance built for another kind fails with
 * ClassCastException.
 */
public final class TaskRunner implements M1.a_2, P0.b_2, androidx.activity.result.b_2, f0.e_2, h1.h_2 {
    public Object payload;
    public final int kind;

    /**
     * transport is not kept; only the orchestrator is stored, under kind 17.
     */
    public TaskRunner(v1.c transport, Z0.g_2 orchestrator) {
        this.kind = 17;
        this.payload = orchestrator;
    }

    public TaskRunner(String query) {
        this.kind = 9;
        I2.i_2.e(query, "query");
        this.payload = query;
    }

    /**
     * payload stays null here and z is not used.
     */
    public TaskRunner(int i, boolean z) {
        this.kind = i;
    }

    public TaskRunner(Object payload, int kind) {
        this.kind = kind;
        this.payload = payload;
    }

    /**
     * Kind 13 gets a Handler on the main looper; every other kind gets an AtomicInteger starting
     * at 0.
     */
    public TaskRunner(int i) {
        this.kind = i;
        switch (i) {
            case 13: {
                // Asynchronous handler on the main looper
                Looper mainLooper = Looper.getMainLooper();
                Handler handler;
                // Below API 28 the asynchronous Handler constructor is not public, so it is
                // reached by reflection with async set to true.
                if (Build.VERSION.SDK_INT >= 28) {
                    handler = B.l_2.b(mainLooper);
                } else {
                    try {
                        Class[] parameterTypes = {Looper.class, Handler.Callback.class, boolean.class};
                        handler = (Handler) Handler.class.getDeclaredConstructor(parameterTypes)
                                .newInstance(mainLooper, null, Boolean.TRUE);
                    } catch (IllegalAccessException | InstantiationException | NoSuchMethodException exception) {
                        Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor",
                                exception);
                        // The fallback is an ordinary synchronous Handler on the same looper, so
                        // callers still get a working handler.
                        handler = new Handler(mainLooper);
                    } catch (InvocationTargetException exception) {
                        // A failure inside the constructor itself is rethrown unwrapped; only
                        // checked causes are wrapped in RuntimeException.
                        Throwable cause = exception.getCause();
                        if (cause instanceof RuntimeException) {
                            throw (RuntimeException) cause;
                        }
                        if (cause instanceof Error) {
                            throw (Error) cause;
                        }
                        throw new RuntimeException(cause);
                    }
                }
                this.payload = handler;
                return;
            }
            default:
                this.payload = new AtomicInteger(0);
                return;
        }
    }

    @Override // f0.e_2
    public void a(f0.d_2 completedTask) {
    }

    @Override // androidx.activity.result.b_2
    public void f(Object obj) {
        androidx.activity.result.a_2 result = (androidx.activity.result.a_2) obj;
        androidx.fragment.app.B_2 fragmentManager = (androidx.fragment.app.B_2) this.payload;
        // Results are matched to launches oldest first. An empty queue means no launch is pending,
        // and the result is dropped with a warning.
        androidx.fragment.app.y_2 launchedInfo = (androidx.fragment.app.y_2) fragmentManager.C.pollFirst();
        if (launchedInfo == null) {
            Log.w("FragmentManager", "No IntentSenders were started for " + this);
            return;
        }
        i2.t_2 fragmentStore = fragmentManager.c;
        String who = launchedInfo.e;
        androidx.fragment.app.n_2 fragment = fragmentStore.e(who);
        // The fragment may have been removed since the launch; its result is then dropped.
        if (fragment == null) {
            Log.w("FragmentManager", "Intent Sender result delivered for unknown Fragment " + who);
            return;
        }
        int resultCode = result.e;
        fragment.o(launchedInfo.f, resultCode, result.f);
    }

    /**
     * Corrects received in place and returns how many symbols were changed, or 0 when every
     * syndrome is zero. Throws IllegalArgumentException on an empty array and o2.b_2 when the
     * errors cannot be located.
     */
    public int decode(int[] received, int twoS) throws o2.b_2 {
        int[] coefficients = received;
        if (received.length == 0) {
            throw new IllegalArgumentException();
        }
        int length = received.length;
        // Leading zero coefficients are dropped before the syndromes are evaluated
        if (length > 1 && received[0] == 0) {
            int firstNonZero = 1;
            while (firstNonZero < length && received[firstNonZero] == 0) {
                firstNonZero++;
            }
            if (firstNonZero == length) {
                coefficients = new int[]{0};
            } else {
                int trimmedLength = length - firstNonZero;
                coefficients = new int[trimmedLength];
                System.arraycopy(received, firstNonZero, coefficients, 0, trimmedLength);
            }
        }
        int[] syndromeCoefficients = new int[twoS];
        boolean noError = true;
        int index = 0;
        o2.a_2 field;
        while (true) {
            field = (o2.a_2) this.payload;
            if (index >= twoS) {
                break;
            }
            // Syndrome points start at offset field.g into field.a, one point per index below
            // twoS.
            int point = field.a[field.g + index];
            int evaluation;
            // Coefficients are highest order first, as the Horner loop below shows. At point 0
            // only the last, constant coefficient survives; at point 1 the coefficients are summed
            // by XOR.
            if (point == 0) {
                evaluation = coefficients[coefficients.length - 1];
            } else if (point == 1) {
                evaluation = 0;
                for (int coefficient : coefficients) {
                    evaluation ^= coefficient;
                }
            } else {
                evaluation = coefficients[0];
                for (int k = 1; k < coefficients.length; k++) {
                    evaluation = field.b(point, evaluation) ^ coefficients[k];
                }
            }
            // Syndromes are stored in reverse, so index 0 lands in the last slot.
            syndromeCoefficients[twoS - 1 - index] = evaluation;
            if (evaluation != 0) {
                noError = false;
            }
            index++;
        }
        if (noError) {
            return 0;
        }
        v0.e_2 syndrome = new v0.e_2(field, syndromeCoefficients);
        if (twoS < 0) {
            throw new IllegalArgumentException();
        }
        // The monomial has twoS + 1 coefficients, a leading 1 followed by zeros.
        int[] monomialCoefficients = new int[twoS + 1];
        monomialCoefficients[0] = 1;
        v0.e_2 monomial = new v0.e_2(field, monomialCoefficients);
        v0.e_2 rLast = syndrome;
        v0.e_2 r = monomial;
        // rLast must start as the operand with the larger j(); the division below relies on that.
        if (r.j() >= rLast.j()) {
            v0.e_2 temp = r;
            r = rLast;
            rLast = temp;
        }
        v0.e_2 zero = field.c;
        v0.e_2 t = field.d;
        v0.e_2 tLast = zero;
        // Euclidean algorithm
        while (r.j() * 2 >= twoS) {
            if (r.n()) {
                throw new o2.b_2("r_{i-1} was zero");
            }
            int denominatorInverse = field.a(r.h(r.j()));
            v0.e_2 quotient = zero;
            v0.e_2 subtrahend;
            // Each pass removes the leading term of rLast by subtracting a scaled, shifted copy of
            // r, and adds the matching term to quotient.
            for (; rLast.j() >= r.j() && !rLast.n(); rLast = rLast.b(subtrahend)) {
                int degreeDifference = rLast.j() - r.j();
                int scale = field.b(rLast.h(rLast.j()), denominatorInverse);
                if (degreeDifference < 0) {
                    throw new IllegalArgumentException();
                }
                v0.e_2 term;
                if (scale == 0) {
                    term = zero;
                } else {
                    // This is a single leading scale followed by zeros; with degreeDifference 2
                    // and scale 5 it is {5, 0, 0}.
                    int[] termCoefficients = new int[degreeDifference + 1];
                    termCoefficients[0] = scale;
                    term = new v0.e_2(field, termCoefficients);
                }
                quotient = quotient.b(term);
                if (degreeDifference < 0) {
                    throw new IllegalArgumentException();
                }
                o2.a_2 rField = (o2.a_2) r.f;
                if (scale == 0) {
                    subtrahend = rField.c;
                } else {
                    int[] rCoefficients = (int[]) r.g;
                    int rLength = rCoefficients.length;
                    // The extra degreeDifference trailing zeros shift r up by that many places.
                    int[] shifted = new int[degreeDifference + rLength];
                    for (int k = 0; k < rLength; k++) {
                        shifted[k] = rField.b(rCoefficients[k], scale);
                    }
                    subtrahend = new v0.e_2(rField, shifted);
                }
            }
            o2.a_2 tField = (o2.a_2) t.f;
            o2.a_2 quotientField = (o2.a_2) quotient.f;
            if (!quotientField.equals(tField)) {
                throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
            }
            v0.e_2 product;
            if (!quotient.n() && !t.n()) {
                int[] quotientCoefficients = (int[]) quotient.g;
                int quotientLength = quotientCoefficients.length;
                int[] tCoefficients = (int[]) t.g;
                int tLength = tCoefficients.length;
                // Factors of lengths 3 and 2 give 4 coefficients; partial products are combined by
                // XOR.
                int[] productCoefficients = new int[quotientLength + tLength - 1];
                for (int x = 0; x < quotientLength; x++) {
                    int quotientCoefficient = quotientCoefficients[x];
                    for (int y = 0; y < tLength; y++) {
                        productCoefficients[x + y] ^= quotientField.b(quotientCoefficient, tCoefficients[y]);
                    }
                }
                product = new v0.e_2(quotientField, productCoefficients);
            } else {
                product = quotientField.c;
            }
            v0.e_2 newT = product.b(tLast);
            // Division must leave rLast below r, or the loop would make no progress.
            if (rLast.j() >= r.j()) {
                throw new IllegalStateException("Division algorithm failed to reduce polynomial? r: " + rLast + ", rLast: "
                        + r);
            }
            v0.e_2 reduced = rLast;
            rLast = r;
            r = reduced;
            tLast = t;
            t = newT;
        }
        int sigmaTildeAtZero = t.h(0);
        // A zero constant term cannot be inverted, so decoding is abandoned.
        if (sigmaTildeAtZero == 0) {
            throw new o2.b_2("sigmaTilde(0) was zero");
        }
        int inverse = field.a(sigmaTildeAtZero);
        v0.e_2 sigma = t.o(inverse);
        v0.e_2 omega = r.o(inverse);
        int numErrors = sigma.j();
        int[] errorLocations;
        // With one error the location is read straight from coefficient 1, without a search.
        if (numErrors == 1) {
            errorLocations = new int[]{sigma.h(1)};
        } else {
            errorLocations = new int[numErrors];
            int found = 0;
            // Every k from 1 up to field.e - 1 is tried as a root. Finding fewer roots than
            // numErrors means the errors cannot be located.
            for (int k = 1; k < field.e && found < numErrors; k++) {
                if (sigma.d(k) == 0) {
                    errorLocations[found] = field.a(k);
                    found++;
                }
            }
            if (found != numErrors) {
                throw new o2.b_2("Error locator degree does not match number of roots");
            }
        }
        int errorCount = errorLocations.length;
        int[] errorMagnitudes = new int[errorCount];
        for (int m = 0; m < errorCount; m++) {
            int xiInverse = field.a(errorLocations[m]);
            int denominator = 1;
            for (int n = 0; n < errorCount; n++) {
                if (m != n) {
                    int term = field.b(errorLocations[n], xiInverse);
                    // The ternary flips only the lowest bit, i.e. term XOR 1: 6 becomes 7 and 7
                    // becomes 6.
                    denominator = field.b(denominator, (term & 1) == 0 ? term | 1 : term & ~1);
                }
            }
            errorMagnitudes[m] = field.b(omega.d(xiInverse), field.a(denominator));
            // The magnitude is scaled once more by xiInverse only when the syndrome offset field.g
            // is nonzero.
            if (field.g != 0) {
                errorMagnitudes[m] = field.b(errorMagnitudes[m], xiInverse);
            }
        }
        for (int m = 0; m < errorLocations.length; m++) {
            int lastIndex = received.length - 1;
            int location = errorLocations[m];
            // Location 0 is rejected before it is used as an index into field.b.
            if (location == 0) {
                throw new IllegalArgumentException();
            }
            // Positions count back from the last symbol of the untrimmed array. A position before
            // the start means the errors cannot be corrected.
            int position = lastIndex - field.b[location];
            if (position < 0) {
                throw new o2.b_2("Bad error location");
            }
            received[position] ^= errorMagnitudes[m];
        }
        return errorLocations.length;
    }

    @Override // M1.a_2
    public Object get() {
        String packageName = ((Context) ((b1.i_2) this.payload).f).getPackageName();
        // A missing package name throws, with the message used for non-nullable provider methods.
        if (packageName == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return packageName;
    }

    public void executePendingActions() {
        ((androidx.fragment.app.p_2) this.payload).h.L();
    }

    public r2.a_2 findAlignmentInRegion(float overallModuleSize, int estimatedX, int estimatedY, float allowanceFactor)
            throws m2.e_2 {
        // With module size 4 and factor 4 the allowance is 16. At estimatedX 10 the region starts
        // at column 0 and spans min(e - 1, 26) columns.
        int allowance = (int) (allowanceFactor * overallModuleSize);
        int leftX = Math.max(0, estimatedX - allowance);
        n2.a_2 image = (n2.a_2) this.payload;
        int regionWidth = Math.min(image.e - 1, estimatedX + allowance) - leftX;
        // A region narrower or shorter than three modules is rejected.
        float minimumSize = 3.0F * overallModuleSize;
        if (regionWidth < minimumSize) {
            throw m2.e_2.a();
        }
        int topY = Math.max(0, estimatedY - allowance);
        int regionHeight = Math.min(image.f - 1, estimatedY + allowance) - topY;
        if (regionHeight < minimumSize) {
            throw m2.e_2.a();
        }
        r2.b_2 finder = new r2.b_2((n2.a_2) this.payload, leftX, topY, regionWidth, regionHeight, overallModuleSize);
        int startX = finder.c;
        int maxX = finder.e + startX;
        int height = finder.f;
        int middleY = height / 2 + finder.d;
        int[] stateCount = new int[3];
        // Rows are scanned outward from the middle of the region
        for (int rowOffset = 0; rowOffset < height; rowOffset++) {
            // Rows alternate around the middle, at offsets 0, -1, +1, -2, +2 and so on.
            int y = ((rowOffset & 1) == 0 ? (rowOffset + 1) / 2 : -((rowOffset + 1) / 2)) + middleY;
            stateCount[0] = 0;
            stateCount[1] = 0;
            stateCount[2] = 0;
            int x = startX;
            n2.a_2 finderImage;
            // Pixels are skipped until the first one for which b(x, y) is true.
            while (true) {
                finderImage = finder.a;
                if (x >= maxX || finderImage.b(x, y)) {
                    break;
                }
                x++;
            }
            int currentState = 0;
            for (; x < maxX; x++) {
                if (finderImage.b(x, y)) {
                    if (currentState == 1) {
                        stateCount[1]++;
                    } else if (currentState == 2) {
                        if (finder.a(stateCount)) {
                            r2.a_2 confirmed = finder.b(y, x, stateCount);
                            if (confirmed != null) {
                                return confirmed;
                            }
                        }
                        // On failure the last run becomes the first, so overlapping candidates
                        // along the row are not missed.
                        stateCount[0] = stateCount[2];
                        stateCount[1] = 1;
                        stateCount[2] = 0;
                        currentState = 1;
                    } else {
                        currentState++;
                        stateCount[currentState]++;
                    }
                } else {
                    if (currentState == 1) {
                        currentState++;
                    }
                    stateCount[currentState]++;
                }
            }
            // A run that reaches the right edge is checked with maxX as its end.
            if (finder.a(stateCount)) {
                r2.a_2 confirmed = finder.b(y, maxX, stateCount);
                if (confirmed != null) {
                    return confirmed;
                }
            }
        }
        // When no row confirmed a center, the first stored possibility is used; the method throws
        // if none was kept.
        ArrayList possibleCenters = finder.b;
        if (possibleCenters.isEmpty()) {
            throw m2.e_2.a();
        }
        return (r2.a_2) possibleCenters.get(0);
    }

    @Override // h1.h_2
    public Object h() throws NoSuchAlgorithmException, NoSuchPaddingException {
        // Providers are tried in this order and skipped when not installed. The first one for
        // which factory.h succeeds wins.
        String[] providerNames = {"GmsCore_OpenSSL", "AndroidOpenSSL"};
        ArrayList list = new ArrayList<>();
        int index = 0;
        for (int k = 0; k < 2; k++) {
            Provider provider = Security.getProvider(providerNames[k]);
            if (provider != null) {
                list.add(provider);
            }
        }
        int size = list.size();
        Exception firstFailure = null;
        while (true) {
            a2.e_2 factory = (a2.e_2) this.payload;
            // If every listed provider failed or none was installed, factory.h is called with
            // null.
            if (index >= size) {
                return factory.h(null);
            }
            Object candidate = list.get(index);
            index++;
            Provider provider = (Provider) candidate;
            try {
                return factory.h(provider);
            } catch (Exception exception) {
                if (firstFailure == null) {
                    firstFailure = exception;
                }
            }
        }
    }

    @Override // f0.e_2
    public String b() {
        return (String) this.payload;
    }

    public float symmetricDistance(r2.c from, r2.c to) {
        int i = (int) from.a;
        int i2 = (int) from.b;
        int i3 = (int) to.a;
        int i4 = (int) to.b;
        // The distance is measured in both directions between the two points.
        float fEstimateModuleSize = estimateModuleSize(i, i2, i3, i4);
        float fEstimateModuleSize2 = estimateModuleSize((int) to.a, i4, (int) from.a, i2);
        // Each estimate spans seven modules, so one estimate is divided by 7 and the sum of two by
        // 14: 28 and 30 give about 4.14. If both are NaN the result is NaN.
        if (Float.isNaN(fEstimateModuleSize)) {
            return fEstimateModuleSize2 / 7.0f;
        }
        return Float.isNaN(fEstimateModuleSize2) ? fEstimateModuleSize / 7.0f : (fEstimateModuleSize + fEstimateModuleSize2) / 14.0f;
    }

    public SoldaFenTransportContext currentTunnelState() {
        WelraLioVpnService service = (WelraLioVpnService) this.payload;
        // The checks and the build both run under stateLock, so they see the same service state.
        synchronized (service.stateLock) {
            TunnelTransport tunnelTransport = service.tunnelTransport;
            // Returns null while there is no transport or interface, or while a stop, restart or
            // destroy is under way.
            if (tunnelTransport == null || service.tunnelInterface == null || service.stopRequested || service.restarting || service.destroyed) {
                return null;
            }
            SoldaFenTransportContext soldaFenTransportContextBuildQualityContext = tunnelTransport.buildQualityContext(service.activeEndpoint, WelraLioVpnService.currentNetworkKey(service));
            return soldaFenTransportContextBuildQualityContext;
        }
    }

    public float transitionDistance(int fromX, int fromY, int toX, int toY) {
        // Steep lines are swapped so that x is always the major axis; realX and realY swap back
        // for each pixel.
        boolean steep = Math.abs(toY - fromY) > Math.abs(toX - fromX);
        if (steep) {
            int temp = fromX;
            fromX = fromY;
            fromY = temp;
            temp = toX;
            toX = toY;
            toY = temp;
        }
        int dx = Math.abs(toX - fromX);
        int dy = Math.abs(toY - fromY);
        // The Bresenham error term starts at -dx/2, so y steps near the midpoint.
        int error = -dx / 2;
        int xStep = fromX < toX ? 1 : -1;
        int yStep = fromY < toY ? 1 : -1;
        int state = 0;
        int xLimit = toX + xStep;
        // Walks the line until black, white and black runs have been passed
        for (int x = fromX, y = fromY; x != xLimit; x += xStep) {
            int realX = steep ? y : x;
            int realY = steep ? x : y;
            // State 0 waits for a pixel where b is false and state 1 for one where b is true.
            // State 2 returns the distance at the next pixel where b is false.
            if ((state == 1) == ((n2.a_2) this.payload).b(realX, realY)) {
                if (state == 2) {
                    double xDistance = x - fromX;
                    double yDistance = y - fromY;
                    return (float) Math.sqrt(yDistance * yDistance + xDistance * xDistance);
                }
                state++;
            }
            error += dy;
            if (error > 0) {
                if (y == toY) {
                    break;
                }
                y += yStep;
                error -= dx;
            }
        }
        // Reaching the end while in state 2 counts the end point as the last transition.
        if (state == 2) {
            double xDistance = xLimit - fromX;
            double yDistance = toY - fromY;
            return (float) Math.sqrt(yDistance * yDistance + xDistance * xDistance);
        }
        // NaN means too few transitions were seen; symmetricDistance checks for it.
        return Float.NaN;
    }

    public float estimateModuleSize(int fromX, int fromY, int toX, int toY) {
        float result = transitionDistance(fromX, fromY, toX, toY);
        // The target is mirrored through the start point, and the step is shortened proportionally
        // if that leaves the image. For example, fromX 10 and toX 30 give otherToX -10 and scale
        // 0.5, clamped to column 0.
        int otherToX = fromX - (toX - fromX);
        n2.a_2 image = (n2.a_2) this.payload;
        float scale;
        if (otherToX < 0) {
            scale = (float) fromX / (fromX - otherToX);
            otherToX = 0;
        } else if (otherToX >= image.e) {
            scale = (float) (image.e - 1 - fromX) / (otherToX - fromX);
            otherToX = image.e - 1;
        } else {
            scale = 1.0F;
        }
        // The y step is scaled by the same factor, so the mirrored line keeps its direction.
        int otherToY = (int) (fromY - (toY - fromY) * scale);
        float scaleY;
        if (otherToY < 0) {
            scaleY = (float) fromY / (fromY - otherToY);
            otherToY = 0;
        } else if (otherToY >= image.f) {
            scaleY = (float) (image.f - 1 - fromY) / (otherToY - fromY);
            otherToY = image.f - 1;
        } else {
            scaleY = 1.0F;
        }
        // The start pixel is counted in both runs, hence the minus 1.
        return transitionDistance(fromX, fromY, (int) ((otherToX - fromX) * scaleY + fromX), otherToY) + result - 1.0F;
    }

    @Override // P0.b_2
    public void e(Object obj, Object result) {
        try {
            // Each kind binds a different remote call, and payload is the request for that call.
            switch (this.kind) {
                case 12: {
                    H1.i_2 completion = (H1.i_2) result;
                    com.google.android.gms.internal.play_billing.d_2 service = (k1.b_2) ((k1.a_2) obj).i();
                    Parcel parcel = Parcel.obtain();
                    parcel.writeInterfaceToken(service.e);
                    i1.l_2 request = (i1.l_2) this.payload;
                    int i = x1.a_2.a;
                    // The 1 marks a non-null parcelable ahead of its fields.
                    parcel.writeInt(1);
                    request.writeToParcel(parcel, 0);
                    try {
                        // Flag 1 is FLAG_ONEWAY, so no reply is read and the reply parcel can be
                        // null. The parcel is recycled even if transact throws.
                        service.d.transact(1, parcel, null, 1);
                    } finally {
                        parcel.recycle();
                    }
                    // Completion is signalled with null right after the one-way send, without
                    // waiting for a result from the service.
                    completion.a(null);
                    return;
                }
                case 16: {
                    H1.i_2 completion = (H1.i_2) result;
                    com.google.android.gms.common.internal.a_2 client = (u1.e_2) obj;
                    u1.f_2 callback = new u1.f_2(completion, 1);
                    u1.d_2 service = (u1.d_2) client.i();
                    g1.g_2 options = new g1.g_2(-1, -1, 0, true);
                    g1.f_2 callOptions = new g1.f_2(options, false);
                    callOptions.g = false;
                    u1.b_2 proxy = (u1.b_2) service;
                    Parcel parcel = Parcel.obtain();
                    parcel.writeInterfaceToken("com.google.android.gms.identitycredentials.internal.IIdentityCredentialService");
                    int i2 = B1.b_2.a;
                    parcel.writeStrongBinder(callback);
                    B1.b_2.b(parcel, (GetCredentialRequest) this.payload);
                    B1.b_2.b(parcel, callOptions);
                    proxy.a(parcel, 1);
                    return;
                }
                default: {
                    com.google.android.gms.common.internal.a_2 client = (v1.d_2) obj;
                    H1.i_2 completion = (H1.i_2) result;
                    v1.a_2 callback = new v1.a_2(completion, 1);
                    com.google.android.gms.internal.play_billing.d_2 service = (v1.j_2) client.i();
                    Z0.g_2 request = (Z0.g_2) this.payload;
                    Parcel parcel = service.a();
                    int i4 = v1.g_2.a;
                    parcel.writeStrongBinder(callback);
                    v1.g_2.c(parcel, request);
                    service.b(parcel, 3);
                    return;
                }
            }
        } catch (Throwable thrown) {
            // Checked exceptions from the remote calls leave this method unchanged, despite its
            // signature.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception from a remote call without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so the original throwable is thrown as-is. The RuntimeException
        // return type only lets callers write throw.
        throw (T) thrown;
    }
}
