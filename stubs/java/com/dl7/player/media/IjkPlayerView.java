// Stand-in for IjkPlayerView (a video player: a renderer and a device, not rebuilt here). It shows
// the cover, the title, the danmaku lines and the danmaku input with its send button; the video
// itself is not played.
package com.dl7.player.media;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dl7.player.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IjkPlayerView extends FrameLayout {
    private static final int MAX_LINES = 8;
    private static final Pattern DANMAKU = Pattern.compile("<d [^>]*>([^<]*)</d>");
    public final ImageView mPlayerThumb;
    private final TextView title;
    private final LinearLayout danmaku;
    private final EditText input;

    public IjkPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        mPlayerThumb = new ImageView(context);
        mPlayerThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mPlayerThumb, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        title = new TextView(context);
        title.setTextColor(Color.WHITE);
        title.setBackgroundColor(0x99000000);
        danmaku = new LinearLayout(context);
        danmaku.setOrientation(LinearLayout.VERTICAL);
        column.addView(title);
        column.addView(danmaku, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(0x99000000);
        input = new EditText(context);
        input.setId(R.id.et_danmaku_content);
        input.setTextColor(Color.WHITE);
        input.setHint("发个弹幕吧");
        ImageView send = new ImageView(context);
        send.setId(R.id.iv_do_send);
        send.setImageResource(android.R.drawable.ic_menu_send);
        bar.addView(input, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bar.addView(send);
        column.addView(bar);
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.TOP));
    }

    /** Initialises the player. */
    public IjkPlayerView init() {
        return this;
    }

    /** Sets the title. */
    public IjkPlayerView setTitle(String text) {
        title.setText(text);
        return this;
    }

    /** Takes the video's URL; the stand-in plays nothing. */
    public IjkPlayerView setVideoPath(String videoUrl) {
        return this;
    }

    /** Chooses the media quality. */
    public IjkPlayerView setMediaQuality(int quality) {
        return this;
    }

    /** Turns danmaku on. */
    public IjkPlayerView enableDanmaku() {
        return this;
    }

    /** Loads a danmaku file (d elements) and shows its lines. */
    public IjkPlayerView setDanmakuSource(InputStream stream) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                Matcher m = DANMAKU.matcher(line);
                while (m.find()) {
                    sendDanmaku(m.group(1), false);
                }
            }
        } catch (IOException e) {
            sendDanmaku("弹幕加载失败", false);
        }
        return this;
    }

    /** Starts playing. */
    public IjkPlayerView start() {
        return this;
    }

    /** Closes the danmaku input. */
    public void recoverFromEditVideo() {
        input.clearFocus();
    }

    /** Shows a danmaku line. */
    public void sendDanmaku(String text, boolean isLive) {
        TextView line = new TextView(getContext());
        line.setTextColor(Color.WHITE);
        line.setShadowLayer(2, 1, 1, Color.BLACK);
        line.setText(text);
        danmaku.addView(line);
        // Only the newest eight lines are kept and the oldest is removed, whereas the real player
        // scrolls danmaku across the video.
        if (danmaku.getChildCount() > MAX_LINES) {
            danmaku.removeViewAt(0);
        }
    }

    /** Shows a danmaku line. */
    public void addDanmaku(String text, boolean isLive) {
        sendDanmaku(text, isLive);
    }

    /** Resumes. */
    public void onResume() {
    }

    /** Pauses. */
    public void onPause() {
    }

    /** Releases the player. */
    public void onDestroy() {
    }

    public void configurationChanged(Configuration configuration) {
    }

    /** Takes a key; the stand-in takes none. */
    public boolean handleVolumeKey(int keyCode) {
        return false;
    }

    /** Takes the back key; the stand-in takes none. */
    public boolean onBackPressed() {
        return false;
    }
}
