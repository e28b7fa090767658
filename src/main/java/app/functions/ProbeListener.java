package app.functions;

/**
 * Declares no members of its own beyond what t2.a_2 carries.
 */
public interface ProbeListener extends t2.a_2 {}
