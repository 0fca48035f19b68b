/*
 * Shows chat entries in a RecyclerView, picking one of three row layouts from each message's
 * viewType field. The adapter keeps the caller's list by reference and reads it on each call, so
 * the list's owner decides its contents. Sent and received rows forward long presses to one shared
 * listener, and typing rows get no long-press handling. onCreateViewHolder builds the row and its
 * holder, and onBindViewHolder fills it with the message's text and sender.
 */
package org.bradarex.apprtc;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class MessageListAdapter extends RecyclerView.Adapter {


    /**
     * Compared against UserMessage.viewType; any other value makes onCreateViewHolder return null.
     */
    public static final int VIEW_TYPE_MESSAGE_SENT = 1;
    public static final int VIEW_TYPE_MESSAGE_RECEIVED = 2;
    public static final int VIEW_TYPE_MESSAGE_TYPING = 3;

    private List<UserMessage> mMessageList;
    /**
     * Read when the press happens rather than when the row is built, so it must be set before the
     * first long press on a sent or received row.
     */
    private View.OnLongClickListener mLongClickListener;

    public MessageListAdapter(List<UserMessage> messageList) {
        mMessageList = messageList;
    }

    @Override
    public int getItemCount() {
        return mMessageList.size();
    }

    // Returns the view type stored on the message.
    @Override
    public int getItemViewType(int position) {
        // RecyclerView passes this value to onCreateViewHolder and records it on the holder, which
        // onBindViewHolder later switches on.
        return mMessageList.get(position).viewType;
    }

    // Inflates the appropriate layout according to the ViewType.
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        if (viewType == VIEW_TYPE_MESSAGE_SENT) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.h, parent, false);
            SentMessageHolder sentMessageHolder = new SentMessageHolder(view);
            // Returning true marks the long press as handled, whatever the shared listener
            // returns.
            sentMessageHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    mLongClickListener.onLongClick(view);
                    return true;
                }
            });
            return sentMessageHolder;
        } else if (viewType == VIEW_TYPE_MESSAGE_RECEIVED) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.g, parent, false);
            ReceivedMessageHolder receivedMessageHolder = new ReceivedMessageHolder(view);
            receivedMessageHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    mLongClickListener.onLongClick(view);
                    return true;
                }
            });
            return receivedMessageHolder;
        } else if (viewType == VIEW_TYPE_MESSAGE_TYPING) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.i, parent, false);
            return new TypingMessageHolder(view);
        }

        // Reached only when a message's viewType matches none of the three constants.
        return null;
    }

    // Passes the message object to a ViewHolder so that the contents can be bound to UI.
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        UserMessage message = mMessageList.get(position);

        // Switches on the holder's type, which matches the message's type because RecyclerView
        // reuses holders only for the same view type.
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_MESSAGE_SENT:
                ((MessageListAdapter.SentMessageHolder) holder).bind(message);
                break;
            case VIEW_TYPE_MESSAGE_RECEIVED:
                ((MessageListAdapter.ReceivedMessageHolder) holder).bind(message);
                break;
            case VIEW_TYPE_MESSAGE_TYPING:
                ((MessageListAdapter.TypingMessageHolder) holder).bind(message);
                break;
        }
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        mLongClickListener = listener;
    }

    /**
     * Sent and received holders differ only in the layout they are given; both look up the same
     * two view ids in it.
     */
    private class SentMessageHolder extends RecyclerView.ViewHolder {
        TextView messageText;
        TextView senderText;

        SentMessageHolder(View itemView) {
            super(itemView);

            messageText = itemView.findViewById(R.id.h0);
            senderText = itemView.findViewById(R.id.i0);
        }

        void bind(UserMessage message) {
            messageText.setText(message.text);
            senderText.setText(message.sender);
        }
    }

    private class ReceivedMessageHolder extends RecyclerView.ViewHolder {
        TextView messageText;
        TextView senderText;

        ReceivedMessageHolder(View itemView) {
            super(itemView);

            messageText = itemView.findViewById(R.id.h0);
            senderText = itemView.findViewById(R.id.i0);
        }

        void bind(UserMessage message) {
            messageText.setText(message.text);
            senderText.setText(message.sender);
        }
    }

    private class TypingMessageHolder extends RecyclerView.ViewHolder {
        TextView messageText;

        TypingMessageHolder(View itemView) {
            super(itemView);

            // Typing rows show only the message text; any sender value is ignored.
            messageText = itemView.findViewById(R.id.h0);
        }

        void bind(UserMessage message) {
            messageText.setText(message.text);
        }
    }

    /**
     * Plain mutable record; viewType should hold one of the three constants above for the row to
     * be created.
     */
    public static class UserMessage {
        public String text;
        public String sender;
        public int viewType;
    }
}
