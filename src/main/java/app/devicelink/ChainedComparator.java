/*
 * Breaks ties after a wrapped comparator, with kind choosing the value types and the second key. A
 * non-zero wrapped result always wins. Only a 0 falls through to the second key, which is compared
 * through a.a_2.h.
 */
package app.devicelink;

import java.util.Comparator;

import app.welralio.ui.KeyComparator;
import app.welralio.ui.Marker;
import app.welralio.ui.SortComparator;
import app.welralio.ui.Template;

public final class ChainedComparator implements Comparator {
        public final int kind;
        public final Comparator comparator;

        public ChainedComparator(Comparator comparator, int kind) {
            this.kind = kind;
            this.comparator = comparator;
        }

        @Override
        public final int compare(Object leftValue, Object rightValue) {
            // Each branch casts the wrapped comparator and both values to its own types. A kind
            // paired with the wrong comparator or values throws ClassCastException.
            switch (kind) {
                case 0:
                {
                    int score = ((Comparator) this.comparator).compare(leftValue, rightValue);
                    if (score != 0) return score;
                    ImageSize right = (ImageSize) rightValue;
                    // The right area is passed first, the reverse of the other branches. Example:
                    // left 640x480 and right 1280x720 give areas 307200 and 921600, handed over as
                    // (921600, 307200).
                    return a.a_2.h(Long.valueOf(right.area()), Long.valueOf(((ImageSize) leftValue).area()));
                }
                case 1:
                {
                    int score = ((SortComparator) this.comparator).compare(leftValue, rightValue);
                    if (score != 0) return score;
                    Template right = (Template) rightValue;
                    return a.a_2.h(Integer.valueOf(((Template) leftValue).slots.size()), Integer.valueOf(right.slots.size()));
                }
                case 2:
                {
                    // Kind 2 wraps another ChainedComparator, so chains can be stacked before the
                    // Template key is compared.
                    int score = ((ChainedComparator) this.comparator).compare(leftValue, rightValue);
                    if (score != 0) return score;
                    Template right = (Template) rightValue;
                    return a.a_2.h(((Template) leftValue).key, right.key);
                }
                // Any kind other than 0, 1 or 2 lands here.
                default:
                {
                    int score = ((KeyComparator) this.comparator).compare(leftValue, rightValue);
                    if (score != 0) return score;
                    Marker right = (Marker) rightValue;
                    return a.a_2.h(((Marker) leftValue).markerId, right.markerId);
                }
            }
        }
    }
