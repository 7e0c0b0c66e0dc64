/*
 * Robolectric tests for the chat screens, run against the local backend that the Backend rule
 * restarts with fresh seed data for every test. Each test signs a seeded user in before the
 * activity is set up, so its first request carries a session. The tests then pump the main looper
 * until the expected rows are laid out. They cover the chat list's unread styling and tap-through,
 * the section and side of each message kind, image loading and the viewer, audio play and pause
 * with release on destroy, and the hand-off of a video to PlayerActivity.
 */
package com.evveza.androidmatkaa;

import static com.evveza.androidmatkaa.Backend.rowCount;
import static com.evveza.androidmatkaa.Backend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Rule
    public Backend backend = new Backend();

    /**
     * Row indexes into the five messages of seeded chat 1 in the order the server returns them;
     * QUESTION is a message the user wrote.
     */
    private static final int TEXT = 0, IMAGE = 1, AUDIO = 2, VIDEO = 3, QUESTION = 4;

    /**
     * Kept in a field so the audio test can destroy the screen it opened.
     */
    private ActivityController<ChatScreen> controller;

    /** Opens chat 1 as the given user and waits for its five messages. */
    private RecyclerView openChat(String mobile, String password) throws Exception {
        Intent intent = new Intent().putExtra("chat_id", "1");
        controller = Robolectric.buildActivity(ChatScreen.class, intent);
        // controller.get() returns the activity before onCreate, and signIn saves with commit, so
        // the fetch in onCreate finds the session.
        Backend.signIn(controller.get(), mobile, password);
        RecyclerView list = controller.setup().get().findViewById(R.id.recyclerView);
        // Rows exist as children only after a layout pass, so rowCount measures and lays out the
        // list on every poll.
        Backend.waitFor(() -> rowCount(list) == 5);
        return list;
    }

    private static int gravity(RecyclerView list, int row) {
        // The mask keeps only the horizontal gravity bits, so vertical gravity does not affect the
        // comparison.
        return ((LinearLayout) list.getChildAt(row).findViewById(R.id.parentView)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    private static int style(View row) {
        // Unread chats are expected in bold, read ones in normal style.
        return ((TextView) row.findViewById(R.id.lastmsg)).getTypeface().getStyle();
    }

    @Test
    public void chatListShowsRowsAndOpensTheTappedChat() throws Exception {
        ActivityController<ChatList> controller = Robolectric.buildActivity(ChatList.class);
        // Signs in as the admin account; the two rows expected below are the seeded chats.
        Backend.signIn(controller.get(), "9000000000", "admin123");
        ChatList activity = controller.setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        Backend.waitFor(() -> rowCount(list) == 2);

        View unread = list.getChildAt(0), read = list.getChildAt(1);
        assertEquals("Asha ( 9111111111 )", text(unread, R.id.name));
        // The preview is cut after 30 characters and followed by "...", so this also checks the
        // truncation.
        assertEquals("Hello, my last bet has not sho...", text(unread, R.id.lastmsg));
        assertEquals(Typeface.BOLD, style(unread));
        assertEquals("Thanks, all clear now", text(read, R.id.lastmsg));
        assertEquals(Typeface.NORMAL, style(read));
        // A holder that showed the unread row and is reused for the read one is not bold.
        AdapterConversation adapter = (AdapterConversation) list.getAdapter();
        // A holder created outside the list, bound to row 0 and then to row 1, acts like a
        // recycled view.
        AdapterConversation.ViewHolder reused = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(reused, 0);
        adapter.onBindViewHolder(reused, 1);
        assertEquals(Typeface.NORMAL, style(reused.itemView));

        unread.findViewById(R.id.chat).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatScreen.class.getName(), started.getComponent().getClassName());
        // The tapped row's chat id is passed as the "chat_id" extra, here "1" for the first row.
        assertEquals("1", started.getStringExtra("chat_id"));

        // Reading the chat marks it read: back on the list, the row is no longer bold.
        RecyclerView messages = Robolectric.buildActivity(ChatScreen.class, started).setup().get().findViewById(R.id.recyclerView);
        Backend.waitFor(() -> rowCount(messages) == 5);
        // Pause and resume run onResume, which fetches again.
        controller.pause().resume();
        RecyclerView.Adapter<?> before = list.getAdapter();
        // getdata always installs a new adapter, so a changed adapter reference means the reload
        // has arrived.
        Backend.waitFor(() -> list.getAdapter() != before);
        // A new layout pass is needed before getChildAt reflects the new adapter.
        rowCount(list);
        assertEquals(Typeface.NORMAL, style(list.getChildAt(0)));
    }

    @Test
    public void eachMessageKindHasItsSectionAndAdminMessagesTheRoleSide() throws Exception {
        RecyclerView list = openChat("9111111111", "asha123");
        // Each kind shows only its own section; a text row has the text view and no image view.
        assertEquals(View.VISIBLE, list.getChildAt(TEXT).findViewById(R.id.msgView).getVisibility());
        assertEquals("Welcome, write to us any time", text(list.getChildAt(TEXT), R.id.messageTextView));
        assertEquals(View.GONE, list.getChildAt(TEXT).findViewById(R.id.imgView).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(IMAGE).findViewById(R.id.imgView).getVisibility());
        assertEquals(View.GONE, list.getChildAt(IMAGE).findViewById(R.id.msgView).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(AUDIO).findViewById(R.id.audioView).getVisibility());
        // The audio row shows the clip length as minutes and seconds before playback.
        assertEquals("0:03", text(list.getChildAt(AUDIO), R.id.running_time));
        assertEquals(View.VISIBLE, list.getChildAt(VIDEO).findViewById(R.id.videoView).getVisibility());
        // A user sees the admin on the left and themself on the right.
        assertEquals(Gravity.LEFT, gravity(list, TEXT));
        assertEquals(Gravity.RIGHT, gravity(list, QUESTION));

        // The same chat seen by the admin swaps sides, so the alignment depends on the viewer's
        // role as well as on from_admin.
        RecyclerView asAdmin = openChat("9000000000", "admin123");
        assertEquals(Gravity.RIGHT, gravity(asAdmin, TEXT));
        assertEquals(Gravity.LEFT, gravity(asAdmin, QUESTION));
    }

    @Test
    public void anImageLoadsAndOpensTheViewer() throws Exception {
        RecyclerView list = openChat("9111111111", "asha123");
        View row = list.getChildAt(IMAGE);
        // The progress bar hides once Glide has finished the thumbnail.
        Backend.waitFor(() -> row.findViewById(R.id.imageLoadingProgressBar).getVisibility() == View.GONE);
        assertNotNull(((ImageView) row.findViewById(R.id.imageAttachmentImageView)).getDrawable());

        row.findViewById(R.id.imgView).performClick();
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer.isShowing());
        // The viewer dialog's content holds one ImageView, which loads the full image.
        ImageView image = (ImageView) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        Backend.waitFor(() -> image.getDrawable() != null);
    }

    @Test
    public void anAudioRowPlaysAndPauses() throws Exception {
        RecyclerView list = openChat("9111111111", "asha123");
        // Registers a 3000 ms clip with a 100 ms preparation delay for the URL the row will use.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(constant.prefix + "files/chat/voice.wav"),
                new ShadowMediaPlayer.MediaInfo(3000, 100));
        MediaPlayer[] player = new MediaPlayer[1];
        // Captures the player the adapter creates, so its state can be checked after the screen is
        // destroyed.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
        ImageView button = list.getChildAt(AUDIO).findViewById(R.id.ivPlayPause);
        button.performClick();
        // Advances past the 100 ms preparation, so playback has started and the icon shows pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(R.drawable.pauseico, shadowOf(button.getDrawable()).getCreatedFromResId());

        button.performClick();
        // A second click pauses and switches the icon back to play at once, with no looper step.
        assertEquals(R.drawable.playico, shadowOf(button.getDrawable()).getCreatedFromResId());

        // Leaving the screen while the track plays lets the player go.
        button.performClick();
        // The third click resumes playback; destroying the screen detaches the adapter, and END
        // means the player was released.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState());
    }

    @Test
    public void aVideoRowOpensThePlayer() throws Exception {
        RecyclerView list = openChat("9111111111", "asha123");
        list.getChildAt(VIDEO).findViewById(R.id.videoView).performClick();
        Intent started = shadowOf((ChatScreen) list.getContext()).getNextStartedActivity();
        // The attachment's relative path is joined to constant.prefix to form the video URL.
        assertEquals(constant.prefix + "files/chat/clip.mp4", started.getStringExtra("video_url"));

        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, started).setup().get();
        ShadowVideoView video = shadowOf(player.videoView);
        assertEquals(constant.prefix + "files/chat/clip.mp4", video.getVideoURIString());
        // START means PlayerActivity began playback right after setup.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }
}
