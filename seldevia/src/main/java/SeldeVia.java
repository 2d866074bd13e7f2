/*
 * Program entry point: main only constructs one SeldeVia, a CRController subclass.
 */
import seldevia.CRController;

public final class SeldeVia extends CRController {
	public static void main(String[] args) {
		new SeldeVia();
	}
}
