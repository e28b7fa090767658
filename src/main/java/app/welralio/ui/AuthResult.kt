package app.welralio.ui

/**
 * The answer of a Google ID-token prompt: [AuthSuccess] with the token, [AuthCancelled] when the
 * user closed the prompt, or [AuthPending] when it ended without a token.
 */
interface AuthResult

object AuthCancelled : AuthResult

object AuthPending : AuthResult
