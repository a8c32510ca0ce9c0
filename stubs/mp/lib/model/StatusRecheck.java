/*
 * Stand-in for part of the card and carrier payment SDK, which no registry reached here serves.
 * A billing service is not rebuilt: only the members that the SDK's two real files call.
 */
package mp.lib.model;

/** Asks for a transaction's status to be checked again later; counts the requests. */
public class StatusRecheck {
    public int requests = 0;

    public void a() {
        requests++;
    }
}
