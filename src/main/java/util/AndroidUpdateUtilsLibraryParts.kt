/*
 * Turns a font-family XML resource into a family entry, and runs data migrations inside one
 * update. parseFontFamily moves the parser to the first start tag. It returns a provider-backed
 * FontRequestFamily when the authority, package and query attributes are all set, else a
 * FontFamilyArray built from the family's font children, or null. runMigrations applies each
 * migration that asks for it to the data inside api.updateData and collects clean-ups that run
 * only after that update returns.
 */
package util

import android.content.res.Resources
import android.content.res.XmlResourceParser
import android.util.Xml
import java.io.IOException
import org.xmlpull.v1.XmlPullParserException
import util.AndroidUpdateUtils.readCertificates
import util.AndroidUpdateUtils.skipTag
import fontattrs.FontStyleable
import fontfamily.FontFamilyArray
import fontfamily.FontFamilyEntry
import fontfamily.FontItem
import fontfamily.FontRequestFamily
import fontrequest.FontRequest
import migration.DataMigration
import migration.DataUpdateApi

/**
 * Pieces of libraries that R8 merged into AndroidUpdateUtils, kept out of the build: androidx.core's
 * font family parser (it reads androidx.core's own R.styleable, which the library jar does not
 * carry, and builds the provider entry with a fallback request, which androidx.core 1.13.1 lacks)
 * and androidx.datastore's migration runner (androidx.datastore is not on the class path).
 */
object AndroidUpdateUtilsLibraryParts {
    /**
     * Throws XmlPullParserException when the document ends before any start tag or when the first
     * tag is not font-family.
     */
    @JvmStatic
    @Throws(IOException::class, XmlPullParserException::class)
    fun parseFontFamily(parser: XmlResourceParser, resources: Resources): FontFamilyEntry? {
        var next: Int
        // Passes over text and other events; 2 is START_TAG and 1 is END_DOCUMENT, so the loop
        // ends at the first tag or at the end.
        do {
            next = parser.next()
        } while (next != 2 && next != 1)
        if (next != 2) {
            throw XmlPullParserException("No start tag found")
        }
        parser.require(2, null, "font-family")
        if (parser.name == "font-family") {
            val array = resources.obtainAttributes(Xml.asAttributeSet(parser), FontStyleable.FONT_FAMILY)
            val authority = array.getString(0)
            val providerPackage = array.getString(5)
            val query = array.getString(6)
            val fallbackQuery = array.getString(2)
            val certificatesId = array.getResourceId(1, 0)
            // When unset, the fetch strategy is 1 and the timeout is 500.
            val fetchStrategy = array.getInteger(3, 1)
            val fetchTimeout = array.getInteger(4, 500)
            val systemFontFamily = array.getString(7)
            array.recycle()
            // A provider request needs all three attributes; the fallback query is optional and
            // only adds a second request with the same authority, package and certificates.
            if (authority != null && providerPackage != null && query != null) {
                // Reads up to the family's END_TAG (3), handing each child to skipTag, so a
                // provider family ignores any font children.
                while (parser.next() != 3) {
                    skipTag(parser)
                }
                val certificates = readCertificates(resources, certificatesId)
                val fallbackRequest = if (fallbackQuery != null) {
                    FontRequest(authority, providerPackage, fallbackQuery, certificates)
                } else {
                    null
                }
                return FontRequestFamily(
                    FontRequest(authority, providerPackage, query, certificates),
                    fallbackRequest,
                    fetchStrategy,
                    fetchTimeout,
                    systemFontFamily,
                )
            }
            val fonts = ArrayList<FontItem>()
            while (parser.next() != 3) {
                // Only start tags are inspected; text and other events inside the family are
                // passed over.
                if (parser.eventType != 2) {
                    continue
                }
                if (parser.name == "font") {
                    val fontArray = resources.obtainAttributes(Xml.asAttributeSet(parser), FontStyleable.FONT)
                    // Each attribute is read from one of two indices: the higher one when it is
                    // set, else the lower. For example, weight comes from 8, else 1, and defaults
                    // to 400.
                    val weight = fontArray.getInt(if (fontArray.hasValue(8)) 8 else 1, 400)
                    // italic is true only when the value read equals 1.
                    val italic = 1 == fontArray.getInt(if (fontArray.hasValue(6)) 6 else 2, 0)
                    val ttcIndexAttr = if (fontArray.hasValue(9)) 9 else 3
                    val variationSettings = fontArray.getString(if (fontArray.hasValue(7)) 7 else 4)
                    val ttcIndex = fontArray.getInt(ttcIndexAttr, 0)
                    val fontAttr = if (fontArray.hasValue(5)) 5 else 0
                    val fontResourceId = fontArray.getResourceId(fontAttr, 0)
                    // The same attribute gives both the resource id and its raw string.
                    val fileName = fontArray.getString(fontAttr)
                    fontArray.recycle()
                    while (parser.next() != 3) {
                        skipTag(parser)
                    }
                    fonts.add(FontItem(weight, ttcIndex, fontResourceId, fileName, variationSettings, italic))
                    continue
                }
                skipTag(parser)
            }
            // A family with no font children yields null rather than an empty array.
            if (fonts.isEmpty()) {
                return null
            }
            return FontFamilyArray(fonts.toTypedArray())
        }
        skipTag(parser)
        return null
    }

    @JvmStatic
    suspend fun <T> runMigrations(migrations: List<DataMigration<T>>, api: DataUpdateApi<T>) {
        // Clean-ups are only collected here and run after updateData returns, so none runs inside
        // the update; if updateData throws, none runs.
        val cleanUps = ArrayList<suspend () -> Unit>()
        api.updateData { startingData ->
            var data = startingData
            for (migration in migrations) {
                // Migrations run in list order, and each one checks and transforms the data as the
                // ones before it left it.
                if (migration.shouldMigrate(data)) {
                    cleanUps.add { migration.cleanUp() }
                    data = migration.migrate(data)
                }
            }
            data
        }
        // Every clean-up runs; the first failure is thrown with the rest suppressed.
        var failure: Throwable? = null
        for (cleanUp in cleanUps) {
            try {
                cleanUp()
            } catch (e: Throwable) {
                if (failure == null) {
                    failure = e
                } else {
                    failure.addSuppressed(e)
                }
            }
        }
        if (failure != null) {
            throw failure
        }
    }
}
