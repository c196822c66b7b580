/*
 * Plays the video whose URI comes as the launching intent's data, in a VideoView overlaid by a
 * VideoControllerView, and keeps the screen on while it plays. A progress dialog covers the wait
 * until the player is prepared. Pausing stores the position and turns off auto-start, so a later
 * prepare resumes paused at the same spot. Errors show a dialog whose button closes the screen,
 * and finish reports the watched time and the duration to the caller.
 */
package care.shp.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.VideoView;

import care.shp.R;
import care.shp.common.utils.CommonUtil;
import care.shp.dialog.ProgressDialog;
import care.shp.interfaces.IDialogButtonListener;
import care.shp.model.data.VideoTimeModel;

public class VideoPlayerActivity extends Activity
{
    private Context context;
    private VideoView videoView;
    private VideoControllerView controller;

    /**
     * True only until the first onPause. After that, a video that is prepared again waits for the
     * user instead of starting.
     */
    private boolean shouldPlay;
    /**
     * Playback position in milliseconds, restored in onPrepared. It is taken from the player on
     * pause and reset to 0 on completion.
     */
    private int seekPosition = 0;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_video_player);

        context = this;
        progressDialog = new ProgressDialog(this, null);

        // Variable that indicates if video should start automatically
        shouldPlay = true;

        // Variable that holds the URI to the video file we are playing. May be provided via intent.
        Uri videoURI = this.getIntent().getData();
        videoView = (VideoView) findViewById(R.id.video_view);

        FrameLayout videoLayout = (FrameLayout) findViewById(R.id.video_frame);

        controller = new VideoControllerView(this);
        controller.setAnchorView(videoLayout);
        controller.setMediaPlayer(videoView);

        // Set a handler for the video being touched
        videoLayout.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, final MotionEvent event)
            {

                // Touching down shows or hides the controller; lifting the finger performs the click
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    togglePlayback();

                } else if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    v.performClick();
                }
                // Consuming the down event is needed so that the matching up event is delivered
                // here too.
                return true;
            }

        });

        videoView.requestFocus();

        // Assign the URI for our VideoVIew
        videoView.setVideoURI(videoURI);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer)
            {
                // Runs on each prepare: it hides the wait dialog, jumps to the saved position and
                // shows the controller.
                dismissProgress();
                mediaPlayer.seekTo(seekPosition);
                if (shouldPlay)
                {
                    videoView.start();
                }
                controller.show(0);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer)
            {
                // Rewinding to 0 lets a replay start from the beginning, and showing the
                // controller gives the user the means to start it.
                seekPosition = 0;
                mediaPlayer.seekTo(seekPosition);
                controller.show(0);
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener()
        {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra)
            {
                dismissProgress();
                controller.show(0);
                // One specific extra code gets the coded fail dialog, and every other error gets
                // the generic failure message. Both dialogs close the screen from their left
                // button.
                if (extra == -1005)
                {
                    CommonUtil.showFailDialog(context, "E1001", new IDialogButtonListener()
                    {
                        @Override
                        public void onLeftClick()
                        {
                            finish();
                        }
                    });
                } else
                {
                    CommonUtil.showConfirmDialog(context, context.getResources().getString(R.string.video_play_fail), new IDialogButtonListener()
                    {
                        @Override
                        public void onLeftClick()
                        {
                            finish();
                        }
                    });
                }
                // Returning true marks the error as handled, so VideoView shows no default error
                // dialog and does not call the completion listener.
                return true;
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (!isFinishing() && !isDestroyed())
        {
            // A negative duration means the player is not prepared yet, so the dialog is shown
            // while loading. The finishing and destroyed checks keep a dialog off a closing
            // window.
            if (!progressDialog.isShowing() && videoView.getDuration() < 0)
                progressDialog.show();
        }
    }

    @Override
    protected void onPause()
    {
        shouldPlay = false;
        videoView.pause();
        // The position is read after pausing, so it matches where playback actually stopped.
        seekPosition = videoView.getCurrentPosition();
        super.onPause();
    }

    private void togglePlayback()
    {
        if (controller.isShowing())
        {
            controller.hide();
        } else
        {
            controller.show(0);
        }
    }

    private void dismissProgress()
    {
        if (progressDialog.isShowing())
        {
            progressDialog.cancel();
        }
    }

    @Override
    public void finish()
    {
        // A positive duration means the video was prepared. Otherwise no result is set, and the
        // caller gets the default canceled result.
        if (videoView.getDuration() > 0)
        {
            // The controller's pending timing messages are removed before its total viewing time
            // is read.
            controller.videoTime_handler_removeMessage();
            long viewingTime = controller.returnTotalTime();
            // Both values are sent as strings, and the duration is the player's length in
            // milliseconds.
            VideoTimeModel videoTimeModel = new VideoTimeModel(String.valueOf(viewingTime), String.valueOf(videoView.getDuration()));
            setResult(RESULT_OK, new Intent().putExtra("videoTimeModel", videoTimeModel));
        }
        super.finish();
    }
}
