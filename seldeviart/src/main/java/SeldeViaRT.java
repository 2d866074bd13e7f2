/*
 * Starts the program by constructing a SeldeViaRT, a subclass of RTController that adds no members
 * of its own.
 */
import realtime.RTController;

public final class SeldeViaRT extends RTController {
	public static void main(String[] args) {
		new SeldeViaRT();
	}
}
