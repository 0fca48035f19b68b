/*
 * A dialog for typing and sending a short text message, with the soft keyboard opened when it is
 * shown. The send label, the send button and the keyboard's send action all call sendMessage,
 * which validates the trimmed text with isValidText. Valid text goes to the OnTextSendListener and
 * the dialog closes; otherwise the rejection reason appears as a toast. Taps outside the input,
 * taps on the content area and the keyboard closing also dismiss the dialog and notify the
 * listener, so setTextSendListener must be called before the dialog is shown.
 */
package org.bradarex.apprtc;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class TextMsgDialog extends Dialog {
    /**
     * Matched by substring against lower-cased input, not as whole words, so a listed word inside
     * a longer word also rejects the text.
     */
    private static final List<String> badWords = Arrays.asList(
            "sex", "lund", "chut", "fuck", "dick", "pussy", "bitch", "ass", "cock", "piss",
            "vagina", "blowjob", "prostitute", "porn", "gand", "land",
            "boob", "breast", "tits"
    );
    /**
     * Shared by every instance and applied to both the selection and insertion action modes of the
     * input.
     */
    public static ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        // Clearing the menu and returning false leaves the text action popup with no items, so
        // copy, cut and paste are not offered.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            if (menu != null) {
                menu.clear();
            }
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
        }
    };
    private final Context context;
    private final InputMethodManager inputMethodManager;
    private final TextView sendTextButton;
    private final EditText messageInput;
    private final View sendButton;
    private final RelativeLayout backgroundLayout;
    private OnTextSendListener textSendListener;
    /**
     * Keyboard height in pixels from the previous layout pass; only the change from positive to
     * zero or less is acted on.
     */
    private int lastKeyboardHeight = 0;


    TextMsgDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        setContentView(R.layout.d);
        inputMethodManager = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // initialize UI elements
        sendTextButton = findViewById(R.id.G);
        sendTextButton.setOnClickListener(v -> sendMessage());


        messageInput = findViewById(R.id.M);
        messageInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                sendMessage();
                return true;
            }
            return false;
        });
        messageInput.setCustomSelectionActionModeCallback(actionModeCallback);
        messageInput.setCustomInsertionActionModeCallback(actionModeCallback);


        sendButton = findViewById(R.id.F);
        sendButton.setOnClickListener(v -> sendMessage());

        backgroundLayout = findViewById(R.id.g0);
        backgroundLayout.setOnClickListener(v -> {
            // The listener is called without a null check, so a tap here before
            // setTextSendListener throws.
            if (v.getId() != R.id.f0) {
                dismiss();
                textSendListener.onDismissDialog();
            }
        });

        LinearLayout contentLayout = findViewById(R.id.f0);
        contentLayout.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            Rect r = new Rect();
            Window window = getWindow();
            if (window == null) {
                return;
            }
            window.getDecorView().getWindowVisibleDisplayFrame(r);

            // calculate keyboard height (value in px)
            int heightDiff = getWindow().getDecorView().getRootView().getHeight() - r.bottom;

            // Example: with a root height of 2000 and a visible bottom of 1200 the height
            // difference is 800 while the keyboard is up; when the bottom returns to 2000 it
            // becomes 0, the previous value 800 is positive, and the dialog closes as if
            // cancelled.
            if (heightDiff <= 0 && lastKeyboardHeight > 0) {
                // keyboard has just closed
                dismiss();
                textSendListener.onDismissDialog();
            }
            lastKeyboardHeight = heightDiff;
        });

        // Hides the keyboard first; the dismiss it causes does not fire the layout check a second
        // time, because dismiss has already reset lastKeyboardHeight to 0.
        contentLayout.setOnClickListener(v -> {
            // close keyboard and dialog when the content area is clicked
            inputMethodManager.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
            dismiss();
            textSendListener.onDismissDialog();
        });
    }

    /**
     * Unlike the cancel paths, a successful send does not call onDismissDialog; the listener only
     * receives onTextSend.
     */
    private void sendMessage() {

        String textToSend = messageInput.getText().toString().trim();
        String validationText = isValidText(textToSend);
        if (validationText == null) {
            textSendListener.onTextSend(textToSend);

            // close keyboard and dialog
            inputMethodManager.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
            messageInput.setText("");
            dismiss();
        } else {
            Toast.makeText(context, validationText, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns null when the text is accepted, otherwise the message to show; input must not be
     * null. Checks run in order: empty, listed words, then any digit, so "call me at 5" is
     * rejected only by the digit rule.
     */
    public static String isValidText(String input) {
        if (input.isEmpty()) {
            return "input can not be empty!";
        }
        String lowerInput = input.toLowerCase();
        for (String word : badWords) {
            if (lowerInput.contains(word)) {
                return "text message is not as per our policy";
            }
        }
        if (lowerInput.matches(".*\\d+.*")) {  // Check for any digit
            return "sharing of personal data is restricted";
        }
        return null;
    }

    /**
     * Returns false for letters-only input and for the empty string; otherwise true when, after
     * removing spaces, at least two digits appear or three appear in a row. Example: "a1b2" gives
     * two digits and true, "x 7 y" gives one digit and false.
     */
    public static boolean validatePhoneNumber(String phoneStr) {
        if ((Pattern.matches("[a-zA-Z]+", phoneStr))) {
            return false;
        } else {
            String phoneStr1 = phoneStr.replace(" ", "");
            int digitCount = 0;
            boolean prevStatus = false;
            boolean currentStatus;
            int secondCounter = 0;
            boolean threeInARowFound = false;
            for (char a : phoneStr1.toCharArray()) {
                currentStatus = a >= '0' && a <= '9';

                // secondCounter counts consecutive digit pairs, so it reaches 2 on the third digit
                // in a row and the loop stops.
                if (currentStatus && prevStatus) {
                    secondCounter++;

                    if (secondCounter >= 2) {
                        threeInARowFound = true;
                        break;
                    }
                } else {
                    secondCounter = 0;
                }

                if (currentStatus) {
                    digitCount++;
                }

                prevStatus = currentStatus;
            }
            return digitCount >= 2 || threeInARowFound;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Resetting here keeps a stale height from the last session from being read as a keyboard
        // that just closed.
        lastKeyboardHeight = 0;
    }

    void setTextSendListener(OnTextSendListener textSendListener) {
        this.textSendListener = textSendListener;
    }

    @Override
    public void show() {
        // focus text input and show keyboard
        messageInput.requestFocus();
        // Focus and the keyboard request come before super.show; SHOW_IMPLICIT lets the system
        // ignore the request.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(messageInput, InputMethodManager.SHOW_IMPLICIT);
        super.show();
    }

    public interface OnTextSendListener {
        void onTextSend(String msg);

        void onDismissDialog();
    }
}
