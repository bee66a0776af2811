/**
 * Stand-in for the publisher's analytics service, which is not to be had here: it prints each
 * tracked event on standard output.
 */
public final class Analytics {

	public static final void track(int event) {
		System.out.println("Analytics: track " + event);
	}
}
