/*
 * Opens NoteDetailActivity for a tapped list item, for both the standard AdapterView and the
 * library's PLA_AdapterView. Each handler fetches the item at the tapped position and skips
 * anything that is not a Note with a non-empty id. For a valid Note it passes the id and the whole
 * Note serialised to JSON by Gson as extras, so the detail screen can show it immediately.
 */
package com.renlerio.szsapk.ui.global;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.renlerio.szsapk.bean.Note;
import com.renlerio.szsapk.enummanager.INTENT;
import com.renlerio.szsapk.ui.note.NoteDetailActivity;
import com.mivezo.lib.view.staggeredgridview.xlist.PLA_AdapterView;

public class NoteOnItemClickListener implements AdapterView.OnItemClickListener, PLA_AdapterView.OnItemClickListener {
    private Context context;

    public NoteOnItemClickListener(Context context) {
        this(context, null);
    }

    /**
     * The adapter argument is not stored; only the context is kept, and it is used to start the
     * detail activity.
     */
    public NoteOnItemClickListener(Context context, Adapter adapter) {
        this.context = context;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object obj = parent.getItemAtPosition(position);
        if (obj != null && obj instanceof Note) {
            Note note = (Note) obj;
            Gson gson = new Gson();
            String noteId = note.noteId;
            if (!TextUtils.isEmpty(noteId)) {
                Intent intent = new Intent(context, NoteDetailActivity.class);
                intent.putExtra(INTENT.NOTE_ID.name(), noteId);
                intent.putExtra(INTENT.NOTE_STR.name(), gson.toJson(note));
                context.startActivity(intent);
            }
        }
    }

    @Override
    public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
        Object obj = parent.getItemAtPosition(position);
        Intent intent = null;
        if (obj != null && obj instanceof Note) {
            Note note = (Note) obj;
            Gson gson = new Gson();
            String noteId = note.noteId;
            if (!TextUtils.isEmpty(noteId)) {
                intent = new Intent(context, NoteDetailActivity.class);
                intent.putExtra(INTENT.NOTE_ID.name(), noteId);
                intent.putExtra(INTENT.NOTE_STR.name(), gson.toJson(note));
            }
        }
        if (intent != null) context.startActivity(intent);
    }
}
