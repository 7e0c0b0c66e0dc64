/*
 * Displays chat messages in a RecyclerView as text, image, audio or video bubbles, aligned left or
 * right by sender and by whether this device's user is an admin. onBindViewHolder hides all four
 * bubble layouts, then shows the one that fits the message: non-empty content other than "file" is
 * text, and otherwise attachmentType picks the layout. Image and video rows load constant.prefix
 * plus the stored path through Glide, and a tap opens a full-screen viewer or PlayerActivity. For
 * audio, a ViewHolder's play/pause tap creates or toggles the player, onPrepared starts playback,
 * and handleMessage re-posts itself every 100 ms to move the seek bar.
 */
package com.evveza.androidmatkaa;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.stfalcon.imageviewer.StfalconImageViewer;
import com.stfalcon.imageviewer.loader.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Only one audio message plays at a time. playingPosition (NO_POSITION for none), playingHolder
 * and the single mediaPlayer together track it, and the Handler callback drives the seek bar ticks.
 */
class AdapterMessage extends RecyclerView.Adapter<AdapterMessage.ViewHolder> implements Handler.Callback{

    /**
     * Used to read preferences, to give Glide its context and to start activities.
     */
    Context context;
    /**
     * This initial empty list is replaced by the constructor's argument.
     */
    ArrayList<Message> messages = new ArrayList<>();
    /**
     * Adapter position of the row whose track is loaded, playing or paused, compared in
     * onBindViewHolder and onClick.
     */
    private int playingPosition;


    /**
     * Null while no track is loaded; startMediaPlayer creates it and releaseMediaPlayer sets it
     * back to null.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Created with this adapter as its Callback, so every message posted to it reaches
     * handleMessage on the constructing thread's Looper.
     */
    private Handler uiUpdateHandler;

    /**
     * Serves only as the what code that tags seek-bar tick messages when they are posted, handled
     * and removed.
     */
    private static final int MSG_UPDATE_SEEK_BAR = 1845;

    // Current playing ViewHolder

    ViewHolder playingHolder;


    public AdapterMessage(Context context, ArrayList<Message> messages) {
        this.context = context;
        this.messages = messages;

        // NO_POSITION matches no row, so every audio row binds as not playing until one is
        // tapped.
        playingPosition = RecyclerView.NO_POSITION;
        uiUpdateHandler = new Handler(AdapterMessage.this);

    }

    @Override
    public AdapterMessage.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        View listItem = layoutInflater.inflate(R.layout.chat_item, parent, false);
        return new AdapterMessage.ViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(AdapterMessage.ViewHolder holder, int position) {

        // When the stored is_admin flag is "1", admin messages sit on the right; for any other
        // value, including the default "0" when unset, the user's own messages sit on the right
        // and admin ones on the left.
        if (context.getSharedPreferences(constant.prefs, Context.MODE_PRIVATE).getString("is_admin", "0").equals("1")) {
            if (messages.get(position).isFromAdmin()) {
                holder.parentView.setGravity(Gravity.RIGHT);
            } else {
                holder.parentView.setGravity(Gravity.LEFT);
            }
        } else {
            if (messages.get(position).isFromAdmin()) {
                holder.parentView.setGravity(Gravity.LEFT);
            } else {
                holder.parentView.setGravity(Gravity.RIGHT);
            }
        }




        // All bubble layouts are hidden first because holders are recycled; only the one matching
        // this message is shown again below, so a row never keeps a bubble from an earlier bind.
        holder.audioView.setVisibility(View.GONE);
        holder.imgView.setVisibility(View.GONE);
        holder.msgView.setVisibility(View.GONE);
        holder.videoView.setVisibility(View.GONE);

        // Content "file" marks an attachment, and any other non-empty content is shown as text
        // whatever the attachment type. An attachmentType other than image, audio or video leaves
        // every bubble hidden.
        if (!messages.get(position).getContent().isEmpty() && !messages.get(position).getContent().equals("file")) {

            holder.msgView.setVisibility(View.VISIBLE);
            holder.time_text.setText(messages.get(position).getFormatted_time());

            holder.messageText.setText(messages.get(position).getContent());
        } else {

            if (messages.get(position).getAttachmentType().equals("image")) {

               holder.imgView.setVisibility(View.VISIBLE);
                holder.time_image.setText(messages.get(position).getFormatted_time());


                // The viewer gets a one-item list, so it shows only this image, and its loader
                // fetches that URL with Glide.
                holder.imgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<String> images = new ArrayList<>();
                        images.add(constant.prefix+messages.get(position).getAttachmentUrl());

                        new StfalconImageViewer.Builder<>(context, images, new ImageLoader<String>() {
                            @Override
                            public void loadImage(ImageView imageView, String image) {
                                Glide.with(context).load(image).into(imageView);
                            }
                        }).build().show(true);

                    }
                });
                // The progress bar is hidden on both success and failure, and returning false from
                // each callback lets Glide still apply the result to the target itself.
                Glide.with(context)
                        .load(constant.prefix+messages.get(position).getAttachmentUrl())
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // Hide progress bar when there's an error loading the image
                                holder.progressBar.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // Hide progress bar when the image is loaded
                                holder.progressBar.setVisibility(View.GONE);
                                return false;
                            }
                        })
                        .into(holder.imageAttachmentImageView);

            } else if (messages.get(position).getAttachmentType().equals("audio")) {
                holder.audioView.setVisibility(View.VISIBLE);
                holder.time_audio.setText(messages.get(position).getFormatted_time());
                // The stored duration string stays as set here; during playback only the seek bar
                // moves.
                holder.running_time.setText(messages.get(position).getDuration());

                // A recycled holder bound at the playing position becomes playingHolder, so ticks
                // and the prepared listener update the row now on screen; every other audio row is
                // reset to the idle look.
                if (position == playingPosition) {
                    playingHolder = holder;
                    updatePlayingView();
                } else {
                    updateNonPlayingView(holder);
                }
            } else if (messages.get(position).getAttachmentType().equals("video")) {
                holder.videoView.setVisibility(View.VISIBLE);

                holder.videoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(context, PlayerActivity.class);

                        intent.putExtra("video_url", constant.prefix+messages.get(position).getAttachmentUrl());
                        context.startActivity(intent);
                    }
                });

                holder.video_time.setText(messages.get(position).getFormatted_time());

                // The row shows only a thumbnail; playback happens in PlayerActivity with the full
                // URL.
                Glide.with(context).load(constant.prefix+messages.get(position).getThumbnail()).into(holder.videoAttachmentImageView);
            }
        }


    }

    @Override
    public boolean handleMessage(@NonNull android.os.Message msg) {
        // Each tick sets the seek bar to the player's position in milliseconds and schedules the
        // next tick 100 ms later, so ticks repeat until removeMessages cancels them.
        switch (msg.what) {
            case MSG_UPDATE_SEEK_BAR:
                playingHolder.sbProgress.setProgress(mediaPlayer.getCurrentPosition());

                uiUpdateHandler.sendEmptyMessageDelayed(MSG_UPDATE_SEEK_BAR, 100);
                return true;
        }
        // Other what codes are left unhandled.
        return false;
    }

    /**
     * When the row being reset is the one the ticks drive, pending ticks are cancelled first so
     * none moves its bar away from 0.
     */
    private void updateNonPlayingView(ViewHolder holder) {
        if (holder == playingHolder) {
            uiUpdateHandler.removeMessages(MSG_UPDATE_SEEK_BAR);
        }

        // A disabled bar takes no drags, so this row cannot seek a track it does not own.
        holder.sbProgress.setEnabled(false);
        holder.sbProgress.setProgress(0);
        holder.ivPlayPause.setImageResource(R.drawable.playico);
    }

    /**
     * Runs after each play or pause tap, after preparation, and when the playing row is rebound.
     */
    private void updatePlayingView() {
        playingHolder.sbProgress.setProgress(mediaPlayer.getCurrentPosition());

        playingHolder.sbProgress.setEnabled(true);
        // While playing, one tick is scheduled and then keeps re-posting itself; when paused or
        // not yet prepared, pending ticks are removed and the play icon shows.
        if (mediaPlayer.isPlaying()) {
            uiUpdateHandler.sendEmptyMessageDelayed(MSG_UPDATE_SEEK_BAR, 100);
            playingHolder.ivPlayPause.setImageResource(R.drawable.pauseico);
        } else {
            uiUpdateHandler.removeMessages(MSG_UPDATE_SEEK_BAR);
            playingHolder.ivPlayPause.setImageResource(R.drawable.playico);
        }
    }

    @Override
    public int getItemCount() {
        return messages.size(); //your list size
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        // The list is gone (ChatScreen drops it in onDestroy), so a playing or paused track is
        // released and its ticks stop.
        if (mediaPlayer != null) {
            playingHolder.releaseMediaPlayer();
        }
    }

    /**
     * Each holder handles its own play/pause taps and seek-bar drags, but all holders act on the
     * adapter's shared player and playing state.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, View.OnLongClickListener{

        LinearLayout msgView, audioView, imgView, parentView,videoView;
        TextView messageText, running_time,  time_text, time_image, time_audio,video_time;
        ImageView imageAttachmentImageView, videoAttachmentImageView;
        ImageView ivPlayPause;
        SeekBar sbProgress;
        ProgressBar progressBar;


        public ViewHolder(View view) {
            super(view);

            progressBar = view.findViewById(R.id.imageLoadingProgressBar);
            messageText = view.findViewById(R.id.messageTextView);
            parentView = view.findViewById(R.id.parentView);
            imgView = view.findViewById(R.id.imgView);
            audioView = view.findViewById(R.id.audioView);
           time_text = view.findViewById(R.id.time_text);
            time_image = view.findViewById(R.id.time_image);
            time_audio = view.findViewById(R.id.time_audio);
            imageAttachmentImageView = view.findViewById(R.id.imageAttachmentImageView);
            videoAttachmentImageView = view.findViewById(R.id.videoAttachmentImageView);
            msgView = view.findViewById(R.id.msgView);
            ivPlayPause = itemView.findViewById(R.id.ivPlayPause);

            video_time = view.findViewById(R.id.video_time);

            videoView = view.findViewById(R.id.videoView);
            running_time = view.findViewById(R.id.running_time);

            sbProgress = itemView.findViewById(R.id.sbProgress);
            sbProgress.setOnSeekBarChangeListener(this);
            ivPlayPause.setOnClickListener(this);
            ivPlayPause.setOnLongClickListener(this);

        }

        @Override
        public void onClick(View v) {

            Log.e("play", "0");
            // A tap on the row that owns the player toggles pause and start; a tap on any other
            // audio row resets the old row, releases the old player and loads this row's track.
            if (getAdapterPosition() == playingPosition) {
                Log.e("play", "1");
                // Resume or pause on current track, depending on whether
                // currently playing
                if (mediaPlayer.isPlaying()) {
                    Log.e("play", "2");
                    mediaPlayer.pause();
                } else {
                    Log.e("play", "3");
                    mediaPlayer.start();
                }
            } else {
                Log.e("play", "4");
                // Different audio - stop current playing media player, clear view and update new playing audio
                playingPosition = getAdapterPosition();
                if (mediaPlayer != null) {
                    Log.e("play", "5");
                    if (playingHolder != null) {
                        Log.e("play", "6");
                        updateNonPlayingView(playingHolder);
                    }
                    mediaPlayer.release();
                }
                // Switched to this holder before the player exists, so onPrepared and the ticks
                // update this row.
                playingHolder = ViewHolder.this;

                try {
                    Log.e("play", "7");

                    // Preparation is asynchronous, so the updatePlayingView call just below sees a
                    // player that is not yet playing and shows the play icon; onPrepared calls it
                    // again once playback starts.
                    startMediaPlayer(context);
                    // Start new audio using media player
                } catch (IOException e) {
                    // An IOException from setting the data source is rethrown unchecked.
                    throw new RuntimeException(e);
                }
            }
            updatePlayingView();
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags seek; the ticks' setProgress calls report fromUser false and are
            // ignored here, so the player is not re-seeked on every tick.
            if (fromUser) {
                mediaPlayer.seekTo(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }


        /**
         * The source URL is constant.prefix joined to the attachment path of the message at
         * playingPosition.
         */
        private void startMediaPlayer(Context context) throws IOException {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(constant.prefix+messages.get(playingPosition).getAttachmentUrl());
            // prepareAsync returns at once, and playback begins only in onPrepared.
            mediaPlayer.prepareAsync();

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // The bar's max is the track length in milliseconds, the same unit as
                    // getCurrentPosition, which the ticks use.
                    playingHolder.sbProgress.setMax(mediaPlayer.getDuration());
                    mp.start();
                    updatePlayingView();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // After the track ends, the row is reset and playingPosition returns to
                    // NO_POSITION, so the next tap on this row starts a new player.
                    releaseMediaPlayer();
                }
            });
        }

        /**
         * Resets the playing row's controls and frees the player, after which no row binds as
         * playing.
         */
        private void releaseMediaPlayer() {
            if (playingHolder != null) {
                updateNonPlayingView(playingHolder);
            }
            mediaPlayer.release();
            mediaPlayer = null;
            playingPosition = RecyclerView.NO_POSITION;
        }


        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press, so no click follows it on the play button.
            return true;
        }
    }

}
