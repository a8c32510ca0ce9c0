/*
 * Stand-in for part of the card and carrier payment SDK, which no registry reached here serves.
 * A billing service is not rebuilt: only the members that the SDK's two real files call.
 */
package mp.lib.model;

/** The SDK's settings. */
public class k {
    private final int r;

    public k(int r) {
        this.r = r;
    }

    public int r() {
        return r;
    }
}
