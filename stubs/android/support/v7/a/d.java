package android.support.v7.a;

import android.app.Activity;

/**
 * Stand-in for the app-compat activity base, under the name MasterAppCombatActivity imports: a
 * plain Activity.
 */
public class d extends Activity {
}
