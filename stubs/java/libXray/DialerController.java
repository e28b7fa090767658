// Stand-in for libXray's DialerController (the gomobile binding of the native tunnel core, not in
// this build): the socket-protect callback the core calls.
package libXray;

public interface DialerController {

    boolean protectFd(long fd);
}
