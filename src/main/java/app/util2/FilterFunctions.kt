/*
 * Copies a collection into an array by walking its iterator rather than trusting size, so the
 * result holds exactly the elements the iterator yielded. Both functions presize from size, grow
 * the array by half when more elements arrive and trim it when fewer do.
 */
@file:JvmName("FilterFunctions")

package app.util2

import java.util.Arrays

val EMPTY_ARRAY: Array<Any?> = arrayOfNulls(0)

/**
 * Like [java.util.Collection.toArray], but avoids allocating second empty array.
 */
fun Collection<*>.toArray(): Array<Any?> {
    if (size != 0) {
        val iterator = iterator()
        if (iterator.hasNext()) {
            var result: Array<Any?> = arrayOfNulls<Any>(size)
            var index = 0
            while (true) {
                val next = index + 1
                result[index] = iterator.next()
                if (next >= result.size) {
                    if (!iterator.hasNext()) {
                        return result
                    }
                    // Grow by half, capped just below the largest int.
                    var newSize = (next * 3 + 1) ushr 1
                    if (newSize <= next) {
                        newSize = 2147483645
                        if (next >= 2147483645) {
                            throw OutOfMemoryError()
                        }
                    }
                    result = Arrays.copyOf(result, newSize)
                } else if (!iterator.hasNext()) {
                    // Fewer elements arrived than size promised, so the array is trimmed to the
                    // number copied.
                    return Arrays.copyOf(result, next)
                }
                index = next
            }
        }
    }
    return EMPTY_ARRAY
}

/**
 * Like [java.util.Collection.toArray] with a target array.
 */
@JvmName("collectionToArray")
@Suppress("UNCHECKED_CAST")
fun Collection<*>.toArray(array: Array<Any?>): Array<Any?> {
    // As in Collection.toArray, the slot after the last element is set to null, which here is slot
    // 0.
    if (size == 0) {
        if (array.isNotEmpty()) {
            array[0] = null
        }
        return array
    }
    val iterator = iterator()
    if (iterator.hasNext()) {
        var result: Array<Any?> = if (size <= array.size) {
            array
        } else {
            // The new array has the same component type as the caller's array, so a String array
            // stays a String array.
            java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
        }
        var index = 0
        while (true) {
            val next = index + 1
            result[index] = iterator.next()
            if (next >= result.size) {
                if (!iterator.hasNext()) {
                    return result
                }
                // Grow by half, capped just below the largest int.
                var newSize = (next * 3 + 1) ushr 1
                if (newSize <= next) {
                    newSize = 2147483645
                    if (next >= 2147483645) {
                        throw OutOfMemoryError()
                    }
                }
                result = Arrays.copyOf(result, newSize)
            } else if (!iterator.hasNext()) {
                if (result === array) {
                    // This is reached only when the caller's array had spare room, so next is in
                    // bounds and the null marks the end of the copied elements.
                    array[next] = null
                    return array
                }
                return Arrays.copyOf(result, next)
            }
            index = next
        }
    }
    if (array.isNotEmpty()) {
        array[0] = null
    }
    return array
}
