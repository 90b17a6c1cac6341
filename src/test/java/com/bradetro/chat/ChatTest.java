/*
 * Drives the chat screens end to end against StandInServer under Robolectric. Each test seeds two
 * users and their messages, signs in as one, opens NewChatActivity and checks what its rows show
 * and what the other side receives. Helpers record every opened screen for tearDown and wait by
 * advancing the main looper's clock in 20 ms steps. They also reach a row's views by scrolling the
 * list to it. Voice tests register each file's length and preparation delay with
 * ShadowMediaPlayer, keyed by the URL the chat plays from.
 */
package com.bradetro.chat;

import static com.bradetro.chat.Flow.app;
import static com.bradetro.chat.Flow.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.masoudss.lib.WaveformSeekBar;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubserver.StandInServer;

@RunWith(StandInServerRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatTest {
    /**
     * Every screen a test opens, in order, so tearDown can end them all.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * Server ids of the signed-in user and the chat partner, fresh for each test.
     */
    private int me, other;

    @Before
    public void setUp() {
        // Reset first, so users and messages from an earlier test do not leak in.
        StandInServer.reset();
        // The signed-in user has a blue JPEG profile picture; the partner has none.
        me = StandInServer.addUser(null, "Ali", "m", 30, "Tehran", Double.NaN, Double.NaN, 0, Flow.jpeg(Color.BLUE));
        other = StandInServer.addUser(null, "Sara", "f", 28, "Tehran", Double.NaN, Double.NaN, 0, null);
        // Signed in as me, so messages from me show as outgoing and the partner's as incoming.
        Flow.signIn(me);
    }

    /** Ends the test's screens, so that their polls, sockets and players do not reach the next test. */
    @After
    public void tearDown() {
        for (ActivityController<?> screen : opened) screen.pause().stop().destroy();
    }

    private <T extends Activity> T show(Class<T> activity, Intent intent) {
        // setup takes the activity through create, start and resume before the test touches it.
        ActivityController<T> screen = Robolectric.buildActivity(activity, intent).setup();
        opened.add(screen);
        return screen.get();
    }

    private static void idle(long millis) {
        // idleFor moves the main looper's clock forward and runs everything due by then, including
        // delayed posts such as the voice progress loop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for the condition while letting frames, animations and delayed posts run. */
    private static void await(BooleanSupplier condition) {
        // Each check first lets 20 ms of main-looper time pass, so a condition that waits on a
        // delayed post or a server reply can turn true.
        until(() -> {
            idle(20);
            return condition.getAsBoolean();
        });
    }

    private NewChatActivity start(Intent intent, int rows) {
        NewChatActivity chat = show(NewChatActivity.class, intent);
        // Waits for exactly rows items, so a test starts only after the first load has arrived.
        await(() -> chat.recyclerView.getAdapter().getItemCount() == rows);
        return chat;
    }

    private NewChatActivity open(int rows) {
        // The partner's id goes in as a string extra.
        return start(new Intent(app(), NewChatActivity.class).putExtra("user2", String.valueOf(other)), rows);
    }

    private static ChatMessageViewHolder row(NewChatActivity chat, int position) {
        // A row far from the screen has no view holder. Scrolling to it and letting 50 ms pass
        // lays it out; without that, findViewHolderForAdapterPosition returns null.
        chat.recyclerView.scrollToPosition(position);
        idle(50);
        return (ChatMessageViewHolder) chat.recyclerView.findViewHolderForAdapterPosition(position);
    }

    /** Messages "m1".."m<count>", the odd ones from the other side. */
    private void talk(int count) {
        // Odd i goes from the partner to me and even i from me to the partner; for example, m29
        // arrives and m30 is sent.
        for (int i = 1; i <= count; i++) StandInServer.addMessage(i % 2 == 0 ? me : other, i % 2 == 0 ? other : me, "m" + i, 0);
    }

    private static void type(NewChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.msg_edittext)).setText(text);
        // Sends by clicking, so the activity's own checks run, such as the one that leaves blank
        // text unsent.
        chat.findViewById(R.id.send_btn).performClick();
    }

    private static boolean shows(View view, int drawable) {
        // Drawables loaded from the same resource share one constant state, so comparing states
        // tells which icon a view shows.
        return view.getBackground().getConstantState() == ContextCompat.getDrawable(view.getContext(), drawable).getConstantState();
    }

    private static void assertRow(ChatMessageViewHolder row, String text, boolean outgoing) {
        assertEquals(text, row.rcyclr_tv.getText().toString());
        // Outgoing rows sit on the right and incoming rows on the left; the mask drops any
        // vertical gravity bits.
        assertEquals(outgoing ? Gravity.RIGHT : Gravity.LEFT, ((RelativeLayout) row.parentView).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        // Only outgoing rows show the delivery check. Incoming rows keep its space, INVISIBLE
        // rather than GONE.
        assertEquals(outgoing ? View.VISIBLE : View.INVISIBLE, row.rcyclr_chckvie.getVisibility());
        // The time stamp is two digits, a colon and two digits.
        assertTrue(row.rcyclr_tv2.getText().toString().matches("\\d\\d:\\d\\d"));
    }

    @Test
    public void conversationsOpenWithTheirLatestMessages() {
        // 30 messages, the last one, m30, sent by me.
        talk(30);
        // A message from user 0, which the support chat below shows. The partner chat still opens
        // with only its 30 rows.
        StandInServer.addMessage(0, me, "Welcome", 0);
        StandInServer.addLike(me, other);
        StandInServer.addLike(other, me);
        ProfileActivity profile = show(ProfileActivity.class, new Intent(app(), ProfileActivity.class).putExtra("user2", String.valueOf(other)));
        // The profile's header text stays empty until its data has arrived, so the send button is
        // tapped only after that.
        await(() -> !((TextView) profile.findViewById(R.id.name_age_city_tv)).getText().toString().isEmpty());
        profile.findViewById(R.id.send_msg_btn).performClick();
        // The chat is started from the intent the profile fired, so the extras the profile passes
        // are what get tested.
        NewChatActivity chat = start(shadowOf(profile).getNextStartedActivity(), 30);

        assertEquals("Sara", ((TextView) chat.findViewById(R.id.name_tv)).getText().toString());
        // The chat is expected to open at the bottom, with the newest row, position 29, fully
        // visible.
        await(() -> ((LinearLayoutManager) chat.recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition() == 29);
        assertRow(row(chat, 28), "m29", false);
        var sent = row(chat, 29);
        assertRow(sent, "m30", true);
        // The sent message shows the single-check icon; the double-check done_all icon appears
        // once the other side has opened the chat, as the next test shows.
        assertTrue(shows(sent.rcyclr_chckvie, R.drawable.ic_baseline_done_24));
        assertEquals(View.GONE, sent.rpplyt.getVisibility());
        assertEquals(View.GONE, sent.audiolyt.getVisibility());

        // The support chat, from the own profile page
        MainActivity main = show(MainActivity.class, new Intent(app(), MainActivity.class));
        // The own profile page builds its support button only after loading, so the test waits for
        // the view to exist.
        await(() -> main.findViewById(R.id.edit_support) != null);
        main.findViewById(R.id.edit_support).performClick();
        // The support chat holds only the message from user 0.
        NewChatActivity support = start(shadowOf(main).getNextStartedActivity(), 1);
        assertEquals("Support", ((TextView) support.findViewById(R.id.name_tv)).getText().toString());
        assertRow(row(support, 0), "Welcome", false);
    }

    @Test
    public void sentMessagesReachTheOtherSide() {
        // Grants the notification permission, so the partner's main screen can post its
        // notification.
        shadowOf((Application) app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        NewChatActivity chat = open(0);
        EditText box = chat.findViewById(R.id.msg_edittext);
        // Blank text is not sent and stays in the box.
        type(chat, "   ");
        assertEquals("   ", box.getText().toString());
        type(chat, "Hello Sara");
        await(() -> chat.recyclerView.getAdapter().getItemCount() == 1);
        // The box is empty again once the message is in the list.
        assertEquals("", box.getText().toString());
        var sent = row(chat, 0);
        assertRow(sent, "Hello Sara", true);
        assertTrue(shows(sent.rcyclr_chckvie, R.drawable.ic_baseline_done_24));

        // The other side: the main screen's poll counts it and notifies; the notification opens the chat.
        Flow.signIn(other);
        MainActivity main = show(MainActivity.class, new Intent(app(), MainActivity.class));
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The main screen's poll finds the one unread message and posts a single notification.
        await(() -> shadowOf(manager).getAllNotifications().size() == 1);
        assertEquals(1, ((BottomNavigationView) main.findViewById(R.id.nav_view)).getBadge(R.id.navigation_messages).getNumber());
        var notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Ali", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hello Sara", notification.extras.getString(Notification.EXTRA_TEXT));
        // Its tap opens the main screen, which opens this chat (MainScreenTest follows that step).
        String user2 = shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("user2");
        NewChatActivity received = start(new Intent(app(), NewChatActivity.class).putExtra("user2", user2), 1);
        assertRow(row(received, 0), "Hello Sara", false);
        // After the partner opens the chat, the sender's row turns to the double check. row is
        // re-read on each check, since its view holder may be rebound.
        await(() -> shows(row(chat, 0).rcyclr_chckvie, R.drawable.ic_baseline_done_all_24));

        type(received, "Hi Ali");
        // The reply reaches the first chat while it stays open, as an incoming row.
        await(() -> chat.recyclerView.getAdapter().getItemCount() == 2);
        assertRow(row(chat, 1), "Hi Ali", false);
    }

    /**
     * Fakes a rightward swipe on a row. It puts a finger down 10 px from the left at the row's
     * middle, then makes ten moves of 8% of the list width each, 16 ms apart, for 80% in total. It
     * lifts the finger at 200 ms, and the final second lets the swipe animation finish.
     */
    private static void swipe(NewChatActivity chat, int position) {
        RecyclerView list = chat.recyclerView;
        View item = row(chat, position).itemView;
        long t = SystemClock.uptimeMillis();
        float y = item.getTop() + item.getHeight() / 2f, x = 10;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            x += list.getWidth() * 0.08f;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y, 0));
        idle(1000);
    }

    @Test
    public void swipingAMessageRepliesToIt() {
        StandInServer.addMessage(other, me, "Are you coming?", 0);
        StandInServer.addMessage(me, other, "Where?", 0);
        NewChatActivity chat = open(2);
        View bar = chat.findViewById(R.id.lytok3);
        assertEquals(View.GONE, bar.getVisibility());
        // Swiping the partner's message opens the bar, quoting its sender and text.
        swipe(chat, 0);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("Sara: ", chat.rep_name.getText().toString());
        assertEquals("Are you coming?", chat.rep_msg.getText().toString());
        // Sending hides the bar, and the new row carries the quoted name and text.
        type(chat, "Yes");
        await(() -> chat.recyclerView.getAdapter().getItemCount() == 3);
        assertEquals(View.GONE, bar.getVisibility());
        var reply = row(chat, 2);
        assertEquals(View.VISIBLE, reply.rpplyt.getVisibility());
        assertEquals("Sara: ", reply.rcyclr_rpname_tv.getText().toString());
        assertEquals("Are you coming?", reply.rcyclr_rptv.getText().toString());

        swipe(chat, 1);
        // A swiped message of my own is quoted as "You: ".
        assertEquals("You: ", chat.rep_name.getText().toString());
        assertEquals("Where?", chat.rep_msg.getText().toString());
        // Closing the bar drops the pending reply, so the next message carries no quote.
        chat.findViewById(R.id.rep_close_btn).performClick();
        assertEquals(View.GONE, bar.getVisibility());
        type(chat, "Now");
        await(() -> chat.recyclerView.getAdapter().getItemCount() == 4);
        assertEquals(View.GONE, row(chat, 3).rpplyt.getVisibility());
    }

    @Test
    public void scrollingUpLoadsTheNextBlock() {
        // With this reply, the chat holds 301 messages: m1..m300, then a reply sent last, whose
        // final argument ties it to m1, as the last check shows.
        talk(300);
        StandInServer.addMessage(me, other, "About m1", 1);
        // The first load brings the newest 250, m52..m300 and the reply, so m300 sits at 248 and
        // the reply at 249.
        NewChatActivity chat = open(250);
        assertEquals("m300", row(chat, 248).rcyclr_tv.getText().toString());
        // A reply to a message that is not loaded yet shows no preview until that message is.
        assertEquals(View.GONE, row(chat, 249).rpplyt.getVisibility());
        // A large upward scroll reaches the top and triggers the load of the older 51 messages,
        // m1..m51.
        chat.recyclerView.scrollBy(0, -100000);
        await(() -> chat.recyclerView.getAdapter().getItemCount() == 301);
        assertEquals("m1", row(chat, 0).rcyclr_tv.getText().toString());
        // After the older rows are inserted, the list stays near the top instead of jumping back
        // to the bottom.
        assertTrue(((LinearLayoutManager) chat.recyclerView.getLayoutManager()).findFirstVisibleItemPosition() < 20);
        // With m1 now loaded, the reply row, shifted to position 300, shows its quote.
        assertEquals("m1", row(chat, 300).rcyclr_rptv.getText().toString());
    }

    @Test
    public void tappingAnImageSavesItToTheGallery() {
        // The second image's bytes do not decode as a picture, so saving it fails.
        StandInServer.addImageMessage(other, me, "photo.jpg", Flow.jpeg(Color.GREEN));
        StandInServer.addImageMessage(other, me, "broken.jpg", "not an image".getBytes());
        NewChatActivity chat = open(2);
        // Waits until the first image has been fetched and decoded into its view.
        await(() -> row(chat, 0).rcyclr_iv.getDrawable() != null);
        var bubble = row(chat, 0);
        // A tap on plyt saves nothing and shows no toast; only the image itself saves.
        bubble.plyt.performClick();
        assertNull(ShadowToast.getLatestToast());
        bubble.rcyclr_iv.performClick();
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(chat.getString(R.string.newchat_img_saved_gallery), ShadowToast.getTextOfLatestToast());
        // The saved image goes into the shared images collection, under a display name starting
        // with img_.
        var insert = shadowOf(chat.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        assertTrue(insert.getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME).startsWith("img_"));

        row(chat, 1).rcyclr_iv.performClick();
        await(() -> chat.getString(R.string.newchat_act_error_save_img).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A voice file of that length, prepared that many milliseconds after it is asked for (-1: never by itself). */
    private static void addVoice(String file, int duration, int preparing) {
        // Media info is keyed by the URL the chat builds for the file, so file names here must
        // match the ones given to addAudioMessage.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://storage.example/app/maudios/" + file),
                new ShadowMediaPlayer.MediaInfo(duration, preparing));
    }

    /** How far the waveform is drawn as played (0..1): the end of its progress colour on the middle line. */
    private static float drawnProgress(WaveformSeekBar bar) {
        // The bar must be laid out. The middle row of pixels is scanned, and the last white pixel
        // marks where the played part ends; for example, white up to x=99 on a 300 px bar gives
        // 100/300, about 0.33.
        Bitmap bitmap = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(bitmap));
        int end = 0;
        // end keeps the last white column found, so the gaps between bars do not stop the scan.
        for (int x = 0; x < bitmap.getWidth(); x++) if (bitmap.getPixel(x, bar.getHeight() / 2) == Color.WHITE) end = x + 1;
        return end / (float) bitmap.getWidth();
    }

    @Test
    public void voiceMessagePlaysWithItsWaveform() {
        // 3 s long, ready 400 ms after it is asked for.
        addVoice("v1.m4a", 3000, 400);
        StandInServer.addAudioMessage(other, me, "v1.m4a", new byte[]{1, 2, 3});
        NewChatActivity chat = open(1);
        var voice = row(chat, 0);
        assertEquals(View.VISIBLE, voice.audiolyt.getVisibility());
        // Nothing is drawn as played before the tap.
        assertEquals(0, drawnProgress(voice.audio_seekbar), 0.01);
        long tapped = SystemClock.uptimeMillis();
        voice.audio_btn.performClick();
        // The tap does not wait for the audio to be fetched; it plays once it is.
        assertTrue(SystemClock.uptimeMillis() - tapped < 400);
        assertTrue(voice.audio_btn.isChecked());
        // After the 400 ms preparation, the player starts.
        idle(400);
        assertTrue(chat.Vplayer.isPlaying());
        idle(1000);
        // One second of 3 s has played, so about a third is drawn, within 0.06.
        assertEquals(1 / 3f, drawnProgress(voice.audio_seekbar), 0.06);

        WaveformSeekBar bar = voice.audio_seekbar;
        long t = SystemClock.uptimeMillis();
        // A tap at 75% of the bar's width seeks to 0.75 × 3000 = 2250 ms.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() * 0.75f, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, bar.getWidth() * 0.75f, bar.getHeight() / 2f, 0));
        // idle runs what is due now, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2250, chat.Vplayer.getCurrentPosition(), 20);
        idle(300);
        // 300 ms later, (2250 + 300) / 3000 = 0.85.
        assertEquals(0.85f, drawnProgress(bar), 0.06);

        // Another second goes past the 3000 ms end, so playback completes, the button turns off
        // and the activity's player is cleared.
        idle(1000);
        assertFalse(voice.audio_btn.isChecked());
        assertNull(chat.Vplayer);
    }

    @Test
    public void oneVoiceMessagePlaysAtATime() {
        // Both are 5 s long and ready at once.
        addVoice("a.m4a", 5000, 0);
        addVoice("b.m4a", 5000, 0);
        StandInServer.addAudioMessage(other, me, "a.m4a", new byte[]{1});
        StandInServer.addAudioMessage(me, other, "b.m4a", new byte[]{2});
        NewChatActivity chat = open(2);
        var first = row(chat, 0);
        var second = row(chat, 1);
        first.audio_btn.performClick();
        // Kept so the test can check that this first player is released.
        var played = chat.Vplayer;
        idle(500);
        // Starting the second message turns the first message's button off and takes its player to
        // the END state.
        second.audio_btn.performClick();
        assertFalse(first.audio_btn.isChecked());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(played).getState());
        // The activity's player is now a new one, for b.m4a.
        assertEquals(DataSource.toDataSource("http://storage.example/app/maudios/b.m4a"), shadowOf(chat.Vplayer).getDataSource());
        // idle(0) runs the zero-delay preparation without moving the clock.
        idle(0);
        assertTrue(chat.Vplayer.isPlaying());
        idle(500);
        // 500 ms of 5000 gives 0.1 on the second bar.
        assertEquals(0.1f, drawnProgress(second.audio_seekbar), 0.06);
        // The first bar keeps the 0.1 it reached, also 500 ms of 5000, because its progress loop
        // stopped once Vplayer changed.
        assertEquals(0.1f, drawnProgress(first.audio_seekbar), 0.06);

        // Tapping the playing message again stops it.
        second.audio_btn.performClick();
        assertNull(chat.Vplayer);
        assertFalse(second.audio_btn.isChecked());
    }

    @Test
    public void voiceMessageThatCannotPlayTurnsItsButtonOff() {
        // Setting the source of gone.m4a throws an IOException, so the failure happens while the
        // tap is handled.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://storage.example/app/maudios/gone.m4a"), new IOException("rejected"));
        // -1 means broken.m4a never finishes preparing, so only the error listener ends it.
        addVoice("broken.m4a", 3000, -1);
        StandInServer.addAudioMessage(other, me, "gone.m4a", new byte[]{1});
        StandInServer.addAudioMessage(other, me, "broken.m4a", new byte[]{2});
        NewChatActivity chat = open(2);
        var rejected = row(chat, 0);
        rejected.audio_btn.performClick();
        // The failing source leaves no player and the button unchecked right after the tap.
        assertFalse(rejected.audio_btn.isChecked());
        assertNull(chat.Vplayer);

        var broken = row(chat, 1);
        broken.audio_btn.performClick();
        assertTrue(broken.audio_btn.isChecked());
        // An IO error reported by the player turns the button off and clears the player.
        shadowOf(chat.Vplayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        assertFalse(broken.audio_btn.isChecked());
        assertNull(chat.Vplayer);
    }
}
