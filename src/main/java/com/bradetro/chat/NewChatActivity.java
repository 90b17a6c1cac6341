/*
 * Runs one chat screen. It connects a socket.io client and emits join on every connect, then
 * rebuilds the message arrays from each messages payload and hands them to ChatAdapter. Sending
 * trims the input, emits it with the current reply id, and clears both the box and the reply bar.
 * The public fields sit on the activity, which is passed to ChatAdapter and SwipeReplyCallback.
 * onDestroy removes the socket listeners, disconnects, clears pending handler callbacks and
 * releases the audio player.
 */
package com.bradetro.chat;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.net.URISyntaxException;

import io.socket.client.IO;
import io.socket.client.Socket;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The chat with the user in the "user2" extra ("0" is support). Messages come and go over the
 * chat socket: "join" loads the latest ones, "send" sends one, and every "messages" event replaces
 * the whole list that ChatAdapter shows.
 */
public class NewChatActivity extends AppCompatActivity {
    public RecyclerView recyclerView;
    public String user2;
    public String otherUserName;
    public boolean canLoad = false;
    public int nload = 0;
    public Socket mSocket;
    /**
     * Released and set back to null in onDestroy when it is set.
     */
    public MediaPlayer Vplayer;
    public CompoundButton playingAudioButton;
    public final Handler mvHandler = new Handler(Looper.getMainLooper());
    public Runnable runnable;
    public View replyLayout;
    public TextView rep_name, rep_msg;
    /**
     * 0 means the message is not a reply; closeReply resets it to 0, and sendMessage sends it
     * unchanged.
     */
    public int reply_id = 0;
    /**
     * Parallel arrays indexed by message position. showMessages replaces these references instead
     * of changing them, so the arrays passed to the ChatAdapter constructor are only the first,
     * empty set.
     */
    public JSONArray ja_messageids = new JSONArray();
    public JSONArray ja_messages = new JSONArray();
    public JSONArray ja_images = new JSONArray();
    public JSONArray ja_audios = new JSONArray();
    public JSONArray ja_types = new JSONArray();
    public JSONArray ja_times = new JSONArray();
    public JSONArray ja_seens = new JSONArray();
    public JSONArray ja_replyids = new JSONArray();
    private ChatAdapter adapter;
    private EditText msg_edittext;
    private TextView name_tv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_chat);
        user2 = getIntent().getStringExtra("user2");
        name_tv = findViewById(R.id.name_tv);
        // Support's name is a fixed string resource; any other user's name is taken from each
        // messages payload in showMessages.
        if ("0".equals(user2)) {
            otherUserName = getString(R.string.main_act_support);
            name_tv.setText(otherUserName);
        }
        replyLayout = findViewById(R.id.lytok3);
        rep_name = findViewById(R.id.rep_name);
        rep_msg = findViewById(R.id.rep_msg);
        msg_edittext = findViewById(R.id.msg_edittext);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ChatAdapter(this, ja_messageids, ja_messages, ja_images, ja_audios, ja_types, ja_times, ja_seens, ja_replyids);
        recyclerView.setAdapter(adapter);
        new ItemTouchHelper(new SwipeReplyCallback(this)).attachToRecyclerView(recyclerView);
        findViewById(R.id.rep_close_btn).setOnClickListener(this::closeReply);
        findViewById(R.id.send_btn).setOnClickListener(this::sendMessage);
        try {
            // IO.socket throws URISyntaxException only for a malformed address; rethrowing it
            // unchecked stops onCreate rather than going on with a null socket.
            mSocket = IO.socket("http://messenger.example:3000");
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        // Registered for every connect event, so a reconnect joins again with the same pair of
        // users.
        mSocket.on(Socket.EVENT_CONNECT, args -> mSocket.emit("join", Globals.getMyUserId(this), user2));
        // Socket callbacks run off the main thread; runOnUiThread moves the payload onto it before
        // any view or the adapter is touched.
        mSocket.on("messages", args -> runOnUiThread(() -> showMessages(String.valueOf(args[0]))));
        mSocket.connect();
    }

    private void closeReply(View view) {
        replyLayout.setVisibility(View.GONE);
        reply_id = 0;
    }

    private void sendMessage(View view) {
        String text = msg_edittext.getText().toString().trim();
        // Whitespace-only input is dropped without emitting anything.
        if (text.isEmpty()) return;
        mSocket.emit("send", Globals.getMyUserId(this), user2, text, reply_id);
        msg_edittext.setText("");
        // Sending always clears a pending reply, so the next message is not tied to it.
        closeReply(view);
    }

    /**
     * Scrolls to the last message when a new one arrived at the end; older messages that "load
     * more" added above keep the list where it is.
     */
    private void showMessages(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            if (!"0".equals(user2)) {
                otherUserName = obj.getString("name");
                name_tv.setText(otherUserName);
            }
            // The last id is read before the arrays are replaced. For example, old ids [5,6,7] and
            // new [3,4,5,6,7] still end in 7, so only older messages were added and there is no
            // scroll. New [5,6,7,8] ends in 8, so it scrolls. An empty old list gives null, so any
            // non-empty payload counts as new at the end.
            int count = ja_messageids.length();
            String lastId = count > 0 ? ja_messageids.getString(count - 1) : null;
            ja_messageids = obj.getJSONArray("messageids");
            ja_messages = obj.getJSONArray("messages");
            ja_images = obj.getJSONArray("images");
            ja_audios = obj.getJSONArray("audios");
            ja_types = obj.getJSONArray("types");
            ja_times = obj.getJSONArray("times");
            ja_seens = obj.getJSONArray("seens");
            ja_replyids = obj.getJSONArray("replyids");
            int newCount = ja_messageids.length();
            boolean newAtEnd = newCount > 0 && !ja_messageids.getString(newCount - 1).equals(lastId);
            // Reached only when every key parsed. A JSONException skips this update, but arrays
            // already reassigned before the failing key keep their new values.
            adapter.updateData(ja_messageids, ja_messages, ja_images, ja_audios, ja_types, ja_times, ja_seens, ja_replyids, newAtEnd);
        } catch (JSONException ignored) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // off() drops every listener before disconnecting, so no messages callback posts work to
        // the destroyed activity.
        mSocket.off();
        mSocket.disconnect();
        // A null token removes every pending callback and message on this handler, including any
        // posted runnable.
        mvHandler.removeCallbacksAndMessages(null);
        if (Vplayer != null) {
            Vplayer.release();
            Vplayer = null;
        }
    }
}
