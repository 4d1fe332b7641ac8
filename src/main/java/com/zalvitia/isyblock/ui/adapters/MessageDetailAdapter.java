/*
 * Shows one conversation's messages in a RecyclerView, drawing each row as either an incoming or
 * an outgoing bubble from one shared layout by switching which half is visible. onBindViewHolder
 * picks the half from the message type string and tags the row view with 0 or 1. On a long press
 * that tag chooses the menu getAdapterByType builds. showDialogUtils then applies the chosen entry
 * to the message bound at that row: it removes it from dataSms and the SMS provider, copies its
 * body, or resends it through SmsSender. The contact's photo or initial, and the user's own photo
 * path read once from default preferences, fill the two circular avatar views.
 */
package com.zalvitia.isyblock.ui.adapters;

import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvitia.isyblock.R;
import com.zalvitia.isyblock.background.utils.Const;
import com.zalvitia.isyblock.background.utils.ContactImageUtil;
import com.zalvitia.isyblock.background.utils.L;
import com.zalvitia.isyblock.background.utils.SmsSender;
import com.zalvitia.isyblock.data.pojo_and_managers.Contact;
import com.zalvitia.isyblock.data.pojo_and_managers.LogItem;
import com.zalvitia.isyblock.data.pojo_and_managers.Sms;
import com.zalvitia.isyblock.ui.views.CircularContactView;

import java.util.ArrayList;

public class MessageDetailAdapter extends RecyclerView.Adapter {

    /**
     * The constructor stores the caller's list reference without copying it, so a delete from the
     * long-press menu also shrinks the caller's list.
     */
    private ArrayList<Sms> dataSms = null;
    private Context context = null;
    private Contact contact = null;
    /**
     * Holds an empty string when no "photo" preference exists, and initOutboxMessage treats an
     * empty string as "no photo" and draws a text avatar instead.
     */
    private String myImagePath = null;

    public MessageDetailAdapter(Context cxt, Contact contact, ArrayList<Sms> dataSms) {
        this.context = cxt;
        this.contact = contact;
        // Read only once here, so a photo saved to preferences later shows up only in a newly
        // created adapter.
        myImagePath = PreferenceManager.getDefaultSharedPreferences(context).getString("photo", "");
        this.dataSms = dataSms;

        // dataSms must not be null: this size call would throw before any row is bound.
        L.print(this, "size - " + dataSms.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row inflates the same layout because getItemViewType is not overridden; the
        // inbox/outbox choice is made entirely during binding.
        View view = LayoutInflater.from(context).inflate(R.layout.item_list_messages_detail, parent, false);
        return new MessageViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Same as returning dataSms.size(), since a list size is never negative.
        return dataSms.size() > 0 ? dataSms.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Only type "1" is drawn as incoming; every other type, including failed sends, takes the
        // outgoing branch, and getType() must not be null here. The tag set afterwards (0
        // incoming, 1 outgoing) is what the long-press handler reads to pick its menu.
        if (dataSms.get(position).getType().equals("1")) {
            initInboxMessage(position, (MessageViewHolder) holder);
            ((MessageViewHolder) holder).itemView.setTag(0);
        } else {
            initOutboxMessage(position, (MessageViewHolder) holder);
            ((MessageViewHolder) holder).itemView.setTag(1);
        }
        ((MessageViewHolder) holder).itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The tag is read from the view at click time, so it reflects this row's latest
                // bind.
                final ArrayAdapter<String> arrayAdapter = getAdapterByType((Integer) v.getTag());
                // The message is fetched from dataSms using the position captured when this row
                // was bound, not the adapter position at click time.
                showDialogUtils(arrayAdapter, dataSms.get(position));
                // Returning true consumes the long press so no ordinary click is delivered
                // afterwards.
                return true;
            }
        });
    }

    /**
     * Shows the incoming half and hides the outgoing one; both visibilities are set on each bind
     * because a recycled holder may last have shown an outgoing message. With no contact photo,
     * the avatar falls back to the name's first character, so the contact name must be at least
     * one character long or substring throws.
     */
    private CircularContactView initInboxMessage(int position, MessageViewHolder holder) {
        final Sms currentSms = dataSms.get(position);
        holder.llInbox.setVisibility(View.VISIBLE);
        holder.llOutBox.setVisibility(View.GONE);
        holder.tvMessage.setText(currentSms.getBody());
        holder.tvTitle.setText(LogItem.getFormattedDateWithTime(context, currentSms.getDate()));
        // Uses the same ContactImageUtil color as the letter avatar below, so bubble and avatar
        // match.
        holder.llBodyMessage.setBackgroundColor(ContactImageUtil.getColor(context));
        if (!contact.getPhoto().equals("")) {
            L.print(this, "We have photo " + contact.getPhoto());
            ContactImageUtil.loadPhoto(contact, context, holder.incomeCV, -1);
        } else {
            L.print(this, "We don't have photo");
            holder.incomeCV.setTextAndBackgroundColor(contact.getName().substring(0, 1), ContactImageUtil.getColor(context));
            holder.incomeCV.getTextView().setTextColor(Color.WHITE);
        }
        return holder.incomeCV;
    }

    /**
     * Colors the outgoing bubble by type: "2" is white and marked "Sent", "6" is yellow and marked
     * "Queued", and any other type is red with the error stripe, the repeat button and a reason
     * from the switch. Each branch sets vLeft, vError and btnRepeat, so a recycled row never keeps
     * the stripes or button from its previous message.
     */
    private CircularContactView initOutboxMessage(int position, MessageViewHolder holder) {
        Sms currentSms = dataSms.get(position);
        holder.llOutBox.setVisibility(View.VISIBLE);
        holder.llInbox.setVisibility(View.GONE);
        holder.tvMyMessage.setText(currentSms.getBody());
        holder.tvMyTitle.setText(LogItem.getFormattedDateWithTime(context, currentSms.getDate()));
        if (currentSms.getType().equals("2")) {
            holder.llMyBodyMessage.setBackgroundColor(Color.WHITE);
            holder.vLeft.setVisibility(View.VISIBLE);
            holder.vError.setVisibility(View.GONE);
            holder.btnRepeat.setVisibility(View.GONE);
            holder.tvStatus.setText("Sent");
        } else if (currentSms.getType().equals("6")) {
            holder.llMyBodyMessage.setBackgroundColor(Color.YELLOW);
            holder.vLeft.setVisibility(View.VISIBLE);
            holder.vError.setVisibility(View.GONE);
            holder.btnRepeat.setVisibility(View.GONE);
            holder.tvStatus.setText("Queued");
        } else {
            holder.llMyBodyMessage.setBackgroundColor(Color.RED);
            holder.vError.setVisibility(View.VISIBLE);
            holder.vLeft.setVisibility(View.GONE);
            holder.btnRepeat.setVisibility(View.VISIBLE);
            // failed message types carry the reason of the send error
            switch (currentSms.getType()) {
                case "10":
                    holder.tvStatus.setText("Generic failure");
                    break;
                case "11":
                    holder.tvStatus.setText("No service");
                    break;
                case "12":
                    holder.tvStatus.setText("Null PDU");
                    break;
                case "13":
                    holder.tvStatus.setText("Radio off");
                    break;
                // Any type not listed above, for example "7", falls through to the plain "Error"
                // label.
                default:
                    holder.tvStatus.setText("Error");
                    break;
            }
        }
        // The same dark grey text is used on the white, yellow and red backgrounds alike.
        holder.tvMyTitle.setTextColor(Color.rgb(20, 20, 20));
        holder.tvMyMessage.setTextColor(Color.rgb(20, 20, 20));

        L.print(this, "Image path - " + myImagePath);
        // Without a stored path, the avatar shows the circle_i_text string on white. Otherwise a
        // temporary Contact carrying the path and that string is built so the same loadPhoto
        // routine used for the sender can draw it.
        if (myImagePath.equals("")) {
            holder.myCV.getTextView().setTextColor(ContactImageUtil.getColor(context));
            holder.myCV.setTextAndBackgroundColor(context.getResources().getString(R.string.circle_i_text), Color.WHITE);
        } else {
            Contact me = new Contact();
            me.setPhoto(myImagePath);
            me.setName(context.getResources().getString(R.string.circle_i_text));
            ContactImageUtil.loadPhoto(me, context, holder.myCV, -1);
        }
        return holder.myCV;
    }

    /**
     * Outgoing rows (tag 1) get three entries and incoming rows two. The entry order must stay
     * aligned with the which indices handled in showDialogUtils (0 remove, 1 copy, 2 repeat), so
     * an incoming row can never trigger a resend.
     */
    private ArrayAdapter<String> getAdapterByType(int type) {
        final ArrayAdapter<String> contextAdapter;
        if (type == 1)
            contextAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,
                    new String[]{
                            context.getResources().getString(R.string.remove_item_context_menu),
                            context.getResources().getString(R.string.copy_item_context_menu),
                            context.getString(R.string.repeat_item_context_text)
                    });
        else contextAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,
                new String[]{
                        context.getResources().getString(R.string.remove_item_context_menu),
                        context.getResources().getString(R.string.copy_item_context_menu)
                });
        return contextAdapter;
    }

    /**
     * A new dialog is built on each long press, and the click handler acts on the message captured
     * here rather than re-reading the list.
     */
    private void showDialogUtils(ArrayAdapter<String> contextAdapter, final Sms currentSms) {
        final AlertDialog alert = new AlertDialog.Builder(context)
                .setAdapter(contextAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0: {
                                // List.remove drops the first element equal to currentSms before
                                // the provider row is deleted; removeSMS then triggers the full
                                // rebind that reflects the shorter list.
                                dataSms.remove(currentSms);
                                removeSMS(currentSms.getId());
                                break;
                            }
                            case 1: {
                                copyToClipBoard(currentSms.getBody());
                                break;
                            }
                            // Last case, so no break is needed; the sender is built from the
                            // message's own address and body, and initSession is called before
                            // send.
                            case 2: {
                                SmsSender smsSender = new SmsSender(context, currentSms.getAddress(), currentSms.getBody());
                                smsSender.initSession();
                                smsSender.send(null);
                            }
                        }
                        L.print(MessageDetailAdapter.this, "Item - " + which);
                    }
                })
                .create();
        alert.show();
    }

    /**
     * Below Honeycomb the deprecated text ClipboardManager receives the plain string; newer
     * releases put a ClipData labelled "Copied Text" on the primary clip.
     */
    @SuppressWarnings("deprecation")
    private void copyToClipBoard(String copyData) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboardManager = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboardManager.setText(copyData);
        } else {
            android.content.ClipboardManager clipboardManager = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboardManager.setPrimaryClip(ClipData.newPlainText("Copied Text", copyData));
        }
    }

    /**
     * Deletes the provider row whose _id matches, with the id written into the selection text. It
     * then pauses the calling thread for 500 ms and only after that calls notifyDataSetChanged to
     * rebind every row; the delete count is only logged.
     */
    private void removeSMS(int id) {
        int resDel = context.getContentResolver().delete(Const.URI_SMS, "_id='" + id + "'", null);
        L.print(this, "deleted - " + resDel);
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();
    }

    /**
     * Looks up every view once per inflated row, so each row holds both the incoming and the
     * outgoing views and binding only toggles which set is visible.
     */
    private class MessageViewHolder extends RecyclerView.ViewHolder {

        /**
         * Hides RecyclerView.ViewHolder's own itemView field; the constructor sets both to the
         * same view.
         */
        public View itemView = null;
        public LinearLayout llInbox = null;
        public LinearLayout llOutBox = null;
        public TextView tvTitle = null;
        public TextView tvMyTitle = null;
        public TextView tvMessage = null;
        public TextView tvMyMessage = null;
        public CircularContactView myCV = null;
        public CircularContactView incomeCV = null;
        public LinearLayout llBodyMessage = null;
        public LinearLayout llMyBodyMessage = null;
        public View vLeft = null;
        public View vRight = null;
        public View vError = null;
        public Button btnRepeat = null;
        public TextView tvStatus = null;

        public MessageViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.llInbox = (LinearLayout) itemView.findViewById(R.id.llInboxMessageItemListMessagesDetail);
            this.llOutBox = (LinearLayout) itemView.findViewById(R.id.llOutboxMessageItemListMessagesDetail);
            this.tvTitle = (TextView) itemView.findViewById(R.id.tvTitleItemListMessagesDetail);
            this.tvMyTitle = (TextView) itemView.findViewById(R.id.tvTitleMyItemListMessagesDetail);
            this.tvMessage = (TextView) itemView.findViewById(R.id.tvBodyItemListMessagesDetail);
            this.tvMyMessage = (TextView) itemView.findViewById(R.id.tvBodyMyItemListMessagesDetail);
            this.myCV = (CircularContactView) itemView.findViewById(R.id.cvCircularMyItemListMessagesDetail);
            this.incomeCV = (CircularContactView) itemView.findViewById(R.id.cvCircularSenderItemListMessagesDetail);
            this.llBodyMessage = (LinearLayout) itemView.findViewById(R.id.llMessageBodyItemListMessageDetail);
            this.llMyBodyMessage = (LinearLayout) itemView.findViewById(R.id.llMessageMyBodyItemListMessageDetail);
            this.vLeft = itemView.findViewById(R.id.vLeftRectItemListMessagesDetail);
            this.vRight = itemView.findViewById(R.id.vRightRectItemListMessagesDetail);
            this.vError = itemView.findViewById(R.id.vLeftErrorRectItemListMessagesDetail);
            this.btnRepeat = (Button) itemView.findViewById(R.id.btnRepeatItemListMessagesDetail);
            this.tvStatus = (TextView) itemView.findViewById(R.id.tvStatusItemListMessagesDetail);
        }
    }
}
