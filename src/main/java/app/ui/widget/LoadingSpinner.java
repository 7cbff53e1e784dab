/*
 * Looping frame animation shown inside a fixed 52×29 frame and controlled by start and stop. The
 * constructor builds an AnimationDrawable from images fetched by DrawableLoader and sets it as an
 * ImageView background. The field keeps that same drawable, so start and stop act on the instance
 * that is on screen.
 */
package app.ui.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.common.DrawableLoader;

public final class LoadingSpinner extends LinearLayout {
    
    private AnimationDrawable animation;
    
    public LoadingSpinner(Context context) {
        super(context);
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setPadding(10, 10, 10, 10);
        
        LinearLayout frame = new LinearLayout(context);
        // The ImageView fills this fixed box, so every frame is stretched or shrunk to 52×29.
        frame.setLayoutParams(new LinearLayout.LayoutParams(52, 29));
        
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        
        AnimationDrawable frames = new AnimationDrawable();
        // Twenty-five frames at 50 ms each make one full cycle of 1250 ms.
        frames.addFrame(DrawableLoader.load(0xa047, 0x14f2), 50);
        frames.addFrame(DrawableLoader.load(0x2b0b5, 0x1547), 50);
        frames.addFrame(DrawableLoader.load(0x1b502, 0x1546), 50);
        frames.addFrame(DrawableLoader.load(0x119f6, 0x1563), 50);
        frames.addFrame(DrawableLoader.load(0x4e80, 0x1518), 50);
        frames.addFrame(DrawableLoader.load(0x25c32, 0x1496), 50);
        frames.addFrame(DrawableLoader.load(0x17fb7, 0x152f), 50);
        frames.addFrame(DrawableLoader.load(0xe20b, 0x156d), 50);
        frames.addFrame(DrawableLoader.load(0x1dc7, 0x155e), 50);
        frames.addFrame(DrawableLoader.load(0x20790, 0x1534), 50);
        frames.addFrame(DrawableLoader.load(0x1e700, 0x1527), 50);
        frames.addFrame(DrawableLoader.load(0x14474, 0x14f7), 50);
        frames.addFrame(DrawableLoader.load(0x812e, 0x14f2), 50);
        frames.addFrame(DrawableLoader.load(0x29437, 0x1517), 50);
        frames.addFrame(DrawableLoader.load(0x19e0e, 0x1524), 50);
        frames.addFrame(DrawableLoader.load(0x102e7, 0x155e), 50);
        frames.addFrame(DrawableLoader.load(0x3959, 0x1527), 50);
        frames.addFrame(DrawableLoader.load(0x22006, 0x14ed), 50);
        frames.addFrame(DrawableLoader.load(0x167b6, 0x14b7), 50);
        frames.addFrame(DrawableLoader.load(0xcc76, 0x1595), 50);
        frames.addFrame(DrawableLoader.load(0xb539, 0x1594), 50);
        frames.addFrame(DrawableLoader.load(0x0, 0x156f), 50);
        frames.addFrame(DrawableLoader.load(0x1d1b0, 0x1550), 50);
        frames.addFrame(DrawableLoader.load(0x12f59, 0x151b), 50);
        frames.addFrame(DrawableLoader.load(0x6caa, 0x1484), 50);
        // Not one-shot, so the sequence repeats until stop is called.
        frames.setOneShot(false);
        frames .setVisible(true, true);
        
        
        animation = frames;
        // Set as the background rather than the image, so each frame scales to fill the ImageView.
        imageView.setBackgroundDrawable(animation);
        frame.addView(imageView);
        
        addView(frame);
    }
    
    public final void start() {
        // Stopping first makes start run again from the first frame even if the animation is
        // already running.
        animation.stop();
        animation.start();
    }
    
    public final void stop() {
        animation.stop();
    }
    
}
