package com.calrodex.components;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrodex.callrec.R;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Rows of one log page: a tap plays the row's record and a second tap stops it; the row's delete
 * button removes the record's file and row.
 */
public class ElementsAdapter extends BaseAdapter implements View.OnClickListener {
    private LayoutInflater inflater;
    private ArrayList<Call> calls;
    private Context context;
    private MediaPlayer player;
    private String playing;

    public ElementsAdapter(LayoutInflater inflater, ArrayList<Call> calls, int type, Context context) {
        this.inflater = inflater;
        // The list is the caller's own, so a delete removes the row from it directly.
        this.calls = calls;
        this.context = context;
    }

    @Override
    public int getCount() {
        return calls.size();
    }

    @Override
    public Object getItem(int position) {
        return calls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A recycled view is reused. Every field below is set again, so a row never shows an
        // earlier row's data.
        if (v == null) {
            v = inflater.inflate(R.layout.item_call, parent, false);
        }
        Call call = calls.get(position);
        // A null or empty name falls back to showing the number.
        boolean noName = call.name == null || call.name.length() == 0;

        ((TextView) v.findViewById(R.id.tvName)).setText(noName ? call.num : call.name);
        ((TextView) v.findViewById(R.id.tvNumber)).setText(call.num);
        ((TextView) v.findViewById(R.id.tvDate)).setText(Voids.formatDate(context, call.time));
        // the call log gives seconds, formatTime takes milliseconds
        ((TextView) v.findViewById(R.id.tvLength)).setText(Voids.formatTime(Long.parseLong(call.lng) * 1000 + ""));

        ContactDate contact = Voids.loadContactPhoto(context, call.num);
        ImageView photo = v.findViewById(R.id.ivPhoto);
        photo.setImageBitmap(contact == null || contact.input == null ? null : BitmapFactory.decodeStream(contact.input));

        // The row and its delete button carry the same Call, so onClick tells them apart only by
        // view id.
        v.setTag(call);
        v.setOnClickListener(this);
        View del = v.findViewById(R.id.btnDel);
        del.setTag(call);
        del.setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        Call call = (Call) v.getTag();
        if (v.getId() == R.id.btnDel) {
            Voids.del(context, call.file);
            // Call has no equals, so this removes this very object from the list.
            calls.remove(call);
            notifyDataSetChanged();
            return;
        }

        // This is read before stop(), which clears playing. A tap on the row that is playing
        // therefore only stops it.
        boolean again = call.file.equals(playing);
        stop();
        if (!again) {
            play(call.file);
        }
    }

    private void play(String file) {
        player = new MediaPlayer();
        try {
            player.setDataSource(file);
            player.prepare();
            player.start();
            // Set only after start succeeds, so a file that failed to open never counts as
            // playing.
            playing = file;
            // When playback ends, stop() clears playing, so the next tap on that row plays it
            // again.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stop();
                }
            });
        } catch (IOException e) {
            // On failure nothing plays. playing is already null because stop() ran before play.
            Voids.log(e.toString());
            player.release();
            player = null;
        }
    }

    /**
     * Does nothing to the player when none exists, so it may be called repeatedly, for example
     * when the screen is left.
     */
    public void stop() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        playing = null;
    }
}
