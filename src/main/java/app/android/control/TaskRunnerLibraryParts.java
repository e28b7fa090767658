/*
 * Every method casts the shared payload to its own type, so an instance works only through the
 * method matching what it holds, and a mismatched call fails with ClassCastException. Apart from
 * accept's use of sneakyThrow, the methods don't call one another. decode corrects a Reed-Solomon
 * codeword in place: syndromes, a Euclidean key-equation solve, a root search, then magnitudes.
 * findAlignmentInRegion clips a window around an estimate and scans its rows for a
 * false-true-false run triple. f routes a delivered result to a stored fragment, h picks the first
 * provider its factory accepts, and accept dispatches a remote call by kind.
 */
package app.android.control;

import android.util.Log;

import java.util.ArrayList;

/**
 * Pieces of libraries that R8 merged into TaskRunner and that need members the libraries keep
 * package-private, so this file stays out of the build: androidx.fragment's result callback for
 * intent senders (FragmentManager's launched-fragment queue and fragment store), its host's
 * fragment manager, ZXing's Reed-Solomon decoder (GenericGF's tables and GenericGFPoly) and its
 * alignment pattern search (AlignmentPatternFinder).
 */
final class TaskRunnerLibraryParts {
    /**
     * Selects the branch in accept; only 12 is handled there.
     */
    public int kind;
    /**
     * Untyped and shared by every method; each casts it to a different type, so it must hold the
     * type the called method expects.
     */
    public Object payload;

    @Override // androidx.activity.result.b_2
    public void f(Object obj) {
        androidx.activity.result.a_2 result = (androidx.activity.result.a_2) obj;
        androidx.fragment.app.B_2 fragmentManager = (androidx.fragment.app.B_2) this.payload;
        // pollFirst takes the oldest entry, so results are matched to launches first-in,
        // first-out; an empty queue yields null and the result is dropped after a warning.
        androidx.fragment.app.y_2 launchedInfo = (androidx.fragment.app.y_2) fragmentManager.C.pollFirst();
        if (launchedInfo == null) {
            Log.w("FragmentManager", "No IntentSenders were started for " + this);
            return;
        }
        i2.t_2 fragmentStore = fragmentManager.c;
        String who = launchedInfo.e;
        // The entry's e string keys the lookup in store c; if no fragment is found, the result is
        // logged and discarded.
        androidx.fragment.app.n_2 fragment = fragmentStore.e(who);
        if (fragment == null) {
            Log.w("FragmentManager", "Intent Sender result delivered for unknown Fragment " + who);
            return;
        }
        int resultCode = result.e;
        fragment.o(launchedInfo.f, resultCode, result.f);
    }

    /**
     * Returns how many symbols were corrected, 0 when every syndrome is zero; received is read
     * with index 0 as the leading coefficient and changed in place.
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
            // The evaluation points are consecutive entries of table a starting at offset g, one
            // per syndrome.
            int point = field.a[field.g + index];
            int evaluation;
            // Point 0 gives the constant term (the last coefficient); point 1 gives the XOR of all
            // coefficients, since every power of 1 is 1; other points use Horner's rule from the
            // leading coefficient.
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
            // Stored reversed: with twoS 4, the first evaluation fills slot 3 and the last fills
            // slot 0.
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
        // Only the leading 1 set in twoS+1 slots gives the monomial of degree twoS, the first
        // dividend.
        int[] monomialCoefficients = new int[twoS + 1];
        monomialCoefficients[0] = 1;
        v0.e_2 monomial = new v0.e_2(field, monomialCoefficients);
        v0.e_2 rLast = syndrome;
        v0.e_2 r = monomial;
        // rLast must hold the higher degree so the division below reduces it.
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
            // Each pass cancels rLast's leading term with a one-term quotient piece scaled from
            // both leading coefficients, until rLast is zero or below r's degree.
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
                    // The degreeDifference trailing zeros shift r up by that many degrees before
                    // subtraction.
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
            // The product is built by convolution with XOR summing the partial products; a zero
            // operand gives the zero polynomial.
            if (!quotient.n() && !t.n()) {
                int[] quotientCoefficients = (int[]) quotient.g;
                int quotientLength = quotientCoefficients.length;
                int[] tCoefficients = (int[]) t.g;
                int tLength = tCoefficients.length;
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
            // The remainder must end below r's degree, otherwise the loop could not finish.
            if (rLast.j() >= r.j()) {
                throw new IllegalStateException("Division algorithm failed to reduce polynomial? r: " + rLast + ", rLast: "
                        + r);
            }
            // The old divisor becomes the next dividend, the remainder the next divisor, and t
            // shifts the same way.
            v0.e_2 reduced = rLast;
            rLast = r;
            r = reduced;
            tLast = t;
            t = newT;
        }
        int sigmaTildeAtZero = t.h(0);
        // A zero constant term can't be normalized, so decoding fails.
        if (sigmaTildeAtZero == 0) {
            throw new o2.b_2("sigmaTilde(0) was zero");
        }
        int inverse = field.a(sigmaTildeAtZero);
        // Scaling both by the inverse of t(0) makes sigma's constant term 1.
        v0.e_2 sigma = t.o(inverse);
        v0.e_2 omega = r.o(inverse);
        int numErrors = sigma.j();
        int[] errorLocations;
        // With one error the location is read from sigma's degree-1 coefficient, skipping the
        // search.
        if (numErrors == 1) {
            errorLocations = new int[]{sigma.h(1)};
        } else {
            errorLocations = new int[numErrors];
            int found = 0;
            // Each k from 1 to e minus 1 is tried as a root, each root giving location a(k); the
            // search stops at numErrors, and finding fewer means the codeword can't be corrected.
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
                    // The ternary flips the lowest bit, which is adding 1 in a characteristic-2
                    // field: term 6 gives 7, term 7 gives 6.
                    denominator = field.b(denominator, (term & 1) == 0 ? term | 1 : term & ~1);
                }
            }
            // Magnitude is omega at the inverse location over the denominator; with a nonzero
            // offset g it is scaled once more by the inverse location.
            errorMagnitudes[m] = field.b(omega.d(xiInverse), field.a(denominator));
            if (field.g != 0) {
                errorMagnitudes[m] = field.b(errorMagnitudes[m], xiInverse);
            }
        }
        for (int m = 0; m < errorLocations.length; m++) {
            int lastIndex = received.length - 1;
            int location = errorLocations[m];
            if (location == 0) {
                throw new IllegalArgumentException();
            }
            // Table b maps a location to its exponent, counted from the end of the untrimmed
            // array: length 10 and exponent 3 give position 6; below zero means outside the
            // codeword.
            int position = lastIndex - field.b[location];
            if (position < 0) {
                throw new o2.b_2("Bad error location");
            }
            received[position] ^= errorMagnitudes[m];
        }
        return errorLocations.length;
    }

    public void executePendingActions() {
        ((androidx.fragment.app.p_2) this.payload).h.L();
    }

    public r2.a_2 findAlignmentInRegion(float overallModuleSize, int estimatedX, int estimatedY, float allowanceFactor)
            throws m2.e_2 {
        // Example: module size 2.5 and factor 4 give allowance 10; estimatedX 5 clips leftX to 0
        // and, in a wide image, width 15, above the minimum 7.5.
        int allowance = (int) (allowanceFactor * overallModuleSize);
        int leftX = Math.max(0, estimatedX - allowance);
        n2.a_2 image = (n2.a_2) this.payload;
        int regionWidth = Math.min(image.e - 1, estimatedX + allowance) - leftX;
        float minimumSize = 3.0F * overallModuleSize;
        // Each side of the clipped window must span at least three module sizes.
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
            // Offsets 0, 1, 2, 3, 4 give middleY, middleY-1, middleY+1, middleY-2, middleY+2, so
            // rows near the estimate come first.
            int y = ((rowOffset & 1) == 0 ? (rowOffset + 1) / 2 : -((rowOffset + 1) / 2)) + middleY;
            stateCount[0] = 0;
            stateCount[1] = 0;
            stateCount[2] = 0;
            int x = startX;
            n2.a_2 finderImage;
            // Leading columns where b(x, y) is false are skipped, so counting never starts inside
            // a false run.
            while (true) {
                finderImage = finder.a;
                if (x >= maxX || finderImage.b(x, y)) {
                    break;
                }
                x++;
            }
            int currentState = 0;
            // States 0 and 2 count false runs, state 1 counts true runs; a true pixel in state 2
            // closes a triple.
            for (; x < maxX; x++) {
                if (finderImage.b(x, y)) {
                    if (currentState == 1) {
                        stateCount[1]++;
                    } else if (currentState == 2) {
                        // When finder.a accepts the counts, finder.b is tried at this row and
                        // column, and a non-null answer ends the search.
                        if (finder.a(stateCount)) {
                            r2.a_2 confirmed = finder.b(y, x, stateCount);
                            if (confirmed != null) {
                                return confirmed;
                            }
                        }
                        // The closing false run becomes the first run and this pixel starts a new
                        // middle run, so overlapping triples are still checked.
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
            // A triple reaching the window's right edge is checked with maxX as its end column.
            if (finder.a(stateCount)) {
                r2.a_2 confirmed = finder.b(y, maxX, stateCount);
                if (confirmed != null) {
                    return confirmed;
                }
            }
        }
        // With no confirmed match the first entry of finder.b is returned; an empty list throws.
        ArrayList possibleCenters = finder.b;
        if (possibleCenters.isEmpty()) {
            throw m2.e_2.a();
        }
        return (r2.a_2) possibleCenters.get(0);
    }


    // Moved later: Play services' and Tink's interfaces that R8 merged into TaskRunner (f0.e_2,
    // h1.h_2) and the telemetry logging remote call, which reads the private GoogleApi field zab.
    @Override // f0.e_2
    public void a(f0.d_2 completedTask) {
    }

    /**
     * Tries each installed provider name in order and returns the factory's first successful
     * build; if all fail or none is installed, the factory gets null.
     */
    @Override // h1.h_2
    public Object h() throws NoSuchAlgorithmException, NoSuchPaddingException {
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
            if (index >= size) {
                return factory.h(null);
            }
            Object candidate = list.get(index);
            index++;
            Provider provider = (Provider) candidate;
            // A provider whose build throws is skipped and the next one is tried.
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

    @Override // RemoteCall
    public void accept(Object obj, Object result) {
        try {
            // Any kind other than 12 returns without setting a result.
            switch (this.kind) {
                case 12: {
                    TaskCompletionSource completion = (TaskCompletionSource) result;
                    zai service = (zai) ((zap) obj).getService();
                    TelemetryData request = (TelemetryData) this.payload;
                    int i = zao.zab;
                    // A one-way call: no reply is read.
                    service.zae(request);
                    // The task completes with null only after zae returns; a throw goes to the
                    // catch instead.
                    completion.setResult(null);
                    return;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception from a remote call without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown and callers need no throws
        // clause for checked exceptions.
        throw (T) thrown;
    }
}
