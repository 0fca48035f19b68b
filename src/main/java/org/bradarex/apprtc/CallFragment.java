/*
 * Builds the in-call control panel and a chat list inside the hosting CallActivity. Button clicks
 * go to the activity, either through the OnCallEvents interface it is cast to in onAttach or
 * through direct CallActivity calls. Chat messages live in an in-memory list shown by a
 * RecyclerView adapter, and a typing indicator may sit as its last item while the typing flag is
 * set. onCreateView creates the views, the list and the adapter, so the chat and status methods
 * depend on it having run. onStart then applies the fragment arguments.
 */
package org.bradarex.apprtc;

import android.app.Activity;
import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.webrtc.RendererCommon;

public class CallFragment extends Fragment {
  View rootView;
  private TextView statusText;
  private ImageButton cameraSwitchButton;
  private ImageButton scalingButton;
  private TextView qualityText;
  private SeekBar qualitySeekBar;
  private ImageButton micButton;
  private ImageView audioWaveImage;
  private RecyclerView messageList;
  private RecyclerView.LayoutManager layoutManager;
  private MessageListAdapter messageAdapter;
  private List<MessageListAdapter.UserMessage> messages;
  public ImageButton chatButton;
  public ImageButton speakerButton;
  public ImageButton reportButton;
  public ImageButton addFriendButton;
  public TextMsgDialog textMsgDialog;
  private OnCallEvents callEvents;
  private RendererCommon.ScalingType scalingType;
  private boolean videoCall = true;
  private boolean chatDialogShown = false;
  /**
   * Set from getActivity() in onCreateView and may be null. The click listeners and the speaker
   * toggle classes below read the audio manager and call state through it.
   */
  CallActivity activity = null;
  /**
   * True exactly while the last element of messages is the typing indicator. addChatMessage and
   * removeIsTypingChatMessage rely on this when they index size() - 1.
   */
  private boolean typing = false;
  /**
   * Read from shared preferences on the first chat click and then cached for the life of the
   * fragment.
   */
  private String loginProvider = null;

  /**
   * Shown instead of the chat dialog to anonymous users. "Enable" sets forceLogin on the activity
   * and hides the chat button. "Cancel" does nothing.
   */
  private void showLoginPrompt() {

    AnrTracker.getInstance().logActivity(88);

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setMessage(
            "You need to login through Google or Facebook to enable this feature. Would you like " +
                    "to enable it after this call?");

    builder.setTitle("Chat");

    builder.setPositiveButton("Enable", (dialog, id) -> {
      CallActivity activity = (CallActivity)getActivity();
      activity.forceLogin = true;

      Toast toast = Toast.makeText(getActivity(), "You will be redirected to Login after " +
              "this call.", Toast.LENGTH_SHORT);
      toast.setGravity(Gravity.CENTER, 0, 0);
      toast.show();
      this.chatButton.setVisibility(View.INVISIBLE);
    });
    builder.setNegativeButton("Cancel", (dialog, id) -> {
    });

    builder.create().show();
  }

  private void showChatDialog() {

    // Stretches the dialog to the full display width and forces the soft keyboard open. If the
    // dialog has no window yet, it returns before anything is shown.
    Display display = getActivity().getWindowManager().getDefaultDisplay();
    if (textMsgDialog.getWindow() == null)
      return;
    WindowManager.LayoutParams lp = textMsgDialog.getWindow().getAttributes();
    lp.width = display.getWidth();
    textMsgDialog.getWindow().setAttributes(lp);
    textMsgDialog.setCancelable(true);
    textMsgDialog.getWindow().setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    textMsgDialog.show();
    // Cleared again by the dialog's onDismissDialog callback in onCreateView.
    activity.dialogShowing = true;

  }

  public void addChatMessage(String text, int viewType) {

    // 3 is the typing indicator.
    if (viewType == MessageListAdapter.VIEW_TYPE_MESSAGE_TYPING) {
      //There's already a typing indicator displayed.
      if (typing)
        return;
      //Create a new typing indicator.
      typing = true;
    }

    // Use UserMessage to hold both sent and received messages. The type of message is stored
    // in the attribute viewType.
    MessageListAdapter.UserMessage message = new MessageListAdapter.UserMessage();
    message.viewType = viewType;
    message.text = text;
    // The sender field carries the creation time in 12-hour "hh:mm" form, not a name.
    message.sender = new SimpleDateFormat("hh:mm").format(new Date());

    // Example: with [A, T], where T is the indicator, the message goes in at index 1, giving [A,
    // M, T]. Then size() - 2 = 1 is the inserted position.
    if (viewType == MessageListAdapter.VIEW_TYPE_MESSAGE_SENT && typing) {
      //Insert the message above the typing indicator, which stays last.
      messages.add(messages.size() - 1, message);
      messageAdapter.notifyItemInserted(messages.size() - 2);

    } else if (viewType == MessageListAdapter.VIEW_TYPE_MESSAGE_RECEIVED && typing) {
      //Remove the typing indicator and replace it with the actual message.
      typing = false;
      // The indicator is removed and the message appended, so the list keeps its size and the last
      // slot is reported as changed rather than inserted.
      messages.remove(messages.size() - 1);
      messages.add(message);
      messageAdapter.notifyItemChanged(messages.size() - 1);
    } else {
      messages.add(message);
      messageAdapter.notifyItemInserted(messages.size() - 1);
    }

    // Keeps the newest item in view after every add, including a bare typing indicator.
    messageList.scrollToPosition(messages.size() - 1);
  }

  public void removeIsTypingChatMessage() {

    if (!typing)
      return;

    //Remove the typing indicator.
    typing = false;
    messages.remove(messages.size() - 1);
    // After the removal, size() equals the indicator's old index. For example, [A, T] becomes [A]
    // and position 1 is reported removed.
    messageAdapter.notifyItemRemoved(messages.size());
  }

  /**
   * Turns off clicks only. The scaling, disconnect and add-friend buttons keep working.
   */
  public void disableToggleOnButton() {

    cameraSwitchButton.setClickable(false);
    micButton.setClickable(false);
    chatButton.setClickable(false);
    speakerButton.setClickable(false);
    reportButton.setClickable(false);
  }
  /**
   * Call control interface for container activity.
   */
  public interface OnCallEvents {
    void onCallHangUp();
    void onCameraSwitch();
    void onVideoScalingSwitch(RendererCommon.ScalingType scalingType);
    void onCaptureFormatChange(int width, int height, int framerate);
    /**
     * Returns the microphone's new enabled state, which the mic button uses to pick its alpha.
     */
    boolean onToggleMic();
    void sendChatMessage(String text);
    void sendIsTypingMessage(boolean typing);
  }

  @Override
  public void onAttach(Activity activity) {

    super.onAttach(activity);
    // Throws ClassCastException if the host activity does not implement OnCallEvents.
    callEvents = (OnCallEvents) activity;
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {

    super.onConfigurationChanged(newConfig);
    chatDialogShown = false;
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    AnrTracker.getInstance().logActivity(13);

    rootView = inflater.inflate(R.layout.e, container, false);

    // Create UI controls.
    statusText = rootView.findViewById(R.id.H);
    ImageButton disconnectButton = rootView.findViewById(R.id.q);
    cameraSwitchButton = rootView.findViewById(R.id.s);
    scalingButton = rootView.findViewById(R.id.r);
    qualityText = rootView.findViewById(R.id.D);
    qualitySeekBar = rootView.findViewById(R.id.C);
    micButton = rootView.findViewById(R.id.u);
    audioWaveImage = rootView.findViewById(R.id.U);
    speakerButton = rootView.findViewById(R.id.w);
    reportButton = rootView.findViewById(R.id.v);
    addFriendButton = rootView.findViewById(R.id.p);

    // The speaker button is hidden when the activity's audio manager reports no earpiece, since
    // the toggle switches to and from the earpiece.
    activity = (CallActivity)this.getActivity();
    if (activity != null) {
      AppRTCAudioManager audioManager = activity.audioManager;
      if (audioManager != null && !audioManager.hasEarpiece())
        speakerButton.setVisibility(View.GONE);

    }

    // The starting icon follows the shared Global.useSpeakerPhone flag, which
    // SpeakerToggleClickListener updates on every toggle.
    if (Global.useSpeakerPhone == false)
      speakerButton.setBackgroundResource(R.drawable.f);

    // Any exception thrown while attaching this listener is swallowed, and the button is then left
    // without a handler.
    try {
      speakerButton.setOnClickListener(new SpeakerToggleClickListener(this));
    }
    catch (Exception e) {

    }

    try {
      reportButton.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {

          if(activity != null)
            activity.reportOrBlockWithOptions();
        }
      });

      addFriendButton.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {

          if(activity != null)
            activity.addFriend();
        }
      });
    }
    catch (Exception e) {

    }

    // Add buttons click events.
    disconnectButton.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View view) {
            callEvents.onCallHangUp();
          }
    });

    cameraSwitchButton.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View view) {
            callEvents.onCameraSwitch();
          }
    });

    scalingButton.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View view) {
            // Alternates between aspect fill and aspect fit, swaps the icon, and passes the new
            // type to the activity.
            if (scalingType == RendererCommon.ScalingType.SCALE_ASPECT_FILL) {
              scalingButton.setBackgroundResource(R.drawable.b);
              scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FIT;
            } else {
              scalingButton.setBackgroundResource(R.drawable.c);
              scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FILL;
            }
            callEvents.onVideoScalingSwitch(scalingType);
          }
    });
    // Set after the listener is attached, so the first click switches to SCALE_ASPECT_FIT.
    scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FILL;

    micButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {

        boolean enabled = callEvents.onToggleMic();
        // Full opacity means the mic is enabled. 0.3 alpha means it is muted.
        micButton.setAlpha(enabled ? 1.0f : 0.3f);
      }
    });

    messageList = rootView.findViewById(R.id.e0);
    layoutManager = new LinearLayoutManager(getActivity());
    messageList.setLayoutManager(layoutManager);
    messageList.scrollToPosition(0);

    messages = new ArrayList<>();

    messageAdapter = new MessageListAdapter(messages);
    messageList.setAdapter(messageAdapter);

    messageAdapter.setOnLongClickListener(view -> {

      AnrTracker.getInstance().logActivity(84);

      // The adapter position of the long-pressed row selects which message text is copied.
      int index = messageList.getChildAdapterPosition(view);
      String text = messages.get(index).text;

      ClipboardManager clipboard = (ClipboardManager)
              getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
      if (clipboard != null) {
        clipboard.setPrimaryClip(ClipData.newPlainText("textmsg", text));
        Snackbar.make(messageList, "text message copied", Snackbar.LENGTH_SHORT).show();
        // The click counts as handled only when a clipboard service was available.
        return true;
      }

      return false;
    });

    chatButton = rootView.findViewById(R.id.t);
    chatButton.setOnClickListener(view -> {

      AnrTracker.getInstance().logActivity(85);

      if (loginProvider == null)
        loginProvider = Global.getSharedPreference(getActivity()).getIdentityProvider();
      // Anonymous users get the login prompt instead of the chat dialog, and no typing message is
      // sent.
      if (loginProvider.equals("anonymous")) {
        showLoginPrompt();
        return;
      }

      showChatDialog();
      callEvents.sendIsTypingMessage(true);
    });

    // textMsgDialog is created only when chat is enabled for this call. showChatDialog uses it.
    if (activity.chatEnabled) {
      textMsgDialog = new TextMsgDialog(activity,
              R.style.a);
      textMsgDialog.setTextSendListener(new TextMsgDialog.OnTextSendListener() {
        @Override
        public void onDismissDialog() {
          // Pairs with sendIsTypingMessage(true) sent when the dialog opens, so the peer's
          // indicator is cleared on dismiss.
          activity.dialogShowing = false;
          callEvents.sendIsTypingMessage(false);
        }

        @Override
        public void onTextSend(String msg) {
          AnrTracker.getInstance().logActivity(86);
          // The sent message appears locally before it is handed to the activity for sending.
          addChatMessage(msg, MessageListAdapter.VIEW_TYPE_MESSAGE_SENT);
          callEvents.sendChatMessage(msg);
        }
      });
    }

    return rootView;
  }

  @Override
  public void onStart() {

    super.onStart();

    AnrTracker.getInstance().logActivity(87);

    boolean captureSliderEnabled = false;
    Bundle args = getArguments();
    if (args != null) {
      statusText.setText(args.getString("org.bradarex.apprtc.ROOMID"));
      videoCall = args.getBoolean("org.bradarex.apprtc.VIDEO_CALL", true);
      // The quality slider needs both a video call and the slider flag in the arguments. It
      // defaults to off.
      captureSliderEnabled = videoCall
          && args.getBoolean("org.appsopt.apprtc.VIDEO_CAPTUREQUALITYSLIDER", false);
    }
    // The camera switch is hidden for audio-only calls and in live talk mode.
    if ((activity != null && activity.liveTalkMode) || !videoCall)
      cameraSwitchButton.setVisibility(View.GONE);

    if (videoCall)
      audioWaveImage.setVisibility(View.GONE);

    statusText.setText("Connecting...");

    if (captureSliderEnabled) {
      // A new controller is attached on each onStart. It reports the chosen format when the user
      // releases the slider.
      qualitySeekBar.setOnSeekBarChangeListener(
          new CaptureQualityController(qualityText, callEvents));
    } else {
      qualityText.setVisibility(View.GONE);
      qualitySeekBar.setVisibility(View.GONE);
    }
  }

  public void setCallTime(String text) {

    // Safe to call before onCreateView has found statusText. The call is simply ignored then.
    if (statusText != null)
      statusText.setText(text);
  }

  public void showAudioWave() {

    if (rootView != null) {
      rootView.findViewById(R.id.k).setVisibility(View.VISIBLE);
    }
  }

  /**
   * Switches between earpiece and speakerphone based on the device currently selected. Any device
   * other than the earpiece switches to the earpiece.
   */
  static class SpeakerToggleClickListener implements View.OnClickListener {
    final CallFragment fragment;

    SpeakerToggleClickListener(CallFragment fragment) {
      this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
      if (this.fragment.activity.audioManager == null) {
        return;
      }
      else {
        AnrTracker.getInstance().logActivity(83);
        // Disabled for a second; the timer task below enables it again.
        this.fragment.speakerButton.setEnabled(false);
        this.fragment.speakerButton.setAlpha(0.5f);
        if (this.fragment.activity.audioManager.getSelectedAudioDevice() == AppRTCAudioManager.AudioDevice.EARPIECE) {
          this.fragment.activity.audioManager.setDefaultAudioDevice(AppRTCAudioManager.AudioDevice.SPEAKER_PHONE);
          this.fragment.speakerButton.setBackgroundResource(R.drawable.d);
          Global.useSpeakerPhone = true;
        }
        else {
          this.fragment.activity.audioManager.setDefaultAudioDevice(AppRTCAudioManager.AudioDevice.EARPIECE);
          this.fragment.speakerButton.setBackgroundResource(R.drawable.f);
          Global.useSpeakerPhone = false;
        }
        // Each click creates its own one-shot timer thread. The scheduled task cancels that timer
        // when it runs.
        Timer speakerToggleTimer = new Timer("SpeakerToggleTimer");
        speakerToggleTimer.schedule(new SpeakerButtonEnableTask(this, speakerToggleTimer), 1000L);
        return;
      }
    }
  }

  static class SpeakerButtonEnableTask extends TimerTask {
    final SpeakerToggleClickListener clickListener;
    final Timer timer;

    SpeakerButtonEnableTask(SpeakerToggleClickListener clickListener, Timer timer) {
      this.clickListener = clickListener;
      this.timer = timer;
    }

    /**
     * Re-enables the speaker button after the toggle delay. View changes are posted to the UI
     * thread and skipped once the call is disconnected. The one-shot timer ends with this task.
     */
    @Override
    public void run() {
      timer.cancel();
      if (this.clickListener.fragment.activity != null) {
        this.clickListener.fragment.activity.runOnUiThread(() -> {
          if (this.clickListener.fragment.activity == null || this.clickListener.fragment.activity.disconnected) {
            return;
          }
          else {
            if (this.clickListener.fragment.speakerButton != null) {
              this.clickListener.fragment.speakerButton.setEnabled(true);
              this.clickListener.fragment.speakerButton.setAlpha(1.0f);
            }
            return;
          }
        });
      }
    }
  }
}
