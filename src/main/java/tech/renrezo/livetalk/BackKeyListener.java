/*
 * Consumes every back key event on a dialog, so back cannot dismiss it, while other keys pass
 * through.
 */
package tech.renrezo.livetalk;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener implements DialogInterface.OnKeyListener {
    @Override
    public boolean onKey(
            DialogInterface dialog,
            int keyCode,
            KeyEvent event
    ) {
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
