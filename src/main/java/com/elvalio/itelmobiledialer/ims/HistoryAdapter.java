/*
 * Fills each row of the message history list from a cursor row, and also drives paging and scroll
 * restoration in its owning fragment. On every bind it writes the list's first visible position
 * and top offset into the fragment, which uses them to put the scroll back after the next page
 * replaces the cursor. Binding the cursor's last row restarts loader 0 unless the fragment has set
 * noMoreData. Each row shows a day header, the time, a direction icon, a cached contact name and
 * photo, the formatted message text and an unread badge for its number.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.data.DatabaseHelper;
import com.elvalio.itelmobiledialer.util.ContactUtil;
import com.elvalio.itelmobiledialer.util.MessageTextFormatter;
import com.elvalio.mobiledialer.bonus_telecom.t_call_17355.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

final class HistoryAdapter extends android.support.v4.widget.CursorAdapter {
    /**
     * Contact names keyed by number, null results included; containsKey rather than a null check
     * makes a missing contact a cache hit too, so each number is looked up once for the adapter's
     * lifetime.
     */
    private HashMap nameCache = new HashMap();
    /**
     * Same scheme for contact photos; a cached null bitmap shows the placeholder image.
     */
    private HashMap photoCache = new HashMap();
    final ImsHistoryFragment owner;

    public HistoryAdapter(ImsHistoryFragment historyFragment) {
        // Starts with no cursor and no auto-requery; rows arrive through swapCursor when the
        // fragment's loader finishes.
        super(historyFragment.getActivity(), null, false);
        owner = historyFragment;
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        // Saved on every bind so onLoadFinished can put the list back at the same row and pixel
        // offset after a new page replaces the cursor; an empty list has no first child and
        // records offset 0.
        owner.firstVisiblePosition = owner.historyList.getFirstVisiblePosition();
        View firstChild = owner.historyList.getChildAt(0);
        int top = 0;
        if (firstChild == null) {
            top = 0;
        } else {
            top = firstChild.getTop();
        }
        owner.scrollOffset = top;
        // Binding the last loaded row requests the next page
        if (cursor.getPosition() == owner.itemCount - 1 && !owner.noMoreData) {
            owner.getLoaderManager().restartLoader(0, null, owner);
        }
        HistoryViewHolder holder = (HistoryViewHolder) view.getTag();
        String number = cursor.getString(cursor.getColumnIndex("number"));
        String messageContent = cursor.getString(cursor.getColumnIndex("messagecontent"));
        int messageType = cursor.getInt(cursor.getColumnIndex("messagetype"));
        long date = cursor.getLong(cursor.getColumnIndex("date"));
        long messageId = cursor.getLong(cursor.getColumnIndex("_id"));
        int position = cursor.getPosition();
        
        // Only the day part is compared, so messages at 09:00 and 23:59 on the same day share one
        // header.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd, MMM yyyy");
        String currentDate = dateFormat.format(Long.valueOf(cursor.getLong(cursor.getColumnIndex("date"))));
        String previousDate = "";
        // Reads the previous row's date; at position 0 the move fails and previousDate stays
        // empty, so the first row always gets a header.
        if (cursor.moveToPosition(position - 1)) {
            previousDate = dateFormat.format(Long.valueOf(cursor.getLong(cursor.getColumnIndex("date"))));
        }
        // Moves the cursor back to the row being bound, because the adapter owns this cursor and
        // the previous-row read moved it.
        cursor.moveToPosition(position);
        // Show a date header on the first message of each day
        if (previousDate.equalsIgnoreCase("") || !currentDate.equalsIgnoreCase(previousDate)) {
            holder.headerLayout.setVisibility(View.VISIBLE);
            String headerText = "dd, MMM yyyy";
            SimpleDateFormat headerFormat = new SimpleDateFormat(headerText);
            headerText = headerFormat.format(Long.valueOf(date));
            // A header equal to today's formatted date becomes the today label, one equal to now
            // minus one day's millis becomes yesterday, and any other keeps the dd, MMM yyyy text.
            if (headerText.equals(headerFormat.format(new Date()))) {
                headerText = owner.getString(R.string.today);
            } else
            if (headerText.equals(headerFormat.format(new Date(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS)))) {
                headerText = owner.getString(R.string.yesterday);
            }
            holder.headerText.setText(headerText);
        } else {
            holder.headerLayout.setVisibility(View.GONE);
        }
        holder.timeText.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(date)));
        // 1 marks incoming and 0 outgoing; any other value leaves the background the recycled view
        // already had.
        if (messageType == 1) {
            holder.typeIcon.setBackgroundResource(R.drawable.ims_incoming);
        } else
        if (messageType == 0) {
            holder.typeIcon.setBackgroundResource(R.drawable.ims_outgoing);
        }
        Bitmap photo;
        String contactName;
        if (nameCache.containsKey(number)) {
            contactName = (String) nameCache.get(number);
        } else {
            contactName = ContactUtil.getContactName(owner.getActivity(), number);
            nameCache.put(number, contactName);
        }
        // Without a known name, the number takes the name line and the number line shows the
        // unknown label.
        if (contactName != null && !contactName.equals("")) {
            holder.nameText.setText(contactName);
            holder.numberText.setText(number);
        } else {
            holder.nameText.setText(number);
            holder.numberText.setText(owner.getString(R.string.unknown));
        }
        if (photoCache.containsKey(number)) {
            photo = (Bitmap) photoCache.get(number);
        } else {
            photo = ContactUtil.getContactPhoto(owner.getActivity(), number);
            photoCache.put(number, photo);
        }
        if (photo == null) {
            holder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
        } else {
            holder.contactImage.setImageBitmap(photo);
        }
        holder.messageText.setText(MessageTextFormatter.format(context, messageContent));
        // Queried on every bind without caching, so the badge matches the database at bind time;
        // zero or less hides it.
        int unreadCount = DatabaseHelper.getInstance(owner.getActivity()).getUnreadMessageCount(number);
        if (unreadCount > 0) {
            holder.notificationText.setVisibility(View.VISIBLE);
            holder.notificationText.setText(String.valueOf(unreadCount));
        } else {
            holder.notificationText.setVisibility(View.GONE);
        }
        // A new listener per bind carries this row's id and number, so a recycled view never keeps
        // the previous row's target.
        holder.contentLayout.setOnClickListener(new HistoryItemClickListener(this, messageId, number));
    }

    @Override
    public final boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public final View newView(Context context, Cursor cursor, android.view.ViewGroup parent) {
        // Inflated without a parent; the holder stored as the tag lets bindView reach every child
        // without repeated lookups.
        View view = owner.getLayoutInflater(owner.savedState).inflate(R.layout.ims_history_items, null);
        HistoryViewHolder holder = new HistoryViewHolder();
        holder.headerText = (TextView) view.findViewById(R.id.pcl_header);
        holder.nameText = (TextView) view.findViewById(R.id.pcl_name);
        holder.typeIcon = (ImageView) view.findViewById(R.id.pcl_type);
        holder.numberText = (TextView) view.findViewById(R.id.pcl_number);
        holder.timeText = (TextView) view.findViewById(R.id.pcl_time);
        holder.contactImage = (ImageView) view.findViewById(R.id.contact_image);
        holder.messageText = (TextView) view.findViewById(R.id.pcl_duration);
        holder.notificationText = (TextView) view.findViewById(R.id.notification);
        holder.contentLayout = (LinearLayout) view.findViewById(R.id.pcl_content);
        holder.headerLayout = (LinearLayout) view.findViewById(R.id.header);
        view.setTag(holder);
        return view;
    }

}
