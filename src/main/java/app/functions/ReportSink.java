/*
 * Marker kotlin.Function type with no method of its own declared here.
 */
package app.functions;

import kotlin.Function;

public interface ReportSink extends Function {}
